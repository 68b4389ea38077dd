// Stand-in for the Cockroach crash guard library (com.wanjian.cockroach), not served by any
// reachable registry: the callbacks Cockroach.install reports caught exceptions to.
package com.wanjian.cockroach;

public abstract class ExceptionHandler {

    /** An exception that ended a thread other than the guarded main loop. */
    public abstract void onUncaughtExceptionHappened(Thread thread, Throwable throwable);

    /** An exception on the main looper that was caught; the main loop goes on. */
    public abstract void onBandageExceptionHappened(Throwable throwable);

    /** Called once the main looper runs under the guard. */
    public abstract void onEnterSafeMode();

    /** An exception caught while an activity was being started or resumed: its window may stay blank. */
    public abstract void onMayBeBlackScreen(Throwable e);
}

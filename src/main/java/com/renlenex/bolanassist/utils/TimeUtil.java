/*
 * Formats millisecond timestamps in the default time zone. Each call builds its own formatter, so
 * none is shared between threads.
 */
package com.renlenex.bolanassist.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * A millisecond timestamp as "yyyy-MM-dd HH:mm".
     */
    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }
}

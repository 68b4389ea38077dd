/*
 * Reads screen sizes in pixels from the context's display metrics. getScreenMin gives the same
 * value in portrait and landscape because it takes the smaller side.
 */
package com.renlenex.bolanassist.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The shorter side of the screen in pixels.
     */
    public static int getScreenMin(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }
}

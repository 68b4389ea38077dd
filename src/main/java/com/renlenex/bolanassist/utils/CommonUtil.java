/*
 * Reads the app's versionName from the package manager, returning "" if it is missing or the
 * lookup fails.
 */
package com.renlenex.bolanassist.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class CommonUtil {

    /**
     * The installed versionName, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A package can have no versionName, in which case this returns "" rather than null.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}

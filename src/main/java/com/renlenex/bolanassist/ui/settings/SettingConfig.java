/*
 * Holds static app settings and saves the ad-block count to preferences.
 */
package com.renlenex.bolanassist.ui.settings;

import android.content.Context;

import com.renlenex.bolanassist.utils.PreferenceMgr;

public class SettingConfig {
	public static long adblockplus_count = -1;
	public static boolean shouldBlock(){
		return  true;
	}

	/**
	 * -1 means nothing has been counted yet. The stored value only grows: with 10 stored and a
	 * count of 7, 10 is kept.
	 */
	public static void saveAdblockPlusCount(Context context) {
		try {
			if (adblockplus_count != -1) {
				Long long_count = PreferenceMgr.getLong(context, "adblockplus_count", 0L);
				if (long_count < adblockplus_count) { PreferenceMgr.put(context, "adblockplus_count", adblockplus_count); }
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	public static int AppVersion = 2;


}

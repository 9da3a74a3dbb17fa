/*
 * Reads and writes single values in the preferences file named by Common.PREFS_NAME, with commit
 * writing each change at once.
 */
package com.zentadex.bubble.candy.shooter.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags and scores in the game's "frozenbubble" preferences. A flag never stored reads true, so
 * sound is on and the review popup may show at first start. An int never stored reads 0.
 */
public class SharedPref {

	public static boolean getBoolean(Context context, String key) {
		// The default true makes a flag never stored read true.
		return prefs(context).getBoolean(key, true);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static int getInt(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(Common.PREFS_NAME, 0);
	}
}

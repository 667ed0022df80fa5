/*
 * Stores and reads strings in one private preferences file, "share_data", shared by every caller.
 */
package com.pelnetro.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简单的键值存储
 */
public class SharedPreferencesUtil {
	private static final String FILE_NAME = "share_data";

	public static void save(Context context, String key, String value) {
		// apply updates memory at once and writes to disk in the background.
		preferences(context).edit().putString(key, value).apply();
	}

	public static String get(Context context, String key, String defaultValue) {
		// Returns defaultValue when the key was never saved.
		return preferences(context).getString(key, defaultValue);
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}
}

/*
 * Error logging gated by Constants.LOG_LEVEL; Log.ERROR is 6, so a LOG_LEVEL above 6 silences both
 * overloads.
 */
package com.pelnetro.android.utils;

import android.util.Log;

import com.pelnetro.android.utils.constants.Constants;

/**
 * 日志工具: logs only while Constants.LOG_LEVEL is at or below the message's level.
 */
public class LogUtils {

	public static void e(String tag, String msg) {
		if (Constants.LOG_LEVEL <= Log.ERROR) {
			Log.e(tag, msg);
		}
	}

	/**
	 * Same gate, also passing the throwable so its stack trace is logged.
	 */
	public static void e(String tag, String msg, Throwable tr) {
		if (Constants.LOG_LEVEL <= Log.ERROR) {
			Log.e(tag, msg, tr);
		}
	}
}

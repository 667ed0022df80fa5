/*
 * Holds one mutable, app-wide log level, starting at Android's most verbose level.
 */
package com.pelnetro.android.utils.constants;

import android.util.Log;

public class Constants {
	public static int LOG_LEVEL = Log.VERBOSE;
}

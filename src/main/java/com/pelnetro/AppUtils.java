/*
 * Two context helpers: a package lookup that turns a missing app into false, and an asset decoder
 * that turns a missing asset into null.
 */
package com.pelnetro;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * 应用工具
 */
public class AppUtils {

	/**
	 * True when the app with packageName is installed.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Flag 0 asks for no extra details; only the lookup's success matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The decoded asset at path, or null when it is missing.
	 */
	public static Bitmap getBitmapByAsset(Context context, String path) {
		try (InputStream in = context.getAssets().open(path)) {
			// The stream is closed by try-with-resources; data that doesn't decode also yields
			// null from decodeStream.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}
}

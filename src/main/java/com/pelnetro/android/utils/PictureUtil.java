/*
 * Resolves a folder named after the app's package inside the shared Pictures directory, creating
 * it when needed.
 */
package com.pelnetro.android.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 图片工具
 */
public class PictureUtil {

	/**
	 * The app's album folder under external storage's pictures, made when missing.
	 */
	public static File getAlbumDir(Context context) {
		// For a package a.b the result is Pictures/a.b under external storage.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				context.getPackageName());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}

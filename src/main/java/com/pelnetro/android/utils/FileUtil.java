/*
 * Hands a local file to whichever installed app views its MIME type.
 */
package com.pelnetro.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * Opens file in the app that views its MIME type. The context may be the application's, so the
	 * intent starts a new task.
	 */
	public static void openFile(Context context, File file) {
		String name = file.getName();
		// A name without a dot yields the whole name as the extension, e.g. "README" becomes
		// "readme".
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

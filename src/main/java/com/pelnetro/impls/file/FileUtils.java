/*
 * True only when path names an existing regular file; folders and missing paths give false.
 */
package com.pelnetro.impls.file;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * True when a file stands at path.
	 */
	public static boolean isFileExits(String path) {
		return new File(path).isFile();
	}
}

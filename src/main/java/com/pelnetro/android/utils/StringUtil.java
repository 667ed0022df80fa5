/*
 * Null-and-empty checks for strings, files and arrays, plus a digits-only test built on them.
 */
package com.pelnetro.android.utils;

import java.io.File;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * True when str is made of decimal digits only; null and "" are not numeric.
	 */
	public static boolean isNumeric(String str) {
		if (isEmpty(str)) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			// Character.isDigit also accepts non-ASCII decimal digits; signs, spaces and decimal
			// points fail, so "-1" and "1.5" are false.
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmpty(File file) {
		// Only null counts; a path that does not exist is not empty.
		return file == null;
	}

	public static boolean isEmpty(File[] files) {
		return files == null || files.length == 0;
	}

	public static boolean isEmpty(String[] strs) {
		return strs == null || strs.length == 0;
	}
}

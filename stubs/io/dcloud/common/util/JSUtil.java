/*
 * Stand-in for the HTML5 runtime's JSUtil (io.dcloud, not served here): hands a plugin's result to
 * the page through IWebview.onCallback.
 */
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;

public class JSUtil {
	public static final int OK = 1;
	public static final int ERROR = 2;

	public static void execCallback(IWebview webview, String callbackId, JSONArray message, int status,
			boolean keepCallback) {
		execCallback(webview, callbackId, message.toString(), status, keepCallback);
	}

	public static void execCallback(IWebview webview, String callbackId, String message, int status,
			boolean keepCallback) {
		webview.onCallback(callbackId, status, message, keepCallback);
	}
}

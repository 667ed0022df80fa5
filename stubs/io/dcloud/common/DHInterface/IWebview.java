/*
 * Stand-in for the HTML5 runtime's IWebview (io.dcloud, not served here): the page that calls a
 * plugin.
 */
package io.dcloud.common.DHInterface;

import android.app.Activity;

public interface IWebview {
	Activity getActivity();

	IFrameView obtainFrameView();

	/** Hands a plugin's callback to the page's JavaScript; JSUtil calls it. */
	void onCallback(String callbackId, int status, String message, boolean keepCallback);
}

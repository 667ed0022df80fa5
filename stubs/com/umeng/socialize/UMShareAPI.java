/*
 * Stand-in for the share SDK's UMShareAPI (com.umeng, not served by any registry here). Sign-in and
 * share services are not rebuilt: each request starts the platform's app for a result, with an
 * Intent naming the platform and the request's content, and onActivityResult hands the app's answer
 * to the listener that waits for it. RESULT_OK completes (the answer's string extras are the data),
 * RESULT_CANCELED cancels, any other result, or no such app, is an error.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
	private static final String ACTION_AUTHORIZE = "com.umeng.socialize.AUTHORIZE";
	private static final String ACTION_PROFILE = "com.umeng.socialize.PROFILE";
	private static final String ACTION_SHARE = "com.umeng.socialize.SHARE";
	private static final String EXTRA_PLATFORM = "platform";
	private static final int REQUEST_AUTHORIZE = 10101;
	private static final int REQUEST_PROFILE = 10102;
	private static final int REQUEST_SHARE = 10103;
	private static final int AUTH_ACTION_AUTHORIZE = 0;
	private static final int AUTH_ACTION_PROFILE = 2;

	private static UMShareAPI instance;
	private final Map<Integer, Pending> waiting = new HashMap<Integer, Pending>();

	private static class Pending {
		SHARE_MEDIA platform;
		UMAuthListener authListener;
		UMShareListener shareListener;
		int action;
	}

	/**
	 * This stub ignores the context argument; the real SDK uses the context it is given when it
	 * builds the shared instance.
	 */
	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		auth(activity, platform, listener, ACTION_AUTHORIZE, REQUEST_AUTHORIZE, AUTH_ACTION_AUTHORIZE);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		auth(activity, platform, listener, ACTION_PROFILE, REQUEST_PROFILE, AUTH_ACTION_PROFILE);
	}

	private void auth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener, String action,
			int requestCode, int authAction) {
		Pending pending = new Pending();
		pending.platform = platform;
		pending.authListener = listener;
		pending.action = authAction;
		start(activity, new Intent(action), requestCode, pending);
	}

	void share(Activity activity, SHARE_MEDIA platform, Intent content, UMShareListener listener) {
		Pending pending = new Pending();
		pending.platform = platform;
		pending.shareListener = listener;
		start(activity, new Intent(content).setAction(ACTION_SHARE), REQUEST_SHARE, pending);
	}

	private void start(Activity activity, Intent request, int requestCode, Pending pending) {
		request.setPackage(pending.platform.getAppPackage());
		request.putExtra(EXTRA_PLATFORM, pending.platform.name());
		waiting.put(requestCode, pending);
		try {
			activity.startActivityForResult(request, requestCode);
		} catch (ActivityNotFoundException e) {
			onActivityResult(requestCode, Activity.RESULT_FIRST_USER, null);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Pending pending = waiting.remove(requestCode);
		if (pending == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			if (pending.authListener != null) {
				pending.authListener.onComplete(pending.platform, pending.action, answer(data));
			} else {
				pending.shareListener.onResult(pending.platform);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			if (pending.authListener != null) {
				pending.authListener.onCancel(pending.platform, pending.action);
			} else {
				pending.shareListener.onCancel(pending.platform);
			}
		} else {
			Throwable error = new Exception(data == null ? "no answer" : String.valueOf(data.getStringExtra("error")));
			if (pending.authListener != null) {
				pending.authListener.onError(pending.platform, pending.action, error);
			} else {
				pending.shareListener.onError(pending.platform, error);
			}
		}
	}

	private static Map<String, String> answer(Intent data) {
		Map<String, String> map = new HashMap<String, String>();
		Bundle extras = data == null ? null : data.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				if (value instanceof String) {
					map.put(key, (String) value);
				}
			}
		}
		return map;
	}
}

/*
 * Stand-in for the share SDK's WeChat callback screen (com.umeng, not served here). WeChat's
 * answers reach the SDK as activity results here, so this screen only finishes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}

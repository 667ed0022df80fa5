/*
 * Stand-in for the HTML5 runtime's WeChat payment callback screen (io.dcloud, not served here).
 * Payments are not rebuilt: it reports no payment and finishes.
 */
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXPayCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}

/*
 * Adds no members; all behavior comes from AbsWXPayCallbackActivity in the payment library.
 */
package com.ralrafen.qzc.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}

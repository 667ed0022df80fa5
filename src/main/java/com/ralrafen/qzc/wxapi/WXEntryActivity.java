/*
 * Adds no members; all behavior comes from the social SDK's WXCallbackActivity.
 */
package com.ralrafen.qzc.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}

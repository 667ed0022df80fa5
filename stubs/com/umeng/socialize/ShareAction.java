/*
 * Stand-in for the share SDK's ShareAction (com.umeng, not served here): collects one share's
 * content and hands it to UMShareAPI.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
	private final Activity activity;
	private SHARE_MEDIA platform;
	private UMShareListener listener;
	private final Intent content = new Intent();

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public ShareAction withTitle(String title) {
		content.putExtra("title", title);
		return this;
	}

	public ShareAction withText(String text) {
		content.putExtra("text", text);
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		image.putInto(content);
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		content.putExtra("target_url", url);
		return this;
	}

	public void share() {
		UMShareAPI.get(activity).share(activity, platform, content, listener);
	}
}

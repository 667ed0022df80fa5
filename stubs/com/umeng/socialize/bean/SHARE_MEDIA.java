/*
 * Stand-in for the share SDK's SHARE_MEDIA (com.umeng, not served by any registry here): the
 * platforms, each with the package of its app.
 */
package com.umeng.socialize.bean;

/**
 * Only three platforms here, where the SDK lists many more.
 */
public enum SHARE_MEDIA {
	WEIXIN("com.tencent.mm"),
	WEIXIN_CIRCLE("com.tencent.mm"),
	SINA("com.sina.weibo");

	private final String appPackage;

	SHARE_MEDIA(String appPackage) {
		this.appPackage = appPackage;
	}

	public String getAppPackage() {
		return appPackage;
	}
}

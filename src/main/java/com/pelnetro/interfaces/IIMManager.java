package com.pelnetro.interfaces;

import android.app.Activity;
import android.content.Context;

/**
 * 即时通讯总管理器
 *
 */
public interface IIMManager {
	/**
	 * 登录即时通讯
	 */
	void login(Context context, String server, String key);
	
	/**
	 * 打开联系人列表
	 */
	void openContacts(Activity activity);
	
	/**
	 * 开始聊天
	 */
	void startChat(Activity activity, String id);

	/**
	 * 进入会话列表界面
	 *
	 * @param mActivity
	 */
	void openIM(Activity mActivity);

}

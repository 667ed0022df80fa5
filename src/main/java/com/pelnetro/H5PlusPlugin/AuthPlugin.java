/*
 * Exposes WeChat and Weibo login to the web layer through the social SDK's OAuth flow. Each login
 * call stores the webview, the callback ID and the SDK handle in fields that both listeners read,
 * so only one login can be in flight; a later call redirects the reply to its own callback. When
 * authorisation completes, a profile request follows, and the profile listener sends the profile
 * back as JSON with the WeChat token added. Activity results must reach onActivityResult for the
 * SDK to finish, and mShareAPI is only set once a login method has run.
 */
package com.pelnetro.H5PlusPlugin;

import android.content.Intent;

import com.google.gson.Gson;
import com.pelnetro.AppUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.dcloud.RInformation;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.util.Map;

import org.json.JSONArray;

public class AuthPlugin extends StandardFeature {
    private UMShareAPI mShareAPI = null;
    private IWebview mpWebview = null;
    private String mCallBackID = null;
    private String mWXTokenStr = null;

    /**
     * 微信登录
     */
    public void wxLogin(IWebview pWebview, JSONArray array) {
        mShareAPI = UMShareAPI.get(pWebview.getActivity());
        mpWebview = pWebview;
        // Argument 0 is the JS callback ID used by every reply to this login.
        mCallBackID = array.optString(0);

        // WeChat OAuth runs only when its app is installed; otherwise the error callback fires at
        // once and no listener is involved.
        boolean wxAppPresent = AppUtils.isAppInstalled(pWebview.getActivity(), RInformation.WX_PAGE_NAME);
        if (wxAppPresent) {
            mShareAPI.doOauthVerify(pWebview.getActivity(), SHARE_MEDIA.WEIXIN, umAuthListener);
        } else {
            JSUtil.execCallback(mpWebview, mCallBackID, "未安装微信", JSUtil.ERROR, false);
        }
    }

    /**
     * 微博登录
     */
    public void sinaLogin(IWebview pWebview, JSONArray array) {
        mShareAPI = UMShareAPI.get(pWebview.getActivity());
        mpWebview = pWebview;
        mCallBackID = array.optString(0);

        mShareAPI.doOauthVerify(pWebview.getActivity(), SHARE_MEDIA.SINA, umAuthListener);
    }

    /**
     * First step of the login. After authorisation it fetches the user profile, and the JS success
     * callback fires from umPlatformInfoListener.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Only WeChat's access token is kept; it is added to the profile map in the second
            // step.
            switch (platform) {
                case WEIXIN:
                    mWXTokenStr = data.get("access_token");
                    break;
                default:
                    break;
            }
            mShareAPI.getPlatformInfo(mpWebview.getActivity(), platform, umPlatformInfoListener);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            JSUtil.execCallback(mpWebview, mCallBackID, "登录失败", JSUtil.ERROR, false);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            JSUtil.execCallback(mpWebview, mCallBackID, "用户取消", JSUtil.ERROR, false);
        }
    };

    private UMAuthListener umPlatformInfoListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // A null profile map ends the flow without any JS callback.
            if (data != null) {
                // Replaces any access_token the profile map already holds.
                data.put("access_token", mWXTokenStr);
                Gson gson = new Gson();
                // Gson turns the string map into a flat JSON object string.
                JSUtil.execCallback(mpWebview, mCallBackID, gson.toJson(data), JSUtil.OK, false);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            JSUtil.execCallback(mpWebview, mCallBackID, "登录失败", JSUtil.ERROR, false);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            JSUtil.execCallback(mpWebview, mCallBackID, "取消登录", JSUtil.ERROR, false);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result of the platform's authorisation screen to the SDK so it can call
        // umAuthListener.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

}

/*
 * Exposes three share actions to an H5+ webview, for WeChat friends, WeChat moments and Sina
 * Weibo, through UMeng's ShareAction. Each action stores the calling webview and callback id in
 * fields, builds a ShareBean from the argument array and passes it to shareAction. The shared
 * UMShareListener later reports success, failure or cancel through those fields. onActivityResult
 * forwards activity results to the UMShareAPI captured by the last share call.
 */
package com.pelnetro.H5PlusPlugin;

import android.app.Activity;
import android.content.Intent;

import com.pelnetro.AppUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.dcloud.RInformation;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;

/**
 * 分享插件
 */
public class SharePlugin extends StandardFeature{
	/**
	 * Set from the calling activity by every share call; onActivityResult is its only reader.
	 */
	private UMShareAPI mShareAPI = null;
	/**
	 * Webview and callback id of the latest share call; the listener and IsWXInstalled report
	 * through them, so they are assigned before either can run.
	 */
	private	IWebview mpWebview = null;
	private String mCallBackID = null;

	//标识成功失败之后的回调
	private UMShareListener umShareListener = new UMShareListener() {
		// Each callback reads the fields when UMeng reports back, so the reply goes to whichever
		// call set them last; only success uses JSUtil.OK, and cancel is reported as JSUtil.ERROR
		// like a failure.
		@Override
		public void onResult(SHARE_MEDIA platform) {
			//分享成功，回调业务层
			JSUtil.execCallback(mpWebview, mCallBackID, "分享成功", JSUtil.OK, false);
		}
		
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			//分享失败，回调业务层
			JSUtil.execCallback(mpWebview, mCallBackID, "分享失败", JSUtil.ERROR, false);
		}
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			//取消分享，回调业务层
			JSUtil.execCallback(mpWebview, mCallBackID, "取消分享", JSUtil.ERROR, false);
		}

	};
	
	public void wxShare(IWebview pWebview, JSONArray array){
		Activity activity = pWebview.getActivity();
		mShareAPI = UMShareAPI.get(activity);
		mpWebview = pWebview;
		// Argument layout: 0 callback id, 1 title, 2 text, 3 image URL, 4 target URL; optString
		// returns an empty string for a missing element.
		mCallBackID = array.optString(0);
		if(IsWXInstalled(activity)){
			ShareBean shareBean = getShareBean(activity,array);
			//未填写分享内容的，将分享内容，赋值为标题
			if("".equals(shareBean.getContent()) || "null".equals(shareBean.getContent())){
				shareBean.setContent(shareBean.getTitle());
				// For a friend share the title moves into the text: title "Hi" with no text
				// becomes text "Hi" and an empty title.
				shareBean.setTitle("");
			}
			this.shareAction(activity, SHARE_MEDIA.WEIXIN,shareBean);
		}
	}
	
	public void wxCircleShare(IWebview pWebview, JSONArray array){
		Activity activity = pWebview.getActivity();
		mShareAPI = UMShareAPI.get(activity);
		mpWebview = pWebview;
		mCallBackID = array.optString(0);
		if(IsWXInstalled(activity)){
			ShareBean shareBean = getShareBean(activity,array);
			//未填写分享内容的，将分享内容，赋值为标题
			if("".equals(shareBean.getContent()) || "null".equals(shareBean.getContent())){
				// Here the title is kept, so the same input gives title "Hi" and text "Hi".
				shareBean.setContent(shareBean.getTitle());
			}
			this.shareAction(activity, SHARE_MEDIA.WEIXIN_CIRCLE,shareBean);
		}
	}
	
	/**
	 * 判断微信是否安装，未安装时回调错误信息
	 */
	private boolean IsWXInstalled(Activity activity){
		if(AppUtils.isAppInstalled(activity, RInformation.WX_PAGE_NAME)){
			return true;
		}else{
			// Callers stop when this returns false, so this error is the only reply the page gets.
			JSUtil.execCallback(mpWebview, mCallBackID, "抱歉，您还没有安装微信", JSUtil.ERROR, false);
			return false;
		}
		
	}
	
	public void sinaShare(IWebview pWebview, JSONArray array){
		Activity activity = pWebview.getActivity();
		mShareAPI = UMShareAPI.get(activity);
		mpWebview = pWebview;
		mCallBackID = array.optString(0);
		// No install check and no text fallback: an empty text is shared as it is.
		this.shareAction(activity, SHARE_MEDIA.SINA,this.getShareBean(activity, array));
	}
	
	
	
	private void shareAction(Activity activity, SHARE_MEDIA share_Media,ShareBean shareBean){
		new ShareAction(activity).setPlatform(share_Media)
        .setCallback(umShareListener)
        .withTitle(shareBean.getTitle())
        .withText(shareBean.getContent())
        .withMedia(shareBean.getImage())
        .withTargetUrl(shareBean.getUrl())
        .share();	
	}
	
	/**
	 * 回调，转交给友盟分享处理
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    mShareAPI.onActivityResult(requestCode, resultCode, data);	    
	}
	
	private ShareBean getShareBean(Activity activity,JSONArray array){
		ShareBean shareBean = new ShareBean();
		//标题
		shareBean.setTitle(array.optString(1));
		//分享的文本
		shareBean.setContent(array.optString(2));
		
		// A JSON null comes back from optString as the text "null", so it counts as empty; an
		// empty value or a URL containing the logo file name loads the bundled asset bitmap
		// instead of a network image.
		String imgUrl = array.optString(3);
		//没有图片的，用默认的图片
		if(imgUrl.equals("null") || imgUrl.equals("") || imgUrl.contains("qzc-share-logo.png")){
			UMImage image = new UMImage(activity, AppUtils.getBitmapByAsset(activity, "apps/ralrafen/www/images/qzc-share-logo.png"));//会加载本地资源图片
			shareBean.setImage(image);
		}else{
			//能获取到图片则获取图片
			UMImage image = new UMImage(activity, imgUrl);//会加载网络图片
			shareBean.setImage(image);
		}
		
		//分享的url
		shareBean.setUrl(array.optString(4));
		return shareBean;
	}
	
	
	
	private class ShareBean{
		private String title;
		private String content;
		private UMImage image;
		private String url;
		
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public UMImage getImage() {
			return image;
		}
		public void setImage(UMImage image) {
			this.image = image;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		
		
	}

	
}

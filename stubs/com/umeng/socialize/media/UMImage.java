/*
 * Stand-in for the share SDK's UMImage (com.umeng, not served here): a shared image, either a
 * bitmap or the address of one.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

public class UMImage {
	private Bitmap bitmap;
	private String url;

	public UMImage(Context context, Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public UMImage(Context context, String url) {
		this.url = url;
	}

	/** Puts the image into a share request: "image" (a bitmap) or "image_url". */
	public void putInto(Intent intent) {
		if (bitmap != null) {
			intent.putExtra("image", bitmap);
		}
		if (url != null) {
			intent.putExtra("image_url", url);
		}
	}
}

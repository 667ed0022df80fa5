/*
 * Stand-in for afinal's FinalBitmap (afinal is not served by any registry here): shows the loading
 * image, then the decoded file, scaled down to the screen.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class FinalBitmap {
	private final DisplayMetrics metrics;
	private int loadingImage;

	private FinalBitmap(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	/**
	 * Decodes on the caller's thread from a local path, with no cache; afinal loads in the
	 * background and caches.
	 */
	public void display(ImageView imageView, String path) {
		if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= metrics.widthPixels
				&& options.outHeight / (sample * 2) >= metrics.heightPixels) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}

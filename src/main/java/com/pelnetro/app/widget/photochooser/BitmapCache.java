/*
 * Loads bitmaps for the chooser's grid and preview. displayBmp decodes a thumbnail, or else a
 * frame or a downscaled copy of the item, and keeps it in a shared cache keyed by file path.
 * displaySource decodes the full item without caching. Both hand the result, possibly null, to the
 * callback.
 */
package com.pelnetro.app.widget.photochooser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * 图片缓存: decodes thumbnails for the grid (images scaled down to a cell, videos as a frame) and
 * keeps them for reuse. Each result goes to the callback with the item's path as params[0].
 */
public class BitmapCache {
	/**
	 * Shared by all instances; LruCache counts entries here, so it holds up to 200 bitmaps
	 * whatever their size.
	 */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(200);

	public interface ImageCallback {
		void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	/**
	 * Shows thumbPath when the media store has one, else the item at path, scaled to a cell.
	 */
	public void displayBmp(ImageView imageView, String thumbPath, String path, boolean isVideo,
			ImageCallback callback) {
		// An empty or null thumbnail path falls back to the item's own path as the key.
		String key = thumbPath != null && thumbPath.length() > 0 ? thumbPath : path;
		Bitmap bitmap = CACHE.get(key);
		if (bitmap == null) {
			bitmap = isVideo && key.equals(path)
					? ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND)
					: decodeScaled(key, PhotoConstants.DEFAULT_WIDTH, PhotoConstants.DEFAULT_HEIGHT);
			// Failed decodes are not cached, so the next call tries again.
			if (bitmap != null) {
				CACHE.put(key, bitmap);
			}
		}
		callback.imageLoad(imageView, bitmap, path);
	}

	/**
	 * Shows the item itself: a video's frame, or the image.
	 */
	public void displaySource(ImageView imageView, String path, boolean isVideo, ImageCallback callback) {
		Bitmap bitmap = isVideo ? ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND)
				: BitmapFactory.decodeFile(path);
		callback.imageLoad(imageView, bitmap, path);
	}

	static Bitmap decodeScaled(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Halves while both halved sides still reach the cell: a 1000×800 file for a 100×100 cell
		// gives 8 (125×100); a file that couldn't be read has outWidth -1 and keeps 1.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}

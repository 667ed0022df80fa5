/*
 * Builds the photo chooser's albums from the media store. query reads images or videos, depending
 * on MediaSelectorActivity.isVideo at call time, newest first, and joins each row with its
 * thumbnail path. buildBucketList puts every item into a leading all-items bucket and into its
 * folder's bucket. The shared singleton caches the result until a refresh is asked for, and init
 * must have been called before any query, because the resolver and context come from it.
 */
package com.pelnetro.app.widget.photochooser;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelnetro.android.widget.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 媒体库相册帮助类: reads the media store's images (or videos, while MediaSelectorActivity.isVideo
 * is set) into buckets. Bucket 0 holds every item; then one bucket per folder. The list is cached,
 * and the same ImageItem objects stand in bucket 0 and in their folder's bucket.
 */
public class AlbumHelper {
	/**
	 * Id of the leading all-items bucket; it is not a media-store bucket id.
	 */
	private static final String ALL_PHOTO_ID = "all_photo_id";
	/**
	 * Order matters: query reads these by index, from 0 (id) to 5 (date modified).
	 */
	private static final String[] COLUMNS = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
			MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED };

	private static AlbumHelper instance;
	private Context context;
	private ContentResolver resolver;
	private List<ImageBucket> bucketList;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		this.resolver = context.getContentResolver();
	}

	/**
	 * The cached buckets; refresh reads the media store again.
	 */
	public synchronized List<ImageBucket> getImagesBucketList(boolean refresh) {
		// Switching isVideo does not clear the cache; pass refresh to read the other kind.
		if (refresh || bucketList == null) {
			bucketList = buildBucketList();
		}
		return bucketList;
	}

	public List<ImageBucket> getBucketList() {
		return getImagesBucketList(false);
	}

	/**
	 * The media store's item at path, or null while it has none.
	 */
	public ImageItem getImageByPath(String path) {
		// Matches the stored file path exactly, passed as a bound argument.
		List<ImageItem> items = query(MediaStore.Images.Media.DATA + "=?", new String[] { path });
		return items.isEmpty() ? null : items.get(0);
	}

	private List<ImageBucket> buildBucketList() {
		ImageBucket all = new ImageBucket();
		all.setBucketId(ALL_PHOTO_ID);
		// The label is read when the list is built, so it follows the mode of that build.
		all.setBucketName(context.getString(MediaSelectorActivity.isVideo ? R.string.video : R.string.photo));
		all.setImageList(new ArrayList<ImageItem>());
		// Folders keep the order in which they are first seen, and items come newest first, so
		// folders sort by their newest item: rows in A, B, A give buckets all(3), A(2), B(1).
		Map<String, ImageBucket> folders = new LinkedHashMap<String, ImageBucket>();
		for (ImageItem item : query(null, null)) {
			all.addImage(item);
			ImageBucket folder = folders.get(item.getBucketId());
			if (folder == null) {
				folder = new ImageBucket();
				folder.setBucketId(item.getBucketId());
				folder.setBucketName(item.getBucketName());
				folder.setImageList(new ArrayList<ImageItem>());
				folders.put(item.getBucketId(), folder);
			}
			folder.addImage(item);
		}
		List<ImageBucket> buckets = new ArrayList<ImageBucket>();
		buckets.add(all);
		buckets.addAll(folders.values());
		return buckets;
	}

	/** Items newest first. */
	private List<ImageItem> query(String selection, String[] selectionArgs) {
		boolean video = MediaSelectorActivity.isVideo;
		Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Map<String, String> thumbnails = getThumbnails(video);
		List<ImageItem> items = new ArrayList<ImageItem>();
		Cursor cursor = resolver.query(uri, COLUMNS, selection, selectionArgs,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			return items;
		}
		try {
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				// A missing thumbnail becomes "", which BitmapCache treats as none, so it decodes
				// the file itself.
				String thumbnail = thumbnails.get(id);
				// Columns 1, 2, 4 and 5 give path, bucket id, size and date; the folder name is
				// set separately.
				ImageItem item = new ImageItem(id, thumbnail == null ? "" : thumbnail, cursor.getString(1),
						cursor.getString(2), cursor.getLong(4), cursor.getLong(5));
				item.setBucketName(cursor.getString(3));
				items.add(item);
			}
		} finally {
			cursor.close();
		}
		return items;
	}

	/** Thumbnail paths by item id; empty where the media store keeps none. */
	private Map<String, String> getThumbnails(boolean video) {
		Map<String, String> thumbnails = new HashMap<String, String>();
		Uri uri = video ? MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI
				: MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
		String idColumn = video ? MediaStore.Video.Thumbnails.VIDEO_ID : MediaStore.Images.Thumbnails.IMAGE_ID;
		Cursor cursor = resolver.query(uri, new String[] { idColumn, MediaStore.Images.Thumbnails.DATA }, null,
				null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// If an id has several thumbnail rows, the last one read wins.
				thumbnails.put(cursor.getString(0), cursor.getString(1));
			}
			cursor.close();
		}
		return thumbnails;
	}
}

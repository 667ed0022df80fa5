/*
 * Helpers for a photo picker screen. They launch the camera for a photo or video, turn a media Uri
 * into a file path, and update the finish menu item and preview button with the selection count.
 * They also reject oversize files with a toast and load one album's images. takePhoto hands a new
 * file to the camera and returns its path at once, so the caller must keep that path until the
 * result for REQUEST_TAKE_PHOTO arrives. No instance state is kept between calls.
 */
package com.pelnetro.app.widget.photochooser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnetro.android.utils.LogUtils;
import com.pelnetro.android.utils.PictureUtil;
import com.pelnetro.android.widget.R;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AgainsterHelper {
	private static final String TAG = AgainsterHelper.class.getSimpleName();
	private static final String DATE_FORMAT = "yyyyMMdd_HHmmss";
	private static final String VIDEO_TYPE = ".mp4";
	private static final String IMAGE_TYPE = ".jpg";
	private static final String CONTENT_URI = "content://";


	public void takeAttachment(Activity activity) {
	}

	public void takeVideo(Activity activity) {
		takeVideo(activity, "");
	}

	/**
	 * Builds the album folder path plus the current millisecond count plus ".mp4", but does not
	 * place it on the intent. Any exception, including a failed launch, makes it return "".
	 */
	public String takeVideo(Activity activity, String bucketname) {
		Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		takeVideoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		String path = "";
		try {
			path = PictureUtil.getAlbumDir(activity) + File.separator
					+ System.currentTimeMillis() + VIDEO_TYPE;
			activity.startActivityForResult(takeVideoIntent, PhotoConstants.FileType.REQUEST_TAKE_VIDEO);
		} catch (Exception e) {
			LogUtils.e(TAG, e.getMessage(), e);
			path = "";
		}
		return path;
	}

	/**
	 * If createImageFile throws, the camera is never started and "" is returned.
	 */
	public String takePhoto(Activity activity) {
		String mCurrentPhotoPath = "";
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			File photoFile = createImageFile(activity);
			mCurrentPhotoPath = photoFile.getAbsolutePath();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(photoFile));
			takePictureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivityForResult(takePictureIntent, PhotoConstants.FileType.REQUEST_TAKE_PHOTO);
		} catch (IOException e) {
			LogUtils.e(TAG, e.getMessage(), e);
		}
		LogUtils.e(TAG, "mCurrentPhotoPath:" + mCurrentPhotoPath);
		return mCurrentPhotoPath;
	}

	@SuppressLint("SimpleDateFormat")
	public File createImageFile(Context context) throws IOException {
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
		String timeStamp = dateFormat.format(new Date());
		String imageFileName = timeStamp + IMAGE_TYPE;
		File image = new File(PictureUtil.getAlbumDir(context), imageFileName);
		return image;
	}

	/**
	 * A non-content Uri, such as a file Uri, is converted through java.net.URI to a File path. A
	 * content Uri is queried for the single column key, and the first row is read. The result is
	 * "" when contentUri is null, the URI is malformed, or the query returns null.
	 */
	public String getRealPathFromURI(Activity activity, Uri contentUri, String key) {
		String result = "";
		String[] proj = { key };

		if (contentUri != null) {
			if (!contentUri.toString().startsWith(CONTENT_URI)) {
				try {
					File file = new File(new URI(contentUri.toString()));
					result = file.getAbsolutePath();
				} catch (URISyntaxException e) {
					LogUtils.e(TAG, e.getMessage(), e);
				}

			} else {
				Cursor cursor = activity.getContentResolver().query(contentUri, proj,
						null, null, null);

				if (cursor != null) {
					try {
					int column_index = cursor
							.getColumnIndexOrThrow(key);
					cursor.moveToFirst();

					result = cursor.getString(column_index);
					} finally {
						// The cursor is closed even when getColumnIndexOrThrow throws.
						cursor.close();
					}
				}
			}
		}
		return result;
	}


	/**
	 * The menu is inflated only when empty, so repeated calls relabel the same first item. With
	 * curCount 3 and maxSelectedCount 9, finish_select is formatted with 3 and 9 and the item is
	 * enabled. With 0, it stays disabled and reads "finish".
	 */
	public static void onChangeOptionsMenu(Activity activity, Menu menu,
			int maxSelectedCount, int curCount) {
		if (menu != null) {
			if (menu.size() == 0) {
				activity.getMenuInflater().inflate(R.menu.image_grid, menu); // 图片选择上方菜单
			}

			String finsh = activity.getString(R.string.finish);
			menu.getItem(0).setEnabled(false);
			if (curCount > 0) {
				finsh = String.format(
						activity.getString(R.string.finish_select),
						curCount, maxSelectedCount);
				menu.getItem(0).setEnabled(true);
			}
			menu.getItem(0).setTitle(finsh);
		}
	}

	/**
	 * A maxPhotoSize of zero or less means there is no limit, and nothing is shown.
	 */
	public static boolean isOutOfSizeLimit(Activity act, long maxPhotoSize,
			long size) {
		boolean result = false;
		if (maxPhotoSize > 0 && size > maxPhotoSize) {
			String hintstring = act.getString(R.string.is_outofbounds_single);
			// Integer division rounds down to whole mebibytes: 5,242,880 gives "5M", and any limit
			// under 1 MiB shows "0M".
			int max = (int) (maxPhotoSize / 1024 / 1024);
			hintstring = String.format(hintstring, max + "M");
			Toast.makeText(act, hintstring, Toast.LENGTH_SHORT).show();
			result = true;
		}
		return result;
	}

	/**
	 * The preview button starts disabled and grey with the plain label. It becomes clickable and
	 * black, with the count in its label, only when count is above zero.
	 */
	public static void onChangeBtPreview(Activity ac, TextView btn, int count) {
		if (btn != null) {
			String finsh = ac.getString(R.string.preview);
			btn.setClickable(false);
			btn.setEnabled(false);
			btn.setTextColor(ac.getResources().getColor(
					android.R.color.darker_gray));
			if (count > 0) {
				finsh = String.format(ac.getString(R.string.preview_select),
						count);
				btn.setClickable(true);
				btn.setEnabled(true);
				btn.setTextColor(ac.getResources().getColor(
						android.R.color.black));
			}
			btn.setText(finsh);
		}
	}
	

	/**
	 * The helper is initialised on every call. bucketList.get throws if imageBucketIndex is
	 * outside the returned list.
	 */
	public static List<ImageItem> getDataList(Context context,
			int imageBucketIndex) {
		AlbumHelper helper = AlbumHelper.getHelper();
		helper.init(context);
		List<ImageBucket> bucketList = helper.getBucketList();
		return bucketList.get(imageBucketIndex).getImageList();
	}

}

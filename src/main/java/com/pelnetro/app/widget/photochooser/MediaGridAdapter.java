/*
 * Backs a photo or video picking grid: each row of dataList becomes a thumbnail tile with a
 * checkbox, and when mShowCamera is set an empty ImageItem at index 0 becomes a capture tile.
 * Selected items live in map, keyed by image path, and every change in its size is reported
 * through TextCallback. At the selection limit, message 0 goes to the host Handler instead. Ids in
 * savedSelectList are re-marked as selected the first time their tile is drawn. Tapping a
 * thumbnail opens ResourcePreviewActivity for a result.
 */
package com.pelnetro.app.widget.photochooser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnetro.android.utils.SharedPreferencesUtil;
import com.pelnetro.android.utils.StringUtil;
import com.pelnetro.android.widget.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片网格适配器
 */
public class MediaGridAdapter extends BaseAdapter {

	/**
	 * Preferences key that holds the last photo capture path, so getCurrentPhotoPath can still
	 * answer when currentPhotoPath is empty.
	 */
	private static final String SHARE_KEY_PHOTO_PATH = "share_key_photo_path";
	List<ImageItem> dataList;
	Activity act;
	private TextCallback textcallback = null;
	// 图片缓存
	BitmapCache cache;
	final String TAG = getClass().getSimpleName();
	/**
	 * Current selection keyed by image path, so two items with the same path occupy one entry; its
	 * size is the count compared against maxSelectCount.
	 */
	private Map<String, ImageItem> map = new HashMap<String, ImageItem>();
	private int maxSelectCount = MediaSelectorActivity.DEFAULT_MAX_SELECT_COUNT;
	private boolean isVideo = true;
	/**
	 * Ids still waiting to be restored as selected; checkSelect removes each id once it has been
	 * matched.
	 */
	private ArrayList<String> savedSelectList = new ArrayList<>();
	/**
	 * Size limit passed to AgainsterHelper.isOutOfSizeLimit and to the preview screen.
	 */
	private long maxPhotoSize = 0;
	// 当前照片路径
	private String currentPhotoPath = "";
	/**
	 * Receives message what 0 whenever a selection or capture is refused because map already holds
	 * maxSelectCount items.
	 */
	private Handler mHandler;

	public void setMaxPhotoSize(long maxPhotoSize) {
		this.maxPhotoSize = maxPhotoSize;
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	// 当前文件夹索引值
	private int imageBucketIndex = 0;

	public int getImageBucketIndex() {
		return imageBucketIndex;
	}

	public void setImageBucketIndex(int imageBucketIndex) {
		this.imageBucketIndex = imageBucketIndex;
	}

	public MediaGridAdapter(Activity act, List<ImageItem> list , Handler mHandler) {
		this.act = act;
		dataList = list;
		cache = new BitmapCache();
		this.mHandler = mHandler;
		// Field initializers run before the constructor body, so mShowCamera is still true here
		// and the placeholder is inserted into the caller's own list.
		if (mShowCamera){
			dataList.add(0, new ImageItem());
		}
		isVideo = MediaSelectorActivity.isVideo;
	}

	// 是否显示拍照按钮
	private boolean mShowCamera = true;

	public void setmShowCamera(boolean mShowCamera) {
		this.mShowCamera = mShowCamera;
	}

	/**
	 * Replaces the contents of the list shared with the constructor and re-inserts the capture
	 * placeholder, this time honouring the current mShowCamera value.
	 */
	public void setDataList(List<ImageItem> data){
		dataList.clear();
		dataList.addAll(data);
		if (mShowCamera){
			dataList.add(0, new ImageItem());
		}
		notifyDataSetChanged();
	}

	public void setChoiceMap(Map<String, ImageItem> map){
		this.map.clear();
		this.map.putAll(map);
	}

	@Override
	public int getCount() {
		int count = 0;
		if (dataList != null){
			count = dataList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		// The capture tile is inflated fresh each time and carries no tag, so the tag check below
		// never reuses it as a thumbnail view.
		if (mShowCamera && position == 0){
			return inflateTakePhotoView();
		}else {
			Holder holder = null;
			if (convertView == null || convertView.getTag() == null) {
				holder = new Holder();
				convertView = View.inflate(act, R.layout.item_image_grid,null);
				holder.iv = (ImageView) convertView.findViewById(R.id.image);
				holder.selected = (ImageView) convertView.findViewById(R.id.cb_selected);
				holder.videoShortCut = (ImageView) convertView.findViewById(R.id.iv_againster_eviden_short_cut_masking);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final ImageItem item = dataList.get(position);

			// 没有压缩图片则显示原图，有的话显示压缩后的图片
			holder.iv.setTag(item.getImagePath());
			// The tag set just above lets the callback drop bitmaps that arrive after this
			// recycled view has moved on to another path.
			cache.displayBmp(holder.iv, item.getThumbnailPath(), item.getImagePath(), isVideo, callback);
			if (isVideo){
				holder.videoShortCut.setVisibility(View.VISIBLE);
			}
			// Restores a saved selection by id; the block further down then adds it to map and
			// reports the new count.
			checkSelect(item);

			final Holder holder1 = holder;
			holder.selected.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a limit of 9 and 9 selected, only deselecting is allowed, so a tap on
					// an unselected tile sends message 0 and leaves its box unchecked.
					int selectTotal = map.size();
					// 没有超出最大个数
					if (selectTotal < maxSelectCount){
						if (!item.isSelected()){// 选中
							// 检查图片是否超过最大限制
							if (AgainsterHelper.isOutOfSizeLimit(act, maxPhotoSize, item.getSize())) {
								setCheckBox(holder1.selected, false);
							}else {
								// 显示选中的选项卡
								onChecked(holder1, item);
							}
						}else {// 取消选中
							onUnChecked(holder1, item);
						}
					}else if (selectTotal >= maxSelectCount){
						if (item.isSelected()){
							onUnChecked(holder1, item);
							return;
						}
						Message message = Message.obtain(mHandler , 0);
						message.sendToTarget();
						setCheckBox(holder1.selected, false);
					}
				}

				// The item is flagged and stored in map before the count is reported, so listeners
				// see the new size.
				private void onChecked(Holder holder1, ImageItem item) {
					item.setSelected(true);
					saveCheckedStatus(item);
					onCheckedCountChange();
					setCheckBox(holder1.selected, true);
				}

				private void onUnChecked(Holder holder, ImageItem item) {
					item.setSelected(false);
					// 删除字典中所在项
					map.remove(item.getImagePath());
					onCheckedCountChange();
					setCheckBox(holder.selected, false);
				}
			});

			// Every redraw of a selected tile puts it in map again; since the key is its path this
			// does not raise the count twice.
			if (item.isSelected()){
				setCheckBox(holder.selected, true);
				saveCheckedStatus(item);
				onCheckedCountChange();
			}else {
				item.setSelected(false);
				setCheckBox(holder.selected, false);
			}

			holder.iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(act,
							ResourcePreviewActivity.class);
					intent.putExtra("preview_select_count", map.size());
					intent.putExtra("imageBucketIndex", imageBucketIndex);
					// Subtracts one when the capture tile is shown, so the index matches the
					// item's position in the list without the placeholder.
					intent.putExtra("image_item_current_index",mShowCamera  ? position - 1 : position);
					intent.putExtra("key_max_single_size", maxPhotoSize);
					intent.putExtra("key_max_select_count", maxSelectCount);
					act.startActivityForResult(intent, MediaSelectorActivity.MEDIA_SELECTOR_ACTIVITY_REQUEST_CODE);
				}
			});
			return convertView;
		}
	}

	private View inflateTakePhotoView() {
		View view = View.inflate(act,R.layout.item_take_photo,null);
		TextView itemText = (TextView) view.findViewById(R.id.item_image_grid_text);
		itemText.setText(isVideo ? R.string.take_video : R.string.take_photo);
		ImageView takePhoto = (ImageView) view.findViewById(R.id.image);
		takePhoto.setImageResource(isVideo ? R.drawable.take_video : R.drawable.take_photo);

		RelativeLayout takePhotoLayout = (RelativeLayout) view.findViewById(R.id.take_photo);
		takePhotoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int selectTotal = map.size();
				// Refuses a capture at the selection limit, in the same way a checkbox tap is
				// refused.
				if (selectTotal >= maxSelectCount){
					Message message = Message.obtain(mHandler , 0);
					message.sendToTarget();
					return;
				}
				if (isVideo){
					// The video path is kept only in memory and, unlike the photo path, is not
					// written to preferences.
					currentPhotoPath = new AgainsterHelper().takeVideo(act, "Videos");
					return;
				}
				currentPhotoPath = new AgainsterHelper().takePhoto(act);
				SharedPreferencesUtil.save(act, SHARE_KEY_PHOTO_PATH, currentPhotoPath);
			}
		});
		return view;
	}

	/**
	 * 判断当前项是否选中
	 */
	private boolean checkSelect(ImageItem imageItem) {
		boolean isChecked = false;
		String candidateId = imageItem.getImageId();
		// Matches on getImageId, whereas map uses getImagePath as its key.
		for (String id : savedSelectList) {
			if (id.equals(candidateId)){
				isChecked = true;
				imageItem.setSelected(true);
				break;
			}
		}
		if (isChecked){
			savedSelectList.remove(imageItem.getImageId());
		}
		return isChecked;
	}

	/**
	 * 图片加载回调
     */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap,
							  Object... params) {
			// The bitmap is applied only when the first extra value equals the path stored in the
			// view's tag.
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				if (url != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	};

	/**
	 * 获取已选的信息
     */
	public Map<String, ImageItem> getSelectedMap(){
		// Returns the live map, so changes made by the caller alter the adapter's selection and
		// its count.
		return map;
	}

	/**
	 * Clears the selected flag on every stored item before emptying map; TextCallback is not told
	 * about the new count.
	 */
	public void clearSelected(){
		Collection<ImageItem> list = map.values();
		for (ImageItem item : list){
			item.setSelected(false);
		}
		map.clear();
	}

	public void setMaxSelectCount(int maxSelectCount) {
		this.maxSelectCount = maxSelectCount;
	}

	public int getMaxSelectCount(){
		return this.maxSelectCount;
	}

	/**
	 * 通知选中数量变化
	 */
	public void autoAddOneSelected(){
		onCheckedCountChange();
	}

	public String getCurrentPhotoPath(){
		// Falls back to the stored preference when no capture path is held in memory; a video path
		// is never stored there.
		return StringUtil.isEmpty(currentPhotoPath) ? SharedPreferencesUtil.get(act, SHARE_KEY_PHOTO_PATH, "") : currentPhotoPath;
	}

	public void setSavedSelectList(ArrayList<String> savedSelectList) {
		// The list is kept without copying, and checkSelect removes matched ids from it.
		this.savedSelectList = savedSelectList;
	}

	/**
	 * 保存选中的资源
     */
	private void saveCheckedStatus(ImageItem item){
		map.put(item.getImagePath(), item);
	}

	/**
	 * 选项数量发生变化
     */
	private void onCheckedCountChange() {
		if (textcallback != null){
			textcallback.onListen(map.size());
		}
	}

	/**
	 * 设置选中状态
     */
	private void setCheckBox(ImageView selected, boolean isChecked) {
		// The selection is shown by swapping the checkbox drawable, not through a checkable widget
		// state.
		selected.setImageResource(isChecked ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);
	}

	/**
	 * listview优化类
	 */
	class Holder{
		private ImageView iv;
		private ImageView selected;
		private ImageView videoShortCut;
	}

	/**
	 * 单选个数变化监听器
	 */
	public interface TextCallback{
		void onListen(int count);
	}
}

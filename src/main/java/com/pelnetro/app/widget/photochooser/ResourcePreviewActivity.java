/*
 * Shows a full-screen pager over a list of ImageItem entries and lets the user toggle each item's
 * selection within a count limit and a size limit. The list comes from the intent in preview mode,
 * or is reloaded by bucket index otherwise. initViewPagerData builds one page view per item with a
 * non-empty path. Images load lazily: the shown page and its left neighbour first, then one
 * neighbour at a time as onPageScrolled calls loadImg. curViewPage, set by the scroll listener,
 * tells the click listener which item to toggle, and selectCount feeds both the options menu and
 * the result. goBack returns the count, the preview flag and, in preview mode, the toggled list to
 * the caller.
 */
package com.pelnetro.app.widget.photochooser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnetro.android.utils.FileUtil;
import com.pelnetro.android.utils.LogUtils;
import com.pelnetro.android.widget.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ResourcePreviewActivity extends ActionBarActivity{
	
	/**
	 * 需要显示的大图的数据源
	 */
	public static final String IMAGET_ITEM_LIST = "image_item_data_list";
	
	/**
	 * 点击大图页面时当前需要显示的图片在数据源中的索引值
	 */
	public static final String IMAGET_ITEM_CURRENT_INDEX = "image_item_current_index";
	
	/**
	 * 从预览界面返回时设置setResult()方法的第一个参数
	 */
	public static final int PREVIEW_FINISH_RESULT_CODE = 2121;

	/**
	 * 从预览界面返回图片列表界面时传入的界面当前已经选择了的数量
	 */
	public static final String PREVIEW_SELECT_COUNT = "preview_select_count";
	
	/**
	 * Application context set in onCreate; used for the inflater, the helper calls and opening
	 * video files.
	 */
	private Context mContext;
	
	private LayoutInflater mInflater;
	
	private ViewPager viewPager;
	
	/**
	 * 图片的ImageItem数据源，如果从图片列表点击缩略图启动预览界面，
	 * 页面中的数据源是用于滚动显示的所有图片；
	 * 如果是从图片列表点击“预览”菜单启动预览界面，则用于滚动显示的是当前已经选择的那些图片的数据源
	 */
	private List<ImageItem> dataList;
	
	/**
	 * Inflated pages in the same order as dataList. Empty-path items are removed from dataList in
	 * the same loop that adds pages, so index i in both lists refers to the same item.
	 */
	private List<View> pageView;
	
	/**
	 * 图片的已选择状态
	 */
	private ImageView cBox;
	
	/**
	 * Menu 类型的TextView，最好换成正规的Menu
	 */
	private TextView tvSelect;
	
	/**
	 * Menu from onCreateOptionsMenu; null until the menu is created, and passed to AgainsterHelper
	 * whenever selectCount changes.
	 */
	private Menu mMenu;
		
	/**
	 * 当前界面已有的被选中图片的数量
	 */
	private int selectCount = 0;
	
	/**
	 * 用户允许选择的最大图片数量
	 */
	private int maxSelectCount = MediaSelectorActivity.DEFAULT_MAX_SELECT_COUNT;
	
	/**
	 * 当前的viewPager上显示的page为video，影响处理大图显示的方式
	 */
	private boolean isVideo = false;
	
	/**
	 * 当前选择的图片或者视频的大小限制，返回为0则表示不限制大小
	 */
	private long maxSingleSize = 0;
	
	/**
	 * 是否通过图片列表界面上的“预览”菜单进入预览界面
	 */
	private boolean isPreview = false;
	

	/**
	 * Index of the page last reported by onPageScrolled, starting at 0. It is the item the select
	 * controls toggle, and the previous position that loadImg compares against.
	 */
	private int curViewPage;
	
	/**
	 * 大图显示使用的FinalBitmap实例
	 */
	private FinalBitmap fb = null;
	
	/**
	 * initView runs first because it fills viewPager and cBox, which initViewPagerData uses. fb is
	 * created before both, since initViewPagerData displays the first pages through it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_preview);
		mContext = this.getApplicationContext();
		mInflater = LayoutInflater.from(mContext);
		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.ic_empty);
		
		ActionBar actionBar = getSupportActionBar();
		if( null != actionBar){
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setLogo(R.drawable.ic_action_bar_logo);
			
			Drawable bg = getResources().getDrawable(R.drawable.bg_action_bar);
			actionBar.setBackgroundDrawable(bg);
		}
		
		initView();
		initViewPagerData();
	}

	private void initView(){
		viewPager = (ViewPager) findViewById(R.id.vp_resource_preview);
		
		cBox = (ImageView) findViewById(R.id.cb_selected);
		
		tvSelect = (TextView) findViewById(R.id.tv_preview_choice);
	}
	
	private void initViewPagerData(){
		pageView = new ArrayList<View>();
		
		Intent intent = this.getIntent();
		
		// 从Intent中取出显示大图的数据源
		dataList = (List<ImageItem>) intent.getSerializableExtra(IMAGET_ITEM_LIST);
		
		// 从Intent中取出当前需要显示的图片在数据源中的索引值
		int index = intent.getIntExtra(IMAGET_ITEM_CURRENT_INDEX, 0);
		
		// 从Intent取出图片可以选中的最大值
		maxSelectCount = intent.getIntExtra("key_max_select_count", MediaSelectorActivity.DEFAULT_MAX_SELECT_COUNT);
		
		maxSingleSize = intent.getLongExtra("key_max_single_size", 0);
		
		isPreview = intent.getBooleanExtra("is_preview", false);
		
		selectCount = intent.getIntExtra(PREVIEW_SELECT_COUNT, 0);
		
		if(!isPreview){
			// 如果当前不是预览模式，说明是从图片列表的缩略图进入的预览界面
			// 就需要单独重新获取数据了，否则无法滚动图片（因为只有当前屏幕上显示的图片的数据，没有其他屏幕上隐藏的图片的数据源）
			int imageBucketIndex  = intent.getIntExtra("imageBucketIndex", 0);
			dataList = AgainsterHelper.getDataList(mContext,imageBucketIndex);
		}
		
		// Walks the list once, dropping items whose path is empty and inflating one page for each
		// remaining item.
		Iterator<ImageItem> iterator = dataList.iterator();
		while(iterator.hasNext()){
			ImageItem item = iterator.next();
			if(item.getImagePath().isEmpty()) {
				iterator.remove();
				continue;
			}
			// Each item reads the same static flag from MediaSelectorActivity, so every page in
			// one run is handled as video or as image alike.
			isVideo = MediaSelectorActivity.isVideo;
			View viewSource = mInflater.inflate(R.layout.resource_preview_page, null);
			ImageView img = (ImageView) viewSource.findViewById(R.id.iv_resource_preview_page);
			// Video pages show a play shortcut and load their still image at once through
			// BitmapCache, which hands the bitmap to callback. Image pages stay empty here and are
			// filled later through fb.
			if(isVideo){
				ImageView shortCutImage = (ImageView) viewSource.findViewById(R.id.iv_resource_preview_shortcut);
				shortCutImage.setVisibility(View.VISIBLE);
				shortCutImage.setOnClickListener(onVideoClickListener);
				BitmapCache cahe = new BitmapCache();
				cahe.displaySource(img, item.getImagePath(), isVideo, callback);
			}
			
			pageView.add(viewSource);
		}
		
		viewPager.setAdapter(new ResourcePreviewPageAdapter(mContext, pageView));
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		
		// An index past the list, e.g. after empty paths were removed, stays on the first page.
		if(index< dataList.size())
			viewPager.setCurrentItem(index);
		else
			index = 0;
		
		// Only the shown page and the one to its left are loaded now; for example, index 3 loads
		// pages 3 and 2, and page 4 waits for loadImg once the user scrolls.
		if (!isVideo) {
			ImageView curImg = (ImageView) pageView.get(index).findViewById(R.id.iv_resource_preview_page);
			fb.display(curImg, dataList.get(index).getImagePath());
			if (index > 0) {
				ImageView preImg = (ImageView) pageView.get(index - 1).findViewById(R.id.iv_resource_preview_page);
				fb.display(preImg, dataList.get(index - 1).getImagePath());
			}
		}	
		// The checkbox image and the text control share the same toggle logic.
		cBox.setOnClickListener(new MyOnClickListener());
		tvSelect.setOnClickListener(new MyOnClickListener());
	}
	
	/**
	 * 根据当前显示的页码和滑动的页码显示页面数据
	 * @param fb
	 * @param dataList
	 * @param pageView
	 * @param curViewPage
	 * @param position
	 */
	private void loadImg(FinalBitmap fb, List<ImageItem> dataList, List<View> pageView, int curViewPage, int position) {
		// Picks the neighbour in the scroll direction. With curViewPage 2 and position 2 or 3,
		// page position+1 is loaded, and the method returns when that is past the last page. With
		// curViewPage 3 and position 2, page 1 is loaded, and position 0 stays on page 0.
		int pageNo = 0;
		if (curViewPage <= position) {
			pageNo = position + 1;
			if (pageNo >= pageView.size()) {
				return;
			}
		} else if (curViewPage > position) {
			if (position == 0) {
				pageNo = 0;
			} else {
				pageNo = position - 1;
			}
		}
		View view = pageView.get(pageNo);
		ImageView img = (ImageView) view.findViewById(R.id.iv_resource_preview_page);
		// A view that already holds a drawable is skipped, so the many scroll callbacks do not
		// reload the same page.
		if (img.getDrawable() == null) {
			ImageItem imageItem = dataList.get(pageNo);
			fb.display(img, imageItem.getImagePath());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Toggles the item at curViewPage. Selecting stops when AgainsterHelper reports the size limit
	 * exceeded, or with a toast when selectCount already equals maxSelectCount, e.g. 9 of 9.
	 * Deselecting is never blocked.
	 */
	private class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v){

			boolean checked = dataList.get(curViewPage).isSelected();
			if(!checked){
				//大于服务器允许的最大尺寸直接拦截，不允许选择
				if(AgainsterHelper.isOutOfSizeLimit(ResourcePreviewActivity.this, maxSingleSize, dataList.get(curViewPage).getSize()))
					return;
				//选择的数量超过了限制数量，提示用户
				if(selectCount>=maxSelectCount){
					String tips = String.format(getString(isVideo?R.string.out_of_video_count_tips:R.string.out_of_count_tips), 
							maxSelectCount);
					Toast.makeText(ResourcePreviewActivity.this, tips, Toast.LENGTH_SHORT).show();
					return;
				}
				dataList.get(curViewPage).setSelected(true);
				selectCount++;
			}else{
				dataList.get(curViewPage).setSelected(false);
				selectCount--;		
			}
			// checked holds the state before the toggle, so an item that was unchecked now shows
			// the checked image.
			cBox.setImageResource(checked?R.drawable.checkbox_unchecked:R.drawable.checkbox_checked);
			
			AgainsterHelper.onChangeOptionsMenu(ResourcePreviewActivity.this,mMenu,maxSelectCount,selectCount);
		}
	}
	
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		/**
		 * Runs repeatedly during a drag with the index of the leftmost visible page. loadImg runs
		 * before curViewPage is updated so it can compare the old position with the new one.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (!isVideo)
				loadImg(fb, dataList, pageView, curViewPage, position);
			curViewPage = position;
			// The title shows a one-based position, e.g. "3/10" for index 2 of ten items.
			ActionBar actionBar = getSupportActionBar();
			if(actionBar!=null)
				actionBar.setTitle((position+1)+"/"+dataList.size());
			
			// The checkbox image follows the stored selection of the page now in view.
			ImageItem curImageItem = dataList.get(position);
			cBox.setImageResource(curImageItem.isSelected()?R.drawable.checkbox_checked:R.drawable.checkbox_unchecked);
		}

		@Override
		public void onPageSelected(int position) {
			
		}
		
	}

	/**
	 * Keeps the menu for later updates and fills it from the counts read in initViewPagerData.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		mMenu = menu;
		AgainsterHelper.onChangeOptionsMenu(this,mMenu,maxSelectCount,selectCount);
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Any other menu item returns PREVIEW_FINISH_RESULT_CODE.
			goBack(RESULT_OK);
			break;
		default:
			//返回到图片列表界面的代码
			goBack(PREVIEW_FINISH_RESULT_CODE);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	

	
	/**
	 * 回退的逻辑处理
	 * @param code setResult()方法的传入的参数
	 */
	public void goBack(int code){
		// The list is sent back only in preview mode, where it holds the chosen items whose flags
		// may have been toggled here. The count and the flag are sent in both modes.
		Intent i = new Intent();
		if(isPreview){
			// isPreview为true，说明当前是从图片列表页面菜单栏“预览”进入的预览界面
			// 所以是返回到“预览”界面的，这时需要把数据传回去
			i.putExtra(IMAGET_ITEM_LIST, (Serializable)dataList);
		}
		i.putExtra("is_preview", isPreview);
		
		
		i.putExtra(PREVIEW_SELECT_COUNT, selectCount);
		setResult(code, i);
		this.finish();

		AgainsterHelper.getDataList(mContext,1);
	}
	
	/**
	 * Back finishes through goBack with RESULT_OK. The method returns true for every key, so no
	 * key reaches the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack(RESULT_OK);
		}
		return true;
	}
	
	/**
	 * 视频播放动作的监听
	 */
	private View.OnClickListener onVideoClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The file opened is the one at the pager's current item.
			int index = viewPager.getCurrentItem();
			ImageItem imageItem = dataList.get(index);
			String path = imageItem.getImagePath();
			// A failure to open the file is logged and otherwise ignored.
			try {
				FileUtil.openFile(mContext, new File(path));
			} catch (Exception e) {
				LogUtils.e("", e.getMessage()+"");
			}
		}
	};
	
	
	/**
	 * Receives bitmaps that BitmapCache loads for video pages; a null view or a null bitmap leaves
	 * the view as it is.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap,
				Object... params) {
			if(imageView!=null && bitmap!=null){
				imageView.setImageBitmap(bitmap);
			}
		}
	};
}

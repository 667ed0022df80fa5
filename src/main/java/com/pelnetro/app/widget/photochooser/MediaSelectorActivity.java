/*
 * Lets the user pick photos or videos from device albums and returns the chosen paths to the
 * caller under KEY_DATA. onCreate reads the limits from the intent, and initView builds the grid
 * adapter. A background thread then loads the albums into mBucketList and posts
 * MSG_UPDATE_BUCKETS; each spinner selection posts MSG_UPDATE_GRIDVIEW, so grid updates run
 * through mHandler on the main thread. The selection lives in the adapter's selected map: it is
 * read when the finish item is tapped, saved as image ids across recreation, and rebuilt after a
 * preview returns. A captured photo or video ends the screen at once with that single path.
 */
package com.pelnetro.app.widget.photochooser;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnetro.android.utils.LogUtils;
import com.pelnetro.android.widget.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 资源选择器
 * <ul>
 * <li>选择上限数量 key key_max_select_count</li>
 * <li>选择单个资源的大小上限 key key_max_single_size</li>
 * <li>是否是视频 key key_is_video</li>
 * </ul>
 */
public class MediaSelectorActivity extends ActionBarActivity {

    public final String TAG = getClass().getSimpleName();

    public static final int REQUEST_CODE = 22;
    /**
     * Request code for the preview screen started by previewImage; onActivityResult routes its
     * result to updateData or finish.
     */
    public static final int MEDIA_SELECTOR_ACTIVITY_REQUEST_CODE = 1221;
    public static final String KEY_MAX_SELECT_COUNT = "key_max_select_count";
    public static final String KEY_MAX_SINGLE_SIZE = "key_max_single_size";
    /**
     * Result extra holding an ArrayList of selected file paths, written by setResult(ArrayList).
     */
    public static final String KEY_DATA = "key_data";
    public static final String KEY_IS_VIDEO = "key_is_video";
    public static final int DEFAULT_MAX_SELECT_COUNT = 10;
    /**
     * Bundle key for the ids of the selected items, written in onSaveInstanceState and read back
     * in initView.
     */
    private static final String KEY_CHECKED_LIST = "key_checked_list";

    /**
     * Handler message codes; code 0, which handleMessage treats as the over-limit toast, is not
     * among these constants.
     */
    private static final int MSG_UPDATE_GRIDVIEW = 1;
    private static final int MSG_UPDATE_BUCKETS = 2;
    private static final int MSG_NEW_IMAGE = 3;
    /**
     * Static, so it holds the flag from the most recent onCreate; the handler reads it to choose
     * between the video and photo over-limit text.
     */
    public static boolean isVideo = false;
    /**
     * 选择完成后的标示符
     */
    public static final String EXTRA_IMAGE_LIST = "imagelist";

    /**
     * Static bitmap decoded from ic_empty at the end of every initView.
     */
    public static Bitmap bimap;

    /**
     * Taken from the intent (default 10) and reapplied to the adapter on every grid refresh, as
     * well as passed to the menu and the preview.
     */
    private int maxSelectedCount = 0;
    /**
     * Per-item size limit from the intent, default 0, handed to the adapter and the preview
     * unchanged.
     */
    private long maxSingleSize = 0;
    private TextView btPreview;
    private Menu mMenu;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // After destory() the screen is closing: a late message, such as the album scan's,
            // has no adapter to update.
            if (adapter == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // 超出可选数量
                    String tips;
                    if (isVideo) {
                        tips = String.format(getString(R.string.out_of_video_count_tips), adapter.getMaxSelectCount());
                    } else {
                        tips = String.format(getString(R.string.out_of_count_tips), adapter.getMaxSelectCount());
                    }
                    Toast.makeText(MediaSelectorActivity.this, tips, Toast.LENGTH_SHORT).show();
                    break;

                case MSG_UPDATE_GRIDVIEW:
                    // 刷新GridView
                    ImageBucket imageBucket = (ImageBucket) msg.obj;
                    dataList = imageBucket.getImageList();
                    adapter.setMaxSelectCount(maxSelectedCount);
                    adapter.setMaxPhotoSize(maxSingleSize);
                    // The camera cell is shown only while the combined bucket with id
                    // "all_photo_id" is displayed.
                    if (imageBucket.getBucketId().equals("all_photo_id")) {
                        adapter.setmShowCamera(true);
                    } else {
                        adapter.setmShowCamera(false);
                    }
                    // Sorts by ImageItem's natural order before handing the list to the adapter.
                    Collections.sort(dataList);
                    adapter.setDataList(dataList);

                    break;

                case MSG_UPDATE_BUCKETS:
                    initBucketsSpinner();
                    break;

                case MSG_NEW_IMAGE:
                    String path = (String) msg.obj;
                    // The lookup goes by file path; the retry below repeats every 100 ms with no
                    // limit until the lookup returns an item.
                    ImageItem imageItem = helper.getImageByPath(path);
                    if (imageItem == null) {
                        // 新照片尚未入库，稍后重试
                        Message message = mHandler.obtainMessage(MSG_NEW_IMAGE);
                        message.obj = path;
                        mHandler.sendMessageDelayed(message, 100);
                    } else {
                        imageItem.setSelected(true);
                        // Bucket 0 acts as the all-photos list: it is sorted first, so the new
                        // item inserted at index 0 below stays at the top.
                        Collections.sort(mBucketList.get(0).getImageList());
                        boolean isHasBucket = false;
                        for (ImageBucket bucket : mBucketList) {
                            if (bucket.getBucketId().equals(imageItem.getBucketId())) {
                                isHasBucket = true;
                                // The item goes at the front of both its own bucket and bucket 0,
                                // so it appears whichever of the two is shown.
                                bucket.getImageList().add(0, imageItem);
                                mBucketList.get(0).getImageList().add(0, imageItem);
                                break;
                            }
                        }
                        // When no bucket matches, a bucket is created and the spinner is rebuilt;
                        // the grid refresh and selected-map insert below run in either case.
                        if (!isHasBucket) {
                            ImageBucket newBucket = new ImageBucket();
                            newBucket.setBucketId(imageItem.getBucketId());
                            newBucket.setBucketName(imageItem.getBucketName());
                            List<ImageItem> newImageList = new ArrayList<ImageItem>();
                            newImageList.add(0, imageItem);
                            newBucket.setImageList(newImageList);
                            mBucketList.add(newBucket);
                            mBucketList.get(0).getImageList().add(0, imageItem);
                            Message bucketMessage = mHandler.obtainMessage(MSG_UPDATE_BUCKETS);
                            mHandler.sendMessageDelayed(bucketMessage, 80);
                        }
                        // After a new image the grid always switches to bucket 0, whatever bucket
                        // the spinner currently shows.
                        Message message = mHandler.obtainMessage(MSG_UPDATE_GRIDVIEW);
                        message.obj = mBucketList.get(0);
                        mHandler.sendMessage(message);
                        // Keyed by image path, the same key that updateData uses when it rebuilds
                        // the choice map.
                        adapter.getSelectedMap().put(path, imageItem);
                        adapter.autoAddOneSelected();
                    }
                    break;
            }
        }
    };

    public static final String IS_PREVIEW = "is_preview";
    private GridView gridView;
    private MediaGridAdapter adapter;
    private AlbumHelper helper;
    private List<ImageBucket> mBucketList;
    private List<ImageItem> dataList;
    private Spinner mBucketsSpiner;

    public static final String IMAGE_BUKET_INDEX = "imageBucketIndex";
    private int imageBucketIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);

        helper = AlbumHelper.getHelper();
        // The helper must be initialised with the application context before initAllPhotoInTHread
        // queries it.
        helper.init(getApplicationContext());
        // Defaults when the caller sets nothing: 10 items, size 0, photos rather than videos.
        maxSelectedCount = getIntent().getIntExtra(KEY_MAX_SELECT_COUNT, DEFAULT_MAX_SELECT_COUNT);
        maxSingleSize = getIntent().getLongExtra(KEY_MAX_SINGLE_SIZE, 0L);
        isVideo = getIntent().getBooleanExtra(KEY_IS_VIDEO, false);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setLogo(R.drawable.ic_action_bar_logo);
            actionBar.setTitle(isVideo ? R.string.video : R.string.photo);
        }
        initView(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves image ids rather than paths; for example, two selected items give a two-element
        // list that initView passes to setSavedSelectList.
        ArrayList<String> list = new ArrayList<>();
        Map<String, ImageItem> map = adapter.getSelectedMap();
        Collection<ImageItem> c = map.values();
        for (Iterator<ImageItem> it = c.iterator(); it.hasNext(); ) {
            ImageItem next = it.next();
            list.add(next.getImageId());
        }
        outState.putStringArrayList(KEY_CHECKED_LIST, list);
        super.onSaveInstanceState(outState);
    }

    /**
     * Clears the selection first, then drops the adapter and bucket list; the handler's null check
     * then ignores any message still queued.
     */
    private void destory() {
        clearSelect();
        adapter = null;
        mBucketList = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        LogUtils.e(TAG, "onDestroy");
        // Stops pending work, such as the retry for a new image, with the screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void clearSelect() {
        if (adapter != null) {
            adapter.clearSelected();
        }
    }

    @Override
    public void onBackPressed() {
        destory();
        super.onBackPressed();
    }

    // 初始化控件信息
    private void initView(Bundle savedInstanceState) {
        // 初始化控件
        gridView = (GridView) findViewById(R.id.gridview);

        // A new adapter starts empty and triggers the background album load; otherwise only the
        // spinner is rebuilt, 80 ms later, from the existing mBucketList.
        if (adapter == null) {
            adapter = new MediaGridAdapter(this, new ArrayList<ImageItem>(), mHandler);
            initAllPhotoInTHread();
        } else {
            Message message = mHandler.obtainMessage(MSG_UPDATE_BUCKETS);
            mHandler.sendMessageDelayed(message, 80);// 消息发送到队列中，80延迟时间
        }
        if (savedInstanceState != null) {
            final ArrayList<String> savedList = savedInstanceState.getStringArrayList(KEY_CHECKED_LIST);
            // A null or empty saved list leaves the adapter's selection untouched.
            if (savedList != null && savedList.size() != 0) {
                adapter.setSavedSelectList(savedList);
            }
        }
        gridView.setAdapter(adapter);
        // The adapter reports each change in the selection count here, keeping the menu and the
        // preview button in step.
        adapter.setTextCallback(new MediaGridAdapter.TextCallback() {
            @Override
            public void onListen(int count) {
                onChange(count);
            }
        });

        //相册Spinner
        mBucketsSpiner = (Spinner) findViewById(R.id.sp_buckets);

        //预览按钮
        btPreview = (TextView) findViewById(R.id.bt_image_preview);
        //初始化预览按钮
        AgainsterHelper.onChangeBtPreview(this, btPreview, 0);
        //注册预览事件
        btPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //最终结果
                Map<String, ImageItem> map = adapter.getSelectedMap();
                //预览数据
                List<ImageItem> selectDataList = new ArrayList<>();
                //遍历数据
                for (Map.Entry<String, ImageItem> entry : map.entrySet()) {
                    selectDataList.add(entry.getValue());
                }
                //预览
                previewImage(selectDataList);
            }
        });

        // Decoded on every initView and stored in the static field, replacing the previous bitmap.
        bimap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_empty);
    }

    /**
     * 预览按钮变化
     *
     * @param count
     */
    private void onChange(int count) {
        // 更新菜单和预览按钮的选中数量
        AgainsterHelper.onChangeOptionsMenu(this, mMenu, maxSelectedCount, count);
        // The preview button is updated with the same count that is passed to the menu above.
        AgainsterHelper.onChangeBtPreview(this, btPreview, count);
    }

    /**
     * 预览照片
     *
     * @param selectDataList
     */
    private void previewImage(List<ImageItem> selectDataList) {
        Intent intent = new Intent(this, ResourcePreviewActivity.class);
        // The preview receives the chosen items, both limits and IS_PREVIEW true; onActivityResult
        // reads the list and flag from the returned intent.
        intent.putExtra("preview_select_count", selectDataList.size());
        // The cast relies on the list being Serializable; the ImageItem elements must be
        // serializable too for the extra to be written.
        intent.putExtra("image_item_data_list", (Serializable) selectDataList);
        intent.putExtra(KEY_MAX_SINGLE_SIZE, maxSingleSize);
        intent.putExtra(KEY_MAX_SELECT_COUNT, maxSelectedCount);
        intent.putExtra(IS_PREVIEW, true);
        startActivityForResult(intent, MEDIA_SELECTOR_ACTIVITY_REQUEST_CODE);
    }

    /**
     * 在子线程中获取全部专辑的照片列表
     */
    private void initAllPhotoInTHread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread and assigns mBucketList; the spinner is built from it
                // on the main thread once the delayed message arrives.
                mBucketList = helper.getImagesBucketList(true);
                Message message = mHandler.obtainMessage(MSG_UPDATE_BUCKETS);
                mHandler.sendMessageDelayed(message, 80);// 消息发送到队列中，80延迟时间
            }
        }).start();
    }

    /**
     * 设置专辑图片数据
     */
    private void initBucketsSpinner() {
        // The spinner adapter wraps mBucketList directly, so the position passed to onItemSelected
        // indexes the same list.
        final ImageBucketAdapter imageBucketAdapter = new ImageBucketAdapter(this, mBucketList);
        // 初始化专辑
        mBucketsSpiner.setAdapter(imageBucketAdapter);
        // 设置专辑监听
        mBucketsSpiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Kept so that updateData can refresh the bucket the user was viewing.
                imageBucketIndex = position;
                adapter.setImageBucketIndex(position);
                ImageBucket imageBucket = mBucketList.get(position);
                Message msg = mHandler.obtainMessage(MSG_UPDATE_GRIDVIEW);
                msg.obj = imageBucket;
                mHandler.sendMessage(msg);
                imageBucketAdapter.setCheckedIndex(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        // The menu starts with zero selected out of maxSelectedCount.
        AgainsterHelper.onChangeOptionsMenu(this, menu, maxSelectedCount, 0);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                destory();
                finish();
                break;
        }
        CharSequence title = item.getTitle();
        // The finish action is recognised by its title text rather than its id; its result carries
        // paths, unlike the ids saved in onSaveInstanceState.
        if (title != null && title.toString().contains(getString(R.string.finish))) {
            ArrayList<String> list = new ArrayList<>();
            Map<String, ImageItem> map = adapter.getSelectedMap();
            Collection<ImageItem> c = map.values();
            for (Iterator<ImageItem> it = c.iterator(); it.hasNext(); ) {
                ImageItem next = it.next();
                list.add(next.getImagePath());
            }
            setResult(list);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wraps the paths under KEY_DATA with RESULT_OK, clears the chooser through destory, and
     * closes the screen.
     */
    private void setResult(ArrayList<String> list) {
        Intent intent = new Intent();
        intent.putExtra(KEY_DATA, list);
        setResult(RESULT_OK, intent);
        destory();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtils.e(TAG, "onActivityResult" + requestCode + " " + resultCode);
        // Any request that does not return early below ends this activity with a one-element list;
        // path keeps its initial value when nothing sets it. A preview that was cancelled, or gave
        // no result, leaves the chooser as it is.
        String path = "";
        List<ImageItem> selectDataList;
        ArrayList<String> list;
        boolean isPreview;
        if (requestCode == PhotoConstants.FileType.REQUEST_TAKE_PHOTO) {
            if (resultCode != RESULT_OK) {
                return;
            }
            // The photo path comes from the adapter, which holds the file it prepared for the
            // camera.
            path = adapter.getCurrentPhotoPath();
            LogUtils.e(TAG, "path" + path);
        } else if (requestCode == PhotoConstants.FileType.REQUEST_TAKE_VIDEO) {
            if (resultCode != RESULT_OK) {
                return;
            }
            if (intent != null) {
                Uri uri = intent.getData();
                // The video's content Uri is resolved to a file path through the MediaStore DATA
                // column.
                path = new AgainsterHelper().getRealPathFromURI(this, uri, MediaStore.Images.Media.DATA);
            }
        } else if (requestCode == MEDIA_SELECTOR_ACTIVITY_REQUEST_CODE) {
            if (intent == null) {
                return;
            }
            // RESULT_OK merges the preview's changes back into the grid, while
            // PREVIEW_FINISH_RESULT_CODE ends the chooser with the selected paths.
            selectDataList = (List<ImageItem>) intent.getSerializableExtra("image_item_data_list");
            isPreview = intent.getBooleanExtra(IS_PREVIEW, false);
            if (resultCode == RESULT_OK) {
                updateData(isPreview, selectDataList);
                return;
            } else if (resultCode == ResourcePreviewActivity.PREVIEW_FINISH_RESULT_CODE) {
                finish(isPreview, selectDataList);
            }
            return;
        }
        // 返回得到的资源路径
        list = new ArrayList<>();
        list.add(path);
        setResult(list);
    }

    /**
     * 取消选择等预览操作更新数据
     */
    private void updateData(boolean isPreview, List<ImageItem> selectDataList) {
        Map<String, ImageItem> map;
        // With IS_PREVIEW set, the returned items replace any item with the same path in every
        // bucket. For example, an item at path p returned unselected overwrites each list entry
        // for p, so the grid shows the preview's choices.
        if (isPreview) {
            //是从预览界面过来的
            map = new HashMap<>();
            for (ImageItem img : selectDataList) {
                map.put(img.getImagePath(), img);
            }
            int len = mBucketList.size();
            for (int i = 0; i < len; i++) {
                List<ImageItem> allList = mBucketList.get(i).getImageList();
                int size = allList.size();
                for (int j = 0; j < size; j++) {
                    ImageItem newImg = map.get(allList.get(j).getImagePath());
                    if (newImg != null) allList.set(j, newImg);
                }
            }
            // The grid reloads the bucket that was shown before the preview opened.
            adapter.setDataList(mBucketList.get(imageBucketIndex).getImageList());
        } else {
            //从相册界面过来的
            List<ImageItem> dataList = AgainsterHelper.getDataList(getApplicationContext(), imageBucketIndex);
            adapter.setDataList(dataList);
            selectDataList = AgainsterHelper.getDataList(getApplicationContext(), 0);
        }
        // The choice map keeps only items flagged as selected; for example, three returned items
        // with two flagged give a map of size 2, and onChange(2).
        map = new HashMap<>();
        for (ImageItem imageItem : selectDataList) {
            if (imageItem.isSelected()) {
                map.put(imageItem.getImagePath(), imageItem);
            }
        }
        adapter.setChoiceMap(map);
        onChange(map.size());
    }

    /**
     * 从预览界面带着选择的图片数据过来的 点击完成 之后结束了 返回数据
     */
    private void finish(boolean isPreview, List<ImageItem> selectDataList) {
        List<ImageItem> list;
        // The preview's own list is used when IS_PREVIEW is set; otherwise bucket 0's list is
        // loaded, and only its selected items' paths are returned.
        if (isPreview) {
            //是从预览界面过来的
            list = selectDataList;
        } else {
            //从相册界面过来的
            list = AgainsterHelper.getDataList(getApplicationContext(), 0);
        }
        ArrayList<String> imagePath = new ArrayList<>();
        for (ImageItem item : list) {
            if (item.isSelected()) imagePath.add(item.getImagePath());
        }
        setResult(imagePath);
    }
}

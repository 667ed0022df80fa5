/*
 * Runs the photo chooser end to end under Robolectric against a fake media provider: bucket
 * listing and newest-first order, selection limits on count and file size, the round trip through
 * the preview screen, camera and video capture results, an early back press, and the plugin call
 * from a host activity that opens the chooser and gets the joined paths back. Helpers wait for the
 * grid to fill, tick cells, find buttons by their label and read the result extras. Robolectric
 * does not run started activities, so each test builds the preview by hand and feeds results back
 * with receiveResult.
 */
package com.pelnetro.app.widget.photochooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnetro.android.widget.R;
import com.ralrafen.activity.PhotoSelectorActivity;
import com.ralrafen.example.HostActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooserTest {
    /**
     * Fixed paths the fake provider serves; results are compared against them.
     */
    static final String A = "/sdcard/DCIM/Camera/a.jpg", B = "/sdcard/DCIM/Camera/b.jpg";
    static final String C = "/sdcard/Pictures/Shots/c.png", V = "/sdcard/Movies/v.mp4";
    /**
     * Column names the provider can answer; a projected column's index here picks its value from a
     * row array, so rows must keep this order.
     */
    static final String[] COLUMNS = {"_id", "_data", "bucket_id", "bucket_display_name", "_size", "date_modified"};

    /** The device's media store: images a (oldest), b (newest) and c (9 MB), and one video. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Rows follow COLUMNS: id, path, bucket id, bucket name, size in bytes, modified time; c
         * at 9,000,000 bytes exceeds the 5 × 1024 × 1024 = 5,242,880-byte limit some tests set.
         */
        static final Object[][] IMAGES = {
            {"1", A, "cam", "Camera", 1000L, 100L},
            {"2", B, "cam", "Camera", 2000L, 300L},
            {"3", C, "shots", "Shots", 9_000_000L, 200L}};
        static final Object[][] VIDEOS = {{"7", V, "mov", "Movies", 5000L, 400L}};
        /** Holds every query until it is counted down. */
        static CountDownLatch gate = new CountDownLatch(0);

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            try {
                // A latch of zero returns at once; the early-back test swaps in a latch of one to
                // hold the scan, and since the field is static that test counts it down itself.
                gate.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Thumbnail queries return null, so the chooser gets no thumbnail data.
            if (uri.getPath().contains("thumbnails")) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any path containing /video/ serves the video rows; every other path serves the
            // images.
            for (Object[] row : uri.getPath().contains("/video/") ? VIDEOS : IMAGES) {
                // A numeric last segment, as in .../video/media/7, narrows to the row with that
                // id, while a non-numeric one keeps every row; selection args, when given, must
                // equal the path column.
                boolean idMatches = !uri.getLastPathSegment().matches("\\d+") || uri.getLastPathSegment().equals(row[0]);
                if (idMatches && (args == null || args[0].equals(row[1]))) {
                    MatrixCursor.RowBuilder builder = cursor.newRow();
                    for (String column : projection) {
                        // The projection must use names from COLUMNS, since each name's index
                        // there selects the cell.
                        builder.add(row[Arrays.asList(COLUMNS).indexOf(column)]);
                    }
                }
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void mediaStore() {
        // Registers the fake under the media authority so MediaStore content URIs resolve to it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /**
     * Advances the main looper 200 ms so posted and delayed UI work runs.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static PhotoSelectorActivity chooser(Intent intent) throws Exception {
        PhotoSelectorActivity activity = Robolectric.buildActivity(PhotoSelectorActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        // The scan runs off the main thread, so this polls up to 100 times, sleeping 20 ms and
        // idling each time, until the grid has at least the capture cell plus one item.
        for (int i = 0; i < 100 && grid.getChildCount() < 2; i++) {
            Thread.sleep(20);
            idle();
        }
        return activity;
    }

    /**
     * Extra names must match what the chooser reads: maximum selection count and maximum single
     * file size in bytes.
     */
    static Intent limits(int count, long size) {
        return new Intent().putExtra("key_max_select_count", count).putExtra("key_max_single_size", size);
    }

    static View cell(Activity activity, int position) {
        // Position 0 is the capture cell, so media items start at 1.
        return ((GridView) activity.findViewById(R.id.gridview)).getChildAt(position);
    }

    static void tick(Activity activity, int position) {
        // Ticks the check box rather than the image, since clicking the image opens the preview.
        cell(activity, position).findViewById(R.id.cb_selected).performClick();
        idle();
    }

    /**
     * Depth-first search returning the first TextView whose text starts with the prefix, or null.
     */
    static View findText(View view, String prefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void clickFinish(Activity activity, String expected) {
        // The finish control is found by its label, which carries the selected and maximum counts,
        // so the expected text pins both.
        View item = findText(activity.getWindow().getDecorView(), expected);
        assertNotNull(expected, item);
        item.performClick();
        idle();
    }

    static List<String> keyData(Activity activity) {
        // The result must be OK before the key_data path list is read.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringArrayListExtra("key_data");
    }

    @Test
    public void listsBucketsAndNewestFirst() throws Exception {
        PhotoSelectorActivity activity = chooser(new Intent());
        Spinner spinner = (Spinner) activity.findViewById(R.id.sp_buckets);
        List<String> buckets = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            buckets.add(((TextView) spinner.getAdapter().getView(i, null, spinner)).getText().toString());
        }
        // The first entry counts all three images; each following one is a bucket name with its
        // own count.
        assertEquals(Arrays.asList("图片 (3)", "Camera (2)", "Shots (1)"), buckets);
        // Cell 0 is the capture cell, identified by its label.
        assertEquals("拍摄照片", ((TextView) cell(activity, 0).findViewById(R.id.item_image_grid_text)).getText());
        List<String> order = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            // Each image view's tag holds its path, so tags give the grid order: b (time 300), c
            // (200), a (100), newest modified first.
            order.add((String) cell(activity, i).findViewById(R.id.image).getTag());
        }
        assertEquals(Arrays.asList(B, C, A), order);
    }

    @Test
    public void openSelectorReturnsTheChosenPathsJoined() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The host runs openSelector on the gallery plugin with a callback id and a count of 2,
        // and the plugin starts the chooser for a result.
        host.call("GalleryPlugin", "openSelector", new JSONArray(Arrays.asList("cb", 2)));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(22, started.requestCode);
        assertEquals(2, started.intent.getIntExtra("key_max_select_count", 0));

        PhotoSelectorActivity activity = chooser(started.intent);
        // Cells 1 and 3 are B and A in newest-first order.
        tick(activity, 1);
        tick(activity, 3);
        assertEquals("预览(2)", ((TextView) activity.findViewById(R.id.bt_image_preview)).getText().toString());
        clickFinish(activity, "完成(2/2)");
        List<String> paths = keyData(activity);
        // Compared as sets so the order of the returned paths is left open.
        assertEquals(new HashSet<>(Arrays.asList(A, B)), new HashSet<>(paths));

        // host.lines already holds one line from the call; the second reports the callback id, OK
        // and the paths joined by commas inside a JSON array.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals("cb OK " + new JSONArray(Arrays.asList(String.join(",", paths))), host.lines.get(1));
    }

    @Test
    public void cancelledChooserSendsNothing() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.call("GalleryPlugin", "openSelector", new JSONArray(Arrays.asList("cb", 2)));
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled chooser adds no line beyond the one written by the call.
        assertEquals(1, host.lines.size());
    }

    @Test
    public void selectionPastTheLimitsIsRefused() throws Exception {
        // At most one item, and each at most 5 MB.
        PhotoSelectorActivity activity = chooser(limits(1, 5 * 1024 * 1024));
        // Cell 2 is c at 9,000,000 bytes, above 5,242,880, so it is refused with the size toast.
        tick(activity, 2);
        assertEquals("单个文件不能超过5M", ShadowToast.getTextOfLatestToast());
        tick(activity, 1);
        // Cell 1 (b) was accepted, so cell 3 (a) goes past the count of 1 and is refused, leaving
        // one selected.
        tick(activity, 3);
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("预览(1)", ((TextView) activity.findViewById(R.id.bt_image_preview)).getText().toString());
    }

    /**
     * A negative position clicks the preview button to view only the selected items; otherwise
     * clicking a cell's image previews the whole list from that cell.
     */
    static ResourcePreviewActivity preview(Activity chooser, int position) {
        if (position < 0) {
            chooser.findViewById(R.id.bt_image_preview).performClick();
        } else {
            cell(chooser, position).findViewById(R.id.image).performClick();
        }
        Intent intent = shadowOf(chooser).getNextStartedActivityForResult().intent;
        ResourcePreviewActivity preview = Robolectric.buildActivity(ResourcePreviewActivity.class, intent).setup().get();
        idle();
        return preview;
    }

    static void back(Activity chooser, ResourcePreviewActivity preview) {
        // The new intent names the preview class so Robolectric can match it to the pending
        // request, then the preview's own code and data are delivered.
        shadowOf(chooser).receiveResult(new Intent(chooser, ResourcePreviewActivity.class),
                shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        idle();
    }

    @Test
    public void previewTogglesComeBackToTheChooser() throws Exception {
        // Up to three items with a size limit of 0.
        PhotoSelectorActivity activity = chooser(limits(3, 0));
        tick(activity, 1);
        tick(activity, 3);
        ResourcePreviewActivity preview = preview(activity, -1);
        // Previewing the two selections opens on the first of them.
        assertEquals("1/2", preview.getSupportActionBar().getTitle().toString());
        // Unticks the current item; back then finishes the preview with the change, and the
        // chooser's count drops to 1.
        preview.findViewById(R.id.cb_selected).performClick();
        preview.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(preview.isFinishing());
        back(activity, preview);
        assertEquals("预览(1)", ((TextView) activity.findViewById(R.id.bt_image_preview)).getText().toString());

        ResourcePreviewActivity whole = preview(activity, 2);
        // Opening from cell 2 previews all three images starting at the second, c.
        assertEquals("2/3", whole.getSupportActionBar().getTitle().toString());
        // Selects the current item from the preview, raising the chooser's count back to 2.
        whole.findViewById(R.id.tv_preview_choice).performClick();
        whole.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        back(activity, whole);
        assertEquals("预览(2)", ((TextView) activity.findViewById(R.id.bt_image_preview)).getText().toString());

        preview(activity, -1);
        Intent previewIntent = new Intent(activity, ResourcePreviewActivity.class);
        // A cancelled result, with a null or an empty intent, has to leave the chooser open and
        // its selection untouched.
        shadowOf(activity).receiveResult(previewIntent, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(previewIntent, Activity.RESULT_CANCELED, new Intent());
        assertFalse(activity.isFinishing());
        assertEquals("预览(2)", ((TextView) activity.findViewById(R.id.bt_image_preview)).getText().toString());
    }

    @Test
    public void previewIndexPastTheListOpensTheFirstPage() {
        ArrayList<ImageItem> items = new ArrayList<>(Arrays.asList(
                new ImageItem("0", "", "", "cam", 1L, 1L), new ImageItem("1", "", A, "cam", 1000L, 100L)));
        Intent intent = new Intent().putExtra("is_preview", true).putExtra("image_item_current_index", 1)
                .putExtra("image_item_data_list", items);
        ResourcePreviewActivity preview = Robolectric.buildActivity(ResourcePreviewActivity.class, intent).setup().get();
        idle();
        // The first item has an empty path and the title shows a single page, so index 1 lies past
        // the shown list and the first page opens instead.
        assertEquals("1/1", preview.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void backBeforeTheAlbumScanEndsClosesQuietly() throws Exception {
        // Holds the provider's queries so the scan is still pending when back is pressed; after
        // release the late scan must leave the activity finishing.
        MediaProvider.gate = new CountDownLatch(1);
        PhotoSelectorActivity activity = Robolectric.buildActivity(PhotoSelectorActivity.class, new Intent()).setup().get();
        activity.onBackPressed();
        MediaProvider.gate.countDown();
        // Gives the released scan up to 20 waits of 20 ms to deliver its result.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void previewKeepsTheLimitsAndFinishReturnsThePaths() throws Exception {
        PhotoSelectorActivity activity = chooser(limits(1, 5 * 1024 * 1024));
        // One item max at 5 MB each; b at cell 1 is ticked first.
        tick(activity, 1);
        ResourcePreviewActivity preview = preview(activity, 2);
        preview.findViewById(R.id.cb_selected).performClick();
        // Ticking c inside the preview gives the same size toast as in the grid, so both limits
        // reach the preview.
        assertEquals("单个文件不能超过5M", ShadowToast.getTextOfLatestToast());
        ((ViewPager) preview.findViewById(R.id.vp_resource_preview)).setCurrentItem(2, false);
        idle();
        // Page index 2 is the third item, a.
        assertEquals("3/3", preview.getSupportActionBar().getTitle().toString());
        preview.findViewById(R.id.cb_selected).performClick();
        // a passes the size check but the single allowed slot is already taken by b.
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
        clickFinish(preview, "完成(1/1)");
        // Finishing inside the preview sets its own result code instead of OK; relaying it back
        // makes the chooser return b alone.
        assertEquals(ResourcePreviewActivity.PREVIEW_FINISH_RESULT_CODE, shadowOf(preview).getResultCode());
        back(activity, preview);
        assertEquals(Arrays.asList(B), keyData(activity));
    }

    @Test
    public void cameraCellReturnsThePhotoPath() throws Exception {
        PhotoSelectorActivity activity = chooser(new Intent());
        // Tapping the capture cell starts the camera for request code 0 with an output URI to a
        // .jpg file.
        cell(activity, 0).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(0, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.getPath().endsWith(".jpg"));
        // The camera result has no data intent, so the returned path is the output the chooser
        // chose itself.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(output.getPath()), keyData(activity));
    }

    @Test
    public void videoModeListsVideosAndReturnsTheCapturedPath() throws Exception {
        // key_is_video switches the grid to videos: the capture cell plus the single video.
        PhotoSelectorActivity activity = chooser(new Intent().putExtra("key_is_video", true));
        assertEquals(V, cell(activity, 1).findViewById(R.id.image).getTag());
        assertEquals(2, ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount());
        // Video cells show this overlay view.
        assertEquals(View.VISIBLE, cell(activity, 1).findViewById(R.id.iv_againster_eviden_short_cut_masking).getVisibility());
        cell(activity, 0).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        // Video capture uses request code 1, and its result is a content URI whose id 7 matches V
        // in the provider, so the chooser returns V's path.
        assertEquals(1, capture.requestCode);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        assertEquals(Arrays.asList(V), keyData(activity));
    }
}

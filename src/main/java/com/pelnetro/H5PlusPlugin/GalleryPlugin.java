/*
 * Lets the web layer pick photos: openSelector registers a one-shot activity-result listener, then
 * starts PhotoSelectorActivity limited to the requested count. When the selector returns RESULT_OK
 * under MediaSelectorActivity.REQUEST_CODE, the chosen paths are joined with commas into one
 * string and sent as the only element of the callback array. Cancelled or other results produce no
 * JS callback.
 */
package com.pelnetro.H5PlusPlugin;

import android.app.Activity;
import android.content.Intent;

import com.pelnetro.app.widget.photochooser.MediaSelectorActivity;
import com.ralrafen.activity.PhotoSelectorActivity;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.util.List;

import org.json.JSONArray;

public class GalleryPlugin extends StandardFeature {

    /**
     * 打开图片多选页
     */
    public void openSelector(final IWebview pWebview, JSONArray array) {
        final String CallBackID = array.optString(0);
        // Argument 1 caps how many photos can be chosen; optInt gives 0 when it is missing.
        int leftCount = array.optInt(1);
        final IApp app = pWebview.obtainFrameView().obtainApp();
        app.registerSysEventListener(new ISysEventListener() {
            @Override
            public boolean onExecute(SysEventType type, Object args) {
                // The args are cast to requestCode, resultCode and Intent before the type check,
                // which holds because the listener is registered only for onActivityResult.
                Object[] argsArray = (Object[]) args;
                int requestCode = (Integer) argsArray[0];
                int resultCode = (Integer) argsArray[1];
                Intent data = (Intent) argsArray[2];
                if (type == SysEventType.onActivityResult) {
                    // Unregisters on the first activity result it sees, whatever its request code.
                    app.unregisterSysEventListener(this, SysEventType.onActivityResult);
                    if (requestCode == MediaSelectorActivity.REQUEST_CODE) {
                        if (resultCode == Activity.RESULT_OK) {
                            List<String> photos = data.getStringArrayListExtra("key_data");
                            StringBuilder sb = new StringBuilder();
                            // A comma goes before every path but the first: [a.jpg, b.jpg] becomes
                            // "a.jpg,b.jpg", and an empty list gives an empty string.
                            boolean hasSplit = false;
                            for (String photo : photos) {
                                if (hasSplit) {
                                    sb.append(",");
                                } else {
                                    hasSplit = true;
                                }
                                sb.append(photo);
                            }
                            JSONArray newArray = new JSONArray();
                            newArray.put(sb.toString());
                            JSUtil.execCallback(pWebview, CallBackID, newArray, JSUtil.OK, false);
                        }
                    }
                }
                return false;
            }
        }, ISysEventListener.SysEventType.onActivityResult);
        Intent intent = new Intent();
        intent.setClass(pWebview.getActivity(), PhotoSelectorActivity.class);
        intent.putExtra("key_max_select_count", leftCount);
        // The request code must match the check in the listener above.
        pWebview.getActivity().startActivityForResult(intent, MediaSelectorActivity.REQUEST_CODE);
    }

}

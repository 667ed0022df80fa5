/*
 * JS bridge for file tasks: each method that replies reads the callback ID from argument 0 and
 * answers with an empty array, using OK or ERROR to carry the result. openFile never calls back.
 */
package com.pelnetro.H5PlusPlugin;

import com.pelnetro.impls.file.FileLoad;
import com.pelnetro.impls.file.FileUtils;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;

public class FileLoadPlugin extends StandardFeature {

    /**
     * 文件下载
     */
    public void download(IWebview pWebview, JSONArray array) {
        String CallBackID = array.optString(0);
        JSONArray newArray = new JSONArray();
        // Argument 1 is the URL and argument 2 the save path handed to FileLoad.
        String url = array.optString(1);
        String savePath = array.optString(2);
        FileLoad fl = new FileLoad();
        // OK with an empty array once the file is saved; ERROR when nothing was saved.
        boolean saved = fl.startDownload(url, savePath);
        JSUtil.execCallback(pWebview, CallBackID, newArray, saved ? JSUtil.OK : JSUtil.ERROR, false);
    }

    /**
     * 判断文件是否存在
     */
    public void isFileExits(IWebview pWebview, JSONArray array) {
        String CallBackID = array.optString(0);
        JSONArray newArray = new JSONArray();
        String path = array.optString(1);
        // Argument 1 is the path; OK means FileUtils reported it exists, ERROR covers everything
        // else.
        boolean result = FileUtils.isFileExits(path);
        JSUtil.execCallback(pWebview, CallBackID, newArray, result ? JSUtil.OK : JSUtil.ERROR, false);
    }

    /**
     * 打开文件（未实现，不做任何操作）
     */
    public void openFile(IWebview pWebview, JSONArray array) {
    }
}

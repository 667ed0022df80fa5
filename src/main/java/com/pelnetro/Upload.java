/*
 * Moves files between device and server over HTTP. uploadFiles walks a JSON array of file
 * descriptors and calls upload for each. upload streams one local file through FileAccess in
 * 1024-byte chunks as the body of a chunked octet-stream POST, recording progress in the
 * descriptor. startDownload fetches a URL with Apache HttpClient and copies a 200 response into a
 * file under external storage, refusing paths that resolve outside it. Both report success as a
 * boolean and print or drop their errors.
 */
package com.pelnetro;

import android.os.Environment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Upload {
    public static final String PLUGIN_NAME = "Upload";

    /**
     * 上传多文件
     */
    @SuppressWarnings("deprecation")
    private boolean uploadFiles(String path,
                                String userUnid,
                                JSONArray fileArray) throws JSONException {
        // Starts true, so an empty array counts as success.
        boolean flag = true;
        int length = fileArray.length();
        for (int index = 0; index < length; index++) {
            JSONObject fileObject = fileArray.getJSONObject(index);
            // Stops at the first failed file: earlier entries keep result=true, while the failing
            // and later ones get no result key.
            flag = upload(fileObject, path, userUnid);
            if (!flag) {
                JSONObject resultObject = new JSONObject();
                resultObject.put("result", fileArray);
                return flag;
            } else {
                fileObject.put("result", true);
            }
        }
        JSONObject resultObject = new JSONObject();
        resultObject.put("result", fileArray);
        return flag;
    }

    /**
     * 单附件上传
     */
    private boolean upload(JSONObject fileObject,
                           String path,
                           String userUnid) {
        boolean flag = false;
        // Each getString below throws when its key is missing; the error is printed and the field
        // stays empty.
        String fileUrl = "";
        try {
            fileUrl = fileObject.getString("path");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String fileName = "";
        try {
            fileName = fileObject.getString("fileName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String folderId = "";
        try {
            folderId = fileObject.getString("folder_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // FileAccess opens in "rw" mode, which would create a missing file and send it empty.
        if (!new File(fileUrl).isFile()) {
            return flag;
        }
        FileAccess fileAccess = null;
        try {
            fileAccess = new FileAccess(fileUrl, 0);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (null == fileAccess) {
            return flag;
        }
        // length is both the sumLength sent to the server and the bound of the read loop.
        long length = fileAccess.getFileLength();
        HttpURLConnection hc = null;
        try {
            // The parameters start with '&', so path is expected to already carry a query part.
            // sumLength sends the total byte count up front. The values are URL-encoded as UTF-8.
            URL url = new URL(path
                    + "&fileName=" + URLEncoder.encode(fileName, "UTF-8")
                    + "&sumLength=" + length
                    + "&userUnid=" + URLEncoder.encode(userUnid, "UTF-8")
                    + "&folder_id=" + URLEncoder.encode(folderId, "UTF-8"));
            hc = (HttpURLConnection) url.openConnection();
            hc.setRequestMethod("POST");
            hc.setRequestProperty("Connection", "Keep-Alive");
            hc.setRequestProperty("Content-type", "application/octet-stream");
            hc.setRequestProperty("Cache-Control", "no-cache");
            hc.setRequestProperty("Accept-Charset", "UTF-8");
            hc.setRequestProperty("contentType", "UTF-8");
            // Chunked mode with length 0 uses the default chunk size, so the body is streamed
            // without buffering the whole file or needing a Content-Length.
            hc.setChunkedStreamingMode(0);
            hc.setConnectTimeout(60 * 1000);
            hc.setReadTimeout(60 * 1000);
            hc.setDoInput(true);
            hc.setDoOutput(true);
            hc.setUseCaches(false);
            hc.setInstanceFollowRedirects(true);
            DataOutputStream dos = new DataOutputStream(hc.getOutputStream());
            int read = 0;
            byte[] buffer;
            long nStart = 0;

            // Each pass reads up to 1024 bytes from nStart: a 2500-byte file is sent as 1024, 1024
            // and 452 bytes, and upload_length is set to 1024, 2048, then 2500.
            while (nStart < length) {
                FileAccess.FileDetail fileDetail = fileAccess.getContent(nStart);
                read = fileDetail.length;
                buffer = fileDetail.b;
                nStart += read;
                dos.write(buffer, 0, read);
                try {
                    // Progress is written into the caller's descriptor, the same object
                    // uploadFiles later marks with result.
                    fileObject.put("upload_length", nStart);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            dos.flush();
            dos.close();
            // true means the whole body was sent and the server answered 200.
            flag = hc.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (MalformedURLException e) {
            // 上传失败，返回false
        } catch (IOException e) {
            // 上传失败，返回false
        } finally {
            // Runs on success and on any caught failure once the file is open; fileAccess is
            // non-null here because a null one returned earlier.
            closeHttpConnection(hc);
            fileAccess.close();
        }
        return flag;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator is appended
     * so a sibling such as /data/ab does not pass for /data/a, and the directory itself does not
     * count as inside.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * Accepts null so it can run in finally before a connection is opened.
     */
    public static void closeHttpConnection(HttpURLConnection httpConnection) {
        if (httpConnection != null) {
            httpConnection.disconnect();
        }
    }

    /**
     * Saves url to path, relative to external storage. A non-200 response writes nothing. Errors
     * are printed; the result is true only when the file was written.
     */
    public boolean startDownload(String url, String path) {
        FileOutputStream fos = null;
        InputStream is = null;
        boolean saved = false;
        // A new client per download; its connection manager is shut down in finally.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet = new HttpGet(url);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            int resultCode = httpResponse.getStatusLine().getStatusCode();
            // Any other status leaves saved false and creates no file.
            if (HttpURLConnection.HTTP_OK == resultCode) {
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();

                File baseDir = Environment.getExternalStorageDirectory();
                // File.toString gives the base path, so path is appended as a relative path: base
                // /sdcard and path docs/a.pdf yield /sdcard/docs/a.pdf.
                String saveFilePath = baseDir + File.separator + path;

                File saveFile = new File(saveFilePath);
                // Checked before any directory or file is created; a path such as ../x resolves
                // outside the base and raises IOException, which is printed, and the method
                // returns false.
                if (!isInsideDirectory(baseDir, saveFile)) {
                    throw new IOException("Invalid save path: " + path);
                }
                // Has a parent because saveFilePath always starts with baseDir and a separator.
                File saveDir = saveFile.getParentFile();
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }
                if (!saveFile.exists()) {
                    saveFile.createNewFile();
                }
                // Opening the stream truncates an existing file.
                fos = new FileOutputStream(saveFile);
                byte[] buffer = new byte[1024];
                int ch = -1;
                while ((ch = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, ch);
                }
                is.close();
                fos.flush();
                fos.close();
                // Set only after the whole body is copied; a failure mid-copy returns false and
                // leaves a partial file.
                saved = true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            httpClient.getConnectionManager().shutdown();
        }
        return saved;
    }
}

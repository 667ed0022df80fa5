/*
 * Moves files over HTTP in both directions. upload reads a local file through FileAccess in
 * 1024-byte blocks and streams it as a chunked POST body, with file name, total length, user id
 * and folder id in the query string, and records progress in the file's JSON object. uploadFiles
 * runs upload over a JSON array and stops at the first failure. startDownload fetches a URL with
 * GET and saves the body under external storage, refusing names that resolve outside that
 * directory.
 */
package com.pelnetro.impls.file;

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

public class FileLoad {

	public static final String PLUGIN_NAME = "Upload";

	/**
	 * Marks each uploaded entry with result true; at the first failed upload the loop stops, so
	 * later entries get no result key and the method returns false.
	 */
	private boolean uploadFiles(String server, String unid, JSONArray filesArr)
			throws JSONException {
		boolean ret = true;
		for (int i = 0, size = filesArr.length(); i < size; i ++) {
			JSONObject file = filesArr.getJSONObject(i);
			// 开始上传逻辑部分
			if (!upload(file, server, unid)) {// 开始上传
				ret = false;
				break;
			} else {
				file.put("result", true);
			}
		}
		JSONObject result = new JSONObject();
		result.put("result", filesArr);
		return ret;
	}

	/**
	 * 
	 * @param obj
	 * @param server
	 * @param userUnid
	 */
	private boolean upload(JSONObject obj, String server, String userUnid) {
		// A missing key is only printed and leaves its value empty instead of aborting the upload.
		String path = "";
        try {
            path = obj.getString("path");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
		String fileName = "";
        try {
            fileName = obj.getString("fileName");
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        String folderId = "";
        try {
            folderId = obj.getString("folder_id");
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        boolean b = false;
        // FileAccess opens in "rw" mode, which would create a missing file and send it empty.
        if (!new File(path).isFile()) {
        	return b;
        }
        FileAccess file = null;
        try {
            file = new FileAccess(path, 0);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Null here means the FileAccess constructor threw, for example when the path cannot be
        // opened for read-write access.
        if (file == null) { // 文件读取失败
        	return b; 
        }
        // Read once before sending, so the sumLength parameter and the loop bound both use this
        // value even if the file changes meanwhile.
        long fileLength = file.getFileLength();
		HttpURLConnection httpConnection = null;

		try {
			// The parameters start with "&", so they are joined directly onto server, which must
			// already carry a query part. The values are URL-encoded as UTF-8.
			URL url = new URL(server + "&fileName=" + URLEncoder.encode(fileName, "UTF-8")
					+ "&sumLength=" + fileLength + "&userUnid=" + URLEncoder.encode(userUnid, "UTF-8")
					+ "&folder_id=" + URLEncoder.encode(folderId, "UTF-8"));
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestMethod("POST");
			httpConnection.setRequestProperty("Connection", "Keep-Alive");
			httpConnection.setRequestProperty("Content-type",
					"application/octet-stream");
			httpConnection.setRequestProperty("Cache-Control", "no-cache");
			httpConnection.setRequestProperty("Accept-Charset", "UTF-8");
			httpConnection.setRequestProperty("contentType", "UTF-8");
			// Chunk length 0 asks HttpURLConnection for its default chunk size, so the body
			// streams without a Content-Length header and without buffering the whole file in
			// memory.
			httpConnection.setChunkedStreamingMode(0);
			// Connecting and each read of the response each wait at most 60 seconds.
			httpConnection.setConnectTimeout(60000);
			httpConnection.setReadTimeout(60000);
			httpConnection.setDoInput(true); // 允许输入流
			httpConnection.setDoOutput(true); // 允许输出流
			httpConnection.setUseCaches(false); // 不允许使用缓存
			httpConnection.setInstanceFollowRedirects(true);

			DataOutputStream dataOutputStream = new DataOutputStream(
					httpConnection.getOutputStream());
			long nStart = 0; // 开始位置
			// Advances by the bytes actually read; for example, a 2500-byte file goes 0, 1024,
			// 2048, 2500 over three reads.
			while (nStart < fileLength) { // 当还有分块时，仍然进行上传操作
				FileAccess.FileDetail details = file.getContent(nStart);
				int nRead = details.length;
				byte[] bFile = details.b;
				nStart += nRead;
				dataOutputStream.write(bFile, 0, nRead);
				try {
                    // upload_length is written into the caller's JSON object after each block, so
                    // it holds the bytes sent so far; a failed put is only printed and does not
                    // stop the upload.
                    obj.put("upload_length", nStart);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
			}
			dataOutputStream.flush();
			dataOutputStream.close();
			// Reached only after every byte was written and the stream closed; the server must answer 200.
			b = httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (MalformedURLException e) {
			b = false;
		} catch (IOException e) {
			b = false;
		} finally {
			// Runs on success and failure alike, releasing the connection and the file handle;
			// file cannot be null here because of the earlier return.
			closeHttpConnection(httpConnection);
			file.close();
		}
		return b;
	}

    /**
     * Accepts null so finally blocks can call it even when the connection was never opened.
     */
    public static void closeHttpConnection(HttpURLConnection httpConnection) {
        if (null != httpConnection)
            httpConnection.disconnect();
    }
    
    /**
	 * 远程读取文件，写入本地文件
	 * @param url
	 * @param fileName
	 * @return true only when the file was written
	 */
    public boolean startDownload(String url, String fileName){
		InputStream is = null;
		FileOutputStream fileout = null;
		boolean saved = false;
		// A new client for each call; its connection manager is shut down in the finally block.
		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet request = new HttpGet(url);
			HttpResponse response = client.execute(request);
			int resultCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 leaves saved false and writes nothing to disk.
			if (HttpURLConnection.HTTP_OK == resultCode) {
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
				// fileName is appended to the external storage root and may contain
				// subdirectories, which are created below.
				String fileDown = Environment.getExternalStorageDirectory() + File.separator 
						+ fileName;
				File file = new File(fileDown);
				// Canonical paths resolve ".." segments and symbolic links, so a name such as
				// "../x" is rejected by throwing, and the catch below turns that into a false
				// result.
				if (!isInsideDirectory(Environment.getExternalStorageDirectory(), file)) {
					throw new IOException("Download path is outside the storage directory: " + fileName);
				}
				File parent = file.getParentFile();
				if (!parent.exists()) {
					parent.mkdirs();
				}
				// An existing file is overwritten, because FileOutputStream truncates it when
				// opening.
				if (!file.exists()) {
					file.createNewFile();
				}
				fileout = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int ch = -1;
				while ((ch = is.read(buffer)) != -1) {
					fileout.write(buffer, 0, ch);
				}
				is.close();
				fileout.flush();
				fileout.close();
				// Set only after the whole body was copied and both streams were closed without
				// error.
				saved = true;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// After an early exception these calls are the only closes; after success they repeat
			// the closes done above.
			try {
				if (fileout != null) {
					fileout.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			client.getConnectionManager().shutdown();
		}
		return saved;
	}

	/**
	 * Appending the separator stops a sibling such as /data/dir2 from matching base /data/dir, and
	 * the base directory itself never matches, so a name that resolves to the directory is
	 * rejected.
	 */
	private static boolean isInsideDirectory(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}
	
}

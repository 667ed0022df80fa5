/*
 * Wraps the ftp4j FTPClient for one configured FTP URL and its login. The bulk methods for upload,
 * delete, download and listing each open their own client through createClient and log it out in a
 * finally block. The upload and download methods that take a client work on the caller's
 * connection and leave it open. Remote paths are resolved against the configured URL's path by
 * getURL. getFileType probes a path and returns -1 (missing), 0 (file) or 1 (directory), and
 * delete and download branch on that result.
 */
package com.pelnetro.android.utils;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;

public class FtpUtil {
    private static final String UTF_8 = "utf-8";
    /**
     * url地址．支持包含路径的获取<br>
     * 如：ftp://192.168.1.17/data/test/test.doc
     */
    private String url = "";
    /**
     * 用户名
     */
    private String userName = "";
    /**
     * 密码
     */
    private String password = "";


    /**
     * 构造函数
     *
     * @param url      FTP地址
     * @param userName 用户名
     * @param password 密码
     */
    public FtpUtil(String url, String userName, String password) {
        this.url = url;
        this.userName = userName;
        this.password = password;
    }

    /**
     * 构造FTP连接
     *
     * @return FTP连接的一个对象
     * @throws Exception 抛出操作异常
     */
    public FTPClient createClient() throws Exception {
        return createClient(UTF_8);
    }

    /**
     * 构造FTP连接
     *
     * @return FTP连接的一个对象
     * @throws Exception 抛出操作异常
     */
    public FTPClient createClient(String charset) throws Exception {
        FTPClient client = new FTPClient();

        client.setCharset(charset);
        // 设置传输类型为二进制
        client.setType(FTPClient.TYPE_BINARY);
        URL purl = new URL(this.url);

        int port = purl.getPort() < 1 ? 21 : purl.getPort();
        client.connect(purl.getHost(), port);
        try {
            client.login(userName, password);
        } catch (Exception e) {
            // The caller gets no client to log out, so a refused login disconnects here.
            client.disconnect(false);
            throw e;
        }

        return client;
    }

    /**
     * 关闭ftp连接
     *
     * @param client FTP客户端
     * @throws Exception 抛出操作异常
     */
    public void logout(FTPClient client) throws Exception {
        // A null client, left when createClient threw, is ignored, so callers can call this from
        // finally without checking.
        if (client != null) {
            try {
                client.logout();
            } catch (FTPException ex) {
                // 忽略服务器对登出的异常应答
            } catch (Exception ex) {
                throw ex;
            } finally {
                if (client.isConnected()) {
                    client.disconnect(true); //只发送quit命令，rfc959中的QUIT()方法
                }
            }
        }
    }

    /**
     * 中止当前的数据传输动作(上传或下载)
     *
     * @param client FTP客户端
     */
    public void abortCurrentDataTransfer(FTPClient client) throws IOException, FTPIllegalReplyException {
        client.abortCurrentDataTransfer(true);
    }

    /**
     * 递归创建目录<br>
     * 仅用于client已经设置到相对位置（相对ftp地址工作目录）
     */
    private void mkdirs(FTPClient client, String dir) throws Exception {
        if (dir == null) {
            return;
        }
        // Example: "/a//b/" becomes "/a/b/" and splits to "", "a", "b"; the empty segment is
        // skipped, so a is created if missing and entered, then b inside it. The client is left in
        // the deepest directory.
        dir = dir.replace("//", "/");
        String[] dirs = dir.split("/");
        for (int i = 0; i < dirs.length; i++) {
            String subDir = dirs[i];
            if (!StringUtil.isEmpty(subDir)) {
                // exists is given the bare segment name, so it is checked against the directory
                // the previous step entered.
                if (!this.exists(client, subDir)) {
                    client.createDirectory(subDir);
                }
                client.changeDirectory(subDir);
            }
        }
    }

    /**
     * 获取URL
     */
    private URL getURL(URL url, String relativeDir) throws Exception {
        // Example: base path "/data" and relativeDir "/x/y.txt" give "/data/" + "x/y.txt" =
        // "/data/x/y.txt".
        String urlPath = url.getPath();

        if (!urlPath.endsWith("/") && !urlPath.endsWith("//")) {
            urlPath += "/";
        }
        relativeDir = relativeDir.replace("//", "/");
        relativeDir = relativeDir.startsWith("/") ? relativeDir.substring(1) : relativeDir;

        urlPath += relativeDir;

        // Resolving an absolute path against url keeps its protocol, host and port and replaces
        // only the path.
        return new URL(url, urlPath);
    }

    /**
     * 以配置的url为根地址，获取相对URL
     */
    private URL getURL(String relativeDir) throws Exception {
        return this.getURL(new URL(url), relativeDir);
    }

    /**
     * 判断文件或目录是否存在
     *
     * @return 存在返回true
     */
    public boolean exists(FTPClient client, String dir) throws Exception {
        return this.getFileType(client, dir) != -1;
    }

    /**
     * 获取文件类型
     *
     * @return -1表示不存在，0表示文件，1表示目录
     */
    private int getFileType(FTPClient client, String dir) throws Exception {
        FTPFile[] files = null;

        // A list that fails counts as not found rather than an error.
        try {
            files = client.list(dir);
        } catch (Exception ex) {
            return -1;
        }

        // More than one entry can only be a directory's contents.
        if (files.length > 1) {
            return 1;
        }
        if (files.length == 1) {
            FTPFile file = files[0];
            if (file.getType() == FTPFile.TYPE_DIRECTORY) {
                return 1;
            }
            // 判断是否可以获取此“文件名”的list，如果可以则说明是目录，否则为文件
            try {
                // If dir is a directory holding only this entry, listing dir/name returns that
                // single entry, so the result is 1. If dir is the file itself, that path does not
                // exist, and the throw falls through to 0.
                int sublen = client.list(dir + "/" + file.getName()).length;
                if (sublen == 1) {
                    return 1;
                }else{
                    return 0;
                }
            } catch (Exception ex) {

            }
            return 0;
        }
        // An empty listing may be an empty directory: if the client can enter it and step back up,
        // it exists. On success the working directory is left at dir's parent.
        try {
            client.changeDirectory(dir);
            client.changeDirectoryUp();
        } catch (Exception ex) {
            return -1;
        }
        return 1;
    }

    /**
     * 上传文件
     *
     * @param dir      文件目标目录
     * @param isDelete 上传后是否删除
     * @param file     本地文件
     * @throws Exception 操作异常
     */
    public void upload(FTPClient client, String dir, boolean isDelete, File file, long rest,
                       FTPDataTransferListener listener) throws Exception {
        if (StringUtil.isEmpty(dir) || StringUtil.isEmpty(file)) {
            return;
        }

        // dir is resolved from the caller's current directory, and the file is stored in the
        // deepest directory mkdirs leaves the client in.
        mkdirs(client, dir);
        // rest is the byte offset where the upload resumes.
        client.upload(file, rest, listener);
        // Reached only after upload returns, so a failed transfer keeps the local file.
        if (isDelete) {
            file.delete();
        }
    }

    /**
     * 上传多个文件
     *
     * @param dir      文件目标目录
     * @param isDelete 上传后是否删除本地文件
     * @param files    本地文件数组
     * @throws Exception 操作异常
     */
    public void upload(String dir, boolean isDelete, File... files) throws Exception {
        if (StringUtil.isEmpty(dir) || StringUtil.isEmpty(files)) {
            return;
        }
        FTPClient client = null;
        try {
            client = this.createClient();
            // dir is made from the root along the configured base path, where files and folders go.
            client.changeDirectory("/");
            mkdirs(client, this.getURL(dir).getPath());
            for (File file : files) {
                if (file.isDirectory()) {
                    // 如果为文件夹，转调用文件夹上传方法
                    this.uploadFolder(client, this.getURL(dir), file, isDelete);
                } else {
                    // 如果为文件，上传
                    client.changeDirectory(this.getURL(dir).getPath());
                    // The directory change above is repeated for each file because a folder upload
                    // in an earlier pass leaves the client inside that folder's tree.
                    client.upload(file);
                    if (isDelete) {
                        file.delete();
                    }
                }
            }
        } finally {
            // Runs even when createClient threw, in which case client is null and logout does
            // nothing.
            this.logout(client);
        }
    }

    /**
     * 上传多个文件
     *
     * @param dir      文件目标目录
     * @param files    本地文件数组
     * @throws Exception 操作异常
     */
    public void upload(String dir, File... files) throws Exception {
        this.upload(dir, false, files);
    }

    /**
     * 上传多个文件
     *
     * @param isDelete 上传后是否删除本地文件
     * @param dir      文件目标目录
     * @param files    本地文件路径数组
     * @throws Exception 操作异常
     */
    public void upload(String dir, boolean isDelete, String... files) throws Exception {
        if (StringUtil.isEmpty(files)) {
            return;
        }
        File[] files2 = new File[files.length];
        for (int i = 0; i < files.length; i++) {
            files2[i] = new File(files[i]);
        }
        this.upload(dir, isDelete, files2);
    }

    /**
     * 上传多个文件
     *
     * @param dir      文件目标目录
     * @param files    本地文件路径数组
     * @throws Exception 操作异常
     */
    public void upload(String dir, String... files) throws Exception {
        this.upload(dir, false, files);
    }

    /**
     * 上传文件夹(多级目录)
     */
    private void uploadFolder(FTPClient client, URL parentUrl, File dir, boolean isDelete) throws Exception {
        // Each level first returns to its parent's absolute path, because the previous sibling's
        // recursion may have left the client elsewhere.
        client.changeDirectory(parentUrl.getPath());
        String dirname = dir.getName();
        URL url = this.getURL(parentUrl, dirname);
        // The existence check uses the absolute path, but creation uses the bare name, which works
        // because the client is now in the parent.
        if (!this.exists(client, url.getPath())) {
            client.createDirectory(dirname);
        }
        client.changeDirectory(dirname);

        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                this.uploadFolder(client, url, file, isDelete);
            } else {
                // Going back to this folder's absolute path undoes any move made by a subfolder
                // recursion, so the bare-named upload lands here.
                client.changeDirectory(url.getPath());
                client.upload(file);
                if (isDelete) {
                    file.delete();
                }
            }
        }
    }

    /**
     * 删除多个目录或文件
     */
    public void delete(String... dirs) throws Exception {
        if (StringUtil.isEmpty(dirs)) {
            return;
        }

        FTPClient client = null;
        try {
            client = this.createClient();
            for (String path : dirs) {

                // Each path is resolved against the configured base path from the server root,
                // whatever the previous iteration left as the current directory.
                client.changeDirectory("/");
                URL url = this.getURL(path);
                // -1 paths are skipped silently, files are deleted by absolute path, and
                // directories are emptied recursively and then removed.
                int fileType = this.getFileType(client, url.getPath());
                if (fileType == -1) {
                    continue;
                } else if (fileType == 0) {
                    client.deleteFile(url.getPath());
                } else if (fileType == 1) {
                    this.deleteFolder(client, url);
                }
            }
        } finally {
            this.logout(client);
        }
    }

    private void deleteFolder(FTPClient client, URL url) throws Exception {
        String path = url.getPath();
        // Files are deleted below by bare name, so the client must stay in this directory; each
        // nested call ends with changeDirectoryUp, which brings it back.
        client.changeDirectory(path);

        FTPFile[] files = client.list();
        for (FTPFile file : files) {
            String filename = file.getName();
            if (".".equals(filename) || "..".equals(filename)) {
                continue;
            }
            if (file.getType() == FTPFile.TYPE_DIRECTORY) {
                deleteFolder(client, getURL(url, file.getName()));
            } else if (file.getType() == FTPFile.TYPE_FILE) {
                client.deleteFile(file.getName());
            }
        }
        // The folder is emptied first, and the client leaves it before deleteDirectory removes it
        // by absolute path.
        client.changeDirectoryUp();
        client.deleteDirectory(url.getPath());
    }

    /**
     * 下载文件到本地
     *
     * @param localDir  本地目录
     * @param dir      远程文件的ftp路径
     * @param rest     断点续传的起始位置
     * @param listener 传输监听
     * @throws Exception 操作异常
     */
    public void download(FTPClient client, String localDir, String dir, long rest, FTPDataTransferListener listener) throws Exception {
        if (StringUtil.isEmpty(dir)) {
            return;
        }

        File f = new File(localDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        // dir is used as given and resolved from the server root, not through getURL.
        client.changeDirectory("/");

        // Example: dir "/a/b.txt" with localDir "/sdcard/x" saves to "/sdcard/x/b.txt"; rest is
        // the byte offset where the transfer resumes.
        String localFile = localDir + "/" + new File(dir).getName();
        client.download(dir, new File(localFile), rest, listener);
    }

    /**
     * 下载目录到本地
     *
     * @param localDir 本地目录
     * @param dirs     远程文件或目录的ftp路径
     * @throws Exception 操作异常
     */
    public void download(String localDir, String... dirs) throws Exception {
        if (StringUtil.isEmpty(dirs)) {
            return;
        }

        FTPClient client = null;
        try {
            client = this.createClient();
            File f = new File(localDir);
            if (!f.exists()) {
                f.mkdirs();
            }
            for (String dir : dirs) {

                // Resolved against the configured base path from the server root, as delete does.
                client.changeDirectory("/");
                URL url = this.getURL(dir);
                int fileType = this.getFileType(client, url.getPath());
                if (fileType == -1) {
                    continue;
                } else if (fileType == 0) {
                    // The local name is the last segment of the requested path, so "docs/r.txt" is
                    // saved as localDir/r.txt.
                    String localFile = localDir + "/" + new File(dir).getName();
                    client.download(url.getPath(), new File(localFile));
                } else if (fileType == 1) {
                    this.downloadFolder(client, url, localDir);
                }
            }
        } finally {
            this.logout(client);
        }
    }

    private void downloadFolder(FTPClient client, URL url, String localDir) throws Exception {
        String path = url.getPath();
        client.changeDirectory(path);

        // A local folder named after the remote one is created: remote "/base/docs" under
        // "/sdcard/out" becomes "/sdcard/out/docs".
        File f = new File(localDir + "/" + new File(path).getName());
        if (!f.exists()) {
            f.mkdirs();
        }
        // Passing this absolute path into the recursion nests each subfolder inside its parent's
        // local copy.
        localDir = f.getAbsolutePath();
        FTPFile[] files = client.list();
        for (FTPFile file : files) {
            String filename = file.getName();
            if (".".equals(filename) || "..".equals(filename)) {
                continue;
            }
            if (file.getType() == FTPFile.TYPE_DIRECTORY) {
                this.downloadFolder(client, this.getURL(url, file.getName()), localDir);
            } else if (file.getType() == FTPFile.TYPE_FILE) {
                // The bare remote name resolves in the current directory; after each subfolder the
                // recursion's changeDirectoryUp brings the client back here.
                client.download(filename, new File(localDir + "/" + filename));
            }
        }
        client.changeDirectoryUp();
    }

    /**
     * 列出某目录下的文件和目录(按名称排序，忽略大小写)
     *
     * @param dir 目录
     * @return 文件和目录名称
     * @throws Exception 操作异常
     */
    public String[] list(String dir) throws Exception {
        FTPClient client = null;
        try {
            client = this.createClient();
            // dir is used as given, not resolved against the configured base path.
            client.changeDirectory(dir);
            String[] result = client.listNames();
            if (result != null) {
                Arrays.sort(result, new Comparator<String>() {
                    public int compare(String val1, String val2) {
                        return val1.compareToIgnoreCase(val2);
                    }
                });
            }
            return result;
        } catch (FTPException fe) {
            String mark = "code=550";
            // ftp4j's exception text carries the reply code; a 550 reply yields an empty array,
            // and any other reply is rethrown.
            if (fe.toString().indexOf(mark) == -1) {
                throw fe;
            } else {
                return new String[0];
            }
        } finally {
            this.logout(client);
        }
    }

    /**
     * 列出某目录下所有文件对象
     *
     * @param dir 目录
     * @return 对象
     * @throws Exception 操作异常
     */
    public FTPFile[] listFile(String dir) throws Exception {
        FTPClient client = null;
        try {
            client = this.createClient();
            // The listing is taken before the finally block logs out, so the returned array is
            // complete.
            return client.list(dir);
        } catch (Exception e) {
            throw e;
        } finally {
            this.logout(client);
        }
    }

}

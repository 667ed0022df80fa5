/*
 * Wraps one read-write RandomAccessFile and reports I/O errors through the log and return values
 * instead of exceptions. Upload.upload opens one at offset 0 and takes getFileLength as the total.
 * It then reads 1024-byte chunks with getContent until that total is reached, and calls close.
 * write and getContent are synchronized and share one file pointer, so a write lands where the
 * last seek or read left it.
 */
package com.pelnetro;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

/***
 * 文件读写操作类.
 */
public class FileAccess implements Serializable {
    private static final long serialVersionUID = -1509096718342219018L;
    private static final String TAG = FileAccess.class.getSimpleName();
    RandomAccessFile raFile; // 随机文件读写存取类
    long startPosition; // 写文件的开始位置

    /***
     * 初始化将要读写的文件信息
     *
     * @throws IOException
     */
    public FileAccess() throws IOException {
        this("", 0);
    }

    /**
     * Mode rw creates a missing file; the pointer then starts at startPosition.
     */
    public FileAccess(String fileName, long startPosition) throws IOException {
        // 初始化 RandomAccessFile
        raFile = new RandomAccessFile(fileName, "rw");
        // 初始化开始位置
        this.startPosition = startPosition;
        raFile.seek(startPosition);
    }

    // 把字节数组b中从nStart开始的nLen个字节写入文件
    public synchronized int write(byte[] b, int nStart, int nLen) {
        // Stays -1 when the write throws, otherwise becomes nLen.
        int n = -1;
        try {
            raFile.write(b, nStart, nLen);
            n = nLen;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return n;
    }

    public synchronized FileDetail getContent(long nStart) {
        FileDetail detail = new FileDetail();
        detail.b = new byte[1024];
        try {
            raFile.seek(nStart);
            // Reads at most 1024 bytes; gives -1 at end of file, and 0 if seek or read throws.
            detail.length = raFile.read(detail.b);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return detail;
    }

    public long getFileLength() {
        long length = 0;
        try {
            length = raFile.length();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return length;
    }

    /**
     * Releases the file handle.
     */
    public void close() {
        try {
            raFile.close();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public class FileDetail {
        public int length;
        public byte[] b;
    }
}

/*
 * Wraps a RandomAccessFile opened read-write so callers can write byte ranges and read the file
 * back in blocks of up to 1024 bytes from any offset. The constructor places the file pointer at
 * the start offset, and getContent moves it on each call, so a write after a read continues where
 * that read stopped. write and getContent are synchronized on the instance, while close and
 * getFileLength are not. IO failures are logged rather than thrown, so callers get -1, a zero or
 * -1 length, or a short block instead.
 */
package com.pelnetro.impls.file;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

public class FileAccess implements Serializable {
    private static final long serialVersionUID = -1509096718342219018L;
    
    private static final String TAG = FileAccess.class.getSimpleName();

    RandomAccessFile raFile; //  随机存取文件类
    long startPosition; // /文件开始位置。

    public FileAccess() throws IOException {
        this("", 0);
    }

    /**
     * 
     * <p>建构函数 
     * <p>参数1：要写入的文件 
     * <p>参数2：开始的文件位置
     * 
     */
    public FileAccess(String fileName, long startPosition) throws IOException {
        super();

        // Mode "rw" creates the file when it is missing, so a wrong path gives a new empty file
        // rather than an error.
        raFile = new RandomAccessFile(fileName, "rw");
        this.startPosition = startPosition;
        raFile.seek(startPosition);
    }

    /**
     * 
     * <p>把byte[]写入文件 
     * <p>参数1：要写入的字节 
     * <p>参数2：开始位置 
     * <p>参数3：写入长度
     * <p>返回写入的字节数，失败返回-1
     */
    public synchronized int write(byte[] b, int nStart, int nLen) {
        // Stays -1 unless RandomAccessFile.write returns normally, and then the full nLen is
        // reported, because that call either writes every requested byte or throws.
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
        FileDetail file = new FileDetail();
        // Each call allocates a fresh buffer, so the caller owns the returned array, and only its
        // first length bytes are valid.
        file.b = new byte[1024]; // 存储读取的buffer
        try {
            raFile.seek(nStart);
            // read may fill fewer than 1024 bytes and returns -1 at end of file; for example,
            // reading at offset 2000 of a 2500-byte file gives length 500.
            file.length = raFile.read(file.b);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return file;
    }
    
    /**
     * A non-static inner class, so each instance keeps a reference to the FileAccess that created
     * it; length stays 0 when the seek or read throws.
     */
    public class FileDetail {
        public int length;
        public byte[] b;
    }
    
    /**
     * <p>释放文件句柄
     */
    public void close() {
        try {
            raFile.close();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 
     * <p>取得文件总长度
     */
    public long getFileLength() {
        // Stays 0 when the length query fails, which callers cannot tell apart from an empty file.
        long length = 0;
        try {
            length = raFile.length();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return length;
    }
    
}

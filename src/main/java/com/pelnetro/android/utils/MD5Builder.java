/*
 * Computes MD5 digests as 32 lowercase hex characters from a stream, a file or a string. The
 * stream and file forms read 2048-byte chunks into the digest, and the string form hashes its
 * bytes in one call. Each form prints the exception and returns null on failure.
 */
package com.pelnetro.android.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 信息摘要工具
 *
 */
public class MD5Builder {

    private static final String MD5 = "MD5";
	
    /**
     * 获取指定文件输入流的MD5 
     * @param in 输入流
     * @return 16进制的MD5字符串 
     */
	public static String getMD5(InputStream in){
		MessageDigest digest;
		try{
			digest = MessageDigest.getInstance(MD5);
			int count;
	        byte[] buffer = new byte[2048];
	        while ((count = in.read(buffer)) != -1) {
	        	digest.update(buffer, 0, count);
	        }
	        byte bits[] = digest.digest();
	        return byteToHexString(bits);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed here on success and on failure alike, so it cannot be read
				// again afterwards.
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	 /**
     * 获取指定文件的MD5 	
     * @param file 指定文件路径
     * @return	16进制的MD5字符串
     */
	public static String getMD5(File file){
    	try {
    		InputStream in = new FileInputStream(file); 
			// The stream opened here is closed by getMD5(InputStream).
			return getMD5(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
    /**
     * 获取指定字符串的MD5 	
     * @param str 指定字符串
     * @return	16进制的MD5字符串
     */
	public static String getMD5(String str){
		MessageDigest digest;
		try{
			digest = MessageDigest.getInstance(MD5);
			// getBytes uses the platform default charset, so non-ASCII text can hash differently
			// under other defaults.
			byte bits[] = digest.digest(str.getBytes());
	        return byteToHexString(bits);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
	
   static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9', 'a', 'b', 'c', 'd', 'e', 'f' };
   private static String byteToHexString(byte[] tmp) {
       // 用字节表示就是 16 个字节
       char str[] = new char[16 * 2]; // 每个字节用 16 进制表示的话，使用两个字符，所以表示成 16 进制需要 32 个字符
       int k = 0; // 表示转换结果中对应的字符位置
       // The loop count is fixed at 16 because an MD5 digest is always 16 bytes.
       for (int i = 0; i < 16; i++) { // 从第一个字节开始，对 MD5 的每一个字节// 转换成 16 进制字符的转换
           byte byte0 = tmp[i]; // 取第 i 个字节
           // Example: byte 0xA7 is -89 and is widened to int 0xFFFFFFA7; >>> 4 gives 0x0FFFFFFA
           // and & 0xf keeps 0xA, so 'a', then the low nibble 7 gives "a7". The mask drops the
           // sign bits the widening adds.
           str[k++] = hexDigits[byte0 >>> 4 & 0xf]; // 取字节中高 4 位的数字转换;// >>>
                                                           // 为逻辑右移，将符号位一起右移
           str[k++] = hexDigits[byte0 & 0xf]; // 取字节中低 4 位的数字转换
       }
       return new String(str); // 换后的结果转换为字符串
   }
}

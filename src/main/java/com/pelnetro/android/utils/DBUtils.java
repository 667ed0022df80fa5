package com.pelnetro.android.utils;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 数据库操作
 *
 */
public class DBUtils {

	/**
	 * 从已有的目录中安装数据库
	 * @param packageName	程序的包名
	 * @param dbSourcePath	数据库的所在的路径(应该为assets下的绝对路径目录，如data/data.db的已有数据库，则dbPath为data/)
	 * @param dbName		数据库名称
	 * @param context		上下文对象
	 * @return true when the database was copied
	 */
	public static boolean installDbFromExistDir(String packageName,String dbSourcePath,String dbName,Context context){
		// Names are appended directly to this path, so it must end with "/". Example: "com.x" and
		// "a.db" give /data/data/com.x/databases/a.db.
		final String DB_PATH = "/data/data/"+packageName+"/databases/";//本地数据库的路径
		try {
			copyDb(DB_PATH, dbSourcePath, dbName, context);
			return true;
		} catch (IOException e) {
			// Failures are printed, and the caller gets false.
			e.printStackTrace();
			return false;
		}   
	}
	
     /** 
     * 将asset中的数据库复制到指定目录
     * @throws IOException  
     */      
   private static void copyDb(String dbPath, String dbAssertsPath, String fromDBName, Context context) throws IOException{ 
    	copyDb(dbPath, dbAssertsPath, fromDBName, null, context);
    }  
     
     /**
      * 将asset中的数据库复制到指定目录
      * @param dbPath	        数据库要导入的目标路径(绝对路径)  如 /data/data/packagename/dbs/或  /data/data/packagename/files/
      * @param dbAssertsPath	要导入的数据库，在工程asset中的路径,如果为根目录则写空字符串,否则格式data/
      * @param fromDBName       数据库在asset中的命名，如 data.db
      * @param toDBName         数据库导入到本地  命名为  toDBName，若为null，则与fromDBName同名
      * @param context          需为ContextWrapper
      * @throws IOException
      */
     private static void copyDb(String dbPath, String dbAssertsPath, String fromDBName,String toDBName, Context context) throws IOException {  
        InputStream is = null;
        OutputStream os = null;
        if(toDBName==null){
        	toDBName = fromDBName;
        }
        File dbFile = new File(dbPath);  
        // mkdir creates only the last directory level, so its parent must already exist.
        if (!dbFile.exists())  
            dbFile.mkdir();  

        // The streams are closed in finally, on failure as on success.
        try {
		// 直接从Context中获取assets的路径目录
		is = ((ContextWrapper) context).getBaseContext().getAssets().open(dbAssertsPath + fromDBName);
        // An existing file with this name is overwritten.
        os = new FileOutputStream(dbPath + toDBName);  
        //buffer
         byte[] buffer = new byte[1024];
         int length;
        while ((length = is.read(buffer)) > 0) 
            os.write(buffer, 0 , length);
        os.flush();
        
        } finally {
        //close stream
         if (is != null) {
             is.close();
         }
        if (os != null) {
             os.close();
         }  
        }
           
    }  
     
	private void deleteDb(String dbPath) throws IOException {
		File dbFile = new File(dbPath);   
		if (dbFile.exists())   
		    dbFile.delete();   
	  }
}

/*
 * Packs a list of files and directories into one zip archive at the given path. zip creates the
 * archive's parent folder and opens the output stream. getZipFileList then walks the source paths
 * depth-first into a flat list of entries, each holding a source path, a folder prefix inside the
 * archive and a file name. zipFileOrDirectory copies each file's bytes into its own entry. Only
 * regular files become entries, so empty directories leave no trace. Errors are printed and
 * rethrown, and the output stream is closed whether or not an error occurs.
 */
package com.pelnetro.android.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class ZipUtil {


	/**
	 * zipFileOrDirectory allocates a fresh buffer of this size for every file, so this is the
	 * largest chunk read per call.
	 */
	private static final int BUFFER_SIZE = 5 * 1024 * 1024;

	public static void zip(List<String> srcPathList, String destZipPath) throws Exception {
		ZipOutputStream zos = null;
		try {
			File zipFile = new File(destZipPath);
			File parentFile = zipFile.getParentFile();
			// parentFile is null when destZipPath has no directory part, such as "out.zip".
			if (parentFile != null && !parentFile.exists()) {
				parentFile.mkdirs();
			}
			zos = new ZipOutputStream(new FileOutputStream(zipFile));
			// Top-level sources start with an empty prefix, so "/a/b.txt" is stored as "b.txt" and
			// the directory "/a/docs" yields entries under "docs/".
			List<ZipFile> zipFileList = getZipFileList(srcPathList, "");
			zipFileOrDirectory(zos, zipFileList);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (zos != null) {
				try {
					zos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static List<ZipFile> getZipFileList(List<String> srcPathList, String pathInZipFile) {
		List<ZipFile> zipFileList = new ArrayList<ZipFile>();

		for (int i = 0, len = srcPathList.size(); srcPathList != null && i < len; i++) {
			ZipFile zipFile = new ZipFile();
			String srcPath = srcPathList.get(i);
			File fileOrDirectory = new File(srcPath);
			// Anything that is not a regular file goes to the directory branch, including a
			// missing path. listFiles returns null for such a path, so it adds nothing.
			if (fileOrDirectory.isFile()) {
				zipFile.setFileName(fileOrDirectory.getName());
				zipFile.setFilePath(fileOrDirectory.getAbsolutePath());
				zipFile.setPathInZipFile(pathInZipFile);
				zipFileList.add(zipFile);
			} else {
				// Each level appends its own name and a slash: "docs" under "" gives "docs/", and
				// a nested "img" gives "docs/img/".
				String curPath = pathInZipFile + fileOrDirectory.getName() + "/";
				File[] files = fileOrDirectory.listFiles();
				List<String> tempList = new ArrayList<String>();
				for (int j = 0; files != null && j < files.length; j++) {
					tempList.add(files[j].getAbsolutePath());
				}
				zipFileList.addAll(getZipFileList(tempList, curPath));
			}
		}
		return zipFileList;
	}

	private static void zipFileOrDirectory(ZipOutputStream zos, List<ZipFile> zipFileList) throws Exception {
		byte[] buffer;
		FileInputStream in = null;
		try {
			for (int i = 0, len = zipFileList.size(); zipFileList != null && i < len; i++) {
				ZipFile zipFile = zipFileList.get(i);
				buffer = new byte[BUFFER_SIZE];
				in = new FileInputStream(zipFile.getFilePath());
				// The entry name is the folder prefix plus the file name, so directory structure
				// is carried only by these slash-separated names.
				ZipEntry entry = new ZipEntry(zipFile.getPathInZipFile() + zipFile.getFileName());
				// The encoding is set before the entry is written, so every name is stored as GBK.
				zos.setEncoding("GBK");
				zos.putNextEntry(entry);
				int len1 = 0;
				// Only len1 bytes are written because the last read of a file usually fills just
				// part of the buffer.
				while ((len1 = in.read(buffer)) != -1) {
					zos.write(buffer, 0, len1);
				}
				zos.closeEntry();
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// After a normal loop this closes the last stream a second time, which FileInputStream
			// ignores; after a failure it closes the stream that was open.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Describes one archive entry: the absolute source path to read, the prefix inside the archive
	 * (empty or ending in "/"), and the stored file name.
	 */
	private static class ZipFile {
		private String filePath;
		private String pathInZipFile;
		private String fileName;

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public String getPathInZipFile() {
			return pathInZipFile;
		}

		public void setPathInZipFile(String pathInZipFile) {
			this.pathInZipFile = pathInZipFile;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
	}
}

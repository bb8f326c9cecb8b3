/*
 * Static helpers for files under the app's storage: copying, recursive deletion, measuring and
 * formatting sizes, free-space queries, guessing a MIME type from the extension, and building
 * cache folder paths. Every folder path starts from getRootDirectory, which picks external storage
 * when it is mounted and the internal cache otherwise, then adds a subfolder. init creates the
 * images, videos and app subfolders so later writes find them. delete dispatches to deleteFile or
 * deleteDir, and deleteDir recurses into subfolders. Several methods read MyApplication.singleton,
 * so it must be set before they run.
 */
package com.evravo.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.evravo.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 对文件操作的 帮助类<br/>
 */
public class FileHelper {

	/**
	 * 复制文件
	 * 
	 * @return 复制过程中出现异常时为true, 否则为false
	 */
	public static boolean copyFile(String srcFileName, String destFileName)
			throws IOException {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			File srcFile = new File(srcFileName);
			File destFile = new File(destFileName);
			// Any existing destination is removed first. If the source then turns out not to
			// exist, nothing is written and the method still returns false.
			if (destFile.exists())
				destFile.delete();
			if (srcFile.exists()) {
				in = new FileInputStream(srcFile);
				out = new FileOutputStream(destFile);
				// Copies in 20 KB chunks. read returns -1 only at end of stream and may fill less
				// than the buffer, so only the first len bytes are written.
				byte[] buffer = new byte[20 * 1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
			// An exception while opening, reading or writing is logged and reported as true. An
			// IOException thrown by flush or close in finally still reaches the caller.
			return true;
		} finally {
			if (out != null) {
				out.flush();
				out.close();
			}
			if (in != null)
				in.close();
		}
		return false;
	}

	/**
	 * 删除路径对应的文件或文件夹
	 * 
	 * @param path
	 * @return 删除是否成功
	 */
	public static boolean delete(String path) {
		boolean deletedResult = false;
		File file = new File(path);
		// A missing path yields false rather than counting as already deleted.
		if (!file.exists())
			return deletedResult;
		if (file.isFile()) {
			deletedResult = deleteFile(path);
		} else {
			deletedResult = deleteDir(path);
		}
		return deletedResult;
	}

	/**
	 * 删除指定的文件夹及子文件夹以及文件夹下所有文件
	 * 
	 * @param path
	 *            需要删除的路径
	 * @return 成功:true 失败:false
	 */
	public static boolean deleteDir(String path) {
		boolean deleteDirResult = false; // 文件夹删除默认为false 如果删除成功 则为true

		if (!path.endsWith(File.separator)) { // 判断路径字符串最后是否含有File.separator 如果有 则不添加
			path = path + File.separator;
		}

		File files = new File(path);

		if (files.exists() && files.isDirectory()) {
			File[] childFiles = files.listFiles();
			int len = childFiles.length; // 得到文件夹下的所有文件

			// The loop stops at the first child that fails; once all children are gone the
			// directory itself is deleted.
			if (childFiles.length > 0) { // 判断文件夹大小
				for (int i = 0; i < len; ++i) {
					File file = childFiles[i];
					if (!file.isFile()) {
						// Anything that is not a plain file is treated as a directory and removed
						// by recursing on its absolute path.
						deleteDirResult = deleteDir(file.getAbsolutePath());
					} else {
						deleteDirResult = deleteFile(file.getAbsolutePath());
					}
					if (!deleteDirResult) { // 如果删除失败 则返回删除失败
						break;
					}
				}
			} else
				deleteDirResult = true;
			// File.delete cannot remove a non-empty directory, so the folder is removed only after
			// every child is gone.
			if (deleteDirResult)
				deleteDirResult = files.delete();
		}

		// The result is false when the path is missing or is not a directory.
		return deleteDirResult;
	}

	/**
	 * 删除指定的文件
	 * 
	 * @param path
	 */
	public static boolean deleteFile(String path) {
		boolean returnValue = false;
		File file = new File(path);
		if (!file.exists())
			return false;
		// A directory path is not removed here and returns false.
		if (file.isFile()) {
			if (file.delete()) {
				returnValue = true;
			}
		}
		return returnValue;
	}
	
	
	public static boolean downloadedZeromVideo(String videoName){
		// For example, videoName "intro" checks for the file videos/intro.0 under the root
		// directory.
		File videoFile=new File(getVideosDir()+videoName+"."+0);
		if(videoFile.exists())
		return true;
		else	
		return false;
		
	}

	/**
	 * 获取文件大小格式化后的结果
	 * 
	 * @param size
	 */
	public static String formatFileSize(long size) {
		// Zero is special-cased to "0M", while other sizes below 1024 get a "B" suffix.
		if (size == 0) {
			return "0M";
		}
		String fileSizeString = "";
		// With the pattern #.0, 1536 gives 1536/1024 = 1.5 and prints "1.5K", 500 prints "500.0B",
		// and 1048576 prints "1.0M".
		DecimalFormat df = new DecimalFormat("#.0");
		if (size < 1024) {
			fileSizeString = df.format((double) size) + "B";
		} else if (size < 1048576) {
			fileSizeString = df.format((double) size / 1024) + "K";
		} else if (size < 1073741824) {
			fileSizeString = df.format((double) size / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) size / 1073741824) + "G";
		}
		return fileSizeString;
	}

	public static String getAppDir() {
		return getRootDirectory(MyApplication.singleton) + "/app/";
	}

	/**
	 * 根据当前安卓系统的版本号获取相应磁盘可用大小
	 */
	@SuppressLint("NewApi")
	public static long getAvailableDiskCount() {
		// 判断SD卡是否可以使用
		File sdcardFile = null;
		// Measures external storage when it is mounted, otherwise the system root partition.
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			sdcardFile = Environment.getExternalStorageDirectory();
		} else {
			sdcardFile = Environment.getRootDirectory();
		}
		StatFs sf = new StatFs(sdcardFile.getPath());
		long blockSize = 0;
		long count = 0;

		// 根据当前手机的系统版本号选择接口
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = sf.getBlockSizeLong();
			count = sf.getAvailableBlocksLong();
		} else {
			blockSize = sf.getBlockSize();
			count = sf.getAvailableBlocks();
		}

		// Free bytes are block size times available blocks, for example 4096 × 1000 = 4096000.
		return blockSize * count;
	}

	/**
	 * 获取文件夹大小(默认byte)
	 * 
	 * @param file
	 */
	public static long getDirSize(File file) {
		// 判断文件是否存在
		long count = 0L;

		if (file.exists()) {
			// 如果是目录则递归计算其内容的总大小
			if (file.isDirectory()) {
				File[] children = file.listFiles();
				// listFiles returns null on an I/O error, and that case counts as 0 bytes, like an
				// empty folder.
				if (children != null && children.length != 0) {
					for (File f : children)
						count += getDirSize(f);
				}
			} else {
				count = file.length();
			}
		}
		return count;
	}

	/**
	 * 获取当前手机剩余空间
	 */
	public static long getDiskCount() {
		// 判断SD卡是否可以使用
		File sdcardFile = null;
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			sdcardFile = Environment.getExternalStorageDirectory();
		} else {
			sdcardFile = Environment.getRootDirectory();
		}
		StatFs sf = new StatFs(sdcardFile.getPath());
		// Uses the int getters on every API level. blockSize is a long, so the product is computed
		// in long.
		long blockSize = sf.getBlockSize();
		long count = sf.getAvailableBlocks();
		return blockSize * count;
	}

	public static String getImagesDir() {
		return getRootDirectory(MyApplication.singleton) + "/images/";
	}

	/**
	 * 根据文件扩展名自动确定MIME类型
	 * 
	 * @param file
	 * @return 返回MIME类型String
	 */
	public static String getMIMEType(File file) {
		String type = "*";

		String fileName = file.getName();
		// 获取后缀名前的分隔符"."在fileName中的位置。
		int dotIndex = fileName.lastIndexOf(".");

		// 获取文件的后缀名
		String end = fileName
				.substring(dotIndex + 1, fileName.length()).toLowerCase();

		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if (end.equals("apk")) {
			return "application/vnd.android.package-archive";
		}
		type += "/*";

		return type;
	}

	/**
	 * 根据文件扩展名自动确定MIME类型
	 * 
	 * @param path
	 * @return 返回MIME类型String
	 */
	public static String getMIMEType(String path) {
		return getMIMEType(new File(path));
	}

	/**
	 * 根根据当前的手机是否有sdcard 判断获取缓存文件夹路径
	 * 
	 * @param context
	 */
	public static String getRootDirectory(Context context) {

		// With storage mounted, the path is Android/data/<package>/cache under the external root.
		// Otherwise it is the internal cache folder.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory() + "/Android/data/"
					+ context.getPackageName() + "/cache";
		} else {
			return context.getCacheDir().getPath();
		}
	}

	public static String getVideosDir() {
		return getRootDirectory(MyApplication.singleton) + "/videos/";
	}

	/**
	 * Creates the three subfolders under whichever root getRootDirectory picks at the time of the
	 * call.
	 */
	public static void init() {
		mkDirs(getImagesDir());
		mkDirs(getVideosDir());
		mkDirs(getAppDir());
	}

	/**
	 * 根据path创建文件夹
	 * 
	 * @param path
	 */
	public static void mkDirs(String path) {
		File file = new File(path);

		// An existing path is left as it is, whether it is a folder or a file.
		if (!file.exists()) {
			file.mkdirs(); // 创建多层目录
		}
	}

}

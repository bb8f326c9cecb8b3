/*
 * Fetches a URL over HttpURLConnection and streams the response body into a named file in a given
 * folder. It writes first to a .tmp sibling and renames that file into place once the whole body
 * has been read. Failures are printed and swallowed, so callers learn whether the file arrived
 * only by checking for it.
 */
package com.evravo.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileDownloadUtil {
	/**
	 * 下载文件
	 * 
	 * @param apkUrl
	 *            下载地址
	 * @param dir
	 *            下载文件存储的目录
	 * @param apkfile
	 *            存到本地的文件
	 */
	public static void download(String apkUrl, String dir, String apkfile) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(apkUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.connect();
			saveToLocal(connection.getInputStream(), dir, apkfile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 生成文件名字
	 * 
	 * @param version
	 */
	public static String generateFileName(int version) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String df = formatter.format(new Date());
		// A version of 12 yields yyyy-MM-dd_12_.apk with today's date, including the underscore
		// before the extension.
		return df + "_" + version + "_" + ".apk";
	}

	/**
	 * 保存下载的文件到本地
	 * 
	 * @param inputStream
	 * @param dir
	 * @param apkfile
	 */
	public static void saveToLocal(InputStream inputStream, String dir, String apkfile) {
		FileOutputStream outputStream = null;
		File apkdir = new File(dir);
		if (!apkdir.exists()) {
			apkdir.mkdirs();
		}
		final File tmpFile = new File(apkdir.getAbsolutePath() + File.separator + apkfile + ".tmp");
		if (tmpFile.exists()) {
			tmpFile.delete();
		}

		try {
			try {
				tmpFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			outputStream = new FileOutputStream(tmpFile);
			byte[] buffer = new byte[2 * 1024];
			int len;
			// Copies in 2 KB chunks until read returns -1 at the end of the stream.
			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
			outputStream.flush();

			final File apkFile = new File(apkdir.getAbsolutePath() + File.separator + apkfile);
			// renameTo reports failure by returning false, and the data then stays in the .tmp
			// file; the finally block closes the stream either way.
			if (tmpFile.renameTo(apkFile)) {
				outputStream.close();
			}

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

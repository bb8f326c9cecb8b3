/*
 * Exposes APP_HOME, the app's internal files folder with a trailing separator, and initFileSystem
 * creates that folder when it is absent. APP_HOME is computed when the class loads, so
 * MyApplication.singleton must be set first.
 */
package com.evravo.util;

import android.os.Environment;

import com.evravo.MyApplication;

import java.io.File;

public class FileUtil {

	public static final String APP_HOME = MyApplication.singleton.getFilesDir().getAbsolutePath() + File.separator;

	public static void initFileSystem() {
		// 如果没有SDCard, 直接放到files目录下

		// 如果有SDCard, 直接放到files目录下
		String path = Environment.getExternalStorageDirectory() + "/evravo";
		File homeFile = new File(APP_HOME);

		if (!homeFile.exists()) {
			homeFile.mkdirs();
		}
	}

}

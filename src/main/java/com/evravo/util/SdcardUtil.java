/*
 * Reports whether external storage is mounted with read and write access.
 */
package com.evravo.util;

import android.os.Environment;

public class SdcardUtil {

	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}

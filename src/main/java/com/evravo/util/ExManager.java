/*
 * Writes a diagnostic report for a Throwable into a log folder. saveException2File gathers the app
 * version, Build fields and the full cause chain into one buffer, then names the file from the
 * current minute and a crash or exception prefix. It writes the file and reads it back through
 * getStringFromLog to echo it to logcat. getCacheDir puts the folder on external storage when
 * SdcardUtil reports a card, and otherwise under the app's internal cache.
 */
package com.evravo.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ExManager {
	private static final String TAG = "ExceptionManager";

	private static final String EXCEPTION_PREX = "ex-";
	private static final String CRASH_PREX = "cr-";

	/**
	 * Because names have minute precision, two reports of the same kind within one minute get the
	 * same name, and the second replaces the first since the stream is opened without append.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("MM-dd--HH-mm");

	/**
	 * 缓存的异常log输出到本地
	 * 
	 * @param mContext
	 * @param ex
	 * @return 错误日志的文件名
	 */
	public static String saveException2File(Context mContext, final Throwable ex, boolean isCrash) {

		FileOutputStream fos = null;
		StringBuffer sb = new StringBuffer();

		colloctDeviceInfo(mContext, sb);
		handlerException(ex, sb);

		String time = format.format(new Date());
		String debug = "-debug-";
		// Crash files are named cr--debug-MM-dd--HH-mm.log, since the prefix ends in a dash and
		// the marker starts with one; other exceptions use ex-MM-dd--HH-mm.log.
		final String fileName = isCrash ? CRASH_PREX + debug + time + ".log" : EXCEPTION_PREX + time + ".log";

		File dir = getCacheDir(mContext, "log");
		if (dir == null)
			return null;
		Log.i(TAG, dir.toString());
		try {
			fos = new FileOutputStream(new File(dir, fileName));
			fos.write(sb.toString().getBytes());
			// The file is read back before the stream closes; FileOutputStream does not buffer, so
			// the written bytes are already in the file.
			String log = getStringFromLog(mContext, fileName);
			Log.i(TAG, log);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return fileName;
	}

	/**
	 * 收集异常堆栈信息
	 * 
	 * @param ex
	 * @param sb
	 * @return
	 */
	private static StringBuffer handlerException(Throwable ex, StringBuffer sb) {
		Writer writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		// printStackTrace already prints the cause chain, so the loop below adds each cause again
		// as its own full trace.
		ex.printStackTrace(pw);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}
		pw.close();
		String result = writer.toString();
		sb.append(result);
		return sb;
	}

	private static StringBuffer colloctDeviceInfo(Context context, StringBuffer sb) {
		Map<String, String> infos = new HashMap<String, String>();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String time = formatter.format(new Date());
		infos.put("crash-time", time);

		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				infos.put("versionName", versionName);
				infos.put("versionCode", versionCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// For static fields Field.get ignores its argument, so the empty string only fills the
		// parameter; a field that is unreadable or holds null throws and is skipped.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				infos.put(field.getName(), field.get("").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// HashMap iteration order is unspecified, so the CRLF-terminated key=value lines appear in
		// no fixed order.
		for (Map.Entry<String, String> entry : infos.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\r\n");
		}
		return sb;
	}

	/**
	 * 读取日志文件的内容
	 * 
	 * @param mContext
	 * @param fileName
	 *            文件名
	 * @return 日志内容
	 */
	public static String getStringFromLog(Context mContext, String fileName) {
		FileReader reader = null;
		String content = null;

		File dir = getCacheDir(mContext, "log");
		if (dir == null)
			return null;
		try {
			reader = new FileReader(new File(dir, fileName));
			BufferedReader br = new BufferedReader(reader);
			StringBuilder sb = new StringBuilder("");
			String line = null;

			// readLine strips line endings, so each line is rejoined with CRLF; any exception
			// returns null rather than partial content.
			while ((line = br.readLine()) != null) {
				sb.append(line).append("\r\n");
			}

			content = sb.toString();
			Log.i("tag", content);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return content;
	}

	/**
	 * 获取缓存目录
	 * 
	 * @param context
	 * @param type
	 *            子目录
	 * @return
	 */
	public static File getCacheDir(Context context, String type) {
		File appCacheDir = null;
		// Both branches create the subfolder if it is missing; callers join their file name onto
		// the returned path.
		if (SdcardUtil.isSDCardAvailable()) {
			appCacheDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "cheyouyi/cache/" + type);
			if (!appCacheDir.exists()) {
				appCacheDir.mkdirs();
			}
		} else {
			appCacheDir = new File(context.getCacheDir(), type);
			appCacheDir.mkdirs();
		}
		return appCacheDir;
	}
}

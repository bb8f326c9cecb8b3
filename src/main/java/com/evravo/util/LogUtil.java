/*
 * Thin wrapper over android.util.Log. Apart from d(String), it writes under the tag "evravo" and
 * appends the throwable's stack trace to the message. Calls that go through log catch their own
 * failures and fall back to Log.e.
 */
package com.evravo.util;

import android.util.Log;

public class LogUtil {

	public static void d(String msg) {
		// This uses the tag "debug", while all other methods log under "evravo".
		Log.d("debug", msg);
	}

	public static void d(Throwable throwable, String msg) {
		try {
			LogUtil.log(Log.DEBUG, msg, throwable);
		} catch (Exception e) {
			Log.e(LogUtil.class.getName(), "Failed to d: " + e.getMessage());
		}
	}

	public static void e(Throwable throwable) {
		// When getMessage returns null, the concatenation in log starts the text with "null"
		// before the trace.
		e(throwable, throwable.getMessage());
	}

	public static void e(Throwable throwable, String msg) {
		try {
			LogUtil.log(Log.ERROR, msg, throwable);
		} catch (Exception e) {
			Log.e(LogUtil.class.getName(), "Failed to e: " + e.getMessage());
		}
	}

	public static void i(String info) {
		try {
			LogUtil.log(Log.INFO, info, null);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	private static void log(int type, String msg, Throwable throwable) {
		try {
			String tag = "evravo";
			String str = msg + (throwable != null ? Log.getStackTraceString(throwable) : "");

			Log.println(type, tag, str);
		} catch (Exception e) {
			Log.e(LogUtil.class.getName(), "Failed to log: " + e.getMessage());
		}
	}

}

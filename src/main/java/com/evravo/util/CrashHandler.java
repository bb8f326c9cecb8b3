/*
 * Singleton that init installs as the process-wide default uncaught-exception handler. On a crash
 * it saves the exception to a file through ExManager, using the context given to init. It then
 * passes the crash on to the handler that was the default before init, if there was one.
 */
package com.evravo.util;

import android.content.Context;

/**
 * 未捕获异常的处理：写入崩溃日志，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance = new CrashHandler();

	private Context context;

	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 再次init时不把自己当作原来的处理器
		if (current != this) {
			defaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ExManager.saveException2File(context, ex, true);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}

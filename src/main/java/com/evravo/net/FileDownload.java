/*
 * Downloads a URL on a new thread into the app's private files directory and reports to the
 * caller's Handler. It sends DOWNLOADING with the percentage in arg1 as the data arrives, then
 * COMPLETE, or FAILED if any exception occurs. Each call to download starts its own thread.
 */
package com.evravo.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evravo.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在工作线程下载文件到应用的files目录；Handler收到 1:进度(arg1为百分比) 2:完成 3:失败
 */
public class FileDownload {
	public static final int DOWNLOADING = 1;
	public static final int COMPLETE = 2;
	public static final int FAILED = 3;

	private Context context;

	public FileDownload(Context context) {
		this.context = context;
	}

	public void download(final String url, final String fileName, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					int total = connection.getContentLength();
					InputStream in = connection.getInputStream();
					FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName));
					byte[] buffer = new byte[2 * 1024];
					long done = 0;
					int lastRate = -1;
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						done += len;
						// The percentage is bytes so far over the declared length; for example,
						// 1024 of 4096 gives 25. With no length (-1) it stays 0. done is a long,
						// so done * 100 cannot overflow for large files.
						int rate = total > 0 ? (int) (done * 100 / total) : 0;
						// A message is sent only when the whole percent changes, so at most about
						// 101 progress messages are posted instead of one per 2 KB read.
						if (rate != lastRate) {
							lastRate = rate;
							handler.sendMessage(Message.obtain(handler, DOWNLOADING, rate, 0));
						}
					}
					out.close();
					in.close();
					handler.sendEmptyMessage(COMPLETE);
				} catch (Exception e) {
					LogUtil.e(e);
					handler.sendEmptyMessage(FAILED);
				}
			}
		}).start();
	}
}

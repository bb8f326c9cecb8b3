/*
 * Downloads a newer APK described by a VersionInfo and hands it to the system package installer,
 * showing progress in a custom notification along the way. preDownload must run first: it stores
 * the VersionInfo, builds and posts the notification, then calls startUpdate, whose FileDownload
 * messages are relayed to a Handler that redraws the progress bar and text. When the download
 * reports COMPLETE, install launches the installer on the file saved under the app's files
 * directory.
 */
package com.evravo.net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.evravo.MyApplication;
import com.evravo.util.FileHelper;
import com.evravo.util.FileUtil;
import com.evravo.util.LogUtil;

import java.io.File;

public class UpdateService{
	private static final String INSTALL_APK_NAME = "evravo.apk";
	
	private VersionInfo versionInfo = null; 
	

	
	/**
	 * True only when the remote code is strictly greater: 12 against 13 gives true, and 13 against
	 * 13 gives false.
	 */
	private boolean compareVersion(int oldVersion, int newVersion){
		LogUtil.d("local version: "+oldVersion+" ~~~~~~~~~~~ remote version: "+newVersion);
		if(oldVersion < newVersion){
			return true;
		}
		return false;
	}
	
	private Intent getInstallIntent(String filePath){
		File file = new File(filePath);
        Intent intent = new Intent();      
        // NEW_TASK is needed because this intent is fired through the notification's PendingIntent
        // rather than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = FileHelper.getMIMEType(file);
        intent.setDataAndType(Uri.fromFile(file), type);
        return intent;
	}
	
	private void install(String apkPath){	
		File file = new File(apkPath);
		// Nothing happens if the downloaded file is missing, so the installer opens only when the
		// file exists.
		if(file.exists()){
			// 安装
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
			it.setAction(Intent.ACTION_VIEW);	
			it.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		    // Started from the application singleton, which is not an Activity, hence the NEW_TASK
		    // flag above.
		    MyApplication.singleton.startActivity(it);
		}
	}
	
	private void startUpdate(final Handler callback){
		// Requires preDownload to have set versionInfo first; otherwise only a log line is written
		// and the callback never fires.
		if(this.versionInfo!=null && versionInfo.downloadurl!=null){
			FileDownload fd =new FileDownload(MyApplication.singleton);
			final String apkPath = MyApplication.singleton.getFilesDir().getAbsolutePath()+File.separator+INSTALL_APK_NAME;
			LogUtil.d("versionInfo:"+versionInfo.downloadurl);
			fd
			.download(versionInfo.downloadurl, INSTALL_APK_NAME, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(callback!=null){
						// A fresh Message is built because the incoming one belongs to this
						// dispatch and cannot be sent again; only what and arg1 are copied.
						Message updateMsg =new Message();
						updateMsg.what = msg.what;
						updateMsg.arg1 = msg.arg1;
						callback.sendMessage(updateMsg);
					}
					if (msg.what == FileDownload.COMPLETE) {
						// 安装
						install(apkPath);
					}
				}
			});
		}else{
			LogUtil.d("the partner's apk not find");
		}
	}
	
	/**
	 * Static, so a second preDownload replaces the notification that callbacks from an earlier
	 * download still update.
	 */
	private static NotificationManager mNotificationManager;
	private static Notification mNotification;
	
	public void preDownload(Context context,int id, int progressId, int preTextId,int imageId, int resId, 
			String failedStr,String successStr, String title, int icon, Class cls,
			VersionInfo info){
		this.versionInfo = info;
		mNotification = new Notification(icon, title, System.currentTimeMillis());  
	    
		// 点击后自动清除通知
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;   
		
		// 得到NotificationManager对象   
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);   
	  
		final String apkPath = FileUtil.APP_HOME  + File.separator + INSTALL_APK_NAME;
		
		Intent installIntent = getInstallIntent(apkPath);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    mNotification.contentIntent = contentIntent;   
	    
		mNotification.contentView = new RemoteViews(context.getPackageName(), id);   
		// The bar uses a 0 to 100 scale, so an arg1 of 45 from FileDownload fills 45 percent of
		// it.
		mNotification.contentView.setProgressBar(progressId , 100, 0, false);   // 设置进度为 0   
	    mNotification.contentView.setImageViewResource(imageId, resId);   
	    
		// progressId doubles as the notification id, so every later notify with viewId replaces
		// this same notification.
		mNotificationManager.notify(progressId, mNotification);   
		
		final int viewId = progressId;
		final int textViewId= preTextId;
		final String successStrFinal = successStr;
		final String failedStrFinal = failedStr;
		startUpdate(new Handler() {
			public void handleMessage(Message msg) {
				// A what of 0 is treated like DOWNLOADING, and both draw arg1 as progress.
				if (msg.what == 0 || msg.what == FileDownload.DOWNLOADING) {
					int rate = msg.arg1;
					mNotification.contentView.setProgressBar(viewId, 100, rate,false);  //更改进度条
				} else if (msg.what == FileDownload.COMPLETE) { // 下载完成
					mNotification.contentView.setProgressBar(viewId, 100, 100,false);
					mNotification.contentView.setTextViewText(textViewId, successStrFinal);
				} else if (msg.what == FileDownload.FAILED) { // 下载失败
					mNotification.contentView.setTextViewText(textViewId, failedStrFinal);
				}
				// Changes to the RemoteViews appear only after notify runs again, so it is called
				// after every message.
				mNotificationManager.notify(viewId, mNotification);
			}
		});
	}	
	    
	
	
}

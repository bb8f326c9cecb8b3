/*
 * Checks for a newer app version and offers the download. checkBackgroundDate sends a GET to
 * Constants.HOST_UPDATE, and on status 200 checkUpdate parses the JSON into VersionInfo. When
 * newversion is 1, showDialog asks the user, and confirming hands off to the update service's
 * preDownload.
 */
package com.evravo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evravo.MainActivity;
import com.evravo.MyApplication;
import com.evravo.R;
import com.evravo.net.RequestListener;
import com.evravo.net.ServiceManager;
import com.evravo.net.VersionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述:检测app的版本信息
 *
 */
public class UpdateUtil {
	public static void checkBackgroundDate(final Activity activity) {
		  LogUtil.d("checkBackgroundDate"+ Constants.HOST_UPDATE);
		  ServiceManager.getNetworkService().get(Constants.HOST_UPDATE, new RequestListener() {
				
				@Override
				public void onComplete(int statuCode, String response) {
					// Any status other than 200 is ignored without a message.
					if(statuCode == 200){
						checkUpdate(activity,  response);	
					}
				}
		});
	

	}

	protected static void checkUpdate(Activity activity,  String response) {
		try {
			JSONObject result= new JSONObject(response);
			// A nonzero state only shows the info text, and parsing continues either way.
			if(result.optInt("state")!=0){
				Utils.Short_Toast(activity, result.optString("info"));
			 }
			 VersionInfo info = new VersionInfo(result);
			 if(info.newversion == 0){//本地版本已经是最新版本
				 // The up-to-date toast is suppressed for MainActivity, so a check started there
				 // stays silent, while other screens confirm it.
				 if(!(activity instanceof MainActivity))
					Utils.Short_Toast(activity,  "当前已经是最新版本");
			 }else if(info.newversion == 1){//有新版本
				 showDialog(activity,info);
			 }else{
				 Utils.Short_Toast(activity,  "出现未知参数");
			 }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void showDialog(final Activity activity,final VersionInfo versionInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The dialog is not cancelable, so only its two buttons close it.
		builder.setCancelable(false).setTitle("升级提示");
		LogUtil.d("versionInfo"+versionInfo.updatecontent);
		TextView messageTv = new TextView(activity);
		messageTv.setText(versionInfo.updatecontent);
		messageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		messageTv.setTextColor(activity.getResources().getColor(R.color.white));
        messageTv.setPadding(10, 10, 10, 10);
        messageTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout parentLayout = new LinearLayout(activity);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        parentLayout.addView(messageTv);
        builder.setView(parentLayout);
        
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
					// Passes the notification layout and its view IDs, the icons, the failure,
					// success and downloading strings, the activity's class and versionInfo to
					// preDownload.
					ServiceManager.getUpdateService().preDownload(activity, R.layout.download_notification, R.id.down_pb, R.id.down_tv, R.id.down_img, R.drawable.icon,
							activity.getString(R.string.update_failure), activity.getString(R.string.update_success), activity.getString(R.string.downloading),R.drawable.icon_evravo,
							activity.getClass(),versionInfo);
			}
		});
	
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// When mustUpdate is set, cancelling exits the whole app instead of only
					// closing the dialog.
					if (versionInfo.mustUpdate) {
						MyApplication.exit();
					}
					dialog.dismiss();
				}
			});
		
		// The dialog is shown only while the activity is not finishing, since the response arrives
		// asynchronously.
		if (!activity.isFinishing())
			builder.create().show();
	}
	
}

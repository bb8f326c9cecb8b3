/*
 * Base for plain screens: each one registers with MyApplication when created and removes itself
 * from MyApplication.activities when destroyed, and offers a network check through NetworkUtil.
 */
package com.evravo;

import android.app.Activity;
import android.os.Bundle;

import com.evravo.util.NetworkUtil;

/**
 * 所有界面的基类：创建时登记到MyApplication，以便退出时全部结束
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy() so the shared list never holds a destroyed screen.
		MyApplication.activities.remove(this);
		super.onDestroy();
	}

	public boolean isConnected() {
		return NetworkUtil.isConnected();
	}
}

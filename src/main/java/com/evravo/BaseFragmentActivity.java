/*
 * Same lifecycle bookkeeping as BaseActivity, for screens that host Fragments: register with
 * MyApplication on create, leave MyApplication.activities on destroy, and check the network.
 */
package com.evravo;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evravo.util.NetworkUtil;

/**
 * 带Fragment界面的基类，与BaseActivity相同
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		MyApplication.activities.remove(this);
		super.onDestroy();
	}

	public boolean isConnected() {
		return NetworkUtil.isConnected();
	}
}

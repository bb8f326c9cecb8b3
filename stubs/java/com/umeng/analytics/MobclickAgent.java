// Stand-in for the Umeng analytics SDK (MobclickAgent). Not the vendor's code: reports nothing,
// only logs what it would have reported.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	public static void onKillProcess(Context context) {
		Log.i("MobclickAgent", "would report process kill of " + (context == null ? null : context.getPackageName()));
	}
}

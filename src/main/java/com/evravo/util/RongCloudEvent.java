/*
 * Stores the application context, so no activity is held in a static field.
 */
package com.evravo.util;

import android.content.Context;

/**
 * 融云聊天的全局上下文
 */
public class RongCloudEvent {

	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}
}

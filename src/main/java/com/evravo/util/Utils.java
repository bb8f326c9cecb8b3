/*
 * Static helpers used across the app for toasts, hashing, input checks, gating actions behind
 * login and measuring the distance between coordinates. None of them keeps state; the only field
 * is the earth-radius constant.
 */
package com.evravo.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.evravo.LoginActivity;
import com.evravo.MyApplication;

import java.security.MessageDigest;

public class Utils {

	private static final double EARTH_RADIUS = 6378137; // 米

	public static void Short_Toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 小写十六进制的MD5
	 */
	public static String Md5(String text) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// b & 0xff turns the signed byte into 0..255, so %02x always gives exactly two
				// digits; for example, -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 以1开头的11位手机号码
	 */
	public static boolean isMobile(String mobile) {
		// Ten digits after the leading 1 make eleven digits. Null, 1380000000 (only ten digits) or
		// a trailing letter fail, as AccountTest checks.
		return mobile != null && mobile.matches("1\\d{10}");
	}

	public static boolean hasSdcard() {
		return SdcardUtil.isSDCardAvailable();
	}

	/**
	 * 已登录返回true，否则打开登录界面并返回false
	 */
	public static boolean testLogedin(Context context) {
		if (MyApplication.isLogin()) {
			return true;
		}
		Intent intent = new Intent(context, LoginActivity.class);
		// NEW_TASK lets the login screen be started from a non-activity context such as the
		// application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return false;
	}

	/**
	 * 两点间的球面距离，单位米
	 */
	public static double Distance(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Haversine formula: s is the central angle in radians, and multiplying it by the
		// equatorial radius gives metres. The parameters take longitude before latitude for each
		// point.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}
}

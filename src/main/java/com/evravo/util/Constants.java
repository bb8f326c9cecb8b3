/*
 * Holds the app's global configuration and session state as static fields: endpoint strings,
 * filter codes, user-facing text, last known location and the signed-in user's profile. User
 * fields move between memory and the private preferences file through save,
 * initConstantsFromSharedPreference and clearConstants, which all use the same keys.
 */
package com.evravo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.evravo.MyApplication;

import org.json.JSONObject;

public class Constants {
	public static final Boolean DEBUG = false;
	/**
	 * Every endpoint string below is concatenated once when the class initializes, so a later
	 * setHOST changes only HOST and getHOST, not the derived values. The update-check URL also
	 * reads MyApplication.singleton's version code at that moment, so that field must be set
	 * before this class is first used.
	 */
	public static String HOST = DEBUG ? "http://api.m3.sportsapp.example/" : "http://api.v1.sportsapp.example/";

	public static String HOST_COACH = HOST + "coach/"; // 教练相关API
	public static String HOST_COURSES = HOST + "course/"; // 课程相关API
	public static String HOST_USER = HOST + "user/";
	public static String HOST_SM = HOST + "sm/";
	public static String HOST_ORDER_CALLBACK = HOST + "order/changeorder";// 支付成功回调
	public static String URL_LOGO = "http://photos.sportsapp.example/upload/icon/logo.png"; // 推送需要显示的图片

	// 版本更新检查
	public static String HOST_UPDATE = HOST + "version/Check?softtype=1&versionid="
			+ MyApplication.singleton.getVersionCode();
	// 获取培训课评价列表
	public static final String HOST_EVALUATES = HOST + "comment/getCourseComments";
	public static final String HOST_UPDATE_LOCATION = HOST+ "user/setCoordinates";

	public static final String SHAREDPREFERENCES_NAME = "evravo";// SharedPreferences名称

	public static final int SEXY_ANY = 0;
	public static final int SEXY_BOY = 1;
	public static final int SEXY_GRIL = 2;
	
	public static final int LOCATION_ANY = 0;
	
	public static final int SPORT_TYPE_ALL = 0; // 通用其他0
	public static final int SPORT_TYPE_SWIM = 100;// 游泳100
	public static final int SPORT_TYPE_YOGO = 300;// 瑜伽300

	/**
	 * 文本常量
	 */
	public static final String TIPS_LOADING = "页面正在努力加载中...";
	public static final String TIPS_WRONG_MOBILE = "请输入正确的手机号码";
	public static final String NETWORK_ERROR = "网络连接不可用,请稍后重试";
	public static final String ERROR_BLANK = "请去掉不必要的空格";
	public static final String MAIN_PAGE = "http://www.sportsapp.example/"; // 主页
	
	/**
	 * 位置信息
	 */
	public static double latitude = 0d;
	public static double longitude = 0d;
	public static double latitude_newest = 0d; // 最新的位置信息，因搜索而改变
	public static double longitude_newest = 0d;
	public static String address = "";
	public static long lastUpdateTime = 0;
	public static String kefuId = "YOUR_KEFU_ID"; // 环信客服id
	

	/**
	 * 共享变量
	 */
	public static int uid = -1;
	public static String token = "";
	public static String nickName = "";
	public static String hobby = "";
	public static String icon = "";
	public static String phone = "";
	public static int gender = -1;
	public static int userType = -1;
	public static final int USERTYPE_UNKNOWN = 0;
	public static final int USERTYPE_JIANSHENZHE = 1;
	public static final int USERTYPE_COACH = 2;
	public static Boolean basicMsgUpdated = true;// 基本信息是否更改(在设置界面修改基本信息才能令下个页面更新)
	public static Boolean basicIconUpdated = true;// 基本信息是否更改(在设置界面修改基本信息才能令下个页面更新)

	public static String getHOST() {
		return HOST;
	}

	public static void setHOST(String hOST) {
		HOST = hOST;
	}

	/**
	 * Copies the login response into the static fields and persists them. Because optInt yields 0
	 * and optString yields an empty string for a missing key, absent fields overwrite the previous
	 * values with those defaults; userType is not set here.
	 */
	public static void setUserInfo(Context context, JSONObject json) {
		uid = json.optInt("uid");
		token = json.optString("token");
		nickName = json.optString("nickName");
		gender = json.optInt("gender");
		hobby = json.optString("hobby");
		icon = json.optString("icon");
		phone = json.optString("phone");
		save(context);
	}

	/**
	 * Writes the seven user fields under the same file name as SHAREDPREFERENCES_NAME; commit
	 * writes synchronously, so the caller blocks until the file is stored.
	 */
	public static void save(Context context) {
		// 保存用户相关信息
		SharedPreferences preferences = context.getSharedPreferences("evravo", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt("user_id", uid);
		editor.putString("token", token);
		editor.putString("phone", phone);
		editor.putString("nickName", nickName);
		editor.putString("icon", icon);
		editor.putString("hobby", hobby);
		editor.putInt("gender", gender);
		editor.commit();
	}

	/**
	 * Reverses save using the same keys, and its defaults of -1 and the empty string match the
	 * fields' starting values.
	 */
	public static void initConstantsFromSharedPreference(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("evravo", Context.MODE_PRIVATE);
		uid = preferences.getInt("user_id", -1);
		token = preferences.getString("token", "");
		phone = preferences.getString("phone", "");
		nickName = preferences.getString("nickName", "");
		icon = preferences.getString("icon", "");
		hobby = preferences.getString("hobby", "");
		gender = preferences.getInt("gender", -1);
		LogUtil.d("init constants uid:" + uid + ",phone:" + phone + ",nickname" + nickName
				+ ",icon" + icon + ",hobby:" + hobby + ",gender:" + gender);
	}

	/**
	 * Resets the user fields and persists the result; uid and gender become 0 rather than -1, so a
	 * later load reads 0 back instead of its -1 default.
	 */
	public static void clearConstants(Context context) {
		uid = 0;
		token = null;
		phone = null;
		nickName = null;
		icon = null;
		hobby = null;
		gender = 0;
		save(context);
	}

	public static void getLocationFromPreference(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		float latitude_t = preferences.getFloat("latitude", 0f);
		float longitude_t = preferences.getFloat("longitude", 0f);
		LogUtil.d("Constants:" + latitude_t + ",longitude" + longitude_t);
		// A missing key reads as 0f, so the fields change only when both values exceed 1; zero,
		// negative or small coordinates leave latitude and longitude as they were.
		if (latitude_t > 1 && longitude_t > 1) {
			latitude = latitude_t;
			longitude = longitude_t;
		}
	}
}

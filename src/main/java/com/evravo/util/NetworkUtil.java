/*
 * Reports connectivity through a ConnectivityManager kept in static fields. init must receive a
 * Context before isConnected or getNetworkType runs. Both read the active network and treat no
 * active network as not connected or as a null type.
 */
package com.evravo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 类描述：网络的可用性
 */
public class NetworkUtil {
	
	public static ConnectivityManager connectivityManager;
	public static Context context = null;
	
	public static void init(Context ctx){
		NetworkUtil.context = ctx;
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	/**
	 * 判断网络连接状态
	 */
	public static Boolean isConnected(){
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if(networkInfo == null){
			return false;
		}else{
			return networkInfo.isConnected();
		}
	}
	
	/**
	 * 获取网络类型
	 */
	public static String getNetworkType(){
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo == null ? null : networkInfo.getTypeName();
	}
	

}

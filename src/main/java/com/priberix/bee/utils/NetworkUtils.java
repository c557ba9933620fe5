/*
 * Reports whether the device has an active network, using the application context from AppState
 * instead of a caller's context.
 */
package com.priberix.bee.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import com.priberix.bee.AppState;

public class NetworkUtils {


	/**
	 * 检查网络是否可用
	 */
	public static boolean isNetworkAvailable(){
		// Checks only that an active network entry exists, not whether it is connected or reaches
		// the internet.
		Context context = AppState.getContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取网络连接管理的对象
		return connectivity.getActiveNetworkInfo() != null;
	}

}

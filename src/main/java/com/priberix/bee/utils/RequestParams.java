/*
 * Assembles the common parameters sent with API requests into a new string map on each call. The
 * map holds the user token, fixed client codes, a millisecond timestamp, package and version data,
 * and device details. When the user has stores, it also holds the vendor and store ids. Every
 * entry is added through ParamUtils.putIfNotEmpty.
 */
package com.priberix.bee.utils;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.priberix.bee.config.ConfigManager;
import com.priberix.bee.session.UserSession;
import com.priberix.common.api.base.ParamUtils;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {

	/**
	 * 组装接口通用参数
	 */
	public static Map<String,String> buildRequestParams(Application application) {

		Map<String,String> params = new HashMap<>();

		ParamUtils.putIfNotEmpty(params, "token", ConfigManager.getUserConfig().getToken()); //用户的token
		// Fixed numeric codes are converted to strings and are the same on every request.
		ParamUtils.putIfNotEmpty(params, "userAccountType", String.valueOf(9));//用户身份
		ParamUtils.putIfNotEmpty(params, "appTypeEnum", String.valueOf(8));
		ParamUtils.putIfNotEmpty(params, "loginType", String.valueOf(1)); //登录方式
		ParamUtils.putIfNotEmpty(params, "overLayFlag", String.valueOf(2));
		// Milliseconds since the epoch, read each time the map is built, so two requests get
		// different values.
		ParamUtils.putIfNotEmpty(params, "timestamp", String.valueOf(System.currentTimeMillis())); //时间戳
		ParamUtils.putIfNotEmpty(params, "appCode", application.getPackageName());//应用包名
		ParamUtils.putIfNotEmpty(params, "apiVersion", "1.0.0");//接口版本号
		ParamUtils.putIfNotEmpty(params, "platform", "ANDROID");//android
		// The package lookup and all device fields share one try block. If any step throws, every
		// entry after that point is missing and the exception text is shown in a long Toast.
		try {
			PackageManager pm = application.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(application.getPackageName(),0);
			ParamUtils.putIfNotEmpty(params, "versionCode", String.valueOf(packageInfo.versionCode));//版本号
			ParamUtils.putIfNotEmpty(params, "versionName", packageInfo.versionName);//版本名称
			ParamUtils.putIfNotEmpty(params, "sysVersion", getSysVersion());// Android-5.1.1
			ParamUtils.putIfNotEmpty(params, "device", getDeviceInfo());// 型号 品牌
			ParamUtils.putIfNotEmpty(params, "supported_abis", getCpuAbi());// To determine the instruction set supported by the device
		}catch (Exception e) {
			Toast.makeText(application,e.toString(),Toast.LENGTH_LONG).show();
		}

		// getUserInfo() and its stores list must be non-null here. With an empty list, both ids
		// are left out. venderId comes from the first store, while storeId comes from
		// UserSession.getStoreId.
		if (!UserSession.getUserInfo().stores.isEmpty()) {
			ParamUtils.putIfNotEmpty(params, "venderId", String.valueOf(UserSession.getUserInfo().stores.get(0).venderId));
			ParamUtils.putIfNotEmpty(params, "storeId", String.valueOf(UserSession.getStoreId()));
		}
		return params;
	}

	/**
	 * 获取Android 系统版本
	 * @return  Android-5.1.1
     */
	public static String getSysVersion() {
		// Example: a release string 5.1.1 becomes Android-5.1.1.
		return "Android-"+android.os.Build.VERSION.RELEASE;
	}

	/**
	 * CPU instruction set
	 * @return
     */
	public static String getCpuAbi() {
		// Returns only the primary ABI from the deprecated Build.CPU_ABI field.
		return android.os.Build.CPU_ABI;
	}

	/**
	 * 获取设备型号
	 */
	public static String getDeviceInfo() {
		StringBuilder sb = new StringBuilder();
		// Joins brand, model, display build id, hardware and ABI, each followed by one space, then
		// appends the serial after the label Device SN:.
		sb.append(android.os.Build.BRAND).append(" ") //type
				.append(android.os.Build.MODEL).append(" ") //model
				.append(android.os.Build.DISPLAY).append(" ") //version
				.append(android.os.Build.HARDWARE).append(" ") //hardware
				.append(android.os.Build.CPU_ABI).append(" "); //CpuAbi
		sb.append("Device SN:" + Build.SERIAL);//SN
		return sb.toString();
	}
}

// Stand-in for the Duoku SDK (not rebuilt): starts its screens and hands their answer on. The floating
// window's callback stays in suspendWindowCallBack, where a run can fire its logout (state_code 2005).
package com.duoku.platform;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class DkPlatform {
	public static IDKSDKCallBack suspendWindowCallBack;
	private static IDKSDKCallBack screenCallBack;

	public static void init(Activity activity, DkPlatformSettings appInfo) {
		Log.i("DkPlatform", "init " + appInfo.appid + ", " + appInfo.category);
	}

	public static void setDKSuspendWindowCallBack(IDKSDKCallBack callBack) {
		suspendWindowCallBack = callBack;
	}

	public static void invokeActivity(Activity activity, Intent intent, IDKSDKCallBack callBack) {
		screenCallBack = callBack;
		activity.startActivity(intent);
	}

	public static void answer(String json) {
		Log.i("DkPlatform", "answer " + json);
		screenCallBack.onResponse(json);
	}

	public static void doDKUserLogout() {
		Log.i("DkPlatform", "logout");
	}

	public static void destroy(Activity activity) {
		suspendWindowCallBack = null;
	}
}

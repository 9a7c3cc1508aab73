/*
 * Reads the running package's versionCode through SDKBase.m_oActivity, so LibInit must have run
 * first; a NameNotFoundException gives 0.
 */
package com.zalrefen.mobile.TPub;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;

public class Normal {
	// android:versionCode of the running package
	public static int GetVerCode()
	{
		Activity oActivity = SDKBase.m_oActivity;
		try {
			return oActivity.getPackageManager().getPackageInfo(oActivity.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}
}

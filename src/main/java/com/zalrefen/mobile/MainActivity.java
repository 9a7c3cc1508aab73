/*
 * Drives the app's start as a fixed chain of SDK answers: onCreate gives this activity to
 * SDKManager, registers it as SDKBase's listener and shows the start page, and each answer then
 * starts the next step: start page, init, update check, login. Each step goes ahead whatever nCode
 * it received, so a failed init still reaches the update check.
 */
package com.zalrefen.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.zalrefen.mobile.TPub.SDKBase;
import com.zalrefen.mobile.TPub.SDKListener;
import com.zalrefen.mobile.TPub.UpdateManager;
import com.zalrefen.mobile.share.SDKManager;

// the launcher, in the game's place: start page -> init -> update check -> login
public class MainActivity extends Activity implements SDKListener {
	private static final String Tag = "MainActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SDKManager.SetActivity(this);
		// Must come before ShowStartPage, because SDKBase drops answers while no listener is set.
		SDKBase.SetListener(this);
		SDKBase.ShowStartPage("");
	}
	
	@Override
	protected void onDestroy()
	{
		// MainActivityTest expects DkPlatform.suspendWindowCallBack to be null once the activity
		// is destroyed.
		SDKManager.OnDestroy();
		super.onDestroy();
	}
	
	public void OnShowStartPage(int nCode, String strMsg)
	{
		Log.i(Tag, "OnShowStartPage " + nCode + " " + strMsg);
		SDKBase.Init("");
	}
	
	public void OnInit(int nCode, String strMsg)
	{
		Log.i(Tag, "OnInit " + nCode + " " + strMsg);
		UpdateManager.CheckUpdate(this, getString(R.string.update_url));
	}
	
	public void OnUpdate(int nCode, String strMsg)
	{
		Log.i(Tag, "OnUpdate " + nCode + " " + strMsg);
		SDKBase.Login("0");
	}
	
	public void OnLogin(int nCode, String strMsg)
	{
		Log.i(Tag, "OnLogin " + nCode + " " + strMsg + ", IsLogin " + SDKBase.IsLogin());
	}
}

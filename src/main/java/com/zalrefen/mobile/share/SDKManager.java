/*
 * Binds the SDKBase hooks to the DkPlatform SDK, translating its JSON callbacks into SDKBase
 * result calls. SetActivity must run once before anything else: it creates the single instance,
 * calls LibInit and initialises DkPlatform for a landscape online game. Login and payment both
 * open a DkPlatform activity with a function_code bundle. Each callback parses state_code from the
 * JSON response.
 */
package com.zalrefen.mobile.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;
import com.duoku.platform.IDKSDKCallBack;
import com.duoku.platform.ui.DKContainerActivity;
import com.duoku.platform.ui.DKPaycenterActivity;
import com.zalrefen.mobile.TPub.CommonListener;
import com.zalrefen.mobile.TPub.GameFunc;
import com.zalrefen.mobile.TPub.SDKBase;
import com.zalrefen.mobile.TPub.StartPageActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager extends SDKBase {
	private static final String Tag = "SDKManager";
	private static SDKManager m_oSDK = null;
	
	private static final String appID = "YOUR_APP_ID";
	private static final String appKey = "YOUR_APP_KEY";
	
	/**
	 * Repeat calls are ignored, so the first Activity passed in is the one given to LibInit and
	 * DkPlatform.init.
	 */
	public static void SetActivity(Activity oActivity)
	{
		if(m_oSDK == null)
		{
			m_oSDK = new SDKManager();
			LibInit(oActivity, m_oSDK);
			DkPlatformSettings appInfo = new DkPlatformSettings();
			appInfo.setAppid(appID);
			appInfo.setAppkey(appKey);
			appInfo.setGameCategory(DkPlatformSettings.GameCategory.ONLINE_Game);
			appInfo.setOrient(DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE);
			DkPlatform.init(oActivity, appInfo);
		}
	}
	
	@Override
	protected void SDK_ShowStartPage(String strArg) {
		StartPageActivity.Show(SDK_GetActivity(), new CommonListener()
		{
			public void OnEnd(int nCode, String strMsg) 
			{
				OnShowStartPage(0, strMsg);
			}
		});
	}
	
	@Override
	protected void SDK_Init(String strArg)
	{
		// If the JSON cannot be parsed, the code stays 0 and the callback does nothing.
		DkPlatform.setDKSuspendWindowCallBack(new IDKSDKCallBack()
  		{			
  			@Override
  			public void onResponse(String paramString)
  			{
  				int _stateCode = 0;
  				try {
						_stateCode = new JSONObject(paramString).getInt("state_code");
					} catch (Exception e) {
						e.printStackTrace();
					}
				// user logged out from the suspend window
				if (2005 == _stateCode) 
				{
					OnLogin(-200, "");
				}
  			}
        });
		
		// Initialisation is reported as successful right away; nothing here waits for a DkPlatform
		// result.
		OnInit(0, "");
	}
		
	@Override
	protected void SDK_Login(String strArg) {
		Log.e(Tag, "SDK_Login , strArg is " + strArg);
		if(!strArg.equals("0"))
		{
			DkPlatform.doDKUserLogout();
			SDK_SetLogin(false);
			SDK_Login("0");
		}
		else
		{
			Bundle bundle = new Bundle();
			bundle.putInt("function_code", 1001);
			Intent intent = new Intent(SDK_GetActivity(), DKContainerActivity.class);
			intent.putExtras(bundle);
			Log.e(Tag, "SDK_Login , before invokeActivity");
			DkPlatform.invokeActivity(SDK_GetActivity(), intent, new IDKSDKCallBack() 
			{		
				@Override
				public void onResponse(String paramString) {
					int   _loginState = 0;
					String _userId = null;
					String _userName  = null;
					String _userSessionId = null;
					try 
					{
						// Keys are read in order, so a missing key keeps whatever was read before
						// it; for example, state_code can be set while the user fields stay null.
						JSONObject jsonObj = new JSONObject(paramString);
						_loginState = jsonObj.getInt("state_code");
						_userName = jsonObj.getString("user_name");
						_userId   = jsonObj.getString("user_id");
						_userSessionId =jsonObj.getString("user_sessionid");
						
					} catch (JSONException e) 
					{
						e.printStackTrace();
					}
					
					// Only 1021, 1106 and 1004 produce an OnLogin call, with results 0, -100 and
					// -1. Any other state code, including 0 after a parse failure, reports
					// nothing.
					if(1021 == _loginState) 
					{
						m_oSDK.SDK_SetLogin(true);
						OnLogin(0, _userSessionId + ";" + _userId);
					}	
					else if(1106 == _loginState)
					{
						m_oSDK.SDK_SetLogin(false);
						OnLogin(-100, "");
					}
					else if(1004 == _loginState)
					{
						m_oSDK.SDK_SetLogin(false);
						OnLogin(-1, "");
					}
				}
			});
		}
	}
	
	/**
	 * Throws if SetActivity has never run, since m_oSDK would still be null.
	 */
	public static void OnDestroy()
	{
		DkPlatform.destroy(m_oSDK.SDK_GetActivity());
	}
	
	@Override
	protected void SDK_Pay(String strPayData) {
		
		ArrayList<String> list = GameFunc.ParseString(strPayData);
		if(list.size() < 5)
		{
			Log.e(Tag, "list size error:" + list.size());
			return;
		}
		
		int nPrice = Integer.parseInt(list.get(0));
		int nExchangeRatio = Integer.parseInt(list.get(1));
		
		String strOrderID = list.get(2);
		String strPayDesc = list.get(3);
		String strMoneyName = list.get(4);
		
		Bundle bundle = new Bundle();
		bundle.putInt("function_code", 2001);
		bundle.putString("cp_amount", "" + nPrice);
		bundle.putString("cp_exchange_ratio", "" + nExchangeRatio);
		bundle.putString("cp_order_id", strOrderID);
		bundle.putString("cp_pay_desc", strPayDesc);
		bundle.putString("cp_gamebi_name", strMoneyName);
		Intent intent = new Intent(SDK_GetActivity(), DKPaycenterActivity.class);
		intent.putExtras(bundle);
    	DkPlatform.invokeActivity(SDK_GetActivity(), intent, new IDKSDKCallBack() {
			@Override
			public void onResponse(String paramString) {
				try 
				{
					JSONObject jsonObject = new JSONObject(paramString);
					int nStateCode = jsonObject.getInt("state_code");
					String strMessage = jsonObject.getString("message");
					// A zero state code shows nothing here, and no payment result is reported to
					// SDKBase in either case.
					if (nStateCode != 0) 
					{
						Toast.makeText(SDK_GetActivity(), strMessage, Toast.LENGTH_LONG)
								.show();
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		});
	}
}

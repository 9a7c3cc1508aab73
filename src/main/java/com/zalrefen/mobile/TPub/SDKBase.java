/*
 * Routes the game's static calls to one SDK implementation and passes its answers back to one game
 * listener. LibInit stores the activity and the implementation. It must run before ShowStartPage,
 * Init, Login or Pay, which call the abstract SDK_ methods on that implementation. The
 * implementation answers through the static On methods, which pass each answer to the listener or
 * drop it when none is set, and it records login state with SDK_SetLogin.
 */
package com.zalrefen.mobile.TPub;

import android.app.Activity;

public abstract class SDKBase {
	static Activity m_oActivity = null;
	private static SDKBase m_oInstance = null;
	private static SDKListener m_oListener = null;
	/**
	 * Static, so it outlives activities and test cases; the tests clear it by reflection.
	 */
	private static boolean m_bLogin = false;
	
	public static void LibInit(Activity oActivity, SDKBase oSDK)
	{
		m_oActivity = oActivity;
		m_oInstance = oSDK;
	}
	
	public static void SetListener(SDKListener oListener)
	{
		m_oListener = oListener;
	}
	
	public static boolean IsLogin()
	{
		return m_bLogin;
	}
	
	public static void ShowStartPage(String strArg)
	{
		m_oInstance.SDK_ShowStartPage(strArg);
	}
	
	public static void Init(String strArg)
	{
		m_oInstance.SDK_Init(strArg);
	}
	
	public static void Login(String strArg)
	{
		m_oInstance.SDK_Login(strArg);
	}
	
	public static void Pay(String strArg)
	{
		m_oInstance.SDK_Pay(strArg);
	}
	
	protected abstract void SDK_ShowStartPage(String strArg);
	
	protected abstract void SDK_Init(String strArg);
	
	protected abstract void SDK_Login(String strArg);
	
	protected abstract void SDK_Pay(String strArg);
	
	protected Activity SDK_GetActivity()
	{
		return m_oActivity;
	}
	
	protected void SDK_SetLogin(boolean bLogin)
	{
		m_bLogin = bLogin;
	}
	
	public static void OnShowStartPage(int nCode, String strMsg)
	{
		if(m_oListener != null)
			m_oListener.OnShowStartPage(nCode, strMsg);
	}
	
	public static void OnInit(int nCode, String strMsg)
	{
		if(m_oListener != null)
			m_oListener.OnInit(nCode, strMsg);
	}
	
	public static void OnLogin(int nCode, String strMsg)
	{
		if(m_oListener != null)
			m_oListener.OnLogin(nCode, strMsg);
	}
	
	public static void OnUpdate(int nCode, String strMsg)
	{
		if(m_oListener != null)
			m_oListener.OnUpdate(nCode, strMsg);
	}
}

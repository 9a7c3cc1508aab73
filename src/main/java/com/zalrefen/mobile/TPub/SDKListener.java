/*
 * The game's side of the SDK's four answers, each carrying a code and a message.
 */
package com.zalrefen.mobile.TPub;

public interface SDKListener {
	void OnShowStartPage(int nCode, String strMsg);
	
	void OnInit(int nCode, String strMsg);
	
	void OnLogin(int nCode, String strMsg);
	
	void OnUpdate(int nCode, String strMsg);
}

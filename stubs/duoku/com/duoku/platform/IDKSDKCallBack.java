// Stand-in for the Duoku SDK (not rebuilt): only the members that SDKManager calls.
package com.duoku.platform;

public interface IDKSDKCallBack {
	void onResponse(String paramString);
}

// Stand-in for the Duoku SDK (not rebuilt): the app settings for DkPlatform.init.
package com.duoku.platform;

public class DkPlatformSettings {
	public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;

	public enum GameCategory { ONLINE_Game }

	String appid;
	String appkey;
	GameCategory category;
	int orient;

	public void setAppid(String appid) { this.appid = appid; }
	public void setAppkey(String appkey) { this.appkey = appkey; }
	public void setGameCategory(GameCategory category) { this.category = category; }
	public void setOrient(int orient) { this.orient = orient; }
}

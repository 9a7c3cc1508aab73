/*
 * Shows the start_page layout for SHOW_TIME (2000 ms), then finishes and calls the listener that
 * Show stored with OnEnd(0, ""). The listener is static, so Show must set it before the activity
 * is created, and a later Show replaces it.
 */
package com.zalrefen.mobile.TPub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zalrefen.mobile.R;

public class StartPageActivity extends Activity {
	public static final int SHOW_TIME = 2000;
	
	private static CommonListener m_oListener = null;
	
	public static void Show(Activity oActivity, CommonListener oListener)
	{
		m_oListener = oListener;
		oActivity.startActivity(new Intent(oActivity, StartPageActivity.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_page);
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				finish();
				m_oListener.OnEnd(0, "");
			}
		}, SHOW_TIME);
	}
}

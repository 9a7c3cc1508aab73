// Stand-in for the Duoku pay centre (not rebuilt): no payment can be made, so it answers unpaid at once.
package com.duoku.platform.ui;

import android.app.Activity;
import android.os.Bundle;

import com.duoku.platform.DkPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class DKPaycenterActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
		try {
			DkPlatform.answer(new JSONObject().put("state_code", 1).put("message", "Not paid: the pay centre is a stand-in")
					.put("cp_order_id", getIntent().getStringExtra("cp_order_id")).toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}

// Stand-in for the Duoku login screen (not rebuilt): an account answers 1021, none 1004, back 1106.
package com.duoku.platform.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.duoku.platform.DkPlatform;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DKContainerActivity extends Activity {
	public EditText account;
	public Button login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		account = new EditText(this);
		account.setHint("Account");
		login = new Button(this);
		login.setText("Login");
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = account.getText().toString().trim();
				answer(name.isEmpty() ? 1004 : 1021, name);
			}
		});
		layout.addView(account);
		layout.addView(login);
		setContentView(layout);
	}

	@Override
	public void onBackPressed() {
		answer(1106, "");
	}

	private void answer(int stateCode, String name) {
		finish();
		try {
			JSONObject json = new JSONObject().put("state_code", stateCode);
			if (stateCode == 1021) {
				json.put("user_name", name).put("user_id", name).put("user_sessionid", UUID.randomUUID().toString());
			}
			DkPlatform.answer(json.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Runs MainActivity's whole start under Robolectric, which does not launch started activities, so
 * the test launches each one by hand with Run.next. It waits out the start page and then takes one
 * of two paths. If an update notice shows, it presses the button that the system property update
 * picks; "now" ends at the install intent. Otherwise it reaches the login screen, signs in with
 * the account property (player1 by default), and checks that destroying the app clears the
 * floating window's callback.
 */
package com.zalrefen.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.ui.DKContainerActivity;
import com.zalrefen.mobile.TPub.SDKBase;
import com.zalrefen.mobile.TPub.StartPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The app's start (README). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startWalksStartPageInitUpdateAndLogin() throws Exception {
		ShadowLog.stream = System.out;
		// Clears the static login flag and the SDK left by earlier tests in this sandbox.
		Run.reset(SDKBase.class, "m_bLogin");
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();

		Activity startPage = Run.next(app.get());
		assertTrue(startPage instanceof StartPageActivity);
		ViewGroup page = startPage.findViewById(android.R.id.content);
		assertNotNull(((ImageView) page.getChildAt(0)).getDrawable());
		Run.idle(StartPageActivity.SHOW_TIME);
		assertTrue(startPage.isFinishing());
		// The update check answers from another thread, so this polls until either a notice shows
		// or, when there is nothing newer, the login screen is started.
		Run.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null || shadowOf(app.get()).peekNextStartedActivity() != null);

		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		if (notice != null) {
			boolean now = "now".equals(System.getProperty("update"));
			System.out.println("== update notice: pressing " + (now ? "update now" : "later"));
			notice.getButton(now ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			Run.idle(0);
			if (now) {
				System.out.println("== install intent: " + Run.awaitStarted(app.get()).getDataString());
				return;
			}
		}
		DKContainerActivity login = (DKContainerActivity) Run.next(app.get());
		login.account.setText(System.getProperty("account", "player1"));
		login.login.performClick();
		assertTrue(SDKBase.IsLogin());

		app.destroy();
		assertNull(DkPlatform.suspendWindowCallBack);
	}
}

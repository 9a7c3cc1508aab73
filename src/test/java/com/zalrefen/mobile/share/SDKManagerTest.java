/*
 * Tests SDKManager through SDKBase's static entries. Each test uses a plain activity, a recording
 * Run listener, and the Duoku screens from stubs, which answer by state code.
 */
package com.zalrefen.mobile.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.ui.DKContainerActivity;
import com.duoku.platform.ui.DKPaycenterActivity;
import com.zalrefen.mobile.Run;
import com.zalrefen.mobile.TPub.SDKBase;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Init, login and pay through the static entries that the game calls. */
@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {
	private final Run game = new Run();
	private Activity activity;

	@Before
	public void start() throws Exception {
		activity = game.start(SDKBase.class, "m_bLogin");
	}

	/**
	 * Starts login, checks that the screen opened with function_code 1001, and types the account
	 * without pressing login.
	 */
	private DKContainerActivity login(String strArg, String account) throws Exception {
		SDKBase.Login(strArg);
		DKContainerActivity screen = (DKContainerActivity) Run.next(activity);
		assertEquals(1001, screen.getIntent().getIntExtra("function_code", 0));
		screen.account.setText(account);
		return screen;
	}

	@Test
	public void initAnswersAndFloatingWindowLogoutReachesTheGame() {
		SDKBase.Init("");
		// State code 2005 from the floating window reaches the game as OnLogin -200; 2001 adds no
		// answer.
		DkPlatform.suspendWindowCallBack.onResponse("{\"state_code\":2005}");
		DkPlatform.suspendWindowCallBack.onResponse("{\"state_code\":2001}");
		assertEquals(Arrays.asList("OnInit 0 ", "OnLogin -200 "), game.answers);
	}

	@Test
	public void loginSwitchCancelAndFailure() throws Exception {
		login("0", "alice").login.performClick();
		// The login message is a 36-character session id, a ';' and the account.
		assertTrue(game.answers.get(0).matches("OnLogin 0 [-0-9a-f]{36};alice"));
		assertTrue(SDKBase.IsLogin());

		DKContainerActivity screen = login("1", "bob");
		// Login("1") clears the login flag at once, before the screen answers.
		assertFalse(SDKBase.IsLogin());
		screen.onBackPressed();
		// Back (1106) gives OnLogin -100; a blank account, trimmed to empty (1004), gives OnLogin
		// -1.
		login("0", " ").login.performClick();
		assertEquals(Arrays.asList("OnLogin -100 ", "OnLogin -1 "), game.answers.subList(1, 3));
		assertFalse(SDKBase.IsLogin());
	}

	@Test
	public void payOpensPayCentreWithFiveFieldsAndShowsTheAnswer() throws Exception {
		SDKBase.Pay("600;10;order-7");
		// With only three fields, no pay centre is started.
		assertNull(Run.next(activity));

		SDKBase.Pay("600;10;order-7;100 gems;gem");
		Bundle extras = shadowOf(activity).peekNextStartedActivity().getExtras();
		// The five fields fill cp_amount, cp_exchange_ratio, cp_order_id, cp_pay_desc and
		// cp_gamebi_name in order, alongside function_code 2001.
		assertEquals("2001 600 10 order-7 100 gems gem", extras.getInt("function_code") + " " + extras.getString("cp_amount")
				+ " " + extras.getString("cp_exchange_ratio") + " " + extras.getString("cp_order_id") + " "
				+ extras.getString("cp_pay_desc") + " " + extras.getString("cp_gamebi_name"));
		assertTrue(Run.next(activity) instanceof DKPaycenterActivity);
		// The pay centre answers unpaid at once, and its message reaches the user as a toast.
		assertEquals("Not paid: the pay centre is a stand-in", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Test helpers. A listener records each SDK answer in order. Static methods clear leftover static
 * state by reflection, launch the activities that Robolectric only records as started, and run the
 * paused main looper.
 */
package com.zalrefen.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zalrefen.mobile.TPub.SDKBase;
import com.zalrefen.mobile.TPub.SDKListener;
import com.zalrefen.mobile.share.SDKManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Test helpers: the host's part, and a listener that records the answers. */
public class Run implements SDKListener {
	public final List<String> answers = new ArrayList<>();

	/**
	 * Each entry reads name, code and message, so OnInit(0, "") is recorded as "OnInit 0 " with
	 * its trailing space, which the tests compare exactly.
	 */
	public void OnShowStartPage(int n, String s) { answers.add("OnShowStartPage " + n + " " + s); }
	public void OnInit(int n, String s) { answers.add("OnInit " + n + " " + s); }
	public void OnLogin(int n, String s) { answers.add("OnLogin " + n + " " + s); }
	public void OnUpdate(int n, String s) { answers.add("OnUpdate " + n + " " + s); }

	/** Statics live on in the sandbox: clears these flags and the SDK of an earlier test. */
	public static void reset(Class<?> owner, String... flags) throws Exception {
		for (String name : flags) {
			Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			// Each flag must be a static boolean: Field.set with a null object throws
			// NullPointerException for an instance field.
			f.set(null, false);
		}
		// Cleared on every call, whichever owner and flags are given.
		Field sdk = SDKManager.class.getDeclaredField("m_oSDK");
		sdk.setAccessible(true);
		sdk.set(null, null);
	}

	/** A new activity for the SDK, after reset, with this listener registered. */
	public Activity start(Class<?> owner, String... flags) throws Exception {
		reset(owner, flags);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SDKManager.SetActivity(activity);
		SDKBase.SetListener(this);
		return activity;
	}

	/** Launches the activity that {@code from} started, as the system would; null if none. */
	public static Activity next(Activity from) throws Exception {
		// getNextStartedActivity removes the intent it returns, so each started activity is
		// launched once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/** Runs what threads post until {@code done}, at most five seconds. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// 250 rounds of 20 ms give the five seconds. On timeout it returns quietly, and the
		// caller's next assertion fails. Each round idles the looper so that work posted from
		// other threads runs.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle(0);
		}
	}

	/** Awaits the activity that {@code from} starts. */
	public static Intent awaitStarted(Activity from) throws InterruptedException {
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}

/*
 * Tests UpdateManager.CheckUpdate against a local HttpServer. The server serves the fixed APK
 * bytes for paths ending in .apk and the current updateXml for anything else. Before each test,
 * UpdateManager's m_bForceUpdate and m_bCancelUpdate are cleared and Run is installed as the
 * listener. check() builds an update.xml and holds the server's reply to prove the check leaves
 * the main thread free, then waits for a notice or a new answer.
 */
package com.zalrefen.mobile.TPub;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;
import com.zalrefen.mobile.Run;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update check against a local server; the app's versionCode is 1. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	private static final byte[] APK = "the new package".getBytes();
	private final Run game = new Run();
	private Activity activity;
	private HttpServer server;
	private String base;
	private String updateXml;
	/**
	 * Every request waits on this, for at most five seconds, so a test that never completes it
	 * still releases the server thread.
	 */
	private CompletableFuture<Void> hold;

	@Before
	public void start() throws Exception {
		activity = game.start(UpdateManager.class, "m_bForceUpdate", "m_bCancelUpdate");
		// Port 0 lets the system pick a free port, which is read back below to build base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hold.completeOnTimeout(null, 5, TimeUnit.SECONDS).join();
			byte[] body = exchange.getRequestURI().getPath().endsWith(".apk") ? APK : updateXml.getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** The notice that this update.xml brings, or null; the main thread is free while the server waits. */
	private AlertDialog check(String version, String force, String oldVersion) throws InterruptedException {
		updateXml = "<update><config_package><sdqxz_duoku_1><version>" + version + "</version>"
				+ (force == null ? "" : "<force>" + force + "</force>") + "<old_version>" + oldVersion
				+ "</old_version><url>" + base + "/sdqxz.apk</url></sdqxz_duoku_1></config_package></update>";
		int answered = game.answers.size();
		BooleanSupplier done = () -> ShadowAlertDialog.getLatestAlertDialog() != null || game.answers.size() > answered;
		// Cleared so that a dialog left from an earlier check cannot count as this one's answer.
		ShadowAlertDialog.reset();
		hold = new CompletableFuture<>();
		UpdateManager.CheckUpdate(activity, base + "/update.xml");
		Run.idle(0);
		// The server is still holding its reply, so nothing may have happened yet: the check must
		// neither block nor answer early.
		assertFalse(done.getAsBoolean());
		hold.complete(null);
		Run.await(done);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		Run.idle(0);
	}

	@Test
	public void nothingNewerOrLaterAnswersOnUpdate() throws Exception {
		// Version 1 equals the app's versionCode, so there is no notice and OnUpdate comes at
		// once; with version 2, pressing later gives the second OnUpdate 0.
		assertNull(check("1", "0", "0"));
		press(check("2", "0", "1"), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("OnUpdate 0 ", "OnUpdate 0 "), game.answers);
	}

	@Test
	public void updateNowDownloadsAndInstalls() throws Exception {
		press(check("2", "0", "1"), AlertDialog.BUTTON_POSITIVE);
		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		Intent install = Run.awaitStarted(activity);
		File apk = new File(Environment.getExternalStorageDirectory(), "sdqxz_duoku_1/down/sdqxz.apk");
		assertEquals("file://" + apk, install.getDataString());
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
		assertEquals(APK.length, progress.getProgress());
		assertFalse(progress.isShowing());
	}

	@Test
	public void forcedUpdateOffersExitInsteadOfLater() throws Exception {
		CharSequence later = check("2", "0", "1").getButton(AlertDialog.BUTTON_NEGATIVE).getText();
		assertEquals(later, check("2", null, "1").getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// Force 0 or absent with old_version 1 offers later; force 1 puts a different button in
		// its place.
		CharSequence exit = check("2", "1", "0").getButton(AlertDialog.BUTTON_NEGATIVE).getText();
		assertNotEquals(later, exit);
		// m_bForceUpdate is static and may still be set from the forced check, so it is cleared
		// here to show that old_version 2, above versionCode 1, forces the update on its own.
		Run.reset(UpdateManager.class, "m_bForceUpdate");
		assertEquals(exit, check("2", "0", "2").getButton(AlertDialog.BUTTON_NEGATIVE).getText());
	}
}

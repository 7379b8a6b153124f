/*
 * Drives the WelrivanGame activity as the native game would: each test sends a JSON message
 * through HoyoSdk.handleMessage. It then checks the native callbacks recorded in
 * ShadowHoyoSdk.calls, along with dialogs, logs, toasts, alarms, started activities and written
 * files. setUp serves a temp folder from a local GameServer on a free port and points
 * GameHttpUtil.loginUrl there, so logins and downloads reach it. tearDown stops the server and
 * restores the default signed-in user on the shared WelrivanApp.
 */
package com.welrivan.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.welrivan.sdk.sdk.WelrivanApp;
import com.welrivan.sdk.sdk.bean.WelrivanUser;
import com.welrivan.util.GameHttpUtil;
import com.welrivan.util.GameServer;

import org.cocos2dx.lib.HoyoSdk;
import org.cocos2dx.lib.ShadowHoyoSdk;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WelrivanGameTest {

	private File folder;
	private HttpServer server;
	private String base;
	private ActivityController<WelrivanGame> controller;
	private WelrivanGame game;

	@Before
	public void setUp() throws Exception {
		// calls is static, so it is emptied to hold only this test's callbacks.
		ShadowHoyoSdk.calls.clear();
		folder = Files.createTempDirectory("served").toFile();
		// Port 0 lets the system pick a free port, which is read back on the next line.
		server = GameServer.start(0, folder);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		GameHttpUtil.loginUrl = base + "login";
		// Taking the activity to resumed is what wakeLockIsHeldWhileResumed relies on to find the
		// wake lock held.
		controller = Robolectric.buildActivity(WelrivanGame.class).create().start().resume();
		game = controller.get();
	}

	@After
	public void tearDown() {
		server.stop(0);
		WelrivanApp.getInstance().setUser(new WelrivanUser(1, "10001", "player"));
	}

	/**
	 * Work done on background threads reaches the main looper as posted runnables, which run only
	 * when the looper is idled. This polls for up to 200 rounds of 50 ms, about ten seconds, then
	 * fails showing every call seen.
	 */
	private void waitFor(String call) throws InterruptedException {
		for (int i = 0; i < 200 && !ShadowHoyoSdk.calls.contains(call); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(ShadowHoyoSdk.calls.toString(), ShadowHoyoSdk.calls.contains(call));
	}

	private void send(String message) {
		HoyoSdk.handleMessage(message.replace('\'', '"').replace("URL/", base));
	}

	/**
	 * Each entry's content is its own name, so resourceIsDownloadedAndUnzipped can check that
	 * dir/b.txt holds "dir/b.txt".
	 */
	private File serveZip(String name, String... entries) throws Exception {
		File file = new File(folder, name);
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		for (String entry : entries) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(entry.getBytes());
		}
		zip.close();
		return file;
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Reads the "welrivan" preferences, giving an empty string for a missing key.
	 */
	private String preference(String key) {
		return game.getSharedPreferences("welrivan", Context.MODE_PRIVATE).getString(key, "");
	}

	@Test
	public void wakeLockIsHeldWhileResumed() {
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void initAnswersTheGame() {
		game.toInitSdk("");
		game.dealMessage("{}");
		assertEquals("[init, init]", ShadowHoyoSdk.calls.toString());
	}

	@Test
	public void unknownOrBrokenMessagesAreLoggedAndTheGameGoesOn() {
		// Head 999 is logged once as unknown, and unparsable text logs an exception. The toast
		// from head 1013 afterwards shows the game still answers.
		send("{'head':999}");
		send("not json");
		assertEquals(1, ShadowLog.getLogsForTag("HoyoSdk->handleMessage").size());
		assertTrue(ShadowLog.getLogsForTag("WelrivanGame").get(0).msg.startsWith("HoyoSdk.handleMessage Exception"));
		send("{'head':1013,'message':'hi'}");
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginHandsTheServersAccountToTheGame() throws Exception {
		send("{'head':1000,'platform':1}");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The local server answers login with the username, and with the userid as pwd, so the
		// callback reads player 10001 with type 0. The dialog closes afterwards.
		waitFor("login player 10001 0");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void loginSendsNoRequestWithoutSignedInUserOrPlatform() {
		WelrivanApp.getInstance().setUser(new WelrivanUser(0, "10001", "player"));
		// Response code 0 means not signed in, so this send must log nothing, show no dialog and
		// make no request. The first log then comes from the message that lacks platform.
		send("{'head':1000,'platform':1}");
		WelrivanApp.getInstance().setUser(new WelrivanUser(1, "10001", "player"));
		send("{'head':1000}");
		assertTrue(ShadowLog.getLogsForTag("WelrivanGame").get(0).msg.startsWith("HoyoSdk.toLogin init json Exception"));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void versionIsDownloadedAndInstalled() throws Exception {
		File apk = serveZip("game.apk", "classes.dex");
		send("{'head':1014,'url':'URL/game.apk'}");
		// After status 100 the game opens the saved file as a package archive, and its length must
		// match the served zip.
		waitFor("{\"head\":1014,\"status\":100}");
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals("file", intent.getData().getScheme());
		assertEquals(apk.length(), new File(intent.getData().getPath()).length());
	}

	@Test
	public void resourceIsDownloadedAndUnzipped() throws Exception {
		serveZip("res.zip", "a.txt", "dir/b.txt");
		send("{'head':1015,'url':'URL/res.zip'}");
		// 1017 reports the unzip and 1015 the download; both must reach 100.
		waitFor("{\"head\":1017,\"status\":100}");
		waitFor("{\"head\":1015,\"status\":100}");
		File target = game.getExternalFilesDir(null);
		assertEquals("dir/b.txt", new String(Files.readAllBytes(new File(target, "dir/b.txt").toPath())));
		assertTrue(new File(target, "a.txt").isFile());
	}

	@Test
	public void missingOrBrokenResourceFails() throws Exception {
		// none.zip gets a 404, so the download fails; broken.zip downloads but cannot be unzipped.
		send("{'head':1015,'url':'URL/none.zip'}");
		waitFor("{\"head\":1015,\"status\":-1}");
		Files.write(new File(folder, "broken.zip").toPath(), "not a zip".getBytes());
		send("{'head':1015,'url':'URL/broken.zip'}");
		waitFor("{\"head\":1017,\"status\":-1}");
	}

	@Test
	public void assetsAreCopied() throws Exception {
		send("{'head':1016}");
		waitFor("{\"head\":1016,\"progress\":100}");
		String[] copied = new File(game.getExternalFilesDir(null), "images").list();
		// Every file under the images assets must be copied, and the dialog closed.
		assertEquals(game.getAssets().list("images").length, copied.length);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void repeatAlertIsKeptAndRingsAtTheNextRound() {
		send("{'head':2000,'type':1,'year':2020,'month':1,'day':1,'hour':8,'minute':30,'round':7}");
		assertTrue(preference("repeatAlert").contains("2020-1-1-8-30"));
		long at = alarms().getNextScheduledAlarm().getTriggerAtMs();
		// From 2020-1-1 08:30 with round 7, the alarm moves by whole weeks until it is in the
		// future. So it falls at most 7 days ahead and, as 2020-1-1 was a Wednesday, on a
		// Wednesday at 08:30.
		assertTrue(at > System.currentTimeMillis() && at < System.currentTimeMillis() + 8 * 24 * 3600 * 1000L);
		assertEquals("Wed 08:30", new SimpleDateFormat("EEE HH:mm", Locale.US).format(at));
	}

	@Test
	public void onceAlertIsKeptAndRingsAtItsDateUntilCancelled() {
		send("{'head':2000,'type':0,'year':2030,'month':2,'day':3,'hour':4,'minute':5,'second':6}");
		assertTrue(preference("onceAlert").contains("2030-2-3-4-5"));
		// peek leaves the alarm scheduled, unlike getNextScheduledAlarm, which removes it. That
		// leaves the later cancel an alarm to remove.
		long at = alarms().peekNextScheduledAlarm().getTriggerAtMs();
		// A date in the future is used as it is, to the second.
		assertEquals("2030-02-03 04:05:06", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(at));
		send("{'head':2001}");
		assertNull(alarms().peekNextScheduledAlarm());
	}
}

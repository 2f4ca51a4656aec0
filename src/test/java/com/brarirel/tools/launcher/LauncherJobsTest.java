/*
 * Tests the launcher MainActivity's script-facing jobs one at a time. These are initStuff and
 * initFacebook, the ad banner, session reports on resume and pause, audio recording, debug-level
 * switching and the GameHall method dispatcher. setUp starts a game server and clears two static
 * fields before building the activity, so nothing set by an earlier test carries over. Results are
 * read from the activity's views and private fields and from logged messages, polled through
 * Device.waitUntil where the work finishes later.
 */
package com.brarirel.tools.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.brarirel.tools.GameHall.GameHall;
import com.brarirel.tools.GameHall.IGameHallAdaptor;
import com.brarirel.tools.facebook.MenueFacebook;

import gameserver.GameWebServer;
import net.adlayout.ad.AdLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class LauncherJobsTest {
	private GameWebServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity game;

	@Before
	public void setUp() throws Exception {
		server = GameWebServer.start();
		// Both fields are static; clearing them keeps the key and Facebook object of an earlier
		// test from carrying over.
		Device.setField(MainActivity.class, "m_flurryKey", null);
		Device.setField(MainActivity.class, "s_facebook", null);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		game = controller.get();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	private AdLayout banner() {
		// Searches the whole window, so it finds the banner wherever it was attached; it gives
		// null before initStuff adds one.
		return Device.find(game.getWindow().getDecorView(), AdLayout.class);
	}

	@Test
	public void initStuffStartsReportingAnalyticsBannerAndPushAds() {
		game.initStuff("critter-1", "flurry-1");
		// Waits on the push ad log first; the crash-reporting and session logs are then expected
		// to be there already.
		Device.waitUntil(() -> Device.logged("PushAdManager", "Push ad requested: -1 start"));
		assertTrue(Device.logged("Crittercism", "Crash reporting started for critter-1"));
		assertTrue(Device.logged("TacotyAgent", "Session resumed for flurry-1"));
		assertEquals(View.VISIBLE, banner().getVisibility());
		// The default placement is bottom centre.
		assertEquals(Gravity.BOTTOM | Gravity.CENTER, ((FrameLayout.LayoutParams) banner().getLayoutParams()).gravity);
	}

	@Test
	public void facebookIsSetUpWithTheAppsDrawables() {
		game.initStuff("critter-1", "flurry-1", "fb-1");
		Device.waitUntil(() -> MenueFacebook.instance != null && banner() != null);
		int close = game.getResources().getIdentifier("close", "drawable", game.getPackageName());
		assertTrue(close != 0);
		// The Facebook library's R fields must equal the app's own drawable ids, looked up by
		// name.
		assertEquals(close, com.facebook.android.R.drawable.close);
		assertEquals(game.getResources().getIdentifier("facebook_icon", "drawable", game.getPackageName()),
				com.facebook.android.R.drawable.facebook_icon);
		assertNotNull(Device.field(MainActivity.class, "s_facebook"));

		// Clearing the field again shows that initFacebook alone, without initStuff, sets it.
		Device.setField(MainActivity.class, "s_facebook", null);
		game.initFacebook("fb-2");
		Device.waitUntil(() -> Device.field(MainActivity.class, "s_facebook") != null);
	}

	@Test
	public void publishingAuthorizesPostsAndLogsOutButACancelPostsNothing() {
		game.initFacebook("fb-pub");
		Device.waitUntil(() -> true);
		game.PublishToFacebook("http://link", "Name", "Caption", "Description", "http://image");
		Device.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog post = (AlertDialog) ShadowDialog.getLatestDialog();
		// The feed dialog lists name, caption, description, link and image in that order, one per
		// line.
		assertEquals("Name\nCaption\nDescription\nhttp://link\nhttp://image", shadowOf(post).getMessage().toString());
		assertTrue(Device.logged("Facebook", "Authorized app fb-pub"));
		// Confirming posts to the feed and afterwards logs out of the same app id.
		post.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.waitUntil(() -> Device.logged("Facebook", "Logged out of app fb-pub"));
		assertTrue(Device.logged("Facebook", "Posted to feed: http://link"));

		game.PublishToFacebook("http://other", "N", "C", "D", "I");
		// Waits for a new dialog, so the cancel is not clicked on the first one.
		Device.waitUntil(() -> ShadowDialog.getLatestDialog() != post);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Device.waitUntil(() -> true);
		// The cancel button posts nothing.
		assertFalse(Device.logged("Facebook", "Posted to feed: http://other"));

		// The request and result codes reach the Facebook authorize callback unchanged; RESULT_OK
		// is -1.
		game.onActivityResult(32665, Activity.RESULT_OK, null);
		assertTrue(Device.logged("Facebook", "Authorize callback 32665/-1"));
	}

	@Test
	public void bannerIsShownHiddenMovedAndDestroyedWithTheActivity() {
		game.initStuff("critter-1", "flurry-1");
		Device.waitUntil(() -> banner() != null);
		game.undisplayAds();
		Device.waitUntil(() -> true);
		// undisplayAds hides the banner with INVISIBLE, so it stays in the layout.
		assertEquals(View.INVISIBLE, banner().getVisibility());
		game.displayAds();
		Device.waitUntil(() -> true);
		assertEquals(View.VISIBLE, banner().getVisibility());
		game.undisplayAds();
		// changeAdsPos makes the banner visible again even after undisplayAds, and moves it to the
		// given gravity.
		game.changeAdsPos(Gravity.TOP);
		Device.waitUntil(() -> true);
		assertEquals(View.VISIBLE, banner().getVisibility());
		assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner().getLayoutParams()).gravity);

		Device.newGameHall();
		// Tearing the activity down destroys both the banner and the ad manager.
		controller.pause().stop().destroy();
		assertTrue(Device.logged("AdLayout", "Banner destroyed"));
		assertTrue(Device.logged("AdManager", "Ad manager destroyed"));
	}

	@Test
	public void destroyingTheActivityBeforeInitStuffHasNoBannerToDestroy() {
		Device.newGameHall();
		controller.pause().stop().destroy();
		// Without initStuff there is no banner, so no destroy message is logged.
		assertFalse(Device.logged("AdLayout", "Banner destroyed"));
	}

	@Test
	public void resumeAndPauseReportTheSessionOnceTheKeyIsSetAndPauseStopsRecording() {
		// This pause comes before any key is set, and no session is reported for a null key.
		controller.pause();
		assertFalse(Device.logged("TacotyAgent", "Session paused for null"));
		controller.resume();
		game.initStuff("critter-1", "flurry-2");
		Device.waitUntil(() -> true);
		game.startRecording();
		controller.pause();
		assertTrue(Device.logged("TacotyAgent", "Session paused for flurry-2"));
		// Pausing also releases the recorder started just before it.
		assertNull(Device.field(game, "m_recorder"));
		controller.resume();
		// Two resumes are logged, one from initStuff and one from this resume; the resume before
		// initStuff logged nothing.
		assertEquals(2, countLogs("Session resumed for flurry-2"));
	}

	private static long countLogs(String p_message) {
		// Counts exact message matches among the TacotyAgent log items only.
		return org.robolectric.shadows.ShadowLog.getLogsForTag("TacotyAgent").stream().filter(item -> item.msg.equals(p_message)).count();
	}

	@Test
	public void audioDetectorRecordsToTheCacheFileAndReadsThePeak() {
		// Without a recorder, getAmplitude leaves amplitude untouched and stopRecording does
		// nothing.
		game.amplitude = 99;
		game.getAmplitude();
		assertEquals(99, game.amplitude);
		game.stopRecording();

		assertTrue(game.startRecording());
		MediaRecorder recorder = (MediaRecorder) Device.field(game, "m_recorder");
		// Recording goes to giggleoutput.amr in the cache directory, from the voice recognition
		// source.
		assertEquals(game.getCacheDir().getAbsolutePath() + "/giggleoutput.amr", shadowOf(recorder).getOutputPath());
		assertEquals(MediaRecorder.AudioSource.VOICE_RECOGNITION, shadowOf(recorder).getAudioSource());
		game.getAmplitude();
		// The shadow recorder reports no sound, so the peak reads 0.
		assertEquals(0, game.amplitude);
		game.stopRecording();
		assertNull(Device.field(game, "m_recorder"));

		// a recorder stopped before it captured any audio throws RuntimeException; pausing still releases it
		Device.setField(game, "m_recorder", new MediaRecorder() {
			@Override
			public void stop() {
				throw new RuntimeException("stop failed");
			}
		});
		// The replacement recorder set just above throws from stop(); pause must still clear the
		// field.
		controller.pause();
		assertNull(Device.field(game, "m_recorder"));
	}

	@Test
	public void debugLevelSwitchesAdLogAndPushServer() {
		// Each level also picks a push server; in both URLs the language sent is eng.
		game.setDebugLevel(0);
		assertTrue(Device.logged("AdLayoutLog", "Ad debug log off"));
		game.requestPushNot("dev-0", "3");
		Device.waitUntil(() -> server.received().contains("http://203.0.113.10/menueweb/requestpush.php?d=dev-0&g=3&l=eng"));

		game.setDebugLevel(1);
		assertTrue(Device.logged("AdLayoutLog", "Ad debug log on"));
		game.requestPushNot("dev 1", "3");
		// At level 1 the space in the device name is sent as +, so dev 1 becomes dev+1.
		Device.waitUntil(() -> server.received().contains("http://10.0.0.50/requestpush.php?d=dev+1&g=3&l=eng"));
	}

	/** Records the calls GameHall hands on to its hall. */
	private static class RecordingHall implements IGameHallAdaptor {
		/**
		 * Each entry names the call with its arguments, so the list shows both the order of calls
		 * and which overload the parsed strings reached.
		 */
		final List<String> calls = new ArrayList<String>();
		public void setDebugLevel(int p_lvl) {}
		public boolean isGameHallAvailable() { return false; }
		public void setCurrentActivity(Activity p_activity) {}
		public void showHall() { calls.add("showHall"); }
		public void showHall(int p_page) { calls.add("showHall " + p_page); }
		public boolean submitAchievement(String p_id, String[] p_tags) { calls.add("achievement " + p_id + " " + Arrays.toString(p_tags)); return false; }
		public boolean submitScore(String p_score, String[] p_tags) { calls.add("score string"); return false; }
		public boolean submitScore(int p_score, String[] p_tags) { calls.add("score " + p_score + " " + Arrays.toString(p_tags)); return false; }
		public boolean submitScore(float p_score, String[] p_tags) { calls.add("score float"); return false; }
		public boolean setUser(int p_gid, String p_user, String p_password) { calls.add("user " + p_gid + " " + p_user + " " + p_password); return false; }
		public void flush() {}
	}

	@Test
	public void gameHallMethodsReachGameHallWithTheSplitParameters() {
		GameHall hall = Device.newGameHall();
		RecordingHall recorder = new RecordingHall();
		// Swaps the private hall inside GameHall for the recorder, so calls are recorded instead
		// of handled.
		Device.setField(hall, "m_gamehall", recorder);
		hall.setXProm(false);

		// setDebugLevel and SETGAMEID are checked through GameHall's static fields rather than the
		// recorder; the upper-case name still sets the id.
		game.requestGameHallMethod("setDebugLevel", new String[] { "3" });
		game.requestGameHallMethod("SETGAMEID", new String[] { "44" });
		// The first parameter is the id and the rest become the tags: a with [x, y].
		game.requestGameHallMethod("submitAchievement", new String[] { "a", "x", "y" });
		// 250 arrives at the int overload, with board and 2 as tags.
		game.requestGameHallMethod("submitScore", new String[] { "250", "board", "2" });
		game.requestGameHallMethod("showHall", new String[0]);
		hall.setXProm(false);
		game.requestGameHallMethod("showHall", new String[] { "0" });
		// setUser gets the game id set above, 44, ahead of the two strings.
		game.requestGameHallMethod("setUser", new String[] { "joe", "secret" });
		// An unknown method name adds no recorded call and does not throw.
		game.requestGameHallMethod("noSuchMethod", new String[] { "1" });
		Device.waitUntil(() -> true);

		assertEquals(3, Device.field(GameHall.class, "m_debugLevel"));
		assertEquals(44, Device.field(GameHall.class, "m_gameId"));
		assertEquals(Arrays.asList("achievement a [x, y]", "score 250 [board, 2]", "showHall", "showHall 0", "user 44 joe secret"),
				recorder.calls);
	}

	@Test
	public void thisBuildHasNoInAppBilling() {
		// This launcher build does nothing on a purchase, so the last purchased item stays empty.
		game.PurchaseItem("coins");
		assertEquals("", game.getLastPurchasedItem());
	}
}

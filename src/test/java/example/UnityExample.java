/*
 * Runs the launcher activity end to end as a game script would call it, printing each call and
 * what it visibly caused as a "[unity] call -> result" line. A game server with two registered
 * apps answers the requests. The run covers ads, a score, an achievement, the cross-promotion
 * list, push, a Facebook post and recording, and it ends by destroying the activity. Nothing is
 * asserted: waitUntil conditions only pace the steps, and the outcome is read from the printed
 * lines.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarirel.tools.AchievementBoard.AchievementBoardBase;
import com.brarirel.tools.launcher.MainActivity;

import gameserver.GameWebServer;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Device;

/**
 * The start: plays the Unity engine's part against the launcher activity, calling its script-facing
 * methods in the order a game does, with the game's web server stand-in in place.
 * Run with: mvn -B test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	@Test
	public void playTheGame() throws Exception {
		GameWebServer server = GameWebServer.start();
		// Both apps share this drawable's bytes as their icon, so the promotion list has a real
		// image to load.
		byte[] icon = Files.readAllBytes(Paths.get("src/main/res/drawable/tacotydefault.png"));
		server.addApp("Knife Run", "com.brarirel.games.kniferun", "1", "Dodge the knives", icon);
		server.addApp("Zombie Chef", "com.brarirel.games.zombiechef", "0", "Cook for zombies", icon);
		Device.online(true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity game = controller.get();
		print("activity started", game.getClass().getName());

		game.setDebugLevel(1);
		game.initStuff("critter-key", "flurry-key", "fb-key");
		Device.waitUntil(() -> findAd(game) != null);
		// findAd searches the window again for each print; it returns null until initStuff adds
		// the banner.
		print("initStuff", "ad banner shown: " + (findAd(game).getVisibility() == View.VISIBLE));
		game.displayAds();
		Device.waitUntil(() -> true);
		print("displayAds", "ad banner visible: " + (findAd(game).getVisibility() == View.VISIBLE));

		game.requestGameHallMethod("setDebugLevel", new String[] { "1" });
		game.requestGameHallMethod("setGameId", new String[] { "7" });
		game.requestGameHallMethod("submitScore", new String[] { "1200", "Zombie", "0" });
		int before = server.received().size();
		// The size is taken before waiting; the print starts one entry earlier, so it also shows
		// the request just before the score.
		Device.waitUntil(() -> server.received().stream().anyMatch(url -> url.contains("f|13|")));
		print("submitScore", "server received " + server.received().subList(before - 1, server.received().size()));
		// The achievement is put on the board first; the print then shows the board and whether a
		// toast appeared.
		AchievementBoardBase.getInstance().put("first_kill", null, "First kill");
		game.requestGameHallMethod("submitAchievement", new String[] { "first_kill", "0" });
		Device.waitUntil(() -> true);
		print("submitAchievement", "unlocked locally: " + AchievementBoardBase.getInstance().ToString()
				+ ", toast shown: " + (ShadowToast.getLatestToast() != null));
		game.requestGameHallMethod("showHall", new String[0]);
		// The cross-promotion shows up as a ScrollView in the window; waiting for it means
		// describe never reads a list that has not been built yet.
		Device.waitUntil(() -> findPromotion(game) != null);
		print("showHall", "cross-promotion shown: " + describe(findPromotion(game)));

		game.requestPushNot("device-123", "7");
		Device.waitUntil(() -> server.received().stream().anyMatch(url -> url.contains("requestpush.php")));
		print("requestPushNot", "server received " + server.received().get(server.received().size() - 1));

		game.PublishToFacebook("http://example.com/game", "Zombie vs Knife", "New high score", "I scored 1200", "http://example.com/icon.png");
		Device.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog post = (AlertDialog) ShadowDialog.getLatestDialog();
		print("PublishToFacebook", "feed dialog: " + shadowOf(post).getMessage().toString().replace('\n', ' '));
		// Confirming the dialog posts; the next print shows the last Facebook log after that.
		post.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.waitUntil(() -> true);
		print("PublishToFacebook", "after posting: " + lastLog("Facebook"));

		print("startRecording", String.valueOf(game.startRecording()));
		game.getAmplitude();
		print("getAmplitude", "amplitude = " + game.amplitude);
		game.stopRecording();
		print("stopRecording", "released");

		// Tearing the activity down logs the banner and ad manager teardown, which the print reads
		// from their tags.
		controller.pause().stop().destroy();
		print("finished", lastLog("AdLayout") + "; " + lastLog("AdManager"));
		server.stop();
	}

	private static void print(String p_call, String p_result) {
		System.out.println("[unity] " + p_call + " -> " + p_result);
	}

	private static String lastLog(String p_tag) {
		java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(p_tag);
		// Prints (nothing) when the tag has no log yet, rather than failing on an empty list.
		return logs.isEmpty() ? "(nothing)" : logs.get(logs.size() - 1).msg;
	}

	private static View findAd(MainActivity p_game) {
		return Device.find(p_game.getWindow().getDecorView(), net.adlayout.ad.AdLayout.class);
	}

	private static View findPromotion(MainActivity p_game) {
		// Takes the first ScrollView found in the window as the promotion.
		return Device.find(p_game.getWindow().getDecorView(), android.widget.ScrollView.class);
	}

	private static String describe(View p_promotion) {
		// Expects the ScrollView's single child to be the list, with each row's second child a
		// TextView holding the app text; newlines are flattened so each app prints on one line.
		ViewGroup list = (ViewGroup) ((ViewGroup) p_promotion).getChildAt(0);
		StringBuilder apps = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++)
			apps.append("[").append(((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(1)).getText().toString().replace('\n', ' ')).append("] ");
		return apps.toString();
	}
}

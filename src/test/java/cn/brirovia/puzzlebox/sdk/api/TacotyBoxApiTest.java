/*
 * Exercises TacotyBoxAPI under Robolectric. It checks which service intents or market activities
 * the launch, score and award calls start, depending on whether the box app is installed and a
 * user is logged in. It also checks how result broadcasts reach the listener registered for each
 * request kind. Each listener records its outcomes as strings in results, so order and codes are
 * compared in one list.
 */
package cn.brirovia.puzzlebox.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brarirel.tools.launcher.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import testsupport.Device;
import testsupport.PuzzleBoxApp;

@RunWith(RobolectricTestRunner.class)
public class TacotyBoxApiTest {
	private Application app;
	private Activity game;
	private final List<String> results = new ArrayList<String>();

	/**
	 * Returns a listener that appends name ok on success and name failed plus the code on failure
	 * to results.
	 */
	private TacotyBoxListener listener(final String p_name) {
		return new TacotyBoxListener() {
			public void listenerSucceed() {
				results.add(p_name + " ok");
			}

			public void launchFailed(int p_code) {
				results.add(p_name + " failed " + p_code);
			}
		};
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
		// launchListener is static, so without this reset a value left by an earlier test would
		// carry over.
		TacotyBoxAPI.launchListener = null;
	}

	/**
	 * Robolectric records started services in order; each call takes the next one and returns null
	 * when none are left.
	 */
	private Intent nextService() {
		return shadowOf(game).getNextStartedService();
	}

	@Test
	public void launchStartsTheBoxServiceOrOpensTheMarket() {
		TacotyBoxListener lis = listener("launch");
		TacotyBoxAPI.launchTacotyBox(game, lis);
		// Without the box installed, launching opens its market page instead, keeps no listener
		// and starts no service.
		Intent market = shadowOf(game).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=cn.brirovia.puzzlebox.sdk"), market.getData());
		assertNull(TacotyBoxAPI.launchListener);
		assertNull(nextService());

		// from a context that is no activity, the market page opens in a task of its own
		TacotyBoxAPI.submitScore(app, 10, listener("score"));
		market = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=cn.brirovia.puzzlebox.sdk"), market.getData());
		assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// Once the box is installed, launch starts the box service on the games page with the
		// package name and stores the listener for the result broadcast; without a score or
		// awards, neither extra is added.
		PuzzleBoxApp.install();
		TacotyBoxAPI.launchTacotyBox(game, lis);
		Intent start = nextService();
		assertEquals(PuzzleBox.ACTION_PUZZLEBOX_START, start.getAction());
		assertEquals("cn.brirovia.puzzlebox.sdk.service.PuzzleboxForClientService", start.getComponent().getClassName());
		assertEquals(PuzzleBox.ID_GAMES, start.getIntExtra(PuzzleBox.START_ITEM_ID_KEY, -5));
		assertEquals("com.brarirel.games.zombievsknife", start.getStringExtra(PuzzleBox.PACKAGE_NAME));
		assertFalse(start.hasExtra(PuzzleBox.HIGHEST_SCORE));
		assertFalse(start.hasExtra(PuzzleBox.AWARD_LIST));
		assertSame(lis, TacotyBoxAPI.launchListener);

		// A score of 0 adds no highest-score extra, while 300 with a non-empty award list adds
		// both.
		TacotyBoxAPI.launchTacotyBox(game, 0, new ArrayList<String>(), lis);
		assertFalse(nextService().hasExtra(PuzzleBox.HIGHEST_SCORE));
		TacotyBoxAPI.launchTacotyBox(game, 300, new ArrayList<String>(Arrays.asList("a1")), lis);
		Bundle extras = nextService().getExtras();
		assertEquals(300, extras.getInt(PuzzleBox.HIGHEST_SCORE));
		assertEquals(Arrays.asList("a1"), extras.getStringArrayList(PuzzleBox.AWARD_LIST));
	}

	@Test
	public void profilePageNeedsALoggedInUser() {
		PuzzleBoxApp.install();
		// With the box installed but no user info, isLogedIn is false and the profile request
		// falls back to the games page.
		assertFalse(TacotyBoxAPI.isLogedIn(game));
		TacotyBoxAPI.launchTacotyBoxProfilePage(game, listener("profile"));
		assertEquals(PuzzleBox.ID_GAMES, nextService().getIntExtra(PuzzleBox.START_ITEM_ID_KEY, -5));

		// Null and the default auto-login key both count as logged out; only another key counts as
		// logged in.
		PuzzleBoxApp.userInfo(null);
		assertFalse(TacotyBoxAPI.isLogedIn(game));
		PuzzleBoxApp.userInfo(PuzzleBox.AUTO_LOGIN_KEY_DEF);
		assertFalse(TacotyBoxAPI.isLogedIn(game));

		PuzzleBoxApp.userInfo("auto-key");
		assertTrue(TacotyBoxAPI.isLogedIn(game));
		TacotyBoxAPI.launchTacotyBoxProfilePage(game, listener("profile"));
		assertEquals(PuzzleBox.ID_PROFILE, nextService().getIntExtra(PuzzleBox.START_ITEM_ID_KEY, -5));
	}

	@Test
	public void scoresAndAwardsAreRefusedWhenInvalidAndSentOtherwise() {
		PuzzleBoxApp.install();
		ArrayList<String> awards = new ArrayList<String>(Arrays.asList("a1", "a2"));
		// Each of these calls has one invalid argument (a null context or listener, a zero score,
		// or null or empty awards), and together they must start nothing.
		TacotyBoxAPI.submitScore(null, 10, listener("score"));
		TacotyBoxAPI.submitScore(game, 0, listener("score"));
		TacotyBoxAPI.submitScore(game, 10, null);
		TacotyBoxAPI.submitAward(null, awards, listener("award"));
		TacotyBoxAPI.submitAward(game, null, listener("award"));
		TacotyBoxAPI.submitAward(game, new ArrayList<String>(), listener("award"));
		TacotyBoxAPI.submitAward(game, awards, null);
		TacotyBoxAPI.launchTacotyBox(null, listener("launch"));
		TacotyBoxAPI.launchTacotyBox(game, null);
		assertNull(nextService());

		TacotyBoxAPI.submitScore(game, 10, listener("score"));
		Intent score = nextService();
		assertEquals(PuzzleBox.ACTION_PUZZLEBOX_SAVE_SCORE, score.getAction());
		assertEquals(10, score.getIntExtra(PuzzleBox.HIGHEST_SCORE, -1));
		assertEquals("com.brarirel.games.zombievsknife", score.getStringExtra(PuzzleBox.PACKAGE_NAME));
		TacotyBoxAPI.submitAward(game, awards, listener("award"));
		Intent award = nextService();
		assertEquals(PuzzleBox.ACTION_PUZZLEBOX_SAVE_AWARD, award.getAction());
		assertEquals(awards, award.getStringArrayListExtra(PuzzleBox.AWARD_LIST));
	}

	/**
	 * Sends a result broadcast the way the box would, addressed by the game's package plus the
	 * receive suffix, with the request kind and an optional result code.
	 */
	private void result(String p_actionType, Integer p_code) {
		Intent intent = new Intent("com.brarirel.games.zombievsknife" + PuzzleBox.ACTION_PUZZLEBOX_GAME_RECEIVE_SUFFIX);
		intent.putExtra(PuzzleBox.ACTION_TYPE_KEY, p_actionType);
		if (p_code != null)
			intent.putExtra(PuzzleBox.RESULT_CODE_KEY, p_code.intValue());
		app.sendBroadcast(intent);
		Device.waitUntil(() -> true);
	}

	@Test
	public void resultBroadcastReachesTheListenerOfItsRequestKind() {
		TacotyBoxAPI.launchListener = listener("launch");
		TacotyBoxAPI.submitScoreListener = listener("score");
		TacotyBoxAPI.submitAwardListener = listener("award");
		result(PuzzleBox.ACTION_PUZZLEBOX_START, PuzzleBox.RESULT_CODE_OK);
		// As the expected list shows, a missing code is reported as failed -1 and an unknown
		// request kind reaches no listener.
		result(PuzzleBox.ACTION_PUZZLEBOX_START, null);
		result(PuzzleBox.ACTION_PUZZLEBOX_SAVE_SCORE, PuzzleBox.RESULT_CODE_FAILED);
		result(PuzzleBox.ACTION_PUZZLEBOX_SAVE_SCORE, PuzzleBox.RESULT_CODE_OK);
		result(PuzzleBox.ACTION_PUZZLEBOX_SAVE_AWARD, 7);
		result(PuzzleBox.ACTION_PUZZLEBOX_SAVE_AWARD, PuzzleBox.RESULT_CODE_OK);
		result("some.other.type", PuzzleBox.RESULT_CODE_OK);
		assertEquals(Arrays.asList("launch ok", "launch failed -1", "score failed 0", "score ok", "award failed 7", "award ok"), results);

		// An intent with a foreign action is only logged under the API's tag and adds no result.
		new TacotyBoxApiReceiver().onReceive(app, new Intent("other.action"));
		assertTrue(ShadowLog.getLogsForTag(TacotyBoxAPI.TAG).stream().anyMatch(item -> item.msg.equals("Unknown action: other.action")));
		assertEquals(6, results.size());
	}
}

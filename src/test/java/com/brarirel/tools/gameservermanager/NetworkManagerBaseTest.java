/*
 * Checks NetworkManagerBase against a local game web server that is started fresh for each test
 * and stopped after it. The tests cover leaderboard submissions and queries, login and logout, and
 * how a failed request is reported. Each test builds the manager on a set-up Activity and sets a
 * game id. It then checks both the strings the manager returns and server.received(), the URLs the
 * server saw in the order they arrived.
 */
package com.brarirel.tools.gameservermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import gameserver.GameWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerBaseTest {
	private GameWebServer server;

	@Before
	public void setUp() throws Exception {
		server = GameWebServer.start();
		// Granted before any test builds a manager on an activity.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	@Test
	public void leaderboardsAnswerWhatTheServerHoldsAndLogoutResetsTheGameToItsDefault() {
		NetworkManagerBase manager = new NetworkManagerBase(Robolectric.buildActivity(Activity.class).setup().get());
		manager.setGameId(31);
		assertTrue(manager.addToLeaderboards("ann", "10"));
		assertTrue(manager.addToLeaderboards("bob", "30", 4));
		assertTrue(manager.addToLeaderboards("cy", "20", 4));

		// Untagged and tagged entries come back together, highest score first, as name|score|
		// pairs: bob 30, cy 20, ann 10.
		assertEquals("bob|30|cy|20|ann|10|", manager.requestLeaderboards());
		// With ASC and tag 4, only the two entries submitted with that tag come back, lowest
		// first: cy 20, then bob 30.
		assertEquals("cy|20|bob|30|", manager.requestTaggedLeaderboards("ASC", 4));
		// At least one request must carry the game id 31 set above, right after the f|19|
		// fragment.
		assertTrue(server.received().stream().anyMatch(url -> url.contains("p=f|19|g|31|")));

		assertTrue(manager.login("ann"));
		assertTrue(manager.logout());
		// The logout URL still carries game 31 and ends with the name that logged in, ann,
		// followed by |p|sys.
		assertTrue(server.received().stream().anyMatch(url -> url.contains("p=f|17|g|31|") && url.endsWith("|p|ann|p|sys")));
		// After logout the manager asks under a game id the server holds no entries for, so the
		// answer is an empty string, not null.
		assertEquals("", manager.requestLeaderboards());
		// The last request shows that game id: 12345 instead of the 31 set earlier.
		assertTrue(server.received().get(server.received().size() - 1).contains("|g|12345|"));
	}

	@Test
	public void namesAreSentEncodedAndAnUnreachableServerIsNoSuccess() throws Exception {
		NetworkManagerBase manager = new NetworkManagerBase(Robolectric.buildActivity(Activity.class).setup().get());
		manager.setGameId(32);
		// The name holds a space and the | separator, so it has to be percent-encoded or it would
		// split the pipe-delimited parameter string.
		assertTrue(manager.login("joe smith|p|x"));
		// The d field goes out as the text null, and the name arrives encoded: the space becomes
		// %20 and each | becomes %7C.
		assertTrue(server.received().get(0).endsWith("|g|32|d|null|p|joe%20smith%7Cp%7Cx|p|sys"));

		// Once the server is down, the boolean calls report false and the leaderboard query gives
		// null rather than an empty string.
		server.stop();
		assertFalse(manager.addToLeaderboards("ann", "10"));
		assertFalse(manager.addToLeaderboards("ann", "10", 2));
		assertFalse(manager.login("ann"));
		assertFalse(manager.logout());
		assertNull(manager.requestLeaderboards());
	}
}

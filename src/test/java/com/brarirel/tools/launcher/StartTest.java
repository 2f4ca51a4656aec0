/*
 * Checks that the launcher and the game's own MainActivity both start and reach resumed, and that
 * the launcher's onCreate set up push notifications and GameHall. A game server is started for
 * each test to answer the push request.
 */
package com.brarirel.tools.launcher;

import static org.junit.Assert.assertTrue;

import com.brarirel.tools.GameHall.GameHall;

import gameserver.GameWebServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private GameWebServer server;

	@Before
	public void setUp() throws Exception {
		server = GameWebServer.start();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	@Test
	public void bothActivitiesStartAndTheLauncherJoinsPushAndGameHall() {
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		com.brarirel.games.zombievsknife.MainActivity game =
				Robolectric.buildActivity(com.brarirel.games.zombievsknife.MainActivity.class).setup().get();
		assertTrue(launcher.isResumed());
		assertTrue(game.isResumed());

		// the PushNotification made in onCreate
		launcher.requestPushNot("device1", "7");
		// The device and game id reach the server as the d and g query parameters.
		Device.waitUntil(() -> server.received().stream().anyMatch(url -> url.contains("requestpush.php?d=device1&g=7")));

		// GameHall got the launcher: the promotion level is saved in its files
		Device.newGameHall();
		assertTrue(new File(launcher.getFilesDir(), "promotionlevel.dat").exists());
	}
}

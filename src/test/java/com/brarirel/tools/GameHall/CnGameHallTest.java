/*
 * Tests GameHall with the CN hall chosen: setUp sets the server's promotion level to 1 before
 * building the hall and checks that the hall field holds a TacotyCNGameHall. The tests follow the
 * service intents the hall starts through the box API to open pages, send scores and flush queued
 * achievements.
 */
package com.brarirel.tools.GameHall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.brirovia.puzzlebox.sdk.api.PuzzleBox;

import com.brarirel.tools.launcher.MainActivity;

import gameserver.GameWebServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Device;
import testsupport.PuzzleBoxApp;

/** The CN hall, reached through GameHall when the server gives a promotion level other than 0. */
@RunWith(RobolectricTestRunner.class)
public class CnGameHallTest {
	private GameWebServer server;
	private Application app;
	private GameHall hall;

	@Before
	public void setUp() throws Exception {
		server = GameWebServer.start();
		// This must come before the hall is built, because the hall type is chosen from this
		// level.
		server.setPromotionLevel(1);
		app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(MainActivity.class).setup();
		hall = Device.newGameHall();
		assertTrue(Device.field(hall, "m_gamehall") instanceof TacotyCNGameHall);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	private Intent nextService() {
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void showHallOpensTheBoxOrItsProfilePage() {
		PuzzleBoxApp.install();
		// With a logged-in user, the default page opens the games page and the profile constant
		// opens the profile page.
		PuzzleBoxApp.userInfo("auto-key");
		hall.showHall();
		Intent games = nextService();
		assertEquals(PuzzleBox.ACTION_PUZZLEBOX_START, games.getAction());
		assertEquals(PuzzleBox.ID_GAMES, games.getIntExtra(PuzzleBox.START_ITEM_ID_KEY, -5));
		hall.showHall(GameHall.GAMEHALL_PAGE_PROFILE);
		assertEquals(PuzzleBox.ID_PROFILE, nextService().getIntExtra(PuzzleBox.START_ITEM_ID_KEY, -5));
	}

	@Test
	public void scoresAreSentOnlyOnlineWithTheBoxInstalled() {
		Device.online(false);
		PuzzleBoxApp.install();
		// Offline, the score is refused even with the box installed; online, both int scores and
		// numeric string scores are sent.
		assertFalse(hall.submitScore(50, new String[0]));
		Device.online(true);
		assertTrue(hall.submitScore(50, new String[0]));
		assertEquals(50, nextService().getIntExtra(PuzzleBox.HIGHEST_SCORE, -1));
		assertTrue(hall.submitScore("60", new String[0]));
		assertEquals(60, nextService().getIntExtra(PuzzleBox.HIGHEST_SCORE, -1));
		// In this hall, float scores and username-password login throw IllegalAccessError.
		try {
			hall.submitScore(1.5f, new String[0]);
			fail();
		} catch (IllegalAccessError expected) {
		}
		try {
			hall.setUser("joe", "pw");
			fail();
		} catch (IllegalAccessError expected) {
		}
	}

	@Test
	public void scoresAreNotSentWithoutTheBox() {
		Device.online(true);
		// Without the box installed, an online score is refused and no service starts.
		assertFalse(hall.submitScore(50, new String[0]));
		assertNull(nextService());
	}

	@Test
	public void achievementsQueuedOnlineAreFlushedAsOneAwardList() {
		PuzzleBoxApp.install();
		Device.online(false);
		// The achievement submitted offline is dropped, and the two online ones are sent together
		// as one award list only when flush is called.
		hall.submitAchievement("offline", new String[0]);
		Device.online(true);
		hall.submitAchievement("a1", new String[0]);
		hall.submitAchievement("a2", new String[0]);
		hall.flush();
		Intent award = nextService();
		assertEquals(PuzzleBox.ACTION_PUZZLEBOX_SAVE_AWARD, award.getAction());
		assertEquals(Arrays.asList("a1", "a2"), award.getStringArrayListExtra(PuzzleBox.AWARD_LIST));
	}
}

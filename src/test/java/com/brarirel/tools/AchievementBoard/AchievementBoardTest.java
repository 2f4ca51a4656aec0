package com.brarirel.tools.AchievementBoard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarirel.tools.launcher.MainActivity;

import gameserver.GameWebServer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class AchievementBoardTest {
	private GameWebServer server;
	private MainActivity game;

	@Before
	public void setUp() throws Exception {
		server = GameWebServer.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.setField(AchievementBoardBase.class, "m_instance", null);
		AchievementBoardBase.setActivity(game);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	@Test
	public void unlockShowsAToastAndIsKeptInTheFileOnce() throws Exception {
		AchievementBoardBase board = AchievementBoardBase.getInstance();
		// put ignores an id that is already present, so the third call leaves two entries.
		board.put("first", null, "First blood");
		board.put("second", new byte[32 * 32 * 4], "Second wind");
		board.put("first", null, "Ignored twice");
		assertEquals(2, board.size());

		board.unlock("first");
		assertNotNull(ShadowToast.getLatestToast());
		TextView message = (TextView) ((LinearLayout) ShadowToast.getLatestToast().getView()).getChildAt(1);
		assertEquals("Achievement Unlocked:\nFirst blood", message.getText().toString());
		// After the toast is reset, unlocking an already unlocked id or an unknown one shows no
		// toast.
		ShadowToast.reset();
		board.unlock("first");
		board.unlock("unknown");
		assertNull(ShadowToast.getLatestToast());

		byte[] file = Files.readAllBytes(new File(game.getFilesDir(), "achievements.dat").toPath());
		// The file holds each unlocked id as a 4-byte length followed by its bytes: 5 and then
		// first make 9 bytes, and second is absent because it was never unlocked.
		assertEquals(ByteBuffer.allocate(9).putInt(5).put("first".getBytes()).rewind(), ByteBuffer.wrap(file));
		// ToString lists the id, title, an unlocked flag of 1 or 0 and a trailing separator for
		// each entry.
		assertTrue(board.ToString().contains("first|First blood|1|"));
		assertTrue(board.ToString().contains("second|Second wind|0|"));

		// a new board reads the unlocked ids back from the file
		Device.setField(AchievementBoardBase.class, "m_instance", null);
		AchievementBoardBase reloaded = AchievementBoardBase.getInstance();
		reloaded.put("first", null, "First blood");
		assertEquals("first|First blood|1|", reloaded.ToString());
	}

	@Test
	public void achievementBoardUnlocksThroughTheGameHall() {
		// the PH hall hands its activity to the board
		Device.setField(AchievementBoardBase.class, "m_activity", null);
		Device.newGameHall();
		AchievementBoardBase.getInstance().put("hall", null, "Through the hall");
		new AchievementBoard().unlock("hall");
		assertTrue(AchievementBoardBase.getInstance().ToString().contains("hall|Through the hall|1|"));
	}
}

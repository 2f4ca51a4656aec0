package com.brarirel.tools.GameHall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarirel.tools.AppList.PromList;
import com.brarirel.tools.gameservermanager.NetworkManager;
import com.brarirel.tools.launcher.MainActivity;

import gameserver.GameWebServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Device;

/** GameHall's choice of hall, and the PH hall's jobs, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhGameHallTest {
	private GameWebServer server;
	private MainActivity game;
	private byte[] icon;

	@Before
	public void setUp() throws Exception {
		server = GameWebServer.start();
		icon = Files.readAllBytes(Paths.get("src/main/res/drawable/tacotydefault.png"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
		GameHall.setDebugLevel(1);
		GameHall.setGameId(7);
		Device.setField(PromList.class, "m_debugLevel", 2);
		// PromList keeps its app list and ready flag in a shared instance, so leftovers from an
		// earlier test are reset here.
		Device.setField(PromList.GetInstance(), "aApplication", new ArrayList<Object>());
		Device.setField(PromList.GetInstance(), "AppInfosReady", false);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/**
	 * Reads the private field that holds the hall GameHall chose.
	 */
	private IGameHallAdaptor hallOf(GameHall p_hall) {
		return (IGameHallAdaptor) Device.field(p_hall, "m_gamehall");
	}

	@Test
	public void hallTypeComesFromTheServerThenTheSavedLevelThenDefaultsToCn() throws Exception {
		// At debug level 1 with the server's default answer, the PH hall is chosen and level 0 is
		// saved as the first byte of promotionlevel.dat.
		assertTrue(hallOf(Device.newGameHall()) instanceof BrariRelGameHall);
		assertTrue(server.received().contains("http://10.0.0.50/getpromotionlevel.php?gid=7"));
		assertEquals(0, game.openFileInput("promotionlevel.dat").read());

		// Debug level 0 queries the other server path, and a level of 2 from the server gives the
		// CN hall.
		GameHall.setDebugLevel(0);
		server.setPromotionLevel(2);
		assertTrue(hallOf(Device.newGameHall()) instanceof TacotyCNGameHall);
		assertTrue(server.received().contains("http://203.0.113.10/gamehallweb/getpromotionlevel.php?gid=7"));

		// With the server stopped, the saved level decides: a saved 0 gives the PH hall, and with
		// no saved file the hall defaults to CN.
		server.stop();
		FileOutputStream saved = game.openFileOutput("promotionlevel.dat", Context.MODE_PRIVATE);
		saved.write(0);
		saved.close();
		assertTrue(hallOf(Device.newGameHall()) instanceof BrariRelGameHall);

		game.deleteFile("promotionlevel.dat");
		assertTrue(hallOf(Device.newGameHall()) instanceof TacotyCNGameHall);
	}

	/**
	 * The promotion page is the ScrollView's parent, and the result is null when no page is on
	 * screen.
	 */
	private View promotionView() {
		View scroll = Device.find(game.getWindow().getDecorView(), ScrollView.class);
		return scroll == null ? null : (View) scroll.getParent();
	}

	/**
	 * Returns the text of a row's second child, the TextView after the icon.
	 */
	private String rowText(int p_row) {
		ViewGroup list = (ViewGroup) Device.find(promotionView(), ScrollView.class).getChildAt(0);
		return ((TextView) ((ViewGroup) list.getChildAt(p_row)).getChildAt(1)).getText().toString();
	}

	@Test
	public void showHallListsThePromotedAppsOnlineAndReplacesTheView() {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.brarirel.games.kniferun";
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		shadowOf(game.getPackageManager()).installPackage(installed);
		server.addApp("Knife Run", "com.brarirel.games.kniferun", "1", "Dodge knives", icon);
		server.addApp("Zombie Chef", "com.brarirel.games.zombiechef", "0", "Cook", icon);
		Device.online(true);
		GameHall hall = Device.newGameHall();

		hall.showHall();
		// showHall first shows a progress dialog, which is dismissed once the page is up.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Device.waitUntil(() -> promotionView() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Knife Run (installed)\nDodge knives", rowText(0));
		assertEquals("Zombie Chef\nCook", rowText(1));
		// Icons are fetched per package from the server and kept in the files directory, and the
		// list itself is cached in CACHEDINFO.
		assertTrue(server.received().contains("http://10.0.0.50/icons/com.brarirel.games.zombiechef.png"));
		assertTrue(new File(game.getFilesDir(), "com.brarirel.games.zombiechef.png").length() > 0);
		assertTrue(new File(game.getFilesDir(), PromList.CACHEDINFO).exists());
		assertFalse(hall.getXProm());

		// Showing the page again detaches the earlier page before adding the new one.
		View first = promotionView();
		hall.showHall(GameHall.GAMEHALL_PAGE_XPROMOTE);
		Device.waitUntil(() -> promotionView() != null && promotionView() != first);
		assertNull(first.getParent());

		((ViewGroup) Device.find(promotionView(), ScrollView.class).getChildAt(0)).getChildAt(1).performClick();
		// Tapping the second row opens its market page; child 0 of the page is the Close button,
		// and tapping it removes the page.
		assertEquals("market://details?id=com.brarirel.games.zombiechef", shadowOf(game).getNextStartedActivity().getDataString());
		((ViewGroup) promotionView()).getChildAt(0).performClick();
		assertNull(promotionView());
		hall.showHall(GameHall.GAMEHALL_PAGE_XPROMOTE);
		Device.waitUntil(() -> promotionView() != null && !hall.getXProm());
	}

	@Test
	public void showHallOfflineUsesTheCachedListAndIcons() throws Exception {
		// A cached record holds a name, package, flag, icon address and description, each followed
		// by a bar.
		FileOutputStream cache = game.openFileOutput(PromList.CACHEDINFO, Context.MODE_PRIVATE);
		cache.write("Cached Game|com.brarirel.games.cached|0|http://10.0.0.50/icons/cached.png|From cache|".getBytes());
		cache.close();
		FileOutputStream cachedIcon = game.openFileOutput("com.brarirel.games.cached.png", Context.MODE_PRIVATE);
		cachedIcon.write(icon);
		cachedIcon.close();
		Device.online(false);
		GameHall hall = Device.newGameHall();

		hall.showHall(GameHall.GAMEHALL_PAGE_XPROMOTE);
		Device.waitUntil(() -> promotionView() != null);
		assertEquals("Cached Game\nFrom cache", rowText(0));
		// Offline, neither the list nor any icon is requested from the server.
		assertFalse(server.received().stream().anyMatch(url -> url.contains("getapplist") || url.contains("/icons/")));
	}

	/** Shows the cross-promotion page with a fresh app list, waits for it, closes it and gives its rows. */
	private List<String> showAppList(GameHall p_hall) {
		// Resets the shared list and ready flag so the page is rebuilt from a new download or from
		// the cache.
		Device.setField(PromList.GetInstance(), "aApplication", new ArrayList<Object>());
		Device.setField(PromList.GetInstance(), "AppInfosReady", false);
		p_hall.showHall(GameHall.GAMEHALL_PAGE_XPROMOTE);
		Device.waitUntil(() -> promotionView() != null && !p_hall.getXProm());
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < ((ViewGroup) Device.find(promotionView(), ScrollView.class).getChildAt(0)).getChildCount(); i++)
			rows.add(rowText(i));
		((ViewGroup) promotionView()).getChildAt(0).performClick();
		return rows;
	}

	@Test
	public void aFailedOrBrokenListDownloadOrAnEmptyCacheStillShowsTheHall() throws Exception {
		String cached = "Cached Game|com.brarirel.games.cached|0|http://10.0.0.50/icons/cached.png|From cache|";
		FileOutputStream cache = game.openFileOutput(PromList.CACHEDINFO, Context.MODE_PRIVATE);
		cache.write(cached.getBytes());
		cache.close();
		Device.online(true);
		GameHall hall = Device.newGameHall();
		// The server is stopped after the hall is made, so the download fails: the page shows no
		// rows and the cached file is left unchanged.
		server.stop();
		assertEquals(Collections.emptyList(), showAppList(hall));
		assertEquals(cached, new String(Files.readAllBytes(new File(game.getFilesDir(), PromList.CACHEDINFO).toPath())));

		server = GameWebServer.start();
		// A description containing a bar splits the record, so only Half reaches the row.
		server.addApp("Split", "com.brarirel.games.split", "0", "Half|of a reply", icon);
		assertEquals(Arrays.asList("Split\nHalf"), showAppList(Device.newGameHall()));

		// Offline with an empty cache file, the page is still shown, but with no rows.
		game.openFileOutput(PromList.CACHEDINFO, Context.MODE_PRIVATE).close();
		Device.online(false);
		assertEquals(Collections.emptyList(), showAppList(Device.newGameHall()));
	}

	@Test
	public void aRecreatedLauncherActivityGetsTheHallsViews() {
		Device.online(false);
		GameHall hall = Device.newGameHall();
		// A hall made before the launcher activity is recreated still puts its page on the new
		// activity's window.
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
		hall.showHall(GameHall.GAMEHALL_PAGE_XPROMOTE);
		Device.waitUntil(() -> promotionView() != null);
	}

	@Test
	public void profilePageShowsNothingAndClosesTheLoadingDialog() {
		GameHall hall = Device.newGameHall();
		// For the PH hall the profile page adds no view, but the dialog still closes and getXProm
		// turns false.
		hall.showHall(GameHall.GAMEHALL_PAGE_PROFILE);
		Device.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && !hall.getXProm());
		assertNull(promotionView());
	}

	@Test
	public void scoresBecomeLeaderboardEntriesWithTheDefaultTags() {
		GameHall hall = Device.newGameHall();
		// Each entry carries a board, score, tag and fixed last field. A missing or null board
		// becomes 0, and a missing or non-numeric tag becomes 0, so 6 with tags board and top
		// gives board, 6, 0.
		assertTrue(hall.submitScore("42", new String[] { "board", "5" }));
		assertTrue(hall.submitScore(17, new String[0]));
		assertTrue(hall.submitScore(3.5f, new String[] { null, "2" }));
		// Adding through NetworkManager directly produces the same entry form as the hall's
		// submits.
		new NetworkManager(game).addToLeaderboards("board", "99");
		assertTrue(hall.submitScore("5", null));
		assertTrue(hall.submitScore(6, new String[] { "board", "top" }));
		Device.waitUntil(() -> entries().size() == 6);
		assertTrue(entries().contains("p|0|p|5|p|0|p|sys"));
		assertTrue(entries().contains("p|board|p|6|p|0|p|sys"));
		assertTrue(entries().contains("p|board|p|42|p|5|p|sys"));
		assertTrue(entries().contains("p|0|p|17|p|0|p|sys"));
		assertTrue(entries().contains("p|0|p|3.5|p|2|p|sys"));
		assertTrue(entries().contains("p|board|p|99|p|0|p|sys"));
	}

	/**
	 * Picks the leaderboard requests from the server's log and keeps each one from its first p
	 * field on, without the leading bar.
	 */
	private java.util.List<String> entries() {
		java.util.List<String> entries = new ArrayList<String>();
		for (String url : server.received())
			if (url.contains("menueweb.php?p=f|13|"))
				entries.add(url.substring(url.indexOf("|p|") + 1));
		return entries;
	}

	@Test
	public void setUserLogsInForTheGameId() {
		GameHall hall = Device.newGameHall();
		assertTrue(hall.setUser("joe", "secret"));
		// The login request carries game id 7 and ends with the username field.
		assertTrue(server.received().stream().anyMatch(url -> url.contains("p=f|0|g|7|") && url.endsWith("|p|joe|p|sys")));
	}
}

/*
 * Tests how AdMeta loads an ad. A plain load opens AdActivity on the ad URL. With directLoad set,
 * load first fetches that URL and opens the page only when a body comes back. downloadBytes reads
 * a body of unknown length and gives up on a server that never answers. The last test runs its own
 * socket server on the loopback address instead of the game server.
 */
package com.welvefen.adlib_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gameserver.GameWebServer;
import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class AdMetaTest {
	@Test
	public void loadStartsTheAdPageItsStyleAsksFor() {
		Application app = RuntimeEnvironment.getApplication();
		AdMeta ad = new AdMeta(app);
		ad.setAdUrl("http://ads.example/page");
		ad.setAdKey("key-1");
		// With style 1, load starts the ad page straight at the ad URL.
		ad.setAdStyle(1);
		ad.load();
		Intent[] started = new Intent[1];
		// The one-element array lets the lambda keep the intent it polled, since a local captured
		// by a lambda must be effectively final.
		Device.waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(AdActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals(Uri.parse("http://ads.example/page"), started[0].getData());
	}

	@Test
	public void directLoadFetchesTheAdAddressAndStartsTheAdPageOnlyForABody() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		GameWebServer server = GameWebServer.start();
		// This flag is static, so finally resets it and later tests see the default.
		AdUtil.directLoad = true;
		try {
			// Registers an app with a two-byte icon, so that its icon address answers with a body.
			server.addApp("Knife", "com.example.knife", "1", "Throw", new byte[] { 'a', 'd' });
			AdMeta empty = new AdMeta(app);
			empty.setAdUrl("http://ads.example/empty");
			empty.setAdStyle(2);
			loadAndWait(empty);
			// The empty page sends no body back, so no activity starts.
			assertNull(shadowOf(app).getNextStartedActivity());

			String iconAddress = "http://10.0.0.50/icons/com.example.knife.png";
			AdMeta ad = new AdMeta(app);
			ad.setAdUrl(iconAddress);
			ad.setAdStyle(2);
			loadAndWait(ad);
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(Uri.parse(iconAddress), started.getData());
			// Both fetches reached the server in order, and nothing else was requested.
			assertEquals(Arrays.asList("http://ads.example/empty", iconAddress),
					server.received());
		} finally {
			AdUtil.directLoad = false;
			server.stop();
		}
	}

	@Test
	public void downloadBytesReadsABodyOfUnknownLengthAndGivesUpOnAStalledServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Port 0 picks a free port; the socket listens on loopback only.
		try (ServerSocket images = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket answered = images.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(answered.getInputStream()));
					// Reads the request headers up to the blank line before answering.
					while (!request.readLine().isEmpty()) {
					}
					// no Content-Length: the body ends when the connection closes
					answered.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nicon".getBytes());
					// Closing the output side ends the body, because no length was given.
					answered.shutdownOutput();
					// The second connection is accepted but never answered, so downloadBytes is
					// left waiting until it gives up.
					try (Socket stalled = images.accept()) {
						stalled.getInputStream().read();
					}
				} catch (Exception e) {
					// the test ends
				}
			}).start();
			String address = "http://127.0.0.1:" + images.getLocalPort();
			AdMeta ad = new AdMeta(app);
			assertEquals("icon", new String(ad.downloadBytes(app, address + "/chunk.png", false)));
			// Runs off the test thread under a 20-second cap, so a download that never gives up
			// fails the test instead of hanging it; a stall must give null.
			assertNull(CompletableFuture.supplyAsync(() -> ad.downloadBytes(app, address + "/stalled.png", false))
					.get(20, TimeUnit.SECONDS));
		}
	}

	/** load(), then waits for the AdLoadThread it starts to finish. */
	private static void loadAndWait(AdMeta p_ad) throws InterruptedException {
		p_ad.load();
		// Joins every live AdLoadThread, so the background fetch started by load has finished
		// before the caller checks for started activities.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof AdLoadThread)
				thread.join();
	}
}

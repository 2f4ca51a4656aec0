package com.welvefen.adlib_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;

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
		ad.setAdStyle(1);
		ad.load();
		Intent[] started = new Intent[1];
		Device.waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(AdActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals(Uri.parse("http://ads.example/page"), started[0].getData());
	}

	@Test
	public void directLoadFetchesTheAdAddressAndStartsTheAdPageOnlyForABody() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		GameWebServer server = GameWebServer.start();
		AdUtil.directLoad = true;
		try {
			server.addApp("Knife", "com.example.knife", "1", "Throw", new byte[] { 'a', 'd' });
			AdMeta empty = new AdMeta(app);
			empty.setAdUrl("http://ads.example/empty");
			empty.setAdStyle(2);
			loadAndWait(empty);
			assertNull(shadowOf(app).getNextStartedActivity());

			String iconAddress = "http://10.0.0.50/icons/com.example.knife.png";
			AdMeta ad = new AdMeta(app);
			ad.setAdUrl(iconAddress);
			ad.setAdStyle(2);
			loadAndWait(ad);
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(Uri.parse(iconAddress), started.getData());
			assertEquals(Arrays.asList("http://ads.example/empty", iconAddress),
					server.received());
		} finally {
			AdUtil.directLoad = false;
			server.stop();
		}
	}

	/** load(), then waits for the AdLoadThread it starts to finish. */
	private static void loadAndWait(AdMeta p_ad) throws InterruptedException {
		p_ad.load();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof AdLoadThread)
				thread.join();
	}
}

package com.welvefen.adlib_android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}

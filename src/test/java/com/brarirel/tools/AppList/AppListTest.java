/*
 * Checks that AppList, after GetAppList reads the activity's package manager, reports a package as
 * installed only when it is present and lacks the system flag.
 */
package com.brarirel.tools.AppList;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {
	/**
	 * Registers a fake package with the given application flags in Robolectric's package manager
	 * so the list sees it as installed.
	 */
	private static void install(Activity p_activity, String p_package, int p_flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = p_package;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = p_package;
		info.applicationInfo.flags = p_flags;
		shadowOf(p_activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void keepsInstalledPackagesThatAreNotSystemOnes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		install(activity, "com.example.user", 0);
		install(activity, "com.example.system", ApplicationInfo.FLAG_SYSTEM);
		AppList list = new AppList();
		list.SetCurrentActivity(activity);
		list.GetAppList();
		assertTrue(list.CheckInstalled("com.example.user"));
		// A system package and a package that was never installed both read as not installed.
		assertFalse(list.CheckInstalled("com.example.system"));
		assertFalse(list.CheckInstalled("com.example.missing"));
	}
}

package com.welvefen.adlib_android;

import android.os.Environment;

/**
 * Stand-in for the ad library's check that download ads can be stored.
 */
final class AdEnvironment {
	static boolean isAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}

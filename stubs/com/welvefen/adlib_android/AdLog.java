package com.welvefen.adlib_android;

import android.util.Log;

/**
 * Stand-in for the ad library's logger.
 */
final class AdLog {
	private static final String TAG = "AdLib";

	static void debug(String message) {
		Log.d(TAG, message);
	}

	static void warn(String message) {
		Log.w(TAG, message);
	}

	static void error(String message) {
		Log.e(TAG, message);
	}
}

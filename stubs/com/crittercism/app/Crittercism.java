package com.crittercism.app;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Crittercism crash-reporting library: it only logs that it was started.
 */
public class Crittercism
{
	public static void init(Activity p_activity, String p_appId)
	{
		Log.i("Crittercism", "Crash reporting started for " + p_appId);
	}
}

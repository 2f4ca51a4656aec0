package net.adlayout.ad.manager;

import android.util.Log;

/**
 * Stand-in for the ad network's manager: it only logs that it was shut down.
 */
public class AdManager
{
	public static void onDestroy()
	{
		Log.i("AdManager", "Ad manager destroyed");
	}
}

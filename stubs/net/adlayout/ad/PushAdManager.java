package net.adlayout.ad;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad network's push-ad manager: it only logs the request.
 */
public class PushAdManager
{
	public PushAdManager(Context p_context)
	{
	}

	public void getAdOrRecommendAppsForPush(int p_id, String p_event)
	{
		Log.i("PushAdManager", "Push ad requested: " + p_id + " " + p_event);
	}
}

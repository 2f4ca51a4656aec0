package com.tacotysh.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics agent: it only logs the sessions it is told of.
 */
public class TacotyAgent
{
	public static void onResume(Context p_context, String p_key)
	{
		Log.i("TacotyAgent", "Session resumed for " + p_key);
	}

	public static void onPause(Context p_context, String p_key)
	{
		Log.i("TacotyAgent", "Session paused for " + p_key);
	}
}

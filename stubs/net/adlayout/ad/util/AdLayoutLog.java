package net.adlayout.ad.util;

import android.util.Log;

/**
 * Stand-in for the ad network's log switch.
 */
public class AdLayoutLog
{
	public static void setDebug(boolean p_debug)
	{
		Log.i("AdLayoutLog", "Ad debug log " + (p_debug ? "on" : "off"));
	}
}

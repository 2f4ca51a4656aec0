/*
 * Registers a device for push messages by sending its device id, game id and language as a
 * URL-encoded query on a background thread. The static debug level is shared by all instances and
 * picks which server is asked. The activity is used only to name the package in the log line.
 */
package com.brarirel.tools.notifications;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Registers this device for the game's push messages with the game server.
 */
public class PushNotification
{
	private static int m_debugLevel = 2;
	private Activity m_activity = null;

	public PushNotification(Activity p_activity)
	{
		m_activity = p_activity;
	}

	public static void setDebugLevel(int p_lvl)
	{
		m_debugLevel = p_lvl;
	}

	/**
	 * Sends the registration on a worker thread; the server's answer is only logged.
	 */
	public void requestPush(final String p_deviceId, final String p_gid, final String p_language)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// String.valueOf turns a null argument into the text null instead of throwing,
					// so a missing value is still sent.
					String query = "d=" + URLEncoder.encode(String.valueOf(p_deviceId), "UTF-8")
							+ "&g=" + URLEncoder.encode(String.valueOf(p_gid), "UTF-8")
							+ "&l=" + URLEncoder.encode(String.valueOf(p_language), "UTF-8");
					URL requestUrl;
					// Debug level 0 selects one server and any other level the other, and the
					// default level is 2.
					if (m_debugLevel == 0)
						requestUrl = new URL("http://203.0.113.10/menueweb/requestpush.php?" + query);
					else
						requestUrl = new URL("http://10.0.0.50/requestpush.php?" + query);

					BufferedReader reader = new BufferedReader(new InputStreamReader(requestUrl.openStream()));
					String response = "";
					String line;
					while ((line = reader.readLine()) != null)
						response += line;
					reader.close();
					Log.d("PushNotification", "Push registration for " + m_activity.getPackageName() + " answered: " + response);
				}
				catch (Exception e)
				{
					Log.e("PushNotification", "Push registration failed", e);
				}
			}
		}).start();
	}
}

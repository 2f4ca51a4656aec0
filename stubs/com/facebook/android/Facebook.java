package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Stand-in for the Facebook sign-in and sharing service, which can't be reached here: authorize
 * completes at once, the feed dialog is a plain AlertDialog showing the post, and logout ends the
 * session.
 */
public class Facebook
{
	public static final int FORCE_DIALOG_AUTH = -1;

	private String m_appId;
	private boolean m_sessionOpen = false;

	public interface DialogListener
	{
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	public Facebook(String p_appId)
	{
		m_appId = p_appId;
	}

	public void authorize(Activity p_activity, String[] p_permissions, int p_activityCode, DialogListener p_listener)
	{
		// Unlike the Facebook SDK, which shows a sign-in screen and answers later, this stub calls
		// onComplete at once with an empty Bundle holding no token.
		m_sessionOpen = true;
		Log.i("Facebook", "Authorized app " + m_appId);
		p_listener.onComplete(new Bundle());
	}

	public void authorizeCallback(int p_requestCode, int p_resultCode, Intent p_data)
	{
		Log.i("Facebook", "Authorize callback " + p_requestCode + "/" + p_resultCode);
	}

	public void dialog(Context p_context, String p_action, final Bundle p_parameters, final DialogListener p_listener)
	{
		String message = p_parameters.getString("name") + "\n" + p_parameters.getString("caption") + "\n"
				+ p_parameters.getString("description") + "\n" + p_parameters.getString("link") + "\n"
				+ p_parameters.getString("picture");
		// A plain AlertDialog here; the SDK loads its web dialog instead.
		new AlertDialog.Builder(p_context)
				.setIcon(R.drawable.facebook_icon)
				.setTitle(p_action)
				.setMessage(message)
				.setPositiveButton("Share", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface p_dialog, int p_which)
					{
						Log.i("Facebook", "Posted to feed: " + p_parameters.getString("link"));
						p_listener.onComplete(p_parameters);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface p_dialog, int p_which)
					{
						p_listener.onCancel();
					}
				})
				.show();
	}

	public void logout(Context p_context) throws MalformedURLException, IOException
	{
		if (m_sessionOpen)
			Log.i("Facebook", "Logged out of app " + m_appId);
		m_sessionOpen = false;
	}
}

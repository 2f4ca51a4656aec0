package com.brarirel.tools.gameservermanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Builds pipe-separated GET requests to a score server and reads each reply as one string. Game id
 * and debug level are static, so all instances share them.
 */
public class NetworkManagerBase
{
	// Function identifiers
	public final static int AddLeaderboardsEntry = 13; 
	public final static int GetLeaderboards = 12; 		
	public final static int GetTaggedLeaderboards = 19; 
	public final static int Login = 0; 		
	public final static int Logout = 17;
	
	// Debug related specs
	private static int mDebugLevel = -1;
	
	// Game specs
	private static final int DEFAULT_GAME_ID = 12345;
	/**
	 * logout resets this to DEFAULT_GAME_ID for every instance.
	 */
	private static int mGameId = DEFAULT_GAME_ID;
	
	// The main activity
	private Activity mMainActivity = null;	
	/**
	 * getDeviceId needs the READ_PHONE_STATE permission.
	 */
	private String mDeviceId = null;
	/**
	 * Sent as the last parameter of every request.
	 */
	private String mTo = null;
	private String mDefaultUser = null;
	
	// The leaderboards request details
	private String mLeaderboardsOrder = "DESC";
	private int mLeaderboardsStart = 0;
	private int mLeaderboardsEnd = 50;
	
	// Method for setting the debug mode for NetworkManager
	public void setDebugLevel (int pLevel)
	{
		// Only level 0 selects the first server address; any other value, including the default
		// -1, selects the second.
		mDebugLevel = pLevel;
	}

	// Method for setting the game id
	public void setGameId (int pId)
	{
		mGameId = pId;
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public NetworkManagerBase (Activity pActivity)
	{
		// Set the main activity
		mMainActivity = pActivity;
		
	    // Get the telephony manager
	    final TelephonyManager telephonyManager = (TelephonyManager) mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
	    
	    // Get the device id
	    mDeviceId  = telephonyManager.getDeviceId();
	    
	    // Set the reply address
	    mTo = "sys";
	}
	
	private String executeRequest (URL pRequestUrl)
	{
		// Lines are joined without separators, so a reply of "1" and "2" on two lines reads as
		// "12". An empty string means the server answered with nothing.
		String msgReply="";
		
		try
		{
			InputStream is = pRequestUrl.openStream();

            DataInputStream dis = new DataInputStream(new BufferedInputStream(is));

            String s;
            while ((s = dis.readLine()) != null)
            {
                msgReply = msgReply + s;
            }
            dis.close();
		} 
		catch (IOException e)
		{			
			e.printStackTrace();
			// No reply at all, which callers must not take for the server's empty answer
			msgReply = null;
		}			
		
		return msgReply;
	}

	/**
	 * Example: login("bob") with game 12345 builds "...?p=f|0|g|12345|d|<device id>|p|bob|p|sys".
	 * Only pParams are Uri-encoded; the device id and pTo are appended as they are. Returns null
	 * when the string is not a valid URL.
	 */
	private URL getRequestUrl (int pFunctionId, int pGameID, String pTo, String [] pParams)
	{
		URL requestURL = null;
		String requestString;
		
		// Check for debug mode
		if (mDebugLevel == 0)
			requestString = "http://203.0.113.10/menueweb/menueweb.php?p=";
    	else
			requestString = "http://10.0.0.50/menueweb.php?p=";

		// Create the request string
		requestString += "f|" + Integer.toString (pFunctionId);
		requestString += "|g|" + pGameID;
		requestString += "|d|" + mDeviceId;

		// Check if there are any parameters to be added
		if (pParams != null)
		{
			for (int i = 0; i < pParams.length; i++)
			{
				requestString += "|p|" + Uri.encode (pParams [i]);
			}
		}
		
		// Destination address
		requestString += "|p|" + pTo;
		
		try
		{
			requestURL = new URL (requestString);
		} 
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}		
			
		return requestURL;
	}
	
	public String requestLeaderboards ()
	{
		String leaderboardsString = null;

		// Build the leaderboards request
		String [] param = new String [] { 
				mLeaderboardsOrder,
				Integer.toString (mLeaderboardsStart),
				Integer.toString (mLeaderboardsEnd) };
				
		// Start, end and the DESC order are fixed here; requestTaggedLeaderboards takes the order
		// from the caller and adds the tag last.
		URL request = getRequestUrl(GetLeaderboards, mGameId, mTo, param);
		
		// Execute the request
		leaderboardsString = executeRequest(request);
	
		return leaderboardsString;
	}
	
	public String requestTaggedLeaderboards (String pOrder, int pTag)
	{
		String taggedleaderboardsString = null;

		// Build the tagged leaderboards request
		String [] param = new String [] { 
				pOrder,
				Integer.toString (mLeaderboardsStart),
				Integer.toString (mLeaderboardsEnd),
				Integer.toString (pTag) };
				
		URL request = getRequestUrl(GetTaggedLeaderboards, mGameId, mTo, param);
		
		// Execute the request
		taggedleaderboardsString = executeRequest(request);
	
		return taggedleaderboardsString;
	}

	public boolean login (String pUsername)
	{
		boolean isLoginSuccessful = false;
		
		// Remember the username (this is needed when we logout)
		mDefaultUser = pUsername;

		String [] param = new String [] { 
				mDefaultUser };
				
		URL request = getRequestUrl(Login, mGameId, mTo, param);
		
		// Check for login success
		String requestReply = executeRequest(request);
		// Succeeds only when the reply is exactly the game id as text; a null reply fails.
		if (Integer.toString(mGameId).equalsIgnoreCase(requestReply))
		{
			isLoginSuccessful = true;
		}
	
		return isLoginSuccessful;
	}
	
	public boolean logout ()
	{
		boolean isLogoutSuccessful = false;
		
		String [] param = new String [] { 
				mDefaultUser };
				
		URL request = getRequestUrl(Logout, mGameId, mTo, param);
		
		// Check for logout success
		String requestReply = executeRequest(request);
		// An empty reply means success. Any other reply, including null, keeps the user and the
		// game id.
		if ("".equals(requestReply))
		{
			isLogoutSuccessful = true;
			
			// now reset the variables to default settings
			mGameId = DEFAULT_GAME_ID;
			mDefaultUser = null;
		}
	
		return isLogoutSuccessful;
	}
	
	public boolean addToLeaderboards (String pName, String pValue)
	{
		boolean isAddSuccessful = false;
		
		String [] param = new String [] { pName, pValue };
				
		URL request = getRequestUrl(AddLeaderboardsEntry, mGameId, mTo, param);
		
		// Check for add to leader boards success
		String requestReply = executeRequest(request);
		// "1", any other non-empty reply, and null all count as failure.
		if ("".equals(requestReply))
		{
			isAddSuccessful = true;
		}
		else if ("1".equals(requestReply))
		{
			isAddSuccessful = false;
		}
	
		return isAddSuccessful;
	}

	
	public boolean addToLeaderboards (String pName, String pValue, int pTag)
	{
		boolean isAddSuccessful = false;
		
		String [] param = new String [] { pName, pValue, Integer.toString(pTag) };
				
		URL request = getRequestUrl(AddLeaderboardsEntry, mGameId, mTo, param);
		
		// Check for add to leader boards success
		String requestReply = executeRequest(request);
		if ("".equals(requestReply))
		{
			isAddSuccessful = true;
		}
		else if ("1".equals(requestReply))
		{
			isAddSuccessful = false;
		}
	
		return isAddSuccessful;
	}
}

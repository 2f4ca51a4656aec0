/*
 * Routes leaderboard scores to the GameHall singleton instead of the base class's HTTP request,
 * sending the value first with name and tag as extras; the two-argument form sends tag "0".
 */
package com.brarirel.tools.gameservermanager;

import android.app.Activity;

import com.brarirel.tools.GameHall.GameHall;

public final class NetworkManager extends NetworkManagerBase
{
	public NetworkManager (Activity pActivity)
	{
		super (pActivity);
	}

	@Override
	public boolean addToLeaderboards (String pName, String pValue)
	{
		return GameHall.getInstance().submitScore(pValue, new String [] { pName, "0" });
	}
	
	@Override
	public boolean addToLeaderboards (String pName, String pValue, int pTag)
	{
		return GameHall.getInstance().submitScore(pValue, new String [] { pName, Integer.toString(pTag) });
	}
}

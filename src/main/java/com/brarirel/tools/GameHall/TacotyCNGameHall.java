/*
 * Adapts the hall interface to the TacotyBox SDK. showHall launches the box or its profile page,
 * and scores go straight to the SDK. Achievement ids are queued until flush sends them in one
 * call. setCurrentActivity must run first, since SDK calls, the connectivity check and the package
 * lookup all use the stored activity. Score submission needs a connection and the SDK package
 * installed; queuing an achievement needs only a connection. Float scores and setUser throw
 * IllegalAccessError.
 */
package com.brarirel.tools.GameHall;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.brirovia.puzzlebox.sdk.api.TacotyBoxAPI;
import cn.brirovia.puzzlebox.sdk.api.TacotyBoxListener;

import java.util.ArrayList;
import java.util.List;

public class TacotyCNGameHall implements IGameHallAdaptor {
	
	private static final String GAMEHALL_APP_PACKAGENAME = "cn.brirovia.puzzlebox.sdk";

	private Activity m_currentActivity = null;
	/**
	 * Null when nothing is queued; created on the first queued id and reset to null by flush.
	 */
	private ArrayList<String> m_awardIds = null;
	
	/**
	 * Linear scan of installed packages, matching the name without regard to case.
	 */
	private boolean TacotyBoxAppExists() {
		// get list of all packages
		  List<PackageInfo> packs = m_currentActivity.getPackageManager().getInstalledPackages(0);
		  boolean found = false;
		  for(int i=0; i< packs.size(); i++)
		  {
		     PackageInfo p = packs.get(i);
		     if(p.packageName.equalsIgnoreCase(GAMEHALL_APP_PACKAGENAME)){
		    	 found = true;
		    	 break;
		     }
		  }
		  return found;
	}
	
	@Override
	public void setDebugLevel(int p_lvl) {}

	@Override
	public boolean isGameHallAvailable() {
		// Always reports the hall as unavailable.
		return false;
	}

	@Override
	public void setCurrentActivity(Activity p_activity) {
		m_currentActivity = p_activity;
	}

	@Override
	public void showHall() {
		// The default page is the cross-promotion page, so the main box opens rather than the profile.
		showHall(GameHall.GAMEHALL_PAGE_DEFAULT);
	}
	
	@Override
	public void showHall(int p_defaultPage) {
		TacotyBoxListener listener = new TacotyBoxListener(){

			@Override
			public void listenerSucceed() {
			}

			@Override
			public void launchFailed(int resultCode) {
			}

		};
		// Only the cross-promotion value (1) opens the main box; 0 or any other value, such as 5,
		// opens the profile page.
		switch(p_defaultPage) {
		case GameHall.GAMEHALL_PAGE_XPROMOTE:
			TacotyBoxAPI.launchTacotyBox(m_currentActivity, listener);
			break;
		case GameHall.GAMEHALL_PAGE_PROFILE:
		default:
			TacotyBoxAPI.launchTacotyBoxProfilePage(m_currentActivity, listener);
			break;
		}
	}

	@Override
	public boolean submitAchievement(String p_id, String[] p_tags) {
		// Without a connection the id is not queued, so a later flush never sends it.
		if (hasConnection()) {
			if (m_awardIds == null)
				m_awardIds = new ArrayList<String>();
			m_awardIds.add(p_id);
		}
		// Returns false whether or not the id was queued.
		return false;
	}

	/**
	 * Checks wifi, then mobile, then the active network; the first one connected returns true.
	 */
	public boolean hasConnection() {
		ConnectivityManager cm = (ConnectivityManager)
			m_currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetwork != null && wifiNetwork.isConnected())
			return true;
		NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileNetwork != null && mobileNetwork.isConnected())
			return true;
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected())
			return true;
		return false;
	}
	
	public boolean submitScore(String p_score, String[] p_tags) {
		boolean submitted = false;
		if (hasConnection() && TacotyBoxAppExists()) {
		TacotyBoxListener listener = new TacotyBoxListener(){
			@Override
			public void listenerSucceed() {}
			@Override
			public void launchFailed(int resultCode) {}
		};
		// The string must be a plain integer: "12.5" makes parseInt throw NumberFormatException in
		// the caller.
		TacotyBoxAPI.submitScore(m_currentActivity, Integer.parseInt(p_score), listener);
		// True once the SDK call is made, not when the listener reports success.
		submitted = true;
		}
		return submitted;
	}
	
	public boolean submitScore(int p_score, String[] p_tags) {
		boolean submitted = false;
		if (hasConnection() && TacotyBoxAppExists()) {
		TacotyBoxListener listener = new TacotyBoxListener(){
			@Override
			public void listenerSucceed() {}
			@Override
			public void launchFailed(int resultCode) {}
		};
		TacotyBoxAPI.submitScore(m_currentActivity, p_score, listener);
		submitted = true;
		}
		return submitted;
	}
	
	public boolean submitScore(float p_score, String[] p_tags) {
		throw new IllegalAccessError();
	}
	
	public boolean setUser(int p_gid, String p_username, String p_password) {
		throw new IllegalAccessError();
	}
	
	public void flush()
	{
		// Sends every id queued since the last flush. A null list means nothing is queued.
		if (m_awardIds != null) {
			TacotyBoxAPI.submitAward(m_currentActivity, m_awardIds, new TacotyBoxListener() {
				@Override
				public void listenerSucceed() {}
				@Override
				public void launchFailed(int resultCode) {}
			});
			// Dropped after handing to the SDK; the next queued id starts a new list.
			m_awardIds = null;
		}
	}
}

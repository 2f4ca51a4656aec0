/*
 * Shows a cross-promotion view built from a promoted app list, and forwards scores and logins to a
 * network manager. setCurrentActivity must run first: it stores the activity that every UI-thread
 * post uses and creates the network manager that score submission and setUser rely on. showHall
 * posts a loading dialog to the UI thread. A worker thread then builds the promotion viewer, posts
 * its view onto the activity, clears the wrapper's pending-show flag and posts the dialog's
 * dismissal. Each submitScore overload starts its own thread, normalises the two tags and returns
 * true before the upload runs.
 */
package com.brarirel.tools.GameHall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewManager;

import com.brarirel.tools.AchievementBoard.AchievementBoardBase;
import com.brarirel.tools.AppList.Application;
import com.brarirel.tools.AppList.PromList;
import com.brarirel.tools.gameservermanager.NetworkManagerBase;
import com.brarirel.tools.xpromotionlib.XPromotionView;

import java.util.ArrayList;

public class BrariRelGameHall implements IGameHallAdaptor {
	
	// Constants
	public static final String TAG = "BrariRelGameHall";
	
	// Private members
	private int m_debugLevel = 2;
	private Activity m_currentActivity = null;
	/**
	 * Built on the first cross-promotion show and reused, so later shows keep the app list loaded
	 * that first time.
	 */
	XPromotionView m_promotionViewer = null;
	/**
	 * The view last returned by showXPromotionView, kept so the next show can detach it before
	 * adding a new one.
	 */
	private View m_promotionView = null;
	private NetworkManagerBase m_networkManager = null;
	private boolean m_isGameHallAvailable = false;
	/**
	 * Written before the worker starts; the worker reads it to pick the page.
	 */
	private int m_activeGameHallPage = -1;
	private ProgressDialog m_dialog = null;
	/**
	 * Nothing here resets it, so only the first showHall call builds the dialog; later calls still
	 * post a dismiss for that same dialog.
	 */
	private boolean m_dialogHasShown = false;
	
	/**
	 * Nothing is queued by this hall, so there is nothing to send.
	 */
	public void flush()
	{
	}
	
	/**
	 * Shows the gamehall.
	 */
	public void showHall() 
	{
		showHall(GameHall.GAMEHALL_PAGE_DEFAULT);
	}
	
	public boolean isGameHallAvailable()
	{
		// No code in this class assigns true, so this returns false.
		return m_isGameHallAvailable;
	}
	
	public void showHall(int p_defaultPage) 
	{
		// Show loading dialog
		m_currentActivity.runOnUiThread(new Runnable() 
		{
            public void run() 
            {
            	if(!m_dialogHasShown)
            	{
            		m_dialogHasShown = true;
            		m_dialog = new ProgressDialog(m_currentActivity, 0);
            		m_dialog.setIndeterminate(true);
            		m_dialog.setTitle("Game Hall");
            		m_dialog.setMessage("Loading app list");
            		m_dialog.show();
            	}
            }
		});
		
		// Set the current active game hall page
		m_activeGameHallPage = p_defaultPage;
		
		// Start a thread to load promotion page
		Thread startGameHall = new Thread(new Runnable()
		{
            public void run() 
            {
            	// Initialize or show view
        		switch(m_activeGameHallPage)
            	{
            	// Only the cross-promotion page does work; profile and any other value fall
            	// through, yet still clear the pending flag and dismiss the dialog.
            	case GameHall.GAMEHALL_PAGE_XPROMOTE:
            		
            		// Delete current xpromote view to refresh
            		if(m_promotionView != null)
            		{
            			// Delete current promotion view
            			m_currentActivity.runOnUiThread(new Runnable() 
                		{
                            public void run() 
                            {
                            	// Its Close button may have removed it already
                            	if(m_promotionView.getParent() != null)
                            		((ViewManager)m_promotionView.getParent()).removeView(m_promotionView);
                            }
                		});
            		}
            		
            		// Create promotionviewer if it doesn't exist
                	if(m_promotionViewer == null)
                	{
                		m_promotionViewer = new XPromotionView(m_currentActivity);
                		
                		PromList.setDebugLevel(m_debugLevel);
                		PromList.GetInstance().GetPromotedList(m_currentActivity);
                		
                		ArrayList<Application> apps = PromList.GetInstance().GetApplicationInfos();
                		for(int i = 0; i < apps.size(); i++)
                		{
                			// The installed state is passed as the string "true" or "false".
                			m_promotionViewer.ConstructAppListDataArray(
                												apps.get(i).GetAppName(),
                												apps.get(i).GetDescription(),
                												apps.get(i).GetPackageName(),
                												apps.get(i).IsAppInstalled() ? "true" : "false",
                												apps.get(i).GetIcon());
                		}
                	}
                	
                	// Add view to current activity
                	m_currentActivity.runOnUiThread(new Runnable()
                	{
                        public void run() 
                        {
                        	// Kept so the next cross-promotion show can remove it.
                        	m_promotionView = m_promotionViewer.showXPromotionView();	
                        }
                	});
            		break;
            	case GameHall.GAMEHALL_PAGE_PROFILE:
            	default:
            		break;
            	}
        		// Lets the wrapper accept another showHall; this can run before the posted view is
        		// actually added.
        		GameHall.getInstance().setXProm(false);
        		
        		// Hide loader after loaded
        		m_currentActivity.runOnUiThread(new Runnable() 
        		{
                    public void run() 
                    {
                    	// Skips the dismiss when the dialog is no longer showing.
                    	if (m_dialog.isShowing())
                    		m_dialog.dismiss();
                    }
        		});
            }
		});
		startGameHall.start();
	}
	
	public void setCurrentActivity(Activity p_activity)
	{
		m_currentActivity = p_activity;
		AchievementBoardBase.setActivity(p_activity);
		// A new manager is made for every activity passed in.
		m_networkManager = new NetworkManagerBase(m_currentActivity);
	}
	
	public boolean submitAchievement(String p_id, String[] p_tags) 
	{
		// Force the unlock of the achievement
		AchievementBoardBase.getInstance().unlock(p_id);
		// Returns false even after the unlock call.
		return false;
	}

	public boolean submitScore(final String p_score, final String[] p_tags) 
	{

		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String[] tagReferences = {"0", "0"};
				// Null tags, and missing or null entries, default to "0"; so does a second tag that is
				// no number, as the leaderboard tag is an int.
				if(p_tags != null && p_tags.length >= 1 && p_tags[0] != null)
				{
					tagReferences[0] = p_tags[0];
				}
				// At most nine digits, so parseInt cannot overflow: "42" gives 42, but
				// "1234567890" (ten digits) or "4a" leaves "0".
				if(p_tags != null && p_tags.length >= 2 && p_tags[1] != null && p_tags[1].matches("-?\\d{1,9}"))
				{
					tagReferences[1] = p_tags[1];
				}
				
				m_networkManager.addToLeaderboards(
						tagReferences[0],
						p_score, 
						Integer.parseInt(tagReferences[1])
						);
			}

		});
		
		t.start();
		// True only means the thread started, not that the upload succeeded.
		return true;
	}
	
	public boolean submitScore(final int p_score, final String[] p_tags)
	{
		
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String[] tagReferences = {"0", "0"};
				if(p_tags != null && p_tags.length >= 1 && p_tags[0] != null)
				{
					tagReferences[0] = p_tags[0];
				}
				// Same tag rules as the String overload.
				if(p_tags != null && p_tags.length >= 2 && p_tags[1] != null && p_tags[1].matches("-?\\d{1,9}"))
				{
					tagReferences[1] = p_tags[1];
				}
				
				m_networkManager.addToLeaderboards(
						tagReferences[0],
						Integer.toString(p_score),
						Integer.parseInt(tagReferences[1])
						);
			}

		});
		
		t.start();
		return true;
	}

	public boolean submitScore(final float p_score, final String[] p_tags)
	{
		
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String[] tagReferences = {"0", "0"};
				if(p_tags != null && p_tags.length >= 1 && p_tags[0] != null)
				{
					tagReferences[0] = p_tags[0];
				}
				if(p_tags != null && p_tags.length >= 2 && p_tags[1] != null && p_tags[1].matches("-?\\d{1,9}"))
				{
					tagReferences[1] = p_tags[1];
				}
				
				m_networkManager.addToLeaderboards(
						tagReferences[0],
						Float.toString(p_score), 
						Integer.parseInt(tagReferences[1])
						);
			}

		});
		
		t.start();
		return true;
	}
	
	/**
	 * The game id goes on the current manager before login. Only the username is sent, and the
	 * result is the login result.
	 */
	public boolean setUser(int p_gid, String p_username, String p_password) 
	{
		// Initialize gameid
		m_networkManager.setGameId(p_gid);

		// Log in to leaderboards in-game
		return m_networkManager.login(p_username);
	}
	
	public void setDebugLevel(int p_lvl)
	{
		// Stored and handed to PromList when the promotion viewer is first built.
		m_debugLevel = p_lvl;
	}
}

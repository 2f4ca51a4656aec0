package com.brarirel.tools.GameHall;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Gamehall wrapper that delegates to the PH or CN gamehall implementation.
 */
public class GameHall {

	// Constants
	public static final int GAMEHALL_PAGE_DEFAULT = 1;
	public static final int GAMEHALL_PAGE_PROFILE = 0;
	public static final int GAMEHALL_PAGE_XPROMOTE = 1;

	// GameHall Type Tracking
	private static final int GAMEHALL_TYPE_PH = 0;
	private static final int GAMEHALL_TYPE_CN = 1;
	
	// Private members
	private IGameHallAdaptor m_gamehall = null;
	private static GameHall m_instance = null;
	/**
	 * 0 selects the production server; any other value selects the debug server.
	 */
	private static int m_debugLevel = 2;
	private static Activity m_currentActivity = null;
	private static int m_gameId = 0;
	/**
	 * -1 means the level is not yet known. getGameHallType polls until this becomes non-negative.
	 */
	private static volatile int m_promotionLevel = -1;
	/**
	 * Guards non-level-1 showHall calls so that only one show is in flight. The PH hall clears it
	 * when loading ends.
	 */
	private volatile boolean m_xProm = false;
	
	/**
	 * Returns the singleton instance, creating it if it doesn't already exist.
	 * 
	 * @return The singleton instance of this object.
	 */
	public static GameHall getInstance() {
		// Every call logs, not only the first. The instance is built lazily, so the static setters
		// must run before the first call; the constructor reads them once.
		Log.i("GameHall", "Starting gamehall version 2165M.");
		if (m_instance == null)
			m_instance = new GameHall();
		return m_instance;
	}
	
	/**
	 * Private constructor for singleton management
	 */
	private GameHall() {
		// This blocks the caller until the promotion level is known. It may include a network
		// round trip.
		switch(getGameHallType())
		{
		case GAMEHALL_TYPE_PH:
			m_gamehall = new BrariRelGameHall();
			break;
		// Any type other than 0 gets the CN hall, including the offline fallback value 1.
		default:
			m_gamehall = new TacotyCNGameHall();
			break;
		}
		// The hall is created with the static debug level and activity as they are now. Later
		// setDebugLevel calls do not reach it; setCurrentActivity does.
		m_gamehall.setDebugLevel(m_debugLevel);
		m_gamehall.setCurrentActivity(m_currentActivity);
	}
	
	/**
	 * Sets the debug level of the gamehall.
	 * 
	 * 0 is used to indicate that the gameserver to use is the production server
	 * all other values use the debug server.
	 * 
	 * @param p_lvl the debug level
	 */
	static public void setDebugLevel(int p_lvl)
	{
		m_debugLevel = p_lvl;
	}
	
	/**
	 * Updates the current activity
	 */
	static public void setCurrentActivity(Activity p_currentActivity) {
		m_currentActivity = p_currentActivity;
		// A recreated activity replaces the one the hall was made with
		if (m_instance != null)
			m_instance.m_gamehall.setCurrentActivity(p_currentActivity);
	}
	
	/**
	 * Sets the game id for this app
	 * @param p_gid Game ID
	 */
	static public void setGameId(int p_gid) {
		m_gameId = p_gid;
	}
	
	public boolean getXProm() {
		return m_xProm;
	}
	
	public void setXProm(boolean p_xProm) {
		m_xProm = p_xProm;
	}
	
	/**
	 * Get the gamehall type, blocking until the promotion level is known.
	 * 
	 * @return the promotion level
	 */
	private int getGameHallType()
	{
		/* Create this thread's runnable */
        final Thread levelRequest = new Thread(new Runnable() {
			 
            public void run() {
            	try
            	{
            		// check server for promotion level
                	URL requestUrl;
                	// The game id must be set before the first getInstance call, or the query
                	// sends the initial 0.
                	if(m_debugLevel == 0)
                		requestUrl = new URL("http://203.0.113.10/gamehallweb/getpromotionlevel.php?gid="+Integer.toString(m_gameId));
                	else
                		requestUrl = new URL("http://10.0.0.50/getpromotionlevel.php?gid="+Integer.toString(m_gameId));
                	InputStream is = requestUrl.openStream();
                	DataInputStream dis = new DataInputStream(new BufferedInputStream(is));
                    String response = "";
                    String line = "";
                    
                    // Lines are joined with no separator, so the whole body must form one integer,
                    // for example "1".
                    while ((line = dis.readLine()) != null) {
                    	response = response + line;
                    }
                    dis.close();
                    
                    // Save the new level
                    m_promotionLevel = Integer.parseInt(response);
                    BufferedOutputStream promotionFile = new BufferedOutputStream(m_currentActivity.openFileOutput("promotionlevel.dat", Context.MODE_PRIVATE));
                    // write(int) stores only the low byte, so a level of 1 is saved as the single
                    // byte 1.
                    promotionFile.write(m_promotionLevel);
                    promotionFile.close();
                    
            	}
            	catch (Exception e)
            	{
            		// server inaccessible or packet was not received properly
            		// use saved value
            		try
            		{
            			// Reached on any failure: network error, bad body, or a null activity.
            			BufferedInputStream promotionFile = new BufferedInputStream(m_currentActivity.openFileInput("promotionlevel.dat"));
            			m_promotionLevel = promotionFile.read();
            			promotionFile.close();
            		}
            		catch(Exception e2)
            		{
            			// No saved value
            			m_promotionLevel = GAMEHALL_TYPE_CN; // default to CN as offline GH
            			e.printStackTrace();
            		}
            		
            	}
            }
        });
         
        levelRequest.start();
        
        // Busy-waits in 100 ms steps. An interrupt is only logged, and waiting continues.
        while(m_promotionLevel < 0)
        {
        	try {
				Thread.sleep(100); // give nap time
			} 
        	catch (InterruptedException e) {
				e.printStackTrace();
			}        	
        }
        
        return m_promotionLevel;
	}
	
	/**
	 * Submits an achievement to the Gamehall database.
	 * 
	 * @param p_id the achievement id.
	 * @param p_tags optional tags parameter.
	 * @return the result reported by the active gamehall.
	 */
	public boolean submitAchievement(String p_id, String[] p_tags) {
		return m_gamehall.submitAchievement(p_id, p_tags);
	}
	
	/**
	 * Submits a score to the Gamehall database.
	 * 
	 * @param p_score the score to be submitted
	 * @param p_tags optional tags parameter.
	 */
	public boolean submitScore(String p_score, String[] p_tags) {
		return m_gamehall.submitScore(p_score, p_tags);
	}
	
	/**
	 * Submits a score to the Gamehall database.
	 * 
	 * @param p_score the score to be submitted
	 * @param p_tags optional tags parameter.
	 */
	public boolean submitScore(int p_score, String[] p_tags) {
		return m_gamehall.submitScore(p_score, p_tags);
	}
	
	/**
	 * Submits a score to the Gamehall database.
	 * 
	 * @param p_score the score to be submitted
	 * @param p_tags optional tags parameter.
	 */
	public boolean submitScore(float p_score, String[] p_tags) {
		return m_gamehall.submitScore(p_score, p_tags);
	}
	
	/**
	 * Shows the gamehall.
	 */
	public void showHall() {
		// The CN level always shows the hall. Other levels show it only when no earlier show is
		// still pending.
		if(m_promotionLevel == GAMEHALL_TYPE_CN)
			m_gamehall.showHall();
		else if(!m_xProm)
		{
			m_xProm = true;
			m_gamehall.showHall();
		}
	}
	
	/**
	 * Shows the gamehall.
	 */
	public void showHall(int p_defaultPage) {
		// Same gating as showHall(), with a chosen start page.
		if(m_promotionLevel == GAMEHALL_TYPE_CN)
			m_gamehall.showHall(p_defaultPage);
		else if(!m_xProm)
		{
			m_xProm = true;
			m_gamehall.showHall(p_defaultPage);
		}
	}
	
	/**
	 * Sets the user. This is only an issue for PH Gamehall as CN 
	 * Gamehall uses a different API.
	 * @param p_username Tacobox Username
	 * @param p_password Tacobox Password
	 */
	public boolean setUser(String p_username, String p_password)
	{
		// Passes the statically set game id, not a per-instance value.
		return m_gamehall.setUser(m_gameId, p_username, p_password);
	}
	
	public void flush()
	{
		m_gamehall.flush();
	}
}

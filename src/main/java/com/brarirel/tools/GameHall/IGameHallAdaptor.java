/*
 * Operations GameHall forwards to the hall it chose: availability, display, score and achievement
 * submission, login and flushing, with submits and setUser answering with a boolean.
 */
package com.brarirel.tools.GameHall;

import android.app.Activity;

/**
 * What GameHall asks of the PH and CN gamehall implementations.
 */
public interface IGameHallAdaptor {
	void setDebugLevel(int p_lvl);
	boolean isGameHallAvailable();
	void setCurrentActivity(Activity p_activity);
	void showHall();
	void showHall(int p_defaultPage);
	boolean submitAchievement(String p_id, String[] p_tags);
	boolean submitScore(String p_score, String[] p_tags);
	boolean submitScore(int p_score, String[] p_tags);
	boolean submitScore(float p_score, String[] p_tags);
	boolean setUser(int p_gid, String p_username, String p_password);
	void flush();
}

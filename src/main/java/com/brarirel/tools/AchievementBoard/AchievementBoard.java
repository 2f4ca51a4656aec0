/*
 * Overrides unlock to send the id to the GameHall singleton with the single value "0", skipping
 * the base class's toast and file record.
 */
package com.brarirel.tools.AchievementBoard;

import com.brarirel.tools.GameHall.GameHall;

public class AchievementBoard extends AchievementBoardBase
{
	private static final long serialVersionUID = 6510450835776554379L;

	@Override
	public void unlock( String p_id )
	{
		GameHall.getInstance().submitAchievement(p_id, new String[]{"0"});
	}
}

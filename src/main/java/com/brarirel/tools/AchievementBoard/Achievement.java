/*
 * Holds one achievement's title, unlock flag and 32 by 32 icon at four bytes per pixel. Without
 * icon data it gets 4096 bytes, each set to -1.
 */
package com.brarirel.tools.AchievementBoard;

class Achievement {
	
	public byte[] iconData = null;
	public String title = null;
	public boolean isUnlocked = false;
	private final int WIDTH = 32;
	private final int HEIGHT = 32;
	private final int BYTES_PER_PIXEL = 4;
	
	public Achievement( byte[] p_iconData, String p_title )
	{
		iconData = p_iconData;
		title = p_title;
		isUnlocked = false;
		
		if( iconData == null )
		{
			iconData = new byte[ WIDTH * HEIGHT * BYTES_PER_PIXEL ];
			
			int i;
			for( i = 0; i < iconData.length; i++ )
				iconData[ i ] = -1;
		}
	}
	
}

/*
 * Keeps a registry of achievements keyed by id string, plus a list of the ids unlocked on this
 * device, which is persisted in the app file achievements.dat. setActivity must be called before
 * getInstance, because the first getInstance creates the unlocked list and then runs the
 * constructor, which reads the file through the stored activity. Games register achievements with
 * put. unlock then shows a toast with the icon and appends the id to the file. ToString flattens
 * the registry into a pipe-separated string.
 */
package com.brarirel.tools.AchievementBoard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;

public class AchievementBoardBase extends Hashtable< String,Achievement >
{
	/**
	 * Builds and shows a toast holding the icon and the title. It is passed to runOnUiThread, so
	 * run executes on the UI thread rather than as a new thread.
	 */
	private class CustomToast extends Thread
	{
		private final int WIDTH = 32;
		private final int HEIGHT = 32;
		
		private Context m_context = null;
		private String m_msg = null;
		private byte[] m_imgBuffer = null;
		
		public CustomToast( Context p_context, String p_msg, byte[] p_imgBuffer )
		{
			m_context = p_context;
			m_msg = p_msg;
			m_imgBuffer = p_imgBuffer;
		}
	
		@Override
		@SuppressWarnings("deprecation")
		public void run()
		{
			Bitmap b = Bitmap.createBitmap( WIDTH, HEIGHT, Bitmap.Config.ARGB_8888 );
			// The buffer must hold at least 32*32*4 = 4096 bytes, four per ARGB_8888 pixel. The
			// default icon from Achievement has exactly that size.
			b.copyPixelsFromBuffer( ByteBuffer.wrap( m_imgBuffer ) );
			
			LinearLayout customToastLayout = new LinearLayout( m_context.getApplicationContext() );
			customToastLayout.setBackgroundColor( 0xFF555555 );
			customToastLayout.setPadding( 5, 5, 5, 5 );
			
			ImageView icon = new ImageView( m_context.getApplicationContext() );
			icon.setImageBitmap( b );
			
			TextView msg = new TextView( m_context.getApplicationContext() );
			msg.setPadding( 5, 5, 5, 5 );
			msg.setText( "Achievement Unlocked:\n" + m_msg );
			
			customToastLayout.addView( icon );
			customToastLayout.addView( msg );

			Toast myToast = new Toast( m_context.getApplicationContext() );
			myToast.setView( customToastLayout );
			myToast.setDuration(Toast.LENGTH_LONG);
	        myToast.show();
		}
	}
	
	private static final long serialVersionUID = -6262188372828684737L;
	private static AchievementBoardBase m_instance = null;
	/**
	 * Holds the ids read from the file at startup plus those unlocked since. It is the only source
	 * of the unlocked state.
	 */
	private static ArrayList< String > m_unlockedAchievements = null;
	private static Activity m_activity = null;

	public static void setActivity( Activity p_activity )
	{
		m_activity = p_activity;
	}
	
	public static AchievementBoardBase getInstance()
	{
		if( m_instance == null )
		{
			Log.i( "AchievementBoard", "Starting " + "AchievementBoard " + "version " + com.brarirel.tools.Version.value + "." );
			m_unlockedAchievements = new ArrayList< String >();
			m_instance = new AchievementBoardBase();
		}
		
		return m_instance;
	}

	@SuppressWarnings("deprecation")
	public AchievementBoardBase()
	{
		try
		{
			// A missing file, as on first run, throws into the catch below and leaves the unlocked
			// list empty.
			BufferedInputStream is = new BufferedInputStream( m_activity.openFileInput( "achievements.dat" ) );
			byte[] buffer = new byte[ 4 ];
			byte[] achievementBytes = null;
			int achievementMaxChar = 0;
			ByteBuffer bb = null;
			
			// Each record is a 4-byte length followed by the achievement id bytes
			while(	is.available() > 0 )
			{
				is.read( buffer );
				bb = ByteBuffer.wrap( buffer );
				// ByteBuffer reads big-endian by default, which matches the putInt in unlock.
				achievementMaxChar = bb.getInt();
				
				achievementBytes = new byte[ achievementMaxChar ];
				is.read( achievementBytes );
				
				m_unlockedAchievements.add( new String( achievementBytes ) );
				bb.clear();
			}
			
			is.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		String temp;
		int i;
		for( i = 0; i < m_unlockedAchievements.size(); i++ )
		{
			temp = m_unlockedAchievements.get( i );
		}
	}
	
	@Override
	public Achievement put( String p_key, Achievement p_achievement )
	{
		// Registration keeps the first achievement for an id: a duplicate key is ignored, null is
		// returned and the stored entry is unchanged.
		if( containsKey( p_key ) )
			return null;
		else
			return super.put( p_key, p_achievement );
	}
	
	public void put( String p_key, byte[] p_iconData, String p_msg )
	{
		put( p_key, new Achievement( p_iconData, p_msg ) );
	}

	public void remove( int p_key )
	{
		super.remove( String.valueOf( p_key ) );
	}
	
	/**
	 * Int keys are turned into decimal strings, so get(5) reads the entry stored as "5".
	 * isUnlocked is refreshed from the unlocked list on each call.
	 */
	public Achievement get( int p_key )
	{
		Achievement retVal = super.get( String.valueOf( p_key ) );
		retVal.isUnlocked = m_unlockedAchievements.contains( String.valueOf( p_key ) );
		return retVal;
	}
	
	@SuppressWarnings("deprecation")
	public void unlock( String p_id )
	{
		// Unknown ids and ids already unlocked do nothing, so the toast and the file record appear
		// once per id.
		if( containsKey( p_id ) && !m_unlockedAchievements.contains( p_id ) )
		{
			Achievement unlockedAchievement = get( p_id );
			m_activity.runOnUiThread( new CustomToast( m_activity, unlockedAchievement.title, unlockedAchievement.iconData ) );
			byte[] idBytes = p_id.getBytes();
			// Each record is a 4-byte length followed by the id bytes. For id "12" that is 00 00
			// 00 02 followed by two bytes, 6 bytes in all.
			byte[] buffer = new byte[ 4 + idBytes.length ];
			
			try
			{
				ByteBuffer bb = ByteBuffer.wrap( buffer );
				bb.putInt( idBytes.length );
				bb.put( idBytes );
				
				OutputStream fos = new BufferedOutputStream( m_activity.openFileOutput( "achievements.dat", Context.MODE_APPEND ) );
				fos.write( bb.array() );
				fos.flush();
				fos.close();

				// The id joins the list only after the write succeeds. If writing fails, the list
				// is unchanged, so a later unlock of the same id runs again, toast included.
				m_unlockedAchievements.add( p_id );
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public String ToString()
	{
		String retVal = "";
		
		for( String k : this.keySet() )
		{
			// Each entry adds id|title|flag|, with flag 1 if unlocked, for example "3|First|1|".
			// Entries come in the Hashtable's key order.
			retVal += k + "|" + get( k ).title + "|";
			retVal += ( m_unlockedAchievements.contains( k ) ? "1" : "0" ) + "|";
		}
		
		return retVal;
	}
}

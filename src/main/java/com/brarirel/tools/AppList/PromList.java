/*
 * Builds the list of promoted apps, either from a pipe-separated list downloaded from a server or,
 * when offline, from the copy cached in CachedInfo.txt. GetPromotedList first fills AppList with
 * the installed packages, because each Application built afterwards asks AppList whether it is
 * installed. The online path runs DownloadPageThread and blocks the caller, polling every 100 ms,
 * until the thread sets AppInfosReady. The offline path parses the cache on the calling thread.
 * Both paths append to the same application list, which GetApplicationInfos returns.
 */
package com.brarirel.tools.AppList;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class PromList 
{
	private ArrayList< Application > aApplication = new ArrayList< Application >();
	private static Activity m_Activity;
	private static final PromList instance = new PromList();
	//TODO: Change this to release (0) for dist.
	private static int m_debugLevel = 2;
	public static final String CACHEDINFO = "CachedInfo.txt";
	public static final String CACHEDCOUNT = "CachedCount.txt";
	/**
	 * The flag is volatile so that the polling loop in GetPromotedList sees the value written by
	 * the download thread. It stays false when offline with no cache file.
	 */
	private volatile boolean AppInfosReady = false;
	/**
	 * Set to true after the offline path read the cache file, and to false when that file could
	 * not be opened. The online path leaves it untouched.
	 */
	private boolean Cache;
	
	public boolean GetCache()
	{
		return Cache;
	}
	
	public boolean GetAppInfosReady()
	{
		return AppInfosReady;
	}
	
	public static void setDebugLevel( int p_lvl )
	{
		m_debugLevel = p_lvl;
	}
	
	public static PromList GetInstance() 
	{
        return instance;
    }
	
	public void SetCurrentActivity( Activity p_Activity )
	{
		m_Activity = p_Activity;
	}
	
	/**
	 * Splits on every delimiter, keeps empty fields, and always adds the text after the last
	 * delimiter. For example, "a||b|" gives a, empty, b, empty, and an empty input gives one empty
	 * field.
	 */
	private ArrayList< String > splitString( String p_string, char p_delimiter )
	{
		ArrayList< String > retVal = new ArrayList< String >();
		String responsePart = new String();
		
		for( int j=0; j<p_string.length(); j++ )
		{
			if( p_string.charAt( j ) == p_delimiter )
			{
				retVal.add( responsePart );
				responsePart = new String();
			}
			else
			{
				responsePart = responsePart + p_string.charAt( j );
			}
		}
		
		retVal.add( responsePart );
		
		return retVal;			
	}
	
	private void SaveCachedInfo( String p_CachedInfo )
	{
	    FileOutputStream fos = null;
	    
		try 
	    {
			// MODE_PRIVATE replaces any earlier cache, so the file holds only the latest non-empty
			// download.
			fos = m_Activity.openFileOutput( CACHEDINFO, Context.MODE_PRIVATE );
		} 
	    catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		
	    try 
	    {
			fos.write( p_CachedInfo.getBytes() );
		} 
	    catch (IOException e) 
		{
			e.printStackTrace();
		}
	    
	    try 
	    {
			fos.close();
		} 
	    catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs m_Activity set, so SetCurrentActivity or GetPromotedList must run first. The result is
	 * true only for an active network that reports itself connected.
	 */
	public static boolean IsConnectedToInternet()
	{
	    boolean result = false;
	    ConnectivityManager ConnectionInfo = ( ConnectivityManager )m_Activity.getSystemService( Context.CONNECTIVITY_SERVICE );
	    NetworkInfo info = ConnectionInfo.getActiveNetworkInfo();
	    
	    if(( info != null ) && info.isConnected() )
	    {
	        result = true;
	    }
	    
	    return result;
	}
	
	@SuppressLint( "NewApi" )
	public void GetPromotedList( Activity p_Activity )
	{
		// AppList is filled before any Application is created, because each one reads its
		// installed state from AppList during construction.
		AppList.GetInstance().SetCurrentActivity( p_Activity );
		AppList.GetInstance().GetAppList();
		SetCurrentActivity( p_Activity );
		
		//If online
		if( IsConnectedToInternet() )
		{
			//Download the list and wait for it
			DownloadPageThread task = new DownloadPageThread();
	        task.start();
	        
	 		while( !AppInfosReady )
	 		{
	 			try 
	 			{
					Thread.sleep( 100 );
				} 
	 			catch (InterruptedException e) 
	 			{
					e.printStackTrace();
				}
	 		}
		}
		else
		{
			//offline
			UseCache();
		}
	}
	
	private void UseCache()
	{
		try 
		{
			FileInputStream fis = m_Activity.openFileInput( CACHEDINFO );
			InputStreamReader in = new InputStreamReader( fis );
		    BufferedReader br = new BufferedReader( in );
		    // Only the first line is read. The download joins its lines without separators before
		    // saving, so the cache is normally one line.
		    String CacheInfo = br.readLine();
		    br.close();
		    
		    Cache = true;

		    //An empty cache file holds no apps
		    ArrayList< String > aPromList = splitString( CacheInfo == null ? "" : CacheInfo, '|' );
			
			// Five fields make one app, in the order name, package, featured flag, icon URL and
			// description. The bound size-4 keeps x+4 in range: with 12 fields, x takes 0 and 5,
			// giving two apps, and the last two fields are dropped.
			for( int x = 0; x < aPromList.size() - 4; x=x+5 )
			{
				Application App = new Application( m_Activity, aPromList.get( x ), aPromList.get( x+1 ), aPromList.get( x+2 ), aPromList.get( x+3 ), aPromList.get( x+4 ) );
				aApplication.add( App );
			}
			
			// Set only after every app has been built, including any icon download it waited on.
			AppInfosReady = true;
		} 
		catch( IOException e ) 
		{
			//NoCache
			Cache = false;
		}
	}
	
	/**
	 * Returns the field itself, not a copy. Each GetPromotedList call appends to it without
	 * clearing.
	 */
	public ArrayList< Application > GetApplicationInfos()
	{
		return aApplication;
	}
	
	class DownloadPageThread extends Thread
	{
		URL promListURL = null;
		InputStream is = null;
		DataInputStream dis = null;
		String line = "";
		String promList = "";

	   	@Override
		public void run()
	   	{
	  		try 
	  		{
	  			// Chooses the server by debug level: 0 uses the first address and any other level
	  			// the second.
	  			if( m_debugLevel == 0 )
	  			{
	  				promListURL = new URL("http://203.0.113.10/menueweb/getapplist.php");
	  			}
	  			else
	  			{
	  				promListURL = new URL("http://10.0.0.50/getapplist.php");
	  			}
	  		} 
	  		catch (MalformedURLException e) 
	  		{
	  			e.printStackTrace();
	  		}
	  	
	  		try
	  		{
	  			is = promListURL.openStream();
	  			dis = new DataInputStream( new BufferedInputStream( is ) );
	  			
	  			// Line breaks in the response are dropped, so a record that spans lines is joined
	  			// back into one string.
	  			while( ( line = dis.readLine() ) != null )
	  			{
	  				promList += line;
	  			}
	  			dis.close();
	  			
	  		}
	  		catch( Exception e )
	  		{
	  			e.printStackTrace();
	  		}
	  
	  		// On any failure, promList keeps what was read so far, which may be nothing. An empty
	  		// string yields one empty field and no apps.
	  		ArrayList< String > aPromList = splitString( promList, '|' );
	  			
	  		//A failed download keeps the list cached before
	  		if( promList.length() > 0 )
	  			SaveCachedInfo( promList );
	  			
	  		// Uses the same five-field grouping as UseCache. Each Application may block this
	  		// thread while it downloads its icon.
	  		for( int x = 0; x < aPromList.size() - 4; x=x+5 )
	  		{
	  			Application App = new Application( m_Activity, aPromList.get( x ), aPromList.get( x+1 ), aPromList.get( x+2 ), aPromList.get( x+3 ), aPromList.get( x+4 ) );
	  			aApplication.add( App );
	  		}
	  		
	  		// Set even when nothing was downloaded, which releases the wait in GetPromotedList
	  		// with no new apps.
	  		AppInfosReady = true;
		}
	}
}

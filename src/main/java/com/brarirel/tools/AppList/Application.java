/*
 * Describes one promoted app: its name, package, description, featured flag, whether it is
 * installed, and an icon bitmap. The constructor starts from a bundled default icon, reads the
 * installed state from AppList, and then tries the icon cached in the app's files as the package
 * name plus ".png". When none loads, it starts DownloadBitmapThread to fetch the icon URL and
 * blocks, polling every 100 ms, until the thread sets m_imageIsDownloaded. A downloaded icon is
 * saved under the package name so that later runs load it from the file.
 */
package com.brarirel.tools.AppList;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brarirel.tools.launcher.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Application 
{
	private String m_AppName = null;
	private String m_PackageName = null;
	private Bitmap m_IconImage = null;
	private String m_Description = null;
	private Activity m_Activity = null;
	private boolean m_AppFeatured = false;
	private boolean m_AppInstalled = false;
	private String m_Icon = null;
	/**
	 * The field is volatile so that the constructor's polling loop sees the flag set by the
	 * download thread.
	 */
	private volatile boolean m_imageIsDownloaded = false;


	public Application( Activity p_Activity, String p_AppName, String p_PackageName, String p_AppFeatured, String p_Icon, String p_Description )
	{
		this.m_AppName = p_AppName;
		this.m_PackageName = p_PackageName;
		this.m_Icon = p_Icon;
		this.m_Description = p_Description;
		this.m_Activity = p_Activity;
		
		this.m_IconImage = BitmapFactory.decodeResource( m_Activity.getApplicationContext().getResources(), R.drawable.tacotydefault);
		
		// Only the exact string "1" marks the app as featured. Any other value, such as "0" or
		// "true", does not.
		if( p_AppFeatured.compareTo( "1" ) == 0 )
		{
			this.m_AppFeatured = true;
		}
		else
		{
			this.m_AppFeatured = false;
		}
		
		// AppList must have been filled beforehand, otherwise every app reads as not installed.
		this.m_AppInstalled = AppList.GetInstance().CheckInstalled( this.m_PackageName );
				
		if( !LoadImage( this.m_PackageName ) )
		{
			DownloadBitmapThread task = new DownloadBitmapThread();
	        task.start();
	        
	 		// The wait ends only when the thread sets the flag, which it does both after a
	 		// successful download and after an IOException.
	 		while( !m_imageIsDownloaded )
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
	}
	
	public boolean IsAppInstalled()
	{
		return m_AppInstalled;
	}
	
	public Bitmap GetIcon()
	{
		return m_IconImage;
	}
	
	public String GetAppName()
	{
		return m_AppName;
	}
	
	public String GetPackageName()
	{
		return m_PackageName;
	}
	
	public String GetDescription()
	{
		return m_Description;
	}
	
	public boolean SaveImage( String p_SaveName, Bitmap p_Image )
	{
		boolean retVal = false;
		
		try
		{
			// PNG is lossless, so the quality value 100 has no effect. MODE_APPEND writes after
			// any bytes already in the file.
			FileOutputStream fos = m_Activity.openFileOutput( p_SaveName + ".png", Context.MODE_APPEND );
			p_Image.compress( Bitmap.CompressFormat.PNG, 100, fos );
			fos.close();
			
			retVal = true;
		}
		catch( Exception e )
		{

		}
		
		return retVal;
	}
	
	public boolean LoadImage( String p_LoadName )
	{
		boolean retVal = false;
		
		try
		{
			// getFileStreamPath points into the same private files directory that openFileOutput
			// writes to, so SaveImage and LoadImage use the same file. retVal only reports that
			// the file opened and was read without an exception.
			File filePath = m_Activity.getFileStreamPath( p_LoadName + ".png" );
			FileInputStream fi = new FileInputStream( filePath );
			m_IconImage = BitmapFactory.decodeStream( fi );
			fi.close();
			retVal = true;
		}
		catch( Exception e )
		{
			
		}
		
		return retVal;
	}
	
	class DownloadBitmapThread extends Thread
	{	
		@Override
	   	public void run()
	   	{
			try 
			{
			    // m_Icon is used as the icon's URL. A malformed URL or a failed connection lands
			    // in the catch and keeps the default icon.
			    URL url = new URL( m_Icon );
			    HttpURLConnection connection = ( HttpURLConnection ) url.openConnection();
			    connection.setDoInput( true );
			    connection.connect();
			    InputStream input = connection.getInputStream();
			    Bitmap myBitmap = BitmapFactory.decodeStream( input );
			    input.close();
			    connection.disconnect();
			    //Data that is no image keeps the default icon
			    if( myBitmap != null )
			    {
			    	m_IconImage = myBitmap;
			    	SaveImage( m_PackageName, m_IconImage );
			    }
			} 
			catch( IOException e ) 
			{
			    e.printStackTrace();
			}
			
			m_imageIsDownloaded = true;
	   	}
	}
}

/*
 * Collects the package names of apps installed on the device that are not system apps, so that
 * callers can test whether a given package is present. SetCurrentActivity must come before
 * GetAppList, which queries the package manager through that activity. CheckInstalled only sees
 * what GetAppList has collected. Each GetAppList call appends to the list without clearing it.
 */
package com.brarirel.tools.AppList;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public final class AppList 
{
	private ArrayList< String > m_InstalledApps = null;
	private Activity m_Activity = null;
	private static final AppList instance = new AppList();
	
	public AppList()
	{
		m_InstalledApps = new ArrayList< String >();
	}
	
	public static AppList GetInstance() 
	{
        return instance;
    }
	
	public void SetCurrentActivity( Activity p_Activity )
	{
		m_Activity = p_Activity;
	}
	
	public void GetAppList()
	{
		List< ApplicationInfo > app_list = m_Activity.getPackageManager().getInstalledApplications( PackageManager.GET_META_DATA );
		
		for( ApplicationInfo i : app_list )
		{
            // Apps with the FLAG_SYSTEM bit set are skipped.
            if( ( i.flags & ApplicationInfo.FLAG_SYSTEM ) != ApplicationInfo.FLAG_SYSTEM )
            {
                m_InstalledApps.add( i.packageName );
            }
        }
	}
	
	public boolean CheckInstalled( String p_PackageName )
	{
		boolean Installed = false;
		
		for( String i_String : m_InstalledApps )
		{
			// An exact, case-sensitive match is required. The result is false for every name until
			// GetAppList has run.
			if( i_String.compareTo( p_PackageName ) == 0 )
			{
				Installed = true;
				break;
			}
		}
		
		return Installed;
	}
}

package com.brarirel.tools.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import net.adlayout.ad.AdLayout;
import net.adlayout.ad.AdLayoutListener;
import net.adlayout.ad.manager.AdManager;

/**
 * Places one ad banner over an activity's content and shows, hides or moves it. The context must
 * be an Activity, because addAdLayoutBtn casts it to add the banner.
 */
public class MenueAdLayout
{
	private Context m_context = null;
	private AdLayout m_adView = null;

	public MenueAdLayout(Context p_context)
	{
		initialize(p_context);
	}
	
	/*
	 * initialize(): A method to initialize the MenueAdLayout class. 
	 */
	private void initialize(Context p_context)
	{
		// Log the version
		Log.i("MenueAdLayout", "Starting MenueAdLayout version 2165M.");

		// Keep the context for ad
		m_context = p_context;
		
		// Create the Ad layout
		m_adView = new AdLayout(p_context);
	}
	
	/*
	 * addAdLayoutBtn(): A method to add AdLayout button. 
	 */
	public AdLayout addAdLayoutBtn(int p_gravity)
	{
		// Stays null when the context is missing or gravity is 0, so callers must check the
		// result.
		AdLayout result = null;

		// Check if all parameters are valid
		if(m_context != null && p_gravity != 0)
		{
			// Create the AdLayout Btn
			AdLayout adBanner = new AdLayout(m_context);
			
			// Define where the banner will show up
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 
					p_gravity);
			
			// Add the banner on top of the activity content
			((Activity) m_context).addContentView(adBanner, layoutParams);
			
			// Set the listeners  
			adBanner.setAdLayoutListener(new AdLayoutListener() 
			{
				// Ad results are ignored; the banner is made visible whether or not an ad arrives.
				@Override
				public void onReceiveAd(int size)
				{
				}

				@Override
				public void onFailedToReceiveAd(int code)
				{
				}

				@Override
				public void onClickAd(int code)
				{
				}
			});

    		// The new banner replaces the one created in initialize, and later show, hide, move
    		// and destroy calls act only on this one.
    		m_adView = adBanner;
			m_adView.setVisibility(View.VISIBLE);

			result = m_adView;
		}

		return result;
	}
		
	/*
	 * destroyAdLayoutBtn(): A method to destroy the Ad button. 
	 */
	public void destroyAdLayoutBtn()
	{
		// Check if all parameters are valid
		if(m_adView != null)
		{
			// Destroy the Ad view and the Ad manager
			m_adView.onDestroy();
			AdManager.onDestroy ();
		}
	}

	/*
	 * showAdLayoutBtn(): A method to show the Ad button. 
	 */
	public void showAdLayoutBtn()
	{
		// Check if all parameters are valid
		if(m_adView != null)
		{	
			// Make the add visible 
			if(m_adView.getVisibility() != View.VISIBLE)
				m_adView.setVisibility(View.VISIBLE);
			
			// Re-render the add button
			m_adView.invalidate();
		}
	}

	/*
	 * hideAdLayoutBtn(): A method to hide the Ad button. 
	 */
	public void hideAdLayoutBtn()
	{
		// Check if all parameters are valid
		if(m_adView != null)
		{	
			// Make the add invisible 
			if(m_adView.getVisibility() != View.INVISIBLE)
				m_adView.setVisibility(View.INVISIBLE);
			
			// Re-render the add button
			m_adView.invalidate();
		}
	}

	/*
	 * changeAdLayoutBtnPos(): A method to change the Ad button position. 
	 */
	public void changeAdLayoutBtnPos(int p_gravity)
	{
		// Check if all parameters are valid
		if(m_adView != null)
		{	
			// Make the add visible 
			if(m_adView.getVisibility() != View.VISIBLE)
				m_adView.setVisibility(View.VISIBLE);
						
			// Define where the banner will show up
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 
					p_gravity);
			
			// Only the gravity differs from addAdLayoutBtn: width stays MATCH_PARENT and height
			// WRAP_CONTENT. Moving also shows a hidden banner.
			m_adView.setLayoutParams(layoutParams);
			m_adView.invalidate();
		}	
	}
}

/*
 * Posts a link to a Facebook feed through steps queued on one Handler: PublishToFacebook stores
 * the post fields and queues authorization, a completed authorization queues the feed dialog, and
 * a completed feed dialog queues logout. The handler runs each step through the static instance,
 * so steps act on the most recently created object. The hosting activity must forward
 * onActivityResult so the login result reaches the Facebook object, and an error or cancel at any
 * step ends the chain silently.
 */
package com.brarirel.tools.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.IOException;
import java.net.MalformedURLException;

public class MenueFacebook
{
	/**
	 * Each step's success callback sends the next code, so the steps run as authorize (1), post
	 * (2), logout (3) whatever their declaration order.
	 */
	public final static int MESSAGE_AUTHORIZE = 1;
	public final static int MESSAGE_LOGOUT = 3;
	public final static int MESSAGE_POST = 2;

	/**
	 * Set by CreateInstance and the constructor alike, so a later CreateInstance redirects any
	 * still-queued steps to the new object.
	 */
	public static MenueFacebook instance = null;

	private Handler handler = null;
	private Facebook facebook = null;
	/**
	 * Holds link, name, caption, description and image in that order; PublishToFacebook fills it
	 * before PostToFacebook reads it.
	 */
	private String[] facebookParams = null;
	private Activity mainActivity;
	
	// Create the MenueFacebook instance
	public static MenueFacebook  CreateInstance(String p_id, Activity p_mainActivity)
	{
		// Log the version
		Log.i("MenueFacebook", "Starting MenueFacebook version 2165M.");

		instance = new MenueFacebook (p_id,  p_mainActivity);
		return instance;
	}
	
	// The private constructor
	private MenueFacebook(String p_id, Activity p_mainActivity)
	{ 
		instance = this;
		mainActivity = p_mainActivity;
			
		facebook = new Facebook(p_id);     
        // Built without an explicit Looper, the Handler is bound to the constructing thread's
        // looper, so construction must happen on a thread that has one, such as the UI thread.
        handler = this.GetFacebookHandler();
	}
	
    /*
     * Logout from facebook
     */
    @SuppressWarnings("deprecation")
	private void Logout()
    {
        try
		{
        	instance.GetFacebookInterface().logout(instance.GetActivity());
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
    }


    @SuppressWarnings("deprecation")
	private void AuthorizeFacebook()
	{
        // Forces the dialog login and requests publish permission; only onComplete moves on to
        // posting.
        instance.GetFacebookInterface().authorize(instance.GetActivity(), new String[] { "publish_actions" }, Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener()
        {
            @Override
            public void onComplete(Bundle values)
            {
                // The 1000 becomes msg.obj, which handleMessage never reads; only the message code
                // matters.
                handler.sendMessage(handler.obtainMessage(MESSAGE_POST, 1000));
            }

            @Override
            public void onFacebookError(FacebookError e)
            {
            	
            }

            @Override
            public void onError(DialogError e)
            {
            	
            }

            @Override
            public void onCancel()
            {	
            	
            }            
        });	
	}

    /*
     * Post to facebook
     */
    @SuppressWarnings("deprecation")
	private void PostToFacebook()
    {
    	Bundle params = new Bundle();
    	params.putString("link", facebookParams[0]);
		// Index 4 holds the image and is sent as the feed's picture field.
		params.putString("picture", facebookParams[4]);
		params.putString("name", facebookParams[1]);
		params.putString("caption", facebookParams[2]);
		params.putString("description", facebookParams[3]);
		facebook.dialog(mainActivity, "feed", params, new Facebook.DialogListener()
		{
	         @Override
            public void onComplete(Bundle values)
            {
                handler.sendMessage(handler.obtainMessage(MESSAGE_LOGOUT, 1000));
            }

            @Override
            public void onFacebookError(FacebookError e)
            {
            	
            }

            @Override
            public void onError(DialogError e)
            {
            	
            }

            @Override
            public void onCancel()
            {	
            	
            }            		
		});
    }
    
    /*
     * Create the facebook handler
     */    
    private Handler GetFacebookHandler()
    {
    	return new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
	            	case MESSAGE_AUTHORIZE:
	            		instance.AuthorizeFacebook();
	            		break;
	            	case MESSAGE_POST:
	            		instance.PostToFacebook();
	            		break;
	            	case MESSAGE_LOGOUT:
	            		instance.Logout();
	            		break;
				}				
			}
		};  
    }
    
	/*
	 * onActivityResult(): A method to Respond to a Facebook callback to an Activity
	 */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    		// Passes the returning login result to the Facebook object; without it the authorize
    		// listener may not be notified.
    		facebook.authorizeCallback(requestCode, resultCode, data);   
    }
   
    /*
     * Publish to Facebook
     */ 
    public void PublishToFacebook(String p_link, String p_name, String p_caption, String p_description, String p_image)
    {
    	// Prepare the post parameters
    	facebookParams = new String [5];
    	facebookParams[0] = p_link;
    	facebookParams[1] = p_name;
    	facebookParams[2] = p_caption;
    	facebookParams[3] = p_description;
    	facebookParams[4] = p_image;
    	
    	// Authorize first, the post follows once authorized
    	handler.sendMessage(handler.obtainMessage(MESSAGE_AUTHORIZE));
    }
    
    /*
     * Get a handle to the activity
     */
    public Activity GetActivity()
    {
    		return mainActivity;
    }
    
    /*
     * Get a handle to the facebook interface
     */
    public Facebook GetFacebookInterface()
    {
    		return facebook;
    }
}

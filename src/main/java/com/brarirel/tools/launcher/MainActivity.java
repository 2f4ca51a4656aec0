/*
 * Hosts the Unity player and exposes bridge methods for crash reporting, analytics, Facebook, an
 * ad banner, push notifications, GameHall calls and microphone recording. Most bridge methods hand
 * their work to the UI thread, so effects appear after they return. The Facebook instance, the
 * analytics key and the init flag are static and outlive the activity, while the ad banner exists
 * only after initStuff's UI task has run. Lifecycle callbacks forward to analytics once the key is
 * known, stop recording on pause and set the recording path on resume.
 */
package com.brarirel.tools.launcher;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;

import com.crittercism.app.Crittercism;
import com.facebook.android.R;
import com.brarirel.tools.GameHall.GameHall;
import com.brarirel.tools.ads.MenueAdLayout;
import com.brarirel.tools.facebook.MenueFacebook;
import com.brarirel.tools.notifications.PushNotification;
import com.tacotysh.analytics.TacotyAgent;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Locale;

import net.adlayout.ad.PushAdManager;
import net.adlayout.ad.util.AdLayoutLog;

public class MainActivity extends UnityPlayerActivity
{
	private static MenueFacebook s_facebook = null;
	private static boolean s_initialized = false;
	/**
	 * Null until initStuff runs; while null, resume and pause skip the analytics session calls.
	 */
	private static String m_flurryKey = null;
	/**
	 * Assigned only inside initStuff's UI task, so the ad methods below depend on that having run.
	 */
	private MenueAdLayout m_adsExt = null;	
	
	/* Audio Detector Stuff */
	private MediaRecorder m_recorder = null;
	private String m_fileName = null;
	/**
	 * Created in onCreate and used later by requestPushNot.
	 */
	private PushNotification m_pn = null;
	
	/* Start Audio detector stuff. */
	public int amplitude = 0;
	/* end audio detector stuff */

	 @Override
	 public void	onCreate(Bundle p_savedInstanceState)
     {
		 Log.i("MenueLib", "Starting menuelib_noiab version 2165M");
		 super.onCreate(p_savedInstanceState); 
		 
		 m_pn = new PushNotification(this);
		 
		 GameHall.setCurrentActivity(this);
     }
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		if (m_flurryKey != null)
			TacotyAgent.onResume(this, m_flurryKey);
		// The recording path is set only here, so startRecording relies on an earlier onResume.
		m_fileName = this.getCacheDir().getAbsolutePath() + "/giggleoutput.amr";
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		if (m_flurryKey != null)
			TacotyAgent.onPause(this, m_flurryKey);
		// Pausing stops and releases any running recorder.
		stopRecording();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		// Reset on every stop, so the flag is true only between an initStuff run and the next
		// onStop.
		if (s_initialized)
		{
			s_initialized = false;
		}
	}
	
	@Override
    protected void onDestroy()
	{
        super.onDestroy();
        // m_adsExt is only created by initStuff; before that there is no banner to destroy.
        if (m_adsExt != null)
            m_adsExt.destroyAdLayoutBtn();
        // GameHall's data is flushed when the activity goes away.
        GameHall.getInstance().flush();
    }
	
	@Override
	public void onActivityResult(int p_requestCode, int p_resultCode, Intent p_data) {
        // s_facebook is only set once initFacebook or the three-key initStuff has run on the UI
        // thread; before that, this call throws.
        s_facebook.onActivityResult(p_requestCode, p_resultCode, p_data);
    }
	
	public  void	initFacebook(Object p_fbKey)
    {      //this function needs to be executed before any other facebook functions are called from unity,
           //the facebook code is executed on the UI mainthread.
    	
    	final String fbKey = p_fbKey.toString();
    	    // Work runs later on the UI thread, so s_facebook is still unset when this method
    	    // returns.
    	    runOnUiThread(new     Runnable()
    	    {
    		public void run()
    		{
    			//grab some resources, reuse them for facebook publishing.
    			int  drawable = getResources().getIdentifier("close","drawable",getPackageName());
    			int  facebook_icon = getResources().getIdentifier ("facebook_icon","drawable",getPackageName());
    			// Points the Facebook library's drawable ids at this app's resources found by
    			// name; getIdentifier gives 0 if the name is absent.
    			R.drawable.close = drawable;
    			R.drawable.facebook_icon = facebook_icon;
    	    
    			s_facebook = MenueFacebook.CreateInstance(fbKey, MainActivity.this);
    		}
    	    });
    }
	
	public void initStuff(Object p_critterKey, Object p_flurryKey)
	{
		final String critterKey = p_critterKey.toString();

		// Set on the calling thread before the UI task, so onResume and onPause start forwarding
		// at once.
		m_flurryKey = p_flurryKey.toString();
		
		runOnUiThread(new     Runnable()
    	{
    		public void run()
    		{
	    		Crittercism.init(MainActivity.this, critterKey);
	    		// Starts the analytics session here because the onResume that already ran had no
	    		// key to use.
	    		TacotyAgent.onResume(MainActivity.this, m_flurryKey);
	    		
	    		s_initialized = true;

	    		m_adsExt = new MenueAdLayout(MainActivity.this);
	    		m_adsExt.addAdLayoutBtn(Gravity.BOTTOM | Gravity.CENTER);
				
				// The ad request runs on its own looper thread, not on the UI thread.
				Thread promoThread = new PushAdThread(MainActivity.this);
				promoThread.start();	
    		}
    	});
	}
	
	/**
	 * Same as the two-key version, but it also builds the Facebook instance inside the same UI
	 * task.
	 */
	public void initStuff(Object p_critterKey, Object p_flurryKey, Object p_fbKey)
	{
		final String critterKey = p_critterKey.toString();

		m_flurryKey = p_flurryKey.toString();
		
		final String fbKey = p_fbKey.toString();
		
		runOnUiThread(new     Runnable()
    	{
    		public void run()
    		{
	    		Crittercism.init(MainActivity.this, critterKey);
	    		TacotyAgent.onResume(MainActivity.this, m_flurryKey);
	    		
	    		int  drawable = getResources().getIdentifier("close","drawable",getPackageName());
    			int  facebook_icon = getResources().getIdentifier ("facebook_icon","drawable",getPackageName());
    			R.drawable.close = drawable;
    			R.drawable.facebook_icon = facebook_icon;

    			s_facebook = MenueFacebook.CreateInstance(fbKey, MainActivity.this);
	    		
	    		s_initialized = true;

	    		m_adsExt = new MenueAdLayout(MainActivity.this);
	    		m_adsExt.addAdLayoutBtn(Gravity.BOTTOM | Gravity.CENTER);
	    		
	    		Thread promoThread = new PushAdThread(MainActivity.this);
				promoThread.start();	
    		}
    	});
	}
	
	public void displayAds()
	{
		runOnUiThread(new     Runnable()
    	{
    		public void run()
    		{
    			// Throws if initStuff's UI task has not yet created the banner.
    			m_adsExt.showAdLayoutBtn();
    		}
    	});
	}
	
	public void undisplayAds()
	{
		runOnUiThread(new     Runnable()
    	{
    		public void run()
    		{
    			m_adsExt.hideAdLayoutBtn();
    		}
    	});
	}
	
	/**
	 * The gravity is final so the runnable can capture it.
	 */
	public void changeAdsPos(final int p_gravity)
	{
		runOnUiThread(new     Runnable()
    	{
    		public void run()
    		{
    			m_adsExt.changeAdLayoutBtnPos(p_gravity);
    		}
    	});
	}
	
	public  void     PublishToFacebook (String p_link, String p_name, String p_caption, String p_description, String p_image) 
	{
		{
			try
			{
				// Runs on the calling thread, unlike initialization; any exception, including an
				// unset s_facebook, is logged and swallowed.
				s_facebook.PublishToFacebook( p_link, p_name,p_caption,p_description,p_image);
			}
			catch (Exception e)
			{
				Log.d ("Publishing Errors...", e.toString());
			}
		}
	}
	
	/**
	 * Does nothing, and getLastPurchasedItem always returns "", the same value MenueIAB gives for
	 * an empty queue.
	 */
	public void		PurchaseItem(String p_item)
	{
		// In-app purchases are not available in this build.
	}
	
	public String		getLastPurchasedItem()
	{
		return "";
	}
	
	public void    setDebugLevel(int p_lvl)
	{
		// Any positive level turns ad logging on; the full level goes to push notifications.
		AdLayoutLog.setDebug(p_lvl > 0);
		PushNotification.setDebugLevel(p_lvl);
	}
	
	private class PushAdThread extends Thread
	{
		private Context m_context;		
		public PushAdThread(Context p_context)
		{
			m_context = p_context;			
		}
		
		@Override
		public void run()
		{
			// A looper lets the ad manager create handlers on this background thread, and loop
			// then keeps the thread processing their messages.
			Looper.prepare();
			new PushAdManager(m_context).getAdOrRecommendAppsForPush(-1, "start");
			Looper.loop();
		}
	}	

	/* Start Audio detector stuff */
	public boolean startRecording()
	{
		 m_recorder = new MediaRecorder();
		 m_recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
		 m_recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		 m_recorder.setOutputFile(m_fileName);
		 m_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		 // Returns false if prepare or start throws; the recorder stays assigned, so stopRecording
		 // still releases it.
		 boolean hasStartedRecording = true;
		 try
		 {
		     m_recorder.prepare();
		     m_recorder.start();   // Recording is now started
		 }
		 catch (Exception e)
		 {
			 hasStartedRecording = false;
		 }
		 
		 return hasStartedRecording;
	}
	
	/**
	 * Stops and releases the recorder, if one is running.
	 */
	public void stopRecording()
	{
		if (m_recorder != null)
		{
			try
			{
				// stop throws when recording never started (IllegalStateException) or captured
				// nothing yet (RuntimeException); that is ignored so that release still runs.
				m_recorder.stop();
			}
			catch (RuntimeException e)
			{
			}
			finally
			{
				m_recorder.release();
				m_recorder = null;
			}
		}
	}
	
	public void getAmplitude()
	{
		if (m_recorder != null)
		{
			// Stored in the public field rather than returned; MediaRecorder reports the peak
			// since the previous call.
			amplitude = m_recorder.getMaxAmplitude();
		}
	}
	/* End Audio detector stuff */
	
	public void requestPushNot(final String p_deviceId, final String p_gid)
	{
	    runOnUiThread(new     Runnable()
    	{
    		public void run()
    		{
    			// Sends the device's three-letter language code, for example "eng".
    			m_pn.requestPush(p_deviceId, p_gid, Locale.getDefault().getISO3Language());
    		}
    	});


	}
	
	public void requestGameHallMethod(final String p_method, final String[] p_params)
	{
		// Reads p_params.length on the caller's thread, so a null array throws here rather than on
		// the UI thread.
		Log.d("MainActivity", "Requesting GameHall event: " + p_method + ", p_param size: " + p_params.length);
	    runOnUiThread(new     Runnable()
		{
			public void run()
			{
				// Method names match case-insensitively; unknown names are ignored, and parse
				// errors throw on the UI thread.
				if (p_method.equalsIgnoreCase("setDebugLevel"))
					GameHall.setDebugLevel(Integer.parseInt(p_params[0]));
				else if (p_method.equalsIgnoreCase("setGameId"))
					GameHall.setGameId(Integer.parseInt(p_params[0]));
				else if (p_method.equalsIgnoreCase("submitAchievement"))
				{
					// param[0]	=	achievement
					// param[1+] =	parameters
					String[] params = new String[p_params.length-1];
					// Shifts the rest down by one: ["ach", "a", "b"] becomes ["a", "b"]; an empty
					// p_params throws when the length -1 array is created.
					for(int i=1; i<p_params.length; i++)
					{
						params[i-1] = p_params[i];	
					}
					GameHall.getInstance().submitAchievement(p_params[0], params);
				}
				else if (p_method.equalsIgnoreCase("submitScore"))
				{
					// param[0]		=	score
					// param[1+]	=	parameters
					String[] params = new String[p_params.length-1];
					for(int i=1; i<p_params.length; i++)
					{
						params[i-1] = p_params[i];	
					}
					GameHall.getInstance().submitScore(Integer.parseInt(p_params[0]), params);
				}
				else if (p_method.equalsIgnoreCase("showHall"))
				{
					// With no parameters the hall opens in its default form; otherwise the first
					// parameter is parsed as an int.
					if (p_params.length < 1) //default
						GameHall.getInstance().showHall();
					else
						GameHall.getInstance().showHall(Integer.parseInt(p_params[0]));
				}
				else if (p_method.equalsIgnoreCase("setUser"))
				{
					// Needs at least two parameters, or indexing throws.
					GameHall.getInstance().setUser(p_params[0], p_params[1]);
				}
			}
		});

	}

}

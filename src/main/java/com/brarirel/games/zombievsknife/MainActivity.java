/*
 * Starts the app through the Unity player activity and adds nothing to its creation step.
 */
package com.brarirel.games.zombievsknife;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity
{
	@Override
    public void onCreate (Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
  
	}   
}

package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player activity: the engine is not rebuilt, so this is a plain
 * Activity that the game's activities extend.
 */
public class UnityPlayerActivity extends Activity
{
}

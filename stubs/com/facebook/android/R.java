package com.facebook.android;

/**
 * Stand-in for the Facebook library's resource ids: the app assigns its own drawables here.
 */
public final class R
{
	public static final class drawable
	{
		public static int close;
		public static int facebook_icon;
	}
}

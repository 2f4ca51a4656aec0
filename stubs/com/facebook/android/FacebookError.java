package com.facebook.android;

/**
 * Stand-in for the Facebook library's API error.
 */
public class FacebookError extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public FacebookError(String p_message)
	{
		super(p_message);
	}
}

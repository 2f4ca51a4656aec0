package com.facebook.android;

/**
 * Stand-in for the Facebook library's dialog error.
 */
public class DialogError extends Throwable
{
	private static final long serialVersionUID = 1L;

	public DialogError(String p_message)
	{
		super(p_message);
	}
}

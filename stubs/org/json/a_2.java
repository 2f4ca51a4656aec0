package org.json;

/**
 * Stand-in for the ad library's JSON exception: a checked exception for a bad or missing value.
 */
public class a_2 extends Exception
{
	private static final long serialVersionUID = 1L;

	public a_2(String p_message)
	{
		super(p_message);
	}
}

package org.json;

/**
 * Stand-in for the ad library's JSON object, handing on to android's JSONObject.
 */
public class h
{
	private final JSONObject m_object;

	public h()
	{
		m_object = new JSONObject();
	}

	public h(String p_json) throws a_2
	{
		try
		{
			m_object = new JSONObject(p_json);
		}
		catch (JSONException e)
		{
			throw new a_2(e.getMessage());
		}
	}

	/** The number of keys. */
	public int b()
	{
		return m_object.length();
	}

	/** Whether the key is present. */
	public boolean i(String p_key)
	{
		return m_object.has(p_key);
	}

	/** The string at the key. */
	public String h(String p_key) throws a_2
	{
		try
		{
			return m_object.getString(p_key);
		}
		catch (JSONException e)
		{
			throw new a_2(e.getMessage());
		}
	}

	/** Puts the value at the key. */
	public void c(String p_key, String p_value) throws a_2
	{
		try
		{
			m_object.put(p_key, p_value);
		}
		catch (JSONException e)
		{
			throw new a_2(e.getMessage());
		}
	}

	/** Removes the key. */
	public Object u(String p_key)
	{
		return m_object.remove(p_key);
	}

	@Override
	public String toString()
	{
		return m_object.toString();
	}
}

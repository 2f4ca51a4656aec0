package net.adlayout.ad;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad network's banner, which can't be reached here: a plain solid bar that shows
 * the word Ad.
 */
public class AdLayout extends TextView
{
	private AdLayoutListener m_listener;

	public AdLayout(Context p_context)
	{
		super(p_context);
		setText("Ad");
		setTextColor(0xFFFFFFFF);
		setBackgroundColor(0xFFE07000);
		setGravity(Gravity.CENTER);
		setMinHeight(50);
	}

	public void setAdLayoutListener(AdLayoutListener p_listener)
	{
		m_listener = p_listener;
	}

	public void onDestroy()
	{
		m_listener = null;
		Log.i("AdLayout", "Banner destroyed");
	}
}

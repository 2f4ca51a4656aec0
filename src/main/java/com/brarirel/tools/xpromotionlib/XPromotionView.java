/*
 * Collects promoted apps through ConstructAppListDataArray. showXPromotionView then builds a
 * full-screen page from them: a Close button above a scrolling list with one row per app, in the
 * order they were added. Tapping a row asks the system to open that app's market page, and Close
 * removes the page from its parent. Entries are never removed, so each later show renders every
 * app added so far.
 */
package com.brarirel.tools.xpromotionlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The cross-promotion page: a full-screen list of the promoted apps, each opening its market page.
 */
public class XPromotionView
{
	private Activity m_activity = null;
	private ArrayList<AppEntry> m_apps = new ArrayList<AppEntry>();

	private static class AppEntry
	{
		String name;
		String description;
		String packageName;
		boolean installed;
		Bitmap icon;
	}

	public XPromotionView(Activity p_activity)
	{
		m_activity = p_activity;
	}

	/*
	 * ConstructAppListDataArray(): Adds one app to the list; p_installed is "true" or "false".
	 */
	public void ConstructAppListDataArray(String p_name, String p_description, String p_packageName, String p_installed, Bitmap p_icon)
	{
		AppEntry entry = new AppEntry();
		entry.name = p_name;
		entry.description = p_description;
		entry.packageName = p_packageName;
		// Any text other than true, in any case and including null, counts as not installed.
		entry.installed = "true".equalsIgnoreCase(p_installed);
		entry.icon = p_icon;
		m_apps.add(entry);
	}

	/*
	 * showXPromotionView(): Builds the list, adds it on top of the activity and returns it.
	 * Must run on the UI thread.
	 */
	public View showXPromotionView()
	{
		// The page is final so the Close listener can detach it later.
		final LinearLayout page = new LinearLayout(m_activity);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setBackgroundColor(0xFF202020);

		Button close = new Button(m_activity);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View p_view)
			{
				((ViewManager) page.getParent()).removeView(page);
			}
		});
		page.addView(close);

		LinearLayout list = new LinearLayout(m_activity);
		list.setOrientation(LinearLayout.VERTICAL);
		for (final AppEntry app : m_apps)
		{
			LinearLayout row = new LinearLayout(m_activity);
			row.setPadding(8, 8, 8, 8);

			ImageView icon = new ImageView(m_activity);
			icon.setImageBitmap(app.icon);
			row.addView(icon);

			TextView text = new TextView(m_activity);
			text.setTextColor(0xFFFFFFFF);
			text.setPadding(8, 0, 0, 0);
			// The row text is the name, an installed mark if set, a newline, then the description,
			// for example Knife Run (installed) then Dodge knives on the next line.
			text.setText(app.name + (app.installed ? " (installed)" : "") + "\n" + app.description);
			row.addView(text);

			row.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View p_view)
				{
					// Without an app that handles market links, startActivity throws; the failure
					// is logged and the page stays open.
					try
					{
						m_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.packageName)));
					}
					catch (Exception e)
					{
						Log.e("XPromotionView", "No market to open " + app.packageName, e);
					}
				}
			});
			list.addView(row);
		}

		ScrollView scroll = new ScrollView(m_activity);
		scroll.addView(list);
		page.addView(scroll);

		// addContentView lays the page over the existing content rather than replacing it, at the
		// parent's full size.
		m_activity.addContentView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return page;
	}
}

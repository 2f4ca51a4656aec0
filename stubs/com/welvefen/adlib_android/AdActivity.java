package com.welvefen.adlib_android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the ad library's full-screen ad page: it shows the address it was started for.
 */
public class AdActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView page = new TextView(this);
		page.setText(String.valueOf(getIntent().getData()));
		setContentView(page);
	}
}

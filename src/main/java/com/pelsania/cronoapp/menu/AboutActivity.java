/*
 * Shows the about screen with the version name read from the package manager. It records a screen
 * view with Analytics each time it resumes, so every return to the screen counts, and it closes
 * when the action bar's up arrow is pressed.
 */
package com.pelsania.cronoapp.menu;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.pelsania.common.analytics.Analytics;
import com.pelsania.cronoapp.R;

/**
 * The about screen: the app's texts and its version.
 */
public class AboutActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.about_title);

		TextView versionView = (TextView) findViewById(R.id.versionView);
		try
		{
			versionView.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// If the package manager cannot find this package, the version view is left empty and
			// the screen still opens.
			versionView.setText(null);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Analytics.trackScreen(Analytics.Screen.ABOUT);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

/*
 * A settings screen that hosts the shared SettingsFragment, giving it apply and reset images
 * through its arguments. Infinite loading is off, the title is set in onCreate, and analytics
 * tracking follows onStart and onStop.
 */
package com.braverex.shmgall2.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.analytics.tracking.android.EasyTracker;
import com.braverex.poly.utils.ui.activity.AbstractActivity;
import com.braverex.poly.utils.ui.fragments.SettingsFragment;
import com.braverex.shmgall2.R;

/**
 * Settings activity
 * 
 */
public class SettingsActivity extends AbstractActivity {

	@Override
	protected boolean enableInfiniteLoading() {
		return false;
	}

	@Override
	public Fragment getContentFragment() {
		SettingsFragment settingsFragment = new SettingsFragment();

		Bundle arguments = new Bundle();
		// Keys APPLY_IMAGE and CANCEL_IMAGE carry the images; the cancel key gets the reset
		// drawable.
		arguments.putInt("APPLY_IMAGE", R.drawable.apply);
		arguments.putInt("CANCEL_IMAGE", R.drawable.reset);
		settingsFragment.setArguments(arguments);

		return settingsFragment;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Settings");
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop are paired with onStart and onStop.
		EasyTracker.getInstance(getApplicationContext()).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getApplicationContext()).activityStop(this);
	}
}

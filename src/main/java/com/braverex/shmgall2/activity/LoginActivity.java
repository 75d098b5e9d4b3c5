/*
 * A login screen. onCreate tells the image loader to use the SD card and initializes the app
 * singleton with its identifiers before super.onCreate, so the base activity and the login
 * fragment find the app ready. On a passed login, XLoginFragment opens NewActivity and finishes
 * this activity.
 */
package com.braverex.shmgall2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.analytics.tracking.android.EasyTracker;
import com.braverex.poly.utils.ui.activity.AbstractActivity;
import com.braverex.poly.utils.ui.fragments.LoginFragment;
import com.braverex.shmgall2.GalleryApp;
import com.braverex.shmgall2.R;
import com.dradato.polydata.ui.staggeredgridview.loader.ImageLoader;

/**
 * Login activity
 * 
 */
public class LoginActivity extends AbstractActivity {

	/**
	 * Static nested class, as the system needs to recreate fragments without an outer instance.
	 */
	public static class XLoginFragment extends LoginFragment {
		@Override
		protected void loginPassed() {
			Intent intent = new Intent(getActivity(), NewActivity.class);
			getActivity().startActivity(intent);
			// Finishing removes login from the back stack, so back from NewActivity does not
			// return here.
			getActivity().finish();
		}
	};

	@Override
	protected boolean enableInfiniteLoading() {
		return false;
	}

	@Override
	public Fragment getContentFragment() {
		XLoginFragment xLoginFragment = new XLoginFragment();
		Bundle bundle = new Bundle();
		// The launcher icon is passed as the image shown on the login screen.
		bundle.putInt("login_image_resource", R.drawable.ic_launcher);
		xLoginFragment.setArguments(bundle);
		return xLoginFragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both setup calls run before super.onCreate so the base class and fragment see them.
		ImageLoader.setUseSDCard(true);

		GalleryApp.getInstance().init(getApplicationContext(), "shmgall",
				"shmgall", "gallery.api.example");

		super.onCreate(savedInstanceState);
		setTitle("Login");
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(getApplicationContext()).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getApplicationContext()).activityStop(this);
	}
}

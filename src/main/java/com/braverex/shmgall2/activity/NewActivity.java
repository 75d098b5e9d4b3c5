/*
 * The main grid of new documents, with back and next controls but no infinite loading. It hosts
 * CustomGridFragment and forwards configuration changes, home button presses and the post-create
 * sync to the drawer toggle that fragment keeps in a static field. Each forward checks for null,
 * since the toggle exists only once the fragment's onResume has run. onResume styles the grid and
 * opens ImageViewActivity on tap. With no network it shows a dialog that can't be cancelled, and
 * its only button closes the activity.
 */
package com.braverex.shmgall2.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.braverex.poly.utils.ui.activity.AbstractGridActivity;
import com.braverex.poly.utils.ui.fragments.ImageGridFragment;
import com.braverex.shmgall2.GalleryApp;
import com.braverex.shmgall2.R;
import com.origamilabs.library.views.StaggeredGridView;
import com.dradato.polydata.Utils;
import com.dradato.polydata.data.Document;
import com.dradato.polydata.navigator.NavigatorWithBackend;

/**
 * New activity
 * 
 */
public class NewActivity extends AbstractGridActivity {

	/**
	 * Typed as CustomGridFragment so the drawer buttons come with the grid; set in
	 * getContentFragment.
	 */
	protected CustomGridFragment gridFragment;

	@Override
	protected boolean enableInfiniteLoading() {
		return false;
	}

	@Override
	protected boolean enableNavigationControls() {
		return true;
	}

	@Override
	protected int getBackImageResource() {
		return R.drawable.back;
	}

	@Override
	public Fragment getContentFragment() {
		gridFragment = new CustomGridFragment();

		Bundle arguments = new Bundle();
		// Same "columens" key and three columns as the other grids.
		arguments.putInt("columens", 3);
		gridFragment.setArguments(arguments);

		return gridFragment;
	}

	@Override
	protected ImageGridFragment getGridFragment() {
		return gridFragment;
	}

	@Override
	protected int getLoaderImageItemResource() {
		return R.drawable.loading;
	}

	@Override
	public NavigatorWithBackend getNavigator() {
		// The navigator comes from the app singleton, which LoginActivity initializes before this
		// screen opens.
		return GalleryApp.getInstance().getNewNavigator();
	}

	@Override
	protected int getNextImageResource() {
		return R.drawable.next;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle is read from the fragment's static field each time, picking up the one made
		// on the latest resume.
		ActionBarDrawerToggle mDrawerToggle = CustomGridFragment
				.getmDrawerToggle();
		if (mDrawerToggle != null) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("New");
		// Showing the home button as up plus enabling it lets the toggle receive home presses in
		// onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// If the toggle handles the item, such as a home press that opens or closes the drawer,
		// true is returned and the base class never sees it.
		ActionBarDrawerToggle mDrawerToggle = CustomGridFragment
				.getmDrawerToggle();
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item))
			return true;

		// Every other item, or any item while no toggle exists, falls through to the base class.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// This runs before the fragment's onResume, so the toggle may not exist yet; the fragment
		// calls syncState itself after it makes one.
		ActionBarDrawerToggle mDrawerToggle = CustomGridFragment
				.getmDrawerToggle();
		if (mDrawerToggle != null) {
			mDrawerToggle.syncState();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// init grid
		StaggeredGridView staggeredGridView = gridFragment
				.getStaggeredGridView();
		// Item margin 5, and padding 5 on left and right only.
		staggeredGridView.setItemMargin(5);
		staggeredGridView.setPadding(5, 0, 5, 0);

		// click event
		gridFragment.getStaggeredGridView().setOnItemClickListener(
				new StaggeredGridView.OnItemClickListener() {

					@Override
					public void onItemClick(StaggeredGridView parent,
							View view, int position, long id) {
						// The tap position indexes the inherited currentPageList for the shown
						// page.
						Document document = currentPageList.get(position);
						Intent intent = new Intent(NewActivity.this,
								ImageViewActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("doc", document);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

		// check internet
		if (!Utils.isConnectedToNetwork(getApplicationContext())) {
			// show dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Not cancellable, so back can't dismiss it; the only way out is Ok, which finishes
			// the activity.
			builder.setMessage("Internet connection is required")
					.setCancelable(false)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();

		}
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

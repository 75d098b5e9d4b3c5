/*
 * A grid of top-rated documents that CustomGridFragment's top button fetches and hands over
 * through the static setTopVoted before starting this screen. getNavigator wraps that list in a
 * static-list navigator, with no paging controls and no infinite loading. onResume styles the
 * three-column grid, opens ImageViewActivity with the tapped document and shows an ad.
 */
package com.braverex.shmgall2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.braverex.poly.utils.ui.activity.AbstractGridActivity;
import com.braverex.poly.utils.ui.fragments.ImageGridFragment;
import com.braverex.shmgall2.GalleryApp;
import com.braverex.shmgall2.R;
import com.origamilabs.library.views.StaggeredGridView;
import com.dradato.polydata.data.Document;
import com.dradato.polydata.data.DocumentList;
import com.dradato.polydata.navigator.NavigatorWithBackend;
import com.dradato.polydata.navigator.StaticListNavigator;

/**
 * Activity for top voted documents
 * 
 */
public class TopVotedActivity extends AbstractGridActivity {

	/**
	 * Starts as an empty list, so a navigator built before any setter call gets an empty list
	 * rather than null.
	 */
	private static DocumentList topVoted = new DocumentList();

	/**
	 * Replaces the shared list for every later getNavigator call; a null passed in is stored as
	 * is.
	 */
	public static void setTopVoted(DocumentList topVoted) {
		TopVotedActivity.topVoted = topVoted;
	}

	protected ImageGridFragment gridFragment;

	@Override
	protected boolean enableInfiniteLoading() {
		return false;
	}

	@Override
	protected boolean enableNavigationControls() {
		return false;
	}

	@Override
	protected int getBackImageResource() {
		return 0;
	}

	// content fragment
	@Override
	public Fragment getContentFragment() {
		gridFragment = new ImageGridFragment();
		Bundle arguments = new Bundle();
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
		// Wraps whatever list was last set, read at the moment the navigator is requested.
		return new StaticListNavigator(topVoted, GalleryApp.getInstance()
				.getPolyDataClient());
	}

	@Override
	protected int getNextImageResource() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Top rated images");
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
						Intent intent = new Intent(TopVotedActivity.this,
								ImageViewActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("doc", document);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

		// The ad is shown on the grid fragment's view after the grid is set up.
		GalleryApp.getInstance().showAd(this, gridFragment.getView());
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

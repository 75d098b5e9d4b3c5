/*
 * A grid fragment that adds four drawer buttons: random, favorites, top and settings. Each button
 * first closes the navigation drawer at the start edge. Random and top then fetch documents
 * through the app's shared data client on a new thread and return to the UI thread to toast or
 * start a screen, and top passes its list to TopVotedActivity through a static setter. Favorites
 * and settings just start their activities. onResume finds the host activity's drawer layout and
 * builds a drawer toggle, kept in a static field so the host activity can forward events to it,
 * and the click handlers read the drawer field that onResume sets.
 */
package com.braverex.shmgall2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.braverex.poly.utils.ui.fragments.ImageGridFragment;
import com.braverex.shmgall2.GalleryApp;
import com.braverex.shmgall2.R;
import com.dradato.polydata.UIUtils;
import com.dradato.polydata.data.Document;
import com.dradato.polydata.data.DocumentList;

/**
 * Custom grid fragment, provides random, favorites, top and settings buttons
 * 
 */
public class CustomGridFragment extends ImageGridFragment {

	/**
	 * Static so NewActivity can reach it without holding the fragment; it stays null until the
	 * first onResume and is replaced on each later one.
	 */
	private static ActionBarDrawerToggle mDrawerToggle = null;

	/**
	 * Can return null before any onResume has run, so callers check the result.
	 */
	public static ActionBarDrawerToggle getmDrawerToggle() {
		return mDrawerToggle;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class inflates the grid layout; the four lookups below need ids random,
		// favorites, top and settings in it, or setOnClickListener throws on a null view.
		View view = super.onCreateView(inflater, container,
				savedInstanceState);

		// init buttons
		ImageView randomButton = (ImageView) view
				.findViewById(R.id.random);
		ImageView favoritesButton = (ImageView) view
				.findViewById(R.id.favorites);
		ImageView topButton = (ImageView) view.findViewById(R.id.top);

		ImageView settingsButton = (ImageView) view
				.findViewById(R.id.settings);

		randomButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(Gravity.START);
				// The fetch runs on a new thread so the network call does not block the UI thread.
				new Thread() {
					@Override
					public void run() {
						// show progress dialog
						UIUtils.showProgress(getActivity(), "Loading...");
						// All three filters are null; a null or empty result is treated as failure
						// below.
						DocumentList randomDocs = GalleryApp.getInstance()
								.getPolyDataClient().getRandomDocs(null, null, null);
						try {
							// An interrupt is swallowed, so the pause just ends early and the code
							// goes on.
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
						// hide progress dialog
						UIUtils.hideProgress();
						if (randomDocs == null || randomDocs.size() == 0) {
							// toasts need the UI thread
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(
											GalleryApp.getInstance().getContext(),
											"Failed...", Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							// Only the first random document is used; it goes under "doc" with
							// "isRandom" set to true.
							Document document = randomDocs.get(0);
							Intent intent = new Intent(getActivity(),
									ImageViewActivity.class);
							Bundle bundle = new Bundle();
							bundle.putParcelable("doc", document);
							bundle.putBoolean("isRandom", true);
							intent.putExtras(bundle);
							getActivity().startActivity(intent);
						}
					};
				}.start();

			}
		});

		favoritesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(Gravity.START);
				Intent intent = new Intent(getActivity(),
						FavoritesActivity.class);
				getActivity().startActivity(intent);
			}
		});

		topButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(Gravity.START);
				// Progress is shown on the UI thread before the fetch thread starts.
				UIUtils.showProgress(getActivity(), "Loading...");
				// load top voted
				new Thread() {
					@Override
					public void run() {
						DocumentList topRatioDocs = GalleryApp.getInstance()
								.getPolyDataClient().getTopRatioDocs(null, null);
						// TopVotedActivity reads this static list in getNavigator, so it is stored
						// before that activity is started; a null result is stored as is.
						TopVotedActivity.setTopVoted(topRatioDocs);
						// Posted to the UI thread after the list is stored, so the new screen sees
						// the fresh list.
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Intent intent = new Intent(getActivity(),
										TopVotedActivity.class);
								getActivity().startActivity(intent);
							}
						});
					}
				}.start();

			}
		});

		settingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(Gravity.START);
				Intent intent = new Intent(getActivity(),
						SettingsActivity.class);
				getActivity().startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * Assigned only in onResume; every click handler above reads it when it runs, not when the
	 * view is made.
	 */
	DrawerLayout mDrawerLayout;

	@Override
	public void onResume() {
		super.onResume();

		// The drawer lives in the host activity's layout, so that layout must contain
		// drawer_layout.
		mDrawerLayout = (DrawerLayout) getActivity().findViewById(
				R.id.drawer_layout);
		// A new toggle is made on each resume and replaces the static one, so the host always
		// forwards to the latest.
		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close);

		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Matches the drawer indicator to whether the drawer is open right now.
		mDrawerToggle.syncState();

	}
}

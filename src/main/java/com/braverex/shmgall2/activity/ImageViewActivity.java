/*
 * Adapts the shared image-view activity to this app. It builds the fragment that shows the
 * activity's document and routes refresh requests to that fragment. It also supplies the drawables
 * and the list of menu features that the base class uses to build its menu. getContentFragment
 * must run before doRefresh, since doRefresh uses the fragment it stores.
 */
package com.braverex.shmgall2.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.braverex.poly.utils.ui.activity.AbstractImageViewActivity;
import com.braverex.poly.utils.ui.activity.MenuFeature;
import com.braverex.poly.utils.ui.fragments.ImageViewFragment;
import com.braverex.shmgall2.R;

import java.util.Arrays;
import java.util.List;

/**
 * Image view activity, shows the document passed under "doc"
 * 
 */
public class ImageViewActivity extends AbstractImageViewActivity {

	protected ImageViewFragment imageViewFragment;

	@Override
	public Fragment getContentFragment() {
		imageViewFragment = new ImageViewFragment();
		Bundle arguments = new Bundle();
		// Hands the activity's document from getDoc() to the fragment as a Parcelable argument
		// under "doc_key".
		arguments.putParcelable("doc_key", getDoc());
		imageViewFragment.setArguments(arguments);
		return imageViewFragment;
	}

	@Override
	protected void doRefresh() {
		// Relies on imageViewFragment having been set by getContentFragment; if that has not run
		// yet, this throws NullPointerException.
		imageViewFragment.refreshImage();
	}

	@Override
	protected int getAddFavoritesIcon() {
		return R.drawable.ic_favorite_add;
	}

	@Override
	protected int getCommentsIcon() {
		return R.drawable.ic_comments;
	}

	@Override
	protected int getDownloadMenuIcon() {
		return R.drawable.ic_download;
	}

	@Override
	protected int getMainMenuIcon() {
		return R.drawable.ic_menu;
	}

	@Override
	public List<MenuFeature> getMenuFeatures() {
		// The base class receives the features in this order. Arrays.asList returns a fixed-size
		// list, so callers cannot add or remove features.
		return Arrays.asList(MenuFeature.REFRESH, MenuFeature.DOWNLOAD,
				MenuFeature.FAVORITES, MenuFeature.RATE, MenuFeature.COMMENTS);
	}

	@Override
	protected int getRateIcon() {
		return R.drawable.ic_rate;
	}

	@Override
	protected int getRefreshIcon() {
		return R.drawable.ic_refresh;
	}

	@Override
	protected int getRemoveFromFavoritesIcon() {
		return R.drawable.ic_favorite_remove;
	}
}

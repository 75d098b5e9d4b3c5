/*
 * Shows one page of documents as images in a staggered grid, with optional back and next menu
 * controls. Subclasses supply the navigator, the grid fragment and the icon and loader resources.
 * Each navigation runs on a background thread: the navigator downloads the previous or next page,
 * its current documents replace currentPageList, and reloadImageGrid builds a new adapter over
 * that list on the UI thread. onResume reuses a page already held and otherwise fetches the next
 * one, so the grid is filled the first time the activity is shown.
 */
package com.braverex.poly.utils.ui.activity;

import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.braverex.poly.utils.LayoutIds;
import com.braverex.poly.utils.ViewIds;
import com.braverex.poly.utils.ui.fragments.ImageGridFragment;
import com.dradato.polydata.UIUtils;
import com.dradato.polydata.data.Document;
import com.dradato.polydata.data.DocumentList;
import com.dradato.polydata.navigator.NavigatorWithBackend;
import com.dradato.polydata.ui.staggeredgridview.StaggeredAdapter;

public abstract class AbstractGridActivity extends AbstractActivity {
    /**
     * Replaced on worker threads after each navigation and read on the UI thread when the adapter
     * is built.
     */
    public DocumentList currentPageList = new DocumentList();

    public abstract NavigatorWithBackend getNavigator();

    protected abstract ImageGridFragment getGridFragment();

    protected abstract boolean enableNavigationControls();

    protected abstract int getNextImageResource();

    protected abstract int getBackImageResource();


    protected int getImageGridItemResource(){
        return LayoutIds.image_grid_item;
    }

    protected int getImageViewItemResource(){
        return ViewIds.imageView;
    }

    protected abstract int getLoaderImageItemResource();


    protected void navigateBack(){
        UIUtils.showProgress(AbstractGridActivity.this, "Loading...");
        new Thread(){
            @Override
            public void run() {
                // The progress indicator is hidden before the grid is rebuilt; reloadImageGrid
                // moves the rebuild onto the UI thread itself.
                getNavigator().downloadPreviousPage();
                currentPageList = getNavigator().getCurrentPageDocs();
                UIUtils.hideProgress();
                reloadImageGrid();
            }
        }.start();

    }

    protected void navigateNext() {
        UIUtils.showProgress(AbstractGridActivity.this, "Loading...");
        new Thread() {
            @Override
            public void run() {
                getNavigator().downloadNextPage();
                currentPageList = getNavigator().getCurrentPageDocs();
                UIUtils.hideProgress();
                reloadImageGrid();
            }
        }.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (enableNavigationControls()) {
            // Back and next items have empty titles and show only their icons.
            MenuItem backControl = menu.add("");
            backControl.setIcon(getBackImageResource());
            MenuItemCompat.setShowAsAction(backControl, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            backControl.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    navigateBack();
                    return true;
                }
            });

            MenuItem nextControl = menu.add("");
            nextControl.setIcon(getNextImageResource());
            MenuItemCompat.setShowAsAction(nextControl, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            nextControl.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    navigateNext();
                    return true;
                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null or empty list, as on the first resume, leads to navigateNext; a list that already
        // has documents is redrawn without a download.
        if (currentPageList != null && currentPageList.size() != 0) {
            reloadImageGrid();
        } else {
            navigateNext();
        }
    }

    protected void reloadImageGrid(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new adapter is built on every reload over the list held at that moment, and
                // each thumbnail is loaded from the document's URL.
                StaggeredAdapter adapter = new StaggeredAdapter(getApplicationContext(), currentPageList, getImageGridItemResource(), getImageViewItemResource(), getLoaderImageItemResource()) {
                    @Override
                    protected String getThumbnailUrl(Document document) {
                        return document.getUrl();
                    }
                };
                getGridFragment().getStaggeredGridView().setAdapter(adapter);
                // The adapter is marked invalidated and then changed so the grid redraws from the
                // new data.
                adapter.notifyDataSetInvalidated();
                adapter.notifyDataSetChanged();
            }
        });
    }

}

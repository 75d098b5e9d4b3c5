/*
 * Base screen for viewing one document that arrives as the "doc" parcelable extra of the launching
 * intent. When the options menu is built, it asks the subclass for its MenuFeature list and,
 * unless NO_MENU is in it, adds a single always-shown action item. Each click on that item builds
 * a fresh popup holding only the requested entries. Each entry runs an action: refresh (left to
 * the subclass), download on a background thread, toggle the document in PolyApp's stored
 * favorites, rate through a vote dialog, or open the comments screen. Subclasses supply the icon
 * resources, the feature list and refresh.
 */
package com.braverex.poly.utils.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.braverex.poly.utils.PolyApp;
import com.braverex.poly.utils.comment.VoteDialogFragment;
import com.dradato.polydata.UIUtils;
import com.dradato.polydata.Utils;
import com.dradato.polydata.data.Document;
import com.dradato.polydata.data.DocumentList;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public abstract class AbstractImageViewActivity extends AbstractActivity {

    // Forces the popup's internal helper to show item icons, looked up by reflection
    protected void configureIcons(PopupMenu popup) {

        try {
            // getDeclaredFields sees only fields declared on the popup's own runtime class, not
            // inherited ones, so if no field named mPopup exists the loop ends and icons stay
            // hidden.
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field
                            .get(popup);
                    // getMethod finds only public methods, so setForceShowIcon must be public on
                    // the helper's class.
                    Class<?> classPopupHelper = Class
                            .forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            // Any reflection failure is only printed, and the popup still shows, just without
            // icons.
            e.printStackTrace();
        }
    }

    protected MenuItem createCommentsMenuItem(Menu menu) {
        final MenuItem item = menu.add("Comments");
        item.setIcon(getCommentsIcon());

        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                doShowComments();

                // Returning true marks the click as handled here.
                return true;
            }
        });

        return item;
    }

    protected MenuItem createDownloadMenuItem(Menu menu) {
        final MenuItem item = menu.add("Download");
        item.setIcon(getDownloadMenuIcon());

        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                doDownloadImage();

                return true;
            }
        });

        return item;
    }

    protected MenuItem createFavoritesMenuItem(Menu menu) {
        // The title is filled in below because it depends on whether the document is already a
        // favorite when the popup is built.
        MenuItem item = menu.add("");
        if (isInFavorites()) {
            item.setTitle("Remove from favorites");
            item.setIcon(getRemoveFromFavoritesIcon());
        } else {
            item.setTitle("Add to favorites");
            item.setIcon(getAddFavoritesIcon());
        }

        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                // Favorites state is checked again at click time rather than trusting the label,
                // so the action matches the stored list.
                if (isInFavorites()) {
                    doRemoveFromFavorites();
                    Toast.makeText(getApplicationContext(), "Removed from favorites...", Toast.LENGTH_SHORT).show();
                } else {
                    doAddToFavorites();
                    Toast.makeText(getApplicationContext(), "Added to favorites", Toast.LENGTH_SHORT).show();
                }

                return true;
            }
        });

        return item;
    }

    protected MenuItem createMainMenu(Menu menu) {
        final MenuItem item = menu.add("");
        item.setIcon(getMainMenuIcon());

        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        return item;
    }

    protected MenuItem createRateMenuItem(Menu menu) {
        MenuItem item = menu.add("Rate");
        item.setIcon(getRateIcon());

        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                doRate();

                return true;
            }
        });
        return item;
    }

    protected MenuItem createRefreshMenuItem(Menu menu) {
        final MenuItem item = menu.add("Refresh");
        item.setIcon(getRefreshIcon());

        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                doRefresh();

                return true;
            }
        });

        return item;
    }

    protected void doAddToFavorites() {
        Document doc = getDoc();
        // The stored list is read, changed and written back through setFavorites, so the change
        // goes through PolyApp rather than only living in this local reference.
        DocumentList favorites = PolyApp.getInstance().getFavorites();
        favorites.add(doc);
        PolyApp.getInstance().setFavorites(favorites);
    }

    protected void doDownloadImage() {
        new Thread() {

            // The result text is kept in a field of the thread object so the UI runnable below can
            // read the value set after the download.
            String message = "";

            @Override
            public void run() {

                // The download directory is created first; mkdirs does nothing if it already
                // exists.
                new File(PolyApp.getInstance().getDownloadPath() + "/").mkdirs();

                UIUtils.showProgress(AbstractImageViewActivity.this, "Downloading...");

                try {
                    // An interrupt during this short pause is ignored and the download goes on.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }

                Document doc = getDoc();

                String url = doc.getUrl();
                // The name is the document id, a dot, then whatever Utils.getExtension returns for
                // the url.
                String filename = doc.getId() + "." + Utils.getExtension(url);
                String file = PolyApp.getInstance().getDownloadPath() + "/" + filename;

                try {
                    // createNewFile does not fail if the file already exists, so a repeat download
                    // writes to the same path.
                    new File(file).createNewFile();
                    Utils.saveUrl(file, url);
                    message = "Image downloaded into " + file;
                } catch (IOException e) {
                    e.printStackTrace();
                    message = "Download failed...";
                }
                // Hiding the progress and showing the toast are posted to the UI thread, since
                // this code runs on the worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIUtils.hideProgress();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }.start();

    }

    protected void doRate() {
        Document doc = getDoc();
        // After a successful vote, the returned document replaces the "doc" extra, so later getDoc
        // calls see the updated document.
        DialogFragment f = new VoteDialogFragment() {
            @Override
            protected void onVoteSuccess(Document doc) {
                // update doc
                getIntent().putExtra("doc", doc);
            }
        };
        Bundle bundle = new Bundle();
        // The dialog reads its document under the key "document", not the "doc" key this activity
        // uses.
        bundle.putParcelable("document", doc);
        f.setArguments(bundle);
        f.show(getSupportFragmentManager(), "");
    }

    protected abstract void doRefresh();

    protected void doRemoveFromFavorites() {
        Document doc = getDoc();
        DocumentList favorites = PolyApp.getInstance().getFavorites();
        // Removal is by document id, not by the Document object.
        favorites.remove(doc.getId());
        PolyApp.getInstance().setFavorites(favorites);
    }

    protected void doShowComments() {
        Intent intent = new Intent(this, AbstractCommentsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("doc", getDoc());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected boolean enableInfiniteLoading() {
        return true;
    }

    protected abstract int getAddFavoritesIcon();

    protected abstract int getCommentsIcon();

    protected Document getDoc() {
        // If the intent has no extras, getExtras returns null and this line throws; if "doc" is
        // missing, null is returned.
        return getIntent().getExtras().getParcelable("doc");
    }

    protected abstract int getDownloadMenuIcon();

    protected abstract int getMainMenuIcon();

    public abstract List<MenuFeature> getMenuFeatures();

    protected abstract int getRateIcon();

    protected abstract int getRefreshIcon();

    protected abstract int getRemoveFromFavoritesIcon();

    /**
     * Catching Throwable makes a missing document or favorites list count as not a favorite,
     * instead of breaking menu building.
     */
    protected boolean isInFavorites() {
        try {
            Document doc = getDoc();

            return PolyApp.getInstance().getFavorites().hasId(doc.getId());
        } catch (Throwable e) {
            e.printStackTrace();

            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs during creation, so the intent must already carry the "doc" extra.
        setTitleFromDoc();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The feature list is read once per menu build and captured by the listener below.
        final List<MenuFeature> menuFeatures = getMenuFeatures();

        if (!menuFeatures.contains(MenuFeature.NO_MENU)) {

            MenuItem mainMenuItem = createMainMenu(menu);

            mainMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // A new popup is built on every click, so the favorites entry always reflects
                    // the current state.
                    PopupMenu popup = new PopupMenu(getSupportActionBar().getThemedContext(), findViewById(menuItem.getItemId()));
                    Menu popupMenu = popup.getMenu();
                    // Icons are forced before any entries are added.
                    configureIcons(popup);

                    // Entries always appear in this fixed order (refresh, download, favorites,
                    // rate, comments), whatever the order of the feature list.
                    if (menuFeatures.contains(MenuFeature.REFRESH)) {
                        createRefreshMenuItem(popupMenu);
                    }
                    if (menuFeatures.contains(MenuFeature.DOWNLOAD)) {
                        createDownloadMenuItem(popupMenu);
                    }
                    if (menuFeatures.contains(MenuFeature.FAVORITES)) {
                        createFavoritesMenuItem(popupMenu);
                    }
                    if (menuFeatures.contains(MenuFeature.RATE)) {
                        createRateMenuItem(popupMenu);
                    }
                    if (menuFeatures.contains(MenuFeature.COMMENTS)) {
                        createCommentsMenuItem(popupMenu);
                    }

                    popup.show();

                    return true;
                }
            });
        }

        // The superclass menu setup runs after the main item is added, and returning true lets the
        // menu be shown.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    protected void setTitleFromDoc() {
        // Concatenating with "" turns whatever get returns into text, so a null title shows as
        // "null".
        setTitle("" + getDoc().get("title"));
    }
}

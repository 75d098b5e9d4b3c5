/*
 * Robolectric tests that drive the gallery's screens: login gating, the paged New grid, the
 * navigation drawer, favourites, the top list, settings, and the image screen with its popup. Each
 * test builds or follows activities and waits on a condition until background loads finish. It
 * then checks what the screen shows, which activity it started and which document extra it passed
 * along. The app and server fields are inherited, so prefs such as the password, download path and
 * favourites are set on app before a screen is created. Started-activity checks consume the
 * shadow's queue in order, so any peek must come before the matching started call.
 */
package com.braverex.shmgall2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.braverex.poly.utils.ViewIds;
import com.braverex.poly.utils.ui.fragments.LoginFragment;
import com.braverex.shmgall2.activity.FavoritesActivity;
import com.braverex.shmgall2.activity.ImageViewActivity;
import com.braverex.shmgall2.activity.LoginActivity;
import com.braverex.shmgall2.activity.NewActivity;
import com.braverex.shmgall2.activity.SettingsActivity;
import com.braverex.shmgall2.activity.TopVotedActivity;
import com.dradato.polydata.data.Document;
import com.dradato.polydata.data.DocumentList;
import com.google.ads.AdView;
import com.origamilabs.library.views.StaggeredGridView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ScreensTest extends AppTestBase {

    /**
     * JUnit creates a fresh directory before each test and deletes it afterwards; only the
     * download test writes into it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void storedPasswordGuardsTheStart() {
        // With a stored password the login screen must wait for input, so launching it starts
        // nothing.
        app.setPassword("s3cret");
        LoginActivity login = launch().get();
        assertNull(shadowOf(login).peekNextStartedActivity());

        // A wrong entry toasts and keeps the login screen open; only the matching password starts
        // the New screen and finishes the login activity.
        tapLogin(login, "wrong");
        assertEquals("Invalid login password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(login.isFinishing());

        tapLogin(login, "s3cret");
        started(login, NewActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void newGridShowsPagesAndOpensTheTappedImage() {
        // No password is set in this test, and the login screen is expected to finish without any
        // tap.
        LoginActivity login = launch().get();
        assertTrue(login.isFinishing());
        NewActivity screen = follow(login, NewActivity.class);
        StaggeredGridView grid = awaitGrid(screen);
        assertEquals(3, grid.getNumColumns());
        // The first page holds ids 34 down to 25, ten documents, newest first; range builds that
        // descending list inclusive of both ends.
        assertEquals(range(34, 25), shownIds(grid));
        assertTrue(((ViewGroup) screen.findViewById(ViewIds.adsLayout)).getChildAt(0) instanceof AdView);
        // A freshly bound thumbnail first shows the loading drawable, and the await then requires
        // it to be replaced by the fetched image.
        ImageView thumbnail = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(ViewIds.imageView);
        assertEquals(R.drawable.loading, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
        await(() -> shadowOf(thumbnail.getDrawable()).getCreatedFromResId() != R.drawable.loading);

        // The first two options-menu entries are taken as back and next by position, so reordering
        // that menu breaks this test.
        MenuItem back = shadowOf(screen).getOptionsMenu().getItem(0);
        MenuItem next = shadowOf(screen).getOptionsMenu().getItem(1);
        invoke(next);
        // Waiting for id 34 to disappear ensures the second page has replaced the first before its
        // contents are compared; that page is 24 down to 16, nine ids.
        await(() -> !shownIds(grid).contains("34"));
        assertEquals(range(24, 16), shownIds(grid));

        // In the page 24..16, "20" sits at index 4, and that index is passed as the view's
        // position and id.
        int position = shownIds(grid).indexOf("20");
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        assertEquals("20", startedDoc(screen, ImageViewActivity.class).getId());

        // Back and then next again check that paging returns to the first page and forward to the
        // same second page.
        invoke(back);
        await(() -> shownIds(grid).equals(range(34, 25)));
        invoke(next);
        await(() -> shownIds(grid).equals(range(24, 16)));
    }

    @Test
    public void newWithoutNetworkAsksForAConnectionAndCloses() {
        // Clearing the active network makes the app see no connection before the New screen is
        // followed.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        NewActivity screen = follow(launch().get(), NewActivity.class);

        // Other dialogs may be shown as well, so every shown dialog is scanned for the alert with
        // the connection message, and the last match is kept.
        AlertDialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && "Internet connection is required".equals(shadowOf((AlertDialog) shown).getMessage())) {
                dialog = (AlertDialog) shown;
            }
        }
        assertNotNull("no connection dialog", dialog);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click queued before finishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void drawerTogglesAndOpensRandomFavoritesAndSettings() {
        NewActivity screen = follow(launch().get(), NewActivity.class);
        awaitGrid(screen);
        DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);

        // The home item toggles the drawer, and each toggle is checked only after settle has let
        // the slide finish.
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // The random document arrives in the background, so the test waits for a start; peek reads
        // that intent without consuming it, so startedDoc can still take it.
        screen.findViewById(R.id.random).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent random = shadowOf(screen).peekNextStartedActivity();
        Document doc = startedDoc(screen, ImageViewActivity.class);
        assertTrue(random.getExtras().getBoolean("isRandom"));
        // The URL carried by the random document must match the store's copy of the document with
        // the same id.
        assertEquals(doc(doc.getId()).getUrl(), doc.getUrl());

        // Each click is checked with started, which consumes the intent, so favourites and
        // settings are verified in the order they were launched.
        screen.findViewById(R.id.favorites).performClick();
        started(screen, FavoritesActivity.class);
        screen.findViewById(R.id.settings).performClick();
        started(screen, SettingsActivity.class);
    }

    @Test
    public void favoritesGridShowsTheSavedFavouriteAndOpensIt() {
        // Favourites hold only document 5, so the grid must show exactly that one id.
        DocumentList favorites = new DocumentList();
        favorites.add(doc("5"));
        app.setFavorites(favorites);

        FavoritesActivity screen = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        StaggeredGridView grid = awaitGrid(screen);
        assertEquals(Arrays.asList("5"), shownIds(grid));

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Document opened = startedDoc(screen, ImageViewActivity.class);
        assertEquals("5", opened.getId());
        assertEquals(doc("5").getUrl(), opened.getUrl());
    }

    @Test
    public void topButtonShowsTheTopRatedListAndOpensAnImage() {
        NewActivity screen = follow(launch().get(), NewActivity.class);
        awaitGrid(screen);
        // The Top screen is started asynchronously, so the test waits for the start before
        // following it.
        screen.findViewById(R.id.top).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        TopVotedActivity top = follow(screen, TopVotedActivity.class);

        StaggeredGridView grid = awaitGrid(top);
        // Expected ids come straight from the client with both arguments null, and the grid must
        // list them in the same order; the non-empty check stops the comparison from passing on
        // two empty lists.
        List<String> expected = ids(app.getPolyDataClient().getTopRatioDocs(null, null));
        assertFalse(expected.isEmpty());
        assertEquals(expected, shownIds(grid));

        // Tapping position 1 rather than 0 checks that the opened document follows the tapped
        // position.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals(expected.get(1), startedDoc(top, ImageViewActivity.class).getId());
    }

    @Test
    public void settingsShowAndApplyOrCancel() {
        // Stored values are seeded first so the screen's fields can be checked against them.
        app.setDownloadPath("/sdcard/old");
        app.setPassword("old");

        SettingsActivity cancelled = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        EditText path = (EditText) cancelled.findViewById(ViewIds.downloadPath);
        EditText password = (EditText) cancelled.findViewById(ViewIds.passwordInput);
        assertEquals("/sdcard/old", path.getText().toString());
        assertEquals("old", password.getText().toString());
        // Cancel must discard the edited path: the stored path stays old and no toast is shown.
        path.setText("/sdcard/never");
        cancelled.findViewById(ViewIds.cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals("/sdcard/old", app.getDownloadPath());
        assertEquals(0, ShadowToast.shownToastCount());

        SettingsActivity applied = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((EditText) applied.findViewById(ViewIds.downloadPath)).setText("/sdcard/new");
        ((EditText) applied.findViewById(ViewIds.passwordInput)).setText("new");
        // Apply stores both fields, toasts a confirmation and finishes the screen.
        applied.findViewById(ViewIds.apply).performClick();
        assertEquals("Settings updated...", ShadowToast.getTextOfLatestToast());
        assertTrue(applied.isFinishing());
        assertEquals("/sdcard/new", app.getDownloadPath());
        assertEquals("new", app.getPassword());
    }

    @Test
    public void imageViewShowsTheDocAndItsPopup() {
        Document doc = doc("3");
        ImageViewActivity screen = imageView(doc);
        // The screen title is the document's title field, and the web view loads the document's
        // URL.
        assertEquals(doc.get("title"), screen.getTitle().toString());
        WebView webView = (WebView) screen.findViewById(ViewIds.webView);
        assertEquals(doc.getUrl(), shadowOf(webView).getLastLoadedUrl());

        List<String> titles = new ArrayList<>();
        for (MenuItem item : openPopup(screen)) {
            titles.add(item.getTitle().toString());
        }
        // Titles are checked in order; other tests pick items by index, 1 for Download and 2 for
        // the favourite toggle.
        assertEquals(Arrays.asList("Refresh", "Download", "Add to favorites", "Rate", "Comments"), titles);

        // a rotation recreates the screen with one image fragment, not the old one under a new one
        ActivityController<ImageViewActivity> rotated = Robolectric.buildActivity(ImageViewActivity.class,
                docIntent(ImageViewActivity.class, doc)).setup().recreate();
        assertEquals(1, ((ViewGroup) rotated.get().findViewById(ViewIds.container)).getChildCount());
    }

    @Test
    public void downloadWritesTheImageOrToastsTheFailure() throws Exception {
        // The pics subfolder does not exist beforehand, so the download is expected to create it
        // under the temporary folder.
        String path = folder.getRoot().getPath() + "/pics";
        app.setDownloadPath(path);
        Document doc = doc("4");

        download(imageView(doc));
        // The file name is the document id with a .png suffix, so id 4 gives 4.png.
        File file = new File(path, "4.png");
        assertEquals("Image downloaded into " + file.getPath(), ShadowToast.getTextOfLatestToast());
        // The saved bytes are compared with a fresh read of the same URL from the local server.
        try (InputStream in = new URL(doc.getUrl()).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
        }

        // Document 7's fields are copied into a new map so that only the url is replaced, here
        // with a path the local server does not serve, which must end in the failure toast.
        Map<String, Object> fields = new LinkedHashMap<>(doc("7").getMap());
        fields.put("url", "http://127.0.0.1:" + server.getPort() + "/img/no-such-image.png");
        download(imageView(new Document(fields)));
        assertEquals("Download failed...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popupAddsAndRemovesAFavourite() {
        ImageViewActivity screen = imageView(doc("6"));
        // Popup item 2 is the favourite toggle, and after adding it reads Remove from favorites.
        invoke(openPopup(screen).get(2));
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        assertTrue(app.getFavorites().hasId("6"));
        // A newly built favourites screen must show the saved id, so the change has to reach the
        // favourites that new screens read.
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        assertEquals(Arrays.asList("6"), shownIds(awaitGrid(favorites)));

        MenuItem remove = openPopup(screen).get(2);
        assertEquals("Remove from favorites", remove.getTitle().toString());
        invoke(remove);
        assertEquals("Removed from favorites...", ShadowToast.getTextOfLatestToast());
        assertEquals(0, app.getFavorites().size());
        FavoritesActivity after = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        // awaitGrid cannot be used here because it waits for at least one item; an empty
        // favourites list only needs the adapter to be set.
        StaggeredGridView grid = (StaggeredGridView) after.findViewById(ViewIds.staggeredGridView);
        await(() -> grid.getAdapter() != null);
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void wrongPasswordToastsAtMostOncePerThreeSeconds() throws Exception {
        app.setPassword("s3cret");
        LoginActivity login = launch().get();
        // Two wrong passwords in quick succession must produce just one toast.
        tapLogin(login, "wrong");
        tapLogin(login, "wrong again");
        assertEquals(1, ShadowToast.shownToastCount());

        // The login screen's first fragment is taken to be the LoginFragment. Its private
        // lastErrorToast value is moved back by 3000, so the next failure falls outside the
        // throttle window without the test sleeping.
        LoginFragment fragment = (LoginFragment) login.getSupportFragmentManager().getFragments().get(0);
        Field last = LoginFragment.class.getDeclaredField("lastErrorToast");
        last.setAccessible(true);
        last.setLong(fragment, last.getLong(fragment) - 3000);
        tapLogin(login, "still wrong");
        // After the rewind a second toast appears with the same message.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Invalid login password", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Advances the main looper twenty 50 ms steps, one second in all, calling computeScroll after
     * each, so the drawer's slide completes before its state is read.
     */
    private static void settle(DrawerLayout drawer) {
        for (int frame = 0; frame < 20; frame++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    /**
     * Types the password and clicks the login image, then idles the main looper so that toasts and
     * activity starts from the click are visible to the caller's assertions.
     */
    private static void tapLogin(Activity login, String password) {
        ((EditText) login.findViewById(ViewIds.passwordInput)).setText(password);
        login.findViewById(ViewIds.loginImage).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Takes the next started intent off the shadow's queue, so repeated calls see later starts in
     * order. Fails with the expected class name if nothing was started or if a different class
     * was.
     */
    private static Intent started(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Reads the Parcelable under the "doc" extra; the class check and the consumption of the
     * intent happen in started.
     */
    private static Document startedDoc(Activity from, Class<?> expected) {
        return started(from, expected).getExtras().getParcelable("doc");
    }

    /**
     * Returns only once the grid has an adapter with at least one item, so it cannot be used for a
     * screen whose list is empty.
     */
    private static StaggeredGridView awaitGrid(Activity screen) {
        StaggeredGridView grid = (StaggeredGridView) screen.findViewById(ViewIds.staggeredGridView);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return grid;
    }

    /**
     * Reads the document id of every adapter item in order; a grid without an adapter yields an
     * empty list.
     */
    private static List<String> shownIds(StaggeredGridView grid) {
        List<String> ids = new ArrayList<>();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            ids.add(((Document) adapter.getItem(i)).getId());
        }
        return ids;
    }

    private static List<String> ids(DocumentList docs) {
        List<String> ids = new ArrayList<>();
        for (Document doc : docs.getList()) {
            ids.add(doc.getId());
        }
        return ids;
    }

    /**
     * Builds ids from newest down to oldest inclusive, so range(24, 16) gives 24, 23, ..., 16,
     * nine ids; a newest below oldest gives an empty list.
     */
    private static List<String> range(int newest, int oldest) {
        List<String> ids = new ArrayList<>();
        for (int id = newest; id >= oldest; id--) {
            ids.add(String.valueOf(id));
        }
        return ids;
    }

    /**
     * Builds and fully sets up an image screen whose intent, from docIntent, carries the given
     * document.
     */
    private static ImageViewActivity imageView(Document doc) {
        return Robolectric.buildActivity(ImageViewActivity.class, docIntent(ImageViewActivity.class, doc)).setup().get();
    }

    /**
     * Success and failure both end in a toast, so a rising toast count signals that the download
     * finished; popup item 1 is checked to be Download before it is invoked.
     */
    private static void download(ImageViewActivity screen) {
        int before = ShadowToast.shownToastCount();
        MenuItem item = openPopup(screen).get(1);
        assertEquals("Download", item.getTitle().toString());
        invoke(item);
        await(() -> ShadowToast.shownToastCount() > before);
    }
}

/*
 * Tests the data library under the gallery: the client's queries and refusals, document lists and
 * favourites storage, the app core's prefs and device state, and the comment, login, register and
 * vote UI. The nested Comments and Register activities give the library's comment and register
 * screens the gallery's app singleton, so Robolectric can build them. UI tests first build a
 * comment screen, then open a dialog. They use awaitAlert to find each alert as background work
 * answers, excluding the alert already handled. The last two tests pin exact results for the
 * AdUtils helpers and for z.
 */
package com.dradato.polydata;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ads.AdUtils;
import com.braverex.poly.utils.LayoutIds;
import com.braverex.poly.utils.ViewIds;
import com.braverex.shmgall2.AppTestBase;
import com.braverex.shmgall2.GalleryApp;
import com.dradato.polydata.data.Document;
import com.dradato.polydata.data.DocumentList;
import com.dradato.polydata.ui.CommentDialog;
import com.dradato.polydata.ui.CommentListActivity;
import com.dradato.polydata.ui.LoginDialog;
import com.dradato.polydata.ui.RegisterActivity;
import com.dradato.polydata.ui.VoteDialog;
import com.google.tagmanager.a.aa;
import com.google.tagmanager.a.z;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class LibraryTest extends AppTestBase {

    /**
     * A comment screen that takes its app core from the gallery singleton and opens a real login
     * dialog when asked.
     */
    public static class Comments extends CommentListActivity {
        @Override
        public PolyAppCore getAppCore() {
            return GalleryApp.getInstance();
        }

        @Override
        public void showLoginDialog() {
            // Ids are passed as layout, register button, login button, login field, password field
            // and remember checkbox; only a successful login is forwarded, to the activity's
            // loginOk, and the other callbacks do nothing.
            new LoginDialog(this, getAppCore(), LayoutIds.login_dialog, ViewIds.registerButton, ViewIds.loginButton,
                    ViewIds.login, ViewIds.pass, ViewIds.signed).showLoginDialog(new LoginDialog.LoginCallback() {
                        public void loginOk() {
                            Comments.this.loginOk();
                        }

                        public void loginFailed(String error) {
                        }

                        public void showRegisterDialog() {
                        }
                    });
        }

        @Override
        public void showCommentDialog() {
        }
    }

    /**
     * A register screen given the gallery singleton as its app core, so it can be built on its
     * own.
     */
    public static class Register extends RegisterActivity {
        @Override
        public PolyAppCore getAppCore() {
            return GalleryApp.getInstance();
        }
    }

    /** The comment screen once its first page has loaded, so no request of its own is still out. */
    private Comments comments(String docId) {
        Comments activity = Robolectric.buildActivity(Comments.class, docIntent(Comments.class, doc(docId))).setup().get();
        ListView list = (ListView) activity.findViewById(ViewIds.list);
        // Waiting for a non-empty adapter assumes the document has comments; for a document with
        // none this would never return.
        await(() -> list.getAdapter().getCount() > 0);
        return activity;
    }

    /** The alert (not a progress dialog, not the given one) that is showing once workers answer. */
    private static AlertDialog awaitAlert(Dialog other) {
        // The last matching dialog in shown order is kept. Passing the dialog already handled
        // skips it, so a follow-up alert is picked, while null excludes none.
        AtomicReference<AlertDialog> found = new AtomicReference<>();
        await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d != other && d.isShowing()) {
                    found.set((AlertDialog) d);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /**
     * Looks an options-menu item up by its title, using contentEquals because titles are
     * CharSequence. Returns null when absent, which the tests poll on to see the menu change after
     * login or logout.
     */
    private static MenuItem menuItem(Comments activity, String title) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    private static List<String> ids(DocumentList list) {
        List<String> ids = new ArrayList<>();
        for (Document d : list.getList()) {
            ids.add(d.getId());
        }
        return ids;
    }

    @Test
    public void clientCallsAnswerFromTheStore() {
        PolyDataClient client = app.getPolyDataClient();
        // Categories are expected in alphabetical order, and the cat tag reports a count of 4.
        assertEquals(Arrays.asList("Animals", "City", "Funny", "Nature"), client.getCategories());
        DocumentList tags = client.getTags();
        assertEquals(4, ((Number) tags.get(ids(tags).indexOf("cat")).get("count")).intValue());
        // Searching lighthouse matches document 24 only.
        assertEquals(Collections.singletonList("24"), ids(client.searchDocs("lighthouse")));
        assertEquals("Snowy mountain peak", client.getDoc("7").get("title"));

        // Every top-voted Funny entry must be in that category, with total votes not increasing
        // down the list.
        DocumentList top = client.getTopVotesDocs("Funny", null);
        for (int i = 0; i < top.size(); i++) {
            assertEquals("Funny", top.get(i).get("category"));
            assertTrue(i == 0 || top.get(i - 1).getTotalVotes() >= top.get(i).getTotalVotes());
        }
        // With Nature and 3, the three newest Nature ids come back newest first; the winter query
        // without a count returns all six matches.
        assertEquals(Arrays.asList("34", "28", "24"), ids(client.getNewDocs(null, "Nature", null, 3)));
        DocumentList winter = client.getNewDocs(null, null, "winter", null);
        assertEquals(Arrays.asList("34", "33", "25", "20", "12", "7"), ids(winter));

        // Random picks must honour both the requested size and the filter: four City docs, then
        // two docs whose tags list contains cute.
        DocumentList city = client.getRandomDocs("City", null, 4);
        assertEquals(4, city.size());
        for (Document d : city.getList()) {
            assertEquals("City", d.get("category"));
        }
        DocumentList cute = client.getRandomDocs(null, "cute", 2);
        assertEquals(2, cute.size());
        for (Document d : cute.getList()) {
            assertTrue(((List<?>) d.get("tags")).contains("cute"));
        }
    }

    @Test
    public void clientReportsRefusalsAndNotFound() {
        PolyDataClient client = app.getPolyDataClient();
        // A name built from System.nanoTime is unique per run and gets true, while demo gets
        // false.
        assertTrue(client.existLogin("shmgall", "free" + System.nanoTime()));
        assertFalse(client.existLogin("shmgall", "demo"));

        // A missing document returns null, and the details stay readable through getLastResponse:
        // status 404 and the store's message.
        assertNull(client.getDoc("999"));
        assertEquals(404, client.getLastResponse().getStatusCode().value());
        assertEquals("Document not found", client.getLastResponse().getBody().getMessage());

        // A device id unique to this run makes the first vote succeed; a second vote on the same
        // document from that device is refused with null.
        String device = "device-lib-" + System.nanoTime();
        assertNotNull(client.vote("22", 3, device));
        assertNull(client.vote("22", 5, device));
        assertEquals("This device has already voted for this document", client.getLastResponse().getBody().getMessage());

        // Without logging in, posting a comment fails with Login required, and a wrong password
        // makes login return false.
        assertFalse(client.postComment("3", "Nice"));
        assertEquals("Login required", client.getLastResponse().getBody().getMessage());

        assertFalse(client.login("demo", "wrong"));
    }

    @Test
    public void documentListTakesJacksonMapsAndFavouritesRoundTrip() {
        Document three = doc("3");
        @SuppressWarnings({"unchecked", "rawtypes"})
        DocumentList list = new DocumentList((List) Arrays.asList(three.getMap(), doc("21").getMap()));
        assertEquals(Arrays.asList("3", "21"), ids(list));
        // A null list gives an empty DocumentList rather than an error.
        assertEquals(0, new DocumentList(null).size());
        // add appends the other list's entries and keeps duplicates, so 3 appears twice; remove
        // then drops both, leaving 21.
        list.add(new DocumentList(Collections.singletonList(three)));
        assertEquals(Arrays.asList("3", "21", "3"), ids(list));
        list.remove("3");
        assertEquals(Collections.singletonList("21"), ids(list));
        assertTrue(list.hasId("21"));
        assertFalse(list.hasId("3"));

        // Favourites round-trip through the app and keep their order, vote map, ratio and total;
        // the ratio is a double, so it is compared within 1e-9.
        app.setFavorites(new DocumentList(Arrays.asList(three, doc("34"))));
        DocumentList favourites = app.getFavorites();
        assertEquals(Arrays.asList("3", "34"), ids(favourites));
        assertEquals(three.getVotes(), favourites.get(0).getVotes());
        assertEquals(three.getRatio(), favourites.get(0).getRatio(), 1e-9);
        assertEquals(three.getTotalVotes(), favourites.get(0).getTotalVotes());

        // A stored favourites value that cannot be parsed yields an empty list instead of an
        // exception.
        app.set("favorites", "not json");
        assertEquals(0, app.getFavorites().size());
    }

    @Test
    public void appCoreKeepsPrefsAndReadsDeviceState() {
        // An unset key returns the supplied default, or an empty string when no default is given.
        assertEquals("fallback", app.get("download_folder", "fallback"));
        assertEquals("", app.get("download_folder"));
        app.set("download_folder", "/sdcard/pics");
        assertEquals("/sdcard/pics", app.get("download_folder", "fallback"));

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected wifi reports online; a disconnected network or no active network reports
        // offline.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(app.isConnectedToInternet());
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(app.isConnectedToInternet());
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(app.isConnectedToInternet());

        // The device id is read from the Secure ANDROID_ID setting.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "device-lib-17");
        assertEquals("device-lib-17", app.getDeviceId());
    }

    @Test
    public void commentListShowsTheDocsCommentsWithItsMenu() {
        Comments activity = comments("3");
        ListView list = (ListView) activity.findViewById(ViewIds.list);
        // comments() only waits for the first row, so this waits for the full count that the
        // client reports for document 3 before reading the first row.
        DocumentList expected = app.getPolyDataClient().listComments("3", null);
        await(() -> list.getAdapter().getCount() == expected.size());
        TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(ViewIds.comment);
        assertEquals(expected.get(0).get("comment"), first.getText().toString());
        // While logged out, the menu offers both Add comment and Login.
        assertNotNull(menuItem(activity, "Add comment"));
        assertNotNull(menuItem(activity, "Login"));
    }

    @Test
    public void loginDialogShowsTheStoreMessageAndLogsIn() {
        Comments activity = comments("3");
        ((MenuItemImpl) menuItem(activity, "Login")).invoke();
        AlertDialog login = awaitAlert(null);
        ((TextView) login.findViewById(ViewIds.login)).setText("demo");
        ((TextView) login.findViewById(ViewIds.pass)).setText("demo123");
        // Clicking signed toggles the remember checkbox before logging in with the demo account.
        login.findViewById(ViewIds.signed).performClick();
        login.findViewById(ViewIds.loginButton).performClick();

        // The greeting arrives in a second alert, which is found by excluding the login dialog.
        AlertDialog answer = awaitAlert(login);
        assertEquals("Welcome, demo!", shadowOf(answer).getMessage().toString());
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, the menu swaps Login for Logout and the login name is kept in prefs.
        await(() -> menuItem(activity, "Logout") != null);
        assertEquals("demo", app.get("user_login"));

        ((MenuItemImpl) menuItem(activity, "Logout")).invoke();
        // Logging out brings the Login item back, and the client is no longer logged in.
        await(() -> menuItem(activity, "Login") != null);
        assertFalse(app.getPolyDataClient().isLoggedIn());
        ((MenuItemImpl) menuItem(activity, "Add comment")).invoke();
        // While logged out, Add comment must show a dialog that holds a login button.
        assertNotNull(awaitAlert(answer).findViewById(ViewIds.loginButton));
    }

    @Test
    public void loginDialogUsesTheViewIdsItIsBuiltWith() {
        Comments activity = comments("3");
        AtomicBoolean loggedIn = new AtomicBoolean();
        // the same layout, its two fields and two buttons given the other roles
        new LoginDialog(activity, app, LayoutIds.login_dialog, ViewIds.loginButton, ViewIds.registerButton,
                ViewIds.pass, ViewIds.login, ViewIds.signed).showLoginDialog(new LoginDialog.LoginCallback() {
                    public void loginOk() {
                        loggedIn.set(true);
                    }

                    public void loginFailed(String error) {
                    }

                    public void showRegisterDialog() {
                    }
                });
        // Because the roles are swapped, demo typed into the pass view is the login name, demo123
        // in the login view is the password, and the register button performs the login.
        AlertDialog login = awaitAlert(null);
        ((TextView) login.findViewById(ViewIds.pass)).setText("demo");
        ((TextView) login.findViewById(ViewIds.login)).setText("demo123");
        ((CheckBox) login.findViewById(ViewIds.signed)).setChecked(true);
        login.findViewById(ViewIds.registerButton).performClick();

        // With remember checked, both the name and the password are stored in prefs, and the login
        // dialog is closed once the greeting is confirmed.
        AlertDialog answer = awaitAlert(login);
        assertEquals("Welcome, demo!", shadowOf(answer).getMessage().toString());
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(loggedIn::get);
        assertFalse(login.isShowing());
        assertEquals("demo", app.get("user_login"));
        assertEquals("demo123", app.get("user_pass"));
    }

    @Test
    public void commentDialogRefusesAnEmptyComment() {
        Comments activity = comments("3");
        new CommentDialog(activity, app, LayoutIds.comment_post_dialog, ViewIds.post, ViewIds.cancel, ViewIds.comment, "3")
                .showCommentDialog(new CommentDialog.CommentCallback() {
                    public void postFailed(String message) {
                    }

                    public void postOk() {
                    }
                });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(ViewIds.comment)).setText("   ");
        // A comment of only spaces counts as empty: it is refused with a toast and the dialog
        // closes.
        dialog.findViewById(ViewIds.post).performClick();
        assertEquals("Empty comment", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // built with the two buttons' roles swapped, the post view is the one that cancels
        new CommentDialog(activity, app, LayoutIds.comment_post_dialog, ViewIds.cancel, ViewIds.post, ViewIds.comment, "3")
                .showCommentDialog(null);
        // A null callback is passed, so this case exercises only the cancel role.
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(ViewIds.post).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void registerChecksTheFormThenShowsTheCaptcha() {
        Register activity = Robolectric.buildActivity(Register.class).setup().get();
        // An empty form is refused at its first check, the login name.
        activity.findViewById(ViewIds.register).performClick();
        assertEquals("Empty login name", ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(ViewIds.login)).setText("newbie" + System.nanoTime());
        ((TextView) activity.findViewById(ViewIds.email)).setText("nb@example.museum");
        ((TextView) activity.findViewById(ViewIds.pass1)).setText("secret");
        ((TextView) activity.findViewById(ViewIds.pass2)).setText("secret");
        // A unique name, an email and matching passwords pass the form checks, and the answer is a
        // captcha alert whose image is loaded.
        activity.findViewById(ViewIds.register).performClick();
        AlertDialog captcha = awaitAlert(null);
        assertEquals("Enter text from image", shadowOf(captcha).getTitle().toString());
        assertNotNull(((ImageView) captcha.findViewById(ViewIds.captcha)).getDrawable());
    }

    @Test
    public void voteDialogSendsTheVoteAndHandsBackTheUpdatedDoc() {
        // A fresh device id per run avoids the one-vote-per-device refusal that
        // clientReportsRefusalsAndNotFound checks.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "device-lib-" + System.nanoTime());
        // The comment screen serves only as the activity context; the vote goes to document 21.
        Comments activity = comments("3");
        Document before = doc("21");
        AtomicReference<Document> voted = new AtomicReference<>();
        new VoteDialog(app, activity, LayoutIds.rank_dialog, ViewIds.totalVotes, ViewIds.rank_dialog_button,
                new int[] {ViewIds.star1Txt, ViewIds.star2Txt, ViewIds.star3Txt, ViewIds.star4Txt, ViewIds.star5Txt})
                .showVoteDialog(before, new VoteDialog.VoteCallback() {
                    public void voteDone(Document document) {
                        voted.set(document);
                    }

                    public void voteFailed() {
                    }
                });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Star count views are passed for one to five stars in order, and the five-star view must
        // show the document's current five-star count.
        assertEquals("" + before.getVotes().get("5"), ((TextView) dialog.findViewById(ViewIds.star5Txt)).getText().toString());
        ((RatingBar) dialog.findViewById(ViewIds.ratingBar1)).setRating(4);
        // Rating 4 and sending must give the document handed to voteDone a total one higher and a
        // four-star count of n + 1 where it was n.
        dialog.findViewById(ViewIds.rank_dialog_button).performClick();

        await(() -> voted.get() != null);
        assertEquals("Done!", ShadowToast.getTextOfLatestToast());
        assertEquals(before.getTotalVotes() + 1, voted.get().getTotalVotes());
        assertEquals(before.getVotes().get("4") + 1, (int) voted.get().getVotes().get("4"));
    }

    @Test
    public void adUtilsEncodeAndRead() {
        // toHexByte gives two lowercase digits and keeps a leading zero.
        assertEquals("0f", AdUtils.toHexByte((byte) 0x0f));
        assertEquals("ab", AdUtils.toHexByte((byte) 0xab));
        // Space and slash pass through unchanged, while each UTF-8 byte of é and € becomes a
        // lowercase %xx escape.
        assertEquals("a b/%c3%a9%e2%82%ac", AdUtils.urlEncode("a b/é€"));
        // Both line endings come back as a single newline, and a newline is added after the last
        // line.
        assertEquals("one\ntwo\nthree\n", AdUtils.readStream(new ByteArrayInputStream("one\ntwo\r\nthree".getBytes(UTF_8))));
        Bundle bundle = new Bundle();
        bundle.putString("zone", "top");
        assertEquals("top", AdUtils.getBundleString("zone", bundle));
        // A missing key gives null.
        assertNull(AdUtils.getBundleString("other", bundle));
    }

    @Test
    public void tagManagerHashesAndUtf8() {
        assertEquals(3, z.a(0x1_0000_0002L));
        assertEquals(0, z.a(-1L));
        assertEquals(1231, z.a(true));
        assertEquals(1237, z.a(false));
        aa three = () -> 3;
        aa five = () -> 5;
        // The two lambdas give 3 and 5, and the expected value works out to 31 * (31 + 3) + 5 =
        // 1059; the empty list is expected to give 1.
        assertEquals(31 * (31 + 3) + 5, z.a(Arrays.asList(three, five)));
        assertEquals(1, z.a(Collections.<aa>emptyList()));

        // The text mixes two-, three- and four-byte UTF-8 characters and must come back unchanged
        // and be accepted, while each of the four short byte arrays must be rejected.
        assertEquals("žluť €𝄞", z.b("žluť €𝄞".getBytes(UTF_8)));
        assertTrue(z.a("žluť €𝄞".getBytes(UTF_8)));
        assertFalse(z.a(new byte[] {(byte) 0xc0, (byte) 0xaf}));
        assertFalse(z.a(new byte[] {(byte) 0xe0, (byte) 0x80, (byte) 0xaf}));
        assertFalse(z.a(new byte[] {(byte) 0xed, (byte) 0xa0, (byte) 0x80}));
        assertFalse(z.a(new byte[] {(byte) 0xe2, (byte) 0x82}));
    }
}

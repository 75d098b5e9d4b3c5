/*
 * Tests the dialogs of the image and comment screens through the UI against the store server:
 * rating, voting limits, comment paging, login, registration and posting. Each test opens screens
 * with the helpers at the bottom, which poll with await to find dialogs and alerts. Each test
 * checks both what the UI shows and what the client then reads back from the server. Unique texts
 * from System.nanoTime and a fresh device id keep tests from clashing over shared server state.
 * app.set on last_vote and last_comment moves the stored timestamps to either side of the time
 * limits.
 */
package com.braverex.shmgall2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.braverex.poly.utils.ViewIds;
import com.braverex.poly.utils.comment.CommentDialog;
import com.braverex.poly.utils.comment.LoginDialog;
import com.braverex.poly.utils.comment.RegisterFragment;
import com.braverex.poly.utils.comment.VoteDialogFragment;
import com.braverex.poly.utils.ui.activity.AbstractCommentsActivity;
import com.braverex.poly.utils.ui.fragments.CommentsFragment;
import com.braverex.shmgall2.activity.ImageViewActivity;
import com.dradato.polydata.data.Document;
import com.dradato.polydata.data.DocumentList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DialogsTest extends AppTestBase {

    /**
     * Milliseconds in one hour, used to shift the stored last-vote time.
     */
    private static final long HOUR = 3600_000L;

    @Test
    public void rateShowsTheVotesAndSendsTheVoteToTheStore() {
        // A new device id for each test, so the server has no earlier vote recorded from this
        // device.
        setDevice();
        // Read before voting, so the later totals can be compared with it.
        Document before = doc("13");
        ImageViewActivity image = image("13");
        View dialog = openRate(image);

        // The dialog must show document 13's seed data: three votes averaging 2.3, with two at two
        // stars, one at three and none at one or five.
        assertEquals("Total votes : 3 Rating : 2.3", text(dialog, ViewIds.totalVotes));
        assertEquals("0", text(dialog, ViewIds.star1Txt));
        assertEquals("2", text(dialog, ViewIds.star2Txt));
        assertEquals("1", text(dialog, ViewIds.star3Txt));
        assertEquals("0", text(dialog, ViewIds.star5Txt));

        // A 4-star vote must raise the server's total by one and set the 4-star count to 1. The
        // document in the activity's own intent must carry the new total too.
        vote(dialog, 4);
        toast("Done!");
        assertEquals(before.getTotalVotes() + 1, doc("13").getTotalVotes());
        assertEquals(Integer.valueOf(1), doc("13").getVotes().get("4"));
        Document shown = image.getIntent().getParcelableExtra("doc");
        assertEquals(before.getTotalVotes() + 1, shown.getTotalVotes());
    }

    @Test
    public void votingRules() {
        setDevice();
        ImageViewActivity image = image("14");
        int total = doc("14").getTotalVotes();

        // A vote of zero stars is refused locally before any request is sent.
        vote(openRate(image), 0);
        toast("Rating not selected");

        // A vote 23 hours ago falls within the 24-hour limit, so this vote is refused and the
        // total stays the same.
        app.set("last_vote", "" + (System.currentTimeMillis() - 23 * HOUR));
        vote(openRate(image), 3);
        toast("You can vote once in 24 hours...");
        assertEquals(total, doc("14").getTotalVotes());

        // A vote 25 hours ago is past the limit, so this vote goes through.
        app.set("last_vote", "" + (System.currentTimeMillis() - 25 * HOUR));
        vote(openRate(image), 3);
        toast("Done!");
        assertEquals(total + 1, doc("14").getTotalVotes());

        // The limit covers all documents: right after voting on 14, a vote on 15 is refused
        // locally.
        ImageViewActivity other = image("15");
        int otherTotal = doc("15").getTotalVotes();
        vote(openRate(other), 5);
        toast("You can vote once in 24 hours...");
        assertEquals(otherTotal, doc("15").getTotalVotes());

        // Clearing the stored time lifts the local limit, so the server's own refusal of a second
        // vote by this device on 14 shows instead.
        app.set("last_vote", "");
        vote(openRate(image), 2);
        toast("Failed... This device has already voted for this document");
        assertEquals(total + 1, doc("14").getTotalVotes());
    }

    @Test
    public void commentsListThePagesAndTheLoginItemFollowsTheSession() {
        // comments() returns only after the first page of document 6's comments has loaded.
        AbstractCommentsActivity comments = comments("6");
        ListView list = (ListView) comments.findViewById(ViewIds.list);
        // The first page shows 10 rows, matching what the client lists with no date cursor.
        await(() -> list.getAdapter().getCount() == 10);
        DocumentList firstPage = app.getPolyDataClient().listComments("6", null);
        assertEquals(firstPage.get(0).get("comment"), row(list, 0, ViewIds.comment));
        assertEquals(firstPage.get(9).get("user"), row(list, 9, ViewIds.author));

        // Selecting the last row requests the next page, which adds 2 rows for a total of 12.
        list.setSelection(9);
        await(() -> list.getAdapter().getCount() == 12);

        // a reload after the end was reached, or while a later page is on its way, starts again
        DocumentList secondPage = app.getPolyDataClient().listComments("6", firstPage.get(9).getDate());
        // The list fragment is taken as the first fragment of the activity, which loading() then
        // inspects.
        CommentsFragment fragment = (CommentsFragment) comments.getSupportFragmentManager().getFragments().get(0);
        // Selecting row 11 asks for more after the last page. Once that request ends, reload must
        // bring the list back to the first 10 rows.
        list.setSelection(11);
        await(() -> loading(fragment));
        await(() -> !loading(fragment));
        fragment.reload();
        await(() -> list.getAdapter().getCount() == 10);
        // This time reload runs while a page request is still out, and the list must still show
        // the first page afterwards.
        list.setSelection(9);
        await(() -> loading(fragment));
        fragment.reload();
        await(() -> !loading(fragment) && list.getAdapter().getCount() >= 10);
        assertEquals(firstPage.get(0).get("comment"), row(list, 0, ViewIds.comment));
        list.setSelection(9);
        await(() -> list.getAdapter().getCount() == 12);
        // Paging again after the reloads reaches the same second page, whose third comment is row
        // 11.
        assertEquals(secondPage.get(2).get("comment"), row(list, 11, ViewIds.comment));

        // The login item's title follows the session: Login while logged out, Logout after login.
        assertEquals("Login", loginItem(comments).getTitle().toString());
        loginAsDemo(comments);

        // Logging out flips the item back and ends the client session, after which Add comment
        // opens the login dialog first.
        menu(comments, "Logout");
        await(() -> "Login".equals(loginItem(comments).getTitle().toString()));
        assertFalse(app.getPolyDataClient().isLoggedIn());
        menu(comments, "Add comment");
        shown(comments, LoginDialog.class);
    }

    @Test
    public void leavingWhileARequestRunsDoesNotCrash() throws Exception {
        // Exceptions from any thread are collected instead of ending the run; the previous handler
        // is restored in finally.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // The activity is destroyed while its first page request may still be running, and the
            // test then waits for that request to end.
            ActivityController<AbstractCommentsActivity> left = Robolectric.buildActivity(AbstractCommentsActivity.class,
                    docIntent(AbstractCommentsActivity.class, doc("6"))).setup();
            CommentsFragment list = (CommentsFragment) left.get().getSupportFragmentManager().getFragments().get(0);
            left.pause().stop().destroy();
            await(() -> !loading(list));

            AbstractCommentsActivity comments = comments("7");
            // A login is submitted and its dialog dismissed before the answer arrives; the wait
            // lets the progress dialog close.
            menu(comments, "Login");
            LoginDialog login = shown(comments, LoginDialog.class);
            submit(login, "demo", "demo123", false);
            login.dismiss();
            comments.getSupportFragmentManager().executePendingTransactions();
            await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());

            loginAsDemo(comments);
            String text = "Sunny " + System.nanoTime();
            // A comment is posted and its dialog cancelled while the post is in flight, and the
            // comment must still reach the server.
            CommentDialog dialog = post(comments, text);
            dialog.getView().findViewById(ViewIds.cancel).performClick();
            ShadowLooper.idleMainLooper();
            comments.getSupportFragmentManager().executePendingTransactions();
            await(() -> text.equals(app.getPolyDataClient().listComments("7", null).get(0).get("comment")));
            // The extra pause and idle give late callbacks time to run before the test checks that
            // nothing threw.
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
            assertEquals(new ArrayList<Throwable>(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void loginDialogShowsTheStoresMessageAndSavesTheCredentials() {
        AbstractCommentsActivity comments = comments("6");
        menu(comments, "Login");
        LoginDialog login = shown(comments, LoginDialog.class);

        // Empty fields are refused locally, and the login is checked before the password.
        submit(login, "", "demo123", true);
        toast("Login is empty");
        submit(login, "demo", "", true);
        toast("Password is empty");

        // With a wrong password, the server's message shows in an alert and then as a toast once
        // the alert is closed, and no session starts.
        submit(login, "demo", "wrong", true);
        AlertDialog refused = alert();
        assertEquals("Invalid login or password", shadowOf(refused).getMessage().toString());
        ok(refused);
        toast("Error : Invalid login or password");
        assertFalse(app.getPolyDataClient().isLoggedIn());

        menu(comments, "Login");
        login = shown(comments, LoginDialog.class);
        // A successful login with the save box checked stores login, password and the flag "1" in
        // app settings, and the dialog closes after the welcome alert.
        submit(login, "demo", "demo123", true);
        AlertDialog welcome = alert();
        assertEquals("Welcome, demo!", shadowOf(welcome).getMessage().toString());
        ok(welcome);
        assertFalse(login.isAdded());
        assertEquals("demo", app.get("user_login"));
        assertEquals("demo123", app.get("user_pass"));
        assertEquals("1", app.get("user_save_credentials"));
        assertTrue(app.getPolyDataClient().isLoggedIn());
    }

    @Test
    public void registerFetchesTheCaptchaAndCreatesTheAccount() {
        // A login unique to this run, so registration never meets an existing name.
        String login = "u" + System.nanoTime();
        RegisterFragment register = registerForm();
        View form = register.getView();
        // Valid form fields bring up the captcha alert with its image loaded; confirming it with
        // no text is refused.
        fill(form, login, "u1@" + login + ".museum", "secret1", "secret1");

        AlertDialog captcha = alert();
        assertNotNull(((ImageView) captcha.findViewById(ViewIds.captcha)).getDrawable());
        ok(captcha);
        toast("Empty text...");

        form.findViewById(ViewIds.register).performClick();
        captcha = alert();
        ((TextView) captcha.findViewById(ViewIds.captchaText)).setText(server.lastCaptcha());
        ok(captcha);
        AlertDialog result = alert();
        assertEquals("Registration complete", shadowOf(result).getMessage().toString());
        ok(result);
        await(() -> !register.isAdded());
        assertFalse(app.getPolyDataClient().existLogin("shmgall", login));
    }

    @Test
    public void registerFormChecksItsFieldsInOrder() {
        View form = registerForm().getView();
        // Each row holds login, email, password, repeated password and the expected toast. Each
        // row passes the check that stopped the row before, so the rows pin down the order in
        // which the form checks its fields.
        String[][] cases = {
            {"", "", "", "", "Empty login name"},
            {"1abc", "", "", "", "Invalid login name"},
            {"abc1", "", "", "", "Empty eMail"},
            {"abc1", "abc1.example.com", "", "", "Invalid eMail"},
            {"abc1", "abc1@example.com", "", "x", "Password is empty"},
            {"abc1", "abc1@example.com", "x", "y", "Passwords does not match"},
        };
        for (String[] c : cases) {
            fill(form, c[0], c[1], c[2], c[3]);
            toast(c[4]);
        }
    }

    @Test
    public void addedCommentClosesTheDialogAndShowsInTheList() {
        AbstractCommentsActivity comments = comments("17");
        loginAsDemo(comments);
        String text = "Lovely falls " + System.nanoTime();

        // The new comment must appear as row 0, and the dialog must be gone.
        CommentDialog dialog = post(comments, text);
        ListView list = (ListView) comments.findViewById(ViewIds.list);
        await(() -> list.getAdapter().getCount() > 0 && text.equals(row(list, 0, ViewIds.comment)));
        assertFalse(dialog.isAdded());
        assertEquals(text, app.getPolyDataClient().listComments("17", null).get(0).get("comment"));

        // A second post straight away falls inside the posting interval and is refused.
        post(comments, "Once more " + System.nanoTime());
        toast("You comment too often!");
    }

    @Test
    public void commentRules() {
        AbstractCommentsActivity comments = comments("19");
        loginAsDemo(comments);

        // Text of spaces only counts as empty, and the dialog closes in that case.
        CommentDialog dialog = post(comments, "   ");
        toast("Empty comment");
        assertFalse(dialog.isAdded());

        String stamp = "Owl " + System.nanoTime() + " ";
        // Builds exactly 200 characters, starting with a unique stamp and padded with "o"; one
        // more character is refused as too long.
        String longText = stamp + "o".repeat(200 - stamp.length());
        dialog = post(comments, longText + "x");
        toast("Comment too long");
        assertFalse(dialog.isAdded());

        // 29 seconds after the last comment is too soon; the dialog stays open so the same text
        // can be sent again.
        app.set("last_comment", "" + (System.currentTimeMillis() - 29_000));
        dialog = post(comments, longText);
        toast("You comment too often!");
        assertTrue(dialog.getDialog().isShowing());

        app.getPolyDataClient().logout();
        // At 31 seconds the interval has passed and the request goes out. The client is logged
        // out, so the server's "Login required" comes back both as a toast and as an alert.
        app.set("last_comment", "" + (System.currentTimeMillis() - 31_000));
        dialog.getView().findViewById(ViewIds.post).performClick();
        toast("Error : Login required");
        AlertDialog error = alert();
        assertEquals("Login required", shadowOf(error).getMessage().toString());
        ok(error);
        assertTrue(dialog.getDialog().isShowing());

        // After a direct client login, the same open dialog posts the 200-character text
        // successfully.
        app.getPolyDataClient().login("demo", "demo123");
        dialog.getView().findViewById(ViewIds.post).performClick();
        CommentDialog posted = dialog;
        await(() -> !posted.isAdded());
        assertEquals(longText, app.getPolyDataClient().listComments("19", null).get(0).get("comment"));
    }

    private void setDevice() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
    }

    /**
     * Opens an image screen as the app does, with the document parcelled under "doc".
     */
    private ImageViewActivity image(String id) {
        return Robolectric.buildActivity(ImageViewActivity.class, docIntent(ImageViewActivity.class, doc(id))).setup().get();
    }

    /**
     * Taps the popup item with the given title and fails the test if no item has it.
     */
    private void popup(ImageViewActivity image, String title) {
        for (MenuItem item : openPopup(image)) {
            if (title.equals(item.getTitle().toString())) {
                invoke(item);
                return;
            }
        }
        fail("no popup item " + title);
    }

    private View openRate(ImageViewActivity image) {
        popup(image, "Rate");
        return shown(image, VoteDialogFragment.class).getView();
    }

    private static void vote(View dialog, int stars) {
        ((RatingBar) dialog.findViewById(ViewIds.ratingBar1)).setRating(stars);
        dialog.findViewById(ViewIds.rank_dialog_button).performClick();
    }

    /**
     * Besides following the Comments item, this waits until the activity has done its login check
     * and the list's page request has finished.
     */
    private AbstractCommentsActivity comments(String id) {
        ImageViewActivity image = image(id);
        popup(image, "Comments");
        AbstractCommentsActivity comments = follow(image, AbstractCommentsActivity.class);
        await(() -> loginCheckTime(comments, null) > 0 && !loading((CommentsFragment) comments.getSupportFragmentManager().getFragments().get(0)));
        return comments;
    }

    /** Whether the comment list's own page request is still out (it would take the client's last response). */
    private static boolean loading(CommentsFragment list) {
        // Reads the fragment's private flag by reflection; if the field is missing, the test stops
        // with an AssertionError.
        try {
            Field loading = CommentsFragment.class.getDeclaredField("loading");
            loading.setAccessible(true);
            return ((AtomicBoolean) loading.get(list)).get();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Reads AbstractCommentsActivity's login cache time, or sets it when time is given. */
    private static long loginCheckTime(AbstractCommentsActivity comments, Long time) {
        try {
            Field checked = AbstractCommentsActivity.class.getDeclaredField("lastLoginCheckTime");
            checked.setAccessible(true);
            // Passing a time writes the field before it is read back; this class only ever passes
            // null.
            if (time != null) {
                checked.setLong(comments, time);
            }
            return checked.getLong(comments);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static MenuItem loginItem(Activity activity) {
        // Relies on the login item being the second options item.
        return shadowOf(activity).getOptionsMenu().getItem(1);
    }

    /**
     * Logs in through the dialog and waits until the menu shows Logout, so the next step runs with
     * a session.
     */
    private void loginAsDemo(AbstractCommentsActivity comments) {
        menu(comments, "Login");
        submit(shown(comments, LoginDialog.class), "demo", "demo123", false);
        // The welcome alert has to be confirmed before the menu updates.
        ok(alert());
        await(() -> "Logout".equals(loginItem(comments).getTitle().toString()));
    }

    private static void submit(LoginDialog dialog, String login, String pass, boolean signed) {
        View view = dialog.getView();
        ((TextView) view.findViewById(ViewIds.login)).setText(login);
        ((TextView) view.findViewById(ViewIds.pass)).setText(pass);
        ((CheckBox) view.findViewById(ViewIds.signed)).setChecked(signed);
        view.findViewById(ViewIds.loginButton).performClick();
    }

    private RegisterFragment registerForm() {
        AbstractCommentsActivity comments = comments("6");
        menu(comments, "Login");
        // The register form is opened from the login dialog on document 6's comments.
        shown(comments, LoginDialog.class).getView().findViewById(ViewIds.registerButton).performClick();
        return shown(comments, RegisterFragment.class);
    }

    private static void fill(View form, String login, String email, String pass1, String pass2) {
        ((TextView) form.findViewById(ViewIds.login)).setText(login);
        ((TextView) form.findViewById(ViewIds.email)).setText(email);
        ((TextView) form.findViewById(ViewIds.pass1)).setText(pass1);
        ((TextView) form.findViewById(ViewIds.pass2)).setText(pass2);
        form.findViewById(ViewIds.register).performClick();
    }

    private CommentDialog post(AbstractCommentsActivity comments, String text) {
        menu(comments, "Add comment");
        CommentDialog dialog = shown(comments, CommentDialog.class);
        ((TextView) dialog.getView().findViewById(ViewIds.comment)).setText(text);
        dialog.getView().findViewById(ViewIds.post).performClick();
        return dialog;
    }

    private static void menu(Activity activity, String title) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                invoke(menu.getItem(i));
                return;
            }
        }
        fail("no menu item " + title);
    }

    /**
     * Polls until at least one added dialog fragment of this type is showing. It returns the last
     * one found, so the newest dialog wins over an older one still open.
     */
    private static <T extends DialogFragment> T shown(FragmentActivity activity, Class<T> type) {
        List<T> found = new ArrayList<>();
        await(() -> {
            found.clear();
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.isAdded() && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().isShowing()) {
                    found.add(type.cast(f));
                }
            }
            return !found.isEmpty();
        });
        return found.get(found.size() - 1);
    }

    private static AlertDialog alert() {
        AlertDialog[] found = new AlertDialog[1];
        await(() -> {
            found[0] = ShadowAlertDialog.getLatestAlertDialog();
            // Progress dialogs are AlertDialogs too, so they are skipped to wait for the alert
            // that follows the request.
            return found[0] != null && found[0].isShowing() && !(found[0] instanceof ProgressDialog);
        });
        return found[0];
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void toast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // The reset keeps the next toast() call from matching this same toast again.
        ShadowToast.reset();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String row(ListView list, int position, int id) {
        // Builds a fresh row view from the adapter instead of reading the ListView's laid-out
        // children.
        return text(list.getAdapter().getView(position, null, list), id);
    }
}

/*
 * Drives the app end to end under Robolectric and prints what each screen shows, without asserting
 * anything. It creates the login screen and points the client at the domain from the store.domain
 * property. Then it starts each activity that the previous screen asked for. The domain is set
 * after create but before start, so the later lifecycle steps use it. print waits for a grid to
 * fill, then writes the screen's title, the grid's documents, the latest toast and any showing
 * dialog.
 */
package com.braverex.shmgall2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;

import com.braverex.poly.utils.ViewIds;
import com.braverex.shmgall2.activity.LoginActivity;
import com.dradato.polydata.data.Document;
import com.origamilabs.library.views.StaggeredGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's host: launches LoginActivity under Robolectric, points the client at the store
 * server given by -Dstore.domain, follows each activity the app starts and prints each screen.
 * Run it with: mvn -B test -Dtest=AppHost -Dstore.domain=127.0.0.1:8080
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).create();
        GalleryApp.getInstance().getPolyDataClient().setBaseDomain(System.getProperty("store.domain", "127.0.0.1:8080"));
        Activity screen = login.start().resume().visible().get();
        print(screen);
        Intent next;
        // Only the next started intent of the current screen is followed, so the walk ends at the
        // first screen that starts nothing.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            // The activity class comes from the intent's component name, and the intent itself is
            // passed along so its extras reach the new screen.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            print(screen);
        }
    }

    static void print(Activity screen) throws InterruptedException {
        StaggeredGridView grid = (StaggeredGridView) screen.findViewById(ViewIds.staggeredGridView);
        // Waits up to 250 rounds of 20 ms, about five seconds, for the adapter to report items; a
        // screen without a grid skips the wait.
        for (int i = 0; i < 250 && grid != null && (grid.getAdapter() == null || grid.getAdapter().getCount() == 0); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One more idle runs callbacks queued after the last check, so the printed state includes
        // them.
        ShadowLooper.idleMainLooper();
        System.out.println("== " + screen.getClass().getSimpleName() + ": \"" + screen.getTitle() + "\"");
        if (grid != null && grid.getAdapter() != null) {
            ListAdapter adapter = grid.getAdapter();
            System.out.println("   grid, " + grid.getNumColumns() + " columns, " + adapter.getCount() + " images:");
            for (int i = 0; i < adapter.getCount(); i++) {
                Document doc = (Document) adapter.getItem(i);
                // Items are cast to Document, so this assumes the grid's adapter holds documents,
                // as StaggeredAdapter does.
                System.out.println("   [" + i + "] " + doc.get("title") + "  " + doc.getUrl());
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog: " + shadowOf(dialog).getMessage());
        }
    }
}

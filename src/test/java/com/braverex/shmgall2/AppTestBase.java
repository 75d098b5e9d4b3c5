package com.braverex.shmgall2;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;

import com.braverex.shmgall2.activity.LoginActivity;
import com.dradato.polydata.data.Document;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import store.StoreServer;

/**
 * Starts the store server stand-in once on a free port and points the app's client at it, as
 * the host does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StoreServer server;

    protected GalleryApp app;

    @Before
    public void startApp() {
        if (server == null) {
            server = StoreServer.start(0, "stubs/store-seed.json");
        }
        app = GalleryApp.getInstance();
        app.init(RuntimeEnvironment.getApplication(), "shmgall", "shmgall", "gallery.api.example");
        pointAtServer();
    }

    protected void pointAtServer() {
        app.getPolyDataClient().setBaseDomain("127.0.0.1:" + server.getPort());
    }

    /** Runs the main looper until the condition holds, giving worker threads time to answer. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    /** Launches the app at its start screen with the client pointed at the server. */
    protected ActivityController<LoginActivity> launch() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).create();
        pointAtServer();
        return controller.start().resume().visible();
    }

    /** Starts the activity that the given one asked for, as Android would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected Document doc(String id) {
        return app.getPolyDataClient().getDoc(id);
    }

    protected static Intent docIntent(Class<?> activity, Document document) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity);
        Bundle bundle = new Bundle();
        bundle.putParcelable("doc", document);
        intent.putExtras(bundle);
        return intent;
    }

    /** Invokes an action-bar or popup item as a tap does, with its own listener. */
    protected static void invoke(MenuItem item) {
        ((MenuItemImpl) item).invoke();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the image view's popup from its main action-bar item and gives its items. */
    protected static List<MenuItem> openPopup(Activity screen) {
        invoke(shadowOf(screen).getOptionsMenu().getItem(0));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        AbsListView list = findList(popup.getContentView());
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((MenuItem) list.getAdapter().getItem(i));
        }
        return items;
    }

    private static AbsListView findList(View view) {
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AbsListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

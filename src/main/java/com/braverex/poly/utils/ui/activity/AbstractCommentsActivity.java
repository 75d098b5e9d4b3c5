/*
 * Shows the comments of one Document, passed in the launching intent under DOC_KEY, in a
 * CommentsFragment, with menu items to add a comment and to log in or out. Login state lives in
 * loggedIn and lastLoginCheckTime; refreshLoginStatus sets them from the data client on a
 * background thread, and isLoggedInCached reads them, starting a new check once the last one is
 * more than 3000 ms old. Menu title changes are posted back to the UI thread. Each onResume checks
 * login again, and dismissing the add-comment dialog reloads the comment list.
 */
package com.braverex.poly.utils.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.braverex.poly.utils.PolyApp;
import com.braverex.poly.utils.comment.CommentDialog;
import com.braverex.poly.utils.comment.LoginDialog;
import com.braverex.poly.utils.comment.RegisterFragment;
import com.braverex.poly.utils.ui.fragments.CommentsFragment;
import com.dradato.polydata.UIUtils;
import com.dradato.polydata.data.Document;
import com.dradato.polydata.data.DocumentList;

import java.util.concurrent.atomic.AtomicBoolean;

public class AbstractCommentsActivity extends AbstractActivity {
    public static final String DOC_KEY = "doc";
    protected MenuItem loginMenuItem;
    /**
     * Current comments list
     */
    protected DocumentList comments = new DocumentList();

    /**
     * Set by getContentFragment; showAddCommentDialog reloads this fragment after a comment dialog
     * closes.
     */
    CommentsFragment contentFragment;
    protected LoginDialog loginDialog;
    protected String statusText = null;

    protected boolean loggedIn = false;
    protected long lastLoginCheckTime = 0;

    protected AtomicBoolean loggingOut = new AtomicBoolean(false);
    protected AtomicBoolean checkingLogin = new AtomicBoolean(false);

    protected Document getDocument(){
        // The launching intent must carry extras holding a Document under DOC_KEY.
        Bundle extras = getIntent().getExtras();
        return extras.getParcelable(DOC_KEY);
    }


    /**
     * When the last check is stale, this starts an asynchronous refresh but still returns the
     * previous value; the refresh then updates the menu title. For example, with the last check at
     * 10000 ms, a call at 12500 ms (2500 elapsed) returns the cached value without refreshing, and
     * a call at 13500 ms (3500 elapsed) starts a refresh.
     */
    boolean isLoggedInCached(){
        if (System.currentTimeMillis() - lastLoginCheckTime > 3000) {
            refreshLoginStatus();
            return loggedIn;
        } else {
            return loggedIn;
        }
    }

    protected void toggleLogin() {
        Log.d("doLoginLogOut", "check login logout");
        if (isLoggedInCached()) {
            logout();
        } else {
            Log.d("doLoginLogOut", "showLoginDialog");
            showLoginDialog();
        }
    }

    protected void showLoginDialog() {
        loginDialog = new LoginDialog() {
            @Override
            protected void onLoginSuccess() {
                // After a login the status is read again from the client, which also retitles the
                // login menu item.
                AbstractCommentsActivity.this.loginDialog.getDialog().dismiss();
                AbstractCommentsActivity.this.refreshLoginStatus();
            }

            @Override
            protected void onLoginFailure(String message) {
                AbstractCommentsActivity.this.loginDialog.getDialog().dismiss();
                // On failure the title is recomputed from the cached status, so it stays as it was
                // unless that status is stale.
                Toast.makeText(getApplicationContext(), "Error : " + message, Toast.LENGTH_SHORT).show();
                AbstractCommentsActivity.this.updateLoginMenuTitle();
            }

            @Override
            protected void onRegister() {
                AbstractCommentsActivity.this.loginDialog.getDialog().dismiss();
                RegisterFragment registerFragment = new RegisterFragment();
                registerFragment.show(getSupportFragmentManager(), "User register");
            }
        };
        FragmentManager fm = getSupportFragmentManager();
        loginDialog.show(fm, "");
    }

    protected void showAddCommentDialog() {
        Document document = getDocument();

        // Closing the dialog reloads the comment fragment so a newly added comment shows up.
        CommentDialog commentDialog = new CommentDialog() {
            @Override
            protected void dismissDialog() {
                super.dismissDialog();
                contentFragment.reload();
            }
        };
        Bundle b = new Bundle();
        // The dialog gets the document under the key "document", not DOC_KEY.
        b.putParcelable("document", document);
        commentDialog.setArguments(b);
        commentDialog.show(getSupportFragmentManager(), "Add comment");
    }

    @Override
    protected boolean enableInfiniteLoading() {
        return true;
    }

    /**
     * The logout call runs off the UI thread; the login status is then checked afresh, which
     * updates the menu title.
     */
    protected void logout() {
        new Thread() {

            @Override
            public void run() {
                PolyApp.getInstance().getPolyDataClient().logout();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLoginStatus();
                    }
                });
            }
        }.start();
    }

    protected void refreshLoginStatus() {
        // The progress indicator is shown on the calling thread and hidden by the worker after the
        // title update is posted and a 50 ms pause.
        UIUtils.showProgress(this, "Checking login status...");
        new Thread() {
            @Override
            public void run() {
                // These fields are written here on the worker thread and read on the UI thread by
                // isLoggedInCached.
                loggedIn = PolyApp.getInstance().getPolyDataClient().isLoggedIn();
                lastLoginCheckTime = System.currentTimeMillis();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The title is computed after lastLoginCheckTime is set, so
                        // isLoggedInCached uses the new value instead of starting another check.
                        updateLoginMenuTitle();
                    }
                });
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                UIUtils.hideProgress();
            }
        }.start();
    }

    @Override
    public Fragment getContentFragment() {
        Document document = getDocument();

        // Kept in a field so the add-comment dialog can reload this same instance.
        contentFragment = new CommentsFragment();
        Bundle args = new Bundle();
        args.putParcelable(DOC_KEY, document);
        contentFragment.setArguments(args);
        return contentFragment;
    }

    protected void updateLoginMenuTitle(){
        // loginMenuItem is null until onCreateOptionsMenu has run, so early status checks just
        // skip the title.
        if (loginMenuItem!=null) {
            if (isLoggedInCached()) {
                loginMenuItem.setTitle("Logout");
            } else {
                loginMenuItem.setTitle("Login");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuItem item = menu.add("Add comment");
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Adding a comment requires a login; otherwise the login dialog is offered first.
                if (isLoggedInCached()) {
                    showAddCommentDialog();
                } else {
                    showLoginDialog();
                }
                return true;
            }
        });

        // Starts as "Login"; updateLoginMenuTitle switches it once a status check finishes.
        loginMenuItem = menu.add("Login");
        MenuItemCompat.setShowAsAction(loginMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        loginMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                toggleLogin();
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks login on every return to the activity, which also sets the login menu title.
        refreshLoginStatus();
    }
}

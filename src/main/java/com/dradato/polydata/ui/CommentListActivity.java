/*
 * Shows the comments attached to one document in a list, loading them page by page on background
 * threads and tracking whether the user is logged in. The document arrives as a parcelable intent
 * extra in onCreate. onResume then wires the list adapter and an endless-scroll listener, starts
 * the first load when the list is empty and refreshes the login status. loadComments appends each
 * page to the shared comments list and moves startKey forward; loadingComments lets only one load
 * run at a time, and noMoreComments stops further loads. Subclasses supply the app core and the
 * login and comment dialogs, and the action bar items choose between them from the cached login
 * state.
 */
package com.dradato.polydata.ui;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradato.polydata.PolyAppCore;
import com.dradato.polydata.UIUtils;
import com.dradato.polydata.data.Document;
import com.dradato.polydata.data.DocumentList;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses must provide getAppCore, showLoginDialog and showCommentDialog. The comments layout
 * must contain a list with id list, and each comment_item row must contain author and comment text
 * views.
 */
public abstract class CommentListActivity extends ActionBarActivity {
    /**
     * Loaded document
     */
    protected Document doc;

    /**
     * Comments
     */
    protected DocumentList comments = new DocumentList();

    /**
     * Start key for comments
     */
    protected String startKey = null;

    /**
     * Last check status
     */
    protected boolean loginStatus = false;

    /**
     * Timestamp of last login check
     */
    protected long lastLoginCheck = 0l;

    /**
     * Timeout to check login status
     */
    protected static final long LOGIN_CHECK_INTERVAL = 3000;

    /**
     * Kept from onCreateOptionsMenu so updateLoginButton can retitle it; it is null until the menu
     * is built.
     */
    protected MenuItem loginLogOut;

    /**
     * loadingComments is claimed with compareAndSet in loadComments, so only one page request runs
     * at a time. noMoreComments is set once a page comes back empty or as null and is never
     * cleared here, so later scrolling stops requesting.
     */
    protected AtomicBoolean loadingComments = new AtomicBoolean(false), noMoreComments = new AtomicBoolean(false);

    /**
     * Runs on every onResume, so the adapter and scroll listener are replaced each time the
     * activity returns to the foreground. Comments already loaded are kept, and only an empty list
     * triggers the first load.
     */
    private void setUpUi() {
        setTitle("");

        ListView listView = (ListView) findViewById(R.id.list);

        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return comments.size();
            }

            @Override
            public Object getItem(int position) {
                // Returns the position itself rather than the document; getView reads comments
                // directly.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row view when the list offers one and inflates comment_item
                // only for new rows.
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(CommentListActivity.this);
                    convertView = inflater.inflate(R.layout.comment_item, null);
                }

                TextView authorView = (TextView) convertView.findViewById(R.id.author);
                TextView commentView = (TextView) convertView.findViewById(R.id.comment);

                Document comment = comments.get(position);
                // Concatenating with an empty string turns any field value into text, so a missing
                // field is shown as null.
                commentView.setText("" + comment.get("comment"));
                authorView.setText("" + comment.get("user"));
                return convertView;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Fires when the last row is visible, for example first visible 12 plus 8 visible
                // equals a total of 20. The totalItemCount > 0 check keeps an empty list from
                // matching 0 == 0.
                if (!noMoreComments.get() && !loadingComments.get()
                        && (firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount > 0) {
                    loadingComments.set(false);
                    loadComments();
                }

            }
        });
        if (comments.size() == 0) {
            loadingComments.set(false);
            loadComments();
        }

        checkUserStatus();
    }

    /**
     * Queries the client's login state on a new thread, stamps lastLoginCheck, then updates the
     * login menu title on the UI thread. loginStatus and lastLoginCheck are written from that
     * thread and read from the UI thread.
     */
    protected void checkUserStatus() {
        UIUtils.showProgress(CommentListActivity.this, "Checking login status...");

        new Thread() {
            @Override
            public void run() {

                loginStatus = getAppCore().getPolyDataClient().isLoggedIn();
                lastLoginCheck = System.currentTimeMillis();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Because lastLoginCheck was just stamped, isLoggedIn inside
                        // updateLoginButton normally returns the cached value instead of starting
                        // another check.
                        updateLoginButton();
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

    /**
     * Acts on the cached status: when logged in it logs out, otherwise the subclass shows its
     * login dialog.
     */
    void doLoginLogOut() {
        if (isLoggedIn()) {
            logOut();
        } else {
            showLoginDialog();
        }
    }

    /**
     * Application core instance
     */
    public abstract PolyAppCore getAppCore();

    /**
     * Always returns the cached status. When the cache is older than LOGIN_CHECK_INTERVAL it also
     * starts a background refresh, but it still returns the old value because that refresh has not
     * finished. Example: with the last check at 10000 ms, a call at 12500 ms returns only the
     * cache, while a call at 13500 ms also starts a refresh.
     */
    boolean isLoggedIn() {
        if (System.currentTimeMillis() - lastLoginCheck > LOGIN_CHECK_INTERVAL) {
            checkUserStatus();
            return loginStatus;
        } else {

            return loginStatus;
        }
    }

    /**
     * Fetches one page of comments for doc, starting from startKey, on a new thread and hands the
     * results to the UI thread.
     */
    protected void loadComments() {
        // Only the caller that flips the flag from false to true starts a request; concurrent
        // scroll events return at once.
        if (loadingComments.compareAndSet(false, true)) {

            setSupportProgressBarIndeterminateVisibility(true);

            new Thread() {
                @Override
                public void run() {

                    try {

                        Thread.sleep(100);

                        // If the intent carried no document, doc is null and this throws, which
                        // ends in the catch branch's network-error toast.
                        String id = doc.getId();

                        DocumentList list = getAppCore().getPolyDataClient().listComments(id, startKey);
                        // A null list is treated as a network failure and also stops paging by
                        // setting noMoreComments.
                        if (list == null) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingComments.set(false);
                                    noMoreComments.set(true);
                                    setSupportProgressBarIndeterminateVisibility(false);

                                    Toast.makeText(getApplicationContext(), "Network error...", Toast.LENGTH_SHORT).show();
                                }
                            });

                            return;
                        }
                        // For pages requested with a startKey, the first returned document is
                        // dropped before use, and a page that is empty after the drop ends paging.
                        // Example: the first page returns 20 comments and startKey becomes the
                        // date of the 20th; if the next call returns 20, 19 are appended.
                        if (startKey != null) {
                            if (list.size() != 0) {
                                list.remove(0);
                            }
                        }

                        if (list.size() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    noMoreComments.set(true);
                                    setSupportProgressBarIndeterminateVisibility(false);
                                }
                            });

                            return;
                        }
                        // The date of the last document becomes the key for the next request.
                        startKey = list.get(list.size() - 1).getDate();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Appending and notifying happen together on the UI thread, so the
                                // adapter count matches comments when the list redraws.
                                comments.add(list);
                                ListView listView = (ListView) findViewById(R.id.list);
                                BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
                                adapter.notifyDataSetChanged();
                                loadingComments.set(false);
                                setSupportProgressBarIndeterminateVisibility(false);
                            }
                        });

                    } catch (Throwable e) {
                        // Any failure, including a null doc, hides the spinner and shows a toast.
                        // Unlike a null list, it leaves noMoreComments unset, so a later scroll
                        // tries again.
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setSupportProgressBarIndeterminateVisibility(false);
                                Toast.makeText(getApplicationContext(), "Network error...", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } finally {
                        // Releases the load flag on every path the thread takes; the empty-page
                        // return relies on this, because its UI runnable does not reset the flag.
                        loadingComments.set(false);
                    }
                }
            }.start();

        }
    }

    /**
     * Show login dialog to providing additional credentials
     */
    public abstract void showLoginDialog();

    /**
     * Show dialog to enter comment
     */
    public abstract void showCommentDialog();

    /**
     * Logs out on a background thread, then rechecks the status from the UI thread so the progress
     * indicator and the menu title follow the new state.
     */
    void logOut() {
        new Thread() {
            @Override
            public void run() {

                getAppCore().getPolyDataClient().logout();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkUserStatus();
                    }
                });
            }
        }.start();
    }

    /**
     * Hook for subclasses after a successful login. Zeroing lastLoginCheck makes isLoggedIn treat
     * the cache as stale until the new check stamps it.
     */
    public void loginOk() {
        /**
         * Force check user login status
         */
        lastLoginCheck = 0;
        checkUserStatus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        try {
            // A failure to read the extra is only logged and leaves doc null.
            doc = getIntent().getExtras().getParcelable("doc");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        setContentView(R.layout.comments);

        // Hides the indeterminate spinner, which loadComments shows while a page loads.
        setSupportProgressBarIndeterminateVisibility(false);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Posting a comment needs a login; when the cached status says the user is logged out, the
        // login dialog is shown instead.
        MenuItem commentButton = menu.add("Add comment");
        MenuItemCompat.setShowAsAction(commentButton, MenuItem.SHOW_AS_ACTION_ALWAYS);
        commentButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (isLoggedIn()) {
                    showCommentDialog();
                } else {
                    showLoginDialog();
                }

                return true;
            }
        });
         // Starts with the title Login; updateLoginButton retitles it after each status check.
         loginLogOut = menu.add("Login").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                doLoginLogOut();
                return true;
            }
        });

        MenuItemCompat.setShowAsAction(loginLogOut  , MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set up here rather than in onCreate, so each return to the activity rechecks the login
        // status.
        setUpUi();
    }

    /**
     * Does nothing until the options menu exists, so a check that finishes earlier leaves the
     * title at its initial Login.
     */
    void updateLoginButton() {
        if (loginLogOut != null) {
            if (isLoggedIn()) {
                loginLogOut.setTitle("Logout");
            } else {
                loginLogOut.setTitle("Login");
            }
        }
    }

}

/*
 * Pages the comments of one document into a ListView, appending a page each time the list is
 * scrolled to its end. loadMore fetches a page on a background thread starting from the lastDate
 * cursor and hands the result back to the UI thread, which appends it, advances the cursor and
 * refreshes the adapter. The loading flag admits one request at a time and every exit path clears
 * it; the exhausted flag stops the scroll listener once a page comes back empty or fails. reload
 * resets the cursor, list and end mark, and each callback compares its captured cursor with the
 * current one so a page requested before the reset is discarded.
 */
package com.braverex.poly.utils.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braverex.poly.utils.LayoutIds;
import com.braverex.poly.utils.PolyApp;
import com.braverex.poly.utils.ViewIds;
import com.dradato.polydata.data.Document;
import com.dradato.polydata.data.DocumentList;

import java.util.concurrent.atomic.AtomicBoolean;

public class CommentsFragment extends Fragment {
    /**
     * Appended to only in the UI-thread callback of loadMore and cleared by reload; the adapter's
     * getCount and getView read it directly.
     */
    protected DocumentList comments = new DocumentList();
    /**
     * Paging cursor: the date of the last comment appended, or null before the first page, passed
     * to listComments as the starting point.
     */
    protected String lastDate = null;
    protected boolean finished = false;
    protected Document document;
    protected long timestamp = 0;
    /**
     * Set by the compareAndSet at the start of loadMore and cleared on each way a request ends, so
     * a second call while a request runs returns at once.
     */
    protected AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Once true the scroll listener stops asking for pages; set on an empty page or a null result
     * and cleared only by reload.
     */
    protected AtomicBoolean exhausted = new AtomicBoolean(false);

    public void loadMore() {
        // only one page request at a time
        if (!loading.compareAndSet(false, true)) {
            return;
        }
        // The activity must be attached here; it is captured before the thread starts so the
        // callbacks use it even if the fragment later detaches.
        final ActionBarActivity activity = (ActionBarActivity) getActivity();
        // The cursor is copied so the callbacks can tell, by comparing it with lastDate, whether
        // reload reset the cursor while the request was in flight.
        final String from = lastDate;
        activity.setSupportProgressBarIndeterminateVisibility(true);
        new Thread() {
            public void run() {
                try {
                    sleep(100);
                    final String id = document.getId();
                    DocumentList comments = PolyApp.getInstance().getPolyDataClient().listComments(id, from);
                    if (comments == null) {
                        // network error
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.set(false);
                                // Marking the list as ended after an error keeps the scroll
                                // listener from retrying on every scroll event.
                                exhausted.set(true);
                                activity.setSupportProgressBarIndeterminateVisibility(false);
                                Toast.makeText(activity.getApplicationContext(), "Network error...", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    if (from != null) {
                        // Example: paging from a date, a reply of one entry becomes empty after
                        // the removal and so marks the list as ended.
                        if (comments.size() != 0) {
                            // drop the first entry when paging from a date
                            comments.remove(0);
                        }
                    }
                    if (comments.size() == 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.set(false);
                                // After a reload the end is not known yet: fetch the first page.
                                if (!TextUtils.equals(from, lastDate)) {
                                    loadMore();
                                    return;
                                }
                                exhausted.set(true);
                                activity.setSupportProgressBarIndeterminateVisibility(false);
                            }
                        });
                        return;
                    }
                    // The page is appended on the UI thread, together with notifyDataSetChanged.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A reload while this page was on its way reset the cursor: the page
                            // is dropped and the first page is fetched.
                            if (!TextUtils.equals(from, lastDate)) {
                                loading.set(false);
                                loadMore();
                                return;
                            }
                            // The qualified name is needed because the local page variable shadows
                            // the field.
                            CommentsFragment.this.comments.add(comments);
                            // The page is non-empty here, since the empty case returned above, so
                            // the last entry always exists.
                            lastDate = comments.get(comments.size() - 1).getDate();
                            // The view is gone once the user has left the screen.
                            if (getView() != null) {
                                ListView listView = (ListView) getView().findViewById(ViewIds.list);
                                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                            }
                            loading.set(false);
                            activity.setSupportProgressBarIndeterminateVisibility(false);
                        }
                    });
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Clearing the flag here means a thrown exception cannot block later loads;
                    // otherwise it is cleared on the UI thread once the page is applied.
                    loading.set(false);
                }
            }
        }.start();
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    /**
     * Clears the cursor, the list and the end mark, then fetches the first page. While another
     * page is still loading, that page is dropped when it arrives and the first page is fetched
     * then.
     */
    public void reload() {
        setLastDate(null);
        comments.clear();
        exhausted.set(false);
        loadMore();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // The fragment needs a Document under the "doc" argument key; without arguments the call
        // on bundle throws a NullPointerException.
        document = bundle.getParcelable("doc");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =
                inflater.inflate(LayoutIds.comments, container, false);

        ListView listView = (ListView) view.findViewById(ViewIds.list);
        // The adapter reads the fragment's comments list live, so notifyDataSetChanged after an
        // append is all it needs; getItem and getItemId both return the position.
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return comments.size();
            }

            @Override
            public Object getItem(int pos) {
                return pos;
            }

            @Override
            public long getItemId(int pos) {
                return pos;
            }

            @Override
            public View getView(int pos, View view, ViewGroup parent) {
                if (view == null) {
                    // Rows are inflated once and then reused through the recycled view argument.
                    view = LayoutInflater.from(getActivity()).inflate(LayoutIds.comment_item, null);
                }
                TextView author = (TextView) view.findViewById(ViewIds.author);
                TextView comment = (TextView) view.findViewById(ViewIds.comment);
                Document item = comments.get(pos);
                // String concatenation turns a null field into the text "null" rather than
                // throwing.
                comment.setText(item.get("comment") + "");
                author.setText(item.get("user") + "");
                return view;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible; the totalItemCount check keeps an empty list
                // from triggering, since the first page is requested from onCreateView instead.
                if (!exhausted.get() && !loading.get() && firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    loading.set(false);
                    loadMore();
                }
            }
        });
        // A view rebuilt for a fragment that still holds comments shows them without a new
        // request.
        if (comments.size() == 0) {
            loadMore();
        }

        return view;

    }

}

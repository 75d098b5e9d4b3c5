// Stand-in for the analytics service's tracker: one shared instance that only writes a log line
// for each activity it is told about; sends nothing over the network.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class o {

    private static final String TAG = "AnalyticsStandIn";

    private static o instance;

    private o() {
    }

    /** Returns the one tracker instance. */
    public static synchronized o a(Context context) {
        if (instance == null) {
            instance = new o();
        }
        return instance;
    }

    /** Records the call for the given activity with a log line. */
    public void a(Activity activity) {
        Log.i(TAG, "activity: " + (activity == null ? "null" : activity.getClass().getName()));
    }
}

// Stand-in for the analytics service's tracker: one shared instance that only writes a log line
// for each activity start and stop it is told about; sends nothing over the network.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {

    private static final String TAG = "AnalyticsStandIn";

    private static EasyTracker instance;

    private EasyTracker() {
    }

    /** Returns the one tracker instance. */
    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    /** Records the start of the given activity with a log line. */
    public void activityStart(Activity activity) {
        log("start", activity);
    }

    /** Records the stop of the given activity with a log line. */
    public void activityStop(Activity activity) {
        log("stop", activity);
    }

    private static void log(String event, Activity activity) {
        Log.i(TAG, "activity " + event + ": " + (activity == null ? "null" : activity.getClass().getName()));
    }
}

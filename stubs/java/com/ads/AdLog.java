// Stand-in for the ad library's AdLog: writes errors to android.util.Log.
package com.ads;

import android.util.Log;

public class AdLog {

    public static void error(String tag, Exception e) {
        Log.e(tag, String.valueOf(e), e);
    }
}

// Stand-in for the ad service's AdView: a plain view with a fixed banner height and a solid
// background so it shows; fetches nothing.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

    private final AdSize adSize;
    private final String adUnitId;
    private AdRequest request;

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        this.adSize = adSize != null ? adSize : AdSize.BANNER;
        this.adUnitId = adUnitId;
        setBackgroundColor(Color.DKGRAY);
    }

    /** Keeps the request; no ad is fetched or shown. */
    public void loadAd(AdRequest request) {
        this.request = request;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightPx = Math.round(adSize.heightDp * getResources().getDisplayMetrics().density);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(heightPx, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}

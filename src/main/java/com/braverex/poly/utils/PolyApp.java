/*
 * Abstract application base that adds a banner ad and two stored settings on top of the get/set
 * store from PolyAppCore. A subclass supplies the ad unit id and the test devices. The static
 * instance stays null until something assigns it, and the dialogs reach the shared client and
 * settings through getInstance.
 */
package com.braverex.poly.utils;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.dradato.polydata.PolyAppCore;

import java.util.Set;

public abstract class PolyApp extends PolyAppCore {

    protected static PolyApp instance = null;

    public static PolyApp getInstance() {
        return instance;
    }

    protected abstract String getAdUnitId();

    protected abstract Set<String> getTestDevices();

    /**
     * Clears the adsLayout container before adding the new banner, so repeated calls leave a
     * single ad view. The view with that id must be a LinearLayout, or the cast throws.
     */
    public void showAd(Activity context, final View view) {
        AdView adView = new AdView(context, AdSize.BANNER, getAdUnitId());
        LinearLayout adsLayout = (LinearLayout) view.findViewById(ViewIds.adsLayout);
        adsLayout.removeAllViews();
        adsLayout.addView(adView);
        AdRequest adRequest = new AdRequest();
        adRequest.setTestDevices(getTestDevices());
        adView.loadAd(adRequest);
    }


    public void setDownloadPath(String path) {
        set("download_path", path);
    }

    public String getDownloadPath() {
        // When nothing is stored, the path defaults to a dot-prefixed folder named after
        // getPolyName under external storage.
        return get("download_path", Environment.getExternalStorageDirectory().getPath() + "/." + getPolyName());
    }

    public void setPassword(String password) {
        set("password", password);
    }

    public String getPassword() {
        return get("password", "");
    }


}

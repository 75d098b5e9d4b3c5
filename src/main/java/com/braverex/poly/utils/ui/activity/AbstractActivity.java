package com.braverex.poly.utils.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;

import com.braverex.poly.utils.LayoutIds;
import com.braverex.poly.utils.ViewIds;

public abstract class AbstractActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; requesting one after content is
        // added throws.
        if (enableInfiniteLoading()){
            supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        }
        setContentView(LayoutIds.container);
        addDefaultContent();
    }

    protected abstract boolean enableInfiniteLoading();

    /**
     * Runs from onCreate after setContentView, so the ViewIds.container view already exists to
     * receive the fragment. It replaces a fragment restored there after a recreation, so the
     * container holds one content fragment, the one getContentFragment has just made.
     */
    protected void addDefaultContent(){
        Fragment fragment = getContentFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(ViewIds.container, fragment);
        fragmentTransaction.commit();
    }
    public abstract Fragment getContentFragment();
}

/*
 * Builds a staggered image grid whose column count comes from the "columens" argument, and shows
 * an ad over the fragment's view on every resume.
 */
package com.braverex.poly.utils.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braverex.poly.utils.LayoutIds;
import com.braverex.poly.utils.PolyApp;
import com.braverex.poly.utils.ViewIds;
import com.origamilabs.library.views.StaggeredGridView;

public class ImageGridFragment extends Fragment {

    protected int columns;

    public StaggeredGridView getStaggeredGridView() {
        // Looks the grid up in the activity's view hierarchy, so it returns null until this
        // fragment's view is attached there.
        return (StaggeredGridView) getActivity().findViewById(ViewIds.staggeredGridView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // getInt returns 0 when the key is absent, and that count is passed straight to
        // setColumnCount.
        columns = bundle.getInt("columens");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =
                inflater.inflate(LayoutIds.image_grid, container, false);

        StaggeredGridView staggeredGridView = (StaggeredGridView) view.findViewById(ViewIds.staggeredGridView);
        staggeredGridView.setColumnCount(columns);
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        PolyApp.getInstance().showAd(getActivity(), getView());
    }
}

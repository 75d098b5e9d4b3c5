/*
 * Displays the image at a document's URL inside a WebView and mirrors the page's load progress in
 * the activity's indeterminate progress bar. The document is read afresh from the "doc_key"
 * argument each time, and showImage runs on every resume, so returning to the screen reloads the
 * image; refreshImage does the same on request. showImage and getWebView need the view from
 * onCreateView, so they can only run after it.
 */
package com.braverex.poly.utils.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.braverex.poly.utils.LayoutIds;
import com.braverex.poly.utils.PolyApp;
import com.braverex.poly.utils.ViewIds;
import com.dradato.polydata.UIUtils;
import com.dradato.polydata.data.Document;

public class ImageViewFragment extends Fragment {
    protected Document getDocument() {
        Bundle bundle = this.getArguments();
        return bundle.getParcelable("doc_key");
    }

    public void refreshImage() {
        showImage();
    }

    protected WebView getWebView() {
        // getView is null before onCreateView or after the view is destroyed, in which case this
        // throws.
        return (WebView) getView().findViewById(ViewIds.webView);
    }

    protected void showImage() {
        WebView webView = getWebView();
        Document document = getDocument();
        String imageUrl = document.getUrl();
        UIUtils.showImage(getActivity(), webView, imageUrl);
        // The scale is in percent of the page's natural size, set after the load is started.
        webView.setInitialScale(30);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =
                inflater.inflate(LayoutIds.image_view, container, false);
        WebView webView = (WebView) view.findViewById(ViewIds.webView);
        UIUtils.configureWebView(webView);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                ActionBarActivity activity = (ActionBarActivity) getActivity();
                // Any value below 100 shows the spinner, so it stays on until the load reports
                // completion.
                if (progress == 100) {
                    activity.setSupportProgressBarIndeterminateVisibility(false);
                } else {
                    activity.setSupportProgressBarIndeterminateVisibility(true);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showImage();
        PolyApp.getInstance().showAd(getActivity(), getView());
    }
}

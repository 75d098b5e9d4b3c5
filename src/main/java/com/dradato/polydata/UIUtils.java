package com.dradato.polydata;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * UI helpers: progress dialog and image web view
 */
public class UIUtils {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	/** Dialog currently shown, only touched on the main thread */
	private static ProgressDialog progressDialog;

	/**
	 * Set web view up for zooming a large image
	 */
	public static void configureWebView(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
	}

	/**
	 * Dismiss current progress dialog, if any. May be called from any thread.
	 */
	public static void hideProgress() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dismissCurrent();
			}
		});
	}

	/**
	 * Load image url into web view
	 */
	public static void showImage(Activity activity, WebView webView, String url) {
		webView.loadUrl(url);
	}

	/**
	 * Show progress dialog with message, replacing the previous one. May be called from any
	 * thread.
	 */
	public static void showProgress(final Activity activity, final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dismissCurrent();
				if (activity == null || activity.isFinishing()) {
					return;
				}
				try {
					progressDialog = ProgressDialog.show(activity, "", message, true);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private static void dismissCurrent() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			progressDialog = null;
		}
	}
}

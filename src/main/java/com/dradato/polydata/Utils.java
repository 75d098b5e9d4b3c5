/*
 * Static, stateless helpers for network and file work. getExtension pulls the extension out of a
 * URL's path. isConnectedToNetwork asks the connectivity service whether the active network is
 * connected. saveUrl streams a URL's body into a file and fails on any HTTP status outside 2xx.
 */
package com.dradato.polydata;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Network and file helpers
 */
public class Utils {

	/**
	 * Extension of the last path segment of url, e.g. "png" for "http://h/img/7.png"; empty
	 * if it has none
	 */
	public static String getExtension(String url) {
		String path = url;
		int end = path.length();
		// Cuts at whichever of '?' and '#' comes first, so "a/b.png?x=1#y" becomes "a/b.png"
		// before the extension is looked for.
		int query = path.indexOf('?');
		if (query >= 0) {
			end = query;
		}
		int fragment = path.indexOf('#');
		// The fragment < end test keeps the earlier cut when '?' appears after '#', as in
		// "a.png#x?y", which is cut at '#'.
		if (fragment >= 0 && fragment < end) {
			end = fragment;
		}
		path = path.substring(0, end);
		// Only the last segment is searched for a dot, so "h/v1.2/file" gives "" rather than
		// "2/file".
		String segment = path.substring(path.lastIndexOf('/') + 1);
		int dot = segment.lastIndexOf('.');
		return dot >= 0 ? segment.substring(dot + 1) : "";
	}

	/**
	 * Check active network is connected
	 */
	public static boolean isConnectedToNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Download url content into file
	 */
	public static void saveUrl(String file, String url) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		try {
			if (connection instanceof HttpURLConnection) {
				// getResponseCode sends the request; a 404 or 500 is reported as IOException
				// before any file is created.
				int code = ((HttpURLConnection) connection).getResponseCode();
				if (code < 200 || code >= 300) {
					throw new IOException("HTTP " + code + " for " + url);
				}
			}
			InputStream in = connection.getInputStream();
			try {
				// The target file is opened only after a 2xx status. If reading fails midway, the
				// partly written file is left on disk.
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} finally {
			// disconnect runs on every exit path, including the throw for a non-2xx status.
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
		}
	}
}

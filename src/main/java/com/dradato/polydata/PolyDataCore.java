/*
 * Lazily created singleton holding the poly name, preference file name and a save path. The save
 * path is fixed when the instance is built, as the external storage directory plus "/.get".
 */
package com.dradato.polydata;

import android.os.Environment;

/**
 * Basic application core class
 * 
 */
public class PolyDataCore {

	private static PolyDataCore instance = null;

	protected String pathPrefix;

	protected String polyName;

	protected String prefsName = "Prefs";
	protected String savePath = Environment.getExternalStorageDirectory().getPath() + "/.get";

	protected PolyDataCore() {
		// Singleton
	}

	/**
	 * Not synchronized. The first call creates the instance, and later calls return it.
	 */
	public static PolyDataCore getInstance() {
		if (instance == null) {
			instance = new PolyDataCore();
		}
		return instance;
	}

}

package com.braverex.shmgall2;

import com.braverex.poly.utils.PolyApp;

import java.util.HashSet;
import java.util.Set;

/**
 * Singleton object for application
 * 
 */
public class GalleryApp extends PolyApp {

	static {
		// The static initializer sets the shared instance when the class loads, so getInstance
		// can always cast it to GalleryApp.
		instance = new GalleryApp();
	}

	/**
	 * "free" is added twice, but the set keeps only one entry.
	 */
	public static Set<String> blockedKeywords = new HashSet<String>() {
		{
			add("girls");
			add("stockings");
			add("sexy");
			add("gallery");
			add("images");
			add("free");
			add("women");
			add("female");
			add("seduction");
			add("dating");
			add("girls dating");
			add("free");
		}
	};

	public static GalleryApp getInstance() {
		return (GalleryApp) instance;
	}

	@Override
	protected Set<String> getTestDevices() {
		return blockedKeywords;
	}
	
	@Override
	protected String getAdUnitId() {
		return "YOUR_AD_UNIT_ID";
	}
	
}

/*
 * Abstract base that holds the app Context, the preference file name, and a REST client and
 * navigator for one poly. init must run first: the preference helpers read context and prefsName,
 * and the client and navigator are built there. Favorites are saved as a JSON string under the
 * "favorites" key and read back with the shared Jackson ObjectMapper.
 */
package com.dradato.polydata;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.dradato.polydata.data.DocumentList;
import com.dradato.polydata.navigator.NewNavigator;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Core app functionality like navigation data/api client
 * 
 */
public abstract class PolyAppCore {

	protected NewNavigator newNavigator;
	protected PolyDataClient polyDataClient;

	protected Context context;
	protected String polyName;
	/**
	 * Used until init or setPrefsName replaces it.
	 */
	protected String prefsName = "Prefs";
	protected ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Get value from shared preference
	 */
	public String get(String name) {
		SharedPreferences preferences = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
		// A missing key yields "" rather than null.
		return preferences.getString(name, "");
	}

	/**
	 * Get value from shared setting
	 * 
	 * @param def
	 *            default value if name is not found
	 */
	public String get(String name, String def) {
		SharedPreferences preferences = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
		return preferences.getString(name, def);
	}

	public Context getContext() {
		return context;
	}

	public String getDeviceId() {
		// Per-device ANDROID_ID, read from the secure settings.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Get user saved favourite docs
	 */
	public DocumentList getFavorites() {
		// The "[]" default parses to an empty list when nothing has been saved. A parse failure
		// also yields an empty DocumentList, so callers never get null.
		String favsString = get("favorites", "[]");
		DocumentList list;
		try {
			list = objectMapper.readValue(favsString, DocumentList.class);
		} catch (IOException ex) {
			ex.printStackTrace();
			list = new DocumentList();
		}
		return list;
	}

	public NewNavigator getNewNavigator() {
		return newNavigator;
	}

	public PolyDataClient getPolyDataClient() {
		return polyDataClient;
	}

	public String getPolyName() {
		return polyName;
	}

	public String getPrefsName() {
		return prefsName;
	}

	/**
	 * Initialize base data
	 */
	public void init(Context context, String prefsName, String polyName, String baseDomain) {
		this.context = context;
		this.prefsName = prefsName;
		this.polyName = polyName;
		// The navigator receives this same client instance. A later setPolyDataClient changes only
		// this field, not the client the navigator holds.
		this.polyDataClient = new PolyDataClient(baseDomain, polyName);
		this.newNavigator = new NewNavigator(polyDataClient);
	}

	/**
	 * Check if phone is connected to internet
	 */
	public boolean isConnectedToInternet() {
		return Utils.isConnectedToNetwork(getContext());
	}
	
	/**
	 * Set value to shared preference
	 */
	public void set(String name, String value) {
		SharedPreferences preferences = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(name, value);
		// commit writes synchronously. Its boolean result is ignored.
		editor.commit();
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Save set of favorite docs to prefs
	 */
	public void setFavorites(DocumentList favoritedDocuments) {
		try {
			// If serialization fails, nothing is written and the earlier saved favorites stay.
			String documents = objectMapper.writeValueAsString(favoritedDocuments);
			set("favorites", documents);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public void setNewNavigator(NewNavigator newNavigator) {
		this.newNavigator = newNavigator;
	}

	public void setPolyDataClient(PolyDataClient polyDataClient) {
		this.polyDataClient = polyDataClient;
	}

	public void setPolyName(String polyName) {
		this.polyName = polyName;
	}

	public void setPrefsName(String prefsName) {
		this.prefsName = prefsName;
	}

}

/*
 * Wraps default shared preferences, reached through AppContext.app, for the map style string, a
 * boolean flag and an "atLeast" marker. The renderer sets the marker on every location fix, and
 * RateDialog reads it before offering the rating prompt.
 */
package obviren.mapwallpaper.repository;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import obviren.mapwallpaper.AppContext;
import obviren.mapwallpaper.R;

public class MapStylePrefs {

	public static MapStylePrefs instance = new MapStylePrefs();

	// load map style
	public String getMapStyle() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppContext.app);
		// The default comes from a string resource; the renderer's getSources needs exactly two
		// comma-separated names and falls back to that default otherwise.
		return pref
				.getString(AppContext.app.getString(R.string.key_map_style), AppContext.app.getString(R.string.key_map_style_default_value));
	}

	// save map style
	public void setMapStyle(String mapStyle) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppContext.app);
		pref.edit().putString(AppContext.app.getString(R.string.key_map_style), mapStyle).apply();
	}

	// save flag
	public void setFlag(boolean newValue) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppContext.app);
		pref.edit().putBoolean("a2627678", newValue).apply();
	}

	// load flag
	public boolean getFlag() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppContext.app);
		return pref.getBoolean("a2627678", false);
	}

	/**
	 * Only ever stores true, so calling it on every fix changes nothing after the first call.
	 */
	public void setAtLeast() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.app);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("atLeast", true);
		editor.apply();
	}

	/**
	 * Package-private, for RateDialog; nothing in this class resets it to false.
	 */
	boolean isAtLeast() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.app);
		return prefs.getBoolean("atLeast", false);
	}
}

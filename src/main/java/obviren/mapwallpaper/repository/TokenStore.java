package obviren.mapwallpaper.repository;

import android.content.SharedPreferences;

import obviren.mapwallpaper.AppContext;

import i.t.c0;
import i.t.h_2;
import i.t.x;
import i.y.d.i_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores the tile source tokens in shared preferences.
 */
public final class TokenStore {

	public static final TokenStore instance = new TokenStore();

	private TokenStore() {
	}

	/**
	 * Reads back the entries setTokens wrote as "name:token" strings into a map keyed by name.
	 */
	public Map<String, String> getTokens() {
		SharedPreferences sharedPref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(AppContext.getApp());
		final Set<String> defaultValue = c0.a();
		// Must match the key setTokens writes.
		Set<String> s = sharedPref.getStringSet("1ed99721", defaultValue);
		if (s == null) {
			return x.a();
		} else {
			List<i.j_2<String, String>> flatList = new ArrayList<>();
			for (String it : s) {
				i_2.a(it, "it");
				h_2.a(flatList, h_2.f(i.c0.f_2.a(it, new String[]{":"}, false, 0, 6, null)));
			}

			// Order follows the set's iteration order; a repeated name keeps the last value put.
			Map<String, String> map = new LinkedHashMap<>(i.z.e_2.a(x.a(h_2.a(flatList, 10)), 16));
			for (i.j_2<String, String> pair : flatList) {
				map.put(pair.c(), pair.d());
			}
			return map;
		}
	}

	/**
	 * Replaces the whole stored set, so names absent from tokens are dropped.
	 */
	public void setTokens(Map<String, String> tokens) {
		i_2.b(tokens, "tokens");
		SharedPreferences sharedPref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(AppContext.getApp());
		Collection<String> strings = new ArrayList<>(tokens.size());
		for (Map.Entry<String, String> entry : tokens.entrySet()) {
			strings.add(entry.getKey() + ":" + entry.getValue());
		}
		Set<String> stringSet = h_2.e(strings);
		i_2.a(sharedPref, "sharedPref");
		SharedPreferences.Editor editor = sharedPref.edit();
		i_2.a(editor, "editor");
		// Must match the key getTokens reads.
		editor.putStringSet("1ed99721", stringSet);
		editor.apply();
	}
}

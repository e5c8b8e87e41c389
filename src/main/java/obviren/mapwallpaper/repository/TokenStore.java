/*
 * Saves a map from source names to access tokens in default shared preferences as a string set of
 * "name:token" entries, and parses that set back into a map. setTokens replaces the whole stored
 * set each time.
 */
package obviren.mapwallpaper.repository;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import obviren.mapwallpaper.AppContext;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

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

	public Map<String, String> getTokens() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AppContext.getApp());
		// A missing key returns the empty default, which yields an empty map.
		Set<String> s = sharedPref.getStringSet("1ed99721", SetsKt.emptySet());
		if (s == null) {
			return MapsKt.emptyMap();
		} else {
			List<Pair<String, String>> flatList = new ArrayList<>();
			for (String it : s) {
				Intrinsics.checkNotNullExpressionValue(it, "it");
				// Each entry is split on ':' and neighbouring parts are paired: "mb:abc" gives
				// (mb, abc), "a:b:c" gives (a, b) and (b, c), and an entry without ':' gives no
				// pair.
				CollectionsKt.addAll(flatList, CollectionsKt.zipWithNext(StringsKt.split(it, new String[]{":"}, false, 0)));
			}

			// LinkedHashMap sized by Kotlin's map-capacity rule for the pair count, but at least
			// 16; entries follow the set's iteration order, and a later pair with the same name
			// overwrites an earlier one.
			Map<String, String> map = new LinkedHashMap<>(RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(flatList, 10)), 16));
			for (Pair<String, String> pair : flatList) {
				map.put(pair.getFirst(), pair.getSecond());
			}
			return map;
		}
	}

	public void setTokens(Map<String, String> tokens) {
		Intrinsics.checkNotNullParameter(tokens, "tokens");
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AppContext.getApp());
		Collection<String> strings = new ArrayList<>(tokens.size());
		for (Map.Entry<String, String> entry : tokens.entrySet()) {
			strings.add(entry.getKey() + ":" + entry.getValue());
		}
		Set<String> stringSet = CollectionsKt.toSet(strings);
		Intrinsics.checkNotNullExpressionValue(sharedPref, "sharedPref");
		SharedPreferences.Editor editor = sharedPref.edit();
		Intrinsics.checkNotNullExpressionValue(editor, "editor");
		// The stored set is replaced as a whole, so names missing from the given map are dropped.
		editor.putStringSet("1ed99721", stringSet);
		editor.apply();
	}
}

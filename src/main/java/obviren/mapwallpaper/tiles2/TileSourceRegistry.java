/*
 * Maps each short source name to one shared TileSource instance and copies tokens onto those
 * instances. getSource returns null for an unknown name, and setTokens skips names with no source.
 * The instances are static, so tokens persist for the life of the process.
 */
package obviren.mapwallpaper.tiles2;

import java.util.HashMap;
import java.util.Map;

public final class TileSourceRegistry {

	private final static Map<String, TileSource> SOURCES = new HashMap<>();

	static {
		SOURCES.put("mb", new MapboxTileSource());
		SOURCES.put("mb1", new MapboxStylesTileSource());
		SOURCES.put("st", new StamenJpgTileSource());
		SOURCES.put("stpng", new StamenPngTileSource());
		SOURCES.put("tf", new ThunderforestTileSource());
	}

	public static TileSource getSource(String key) {
		return SOURCES.get(key);
	}

	public static void setTokens(Map<String, String> tokens) {
		for (Map.Entry<String, String> entry : tokens.entrySet()) {
			TileSource source = SOURCES.get(entry.getKey());
			if (source != null) {
				source.setToken(entry.getValue());
			}
		}
	}
}

/*
 * Gives scale 2 for the two Mapbox sources at density 2 or more, matching their high-resolution
 * tiles, and 1 otherwise.
 */
package obviren.mapwallpaper.tiles2;

public class TileScaling {
	public static int TILE_SIZE = 256;

	public static int scaleFor(float density, String style) {
		if ("mb".equals(style) || "mb1".equals(style)) {
			return (density >= 2 ? 2 : 1);
		} else {
			return 1;
		}
	}
}

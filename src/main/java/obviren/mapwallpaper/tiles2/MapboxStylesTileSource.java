/*
 * Builds Mapbox Styles API paths of the form style/tiles/size/zoom/x/y, using 512-pixel tiles when
 * density is at least 2 and 256 otherwise; getUrl returns null until a token is set.
 */
package obviren.mapwallpaper.tiles2;

import obviren.mapwallpaper.model.TileKey;

public class MapboxStylesTileSource extends TileSource {
	@Override
	public String getName() {
		return "mb1";
	}

	@Override
	public String getPath(TileKey key) {

		StringBuilder sb = new StringBuilder();
		sb.append(key.getStyle());
		sb.append("/tiles/");
		sb.append(key.getDensity() >= 2 ? "512" : "256");
		sb.append("/");
		sb.append(key.getZoom());
		sb.append("/");
		sb.append(key.getPoint().x);
		sb.append("/");
		sb.append(key.getPoint().y);

		return sb.toString();
	}

	@Override
	public String getUrl(TileKey key) {
		if (token == null) {
			return null;
		}
		return "https://api.mapbox.com/styles/v1/example-user/" + getPath(key) + "?access_token=" + token;
	}
}

package obviren.mapwallpaper.tiles2;

import obviren.mapwallpaper.model.TileKey;

/**
 * Builds Thunderforest paths of the form style/zoom/x/y.png and adds an apikey query parameter
 * from a local constant, not from the token set through the registry.
 */
public class ThunderforestTileSource extends TileSource {
	@Override
	public String getName() {
		return "tf";
	}

	@Override
	public String getPath(TileKey key) {
		StringBuilder sb = new StringBuilder();
		sb.append(key.getStyle());
		sb.append("/");
		sb.append(key.getZoom());
		sb.append("/");
		sb.append(key.getPoint().x);
		sb.append("/");
		sb.append(key.getPoint().y);
		sb.append(".png");
		return sb.toString();
	}

	@Override
	public String getUrl(TileKey key) {
		String KEY = "YOUR_THUNDERFOREST_API_KEY";
		return "https://tile.thunderforest.com/" + getPath(key) + "?apikey=" + KEY;
	}
}

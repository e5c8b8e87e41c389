package obviren.mapwallpaper.tiles2;

import obviren.mapwallpaper.model.TileKey;

public class MapboxTileSource extends TileSource {
	@Override
	public String getName() {
		return "mb";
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
		if (key.getDensity() >= 2) {
			sb.append("@2x");
		}
		sb.append(".png");

		return sb.toString();
	}

	@Override
	public String getUrl(TileKey key) {
		// No URL until a token has been set.
		if (token == null) {
			return null;
		}
		return "https://api.tiles.mapbox.com/v4/example-user." + getPath(key) + "?access_token=" + token;
	}
}

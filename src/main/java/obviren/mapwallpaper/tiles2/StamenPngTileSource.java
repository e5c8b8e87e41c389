/*
 * Same path layout as the JPEG Stamen source but with a .png extension; the distinct name "stpng"
 * keeps its cache keys apart from the JPEG source's.
 */
package obviren.mapwallpaper.tiles2;

import obviren.mapwallpaper.model.TileKey;

public class StamenPngTileSource extends TileSource {
	@Override
	public String getName() {
		return "stpng";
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
		return "http://tile.stamen.com/" + getPath(key);
	}
}

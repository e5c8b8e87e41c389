package obviren.mapwallpaper.tiles2;

import obviren.mapwallpaper.model.TileKey;

public abstract class TileSource {
	/**
	 * Null until set; package-private and set through TileSourceRegistry.setTokens.
	 */
	String token;

	/**
	 * Short name for the tile source.
	 */
	public abstract String getName();

	/**
	 * Resource path portion of the URL.
	 */
	public abstract String getPath(TileKey key);

	/**
	 * Full tile URL, with the token where one is needed.
	 */
	public abstract String getUrl(TileKey key);

	void setToken(String token) {
		this.token = token;
	}

	/**
	 * Key made of the source name and the tile path.
	 */
	public String getKey(TileKey requestKey) {
		StringBuilder sb = new StringBuilder();
		// The name prefix keeps equal paths from different sources apart, e.g.
		// "st/s/12/2048/1361.jpg".
		sb.append(getName());
		sb.append("/");
		sb.append(getPath(requestKey));
		return sb.toString();
	}
}

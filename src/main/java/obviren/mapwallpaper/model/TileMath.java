/*
 * Converts latitude and longitude to a Web Mercator world grid measured in tile units, where each
 * axis spans 2^zoom, and derives tile keys and in-tile offsets from it.
 */
package obviren.mapwallpaper.model;

import android.graphics.Point;

public final class TileMath {

    /**
     * Moves the point meters east along its own latitude and returns the world-x difference
     * between the two points, scaled by pixelRatio.
     */
    public static float metersToPixels(double latitude, double longitude, int zoom, float meters, int pixelRatio) {
        WorldPoint center = latLonToWorld(latitude, longitude, zoom);
        // meters per degree of longitude at this latitude
        double metersPerDegree = Math.cos(0.017453292519943295D * latitude) * 111195.08372419141D;
        double shiftedLongitude = longitude + meters / metersPerDegree;
        if (shiftedLongitude > 180.0D) {
            shiftedLongitude -= 360.0D;
        }

        if (shiftedLongitude < -180.0D) {
            shiftedLongitude += 360.0D;
        }

        WorldPoint shifted = latLonToWorld(latitude, shiftedLongitude, zoom);
        // abs keeps the result positive, whatever the sign of meters; the remainder undoes a wrap.
        return Math.abs((float) (Math.IEEEremainder(shifted.getX() - center.getX(), 1 << zoom) * pixelRatio));
    }

    public static WorldPoint latLonToWorld(double latitude, double longitude, int zoom) {
        double scale = 1 << zoom;
        double x = (longitude + 180.0D) / 360.0D;
        double latRad = latitude * 0.017453292519943295D;
        // For example, latitude 0, longitude 0 and zoom 1 give x = 0.5 × 2 = 1 and y = (1 − ln 1 /
        // π) / 2 × 2 = 1, the centre of the grid.
        double y = (1.0D - Math.log(Math.tan(latRad) + 1.0D / Math.cos(latRad)) / Math.PI) / 2.0D;
        return new WorldPoint(x * scale, y * scale);
    }

    public static WorldPoint worldToTileOffset(WorldPoint point, int pixelRatio) {
        // floor is used instead of a cast so negative values stay correct: x = −0.25 gives tile −1
        // and an offset of 0.75 × pixelRatio.
        int xTile = (int) Math.floor(point.getX());
        int yTile = (int) Math.floor(point.getY());
        return new WorldPoint((point.getX() - xTile) * pixelRatio, (point.getY() - yTile) * pixelRatio);
    }

    public static TileKey createTileKey(int x, int y, int zoom, String sourceId, String styleId, int scale) {
        int tileCount = 1 << zoom;
        // Both axes are wrapped into 0 to 2^zoom − 1; at zoom 2, x = −1 becomes 3 and x = 5
        // becomes 1.
        while (x < 0) {
            x += tileCount;
        }

        while (x >= tileCount) {
            x -= tileCount;
        }

        while (y < 0) {
            y += tileCount;
        }

        while (y >= tileCount) {
            y -= tileCount;
        }

        return new TileKey(new Point(x, y), zoom, sourceId, styleId, scale);
    }
}

/*
 * Identifies one tile by grid point, zoom, style, source and density, for use as a hash key. The
 * mutable callback is carried along but plays no part in equals or hashCode.
 */
package obviren.mapwallpaper.model;

import android.graphics.Point;

public class TileKey {

    /**
     * This Point is held by reference, so mutating it after the key is stored in a hash structure
     * changes the key's hash and equality.
     */
    private final Point point;
    private final int zoom;
    private final String style;
    private final String source;
    private final int density;
    private Runnable callback;

    public Runnable getCallback() {
        return callback;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    /**
     * Source comes before style in the argument list, and pixelRatio is stored as density.
     */
    public TileKey(Point point, int zoom, String source, String style, int pixelRatio) {
        this.point = point;
        this.zoom = zoom;
        this.source = source;
        this.style = style;
        this.density = pixelRatio;
    }

    public Point getPoint() {
        return point;
    }

    public int getDensity() {
        return density;
    }

    public String getSource() {
        return source;
    }

    public String getStyle() {
        return style;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (o == this) {
            return true;
        } else {
            TileKey k = (TileKey) o;
            return this.point.x == k.point.x && this.point.y == k.point.y && this.zoom == k.zoom && this.style.equals(k.style) && this.source.equals(k.source) && this.density == k.density;
        }
    }

    public int getZoom() {
        return zoom;
    }

    @Override
    public int hashCode() {
        // Each field plus 37 is multiplied in, so keys that are equal always hash alike; any
        // overflow simply wraps.
        int hash = (this.source.hashCode() + 37) * 17 * (this.style.hashCode() + 37) * (this.zoom + 37);
        return hash * (this.point.x + 37) * (this.point.y + 37) * (this.density + 37);
    }
}

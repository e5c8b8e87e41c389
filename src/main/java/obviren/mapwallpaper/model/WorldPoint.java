/*
 * Immutable pair of double coordinates; toPoint floors each one, so (−0.5, 1.7) becomes (−1, 1).
 */
package obviren.mapwallpaper.model;

import android.graphics.Point;

public class WorldPoint {

    private final double x;
    private final double y;

    public WorldPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Point toPoint() {
        return new Point((int) Math.floor(x), (int) Math.floor(y));
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}

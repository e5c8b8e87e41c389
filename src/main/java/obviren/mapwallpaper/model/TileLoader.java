/*
 * Abstract contract for fetching tiles by key, with prefetch radius, concurrency limit and
 * start/stop controls.
 */
package obviren.mapwallpaper.model;

public abstract class TileLoader {

    public abstract void setPrefetchRadius(int radius);

    public abstract void setMaxConcurrent(int concurrent);

    public abstract CachedBitmap loadTile(TileKey key);

    public abstract void start();

    public abstract void stop();

    public interface Callback {
        void onComplete();
    }
}

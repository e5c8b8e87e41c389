/*
 * Loads map tiles for the wallpaper through a three-level lookup: an in-memory LRU map, then the
 * tile database, then an HTTP download that is written back to the database. loadTile is expected
 * on the main thread. It returns a cached bitmap at once, or queues one Load per missing key on a
 * resizable worker pool. Each Load posts its bitmap back through the main-thread handler, which
 * fills the cache, trims it to the prefetch size and calls the callback. Access tokens from the
 * styles repository feed the source registry until stop disposes them.
 */
package obviren.mapwallpaper.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import obviren.mapwallpaper.model.CachedBitmap;
import obviren.mapwallpaper.model.TileDatabase;
import obviren.mapwallpaper.model.TileKey;
import obviren.mapwallpaper.model.TileLoader;
import obviren.mapwallpaper.repository.StylesRepository;
import obviren.mapwallpaper.tiles2.TileSource;
import obviren.mapwallpaper.tiles2.TileSourceRegistry;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The wallpaper's tile loader: tiles come from memory, else from the tile database, else from
 * their source's server, on worker threads. The cache and the queue are only touched on the main
 * thread.
 */
class TileCache extends TileLoader {
    private static final String TAG = TileCache.class.getSimpleName();

    /**
     * Workers post their results through this main-looper handler, so cache and pending are only
     * changed on the main thread and need no locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Callback callback;
    private final TileDatabase database;
    // access order, so the first entry is the least recently used
    private final LinkedHashMap<TileKey, CachedBitmap> cache = new LinkedHashMap<>(16, 0.75f, true);
    // queued or loading
    private final Set<TileKey> pending = new HashSet<>();
    /**
     * Starts with one thread and an unbounded queue. setMaxConcurrent resizes both pool sizes.
     * Because the queue never fills, no more than the core size of threads ever run.
     */
    private final ThreadPoolExecutor workers =
            new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
    private final Disposable tokens;
    /**
     * Largest number of tiles kept in memory; setPrefetchRadius stores the radius itself as this
     * count.
     */
    private int cacheSize = 1;

    TileCache(Context context, Callback callback) {
        this.callback = callback;
        database = new TileDatabase(context);
        // Every token update is handed to the source registry; until a token arrives a source may
        // give no URL, see load. The subscription lives until stop.
        tokens = StylesRepository.INSTANCE.getAccessTokens().subscribe(TileSourceRegistry::setTokens);
    }

    @Override
    public void setPrefetchRadius(int radius) {
        cacheSize = radius;
        trim();
    }

    @Override
    public void setMaxConcurrent(int concurrent) {
        // the core size may never exceed the maximum, so the order depends on the direction
        if (concurrent > workers.getMaximumPoolSize()) {
            // Going from 1 to 4 raises the maximum to 4 first, then the core; going from 4 to 2
            // lowers the core first, since ThreadPoolExecutor rejects a core above the maximum
            // with IllegalArgumentException.
            workers.setMaximumPoolSize(concurrent);
            workers.setCorePoolSize(concurrent);
        } else {
            workers.setCorePoolSize(concurrent);
            workers.setMaximumPoolSize(concurrent);
        }
    }

    @Override
    public CachedBitmap loadTile(TileKey key) {
        // In an access-ordered map get also moves a hit to the newest end, so tiles still being
        // drawn are the last ones trim evicts.
        CachedBitmap tile = cache.get(key);
        // pending.add is false when the key is already queued or loading, so each missing key gets
        // one Load; the caller gets null now and callback.onComplete once the tile is cached.
        if (tile == null && pending.add(key)) {
            workers.execute(new Load(key));
        }
        return tile;
    }

    /**
     * Drops the loads that have not begun; their tiles are queued again when asked for.
     */
    @Override
    public void start() {
        List<Runnable> dropped = new ArrayList<>();
        // drainTo takes only the loads still waiting in the queue; running ones finish and post as
        // usual. loadTile is the only place here that submits work, so every queued runnable is a
        // Load and the cast holds.
        workers.getQueue().drainTo(dropped);
        for (Runnable load : dropped) {
            // Clearing the key lets the next loadTile for it queue a fresh Load instead of waiting
            // on one that will never run.
            pending.remove(((Load) load).key);
        }
    }

    @Override
    public void stop() {
        // shutdownNow discards queued loads and interrupts running ones; a ThreadPoolExecutor
        // cannot be restarted afterwards.
        workers.shutdownNow();
        tokens.dispose();
    }

    private void trim() {
        // The iterator starts at the least recently used entry, so removing through it evicts the
        // oldest first; with cacheSize 4 and six entries, the first two keys go.
        Iterator<TileKey> eldest = cache.keySet().iterator();
        while (cache.size() > cacheSize) {
            eldest.next();
            eldest.remove();
        }
    }

    private byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 becomes an IOException carrying the URL and the code,
            // which run then logs.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException(url + ": " + connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            // disconnect runs on success and on both failure paths.
            connection.disconnect();
        }
    }

    private class Load implements Runnable {
        final TileKey key;

        Load(TileKey key) {
            this.key = key;
        }

        @Override
        public void run() {
            Bitmap bitmap = null;
            try {
                // Any failure, network or database, is logged and leaves bitmap null, so the tile
                // is treated like one that could not be loaded.
                bitmap = load();
            } catch (Exception e) {
                Log.e(TAG, "loadTile " + key.getSource() + "," + key.getStyle(), e);
            }
            final Bitmap loaded = bitmap;
            // pending is cleared even when nothing loaded, so a failed tile is tried again on its
            // next loadTile. Only a real bitmap enters the cache, is trimmed against cacheSize and
            // triggers onComplete.
            handler.post(() -> {
                pending.remove(key);
                if (loaded != null) {
                    cache.put(key, new CachedBitmap(loaded));
                    trim();
                    callback.onComplete();
                }
            });
        }

        private Bitmap load() throws IOException {
            // A key whose source is not registered yields no tile and no log.
            TileSource source = TileSourceRegistry.getSource(key.getSource());
            if (source == null)
                return null;
            String diskKey = source.getKey(key);
            byte[] bytes = database.loadTileByKey(diskKey);
            // A database hit is returned as decoded; if its bytes do not decode, the result is
            // null and the network is not tried.
            if (bytes != null)
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            String url = source.getUrl(key);
            // no URL while the source's token is missing
            if (url == null)
                return null;
            // download throws for non-200 replies, which run catches and logs.
            bytes = download(url);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // only a tile that decodes is kept
            if (bitmap != null)
                database.insertTile(diskKey, bytes, key.getSource() + "," + key.getStyle());
            return bitmap;
        }
    }
}

/*
 * Runs TileCache against two local HTTP servers. Tiles come from Host.serveTiles, and
 * http.proxyPort is set to counter's port so each download reaches counter, is logged in requests,
 * waits on gate and is forwarded through tiles. loadTile returns null while a tile loads in the
 * background. The completion callback counts finished loads in completes and records whether it
 * ran off the main looper. waitFor pumps the main looper until a condition holds, so posted
 * completions get to run.
 */
package obviren.mapwallpaper.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Point;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import obviren.mapwallpaper.Host;
import obviren.mapwallpaper.model.CachedBitmap;
import obviren.mapwallpaper.model.Style;
import obviren.mapwallpaper.model.TileDatabase;
import obviren.mapwallpaper.model.TileKey;
import obviren.mapwallpaper.model.TileMath;
import obviren.mapwallpaper.tiles2.TileSourceRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileCacheTest {
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * A count of zero lets requests pass at once; a test sets a count of one to hold downloads
     * until it counts down. The field is volatile because the server thread reads it.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer tiles, counter;
    private TileCache tileCache;
    /**
     * completes and offMain are written by the completion callback; offMain turns true if any call
     * runs off the main looper.
     */
    private int completes;
    private boolean offMain;

    @Before
    public void setUp() throws Exception {
        System.clearProperty("firebase.database.json");
        tiles = Host.serveTiles();
        counter = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request is recorded, held at the gate, then sent again with tiles as its proxy; a
        // non-200 code is passed on with an empty body.
        counter.createContext("/", ex -> {
            requests.add(ex.getRequestURI().toString());
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            HttpURLConnection c = (HttpURLConnection) ex.getRequestURI().toURL()
                    .openConnection(new Proxy(Proxy.Type.HTTP, tiles.getAddress()));
            int code = c.getResponseCode();
            byte[] body = code == 200 ? c.getInputStream().readAllBytes() : new byte[0];
            // HttpServer treats -1 as no body, while a length of 0 would mean chunked encoding.
            ex.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
            ex.getResponseBody().write(body);
            ex.close();
        });
        counter.start();
        System.setProperty("http.proxyPort", "" + counter.getAddress().getPort());
        tileCache = newTileCache();
    }

    @After
    public void tearDown() {
        // Opening the gate before stopping keeps a held request from blocking the server thread.
        gate.countDown();
        tileCache.stop();
        counter.stop(0);
        tiles.stop(0);
    }

    private TileCache newTileCache() {
        return new TileCache(app, () -> {
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            completes++;
        });
    }

    private static TileKey key(int x) {
        // Tile x, row 1, zoom 2 of stpng toner; key(1), for example, downloads toner/2/1/1.png.
        return TileMath.createTileKey(x, 1, 2, "stpng", "toner", 1);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void downloadsOnceStoresAndServesFromMemoryThenDisk() throws Exception {
        // Two misses but one request and one completion: key(5) wraps to x 1 at zoom 2, the same
        // tile as key(1), so both loads share one download.
        assertNull(tileCache.loadTile(key(1)));
        assertNull(tileCache.loadTile(key(5)));
        waitFor(() -> completes == 1);
        assertFalse(offMain);
        assertEquals(List.of("http://tile.stamen.com/toner/2/1/1.png"), requests);
        CachedBitmap tile = tileCache.loadTile(key(1));
        assertEquals(256, tile.getBitmap().getWidth());
        // A memory hit returns the very same CachedBitmap.
        assertSame(tile, tileCache.loadTile(key(1)));
        TileDatabase database = new TileDatabase(app);
        assertNotNull(database.loadTileByKey("stpng/toner/2/1/1.png"));
        assertNotNull(database.loadTile(new Style("stpng,toner", "")));

        // A new cache starts with empty memory, but it finds the tile in the database, so a
        // completion fires without a new request.
        tileCache.stop();
        tileCache = newTileCache();
        assertNull(tileCache.loadTile(key(1)));
        waitFor(() -> completes == 2);
        assertNotNull(tileCache.loadTile(key(1)));
        assertEquals(1, requests.size());
    }

    @Test
    public void unknownSourceTokenlessMapboxAndFailedDownloadLoadNothing() throws Exception {
        // Source xx and mb without a token make no request. The server answers tile 9/0 with no
        // tile, so nothing is stored. Only key(0) completes, so a failed download fires no
        // completion.
        TileSourceRegistry.setTokens(Collections.singletonMap("mb", null));
        TileKey missing = new TileKey(new Point(9, 0), 2, "stpng", "toner", 1);
        tileCache.loadTile(TileMath.createTileKey(0, 0, 2, "xx", "toner", 1));
        tileCache.loadTile(TileMath.createTileKey(0, 0, 2, "mb", "streets", 1));
        tileCache.loadTile(missing);
        tileCache.loadTile(key(0));
        waitFor(() -> completes == 1);
        assertEquals(List.of("http://tile.stamen.com/toner/2/9/0.png",
                "http://tile.stamen.com/toner/2/0/1.png"), requests);
        // Asking again for the failed tile returns null and requests it a third time, still
        // without a completion.
        assertNull(tileCache.loadTile(missing));
        assertNull(new TileDatabase(app).loadTileByKey("stpng/toner/2/9/0.png"));
        waitFor(() -> requests.size() == 3);
        assertEquals(1, completes);
    }

    @Test
    public void prefetchRadiusKeepsTheRecentlyUsed() throws Exception {
        // With radius 2, memory holds two tiles: after 0 is read, loading 2 evicts 1, the least
        // recent. Shrinking to 1 keeps only 0, the last one read.
        tileCache.setPrefetchRadius(2);
        tileCache.loadTile(key(0));
        tileCache.loadTile(key(1));
        waitFor(() -> completes == 2);
        assertNotNull(tileCache.loadTile(key(0)));
        tileCache.loadTile(key(2));
        waitFor(() -> completes == 3);
        assertNotNull(tileCache.loadTile(key(2)));
        assertNotNull(tileCache.loadTile(key(0)));
        assertNull(tileCache.loadTile(key(1)));
        tileCache.setPrefetchRadius(1);
        assertNull(tileCache.loadTile(key(2)));
        assertNotNull(tileCache.loadTile(key(0)));
    }

    @Test
    public void startDropsQueuedLoads() throws Exception {
        // The gate holds key 0's download so keys 1 and 2 queue behind it; start() drops the
        // queue, so key 1 is never fetched, while reading key 2 again queues it afresh.
        gate = new CountDownLatch(1);
        tileCache.loadTile(key(0));
        waitFor(() -> requests.size() == 1);
        tileCache.loadTile(key(1));
        tileCache.loadTile(key(2));
        tileCache.start();
        assertNull(tileCache.loadTile(key(2)));
        gate.countDown();
        waitFor(() -> completes == 2);
        assertEquals(List.of("http://tile.stamen.com/toner/2/0/1.png",
                "http://tile.stamen.com/toner/2/2/1.png"), requests);
        assertNull(tileCache.loadTile(key(1)));
        assertNotNull(tileCache.loadTile(key(2)));
    }
}

/*
 * Checks the tile naming and projection helpers without a network. TileSourceRegistry hands out a
 * TileSource per short name, and each source turns a TileKey into a cache key and a download URL.
 * setTokens changes those URLs for the whole process. TileScaling, TileMath and TileKey are
 * checked against hand-worked numbers for scale choice, Web Mercator projection, pixel offsets,
 * metres-to-pixels, the wrapping of tile indices and equality. Tokens live in the shared registry,
 * so clearTokens resets all five sources after each test.
 */
package obviren.mapwallpaper;

import static org.junit.Assert.*;

import android.graphics.Point;
import java.util.HashMap;
import java.util.Map;
import obviren.mapwallpaper.model.TileKey;
import obviren.mapwallpaper.model.TileMath;
import obviren.mapwallpaper.model.WorldPoint;
import obviren.mapwallpaper.tiles2.TileScaling;
import obviren.mapwallpaper.tiles2.TileSource;
import obviren.mapwallpaper.tiles2.TileSourceRegistry;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TilesTest {
    @After
    public void clearTokens() {
        Map<String, String> m = new HashMap<>();
        // A null per known name puts each source back to having no token, so tokens set in one
        // test cannot reach the next.
        for (String s : new String[]{"mb", "mb1", "st", "stpng", "tf"}) m.put(s, null);
        TileSourceRegistry.setTokens(m);
    }

    private static TileKey key(int density) {
        // The key's own source is "x", yet each TileSource builds keys from its own name, as the
        // table below shows; only density changes between the two keys.
        return new TileKey(new Point(3, 5), 4, "x", "sty", density);
    }

    private static String url(String src, int density) {
        return TileSourceRegistry.getSource(src).getUrl(key(density));
    }

    @Test
    public void urlsAndKeysPerSource() {
        // Each row holds a name, the key at density 1 and the key at density 2: mb adds @2x, mb1
        // swaps tiles/256 for tiles/512, and the others ignore density.
        String[][] keys = {{"mb", "mb/sty/4/3/5.png", "mb/sty/4/3/5@2x.png"},
            {"mb1", "mb1/sty/tiles/256/4/3/5", "mb1/sty/tiles/512/4/3/5"},
            {"st", "st/sty/4/3/5.jpg", "st/sty/4/3/5.jpg"},
            {"stpng", "stpng/sty/4/3/5.png", "stpng/sty/4/3/5.png"},
            {"tf", "tf/sty/4/3/5.png", "tf/sty/4/3/5.png"}};
        for (String[] k : keys) {
            TileSource s = TileSourceRegistry.getSource(k[0]);
            assertEquals(k[0], s.getName());
            assertEquals(k[1], s.getKey(key(1)));
            assertEquals(k[2], s.getKey(key(2)));
        }
        assertNull(TileSourceRegistry.getSource("xx"));
        // Without a token mb and mb1 give no URL, while st and stpng build one with none, and tf
        // still gives one carrying its fixed apikey text.
        assertNull(url("mb", 1));
        assertNull(url("mb1", 1));
        assertEquals("http://tile.stamen.com/sty/4/3/5.jpg", url("st", 2));
        assertEquals("http://tile.stamen.com/sty/4/3/5.png", url("stpng", 2));
        String tf = "https://tile.thunderforest.com/sty/4/3/5.png?apikey=YOUR_THUNDERFOREST_API_KEY";
        assertEquals(tf, url("tf", 1));

        // Tokens fill access_token for mb, with @2x at density 2, and for mb1 at density 1; tf
        // keeps its fixed apikey despite V, and the unknown name nope does not throw.
        Map<String, String> t = new HashMap<>();
        t.put("mb", "T");
        t.put("mb1", "U");
        t.put("tf", "V");
        t.put("nope", "W");
        TileSourceRegistry.setTokens(t);
        assertEquals("https://api.tiles.mapbox.com/v4/example-user.sty/4/3/5@2x.png?access_token=T", url("mb", 2));
        assertEquals("https://api.mapbox.com/styles/v1/example-user/sty/tiles/256/4/3/5?access_token=U", url("mb1", 1));
        assertEquals(tf, url("tf", 1));

        // setTokens only touches the names in the map, so nulling mb leaves the earlier mb1 token
        // in place.
        t.clear();
        t.put("mb", null);
        TileSourceRegistry.setTokens(t);
        assertNull(url("mb", 2));
        assertNotNull(url("mb1", 1));
    }

    @Test
    public void scaling() {
        // Density 2 and above picks 2 for mb and mb1, 1.9 falls back to 1, and st and a null
        // source get 1 even at density 3.
        assertEquals(2, TileScaling.scaleFor(2f, "mb"));
        assertEquals(2, TileScaling.scaleFor(3f, "mb1"));
        assertEquals(1, TileScaling.scaleFor(1.9f, "mb"));
        assertEquals(1, TileScaling.scaleFor(3f, "st"));
        assertEquals(1, TileScaling.scaleFor(3f, null));
    }

    @Test
    public void mathConversions() {
        // Zoom 2 spans 4 tiles: longitude -90 lies a quarter of the way across, x 1, and latitude
        // 0 lies halfway down, y 2.
        WorldPoint p = TileMath.latLonToWorld(0, -90, 2);
        assertEquals(1, p.getX(), 1e-9);
        assertEquals(2, p.getY(), 1e-9);
        // Zoom 3 spans 8 tiles: longitude 180 is the right edge, x 8, and latitude 85.0511287798,
        // the projection's limit, is the top, y 0; its negative is the bottom, y 8.
        p = TileMath.latLonToWorld(85.0511287798, 180, 3);
        assertEquals(8, p.getX(), 1e-9);
        assertEquals(0, p.getY(), 1e-6);
        assertEquals(8, TileMath.latLonToWorld(-85.0511287798, 0, 3).getY(), 1e-6);

        // Offsets are the fraction past the tile's floor times the tile size 512: 2.25 gives
        // 0.25·512 = 128, and -0.75 sits 0.25 past its floor -1, so it also gives 128.
        p = TileMath.worldToTileOffset(new WorldPoint(2.25, -0.75), 512);
        assertEquals(128, p.getX(), 1e-9);
        assertEquals(128, p.getY(), 1e-9);

        // toPoint must floor rather than truncate: -0.5 becomes -1 and 2.7 becomes 2.
        Point q = new WorldPoint(-0.5, 2.7).toPoint();
        assertEquals(-1, q.x);
        assertEquals(2, q.y);

        // deg is about the metres in one degree at the equator, so at zoom 10 with 256-pixel tiles
        // it spans 1024·256/360 pixels. At latitude 60 half as many metres give the same, since
        // cos 60 is 0.5. A negative distance gives a positive result, and longitudes near ±180 do
        // not change it.
        double deg = 111195.08372419141;
        assertEquals(1024 * 256 / 360f, TileMath.metersToPixels(0, 10, 10, (float) deg, 256), 0.01);
        assertEquals(1024 * 256 / 360f, TileMath.metersToPixels(60, 10, 10, (float) (deg / 2), 256), 0.01);
        assertEquals(8 / 360f, TileMath.metersToPixels(0, 10, 3, (float) -deg, 1), 1e-5);
        assertEquals(1024 * 256 / 360f, TileMath.metersToPixels(0, 179.5, 10, (float) deg, 256), 0.01);
        assertEquals(1024 * 256 / 360f, TileMath.metersToPixels(0, -179.5, 10, (float) -deg, 256), 0.01);
    }

    @Test
    public void createTileKeyWraps() {
        // Indices wrap modulo 2^2 = 4 on both axes: -1 becomes 3, 4 becomes 0, -5 becomes 3, 9
        // becomes 1, 8 becomes 0 and -9 becomes 3.
        assertEquals(new TileKey(new Point(3, 0), 2, "st", "toner", 2),
            TileMath.createTileKey(-1, 4, 2, "st", "toner", 2));
        assertEquals(new TileKey(new Point(3, 1), 2, "st", "toner", 1),
            TileMath.createTileKey(-5, 9, 2, "st", "toner", 1));
        assertEquals(new TileKey(new Point(0, 3), 2, "st", "toner", 1),
            TileMath.createTileKey(8, -9, 2, "st", "toner", 1));
        TileKey k = TileMath.createTileKey(1, 1, 1, "st", "toner", 1);
        assertEquals("st", k.getSource());
        assertEquals("toner", k.getStyle());
    }

    @Test
    public void tileKeyEquality() {
        TileKey a = new TileKey(new Point(1, 2), 3, "s", "t", 1);
        TileKey b = new TileKey(new Point(1, 2), 3, "s", "t", 1);
        // A callback set on only one key must not affect equals or hashCode.
        a.setCallback(() -> { });
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, null);
        // Each key differs from a in one way: point x, point y, zoom, source, style, source and
        // style swapped, or density. Each must be unequal in both directions.
        TileKey[] others = {new TileKey(new Point(9, 2), 3, "s", "t", 1),
            new TileKey(new Point(1, 9), 3, "s", "t", 1), new TileKey(new Point(1, 2), 9, "s", "t", 1),
            new TileKey(new Point(1, 2), 3, "x", "t", 1), new TileKey(new Point(1, 2), 3, "s", "x", 1),
            new TileKey(new Point(1, 2), 3, "t", "s", 1), new TileKey(new Point(1, 2), 3, "s", "t", 2)};
        for (TileKey o : others) {
            assertNotEquals(a, o);
            assertNotEquals(o, a);
        }
    }
}

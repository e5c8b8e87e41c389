/*
 * Runs the live wallpaper end to end under Robolectric with native graphics. Host's helpers grant
 * the location permission, supply fixes, show an engine of a given size and settle frames, and
 * Host.serveTiles starts an HttpServer that is stopped after each test. The fix constants put the
 * device at a known pixel of a known zoom 14 tile, so pixels of the drawn frame can be compared
 * with the cached tile's pixels. Zoom changes through broadcasts and is read back from the default
 * shared preferences; location listeners are checked on the shadow LocationManager.
 */
package obviren.mapwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import com.sun.net.httpserver.HttpServer;

import obviren.mapwallpaper.model.TileDatabase;
import obviren.mapwallpaper.model.TileMath;
import obviren.mapwallpaper.quicksettings.LocationTileService;
import obviren.mapwallpaper.repository.LocationPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Host.ShadowEngine.class, Host.ShadowSurfaceHolder.class})
public class WallpaperTest {
    // a fix at pixel 77, 179 of tile 8800/5373 at zoom 14
    private static final double LONGITUDE = (8800 + 77 / 256.0) / 16384 * 360 - 180;
    // Inverse Web Mercator: row 5373 plus 179/256 of a tile, out of 2^14 = 16384 rows, gives the
    // latitude that lands on pixel row 179 of that tile; LONGITUDE maps column 8800, pixel 77 the
    // same way, but linearly.
    private static final double LATITUDE = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (5373 + 179 / 256.0) / 16384))));
    // The zoom broadcasts append In or Out to this action.
    private static final String ACTION = "obviren.mapwallpaper.service.MapWallpaperService.ControlAction";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    // Shadow of the app's LocationManager, used to enable providers, set last known fixes,
    // simulate fixes and inspect registered listeners.
    private final ShadowLocationManager locationManager = shadowOf(app.getSystemService(LocationManager.class));
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        System.setProperty("firebase.database.json", "stubs/database.json");
        server = Host.serveTiles();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Bitmap tile(int x, int y) {
        // Tiles are read straight from the database under their stpng/toner zoom 14 key, so a null
        // here means the tile was never stored.
        byte[] png = new TileDatabase(app).loadTileByKey("stpng/toner/14/" + x + "/" + y + ".png");
        assertNotNull(png);
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    private int[] band(Bitmap frame) {
        // Takes a band a tenth of the frame tall, starting a fifth of the way down; for 480×800
        // that is rows 160 to 239, 38400 pixels, and the band must hold some pixel other than
        // grey.
        int[] pixels = new int[frame.getWidth() * frame.getHeight() / 10];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, frame.getHeight() / 5, frame.getWidth(), frame.getHeight() / 10);
        assertTrue(Arrays.stream(pixels).anyMatch(pixel -> pixel != app.getColor(R.color.material_grey)));
        return pixels;
    }

    private String zoom(String action) {
        // The broadcast is delivered on the main looper, so idling it before reading key_zoom
        // shows the new value.
        app.sendBroadcast(new Intent(ACTION + action));
        shadowOf(Looper.getMainLooper()).idle();
        return prefs.getString(app.getString(R.string.key_zoom), null);
    }

    @Test
    public void frameShowsTilesAroundTheFixWithMarkerAndScaleRings() throws Exception {
        Host.grantLocation();
        Host.giveFix(LATITUDE, LONGITUDE);
        WallpaperService.Engine engine = Host.showWallpaper(480, 800);
        Host.settle(Host.frames + 1);
        Bitmap marked = Host.frame.copy(Bitmap.Config.ARGB_8888, false);
        int marker = app.getColor(R.color.service_color);
        // Compares the blue, green and red bytes of the centre pixel (240, 400) with the marker
        // colour, allowing 16 per channel; alpha is not checked.
        for (int shift = 0; shift < 24; shift += 8)
            assertEquals((marker >> shift) & 255, (marked.getPixel(240, 400) >> shift) & 255, 16);

        // Marker style 3 and no scale indicator; the visibility change redraws so the next settled
        // frame uses them.
        prefs.edit().putString(app.getString(R.string.key_marker_style), "3")
                .putBoolean(app.getString(R.string.key_scale_indicator), false).commit();
        engine.onVisibilityChanged(true);
        Host.settle(0);
        Bitmap tile = tile(8800, 5373);
        // Sampling every fifth pixel, tile pixel (x, y) must sit at (240 - 77 + x, 400 - 179 + y),
        // so the fix's pixel 77, 179 lands on the frame centre.
        for (int x = 0; x < 256; x += 5)
            for (int y = 0; y < 256; y += 5)
                assertEquals(tile.getPixel(x, y), Host.frame.getPixel(240 - 77 + x, 400 - 179 + y));
        // The centre tile and its eight neighbours must all be stored; tile() asserts each one.
        for (int x = 8799; x <= 8801; x++)
            for (int y = 5372; y <= 5374; y++)
                tile(x, y);
        // the 500 m ring, off its labels
        double ring = TileMath.metersToPixels(LATITUDE, LONGITUDE, 14, 500, 256) / Math.sqrt(2);
        boolean differs = false;
        for (int d = -3; d <= 3; d++)
            differs |= marked.getPixel((int) (240 + ring) + d, (int) (400 + ring) + d)
                    != Host.frame.getPixel((int) (240 + ring) + d, (int) (400 + ring) + d);
        assertTrue(differs);
    }

    @Test
    public void frameTellsWhyThereIsNoMap() throws Exception {
        // Without the location permission, and then with it but no fix, the centre pixel is grey
        // in both frames, yet the band differs, so the two states draw different content.
        Host.showWallpaper(480, 800);
        Bitmap noPermission = Host.frame.copy(Bitmap.Config.ARGB_8888, false);
        Host.grantLocation();
        Host.showWallpaper(480, 800);
        Host.settle(0);
        int grey = app.getColor(R.color.material_grey);
        assertEquals(grey, noPermission.getPixel(240, 400));
        assertEquals(grey, Host.frame.getPixel(240, 400));
        assertFalse(Arrays.equals(band(noPermission), band(Host.frame)));
    }

    @Test
    public void zoomStaysWithinItsLevelsAndLocateMeBoostsAVisibleEngine() {
        Host.grantLocation();
        Host.giveFix(LATITUDE, LONGITUDE);
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Host.showWallpaper(480, 800);
        // Each broadcast moves zoom by one: at 18 In and at 10 Out leave the value unchanged, so
        // 18 is the top and 10 the bottom.
        assertEquals("15", zoom("In"));
        assertEquals("14", zoom("Out"));
        prefs.edit().putString(app.getString(R.string.key_zoom), "18").commit();
        assertEquals("18", zoom("In"));
        prefs.edit().putString(app.getString(R.string.key_zoom), "10").commit();
        assertEquals("10", zoom("Out"));

        LocationTileService tile = Robolectric.setupService(LocationTileService.class);
        // While Host.visible is false the tile click registers no GPS listener; once visible, the
        // click moves location updates from the network provider to GPS.
        Host.visible = false;
        tile.onClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(locationManager.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        Host.visible = true;
        tile.onClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(locationManager.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
        assertFalse(locationManager.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        // A GPS fix with speed 5 removes the GPS listener and registers the network provider
        // again.
        Location moving = new Location(LocationManager.GPS_PROVIDER);
        moving.setSpeed(5);
        locationManager.simulateLocation(moving);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(locationManager.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertFalse(locationManager.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void aFixIsSavedAndDrawnAfterARestart() throws Exception {
        Host.grantLocation();
        Host.showWallpaper(480, 800);
        // With the engine hidden, the fix is still saved in LocationPrefs and sets the atLeast
        // preference.
        Host.visible = false;
        Location fix = Host.giveFix(LATITUDE, LONGITUDE);
        shadowOf(Looper.getMainLooper()).idle();
        Location saved = LocationPrefs.instance.getLastLocation(app);
        assertEquals(fix.getLatitude(), saved.getLatitude(), 0);
        assertEquals(fix.getLongitude(), saved.getLongitude(), 0);
        assertTrue(prefs.getBoolean("atLeast", false));

        // With the network's last known location cleared, only the saved fix is left, so the
        // second engine must draw from it and store the fix's tile.
        locationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        Host.showWallpaper(480, 800);
        Host.settle(Host.frames + 1);
        tile(8800, 5373);
    }
}

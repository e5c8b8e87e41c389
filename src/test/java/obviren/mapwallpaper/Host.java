package obviren.mapwallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.sun.net.httpserver.HttpServer;

import obviren.mapwallpaper.service.MapWallpaperService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

import tileserver.TileServer;

/**
 * The host's part that Robolectric leaves out of a live wallpaper, for the start and the tests:
 * the system shows an engine, which is no preview and draws through its surface holder into
 * {@link #frame}; the user grants location and the device has a fix.
 */
public final class Host {
    public static Bitmap frame;
    static boolean visible;
    // the engine the system shows; engines of earlier starts stay hidden
    static WallpaperService.Engine shown;
    static int frames;

    /** Starts the tile server on loopback and points the JVM's HTTP proxy at it. */
    public static HttpServer serveTiles() throws Exception {
        HttpServer server = TileServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        return server;
    }

    public static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /** Turns location on and gives the network provider a fix. */
    public static Location giveFix(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager manager = shadowOf(app.getSystemService(LocationManager.class));
        manager.setLocationEnabled(true);
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(30);
        fix.setTime(System.currentTimeMillis());
        manager.simulateLocation(fix);
        return fix;
    }

    /** What the system does to show the wallpaper: service, engine, surface, visible. */
    public static WallpaperService.Engine showWallpaper(int width, int height) {
        frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        MapWallpaperService service = Robolectric.setupService(MapWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        shown = engine;
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, width, height);
        visible = true;
        engine.onVisibilityChanged(true);
        return engine;
    }

    /**
     * Runs the main thread until the surface has shown at least {@code atLeast} frames and no new
     * one came for a second, for 30 seconds at most.
     */
    public static void settle(int atLeast) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        long quietSince = System.currentTimeMillis();
        int seen = frames;
        while (System.currentTimeMillis() < end
                && (frames < atLeast || System.currentTimeMillis() - quietSince < 1000)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            if (frames != seen) {
                seen = frames;
                quietSince = System.currentTimeMillis();
            }
        }
    }

    @Implements(WallpaperService.Engine.class)
    public static class ShadowEngine {
        @RealObject
        WallpaperService.Engine real;

        @Implementation
        protected boolean isVisible() {
            return visible && real == shown;
        }

        @Implementation
        protected boolean isPreview() {
            return false;
        }

        @Implementation
        protected void notifyColorsChanged() {
        }
    }

    @Implements(className = "com.android.internal.view.BaseSurfaceHolder", isInAndroidSdk = false)
    public static class ShadowSurfaceHolder {
        @Implementation
        protected Canvas lockCanvas() {
            return new Canvas(frame);
        }

        @Implementation
        protected void unlockCanvasAndPost(Canvas canvas) {
            frames++;
        }
    }
}

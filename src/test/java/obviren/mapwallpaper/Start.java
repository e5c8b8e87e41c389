/*
 * Runs the app end to end under Robolectric and prints what a user would see. It starts a local
 * tile server behind the JVM HTTP proxy, loads the stub database, and sets granted location and a
 * fix. It then shows the launcher while another wallpaper is set, and the settings tree once this
 * wallpaper is set with a chosen style. Finally it saves one wallpaper frame as a PNG. System
 * properties can override the coordinates and the style.
 */
package obviren.mapwallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.sun.net.httpserver.HttpServer;

import obviren.mapwallpaper.repository.MapStylePrefs;
import obviren.mapwallpaper.service.MapWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the app in Robolectric as Android would (README: Start): the launcher, the settings screen
 * and one wallpaper frame, written to target/frame.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Host.ShadowEngine.class, Host.ShadowSurfaceHolder.class})
public class Start {

    @Test
    public void start() throws Exception {
        HttpServer server = Host.serveTiles();
        // Absolute path of the stub database, resolved against the working directory.
        System.setProperty("firebase.database.json", new File("stubs/database.json").getAbsolutePath());
        Application app = RuntimeEnvironment.getApplication();
        Host.grantLocation();
        // -Dlatitude and -Dlongitude override the default fix.
        Host.giveFix(Double.parseDouble(System.getProperty("latitude", "52.5163")),
                Double.parseDouble(System.getProperty("longitude", "13.3777")));

        LaunchSettingsActivity launcher = Robolectric.buildActivity(LaunchSettingsActivity.class).setup().get();
        Intent picker = shadowOf(launcher).getNextStartedActivity();
        // The first launch prints the picker intent and whether the launcher finished.
        System.out.println("Launcher, another wallpaper set: started " + picker + " " + picker.getExtras()
                + (launcher.isFinishing() ? ", finished" : ", still open"));

        // the user's pick in the style picker
        MapStylePrefs.instance.setMapStyle(System.getProperty("style", "stpng,toner"));
        shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT);
        // Making this service the current wallpaper turns the next launch into the settings
        // screen.
        WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, MapWallpaperService.class));
        LaunchSettingsActivity settings = Robolectric.buildActivity(LaunchSettingsActivity.class).setup().get();
        // Idle so work posted during setup is done before the tree is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Launcher, this wallpaper set: the settings screen");
        print(settings.getPreferenceScreen(), "  ");

        Host.showWallpaper(1080, 1920);
        // a frame after the first tiles came
        Host.settle(Host.frames + 1);
        File png = new File("target/frame.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Host.frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wallpaper frame: " + png.getAbsolutePath());
        // Stops at once, with no grace period for open exchanges.
        server.stop(0);
    }

    // Walks the preference tree depth first, indenting two more spaces per group level; the
    // summary is added only when one is set.
    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            System.out.println(indent + preference.getTitle()
                    + (preference.getSummary() != null ? ": " + preference.getSummary() : ""));
            if (preference instanceof PreferenceGroup)
                print((PreferenceGroup) preference, indent + "  ");
        }
    }
}

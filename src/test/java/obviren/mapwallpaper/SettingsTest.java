/*
 * Drives the settings screens and the rate dialog under Robolectric against a stub database file.
 * It covers the launcher's choice between the live-wallpaper picker and the settings screen, the
 * map style summary, the page links and the hidden debug category. It also covers the location
 * permission flow with its rationale, the location-settings check and the rate dialog's timing.
 * Helpers build a settled SettingsActivity, look preferences up by key resource and fake the
 * install age. Each test sets the state it needs before building the activity.
 */
package obviren.mapwallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.Preference;
import android.provider.Settings;

import obviren.mapwallpaper.repository.MapStylePrefs;
import obviren.mapwallpaper.repository.RateDialog;
import obviren.mapwallpaper.service.MapWallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Set before each test, so the app is pointed at the stub file, here a path relative to
        // the working directory, before any activity is built.
        System.setProperty("firebase.database.json", "stubs/database.json");
    }

    private SettingsActivity settings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling makes sure work the activity posted during setup has run before a test looks at
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Preference preference(SettingsActivity activity, int key) {
        // Keys are string resources, so the id is turned into its text first; a missing preference
        // gives null.
        return activity.findPreference(activity.getString(key));
    }

    private void installedDaysAgo(int days) throws Exception {
        File apk = new File(app.getFilesDir(), "app.apk");
        apk.createNewFile();
        // The install age is faked through the APK file's modification time. The long literal
        // keeps the product from overflowing int, which would happen from 25 days on: 25 ×
        // 86,400,000 ms is above 2,147,483,647.
        apk.setLastModified(System.currentTimeMillis() - days * 24 * 3600_000L);
        // Robolectric's mutable package info lets the fake file stand as the app's APK.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.sourceDir = apk.getPath();
    }

    @Test
    public void launcherOpensThePickerUntilThisWallpaperIsSet() throws Exception {
        LaunchSettingsActivity launcher = Robolectric.buildActivity(LaunchSettingsActivity.class).setup().get();
        Intent picker = shadowOf(launcher).getNextStartedActivity();
        // With another wallpaper active, the launcher asks for this service in the live wallpaper
        // picker and finishes itself.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(app, MapWallpaperService.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertTrue(launcher.isFinishing());

        // setWallpaperComponent needs this permission. Once this service is the wallpaper, the
        // launcher stays open and shows the settings preferences.
        shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT);
        WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, MapWallpaperService.class));
        launcher = Robolectric.buildActivity(LaunchSettingsActivity.class).setup().get();
        assertFalse(launcher.isFinishing());
        assertNotNull(preference(launcher, R.string.key_map_style));
    }

    @Test
    public void mapStyleSummaryFollowsTheStoredStyle() {
        SettingsActivity activity = settings();
        Preference style = preference(activity, R.string.key_map_style);
        // There is no summary until a style is stored; each change is applied on the main looper,
        // hence the idle after it.
        assertNull(style.getSummary());
        MapStylePrefs.instance.setMapStyle("st,watercolor");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Watercolor", style.getSummary());
        MapStylePrefs.instance.setMapStyle("xx,unknown");
        shadowOf(Looper.getMainLooper()).idle();
        // An unknown style falls back to the Toner summary.
        assertEquals("Toner", style.getSummary());

        // Clicking the style preference opens StylesActivity.
        style.getOnPreferenceClickListener().onPreferenceClick(style);
        assertEquals(StylesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pagesOpenAndDebugIsGoneOnOtherDevices() {
        SettingsActivity activity = settings();
        // Without the matching ANDROID_ID the debug category is removed from the screen.
        assertNull(preference(activity, R.string.key_debug_category));
        Preference privacy = preference(activity, R.string.key_privacy_policy);
        privacy.getOnPreferenceClickListener().onPreferenceClick(privacy);
        assertEquals("http://developer.example/map-live-wallpaper.html",
                shadowOf(activity).getNextStartedActivity().getDataString());
        Preference more = preference(activity, R.string.key_more_apps);
        more.getOnPreferenceClickListener().onPreferenceClick(more);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString().startsWith("market://search"));

        // A particular ANDROID_ID makes a freshly built screen keep the debug category.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a3e5e6a3bfb2a108");
        assertNotNull(preference(settings(), R.string.key_debug_category));
    }

    @Test
    public void locationPermissionIsRequestedThroughTheRationale() {
        // Background location is listed before fine location, and the request uses code 1.
        String[] permissions = {Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        ShadowActivity.PermissionsRequest request = shadowOf(settings()).getLastRequestedPermission();
        assertArrayEquals(permissions, request.requestedPermissions);
        assertEquals(1, request.requestCode);

        // When a rationale is due, the screen shows it instead of requesting, and only its
        // positive button sends the same request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], true);
        SettingsActivity activity = settings();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_rationale), shadowOf(rationale).getMessage());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void locationSettingsCheckOffersTheRateDialogOrOpensLocationSettings() throws Exception {
        // Install four days back, location granted and setAtLeast called, so only the location
        // check decides what comes up.
        installedDaysAgo(4);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        MapStylePrefs.instance.setAtLeast();
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setLocationEnabled(false);
        SettingsActivity activity = settings();
        // With location off no rate dialog shows; instead, location source settings are opened for
        // result code 2.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowActivity.IntentForResult resolution = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, resolution.intent.getAction());
        assertEquals(2, resolution.requestCode);

        shadowOf(locationManager).setLocationEnabled(true);
        // With location on, the same setup brings up the rate dialog.
        settings();
        assertEquals(app.getString(R.string.please_rate),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void rateDialogComesAfterAFixThreeDaysAfterInstallOnce() throws Exception {
        // create() alone builds the activity without starting or resuming it.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).create().get();
        installedDaysAgo(4);
        RateDialog.showRateDialogIfDue(activity);
        // Four days but no setAtLeast yet gives no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        MapStylePrefs.instance.setAtLeast();
        installedDaysAgo(2);
        // setAtLeast but only two days still gives none, so the age bound lies above two days.
        RateDialog.showRateDialogIfDue(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        installedDaysAgo(4);
        RateDialog.showRateDialogIfDue(activity);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.please_rate), shadowOf(rate).getMessage());
        // The positive button opens this app's market page.
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=obviren.mapwallpaper",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // reset clears the last dialog so the next check is seen afresh; after the rating it must
        // show nothing, so the dialog comes once.
        ShadowAlertDialog.reset();
        RateDialog.showRateDialogIfDue(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

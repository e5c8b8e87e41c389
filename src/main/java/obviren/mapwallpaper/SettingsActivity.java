/*
 * Preference screen for the wallpaper that checks location permission first and then wires up its
 * preferences. Once permission is held, a location requester is created, and it is connected only
 * between onStart and onStop. The screen recreates itself when either of two control broadcasts
 * arrives. It keeps the map style summary in step with the stored style id and the style list, and
 * it shows a debug category only on a matching device. Subclasses can override checkPermissions to
 * make onCreate finish early.
 */
package obviren.mapwallpaper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import obviren.mapwallpaper.billing.InAppPurchases;
import obviren.mapwallpaper.model.Style;
import obviren.mapwallpaper.prefs.rx.PreferenceChanges;
import obviren.mapwallpaper.repository.DeviceIdCheck;
import obviren.mapwallpaper.repository.RateDialog;
import obviren.mapwallpaper.repository.StylesRepository;

import com.android.billingclient.api.g_2;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import inappbilling.BillingConnection;

import java.lang.reflect.Method;
import java.util.List;

import app.location.FusedLocationRequester;
import app.permission.PermissionChecker;
import app.permission.PermissionRequester;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {
    /**
     * Created lazily on the first missing-permission check and reused when the permission result
     * arrives; stays null when permission was already held.
     */
    private PermissionRequester permissionHelper;

    /**
     * Null until location permission is known to be granted; onStart and onStop skip it while it
     * is null.
     */
    private FusedLocationRequester locationRequester;

    /**
     * Registered for both control actions in onCreate; stays null when onCreate finishes early,
     * which onDestroy checks for.
     */
    private BroadcastReceiver reloadReceiver = null;
    private Disposable styleDisposable;
    /**
     * Set only on the debug branch, so it may be null in onDestroy.
     */
    private Disposable billingDisposable;

    /**
     * First purchase from the latest purchase list, or null when that list is empty; used by the
     * consume preference.
     */
    private g_2 purchase;

    /**
     * Creates the requester only once, so later calls after a grant or a repeated check keep the
     * existing instance; its callback shows the rate dialog when it is due.
     */
    private void initLocationRequester() {
        if (locationRequester == null)
            locationRequester = new FusedLocationRequester(this, 2, 10_000L, 102, new Runnable() {
                @Override
                public void run() {
                    RateDialog.showRateDialogIfDue(SettingsActivity.this);
                }
            });
    }

    /**
     * Requests location permission when it is missing, or creates the location requester when it
     * is held. This base version always returns false so onCreate continues; a true result makes
     * onCreate finish.
     */
    protected boolean checkPermissions() {
        boolean granted = PermissionChecker.hasLocationPermission(getApplicationContext());
        if (!granted) {
            if (permissionHelper == null) {
                // On Android 10 (Q) and later, background location is requested together with fine
                // location; earlier releases ask only for fine location.
                String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                        new String[]{
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                        } :
                        new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
                permissionHelper = new PermissionRequester(this, 1, permissions,
                        R.string.permission_rationale);
            }
            permissionHelper.checkAndRequestPermissions();
        } else
            initLocationRequester();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        // Must run before any receiver or subscription is set up, so an early finish leaves
        // nothing to release.
        if (checkPermissions()) {
            finish();
            return;
        }
        findPreference(getString(R.string.key_privacy_policy)).setOnPreferenceClickListener(preference -> {
            Uri uri = Uri.parse
                    ("http://developer.example/map-live-wallpaper.html");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        });
        findPreference(getString(R.string.key_more_apps)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Uri uri = Uri.parse("market://search?q=pub:\"Example Developer\"");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return true;
            }
        });
        // Any matching broadcast rebuilds the activity; this one receiver serves both filters
        // below, so onDestroy unregisters it once.
        reloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                recreate();
            }
        };
        registerReceiver(reloadReceiver,
                new IntentFilter("obviren.mapwallpaper.service.MapWallpaperService.ControlActionIn"));
        registerReceiver(reloadReceiver,
                new IntentFilter("obviren.mapwallpaper.service.MapWallpaperService.ControlActionOut"));
        // The debug category stays only when DeviceIdCheck matches and the system is Android 8.1
        // or later, which the wallpaper colors call requires; otherwise the category is removed
        // from the screen.
        if (DeviceIdCheck.matchesAndroidId(AppContext.app) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {

            WallpaperManager wpm = getSystemService(WallpaperManager.class);
            @SuppressLint({"NewApi", "LocalSuppress"})
            WallpaperColors wpc = wpm.getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
            // The summary is built by appending the primary color, then the secondary and tertiary
            // colors when present, then the color hints.
            if (wpc != null) {
                String t = "1: " + wpc.getPrimaryColor().toString();

                @SuppressLint({"NewApi", "LocalSuppress"})
                Color color2 = wpc.getSecondaryColor();
                if (color2 != null)
                    t += "2: " + color2.toString();

                @SuppressLint({"NewApi", "LocalSuppress"})
                Color color3 = wpc.getTertiaryColor();
                if (color3 != null)
                    t += "3: " + color3.toString();
                try {
                    // getColorHints is not public API, so it is looked up by reflection
                    Method m = WallpaperColors.class.getMethod("getColorHints");
                    t += "hints: " + m.invoke(wpc).toString() + "(1-dark text, 2-dark theme)";
                } catch (Exception e) {
                    Log.e("SettingsActivity", "getColorHints", e);
                }
                findPreference(getString(R.string.key_debug_info)).setSummary(t);
            }
            // Keeps only the first purchase of each emitted list, replacing any earlier one.
            billingDisposable = InAppPurchases.INSTANCE.getPurchases().subscribe((Consumer<List<g_2>>) purchases -> {
                purchase = purchases.isEmpty() ? null : purchases.get(0);
            });
            // Consumes the stored purchase only when both it and the billing client exist, then
            // shows the result text in a dialog; the click counts as handled either way.
            findPreference(getString(R.string.key_consume_iap)).setOnPreferenceClickListener(p -> {
                if (purchase != null)
                {
                    BillingConnection consumer = InAppPurchases.INSTANCE.getBillingClient();
                    if (consumer != null)
                        consumer.consumeAsync(purchase.b(), (i, s) -> {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                            builder.setMessage("consumeAsync " + s);
                            builder.show();
                        });
                }
                return true;
            });
        } else
            getPreferenceScreen().removePreference(findPreference(getString(R.string.key_debug_category)));
        Preference mapStylePref = findPreference(getString(R.string.key_map_style));
        // Emits the stored style id on start and after each change to the map style key, and skips
        // a missing value; combineLatest pairs it with the latest style list, so the summary
        // updates when either one changes. Example: with styles A and B and B's id stored, the
        // summary shows B's name.
        styleDisposable = Observable.combineLatest(
                PreferenceChanges.observe().startWith(AppContext.app.getString(R.string.key_map_style))
                        .filter(s -> s.equals(AppContext.app.getString(R.string.key_map_style)))
                        .flatMap(s -> {
                            String currentValue = PreferenceManager.getDefaultSharedPreferences(AppContext.app)
                                    .getString(s, null);
                            return currentValue != null ?
                                    Observable.just(currentValue) :
                                    Observable.empty();
                        }),
                StylesRepository.INSTANCE.getStyles(),
                (s, allStyles) -> {
                    for (Style style : allStyles) {
                        if (style.getId().equals(s)) {
                            return style;
                        }
                    }
                    // unknown stored id: show the first style
                    return allStyles[0];
                }
        ).subscribe(current ->
                mapStylePref.setSummary(current.getName()));
        // Tapping the style preference opens StylesActivity to pick a style.
        mapStylePref.setOnPreferenceClickListener(p -> {
            startActivity(new Intent(this, StylesActivity.class));
            return true;
        });
    }

    /**
     * Each release is guarded because onCreate may return early or skip the debug branch, which
     * leaves these fields null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reloadReceiver != null)
            unregisterReceiver(reloadReceiver);
        if (styleDisposable != null)
            styleDisposable.dispose();
        if (billingDisposable != null)
            billingDisposable.dispose();
    }

    /**
     * Creates the location requester when at least one requested permission was granted; does
     * nothing if this activity never made a request.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        if (permissionHelper != null) {
            List<?> granted = permissionHelper.getGrantedPermissions(requestCode, permissions, grantResults);
            if (!granted.isEmpty())
                initLocationRequester();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The requester is connected only while visible; onStop disconnects it before super.onStop.
        if (locationRequester != null)
            locationRequester.connect();
    }

    @Override
    protected void onStop() {
        if (locationRequester != null)
            locationRequester.disconnect();
        super.onStop();
    }
}

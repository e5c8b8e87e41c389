/*
 * Settings entry point that first checks that this app's live wallpaper is the active one. When it
 * is not, it sends the user to the system live wallpaper screen and makes the inherited onCreate
 * finish at once; otherwise the inherited location permission check runs.
 */
package obviren.mapwallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import obviren.mapwallpaper.service.MapWallpaperService;

public class LaunchSettingsActivity extends SettingsActivity {
    private final static String TAG = LaunchSettingsActivity.class.getSimpleName();

    /**
     * Returns true, which closes the activity, when no live wallpaper is set or the active one
     * belongs to another package; any thrown error is logged and the base check runs instead.
     */
    @Override
    protected boolean checkPermissions() {
        try {
            WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(
                    getApplicationContext()).getWallpaperInfo();
            String packageName = getPackageName();
            String wallpaperPackage = null;
            if (wallpaperInfo != null) {
                wallpaperPackage = wallpaperInfo.getPackageName();
            }
            if (wallpaperInfo == null || !packageName.equals(wallpaperPackage)) {
                openWallpaperPicker(this);
                return true;
            }
        } catch (Throwable t) {
            Log.e(TAG, "WallpaperManager", t);
        }
        return super.checkPermissions();
    }

    private static void openWallpaperPicker(Context context) {
        try {
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(context, MapWallpaperService.class));
            context.startActivity(intent);
        }
        catch (Throwable t) {
            // If the intent that preselects this wallpaper service cannot be started, the generic
            // live wallpaper chooser opens instead.
            Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
            context.startActivity(intent);
        }
    }
}

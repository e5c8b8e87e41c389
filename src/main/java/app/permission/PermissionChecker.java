/*
 * Answers permission checks by comparing the result of e.e.d.a.a with PERMISSION_GRANTED;
 * hasLocationPermission checks background location on Android Q (API 29) and newer, and fine
 * location below that.
 */
package app.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionChecker {
    public static boolean hasLocationPermission(Context context) {
        return hasPermission(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Manifest.permission.ACCESS_BACKGROUND_LOCATION : Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasPermission(Context context, String permission) {
        return e.e.d.a.a(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasFineLocationPermission(Context context) {
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }
}

package app.permission;

import android.content.Context;
import android.os.Build;

public class PermissionChecker {
    public static boolean hasLocationPermission(Context context) {
        // From API 29 background location is checked instead of fine location.
        return hasPermission(context, Build.VERSION.SDK_INT >= 29 ? "android.permission.ACCESS_BACKGROUND_LOCATION" : "android.permission.ACCESS_FINE_LOCATION");
    }

    public static boolean hasPermission(Context context, String permission) {
        // A result of 0 counts as granted.
        return e.e.d.a.a(context, permission) == 0;
    }

    public static boolean hasFineLocationPermission(Context context) {
        return hasPermission(context, "android.permission.ACCESS_FINE_LOCATION");
    }
}

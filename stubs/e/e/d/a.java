// Stand-in for androidx ContextCompat (stubs/, shrunk name e.e.d.a): permission check and colour
// lookup on the Context.
package e.e.d;

import android.content.Context;

public final class a {
    private a() {
    }

    /** 0 (PackageManager.PERMISSION_GRANTED) when the app holds the permission, else -1. */
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /** The colour resource's ARGB value. */
    public static int a(Context context, int colorResId) {
        return context.getColor(colorResId);
    }
}

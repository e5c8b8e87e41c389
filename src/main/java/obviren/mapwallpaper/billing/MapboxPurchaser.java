/*
 * Records a "start_buying_mapbox_pack" event with no parameters through FirebaseAnalytics, then
 * passes the activity and the fixed strings "mapbox_pack" and "inapp" to the given object's a
 * method.
 */
package obviren.mapwallpaper.billing;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;

import f.a;

public final class MapboxPurchaser {

    public static final void purchase(a buyMapboxPack,
                                      Activity activity) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
        firebaseAnalytics.a("start_buying_mapbox_pack", null);
        buyMapboxPack.a(activity, "mapbox_pack", "inapp");
    }
}

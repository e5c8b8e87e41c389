/*
 * Persists one last-known location in default shared preferences and rebuilds it on load;
 * MapWallpaperRenderer saves each incoming fix here. Coordinates are kept as raw double bits in
 * long entries, so the exact doubles come back.
 */
package obviren.mapwallpaper.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

public class LocationPrefs {
    public static LocationPrefs instance = new LocationPrefs();

    // load location
    public Location getLastLocation(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long latitudeBits = prefs.getLong("LastLatitude", 0);
        long longitudeBits = prefs.getLong("LastLongitude", 0);
        float accuracy = prefs.getFloat("LastAccuracy", 0);
        // Absent keys default to 0, so two zero bit patterns mean nothing was saved; a fix at
        // exactly 0.0, 0.0 also stores 0 bits and so loads as null.
        if (latitudeBits == 0 && longitudeBits == 0) return null;
        // The rebuilt Location has an empty provider name and carries only latitude, longitude and
        // accuracy.
        Location l = new Location("");
        l.setLatitude(Double.longBitsToDouble(latitudeBits));
        l.setLongitude(Double.longBitsToDouble(longitudeBits));
        l.setAccuracy(accuracy);
        return l;
    }

    // save location
    public void saveLocation(Context context, Location mapLocation)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("LastLatitude", Double.doubleToLongBits(mapLocation.getLatitude()));
        editor.putLong("LastLongitude", Double.doubleToLongBits(mapLocation.getLongitude()));
        editor.putFloat("LastAccuracy", mapLocation.getAccuracy());
        // apply writes asynchronously and returns without waiting for the disk write.
        editor.apply();
    }
}

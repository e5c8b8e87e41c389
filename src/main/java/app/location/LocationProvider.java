/*
 * Wraps a client that supplies location updates and last-known fixes to a caller-supplied
 * LocationListener. The updatesRequested flag records whether the caller wants updates.
 * enableUpdates and disableUpdates act at once only when the client's d() is true, and the Bundle
 * callback starts updates later if the flag is still set. getLastLocation returns null and
 * isLocationAvailable returns false unless the client exists, its d() is true and fine location
 * permission is held. configureLocationRequest must run before updates start, because
 * startLocationUpdates passes locationRequest as it stands.
 */
package app.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import app.permission.PermissionChecker;

import com.google.android.gms.common.api.f_2;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.e_2;

public class LocationProvider {
    private static final String logTag = LocationProvider.class.getSimpleName();
    private f_2 apiClient;
    private final Context context;
    /**
     * The listener from the constructor, used to start and stop updates.
     */
    private final LocationListener locationListener;
    private LocationRequest locationRequest;
    /**
     * Set by enableUpdates even while the client's d() is false, so the Bundle callback can start
     * the updates afterwards.
     */
    private boolean updatesRequested;

    public LocationProvider(Context context, LocationListener listener) {
        this.context = context;
        this.locationListener = listener;
        buildApiClient();
    }

    private void buildApiClient() {
        f_2.a builder = new f_2.a(this.context);
        builder.a(new f_2.b() {
            @Override
            public void a(int cause) {
            }

            @Override
            public void a(Bundle bundle) {
                // Subclasses may override onConnected, and it runs before updates are restarted
                // below.
                LocationProvider.this.onConnected();
                if (LocationProvider.this.updatesRequested) {
                    LocationProvider.this.startLocationUpdates();
                }
            }
        });
        builder.a(new f_2.c_2() {
            @Override
            public void a(g.b.a.a.c.b result) {
            }
        });
        builder.a(e_2.c);
        this.apiClient = builder.a();
    }

    private void startLocationUpdates() {
        // Without fine location permission nothing is requested and nothing is logged, yet
        // updatesRequested stays true.
        if (PermissionChecker.hasFineLocationPermission(this.context)) {
            try {
                e_2.d.a(this.apiClient, this.locationRequest, this.locationListener);
            } catch (SecurityException e) {
                Log.e(logTag, "requestLocationUpdates", e);
            }
        }
    }

    private void stopLocationUpdates() {
        e_2.d.a(this.apiClient, this.locationListener);
    }

    public void connect() {
        this.apiClient.a();
    }

    public void configureLocationRequest(long interval, int priority) {
        this.locationRequest = new LocationRequest();
        this.locationRequest.c(interval);
        this.locationRequest.b(interval / 2);
        this.locationRequest.d(priority);
    }

    public void disconnect() {
        this.apiClient.b();
    }

    // A (0,0) fix falls back to the newest last known GPS or network location.
    public Location getLastLocation() {
        if (this.apiClient == null || !this.apiClient.d() || !PermissionChecker.hasFineLocationPermission(this.context)) {
            return null;
        }
        try {
            Location location = e_2.d.a(this.apiClient);
            if (location != null && location.getLongitude() == 0.0d && location.getLatitude() == 0.0d) {
                Log.w(logTag, location.getProvider() + " return (0,0) location");
                LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
                Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                // Picks the newer of the two last known fixes, and GPS wins ties: network at time
                // 2000 and GPS at 1500 gives network, while equal times give GPS. If both are
                // null, null is returned even though a (0,0) fix was found.
                if (gpsLocation != null && (location == null || location.getTime() <= gpsLocation.getTime())) {
                    location = gpsLocation;
                }
                if (location != null) {
                    Log.i(logTag, "Use " + location.getProvider());
                }
            }
            return location;
        } catch (SecurityException e) {
            Log.e(logTag, "getLastLocation", e);
            return null;
        }
    }

    public boolean isLocationAvailable() {
        LocationAvailability availability;
        if (this.apiClient == null || !this.apiClient.d() || !PermissionChecker.hasFineLocationPermission(this.context)) {
            return false;
        }
        try {
            // A SecurityException is logged and treated as no availability, so the method returns
            // false.
            availability = e_2.d.b(this.apiClient);
        } catch (SecurityException e) {
            Log.e(logTag, "getLocationAvailability", e);
            availability = null;
        }
        return availability != null && availability.h();
    }

    protected void onConnected() {
    }

    public void enableUpdates() {
        // Calling enableUpdates twice starts updates once, because the second call sees
        // updatesRequested already true.
        if (!this.updatesRequested && this.apiClient.d()) {
            startLocationUpdates();
        }
        this.updatesRequested = true;
    }

    public void disableUpdates() {
        // Stops updates only if they were requested and the client's d() is true; the flag is
        // cleared either way.
        if (this.updatesRequested && this.apiClient.d()) {
            stopLocationUpdates();
        }
        this.updatesRequested = false;
    }
}

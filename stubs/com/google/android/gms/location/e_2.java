// Stand-in for Google Play services' location services (stubs/): the fused provider and the
// settings check, backed by the device's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.f_2;

import java.util.HashMap;
import java.util.Map;

public class e_2 {
    private static final int PRIORITY_HIGH_ACCURACY = 100;
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_RESOLUTION_REQUIRED = 6;

    public static final com.google.android.gms.common.api.a c = new com.google.android.gms.common.api.a();
    public static final FusedProvider d = new FusedProvider();
    public static final SettingsApi e = new SettingsApi();

    private static LocationManager locationManager(f_2 client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static class FusedProvider {
        /**
         * The LocationManager listener registered for each listener, so it can be removed.
         */
        private final Map<LocationListener, android.location.LocationListener> registered =
                new HashMap<LocationListener, android.location.LocationListener>();

        FusedProvider() {
        }

        // Throws SecurityException without location permission.
        public void a(f_2 client, LocationRequest request, LocationListener listener) {
            // A second request for the same listener replaces the first.
            a(client, listener);
            LocationManager manager = locationManager(client);
            String provider = request.priority == PRIORITY_HIGH_ACCURACY
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            if (!manager.getAllProviders().contains(provider)) {
                return;
            }
            Forwarder forwarder = new Forwarder(client, manager, listener);
            manager.requestLocationUpdates(provider, request.interval, 0f, forwarder, Looper.getMainLooper());
            this.registered.put(listener, forwarder);
        }

        public void a(f_2 client, LocationListener listener) {
            android.location.LocationListener forwarder = this.registered.remove(listener);
            if (forwarder != null) {
                locationManager(client).removeUpdates(forwarder);
            }
        }

        // The newest last known fix of the enabled providers, or null.
        public Location a(f_2 client) {
            LocationManager manager = locationManager(client);
            Location newest = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest;
        }

        public LocationAvailability b(f_2 client) {
            return new LocationAvailability(a(client) != null);
        }

        /**
         * Hands the LocationManager's fixes to a listener, on the main looper.
         */
        private final class Forwarder implements android.location.LocationListener {
            private final f_2 client;
            private final LocationManager manager;
            private final LocationListener listener;

            Forwarder(f_2 client, LocationManager manager, LocationListener listener) {
                this.client = client;
                this.manager = manager;
                this.listener = listener;
            }

            @Override
            public void onLocationChanged(Location location) {
                // Updates end with the client's connection: the first fix after it drops them.
                if (!this.client.d()) {
                    this.manager.removeUpdates(this);
                    if (FusedProvider.this.registered.get(this.listener) == this) {
                        FusedProvider.this.registered.remove(this.listener);
                    }
                    return;
                }
                this.listener.onLocationChanged(location);
            }

            // Implemented because they are abstract before API 30.
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }
    }

    public static class SettingsApi {
        SettingsApi() {
        }

        // Location on gives status 0; off gives 6, resolved by opening the location settings.
        public PendingResult<g_2> a(f_2 client, com.google.android.gms.location.f_2 settingsRequest) {
            boolean enabled = locationManager(client).isLocationEnabled();
            Status status = new Status(enabled ? STATUS_SUCCESS : STATUS_RESOLUTION_REQUIRED);
            return new PendingResult<g_2>(new g_2(status));
        }
    }
}

// Stand-in for Google Play services' location request (stubs/): the interval and priority the
// fused provider asks the LocationManager for.
package com.google.android.gms.location;

public class LocationRequest {
    long interval = 3_600_000L;
    long fastestInterval = 600_000L;
    int priority = 102;

    public LocationRequest c(long interval) {
        this.interval = interval;
        return this;
    }

    // Kept but unused: the LocationManager has no fastest interval.
    public LocationRequest b(long fastestInterval) {
        this.fastestInterval = fastestInterval;
        return this;
    }

    // 100 asks for GPS, anything else (e.g. 102) for the network provider.
    public LocationRequest d(int priority) {
        this.priority = priority;
        return this;
    }
}

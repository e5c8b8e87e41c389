// Stand-in for Google Play services' location availability (stubs/): whether a fix can be had.
package com.google.android.gms.location;

public class LocationAvailability {
    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean h() {
        return this.available;
    }
}

// Stand-in for Google Play services' location-settings result (stubs/): carries the status.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

public class g_2 {
    private final Status status;

    g_2(Status status) {
        this.status = status;
    }

    public Status d() {
        return this.status;
    }
}

// Stand-in for Google Play services' location-settings request (stubs/): the location requests
// whose settings are checked.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class f_2 {
    final List<LocationRequest> requests;

    private f_2(List<LocationRequest> requests) {
        this.requests = requests;
    }

    public static class a {
        private final List<LocationRequest> requests = new ArrayList<LocationRequest>();

        public a a(LocationRequest request) {
            this.requests.add(request);
            return this;
        }

        public f_2 a() {
            return new f_2(new ArrayList<LocationRequest>(this.requests));
        }
    }
}

// Stand-in for Google Play services' result callback (stubs/): receives a pending result.
package com.google.android.gms.common.api;

public interface j_2<R> {
    void a(R result);
}

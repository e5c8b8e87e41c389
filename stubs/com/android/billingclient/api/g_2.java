// Stand-in for a Play billing purchase (stubs/): known here only by its purchase token.
package com.android.billingclient.api;

public class g_2 {
    private final String purchaseToken;

    public g_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String b() {
        return purchaseToken;
    }
}

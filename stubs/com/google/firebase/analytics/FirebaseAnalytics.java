// Stand-in for Firebase Analytics (stubs/): events are written to the Android log instead of being
// sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void a(String event, Bundle params) {
        if (params == null) {
            Log.i(TAG, "Logging event: " + event);
        } else {
            Log.i(TAG, "Logging event: " + event + " " + params);
        }
    }
}

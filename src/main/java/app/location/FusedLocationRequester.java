/*
 * Sets up a client, a LocationRequest and a settings request built from that request, all in the
 * constructor. When the client's listener fires its Bundle callback, checkLocationSettings submits
 * the settings request. It then branches on the returned status code, either running the success
 * Runnable or handing the activity and request code to the status. The activity, request code and
 * callback are fixed for each instance, and connect() and disconnect() only forward to the client.
 */
package app.location;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.f_2;
import com.google.android.gms.common.api.j_2;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.e_2;
import com.google.android.gms.location.g_2;

public class FusedLocationRequester {
    private static final String logTag = FusedLocationRequester.class.getSimpleName();
    private f_2 apiClient;
    private final Activity activity;
    private LocationRequest locationRequest;
    private com.google.android.gms.location.f_2 settingsRequest;
    private final int resolutionRequestCode;
    private final Runnable successCallback;

    public FusedLocationRequester(Activity activity, int requestCode, long interval, int priority, Runnable onSuccess) {
        this.activity = activity;
        this.resolutionRequestCode = requestCode;
        this.successCallback = onSuccess;
        // buildSettingsRequest reads locationRequest, so it must run after buildLocationRequest;
        // otherwise the settings request would be built around null.
        buildApiClient();
        buildLocationRequest(interval, priority);
        buildSettingsRequest();
    }

    private void buildLocationRequest(long interval, int priority) {
        this.locationRequest = new LocationRequest();
        this.locationRequest.c(interval);
        // The second value is half the interval by integer division, so 10000 gives 5000 and 10001
        // also gives 5000.
        this.locationRequest.b(interval / 2);
        this.locationRequest.d(priority);
    }

    private void buildApiClient() {
        f_2.a builder = new f_2.a(this.activity);
        // Only the Bundle callback acts; the int callback ignores its cause, so nothing here
        // reacts to that case.
        builder.a(new f_2.b() {
            @Override
            public void a(int cause) {
            }

            @Override
            public void a(Bundle bundle) {
                FusedLocationRequester.this.checkLocationSettings();
            }
        });
        builder.a(e_2.c);
        this.apiClient = builder.a();
    }

    private void buildSettingsRequest() {
        com.google.android.gms.location.f_2.a builder = new com.google.android.gms.location.f_2.a();
        builder.a(this.locationRequest);
        this.settingsRequest = builder.a();
    }

    // Status 0 runs the callback; status 6 starts the resolution dialog.
    private void checkLocationSettings() {
        e_2.e.a(this.apiClient, this.settingsRequest).a(new j_2<g_2>() {
            @Override
            public void a(g_2 result) {
                Status status = result.d();
                int statusCode = status.h();
                if (statusCode == 0) {
                    if (FusedLocationRequester.this.successCallback != null) {
                        FusedLocationRequester.this.successCallback.run();
                    }
                } else {
                    if (statusCode != 6) {
                        // Any code other than 0 or 6 is dropped silently, with no callback and no
                        // log entry.
                        return;
                    }
                    try {
                        status.a(FusedLocationRequester.this.activity, FusedLocationRequester.this.resolutionRequestCode);
                    } catch (IntentSender.SendIntentException e) {
                        Log.e(FusedLocationRequester.logTag, "startResolutionForResult", e);
                    }
                }
            }
        });
    }

    public void connect() {
        this.apiClient.a();
    }

    public void disconnect() {
        this.apiClient.b();
    }
}

// Stand-in for Google Play services' API client (stubs/): connecting always succeeds at once and
// the connected callbacks are posted to the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class f_2 {
    private final Context context;
    private final List<b> connectionCallbacks;
    private boolean connected;
    /**
     * Counts connect() calls, so a callback posted for an earlier connection is dropped.
     */
    private int connectionCount;

    private f_2(Context context, List<b> connectionCallbacks) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
    }

    /**
     * The Context given to the builder; the location stand-ins take their LocationManager from it.
     */
    public Context getContext() {
        return this.context;
    }

    public void a() {
        if (this.connected) {
            return;
        }
        this.connected = true;
        final int connection = ++this.connectionCount;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Skipped when disconnected (or reconnected) before it runs.
                if (!f_2.this.connected || f_2.this.connectionCount != connection) {
                    return;
                }
                for (b callback : new ArrayList<b>(f_2.this.connectionCallbacks)) {
                    callback.a((Bundle) null);
                }
            }
        });
    }

    public void b() {
        this.connected = false;
    }

    public boolean d() {
        return this.connected;
    }

    public static class a {
        private final Context context;
        private final List<b> connectionCallbacks = new ArrayList<b>();

        public a(Context context) {
            this.context = context;
        }

        public a a(b callback) {
            this.connectionCallbacks.add(callback);
            return this;
        }

        // Connecting never fails here, so failure listeners are never called.
        public a a(c_2 listener) {
            return this;
        }

        // No API needs setting up: the location stand-ins work on the client's Context.
        public a a(com.google.android.gms.common.api.a api) {
            return this;
        }

        public f_2 a() {
            return new f_2(this.context, new ArrayList<b>(this.connectionCallbacks));
        }
    }

    public interface b {
        // Connection suspended; never called here.
        void a(int cause);

        // Connected.
        void a(Bundle connectionHint);
    }

    public interface c_2 {
        void a(g.b.a.a.c.b result);
    }
}

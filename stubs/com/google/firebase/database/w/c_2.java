// Stand-in for the Firebase websocket (stubs/): the thread factory and namer its frame writer i_2
// uses, and the sink for the writer's errors, which are logged and kept.
package com.google.firebase.database.w;

import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

class c_2 {
    private static final String TAG = "WebSocket";

    // Daemon threads, so a writer left waiting for frames does not keep the process alive.
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = Executors.defaultThreadFactory().newThread(runnable);
            thread.setDaemon(true);
            return thread;
        }
    };

    private static final ThreadNamer threadNamer = new ThreadNamer();

    private volatile e_2 error;

    static ThreadFactory j() {
        return threadFactory;
    }

    static ThreadNamer i() {
        return threadNamer;
    }

    void a(e_2 error) {
        Log.e(TAG, "Writer failed", error);
        this.error = error;
    }

    static final class ThreadNamer {
        void a(Thread thread, String name) {
            thread.setName(name);
        }
    }
}

// Stand-in for a Firebase Realtime Database reference (stubs/): a listener added here is told its
// node's value once, posted to the main looper, unless it is removed before that runs.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    // Registrations of all references, so a listener can be removed through any reference to its
    // path; touched on the main thread only in practice, but guarded anyway.
    private static final List<Registration> registrations = new ArrayList<>();

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        synchronized (registrations) {
            registrations.add(registration);
        }
        new Handler(Looper.getMainLooper()).post(registration);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (registrations) {
            Iterator<Registration> it = registrations.iterator();
            while (it.hasNext()) {
                Registration registration = it.next();
                if (registration.listener == listener && registration.path.equals(path)) {
                    registration.removed = true;
                    it.remove();
                }
            }
        }
    }

    private static final class Registration implements Runnable {
        final String path;
        final ValueEventListener listener;
        volatile boolean removed;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (removed) {
                return;
            }
            Map<String, Object> tree;
            try {
                tree = FirebaseDatabase.readTree();
            } catch (IOException e) {
                listener.onCancelled(new DatabaseError("Could not read the database file: " + e.getMessage()));
                return;
            }
            listener.onDataChange(new DataSnapshot(FirebaseDatabase.lookUp(tree, path)));
        }
    }
}

// Stand-in for the Firebase Realtime Database value listener (stubs/): told a node's value, or
// that listening was cancelled.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}

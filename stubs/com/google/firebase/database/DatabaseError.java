// Stand-in for the Firebase Realtime Database error (stubs/): a plain carrier of what went wrong,
// here a database file that could not be read.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}

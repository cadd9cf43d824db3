package com.google.firebase.database;

/** Stand-in for the realtime database client's error, handed to ValueEventListener.onCancelled. */
public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public Exception toException() {
        return new Exception(message);
    }
}

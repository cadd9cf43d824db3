package com.google.firebase.database;

/** Stand-in for the realtime database client's listener of the data at a path. */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}

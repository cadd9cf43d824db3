package com.brirovo.brirovo;

import com.google.firebase.database.FirebaseDatabase;

/**
 * Hands out the one database handle that ChatActivity and PhoenixMessagingService share.
 */
public class FirebaseDB {

    /**
     * Always the same default instance, so every writer and listener shares data.
     */
    public static FirebaseDatabase getDatabaseInstanace() {
        return FirebaseDatabase.getInstance();
    }
}

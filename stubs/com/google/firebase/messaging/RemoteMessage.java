package com.google.firebase.messaging;

/** Plain stand-in for a message that the push host hands to FirebaseMessagingService. */
public class RemoteMessage {
}

package com.google.firebase.iid;

/** Plain stand-in for the instance-id service's result. */
public interface InstanceIdResult {
    String getToken();
}

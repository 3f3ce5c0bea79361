/*
 * Stand-in for Firebase Cloud Messaging's instance id (com.google.firebase.iid), whose tokens come
 * from Google Play services and Google's servers, which this machine lacks. It gives this install
 * one random token, the same on each call.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}

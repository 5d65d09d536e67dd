/*
 * Stand-in for Google's push service (Firebase instance ids), which is not rebuilt here.
 * getToken answers the token last handed in by setToken (null until then).
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private volatile String token = null;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

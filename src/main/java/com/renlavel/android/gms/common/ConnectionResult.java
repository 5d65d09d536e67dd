package com.renlavel.android.gms.common;

/**
 * Why a client failed to connect; handed to OnConnectionFailedListener (8 = login failed).
 */
public class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }
}

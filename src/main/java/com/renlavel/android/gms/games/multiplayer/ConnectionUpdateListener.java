package com.renlavel.android.gms.games.multiplayer;

/**
 * Told when a real-time room's connection is lost and being retried, and when it is back.
 */
public interface ConnectionUpdateListener {
    void onConnectionLostRetrying();

    void onConnected();
}

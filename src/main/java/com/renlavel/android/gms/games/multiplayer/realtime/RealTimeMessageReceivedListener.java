package com.renlavel.android.gms.games.multiplayer.realtime;

/**
 * Told of each message another participant sends to the player's room.
 */
public interface RealTimeMessageReceivedListener {
    void onRealTimeMessageReceived(RealTimeMessage message);
}

package com.renlavel.android.gms.games.multiplayer.realtime;

/**
 * Told when the player's room is created, joined, left or fully connected.
 */
public interface RoomUpdateListener {
    void onRoomCreated(int statusCode, Room room);

    void onJoinedRoom(int statusCode, Room room);

    void onLeftRoom(int statusCode, String roomId);

    void onRoomConnected(int statusCode, Room room);
}

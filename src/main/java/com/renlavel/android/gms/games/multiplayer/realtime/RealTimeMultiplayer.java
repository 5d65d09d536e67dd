/*
 * Declares the real-time multiplayer calls: the current room, Intents for the waiting room and the
 * opponent picker, creating, joining and leaving plain and endless rooms, sending messages, and
 * declining or dismissing invitations. Create and join take a RoomConfig that carries the room's
 * listeners, while leave takes a RoomUpdateListener and a room id directly. Every send method
 * returns an int.
 */
package com.renlavel.android.gms.games.multiplayer.realtime;

import android.content.Intent;

import com.renlavel.android.gms.common.api.RenlavelClient;

import java.util.List;

/**
 * Real-time rooms: creating, joining and leaving rooms (plain and endless) and sending messages to
 * their participants.
 */
public interface RealTimeMultiplayer {

    Room getCurrentRoom();

    Intent getWaitingRoomIntent(RenlavelClient renlavelClient, Room room, int minPlayers);

    Intent getSelectOpponentsIntent(RenlavelClient renlavelClient, int minPlayers, int maxPlayers);

    Intent getSelectOpponentsIntent(RenlavelClient renlavelClient, int minOpponents, int maxOpponents, boolean automatch);

    Intent getSelectOpponentsIntent(RenlavelClient renlavelClient, int minPlayers, int maxPlayers, boolean automatch,
                                    boolean isEndless);

    void create(RenlavelClient renlavelClient, RoomConfig roomConfig);

    void join(RenlavelClient renlavelClient, RoomConfig roomConfig);

    void leave(RenlavelClient renlavelClient, RoomUpdateListener roomUpdateListener, String roomId);

    /**
     * Only the endless variant takes an automatch flag; create has none and gets auto-match
     * criteria only through its RoomConfig.
     */
    void createEndlessRoom(RenlavelClient renlavelClient, RoomConfig roomConfig, boolean isautomatch);

    void joinEndlessRoom(RenlavelClient renlavelClient, RoomConfig roomConfig);

    void leaveEndlessRoom(RenlavelClient renlavelClient, RoomUpdateListener roomUpdateListener, String roomId);

    /**
     * The callback is passed with each call, so each reliable send can report to its own
     * ReliableMessageSentCallback, which receives the recipient id back.
     */
    int sendReliableMessage(RenlavelClient renlavelClient, ReliableMessageSentCallback reliableMessageSentCallback,
                            byte[] messageData, String roomId, String recipientParticipantId);

    int sendUnreliableMessage(RenlavelClient renlavelClient, byte[] messageData, String roomId,
                              String recipientParticipantId);

    /**
     * Takes a list of recipient ids instead of a single one; sendUnreliableMessageToOthers takes
     * neither.
     */
    int sendUnreliableMessage(RenlavelClient renlavelClient, byte[] messageData, String roomId, List<String> list);

    int sendUnreliableMessageToOthers(RenlavelClient renlavelClient, byte[] messageData, String roomId);

    /**
     * The two game-server sends take neither a room id nor a recipient.
     */
    int sendUnreliableMessageToGameServer(RenlavelClient renlavelClient, byte[] messageData);

    int sendReliableMessageToGameServer(RenlavelClient renlavelClient, byte[] messageData);

    void declineInvitation(RenlavelClient renlavelClient, String invitationId);

    void dismissInvitation(RenlavelClient renlavelClient, String invitationId);

    void declineEndlessRoomInvitation(RenlavelClient renlavelClient, String invitationId);

    void dismissEndlessRoomInvitation(RenlavelClient renlavelClient, String invitationId);

    /**
     * Told whether a reliable message reached its recipient (status 0) or not.
     */
    interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }
}

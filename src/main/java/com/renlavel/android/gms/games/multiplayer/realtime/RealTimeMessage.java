package com.renlavel.android.gms.games.multiplayer.realtime;

/**
 * A message received in a real-time room: who sent it, its bytes, and whether it was sent
 * reliably (1) or not (0).
 */
public final class RealTimeMessage {
    private final String senderParticipantId;
    private final byte[] messageData;
    private final int reliable;

    public RealTimeMessage(String senderParticipantId, byte[] messageData, int reliable) {
        this.senderParticipantId = senderParticipantId;
        this.messageData = messageData;
        this.reliable = reliable;
    }

    public String getSenderParticipantId() {
        return senderParticipantId;
    }

    public byte[] getMessageData() {
        return messageData;
    }

    public boolean isReliable() {
        return reliable == 1;
    }
}

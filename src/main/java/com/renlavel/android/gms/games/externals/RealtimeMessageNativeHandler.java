package com.renlavel.android.gms.games.externals;

/**
 * Stand-in for the Unity bridge (the game engine is not part of this library). When the client's
 * platform is Unity, VGamesService hands each real-time message to this class, which passes its
 * three values to the callback the host has set, if any.
 */
public class RealtimeMessageNativeHandler {

    public interface NativeMessageCallback {
        void onRealtimeMessage(byte[] messageData, boolean isReliable, String senderParticipantId);
    }

    private static NativeMessageCallback callback;

    public static void setCallback(NativeMessageCallback nativeCallback) {
        callback = nativeCallback;
    }

    public void sendRealtimemessage(byte[] messageData, boolean isReliable, String senderParticipantId) {
        NativeMessageCallback current = callback;
        if (current != null) {
            current.onRealtimeMessage(messageData, isReliable, senderParticipantId);
        }
    }
}

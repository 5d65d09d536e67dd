package com.renlavel.android.gms.games.multiplayer;

import android.database.CharArrayBuffer;
import android.net.Uri;

import com.renlavel.android.gms.games.Player;

/**
 * A player taking part in a room or a turn-based match, with the participant id used there.
 */
public interface Participant {

    int getStatus();

    boolean isConnectedToRoom();

    String getDisplayName();

    void getDisplayName(CharArrayBuffer dataOut);

    Uri getIconImageUri();

    String getIconImageUrl();

    Uri getHiResImageUri();

    String getHiResImageUrl();

    String getParticipantId();

    Player getPlayer();

    ParticipantResult getResult();

    int getCapabilities();

    boolean isDataValid();

    Participant freeze();
}

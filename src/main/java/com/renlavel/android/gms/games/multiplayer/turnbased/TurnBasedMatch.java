package com.renlavel.android.gms.games.multiplayer.turnbased;

import android.database.CharArrayBuffer;
import android.os.Bundle;
import android.os.Parcelable;

import com.renlavel.android.gms.games.Game;
import com.renlavel.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

/**
 * A turn-based match: its participants, whose turn it is, the match data and its version. A
 * pending match is handed to the game in a Bundle, so every match is Parcelable.
 */
public interface TurnBasedMatch extends Parcelable {

    Game getGame();

    String getMatchId();

    String getCreatorId();

    long getCreationTimestamp();

    String getLastUpdaterId();

    long getLastUpdatedTimestamp();

    String getPendingParticipantId();

    int getStatus();

    int getTurnStatus();

    String getDescription();

    void getDescription(CharArrayBuffer dataOut);

    String getDescriptionParticipantId();

    Participant getDescriptionParticipant();

    int getVariant();

    byte[] getData();

    int getVersion();

    String getRematchId();

    byte[] getPreviousMatchData();

    int getMatchNumber();

    Bundle getAutoMatchCriteria();

    int getAvailableAutoMatchSlots();

    boolean canRematch();

    boolean isLocallyModified();

    int getParticipantStatus(String participantId);

    ArrayList<String> getParticipantIds();

    String getParticipantId(String playerId);

    Participant getParticipant(String participantId);

    ArrayList<Participant> getParticipants();

    boolean isDataValid();

    TurnBasedMatch freeze();
}

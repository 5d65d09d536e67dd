package com.renlavel.android.gms.games.multiplayer.realtime;

import android.database.CharArrayBuffer;
import android.os.Bundle;
import android.os.Parcelable;

import com.renlavel.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

/**
 * A real-time multiplayer room and its participants. Rooms are handed to the waiting screen in
 * Intents, so every Room is Parcelable.
 */
public interface Room extends Parcelable {

    String getRoomId();

    String getCreatorId();

    long getCreationTimestamp();

    int getStatus();

    String getDescription();

    void getDescription(CharArrayBuffer dataOut);

    int getVariant();

    Bundle getAutoMatchCriteria();

    Bundle getEndlessMatchCriteria();

    boolean isAutoMatch();

    int getAutoMatchWaitEstimateSeconds();

    ArrayList<Participant> getParticipants();

    ArrayList<String> getParticipantIds();

    String getParticipantId(String playerId);

    int getParticipantStatus(String participantId);

    Participant getParticipant(String participantId);

    boolean isDataValid();

    Room freeze();
}

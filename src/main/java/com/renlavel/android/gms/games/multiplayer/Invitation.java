package com.renlavel.android.gms.games.multiplayer;

import com.renlavel.android.gms.games.Game;

/**
 * An invitation to a game: type 0 is a real-time room, 2 an endless real-time room, any other a
 * turn-based match.
 */
public interface Invitation {

    String getInvitationId();

    int getInvitationType();

    long getCreationTimestamp();

    Game getGame();

    Participant getInviter();
}

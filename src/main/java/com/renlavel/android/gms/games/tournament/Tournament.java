package com.renlavel.android.gms.games.tournament;

import java.util.ArrayList;

/**
 * A tournament of a game: its texts and images, its prizes and reward, when it ends, its state and
 * whether the player has joined it.
 */
public interface Tournament {

    String getTournamentId();

    String getTournamentName();

    String getShortDescription();

    String getLongDescription();

    String getIconImageUrl();

    long getExpiryDate();

    ArrayList<String> getPrizes();

    int getState();

    int getJoinStatus();

    void setJoinStatus(int joinStatus);

    Reward getReward();
}

package com.renlavel.android.gms.games.challenges;

import android.os.Parcelable;

/**
 * A challenge from one player to another to beat a score in a game. The accepted challenge is
 * handed back to the game in an Intent, so every Challenge is Parcelable.
 */
public interface Challenge extends Parcelable {

    String getChallengeid();

    String getAcceptorId();

    String getChallengerName();

    long getChallengerScore();

    String getGameName();

    String getIconUrl();

    int getChallengeState();

    void setChallengeState(int state);
}

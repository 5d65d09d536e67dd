package com.renlavel.android.gms.games.challenges;

/**
 * Told of each challenge that arrives for the current player.
 */
public interface OnChallengeReceivedListener {
    void onChallengeDataReceived(Challenge challenge);
}

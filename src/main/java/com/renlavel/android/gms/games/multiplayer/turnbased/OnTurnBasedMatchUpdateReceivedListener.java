package com.renlavel.android.gms.games.multiplayer.turnbased;

/**
 * Told of each turn-based match update that arrives for the current player.
 */
public interface OnTurnBasedMatchUpdateReceivedListener {
    void onTurnBasedMatchReceived(TurnBasedMatch match);
}

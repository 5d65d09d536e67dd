package com.renlavel.android.gms.games.multiplayer;

/**
 * Told of each invitation that arrives for the current player.
 */
public interface OnInvitationReceivedListener {
    void onInvitationReceived(Invitation invitation);
}

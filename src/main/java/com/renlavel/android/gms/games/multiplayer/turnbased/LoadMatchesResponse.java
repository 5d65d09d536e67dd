/*
 * Bundles the four lists from a turn-based inbox load: invitations, matches awaiting the player,
 * matches awaiting others, and completed matches. It only stores and returns the buffers it is
 * given and checks none of them for null. Whoever builds it decides which match lands in which
 * list.
 */
package com.renlavel.android.gms.games.multiplayer.turnbased;

import com.renlavel.android.gms.games.multiplayer.InvitationBuffer;

/**
 * The player's turn-based inbox: pending invitations and the matches where it is the player's
 * turn, the others' turn, or that are completed.
 */
public final class LoadMatchesResponse {
    /**
     * The same InvitationBuffer type that loadInvitations yields.
     */
    private final InvitationBuffer invitations;
    private final TurnBasedMatchBuffer myTurnMatches;
    private final TurnBasedMatchBuffer theirTurnMatches;
    private final TurnBasedMatchBuffer completedMatches;

    public LoadMatchesResponse(InvitationBuffer invitations, TurnBasedMatchBuffer myTurnMatches,
                               TurnBasedMatchBuffer theirTurnMatches, TurnBasedMatchBuffer completedMatches) {
        this.invitations = invitations;
        this.myTurnMatches = myTurnMatches;
        this.theirTurnMatches = theirTurnMatches;
        this.completedMatches = completedMatches;
    }

    public InvitationBuffer getInvitations() {
        return invitations;
    }

    public TurnBasedMatchBuffer getMyTurnMatches() {
        return myTurnMatches;
    }

    public TurnBasedMatchBuffer getTheirTurnMatches() {
        return theirTurnMatches;
    }

    public TurnBasedMatchBuffer getCompletedMatches() {
        return completedMatches;
    }
}

/*
 * Declares the turn-based match calls a game makes through a RenlavelClient, which every method
 * takes as its first argument. Most calls return a PendingResult whose result is one of the nested
 * Result types. The match calls (create, rematch, accept, take turn, finish, leave, load one) give
 * back a TurnBasedMatch, cancelling gives back only the match id, and list loads give back a
 * LoadMatchesResponse. The Intent methods give back screens (inbox, opponent picker) for the
 * caller to start. Declining, dismissing and the listener calls return nothing to wait on.
 */
package com.renlavel.android.gms.games.multiplayer.turnbased;

import android.content.Intent;

import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.Result;
import com.renlavel.android.gms.games.multiplayer.ParticipantResult;

import java.util.List;

/**
 * Turn-based matches: creating and joining matches, taking turns, finishing, leaving and loading.
 */
public interface TurnBasedMultiplayer {

    Intent getInboxIntent(RenlavelClient client);

    void registerMatchUpdateListener(RenlavelClient client, OnTurnBasedMatchUpdateReceivedListener listener);

    void unregisterMatchUpdateListener(RenlavelClient client);

    /**
     * The shorter overload takes no automatch flag; the longer one lets the caller pass
     * allowAutomatch explicitly.
     */
    Intent getSelectOpponentsIntent(RenlavelClient client, int minPlayers, int maxPlayers);

    Intent getSelectOpponentsIntent(RenlavelClient client, int minPlayers, int maxPlayers, boolean allowAutomatch);

    PendingResult<InitiateMatchResult> createMatch(RenlavelClient client, TurnBasedMatchConfig config);

    PendingResult<InitiateMatchResult> rematch(RenlavelClient client, String matchId);

    PendingResult<InitiateMatchResult> acceptInvitation(RenlavelClient client, String invitationId);

    void declineInvitation(RenlavelClient client, String invitationId);

    void dismissInvitation(RenlavelClient client, String invitationId);

    /**
     * The three takeTurn overloads differ only in results: none, varargs, or a List of
     * ParticipantResult. matchData is the new state and pendingParticipantId names who moves next.
     */
    PendingResult<UpdateMatchResult> takeTurn(RenlavelClient client, String matchId, byte[] matchData,
                                              String pendingParticipantId);

    PendingResult<UpdateMatchResult> takeTurn(RenlavelClient client, String matchId, byte[] matchData,
                                              String pendingParticipantId, ParticipantResult... results);

    PendingResult<UpdateMatchResult> takeTurn(RenlavelClient client, String matchId, byte[] matchData,
                                              String pendingParticipantId, List<ParticipantResult> results);

    /**
     * The bare overload sends neither data nor results; the others pass final matchData with
     * results as varargs or as a List.
     */
    PendingResult<UpdateMatchResult> finishMatch(RenlavelClient client, String matchId);

    PendingResult<UpdateMatchResult> finishMatch(RenlavelClient client, String matchId, byte[] matchData,
                                                 ParticipantResult... results);

    PendingResult<UpdateMatchResult> finishMatch(RenlavelClient client, String matchId, byte[] matchData,
                                                 List<ParticipantResult> results);

    PendingResult<LeaveMatchResult> leaveMatch(RenlavelClient client, String matchId);

    /**
     * Unlike leaveMatch, this variant also names pendingParticipantId, the participant who gets
     * the turn being left.
     */
    PendingResult<LeaveMatchResult> leaveMatchDuringTurn(RenlavelClient client, String matchId,
                                                         String pendingParticipantId);

    PendingResult<CancelMatchResult> cancelMatch(RenlavelClient client, String matchId);

    void dismissMatch(RenlavelClient client, String matchId);

    PendingResult<LoadMatchesResult> loadInboxData(RenlavelClient client, int[] turnStatuses);

    PendingResult<LoadMatchesResult> loadMatchesByStatus(RenlavelClient client, int[] turnStatuses);

    /**
     * Same as the two-argument form plus an explicit sortOrder.
     */
    PendingResult<LoadMatchesResult> loadMatchesByStatus(RenlavelClient client, int sortOrder, int[] turnStatuses);

    PendingResult<LoadMatchResult> loadMatch(RenlavelClient client, String matchId);

    int getMaxMatchDataSize(RenlavelClient client);

    interface InitiateMatchResult extends Result {
        TurnBasedMatch getMatch();
    }

    interface UpdateMatchResult extends Result {
        TurnBasedMatch getMatch();
    }

    interface LeaveMatchResult extends Result {
        TurnBasedMatch getMatch();
    }

    interface LoadMatchResult extends Result {
        TurnBasedMatch getMatch();
    }

    /**
     * Unlike the other results, cancelling returns only the match id and no TurnBasedMatch.
     */
    interface CancelMatchResult extends Result {
        String getMatchId();
    }

    interface LoadMatchesResult extends Result {
        LoadMatchesResponse getMatches();
    }
}

/*
 * Declares the tournament calls a game makes through a RenlavelClient. Two methods return Intents
 * for the all-tournaments and single-tournament screens. The rest return a PendingResult: loading
 * yields a TournamentBuffer, and loading scores yields the score buffer together with its
 * Tournament. Joining, submitting a score and claiming a reward all answer with the same
 * TournamentResult type, which carries a Reward.
 */
package com.renlavel.android.gms.games.tournament;

import android.content.Intent;

import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.Result;

/**
 * Tournaments: listing them, their scores, joining, submitting the player's score and claiming the reward.
 */
public interface Tournaments {

    Intent getAllTournamentsIntent(RenlavelClient renlavelClient);

    Intent getTournamentIntent(RenlavelClient renlavelClient, String tournamentId);

    PendingResult<LoadTournamentsResult> loadTournaments(RenlavelClient renlavelClient);

    PendingResult<TournamentScoreResult> loadTournamentScore(RenlavelClient renlavelClient, String tournamentId,
                                                             int maxResults);

    PendingResult<TournamentResult> join(RenlavelClient renlavelClient, String tournamentId);

    /**
     * score travels as a long together with a free-text scoreTag, matching TournamentScore's
     * getRawScore and getScoreTag.
     */
    PendingResult<TournamentResult> submitScore(RenlavelClient renlavelClient, String tournamentId, long score,
                                                String scoreTag);

    PendingResult<TournamentResult> claimReward(RenlavelClient renlavelClient, String tournamentId);

    interface LoadTournamentsResult extends Result {
        TournamentBuffer getTournaments();
    }

    /**
     * Carries both the score list and the tournament it belongs to, so a caller needs no separate
     * tournament load.
     */
    interface TournamentScoreResult extends Result {
        TournamentScoreBuffer getTournamentScore();

        Tournament getTournament();
    }

    interface TournamentResult extends Result {
        Reward getReward();
    }
}

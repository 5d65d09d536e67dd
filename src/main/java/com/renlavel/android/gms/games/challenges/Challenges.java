/*
 * Declares the challenge operations a game calls: one returns an Intent for the challenge list
 * screen, one loads challenges asynchronously and one submits an answer. The load result exposes
 * the parsed challenges as a ChallengeBuffer.
 */
package com.renlavel.android.gms.games.challenges;

import android.content.Intent;

import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.Result;

/**
 * Challenges between players on a leaderboard: listing them and submitting a result.
 */
public interface Challenges {

    Intent getAllChallengesIntent(RenlavelClient renlavelClient, int[] challengeTypes, String[] leaderboardIds);

    PendingResult<LoadChallengesResult> loadChallenges(RenlavelClient renlavelClient, String gameId,
                                                       int[] challengeTypes, String[] leaderboardIds);

    PendingResult<Result> submitResult(RenlavelClient renlavelClient, String gameId, String challengeId,
                                       String acceptorId, long score, boolean accepted, String message);

    /**
     * Result of loadChallenges; besides the Result status it carries the challenges the load
     * produced.
     */
    interface LoadChallengesResult extends Result {
        ChallengeBuffer getChallenges();
    }
}

/*
 * Declares the leaderboard calls a game makes with a RenlavelClient: loading metadata and score
 * pages, building Intents for leaderboard screens, and submitting scores. Loads and immediate
 * submits return a PendingResult. Its result types, declared at the end, wrap a LeaderboardBuffer,
 * a LeaderboardScoreBuffer with its Leaderboard, or a ScoreSubmissionData. The two plain
 * submitScore calls return nothing, so a caller that needs the outcome, such as isNewBest, uses
 * submitScoreImmediate.
 */
package com.renlavel.android.gms.games.leaderboard;

import android.app.Activity;
import android.content.Intent;

import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.Result;

/**
 * Leaderboard metadata, scores and score submission.
 */
public interface Leaderboards {

    PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(RenlavelClient renlavelClient, boolean forceReload);

    /**
     * This overload takes one leaderboardId, yet its result is still a whole LeaderboardBuffer.
     */
    PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(RenlavelClient renlavelClient, String leaderboardId,
                                                                      boolean forceReload);

    /**
     * Here, and in loadPlayerCenteredScores, timeSpan comes before collection, but
     * loadCurrentPlayerLeaderboardScore takes collection first. Swapping the two int arguments
     * still compiles.
     */
    PendingResult<LoadScoresResult> loadTopScores(RenlavelClient renlavelClient, String leaderboardId, int timeSpan,
                                                  int collection, int maxResults);

    PendingResult<LoadScoresResult> loadTopScores(RenlavelClient renlavelClient, String gameId, String leaderboardId,
                                                  int timeSpan, int collection, int maxResults);

    PendingResult<LoadScoresResult> loadTopScores(RenlavelClient renlavelClient, String leaderboardId, int timeSpan,
                                                  int collection, int maxResults, boolean forceReload);

    PendingResult<LoadScoresResult> loadPlayerCenteredScores(RenlavelClient renlavelClient, String leaderboardId,
                                                             int timeSpan, int collection, int maxResults);

    PendingResult<LoadScoresResult> loadPlayerCenteredScores(RenlavelClient renlavelClient, String leaderboardId,
                                                             int timeSpan, int collection, int maxResults,
                                                             boolean forceReload);

    Intent getAllLeaderboardsIntent(RenlavelClient client);

    Intent getLeaderboardIntent(RenlavelClient client, String leaderboardId);

    Intent getLeaderboardIntent(RenlavelClient client, String gameId, String leaderboardId);

    Intent getLeaderboardIntent(RenlavelClient client, String leaderboardId, int timeSpan);

    void submitScore(RenlavelClient renlavelClient, String leaderboardId, long score);

    void submitScore(RenlavelClient renlavelClient, String leaderboardId, long score, String scoretag);

    /**
     * Unlike the other submit calls, this one takes an Activity and yields a LoadScoresResult (a
     * score page with its Leaderboard) rather than a SubmitScoreResult.
     */
    PendingResult<LoadScoresResult> submitScore(Activity activity, RenlavelClient renlavelClient, String leaderboardId,
                                                long score, String scoretag, String localgameid, boolean isResultOffline,
                                                boolean isOffline, boolean showLeaderboardDialog);

    PendingResult<SubmitScoreResult> submitScoreImmediate(RenlavelClient renlavelClient, String leaderboardId, long score);

    PendingResult<SubmitScoreResult> submitScoreImmediate(RenlavelClient renlavelClient, String leaderboardId, long score,
                                                          String scoretag);

    PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(RenlavelClient renlavelClient,
                                                                           String leaderboardId, int collection,
                                                                           int timeSpan);

    /**
     * Takes the LeaderboardScoreBuffer from an earlier LoadScoresResult plus a page direction. The
     * buffer type holds only its list of scores and no cursor of its own.
     */
    PendingResult<LoadScoresResult> loadMoreScores(RenlavelClient renlavelClient, LeaderboardScoreBuffer scoreBuffer,
                                                   int maxResults, int pageDirection);

    interface LeaderboardMetadataResult extends Result {
        LeaderboardBuffer getLeaderboards();
    }

    interface LoadScoresResult extends Result {
        LeaderboardScoreBuffer getScores();

        Leaderboard getLeaderboard();
    }

    interface SubmitScoreResult extends Result {
        ScoreSubmissionData getScoreData();
    }

    /**
     * Declares nothing beyond Result, so loadCurrentPlayerLeaderboardScore gives back only what
     * Result itself exposes.
     */
    interface LoadPlayerScoreResult extends Result {
    }
}

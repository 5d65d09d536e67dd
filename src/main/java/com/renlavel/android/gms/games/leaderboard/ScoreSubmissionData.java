package com.renlavel.android.gms.games.leaderboard;

/**
 * The outcome of a score submission, handed to the game in SubmitScoreResult: which leaderboard
 * and player, the raw score and tag, and whether it is the player's new best.
 */
public final class ScoreSubmissionData {
    private final String leaderboardId;
    private final String playerId;
    private final long rawScore;
    private final String scoreTag;
    private final boolean newBest;

    public ScoreSubmissionData(String leaderboardId, String playerId, long rawScore, String scoreTag, boolean newBest) {
        this.leaderboardId = leaderboardId;
        this.playerId = playerId;
        this.rawScore = rawScore;
        this.scoreTag = scoreTag;
        this.newBest = newBest;
    }

    public String getLeaderboardId() {
        return leaderboardId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public long getRawScore() {
        return rawScore;
    }

    public String getScoreTag() {
        return scoreTag;
    }

    public boolean isNewBest() {
        return newBest;
    }
}

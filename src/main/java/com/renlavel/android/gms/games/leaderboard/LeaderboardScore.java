/*
 * Declares the read side of one leaderboard entry. It covers the rank and score as numbers and as
 * display text, when the score was set, the holder's name, images and Player, and the score's tag
 * and leaderboard id. Each text getter also has a form that fills a caller's CharArrayBuffer.
 */
package com.renlavel.android.gms.games.leaderboard;

import android.database.CharArrayBuffer;
import android.net.Uri;

import com.renlavel.android.gms.games.Player;

/**
 * One player's entry on a leaderboard: rank, score, when it was made and who holds it.
 */
public interface LeaderboardScore {

    long getRank();

    String getDisplayRank();

    void getDisplayRank(CharArrayBuffer dataOut);

    String getDisplayScore();

    void getDisplayScore(CharArrayBuffer dataOut);

    long getRawScore();

    long getTimestampMillis();

    String getScoreHolderDisplayName();

    void getScoreHolderDisplayName(CharArrayBuffer dataOut);

    Uri getScoreHolderIconImageUri();

    String getScoreHolderIconImageUrl();

    Uri getScoreHolderHiResImageUri();

    String getScoreHolderHiResImageUrl();

    Player getScoreHolder();

    String getScoreTag();

    String getLeaderboardId();

    boolean isDataValid();

    LeaderboardScore freeze();
}

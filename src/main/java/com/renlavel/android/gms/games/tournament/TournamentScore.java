/*
 * Describes one tournament score entry. Its text values come both as String getters and as
 * overloads that fill a caller-supplied CharArrayBuffer. The holder's images come as both Uri and
 * URL, next to the raw and display forms of the rank and score.
 */
package com.renlavel.android.gms.games.tournament;

import android.database.CharArrayBuffer;
import android.net.Uri;

import com.renlavel.android.gms.games.Player;

/**
 * One player's entry in a tournament: rank, score, when it was made and who holds it.
 */
public interface TournamentScore {

    long getRank();

    String getDisplayRank();

    void getDisplayRank(CharArrayBuffer dataOut);

    String getDisplayScore();

    void getDisplayScore(CharArrayBuffer dataOut);

    /**
     * The numeric score, next to the display text form.
     */
    long getRawScore();

    long getTimestampMillis();

    String getScoreHolderDisplayName();

    void getScoreHolderDisplayName(CharArrayBuffer dataOut);

    Uri getScoreHolderIconImageUri();

    String getScoreHolderIconImageUrl();

    Uri getScoreHolderHiResImageUri();

    String getScoreHolderHiResImageUrl();

    Player getScoreHolder();

    /**
     * Spelled this way in the interface; implementers must use the same name.
     */
    String getTournamentdId();

    String getScoreTag();

    boolean isDataValid();

    TournamentScore freeze();
}

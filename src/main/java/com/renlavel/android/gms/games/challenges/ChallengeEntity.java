/*
 * Holds seven challenge values, moves them through a Parcel in one fixed field order, and exposes
 * them through the Challenge getters; only the state has a setter, so it is the one field that can
 * differ from what was parsed or unparcelled.
 */
package com.renlavel.android.gms.games.challenges;

import android.os.Parcel;
import android.os.Parcelable;

import com.renlavel.android.gms.common.internal.safeparcel.SafeParcelable;
import com.renlavel.android.gms.games.Player;

/**
 * Value holder for a Challenge parsed from the server's answer or a push message. Its state
 * changes when the player answers it; everything else is fixed. Of the parsed values only those
 * the screens and notifications read are kept.
 */
public final class ChallengeEntity implements Challenge, SafeParcelable {
    private final String challengeId;
    private final String challengerName;
    private final String acceptorId;
    /**
     * Not final because setChallengeState replaces it after construction.
     */
    private int challengeState;
    private final long challengerScore;
    private final String gameName;
    private final String gameIconUrl;

    /**
     * Used by Android to rebuild entities from a Parcel, for example when one comes back out of an
     * Intent extra; it defers to the Parcel constructor.
     */
    public static final Parcelable.Creator<ChallengeEntity> CREATOR = new Parcelable.Creator<ChallengeEntity>() {
        @Override
        public ChallengeEntity createFromParcel(Parcel in) {
            return new ChallengeEntity(in);
        }

        @Override
        public ChallengeEntity[] newArray(int size) {
            return new ChallengeEntity[size];
        }
    };

    public ChallengeEntity(String challengeId, String leaderboardId, String challengerId, String challengerName,
                           String challengerImageUrl, String acceptorId, String acceptorName, String acceptorImageUrl,
                           int challengeState, long challengerScore, long acceptorScore, String developerText,
                           long timestamp, int challengeType, Player challenger, Player acceptor, String gameName,
                           String gameId, String gameIconUrl, int winner) {
        // Of the twenty arguments only the id, challenger name, acceptor id, state, challenger
        // score, game name and game icon URL are stored; the other thirteen are not read here.
        this.challengeId = challengeId;
        this.challengerName = challengerName;
        this.acceptorId = acceptorId;
        this.challengeState = challengeState;
        this.challengerScore = challengerScore;
        this.gameName = gameName;
        this.gameIconUrl = gameIconUrl;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected ChallengeEntity(Parcel in) {
        challengeId = in.readString();
        challengerName = in.readString();
        acceptorId = in.readString();
        challengeState = in.readInt();
        challengerScore = in.readLong();
        gameName = in.readString();
        gameIconUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor read for read: three strings, then the
        // state int, the score long and two more strings. A new field has to go in at the same
        // place in both.
        dest.writeString(challengeId);
        dest.writeString(challengerName);
        dest.writeString(acceptorId);
        dest.writeInt(challengeState);
        dest.writeLong(challengerScore);
        dest.writeString(gameName);
        dest.writeString(gameIconUrl);
    }

    @Override
    public int describeContents() {
        // Zero, since no file descriptors are written.
        return 0;
    }

    @Override
    public String getChallengeid() {
        return challengeId;
    }

    @Override
    public String getAcceptorId() {
        return acceptorId;
    }

    @Override
    public String getChallengerName() {
        return challengerName;
    }

    @Override
    public long getChallengerScore() {
        return challengerScore;
    }

    @Override
    public String getGameName() {
        return gameName;
    }

    /**
     * The icon of the challenge's game.
     */
    @Override
    public String getIconUrl() {
        return gameIconUrl;
    }

    @Override
    public int getChallengeState() {
        return challengeState;
    }

    @Override
    public void setChallengeState(int state) {
        // Changes only this instance; a copy already written to a Parcel keeps the old state.
        this.challengeState = state;
    }
}

/*
 * Immutable Game value with eighteen fields, set once by the full constructor or by reading a
 * Parcel, and returned unchanged by the getters. The parcel layout is nine strings, then two ints,
 * then four flag bytes, then three strings. writeToParcel and the Parcel constructor must keep
 * exactly this sequence, because a Parcel stores no field names and any mismatch shifts every
 * later value. CREATOR is the hook Android uses to rebuild an instance on the receiving side.
 */
package com.renlavel.android.gms.games;

import android.os.Parcel;
import android.os.Parcelable;

import com.renlavel.android.gms.common.internal.safeparcel.SafeParcelable;

/**
 * Value holder for a Game, built by the response parser and the game cache. It crosses process
 * boundaries as a Parcel inside a turn-based match.
 */
public final class GameEntity implements Game, SafeParcelable {
    private final String applicationId;
    private final String displayName;
    private final String primaryCategory;
    private final String secondaryCategory;
    private final String description;
    private final String developerName;
    private final String iconImageUrl;
    private final String hiResImageUrl;
    private final String featuredImageUrl;
    private final int achievementTotalCount;
    private final int leaderboardCount;
    private final boolean realTimeMultiplayerEnabled;
    private final boolean turnBasedMultiplayerEnabled;
    private final boolean snapshotsEnabled;
    private final boolean gamepadSupport;
    private final String themeColor;
    private final String connectedPlayer;
    private final String gameUrl;

    /**
     * Android looks up this public static field named CREATOR when unmarshalling; renaming it or
     * making it non-public stops a GameEntity from being read back out of an Intent or Bundle.
     */
    public static final Parcelable.Creator<GameEntity> CREATOR = new Parcelable.Creator<GameEntity>() {
        @Override
        public GameEntity createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which consumes the fields from the parcel's
            // current read position.
            return new GameEntity(in);
        }

        @Override
        public GameEntity[] newArray(int size) {
            // Returns an array of the requested length filled with nulls, as the Parcelable
            // contract expects.
            return new GameEntity[size];
        }
    };

    /**
     * The flags follow the columns of the game table: real-time, turn-based, snapshots, gamepad.
     * Nothing reads the version code back, so it is not kept.
     */
    public GameEntity(int versionCode, String applicationId, String displayName, String primaryCategory,
                      String secondaryCategory, String description, String developerName, String iconImageUrl,
                      String hiResImageUrl, String featuredImageUrl, int achievementTotalCount, int leaderboardCount,
                      boolean realTimeMultiplayerEnabled, boolean turnBasedMultiplayerEnabled, boolean snapshotsEnabled,
                      boolean gamepadSupport, String themeColor, String connectedPlayer, String gameUrl) {
        // Values are stored as passed, with no null or range checks, so null strings and negative
        // counts pass straight through to the getters.
        this.applicationId = applicationId;
        this.displayName = displayName;
        this.primaryCategory = primaryCategory;
        this.secondaryCategory = secondaryCategory;
        this.description = description;
        this.developerName = developerName;
        this.iconImageUrl = iconImageUrl;
        this.hiResImageUrl = hiResImageUrl;
        this.featuredImageUrl = featuredImageUrl;
        this.achievementTotalCount = achievementTotalCount;
        this.leaderboardCount = leaderboardCount;
        this.realTimeMultiplayerEnabled = realTimeMultiplayerEnabled;
        this.turnBasedMultiplayerEnabled = turnBasedMultiplayerEnabled;
        this.snapshotsEnabled = snapshotsEnabled;
        this.gamepadSupport = gamepadSupport;
        this.themeColor = themeColor;
        this.connectedPlayer = connectedPlayer;
        this.gameUrl = gameUrl;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected GameEntity(Parcel in) {
        applicationId = in.readString();
        displayName = in.readString();
        primaryCategory = in.readString();
        secondaryCategory = in.readString();
        description = in.readString();
        developerName = in.readString();
        iconImageUrl = in.readString();
        hiResImageUrl = in.readString();
        featuredImageUrl = in.readString();
        // The two counts sit right after the nine strings. If a string field is added before them
        // without changing writeToParcel to match, readInt will consume string bytes.
        achievementTotalCount = in.readInt();
        leaderboardCount = in.readInt();
        // Any nonzero byte reads as true; writeToParcel only ever emits 1 or 0.
        realTimeMultiplayerEnabled = in.readByte() != 0;
        turnBasedMultiplayerEnabled = in.readByte() != 0;
        snapshotsEnabled = in.readByte() != 0;
        gamepadSupport = in.readByte() != 0;
        // These last three strings follow the four flag bytes, matching the tail of writeToParcel.
        themeColor = in.readString();
        connectedPlayer = in.readString();
        gameUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null and readString returns it as null, so text fields that
        // are absent survive the round trip.
        dest.writeString(applicationId);
        dest.writeString(displayName);
        dest.writeString(primaryCategory);
        dest.writeString(secondaryCategory);
        dest.writeString(description);
        dest.writeString(developerName);
        dest.writeString(iconImageUrl);
        dest.writeString(hiResImageUrl);
        dest.writeString(featuredImageUrl);
        dest.writeInt(achievementTotalCount);
        dest.writeInt(leaderboardCount);
        // Each flag becomes byte 1 for true and 0 for false; for example, a game with only
        // turn-based play enabled writes 0, 1, 0, 0.
        dest.writeByte((byte) (realTimeMultiplayerEnabled ? 1 : 0));
        dest.writeByte((byte) (turnBasedMultiplayerEnabled ? 1 : 0));
        dest.writeByte((byte) (snapshotsEnabled ? 1 : 0));
        dest.writeByte((byte) (gamepadSupport ? 1 : 0));
        dest.writeString(themeColor);
        dest.writeString(connectedPlayer);
        dest.writeString(gameUrl);
    }

    /**
     * Returns no special-content flags, since none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The getters hand back the stored references and values directly; a string may be null if the
     * constructor or parcel supplied null.
     */
    @Override
    public String getApplicationId() {
        return applicationId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getPrimaryCategory() {
        return primaryCategory;
    }

    @Override
    public String getSecondaryCategory() {
        return secondaryCategory;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getDeveloperName() {
        return developerName;
    }

    @Override
    public String getIconImageUrl() {
        return iconImageUrl;
    }

    @Override
    public String getHiResImageUrl() {
        return hiResImageUrl;
    }

    @Override
    public String getFeaturedImageUrl() {
        return featuredImageUrl;
    }

    /**
     * No clamping is applied, so any int that was stored, including a negative one, is returned
     * unchanged.
     */
    @Override
    public int getAchievementTotalCount() {
        return achievementTotalCount;
    }

    @Override
    public int getLeaderboardCount() {
        return leaderboardCount;
    }

    @Override
    public boolean isRealTimeMultiplayerEnabled() {
        return realTimeMultiplayerEnabled;
    }

    @Override
    public boolean isTurnBasedMultiplayerEnabled() {
        return turnBasedMultiplayerEnabled;
    }

    @Override
    public boolean areSnapshotsEnabled() {
        return snapshotsEnabled;
    }

    @Override
    public boolean hasGamepadSupport() {
        return gamepadSupport;
    }

    @Override
    public String getThemeColor() {
        return themeColor;
    }

    @Override
    public String getConnectedPlayer() {
        return connectedPlayer;
    }

    @Override
    public String getGameUrl() {
        return gameUrl;
    }
}

/*
 * Immutable Achievement value with eleven stored fields, returned unchanged by its getters. The
 * Player-taking constructor reduces its player to the player's id and delegates to the
 * String-taking constructor. That constructor assigns every achievement field from its arguments
 * and keeps neither versionCode nor the player id.
 */
package com.renlavel.android.gms.games.achievement;

import com.renlavel.android.gms.games.Player;

/**
 * Value holder for an Achievement, built by the response parser and the achievement cache. The
 * owning player (or its id) is accepted as the callers pass it; nothing reads it back.
 */
public final class AchievementEntity implements Achievement {
    private final String achievementId;
    private final int type;
    private final String name;
    private final String description;
    private final String unlockedImageUrl;
    private final String revealedImageUrl;
    /**
     * No check ties currentSteps to totalSteps, so values such as 12 of 10, or negative counts,
     * are stored and returned as given.
     */
    private final int totalSteps;
    /**
     * Any int is accepted for state; values other than those the interface names are kept, not
     * rejected.
     */
    private final int state;
    private final int currentSteps;
    /**
     * The timestamp and xpValue are longs copied as they are; no unit conversion happens here.
     */
    private final long lastUpdatedTimestamp;
    private final long xpValue;

    public AchievementEntity(int versionCode, String achievementId, int type, String name, String description,
                             String unlockedImageUrl, String revealedImageUrl, int totalSteps, Player player,
                             int state, int currentSteps, long lastUpdatedTimestamp, long xpValue) {
        // A null player yields a null id instead of a NullPointerException, so callers without a
        // player still get an entity with the same achievement fields.
        this(versionCode, achievementId, type, name, description, unlockedImageUrl, revealedImageUrl, totalSteps,
                player == null ? null : player.getPlayerId(), state, currentSteps, lastUpdatedTimestamp, xpValue);
    }

    public AchievementEntity(int versionCode, String achievementId, int type, String name, String description,
                             String unlockedImageUrl, String revealedImageUrl, int totalSteps, String playerId,
                             int state, int currentSteps, long lastUpdatedTimestamp, long xpValue) {
        // Fields are assigned from the arguments with no null checks; a null achievementId is kept
        // and returned by getAchievementId.
        this.achievementId = achievementId;
        this.type = type;
        this.name = name;
        this.description = description;
        this.unlockedImageUrl = unlockedImageUrl;
        this.revealedImageUrl = revealedImageUrl;
        this.totalSteps = totalSteps;
        this.state = state;
        this.currentSteps = currentSteps;
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
        this.xpValue = xpValue;
    }

    @Override
    public String getAchievementId() {
        return achievementId;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getUnlockedImageUrl() {
        return unlockedImageUrl;
    }

    @Override
    public String getRevealedImageUrl() {
        return revealedImageUrl;
    }

    @Override
    public int getTotalSteps() {
        return totalSteps;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public int getCurrentSteps() {
        return currentSteps;
    }

    @Override
    public long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    @Override
    public long getXpValue() {
        return xpValue;
    }
}

package com.renlavel.android.gms.games.achievement;

/**
 * An achievement of the current game with the player's progress on it. Type 1 is incremental;
 * state 0 is unlocked, 1 revealed.
 */
public interface Achievement {

    String getAchievementId();

    int getType();

    String getName();

    String getDescription();

    String getUnlockedImageUrl();

    String getRevealedImageUrl();

    int getTotalSteps();

    int getState();

    int getCurrentSteps();

    long getLastUpdatedTimestamp();

    long getXpValue();
}

package com.renlavel.android.gms.games;

/**
 * A game known to the service: its metadata, the features it uses and the player connected to it
 * on this device.
 */
public interface Game {

    String getApplicationId();

    String getDisplayName();

    String getPrimaryCategory();

    String getSecondaryCategory();

    String getDescription();

    String getDeveloperName();

    String getIconImageUrl();

    String getHiResImageUrl();

    String getFeaturedImageUrl();

    int getAchievementTotalCount();

    int getLeaderboardCount();

    boolean isRealTimeMultiplayerEnabled();

    boolean isTurnBasedMultiplayerEnabled();

    boolean areSnapshotsEnabled();

    boolean hasGamepadSupport();

    String getThemeColor();

    String getConnectedPlayer();

    String getGameUrl();
}

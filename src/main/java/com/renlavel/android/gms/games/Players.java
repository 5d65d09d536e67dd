/*
 * Declares player lookups and player-list operations, each called with a RenlavelClient. The list
 * loads return a PendingResult that later delivers a LoadPlayersResult holding a PlayerBuffer. The
 * current player's id, the Player itself, the intents, the social info map and the friends list
 * are returned directly instead. The nested interfaces define the result types; those for XP data
 * and profile settings extend Result, and only two of them add methods.
 */
package com.renlavel.android.gms.games;

import android.content.Intent;

import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.Releasable;
import com.renlavel.android.gms.common.api.Result;

import java.util.ArrayList;
import java.util.HashMap;

public abstract interface Players {
    /**
     * A constant string key; its value is "player_search_results".
     */
    public static final String EXTRA_PLAYER_SEARCH_RESULTS = "player_search_results";

    /**
     * forceReload appears on the initial load methods but not on the loadMore variants, which take
     * only a count.
     */
    public abstract PendingResult<LoadPlayersResult> loadConnectedPlayers(
            RenlavelClient renlavelClient, boolean forceReload);

    public abstract PendingResult<LoadPlayersResult> loadInvitablePlayers(
            RenlavelClient renlavelClient, int count, boolean forceReload);

    public abstract PendingResult<LoadPlayersResult> loadMoreInvitablePlayers(
            RenlavelClient renlavelClient, int count);

    public abstract PendingResult<LoadPlayersResult> loadRecentlyPlayedWithPlayers(
            RenlavelClient renlavelClient, int count, boolean forceReload);

    public abstract PendingResult<LoadPlayersResult> loadMoreRecentlyPlayedWithPlayers(
            RenlavelClient renlavelClient, int count);

    /**
     * These two calls return their values directly, without going through a PendingResult.
     */
    public abstract String getCurrentPlayerId(RenlavelClient renlavelClient);

    public abstract Player getCurrentPlayer(RenlavelClient renlavelClient);

    public abstract PendingResult<LoadPlayersResult> loadPlayer(
            RenlavelClient renlavelClient, String playerId);

    /**
     * This overload adds forceReload; the two-argument form above leaves that choice to the
     * implementation.
     */
    public abstract PendingResult<LoadPlayersResult> loadPlayer(
            RenlavelClient renlavelClient, String playerId,
            boolean forceReload);

    public abstract PendingResult<LoadPlayersResult> loadPlayers(
            RenlavelClient renlavelClient, ArrayList<String> playerIds);

    public abstract Intent getCompareProfileIntent(
            RenlavelClient renlavelClient, Player player);

    public abstract Intent getPlayerSearchIntent(RenlavelClient renlavelClient);

    /**
     * Returns a map keyed by string, of the same type that setCurrentPlayerSocialInfo accepts.
     */
    public abstract HashMap<String, PlayerSocialInfo> getCurrentPlayerSocialInfoList(RenlavelClient renlavelClient);

    public abstract void setCurrentPlayerSocialInfo(RenlavelClient renlavelClient, HashMap<String, PlayerSocialInfo> hmPssiList);

    public abstract ArrayList<String> getFriendsList(RenlavelClient renlavelClient, String strCollectionType);

	public abstract PendingResult<LoadPlayersResult> LoadCurrentPlayerFriends(RenlavelClient renlavelClient);

	/**
	 * This method has no abstract keyword, but interface methods are implicitly abstract, so it
	 * still has to be implemented like the others.
	 */
	public PendingResult<AddRemovePlayersResult> addPlayers(RenlavelClient renlavelClient, String collectionType);

	public abstract PendingResult<AddRemovePlayersResult> removePlayers(RenlavelClient renlavelClient, String collectionType);

    /**
     * Nested interfaces are implicitly static. This result extends Releasable, and getFriends
     * selects a list by collection type.
     */
    public static abstract interface LoadPlayersResult
            extends Releasable, Result {
        public abstract PlayerBuffer getPlayers();

        public abstract ArrayList<String> getFriends(String collectionType);
    }

    public static abstract interface LoadXpForGamesResult
            extends Result {
    }

    public static abstract interface LoadXpForGameCategoriesResult
            extends Result {
    }

    public static abstract interface LoadXpStreamResult
            extends Result {
    }

    /**
     * Two flags: whether the profile is visible, and whether that visibility was set explicitly.
     */
    public static abstract interface LoadProfileSettingsResult
            extends Result {
        public abstract boolean isProfileVisible();

        public abstract boolean isVisibilityExplicitlySet();
    }

    /**
     * The add and remove results extend Releasable like LoadPlayersResult, and they also expose a
     * player id.
     */
    public static abstract interface AddRemovePlayersResult
            extends Releasable, Result {
        public abstract String getPlayerId();
    }
}

package com.renlavel.android.gms.games.leaderboard;

import com.renlavel.android.gms.games.Game;

import java.util.HashMap;

/**
 * A leaderboard of a game. Its collections and time spans map each label to the number sent back
 * to the server when scores are loaded.
 */
public interface Leaderboard {

    String getLeaderboardId();

    String getDisplayName();

    String getIconImageUrl();

    int getScoreOrder();

    Game getGame();

    HashMap<String, Integer> getformattedCollections();

    HashMap<String, Integer> getformattedTimespans();
}

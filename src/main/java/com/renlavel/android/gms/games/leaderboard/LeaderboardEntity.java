package com.renlavel.android.gms.games.leaderboard;

import com.renlavel.android.gms.games.Game;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Value holder for a Leaderboard. The collection and time-span types arrive as JSON object text
 * ({"label":int,...}) from the server or the cache and are parsed here, keeping their order.
 */
public final class LeaderboardEntity implements Leaderboard {
    private final String leaderboardId;
    private final String displayName;
    private final String iconImageUrl;
    private final int scoreOrder;
    private final HashMap<String, Integer> collections;
    private final HashMap<String, Integer> timespans;
    private final Game game;

    public LeaderboardEntity(int versionCode, String leaderboardId, String displayName, String iconImageUrl,
                             int scoreOrder, String collectionTypes, String timespanTypes, Game game, String extra) {
        this.leaderboardId = leaderboardId;
        this.displayName = displayName;
        this.iconImageUrl = iconImageUrl;
        this.scoreOrder = scoreOrder;
        this.collections = parseLabels(collectionTypes);
        this.timespans = parseLabels(timespanTypes);
        this.game = game;
    }

    /**
     * Text that is not a JSON object gives an empty map; an entry that is not a number is skipped.
     */
    private static HashMap<String, Integer> parseLabels(String json) {
        HashMap<String, Integer> labels = new LinkedHashMap<String, Integer>();
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    labels.put(key, obj.getInt(key));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return labels;
    }

    @Override
    public String getLeaderboardId() {
        return leaderboardId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getIconImageUrl() {
        return iconImageUrl;
    }

    @Override
    public int getScoreOrder() {
        return scoreOrder;
    }

    @Override
    public Game getGame() {
        return game;
    }

    @Override
    public HashMap<String, Integer> getformattedCollections() {
        return collections;
    }

    @Override
    public HashMap<String, Integer> getformattedTimespans() {
        return timespans;
    }
}

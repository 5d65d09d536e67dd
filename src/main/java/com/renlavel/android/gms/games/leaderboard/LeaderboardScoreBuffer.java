package com.renlavel.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A read-only list of LeaderboardScores. It takes a list of any LeaderboardScore kind, because
 * the submit path builds it from entities.
 */
public final class LeaderboardScoreBuffer implements Iterable<LeaderboardScore> {
    private final ArrayList<LeaderboardScore> items;

    public LeaderboardScoreBuffer(ArrayList<? extends LeaderboardScore> items) {
        this.items = new ArrayList<LeaderboardScore>(items);
    }

    public int getCount() {
        return items.size();
    }

    public LeaderboardScore get(int position) {
        return items.get(position);
    }

    @Override
    public Iterator<LeaderboardScore> iterator() {
        return items.iterator();
    }
}

package com.renlavel.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A read-only list of Leaderboards handed out by the API and the cache.
 */
public final class LeaderboardBuffer implements Iterable<Leaderboard> {
    private final ArrayList<Leaderboard> items;

    public LeaderboardBuffer(ArrayList<Leaderboard> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Leaderboard get(int position) {
        return items.get(position);
    }

    @Override
    public Iterator<Leaderboard> iterator() {
        return items.iterator();
    }
}

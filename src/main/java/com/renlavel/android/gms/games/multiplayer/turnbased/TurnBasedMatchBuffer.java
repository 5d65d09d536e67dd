package com.renlavel.android.gms.games.multiplayer.turnbased;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A read-only list of TurnBasedMatches handed out by the API and the cache.
 */
public final class TurnBasedMatchBuffer implements Iterable<TurnBasedMatch> {
    private final ArrayList<TurnBasedMatch> items;

    public TurnBasedMatchBuffer(ArrayList<TurnBasedMatch> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public TurnBasedMatch get(int position) {
        return items.get(position);
    }

    @Override
    public Iterator<TurnBasedMatch> iterator() {
        return items.iterator();
    }
}

package com.renlavel.android.gms.games;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A read-only list of Players handed out by the API and the cache.
 */
public final class PlayerBuffer implements Iterable<Player> {
    private final ArrayList<Player> items;

    public PlayerBuffer(ArrayList<Player> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Player get(int position) {
        return items.get(position);
    }

    @Override
    public Iterator<Player> iterator() {
        return items.iterator();
    }
}

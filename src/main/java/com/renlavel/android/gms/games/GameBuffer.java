package com.renlavel.android.gms.games;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A read-only list of Games handed out by the API and the cache.
 */
public final class GameBuffer implements Iterable<Game> {
    private final ArrayList<Game> items;

    public GameBuffer(ArrayList<Game> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Game get(int position) {
        return items.get(position);
    }

    @Override
    public Iterator<Game> iterator() {
        return items.iterator();
    }
}

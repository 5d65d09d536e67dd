/*
 * Wraps the caller's ArrayList without copying it; count, indexed access and iteration all read
 * that same list.
 */
package com.renlavel.android.gms.games.tournament;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A read-only list of Tournaments parsed from the server's answer.
 */
public final class TournamentBuffer implements Iterable<Tournament> {
    private final ArrayList<Tournament> items;

    public TournamentBuffer(ArrayList<Tournament> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * position must be 0..getCount()-1, else ArrayList throws IndexOutOfBoundsException.
     */
    public Tournament get(int position) {
        return items.get(position);
    }

    @Override
    public Iterator<Tournament> iterator() {
        return items.iterator();
    }
}

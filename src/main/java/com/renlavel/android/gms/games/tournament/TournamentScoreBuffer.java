/*
 * Wraps the caller's ArrayList without copying it, so count, indexed access and iteration read
 * that same list.
 */
package com.renlavel.android.gms.games.tournament;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A read-only list of TournamentScores parsed from the server's answer.
 */
public final class TournamentScoreBuffer implements Iterable<TournamentScore> {
    private final ArrayList<TournamentScore> items;

    public TournamentScoreBuffer(ArrayList<TournamentScore> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * position must be 0..getCount()-1, else ArrayList throws IndexOutOfBoundsException.
     */
    public TournamentScore get(int position) {
        return items.get(position);
    }

    @Override
    public Iterator<TournamentScore> iterator() {
        return items.iterator();
    }
}

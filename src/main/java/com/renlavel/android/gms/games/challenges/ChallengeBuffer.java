/*
 * Wraps a list of challenges for counting, indexed reads and for-each loops; every call goes
 * straight to the list given to the constructor, which is kept without copying.
 */
package com.renlavel.android.gms.games.challenges;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A read-only list of Challenges parsed from the server's answer.
 */
public final class ChallengeBuffer implements Iterable<Challenge> {
    private final ArrayList<Challenge> items;

    public ChallengeBuffer(ArrayList<Challenge> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Challenge get(int position) {
        return items.get(position);
    }

    @Override
    public Iterator<Challenge> iterator() {
        return items.iterator();
    }
}

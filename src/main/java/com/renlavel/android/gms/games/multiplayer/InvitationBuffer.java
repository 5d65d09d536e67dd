/*
 * Wraps an Invitation list for counting, indexed get and iteration. The constructor keeps the
 * given list itself, so the owner's later changes show through, and a bad position throws as
 * ArrayList.get does.
 */
package com.renlavel.android.gms.games.multiplayer;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A read-only list of Invitations handed out by the API.
 */
public final class InvitationBuffer implements Iterable<Invitation> {
    private final ArrayList<Invitation> items;

    public InvitationBuffer(ArrayList<Invitation> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Invitation get(int position) {
        return items.get(position);
    }

    @Override
    public Iterator<Invitation> iterator() {
        return items.iterator();
    }
}

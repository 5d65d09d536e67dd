/*
 * Wraps the ArrayList handed to the constructor without copying it, so count, indexed access and
 * iteration all read that same list.
 */
package com.renlavel.android.gms.games.snapshot;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A read-only list of SnapshotMetadata parsed from the server's answer.
 */
public final class SnapshotMetadataBuffer implements Iterable<SnapshotMetadata> {
    private final ArrayList<SnapshotMetadata> items;

    public SnapshotMetadataBuffer(ArrayList<SnapshotMetadata> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * position must lie in 0..getCount()-1, or ArrayList.get throws IndexOutOfBoundsException.
     */
    public SnapshotMetadata get(int position) {
        return items.get(position);
    }

    @Override
    public Iterator<SnapshotMetadata> iterator() {
        return items.iterator();
    }
}

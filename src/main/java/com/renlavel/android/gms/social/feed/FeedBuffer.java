/*
 * Keeps a reference to the list it is given rather than a copy, so later changes to that list show
 * through getCount, get and iteration; get throws for positions outside 0 to count − 1.
 */
package com.renlavel.android.gms.social.feed;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A read-only list of Feeds parsed from the server's answer.
 */
public final class FeedBuffer implements Iterable<Feed> {
    private final ArrayList<Feed> items;

    public FeedBuffer(ArrayList<Feed> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Feed get(int position) {
        return items.get(position);
    }

    @Override
    public Iterator<Feed> iterator() {
        return items.iterator();
    }
}

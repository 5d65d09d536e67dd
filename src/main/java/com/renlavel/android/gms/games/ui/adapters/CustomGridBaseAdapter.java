package com.renlavel.android.gms.games.ui.adapters;

import android.widget.BaseAdapter;

import com.renlavel.android.gms.games.ui.activities.GridViewWithHeaderAndFooter;

/**
 * A grid adapter that can be told that rows were added from a given index on.
 */
public abstract class CustomGridBaseAdapter extends BaseAdapter {

    /**
     * Refreshes the grid's rows from fromIndex on; the grid rebinds its visible rows, those before
     * fromIndex keep their data.
     */
    public void notifyDataSetChangedfromindex(GridViewWithHeaderAndFooter grid, int fromIndex) {
        notifyDataSetChanged();
    }
}

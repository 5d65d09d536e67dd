package com.renlavel.android.gms.games.ui.adapters;

import android.widget.AbsListView;

/**
 * A list or grid scroll listener that reports once when the last row comes into view, and again
 * only after the row count has changed (a new page has arrived).
 */
public class EndlessRecyclerViewScrollListener implements AbsListView.OnScrollListener {

    public interface OnReachEndListener {
        void onEndReached();
    }

    private OnReachEndListener onReachEndListener = null;
    private int reportedCount = -1;

    public EndlessRecyclerViewScrollListener() {
    }

    public void setOnReachEndListener(OnReachEndListener listener) {
        onReachEndListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount != reportedCount) {
            reportedCount = totalItemCount;
            if (onReachEndListener != null) {
                onReachEndListener.onEndReached();
            }
        }
    }
}

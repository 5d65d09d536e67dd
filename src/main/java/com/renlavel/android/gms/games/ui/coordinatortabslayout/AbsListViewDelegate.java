package com.renlavel.android.gms.games.ui.coordinatortabslayout;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

/**
 * Tells an outer collapsing header whether it may take a drag over a list or grid: it may when
 * the list shows its top (it is empty, or its first row sits at the top padding).
 */
public class AbsListViewDelegate {

    public AbsListViewDelegate() {
    }

    public boolean isViewBeingDragged(MotionEvent event, AbsListView view) {
        if (view == null || view.getChildCount() == 0) {
            return true;
        }
        if (view.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = view.getChildAt(0);
        return first.getTop() >= view.getPaddingTop();
    }
}

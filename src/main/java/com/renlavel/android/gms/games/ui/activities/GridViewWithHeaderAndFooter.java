package com.renlavel.android.gms.games.ui.activities;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The library's grid with header and footer rows (the served in.srain.cube grid). It can also carry
 * a see-through placeholder header: with setTouchDiapatch(true), a touch that starts on that
 * placeholder is left to the view that lies behind the grid.
 */
public class GridViewWithHeaderAndFooter extends in.srain.cube.views.GridViewWithHeaderAndFooter {

    private boolean touchDispatch = false;
    private FrameLayout emptyHeader = null;
    private final Rect rect = new Rect();

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With true, touches that start on the placeholder given to addHeaderViewwithempty pass to
     * the view behind the grid; with false the grid takes every touch.
     */
    public void setTouchDiapatch(boolean dispatch) {
        touchDispatch = dispatch;
    }

    /**
     * Adds header as a header row and remembers empty, the transparent part of it that stands for
     * the view behind the grid.
     */
    public void addHeaderViewwithempty(View header, FrameLayout empty) {
        addHeaderView(header);
        emptyHeader = empty;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchDispatch && ev.getActionMasked() == MotionEvent.ACTION_DOWN && isOnEmptyHeader(ev)) {
            // not consumed: the parent offers the gesture to the views below the grid
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isOnEmptyHeader(MotionEvent ev) {
        if (emptyHeader == null || !emptyHeader.isShown()) {
            return false;
        }
        try {
            rect.set(0, 0, emptyHeader.getWidth(), emptyHeader.getHeight());
            offsetDescendantRectToMyCoords(emptyHeader, rect);
            return rect.contains((int) ev.getX(), (int) ev.getY());
        } catch (Exception e) {
            // the placeholder's row is not in the grid at the moment
            return false;
        }
    }
}

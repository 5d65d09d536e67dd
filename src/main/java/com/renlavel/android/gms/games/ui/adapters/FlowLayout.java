/*
 * Measures each visible child at no more than the content width, then runs one placement routine
 * twice: during measure it only computes the used size, during layout it positions the children.
 * Because both runs use the same measured sizes and spacings, the children land where the measured
 * size assumed, provided layout gives the same width.
 */
package com.renlavel.android.gms.games.ui.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A layout that places its children left to right and wraps to the next line when a child no
 * longer fits. Each child's LayoutParams give the space after it and below its line.
 */
public class FlowLayout extends ViewGroup {

    /** The space to leave right of the child and below its line. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public final int horizontal_spacing;
        public final int vertical_spacing;

        public LayoutParams(int horizontal_spacing, int vertical_spacing) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.horizontal_spacing = horizontal_spacing;
            this.vertical_spacing = vertical_spacing;
        }
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an UNSPECIFIED width there is no limit, so nothing wraps.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = Integer.MAX_VALUE;
        }
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
        int[] size = place(width, false);
        setMeasuredDimension(resolveSize(size[0] + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size[1] + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The width comes from the actual bounds, which the parent may set differently from the
        // measured width.
        place(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /** Flows the measured children into lines of at most width; returns the used width and height. */
    private int[] place(int width, boolean layout) {
        int x = 0, y = 0, lineHeight = 0, lineSpacing = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int hs = 0, vs = 0;
            if (child.getLayoutParams() instanceof LayoutParams) {
                hs = ((LayoutParams) child.getLayoutParams()).horizontal_spacing;
                vs = ((LayoutParams) child.getLayoutParams()).vertical_spacing;
            }
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // The test on x > 0 puts a child wider than the line alone on a new line instead of
            // wrapping before it again. For example, with width 100 and two children 60 px wide
            // and 10 px apart, the second would start at x 70, and 130 > 100, so it wraps.
            if (x > 0 && x + w > width) {
                x = 0;
                // The next line starts below the tallest child of this line plus the largest
                // vertical spacing among that line's children.
                y += lineHeight + lineSpacing;
                lineHeight = 0;
                lineSpacing = 0;
            }
            if (layout) {
                child.layout(getPaddingLeft() + x, getPaddingTop() + y,
                        getPaddingLeft() + x + w, getPaddingTop() + y + h);
            }
            // The used width leaves out the spacing after the last child, and the height returned
            // below leaves out the last line's spacing.
            usedWidth = Math.max(usedWidth, x + w);
            x += w + hs;
            lineHeight = Math.max(lineHeight, h);
            lineSpacing = Math.max(lineSpacing, vs);
        }
        return new int[]{usedWidth, y + lineHeight};
    }
}

/*
 * Counts the text's lines only in the measure that follows setText: it measures once with no line
 * limit, and only if the text is longer than the limit does it apply the limit while collapsed and
 * measure again with the button shown. A tap flips mCollapsed, measures the height for the new
 * state, then animates the view's layout height from the old to the new value while fading the
 * text in, and restores WRAP_CONTENT when the animation ends. setText relies on mTv, which is set
 * in onFinishInflate, so it needs an inflated view.
 */
package com.renlavel.android.gms.games.ui.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavel.android.gms.games.R;
import com.renlavel.localization.TextConstants;

/**
 * A text (child expandable_text) that shows at most maxCollapsedLines lines, with a button (child
 * expand_collapse) that expands it to all its lines and collapses it again, animating the height.
 * The button shows only when the text is longer than that. Children missing from the layout are
 * created here.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private TextView mTv = null;
    private TextView mButton = null;
    /**
     * These defaults stay in force for any attribute the layout does not set.
     */
    private int mMaxCollapsedLines = 8;
    private int mAnimationDuration = 300;
    private float mAnimAlphaStart = 0.7f;
    private Drawable mExpandDrawable = null;
    private Drawable mCollapseDrawable = null;
    private boolean mCollapsed = true;
    private boolean mRelayout = false;
    private boolean mAnimating = false;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // If the attributes can't be read, the defaults above stay and the drawables fall back
        // below.
        try {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
            mMaxCollapsedLines = a.getInt(R.styleable.ExpandableTextView_maxCollapsedLines, mMaxCollapsedLines);
            mAnimationDuration = a.getInt(R.styleable.ExpandableTextView_animDuration, mAnimationDuration);
            mAnimAlphaStart = a.getFloat(R.styleable.ExpandableTextView_animAlphaStart, mAnimAlphaStart);
            mExpandDrawable = a.getDrawable(R.styleable.ExpandableTextView_expandDrawable);
            mCollapseDrawable = a.getDrawable(R.styleable.ExpandableTextView_collapseDrawable);
            a.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mExpandDrawable == null) {
            mExpandDrawable = getResources().getDrawable(R.drawable.isa_btn_more_expand);
        }
        if (mCollapseDrawable == null) {
            mCollapseDrawable = getResources().getDrawable(R.drawable.isa_btn_more_contract);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTv = (TextView) findViewById(R.id.expandable_text);
        if (mTv == null) {
            mTv = new TextView(getContext());
            mTv.setId(R.id.expandable_text);
            addView(mTv, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mButton = (TextView) findViewById(R.id.expand_collapse);
        if (mButton == null) {
            mButton = new TextView(getContext());
            mButton.setId(R.id.expand_collapse);
            mButton.setTextColor(Color.WHITE);
            int pad = (int) (6 * getResources().getDisplayMetrics().density);
            mButton.setPadding(2 * pad, pad, 2 * pad, pad);
            addView(mButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mButton.setOnClickListener(this);
        updateButton();
    }

    public void setText(CharSequence text) {
        // The flag makes the next onMeasure count the lines again; without it, new text would keep
        // the old line limit and button visibility.
        mRelayout = true;
        mTv.setText(text);
        requestLayout();
    }

    private void updateButton() {
        mButton.setText(mCollapsed ? TextConstants.M_ALL_FEEDS_Screen_TEXT_MORE : "Less");
        mButton.setBackgroundDrawable(mCollapsed ? mExpandDrawable : mCollapseDrawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures other than the one after setText keep whatever line limit and button visibility
        // were set last.
        if (!mRelayout || getVisibility() == View.GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        mRelayout = false;
        mButton.setVisibility(View.GONE);
        // The limit is lifted so that getLineCount gives the full number of lines.
        mTv.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, with a limit of 8 and a 5-line text the method returns here, leaving the
        // button hidden and all lines shown.
        if (mTv.getLineCount() <= mMaxCollapsedLines) {
            return;
        }
        // An expanded text keeps all its lines, but the button still shows so that it can be
        // collapsed.
        if (mCollapsed) {
            mTv.setMaxLines(mMaxCollapsedLines);
        }
        mButton.setVisibility(View.VISIBLE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while animating, so that neither height is taken from a layout that is
        // still changing.
        if (mAnimating) {
            return;
        }
        mCollapsed = !mCollapsed;
        updateButton();
        final int startHeight = getHeight();
        mTv.setMaxLines(mCollapsed ? mMaxCollapsedLines : Integer.MAX_VALUE);
        // The view is measured at its current width with unlimited height, which gives the height
        // that the new line limit needs.
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        final int endHeight = getMeasuredHeight();
        // all lines stay while the height changes; the collapsed limit applies at the end
        mTv.setMaxLines(Integer.MAX_VALUE);
        mAnimating = true;
        // For example, going from 200 px collapsed to 500 px expanded animates the height from 200
        // to 500 over the default 300 ms.
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
        animator.setDuration(mAnimationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                getLayoutParams().height = (Integer) animation.getAnimatedValue();
                // The alpha goes from mAnimAlphaStart to 1: with the default 0.7, halfway through
                // it is 0.85.
                mTv.setAlpha(mAnimAlphaStart + (1f - mAnimAlphaStart) * animation.getAnimatedFraction());
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The final limit is applied only now, and WRAP_CONTENT is restored so that the
                // view resizes by itself when the text changes later.
                mTv.setMaxLines(mCollapsed ? mMaxCollapsedLines : Integer.MAX_VALUE);
                mTv.setAlpha(1f);
                getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                requestLayout();
                mAnimating = false;
            }
        });
        animator.start();
    }
}

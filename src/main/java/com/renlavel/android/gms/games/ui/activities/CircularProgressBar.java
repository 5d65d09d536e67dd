package com.renlavel.android.gms.games.ui.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that shows a progress of 0..100 as an arc drawn clockwise from the top, over a faint
 * full ring in the same colour.
 */
public class CircularProgressBar extends View {

    private int progress = 0;
    private int progressColor = Color.BLUE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(7);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setProgressWidth(int width) {
        paint.setStrokeWidth(width);
        invalidate();
    }

    public void setProgress(int value) {
        progress = Math.max(0, Math.min(100, value));
        invalidate();
    }

    /** The bar draws no text (the toast's own TextView shows the percentage), so this keeps nothing. */
    public void setTextColor(int color) {
    }

    /** true draws the ends of the arc round, false flat. */
    public void useRoundedCorners(boolean rounded) {
        paint.setStrokeCap(rounded ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = paint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 2 * half) {
            return;
        }
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        oval.set(left + half, top + half, left + size - half, top + size - half);
        paint.setColor(progressColor);
        paint.setAlpha(50);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setAlpha(255);
        canvas.drawArc(oval, -90, progress * 360f / 100f, false, paint);
    }
}

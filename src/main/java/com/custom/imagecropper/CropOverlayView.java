/*
 * Keeps a crop rectangle inside the image area given by setImageBounds and draws it over the
 * image. A touch down picks a mode from where it lands. Within mTouchRadius of a corner it resizes
 * from that corner, and corners are tested before the interior. Inside the rectangle it moves it;
 * anywhere else the touch is not taken. Move events then shift or resize the rectangle, clamped to
 * the image bounds and to a minimum side. getCropRect hands out a copy, so callers cannot change
 * the live rectangle.
 */
package com.custom.imagecropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop rectangle drawn over CropImageView's image: the rest of the image is dimmed, the
 * rectangle has a border, corner marks and (per CropImageView.Guidelines) thirds lines. A drag
 * inside moves it; a drag at a corner resizes it. It stays inside the image and no smaller
 * than a minimum size.
 */
public class CropOverlayView extends View {

    /**
     * Values for mTouched, the current drag mode; NONE means no drag is under way.
     */
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int TOP_LEFT = 2;
    private static final int TOP_RIGHT = 3;
    private static final int BOTTOM_LEFT = 4;
    private static final int BOTTOM_RIGHT = 5;

    /**
     * The image area in view coordinates, replaced on each setImageBounds call.
     */
    private final RectF mImageBounds = new RectF();
    private final RectF mCropRect = new RectF();
    private CropImageView.Guidelines mGuidelines = CropImageView.Guidelines.ON_TOUCH;

    private final Paint mDimPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGuidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Sizes in pixels derived from dp: at density 2 the touch radius is 48, the minimum side 80
     * and the corner marks 32.
     */
    private final float mTouchRadius;
    private final float mMinSize;
    private final float mCornerLength;

    private int mTouched = NONE;
    private float mLastX;
    private float mLastY;

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTouchRadius = 24 * density;
        mMinSize = 40 * density;
        mCornerLength = 16 * density;
        // Black at alpha 170 of 255 dims the image outside the rectangle.
        mDimPaint.setColor(Color.argb(170, 0, 0, 0));
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * density);
        mGuidelinePaint.setColor(Color.argb(170, 255, 255, 255));
        mGuidelinePaint.setStrokeWidth(1 * density);
        mCornerPaint.setColor(Color.WHITE);
        mCornerPaint.setStrokeWidth(4 * density);
    }

    public void setGuidelines(CropImageView.Guidelines guidelines) {
        mGuidelines = guidelines;
        invalidate();
    }

    /**
     * Sets the area the image fills and puts the crop rectangle 10% inside its edges.
     */
    public void setImageBounds(RectF bounds) {
        mImageBounds.set(bounds);
        // For example, bounds 0,0,1000,600 give dx 100 and dy 60, so the crop is 100,60,900,540;
        // any earlier user crop is replaced.
        float dx = bounds.width() / 10f;
        float dy = bounds.height() / 10f;
        mCropRect.set(bounds.left + dx, bounds.top + dy, bounds.right - dx, bounds.bottom - dy);
        invalidate();
    }

    public RectF getCropRect() {
        // Returns a copy, so CropImageView can read the rectangle without changing it.
        return new RectF(mCropRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rectangle stays empty until image bounds arrive, so nothing is drawn before an image
        // is shown.
        if (mCropRect.isEmpty()) {
            return;
        }
        RectF r = mCropRect;
        // Four strips above, below, left and right of the rectangle cover the view outside it
        // without overlapping.
        canvas.drawRect(0, 0, getWidth(), r.top, mDimPaint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), mDimPaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, mDimPaint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, mDimPaint);

        // ON always draws the thirds lines; ON_TOUCH draws them only while a drag is under way.
        if (mGuidelines == CropImageView.Guidelines.ON
                || (mGuidelines == CropImageView.Guidelines.ON_TOUCH && mTouched != NONE)) {
            float w3 = r.width() / 3f;
            float h3 = r.height() / 3f;
            canvas.drawLine(r.left + w3, r.top, r.left + w3, r.bottom, mGuidelinePaint);
            canvas.drawLine(r.left + 2 * w3, r.top, r.left + 2 * w3, r.bottom, mGuidelinePaint);
            canvas.drawLine(r.left, r.top + h3, r.right, r.top + h3, mGuidelinePaint);
            canvas.drawLine(r.left, r.top + 2 * h3, r.right, r.top + 2 * h3, mGuidelinePaint);
        }

        canvas.drawRect(r, mBorderPaint);

        // Each corner gets two lines of mCornerLength, running inward along the rectangle's edges.
        float c = mCornerLength;
        canvas.drawLine(r.left, r.top, r.left + c, r.top, mCornerPaint);
        canvas.drawLine(r.left, r.top, r.left, r.top + c, mCornerPaint);
        canvas.drawLine(r.right, r.top, r.right - c, r.top, mCornerPaint);
        canvas.drawLine(r.right, r.top, r.right, r.top + c, mCornerPaint);
        canvas.drawLine(r.left, r.bottom, r.left + c, r.bottom, mCornerPaint);
        canvas.drawLine(r.left, r.bottom, r.left, r.bottom - c, mCornerPaint);
        canvas.drawLine(r.right, r.bottom, r.right - c, r.bottom, mCornerPaint);
        canvas.drawLine(r.right, r.bottom, r.right, r.bottom - c, mCornerPaint);
    }

    private boolean near(float x, float y, float px, float py) {
        // A square test: both axes must lie within the radius.
        return Math.abs(x - px) <= mTouchRadius && Math.abs(y - py) <= mTouchRadius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF r = mCropRect;
                if (r.isEmpty()) {
                    return false;
                } else if (near(x, y, r.left, r.top)) {
                    mTouched = TOP_LEFT;
                } else if (near(x, y, r.right, r.top)) {
                    mTouched = TOP_RIGHT;
                } else if (near(x, y, r.left, r.bottom)) {
                    mTouched = BOTTOM_LEFT;
                } else if (near(x, y, r.right, r.bottom)) {
                    mTouched = BOTTOM_RIGHT;
                } else if (r.contains(x, y)) {
                    mTouched = MOVE;
                } else {
                    // Returning false on ACTION_DOWN means this view receives no further events
                    // for that gesture.
                    return false;
                }
                mLastX = x;
                mLastY = y;
                if (getParent() != null) {
                    // Keeps parent views, such as scroll containers, from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving uses the change since the last event, while resizing uses the finger's
                // absolute position.
                if (mTouched == MOVE) {
                    move(x - mLastX, y - mLastY);
                } else if (mTouched != NONE) {
                    resize(x, y);
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the mode and redrawing removes the ON_TOUCH guidelines once the finger
                // lifts.
                mTouched = NONE;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void move(float dx, float dy) {
        RectF b = mImageBounds;
        // Clamps each shift so no edge leaves the image: with right at 900, a bounds right of 1000
        // and dx 150, dx becomes 100.
        dx = Math.max(b.left - mCropRect.left, Math.min(b.right - mCropRect.right, dx));
        dy = Math.max(b.top - mCropRect.top, Math.min(b.bottom - mCropRect.bottom, dy));
        mCropRect.offset(dx, dy);
    }

    private void resize(float x, float y) {
        RectF b = mImageBounds;
        // The minimum side shrinks to the image's shorter side when the image is smaller: a
        // 60-pixel-tall image with an 80-pixel minimum gives 60.
        float min = Math.min(mMinSize, Math.min(b.width(), b.height()));
        if (mTouched == TOP_LEFT || mTouched == BOTTOM_LEFT) {
            // The dragged edge stays between the image edge and the opposite edge minus min: with
            // right at 900 and min 80, a finger at x 870 sets left to 820.
            mCropRect.left = Math.max(b.left, Math.min(x, mCropRect.right - min));
        } else {
            mCropRect.right = Math.min(b.right, Math.max(x, mCropRect.left + min));
        }
        if (mTouched == TOP_LEFT || mTouched == TOP_RIGHT) {
            mCropRect.top = Math.max(b.top, Math.min(y, mCropRect.bottom - min));
        } else {
            mCropRect.bottom = Math.min(b.bottom, Math.max(y, mCropRect.top + min));
        }
    }
}

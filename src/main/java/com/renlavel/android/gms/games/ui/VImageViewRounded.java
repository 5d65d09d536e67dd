/*
 * Draws everything itself and never calls ImageView's own onDraw. Each pass computes the circle
 * centre and radii from the padded content box, renders the drawable through the image matrix into
 * a reused view-sized bitmap, draws the border disc with an optional shadow, and finally draws the
 * bitmap-shaded inner disc on top. The four setters only store a value and invalidate, so a change
 * shows on the next draw.
 */
package com.renlavel.android.gms.games.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image cropped to a circle, inside a border ring with a drop shadow.
 * Any Drawable works (Glide hands in transition and Glide-own drawables): each frame the drawable
 * is drawn centre-cropped into an off-screen bitmap, which then fills the circle.
 */
public class VImageViewRounded extends ImageView {

    private int borderColor = Color.WHITE;
    private int borderWidth = 0;
    private float shadowRadius = 0f;
    private int shadowColor = Color.BLACK;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * View-sized off-screen bitmap, reused across frames; frameCanvas always draws into it.
     */
    private Bitmap frame = null;
    private Canvas frameCanvas = null;

    public VImageViewRounded(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CENTER_CROP makes getImageMatrix scale the drawable to cover the content box, so the
        // circle has no empty edges.
        setScaleType(ScaleType.CENTER_CROP);
        // the shadow layer of a drawn circle needs a software layer on older platforms
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        invalidate();
    }

    public void setShadowRadius(float radius) {
        shadowRadius = radius;
        invalidate();
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth(), height = getHeight();
        // Nothing is drawn before layout or without an image.
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        try {
            int left = getPaddingLeft(), top = getPaddingTop();
            int contentW = width - left - getPaddingRight();
            int contentH = height - top - getPaddingBottom();
            float cx = left + contentW / 2f;
            float cy = top + contentH / 2f;
            // Leaves 1.5 times shadowRadius free around the ring for the blur and its downward
            // offset. For example, a 100x80 content box with shadow 4 gives outer = 40 - 6 = 34;
            // with border 3, inner = 31.
            float outer = Math.min(contentW, contentH) / 2f - shadowRadius * 1.5f;
            float inner = outer - borderWidth;
            // When padding, shadow and border use up the whole radius, nothing is drawn at all.
            if (inner <= 0) {
                return;
            }
            // The bitmap matches the full view, not the content box, because BitmapShader maps
            // bitmap pixel (x, y) to canvas (x, y). The content is therefore offset by the padding
            // inside it. A new bitmap is made only when the view size changes.
            if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
                frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                frameCanvas = new Canvas(frame);
            }
            // Clears the previous frame so transparent parts of the drawable do not show old
            // pixels.
            frame.eraseColor(Color.TRANSPARENT);
            int saved = frameCanvas.save();
            frameCanvas.translate(left, top);
            // Applies the CENTER_CROP scale and offset that ImageView computed for the drawable.
            frameCanvas.concat(getImageMatrix());
            drawable.draw(frameCanvas);
            frameCanvas.restoreToCount(saved);

            if (borderWidth > 0 || shadowRadius > 0) {
                borderPaint.setColor(borderColor);
                if (shadowRadius > 0) {
                    // The shadow falls straight down by half its radius; without a shadow the
                    // layer is cleared so an earlier one does not linger on the shared paint.
                    borderPaint.setShadowLayer(shadowRadius, 0, shadowRadius / 2f, shadowColor);
                } else {
                    borderPaint.clearShadowLayer();
                }
                canvas.drawCircle(cx, cy, outer, borderPaint);
            }
            // A new shader each frame samples the freshly drawn bitmap, clamped at its edges.
            imagePaint.setShader(new BitmapShader(frame, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawCircle(cx, cy, inner, imagePaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package com.custom.imagecropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renlavel.android.gms.games.R;

/**
 * Shows an image fitted to the view (layout crop_image_view) with a crop rectangle over it
 * that the user moves and resizes (CropOverlayView), and cuts that rectangle out of the image.
 */
public class CropImageView extends FrameLayout {

    /**
     * When the rule-of-thirds lines are drawn inside the crop rectangle.
     */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    private final ImageView mImageView;
    private final CropOverlayView mOverlayView;
    private final ProgressBar mProgressBar;
    private Bitmap mBitmap = null;
    private float mScale = 1f;
    private final RectF mImageBounds = new RectF();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.crop_image_view, this, true);
        mImageView = (ImageView) findViewById(R.id.ImageView_image);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mOverlayView = (CropOverlayView) findViewById(R.id.CropOverlayView);
        mProgressBar = (ProgressBar) findViewById(R.id.CropProgressBar);
    }

    public void setGuidelines(Guidelines guidelines) {
        mOverlayView.setGuidelines(guidelines);
    }

    public void setShowProgress(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap(bitmap);
        mImageBounds.setEmpty();
        updateImageBounds();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateImageBounds();
    }

    /**
     * Works out where the fitted image lies in the view, as ImageView's FIT_CENTER puts it, and
     * hands that area to the overlay when it changes.
     */
    private void updateImageBounds() {
        int width = getWidth();
        int height = getHeight();
        if (mBitmap == null || width == 0 || height == 0) {
            return;
        }
        mScale = Math.min((float) width / mBitmap.getWidth(), (float) height / mBitmap.getHeight());
        float imageWidth = mBitmap.getWidth() * mScale;
        float imageHeight = mBitmap.getHeight() * mScale;
        float left = (width - imageWidth) / 2f;
        float top = (height - imageHeight) / 2f;
        RectF bounds = new RectF(left, top, left + imageWidth, top + imageHeight);
        if (!bounds.equals(mImageBounds)) {
            mImageBounds.set(bounds);
            mOverlayView.setImageBounds(bounds);
        }
    }

    /**
     * The part of the image inside the crop rectangle, at the image's own resolution, or null
     * when no image is shown.
     */
    public Bitmap getCroppedImage() {
        RectF crop = mOverlayView.getCropRect();
        if (mBitmap == null || crop.isEmpty() || mImageBounds.isEmpty()) {
            return null;
        }
        int x = Math.max(0, Math.round((crop.left - mImageBounds.left) / mScale));
        int y = Math.max(0, Math.round((crop.top - mImageBounds.top) / mScale));
        int w = Math.min(mBitmap.getWidth() - x, Math.round(crop.width() / mScale));
        int h = Math.min(mBitmap.getHeight() - y, Math.round(crop.height() / mScale));
        if (w <= 0 || h <= 0) {
            return null;
        }
        return Bitmap.createBitmap(mBitmap, x, y, w, h);
    }
}

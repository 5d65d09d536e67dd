/*
 * Builds a regular polygon path around the centre of the padded content area and fills it with the
 * view's image. The constructor reads the styleable attributes once and sets up two paints: a fill
 * paint and a stroke paint for the border. Each onDraw rebuilds the path, draws the drawable into
 * a cached view-sized bitmap through the ImageView's own image matrix, and fills the path with
 * that bitmap as a shader. The border is then stroked over the same path. Options are only read at
 * construction; nothing here changes them afterwards.
 */
package com.renlavel.android.gms.games.ui.rectimage.polygonshape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renlavel.android.gms.games.R;

/**
 * An ImageView that shows its image clipped to a regular polygon (styleable PolygonImageView:
 * number of vertices, rotation, corner radius), with an optional border and shadow. Any Drawable
 * works: it is drawn centre-cropped into an off-screen bitmap that fills the polygon.
 */
public class PolygonImageView extends ImageView {

    /**
     * Default of six corners; the constructor raises any value below three, so 2 from XML becomes
     * a triangle.
     */
    private int vertices = 6;
    private boolean border = false;
    private int borderColor = Color.WHITE;
    private float borderWidth = 4f;
    private float cornerRadius = 0f;
    private float rotationAngle = 0f;
    private boolean shadow = false;
    private int shadowColor = Color.BLACK;

    /**
     * imagePaint fills the polygon with a shader replaced on every draw; borderPaint strokes the
     * same path.
     */
    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Off-screen copy of the whole view, reused across draws and recreated only when the view size
     * changes.
     */
    private Bitmap frame = null;
    private Canvas frameCanvas = null;

    public PolygonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // If reading attributes throws, the defaults above stay and the paint setup below still
        // runs.
        try {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PolygonImageView);
            vertices = Math.max(3, a.getInteger(R.styleable.PolygonImageView_poly_vertices, vertices));
            border = a.getBoolean(R.styleable.PolygonImageView_poly_border, border);
            borderColor = a.getColor(R.styleable.PolygonImageView_poly_border_color, borderColor);
            borderWidth = a.getDimension(R.styleable.PolygonImageView_poly_border_width, borderWidth);
            cornerRadius = a.getDimension(R.styleable.PolygonImageView_poly_corner_radius, cornerRadius);
            rotationAngle = a.getFloat(R.styleable.PolygonImageView_poly_rotation_angle, rotationAngle);
            shadow = a.getBoolean(R.styleable.PolygonImageView_poly_shadow, shadow);
            shadowColor = a.getColor(R.styleable.PolygonImageView_poly_shadow_color, shadowColor);
            a.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // CENTER_CROP makes getImageMatrix() scale the drawable to cover the content area, which
        // onDraw copies into the frame bitmap.
        setScaleType(ScaleType.CENTER_CROP);
        // The same corner effect on both paints keeps the border on the rounded outline of the
        // fill.
        if (cornerRadius > 0) {
            imagePaint.setPathEffect(new CornerPathEffect(cornerRadius));
            borderPaint.setPathEffect(new CornerPathEffect(cornerRadius));
        }
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);
        if (shadow) {
            // Shadow layers on shapes are only drawn by software rendering, hence the software
            // layer.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            imagePaint.setShadowLayer(4f, 0, 2f, shadowColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth(), height = getHeight();
        // Nothing to draw before layout or without an image.
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        try {
            int left = getPaddingLeft(), top = getPaddingTop();
            int contentW = width - left - getPaddingRight();
            int contentH = height - top - getPaddingBottom();
            float cx = left + contentW / 2f, cy = top + contentH / 2f;
            // Shrinks the circle the corners lie on so a half border width and a 6 px shadow
            // margin fit inside; e.g. 200×100 content, border 4, shadow on: 50 − 2 − 6 = 42.
            float radius = Math.min(contentW, contentH) / 2f - (border ? borderWidth / 2f : 0) - (shadow ? 6f : 0);
            // Large padding can push the radius to zero or below, and then nothing is drawn.
            if (radius <= 0) {
                return;
            }
            path.reset();
            for (int i = 0; i < vertices; i++) {
                // The −90° puts the first corner straight above the centre, as y grows downward;
                // six corners with no rotation sit at −90°, −30°, 30° and so on.
                double angle = Math.toRadians(rotationAngle - 90 + i * 360.0 / vertices);
                float x = cx + (float) (radius * Math.cos(angle));
                float y = cy + (float) (radius * Math.sin(angle));
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();

            if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
                frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                frameCanvas = new Canvas(frame);
            }
            // Clearing first keeps the previous image from showing through transparent parts of
            // the new one.
            frame.eraseColor(Color.TRANSPARENT);
            int saved = frameCanvas.save();
            // Padding offset, then the image matrix, places the image exactly where a plain
            // ImageView would draw it, so the bitmap and the path share view coordinates.
            frameCanvas.translate(left, top);
            frameCanvas.concat(getImageMatrix());
            drawable.draw(frameCanvas);
            frameCanvas.restoreToCount(saved);

            // CLAMP stretches edge pixels rather than repeating the image if the path reaches past
            // the bitmap.
            imagePaint.setShader(new BitmapShader(frame, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // super.onDraw is not called, so only the polygon-shaped image appears.
            canvas.drawPath(path, imagePaint);
            if (border) {
                canvas.drawPath(path, borderPaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

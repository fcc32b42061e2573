/*
 * ImageView that, for a BitmapDrawable, center-crops the bitmap to the view size and paints it
 * through a BitmapShader into a rectangle with 12-pixel rounded corners. Other drawables fall back
 * to normal ImageView drawing. Apart from this, the static fillet builds a rounded copy of any
 * bitmap by painting an opaque mask and drawing the source over it with SRC_IN. The chosen edge
 * selects which corners are rounded, and the onDraw path and fillet share no state.
 */
package com.zalmevik.multiscreen.screenhelper.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 实现ImageView圆角显示
 */
public class SemicircleImageView extends ImageView {
    private static final String TAG = SemicircleImageView.class.getSimpleName();
    /**
     * Edge selectors for fillet, matched by equality. Any other value, ALL included, rounds all
     * four corners.
     */
    public static final int ALL = 347120;
    public static final int LEFT = 647120;
    public static final int RIGHT = 747120;
    public static final int TOP = 547120;
    public static final int BOTTOM = 847120;
    /**
     * Passed straight to drawRoundRect as a pixel radius.
     */
    private static final int ROUND_CORNER_RADIUS = 12;

    public SemicircleImageView(Context context) {
        this(context, null);
    }

    public SemicircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SemicircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // A non-bitmap drawable is drawn normally. A bitmap drawable bypasses super.onDraw, so if
        // cropping yields null nothing is drawn at all.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            handleRoundCorner(canvas, bitmap);
        } else {
            Log.i(TAG, "Neither instance of BitmapDrawable");
            super.onDraw(canvas);
        }
    }

    /**
     * 将dp值转换成px值
     */
    private int dp2px(final int intDp, final Context context) {
        // The cast truncates; for example, 12 dp at density 1.5 gives 18 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, intDp, context.getResources()
                .getDisplayMetrics());

    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size with the chosen corners rounded to
     * roundPixels. Any exception returns the input bitmap itself.
     */
    public static Bitmap fillet(int edge, Bitmap bitmap, int roundPixels) {
        Bitmap output = bitmap;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            final int color = 0xff000000;
            final Rect rect = new Rect(0, 0, width, height);
            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            // Clears to fully transparent so pixels outside the mask stay alpha 0 after SRC_IN.
            canvas.drawARGB(0, 0, 0, 0);
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(color);
            if (TOP == edge) {
                clipTop(canvas, paint, roundPixels, width, height);
            } else if (LEFT == edge) {
                clipLeft(canvas, paint, roundPixels, width, height);
            } else if (RIGHT == edge) {
                clipRight(canvas, paint, roundPixels, width, height);
            } else if (BOTTOM == edge) {
                clipBottom(canvas, paint, roundPixels, width, height);
            } else {
                clipAll(canvas, paint, roundPixels, width, height);
            }
            // SRC_IN keeps source pixels only where the mask is opaque, so the corners cut away
            // stay transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
        } catch (Exception e) {
            // on failure hand back the source bitmap unchanged
            output = bitmap;
        }
        return output;
    }

    /**
     * A plain rectangle covers x from offset to width, and a rounded rectangle 2*offset wide
     * covers the left. The plain part hides the round one's right corners, so only the left two
     * stay rounded; with width 100 and offset 10, the rect spans 10..100 and the rounded one
     * 0..20. The other three edge helpers mirror this.
     */
    private static void clipLeft(final Canvas canvas, final Paint paint, int offset, int width, int height) {
        final Rect block = new Rect(offset, 0, width, height);
        canvas.drawRect(block, paint);
        RectF rectF = new RectF(0, 0, offset * 2, height);
        canvas.drawRoundRect(rectF, offset, offset, paint);
    }

    private static void clipRight(final Canvas canvas, final Paint paint, int offset, int width, int height) {
        final Rect block = new Rect(0, 0, width - offset, height);
        canvas.drawRect(block, paint);
        RectF rectF = new RectF(width - offset * 2, 0, width, height);
        canvas.drawRoundRect(rectF, offset, offset, paint);
    }

    private static void clipTop(final Canvas canvas, final Paint paint, int offset, int width, int height) {
        final Rect block = new Rect(0, offset, width, height);
        canvas.drawRect(block, paint);
        RectF rectF = new RectF(0, 0, width, offset * 2);
        canvas.drawRoundRect(rectF, offset, offset, paint);
    }

    private static void clipBottom(final Canvas canvas, final Paint paint, int offset, int width, int height) {
        final Rect block = new Rect(0, 0, width, height - offset);
        canvas.drawRect(block, paint);
        RectF rectF = new RectF(0, height - offset * 2, width, height);
        canvas.drawRoundRect(rectF, offset, offset, paint);
    }

    private static void clipAll(final Canvas canvas, final Paint paint, int offset, int width, int height) {
        RectF rectF = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rectF, offset, offset, paint);
    }

    /**
     * Crops the bitmap's centre to the view's aspect ratio and scales it to the view's exact size.
     * Returns null for a zero view dimension or a null bitmap.
     */
    private Bitmap getCenterCroppedBitmap(final Bitmap bitmap, final int uiConstraintWidth, final int uiConstraintHeight) {
        if (0 == uiConstraintWidth || 0 == uiConstraintHeight) {
            return null;
        }

        if (null == bitmap) {
            return null;
        }

        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();

        final float heightRatioUiVsBitmap = uiConstraintHeight / (float) uiConstraintWidth;
        final float heightRatioBitmap = bitmapHeight / (float) bitmapWidth;

        final Matrix matrix = new Matrix();
        // A relatively taller (or equal) view keeps the full bitmap height and trims the width.
        // For example, view 100x200 and bitmap 400x400 give w = 100*400/200 = 200; columns
        // 100..300 are kept and scaled by 0.5 to 100x200.
        if (heightRatioUiVsBitmap - heightRatioBitmap >= 0) {
            final int w = uiConstraintWidth * bitmapHeight / uiConstraintHeight;
            final float scaleWidth = (uiConstraintWidth) / (float) w;
            final float scaleHeight = (uiConstraintHeight) / (float) bitmapHeight;
            matrix.setScale(scaleWidth, scaleHeight);
            return Bitmap.createBitmap(bitmap, (bitmapWidth - w) / 2, 0, w, bitmapHeight, matrix, true);

        } else {
            // A relatively wider view keeps the full width and trims the height; for view 200x100
            // and bitmap 400x400, h = 200, so rows 100..300 are kept. Integer division can drop a
            // pixel before scaling.
            final int h = uiConstraintHeight * bitmapWidth / uiConstraintWidth;
            final float scaleWidth = (uiConstraintWidth) / (float) bitmapWidth;
            final float scaleHeight = (uiConstraintHeight) / (float) h;
            matrix.setScale(scaleWidth, scaleHeight);
            return Bitmap.createBitmap(bitmap, 0, (bitmapHeight - h) / 2, bitmapWidth, h, matrix, true);
        }
    }

    private void handleRoundCorner(Canvas canvas, Bitmap bitmap) {

        // Before layout the size is 0, the crop returns null and this frame draws nothing.
        Bitmap croppedBitmap = getCenterCroppedBitmap(bitmap, getWidth(), getHeight());
        if (null == croppedBitmap) {
            return;
        }
        // The cropped bitmap already matches the view size, so the shader's origin at 0,0 lines it
        // up with the rounded rectangle.
        BitmapShader bitmapShader = new BitmapShader(croppedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setShader(bitmapShader);

        canvas.drawRoundRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), ROUND_CORNER_RADIUS, ROUND_CORNER_RADIUS, paint);
    }

}

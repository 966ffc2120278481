/*
 * Rounds the bottom corners of a RelativeLayout by masking everything it draws, its own background
 * and its children, with a rounded rectangle the size of the view. onSizeChanged keeps bounds
 * equal to the view size, and each draw pass rebuilds the path from bounds and radius. On API 28
 * and later the canvas is clipped to the path. On older versions drawing goes into an offscreen
 * layer that the DST_IN paint then masks. Both draw and dispatchDraw are wrapped, so the children
 * are masked a second time inside the outer pass.
 */
package com.garmelix.doorbell.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RoundRelativeLayout extends RelativeLayout {
    /**
     * Corner radius in canvas pixels. setRadius replaces it and requests a redraw.
     */
    private float radius = 42f;
    private boolean clipEnabled = true;
    private Path clipPath = new Path();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * View-sized rectangle written by onSizeChanged. Before the first size change it is empty, so
     * the path and the layer cover nothing.
     */
    private RectF bounds = new RectF();

    public RoundRelativeLayout(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Children draw into an offscreen layer. The path is then drawn with the DST_IN paint, which
     * keeps layer pixels only inside the path, and restore composites the masked layer onto the
     * canvas.
     */
    private void drawDispatchWithLayer(Canvas canvas) {
        canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        canvas.drawPath(buildRoundPath(), paint);
        canvas.restore();
    }

    /**
     * The clip is set before the children draw. restore drops it again, so later drawing on this
     * canvas is not clipped.
     */
    private void drawDispatchClipped(Canvas canvas) {
        canvas.save();
        canvas.clipPath(buildRoundPath());
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    /**
     * Same layer-and-mask sequence as drawDispatchWithLayer, applied to the whole view pass,
     * background included.
     */
    private void drawWithLayer(Canvas canvas) {
        if (clipEnabled) {
            canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
            super.draw(canvas);
            canvas.drawPath(buildRoundPath(), paint);
            canvas.restore();
        } else super.draw(canvas);
    }

    private void drawClipped(Canvas canvas) {
        if (clipEnabled) {
            canvas.save();
            canvas.clipPath(buildRoundPath());
            super.draw(canvas);
            canvas.restore();
        } else super.draw(canvas);
    }

    // Only the bottom corners are rounded, with the configured radius
    private Path buildRoundPath() {
        // The same Path object is reset and refilled on every call, so a caller must use the
        // result before calling again.
        clipPath.reset();
        // Radii come as x,y pairs per corner in the order top-left, top-right, bottom-right,
        // bottom-left, so only the two bottom corners get the radius.
        clipPath.addRoundRect(bounds, new float[]{0, 0, 0, 0, radius, radius, radius, radius}, Path.Direction.CW);
        return clipPath;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // From API 28 the path clip is used directly. Older versions go through the layer and the
        // DST_IN mask instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) drawDispatchClipped(canvas);
        else drawDispatchWithLayer(canvas);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void draw(Canvas canvas) {
        // Both helpers call super.draw themselves, which is why the missing-super lint warning is
        // suppressed here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) drawClipped(canvas);
        else drawWithLayer(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The origin is 0,0 because drawing happens in the view's own coordinates.
        bounds.set(0, 0, w, h);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // postInvalidate schedules a redraw and may also be called off the UI thread.
        postInvalidate();
    }

    public RoundRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor chains down to this one, so every instance gets the DST_IN mask paint.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }
}

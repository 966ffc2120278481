/*
 * Draws a RelativeLayout clipped to a rounded rectangle inset by its padding, with an optional
 * border along the same outline. onSizeChanged and draw both rebuild clipPath from the view size
 * and cornerRadii. draw clips the whole view to that path when clipEnabled is set, and
 * dispatchDraw paints the children together with the mask pass in drawBorder. From Android P on,
 * the mask is applied before the children in a plain save; older versions draw the children into
 * an offscreen layer first and apply the mask over them.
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
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * <p>
 *     利用DST_IN PorterDucff模式
 */
public class RoundLayout extends RelativeLayout {

    public boolean clipEnabled;
    public RectF bounds;
    public Region clipRegion;
    public int borderWidth;
    public Paint maskPaint;
    public int maskColor;
    private int cornerRadius;
    /**
     * Holds eight values, the x and y radius of each corner clockwise from the top-left, as
     * Path.addRoundRect reads them. Here the top corners are square and the bottom corners have a
     * radius of 162.
     */
    public float[] cornerRadii = new float[8];
    public Path clipPath;

    public RoundLayout(Context context) {
        this(context, null);
    }

    public RoundLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context, attrs);
    }
    public void initLayout(Context context, AttributeSet attrs) {

        maskColor = 0xffffffff;
        borderWidth = 1;
        clipEnabled = true;
        cornerRadius = 10;
        cornerRadii[0] = 0;
        cornerRadii[1] = 0;
        cornerRadii[2] = 0;
        cornerRadii[3] = 0;

        cornerRadii[4] = 162;
        cornerRadii[5] = 162;
        cornerRadii[6] = 162;
        cornerRadii[7] = 162;


        bounds = new RectF();
        clipPath = new Path();
        clipRegion = new Region();

        maskPaint = new Paint();
        maskPaint.setColor(0xffffffff);
        maskPaint.setAntiAlias(true);

        // A hardware layer gives the PorterDuff modes in drawBorder a layer of this view's own to
        // composite into.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * The DST_OUT stroke erases a band 2*borderWidth wide centered on the outline, and the second
     * stroke, still that width, repaints it in maskColor. The final DST_IN fill then keeps only
     * pixels inside the path, so about borderWidth of the border remains. Example: borderWidth 1
     * gives a 2-pixel stroke with 1 pixel left inside.
     */
    public void drawBorder(Canvas canvas) {


        if (borderWidth > 0) {
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            maskPaint.setColor(0xffffffff);
            maskPaint.setStrokeWidth(borderWidth * 2);
            maskPaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(clipPath, maskPaint);

            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            maskPaint.setColor(this.maskColor);
            maskPaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(clipPath, maskPaint);
        }

        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        maskPaint.setColor(0xffffffff);
        maskPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(clipPath, maskPaint);
    }

    private void dispatchWithSaveLayer(Canvas canvas) {
        // The offscreen layer confines DST_OUT and DST_IN to the children's pixels; restore
        // composites the result back.
        canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        drawBorder(canvas);
        canvas.restore();
    }

    /**
     * Here the mask acts on what the canvas already holds, and the children paint over it
     * afterwards, limited by the clip set in draw.
     */
    private void dispatchWithSave(Canvas canvas) {
        canvas.save();
        drawBorder(canvas);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void draw(Canvas canvas) {
        // The path is rebuilt on every frame, so padding changes take effect without a resize; the
        // base draw is reached through the drawClipped methods.
        updateClipPath(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            drawClippedPath(canvas);
        } else {
            drawClippedLegacy(canvas);
        }
    }
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            dispatchWithSave(canvas);
        } else {
            dispatchWithSaveLayer(canvas);
        }
    }
    private void drawClippedLegacy(Canvas canvas) {
        if (clipEnabled) {
            canvas.save();
            canvas.clipPath(clipPath);
            super.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }

    private void drawClippedPath(Canvas canvas) {
        if (clipEnabled) {
            canvas.save();
            canvas.clipPath(clipPath);
            super.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }

    /**
     * The size comes from bounds and the insets from the given view's padding. Example: a 300 by
     * 200 view with padding 10 gives the rectangle 10,10 to 290,190, and the region limits
     * clipRegion to that rectangle.
     */
    public void updateClipPath(View view) {
        int w = (int) bounds.width();
        int h = (int) bounds.height();
        RectF rect = new RectF();
        rect.left = view.getPaddingLeft();
        rect.top = view.getPaddingTop();
        rect.right = w-view.getPaddingRight();
        rect.bottom = h-view.getPaddingBottom();
        clipPath.reset();
        clipPath.addRoundRect(rect, cornerRadii, Path.Direction.CW);
        Region region = new Region((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        clipRegion.setPath(clipPath, region);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // bounds serves both as the saveLayer area and as the size for the clip path.
        bounds.set(0, 0, w, h);
        updateClipPath(this);
    }
}

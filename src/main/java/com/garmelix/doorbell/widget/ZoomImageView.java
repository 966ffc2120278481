package com.garmelix.doorbell.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a bitmap scaled to fill one view axis and centered along the other; the offset of that
 * centering is kept in offsetX or offsetY.
 */
public class ZoomImageView extends View {

    float offsetX, offsetY;
    private Bitmap bitmap;
    private int viewWidth;
    private int viewHeight;
    private Matrix matrix = new Matrix();

    private int displayMode = 1;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Scales the bitmap to fit the view and centers it along the other axis
    private void updateMatrix(Canvas canvas) {
        if (bitmap != null) {
            matrix.reset();
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            // Both bitmap sides fit: the axis with the smaller view-to-bitmap ratio is scaled up to fill the view,
            // e.g. 100x50 in a 200x400 view has ratios 2 and 8, so scale is 2 and the bitmap is
            // moved down (400-100)/2 = 150.
            if (bitmapWidth <= viewWidth && bitmapHeight <= viewHeight) {
                if ((viewWidth * 1.0f) / bitmapWidth <= (viewHeight * 1.0f) / bitmapHeight) {
                    float scale = (viewWidth * 1.0f) / bitmapWidth;
                    matrix.postScale(scale, scale);
                    float newHeight = ((viewHeight - bitmap.getHeight()*scale))/2;
                    matrix.postTranslate(0,offsetY = newHeight);
                }else{
                    float scale = (viewHeight * 1.0f) / bitmapHeight;
                    matrix.postScale(scale, scale);
                    float newWidth = ((viewWidth - bitmap.getWidth()*scale))/2;
                    matrix.postTranslate(offsetX=newWidth,0);
                }
            }else if (bitmapWidth > viewWidth && bitmapHeight > viewHeight) {
                // Both bitmap sides exceed the view: the axis with the smaller view-to-bitmap ratio is scaled
                // down to fit it, the other axis is centered.
                if ((viewWidth * 1.0f) / bitmapWidth <= (viewHeight * 1.0f) / bitmapHeight) {
                    float scale = (viewWidth * 1.0f) / bitmapWidth;
                    matrix.postScale(scale, scale);
                    float newHeight = ((viewHeight - bitmap.getHeight()*scale))/2;
                    matrix.postTranslate(0,offsetY = newHeight);
                }else{
                    float scale = (viewHeight * 1.0f) / bitmapHeight;
                    matrix.postScale(scale, scale);
                    float newWidth = ((viewWidth - bitmap.getWidth()*scale))/2;
                    matrix.postTranslate(offsetX=newWidth,0);
                }
            }else if (bitmapWidth > viewWidth) {
                float scale = (viewWidth * 1.0f) / bitmapWidth;
                matrix.postScale(scale, scale);
                float newHeight = ((viewHeight - bitmapHeight*scale))/2;
                matrix.postTranslate(0,offsetY = newHeight);
            }else if (bitmapHeight > viewHeight) {
                float scale = (viewHeight * 1.0f) / bitmapHeight;
                matrix.postScale(scale, scale);
                float newWidth = ((viewWidth - bitmap.getWidth()*scale))/2;
                matrix.postTranslate(offsetX=newWidth,0);
            }
            // The bitmap is drawn here and drawn again in onDraw with the same matrix.
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateMatrix(canvas);

        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes are refreshed only when the layout changed; until the first layout both are 0,
        // which makes every scale 0.
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

}

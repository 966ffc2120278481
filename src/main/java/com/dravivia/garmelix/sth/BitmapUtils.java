/*
 * Produces a new ARGB_8888 bitmap of the requested size. It holds the source image stretched to
 * fit, clipped to a rounded rectangle and optionally outlined in white.
 */
package com.dravivia.garmelix.sth;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class BitmapUtils {

    /**
     * 对bitmap进行圆角处理，并绘制border
     *
     * @param originBitmap 原始bitmap
     * @param outWidth     输出的宽度
     * @param outHeight    输出的高度
     * @param radius       圆角的半径
     * @param boarder      边框的粗细
     */
    public static Bitmap getRoundBitmapByShader(Bitmap originBitmap, int outWidth,
                                                int outHeight, int radius, int boarder) {
        if (originBitmap == null) {
            return null;
        }
        int bWidth = originBitmap.getWidth();
        int bHeight = originBitmap.getHeight();
        //先将原始的bitmap，进行一下缩放
        float widthScale = outWidth * 1f / bWidth;
        float heightScale = outHeight * 1f / bHeight;
        Matrix matrix = new Matrix();
        matrix.setScale(widthScale, heightScale);
        //因为后面要绘制圆角矩形，所以需要创建一个指定大小的bitmap
        Bitmap targetBitmap = Bitmap.createBitmap(outWidth, outHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP repeats edge pixels, and the local matrix maps the source onto the output size
        // before the shader fills the shape.
        BitmapShader mBitmapShader = new BitmapShader(
                originBitmap,
                Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        mBitmapShader.setLocalMatrix(matrix);
        paint.setShader(mBitmapShader);
        // The filled rectangle is inset by the border width on every side; the stroke below is
        // centred on this same edge, so half of it overlaps the image.
        RectF rect = new RectF(boarder, boarder,
                outWidth - boarder, outHeight - boarder);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // 对图片进行边框的绘制
        if (boarder > 0) {
            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(boarder);
            canvas.drawRoundRect(rect, radius, radius, mPaint);
        }

        return targetBitmap;
    }

}

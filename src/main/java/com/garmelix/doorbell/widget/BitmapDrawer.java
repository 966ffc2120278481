/*
 * Keeps the bitmap passed to the constructor and draws its source area into the destination
 * rectangle on a given canvas with a given paint.
 */
package com.garmelix.doorbell.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapDrawer {
    private Bitmap bitmap;

    public BitmapDrawer(Bitmap displayBitmap) {
        bitmap = displayBitmap;
    }

    public void draw(Canvas canvas, Paint paint, Rect area, Rect dst) {
        canvas.drawBitmap(bitmap, area, dst, paint);
    }
}

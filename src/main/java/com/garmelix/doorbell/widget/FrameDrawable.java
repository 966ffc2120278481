/*
 * Draws a thin white rectangle with thicker white L-shaped corner marks at a fixed 50 dp inset.
 * setBounds widens Rect bounds by half the inset on each side, and draw shrinks them back by the
 * same amount. The rectangle therefore lands on the requested bounds, and the corner strokes get
 * room to overhang it. All pixel sizes come from toPx, recomputed from the display density on each
 * use.
 */
package com.garmelix.doorbell.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class FrameDrawable extends Drawable {
	private int insetDp;
	private Paint borderPaint;
	private Paint cornerPaint;
	private Context context;

	public FrameDrawable(Context context) {
		insetDp = 50;
		borderPaint = new android.graphics.Paint();
		borderPaint.setARGB(200, 50, 50, 50);
		borderPaint.setStrokeWidth(1);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(Color.WHITE);
		cornerPaint = new Paint();
		cornerPaint.setARGB(200, 50, 50, 50);
		cornerPaint.setStrokeWidth(7);
		cornerPaint.setStyle(Paint.Style.STROKE);
		cornerPaint.setAntiAlias(true);
		cornerPaint.setColor(Color.WHITE);
		this.context = context;
	}

	public int toPx(Context context, float val) {
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		float density = dm.density;
		// Rounds to the nearest pixel: at density 2.0, 50 dp gives 50*2+0.5 = 100.5, cast to 100.
		return (int) ((val) * density + 0.5f);
	}

	/**
	 * Both getters return the same full inset in pixels.
	 */
	public int getInsetPx() {
		return toPx(context, insetDp);
	}

	public int getEdgeInsetPx() {
		return toPx(context, insetDp);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect r = getBounds();
		int l = r.left;
		int t = r.top;
		int rt = r.right;
		int b = r.bottom;
		// Half the inset in from each side of the widened bounds; at a 100 px inset that is 50 px,
		// exactly undoing setBounds.
		Rect drawnRect = new Rect(l + toPx(context, insetDp) / 2, t + toPx(context, insetDp) / 2, rt - toPx(context, insetDp) / 2, b - toPx(context, insetDp) / 2);
		// After this border, the corner arms use a 7 px stroke, and the 3.5 offsets, half that
		// width, make each horizontal and vertical arm meet squarely; at a 100 px inset the
		// top-left arms span x 46.5 to 92 and y 50 to 80 from the widened bounds.
		canvas.drawRect(drawnRect, borderPaint);

		// Top Left
		// line one
		canvas.drawLine(l + toPx(context, insetDp) / 2 - 3.5f, t + toPx(context, insetDp) / 2, l + toPx(context, insetDp) - 8, t + toPx(context, insetDp) / 2, cornerPaint);
		// line two
		canvas.drawLine(l + toPx(context, insetDp) / 2, t + toPx(context, insetDp) / 2, l + toPx(context, insetDp) / 2, t + toPx(context, insetDp) / 2 + 30, cornerPaint);

		// Top Right
		// line one
		canvas.drawLine(rt - toPx(context, insetDp) + 8, t + toPx(context, insetDp) / 2, rt - toPx(context, insetDp) / 2, t + toPx(context, insetDp) / 2, cornerPaint);
		// line two
		canvas.drawLine(rt - toPx(context, insetDp) / 2, t + toPx(context, insetDp) / 2 - 3.5f, rt - toPx(context, insetDp) / 2, t + toPx(context, insetDp) / 2 + 30, cornerPaint);

		// Bottom Left
		// line one
		canvas.drawLine(l + toPx(context, insetDp) / 2 - 3.5f, b - toPx(context, insetDp) / 2, l + toPx(context, insetDp) - 8, b - toPx(context, insetDp) / 2, cornerPaint);
		// line two
		canvas.drawLine(l + toPx(context, insetDp) / 2, b - toPx(context, insetDp) / 2, l + toPx(context, insetDp) / 2, b - toPx(context, insetDp) / 2 - 30, cornerPaint);

		// Bottom Right
		// line one
		canvas.drawLine(rt - toPx(context, insetDp) + 8, b - toPx(context, insetDp) / 2, rt - toPx(context, insetDp) / 2, b - toPx(context, insetDp) / 2, cornerPaint);
		// line two
		canvas.drawLine(rt - toPx(context, insetDp) / 2, b - toPx(context, insetDp) / 2 - 30, rt - toPx(context, insetDp) / 2, b - toPx(context, insetDp) / 2 + 3.5f, cornerPaint);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public void setBounds(Rect bounds) {
		// Only calls that pass a Rect come through here; each side is widened by half the inset,
		// so a 200 by 200 request at density 2 becomes 300 by 300.
		super.setBounds(new Rect(bounds.left - toPx(context, insetDp) / 2, bounds.top - toPx(context, insetDp) / 2, bounds.right + toPx(context, insetDp) / 2, bounds.bottom + toPx(context, insetDp) / 2));
	}

}

/*
 * Draws solid-color dividers between RecyclerView rows; the dp height is converted to pixels once
 * in the constructor and the color resource resolved into a Paint.
 */
package com.garmelix.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ScreenUtils;

public class ColorDividerDecoration extends RecyclerView.ItemDecoration {

	private Paint paint;
	private int dividerHeight; // 分割线高度（px）

	public ColorDividerDecoration(Context context, int dividerColorResId, int dividerHeightDp) {
		this.paint = new Paint();
		paint.setColor(context.getResources().getColor(dividerColorResId));
		dividerHeight = ScreenUtils.dpToPx(context, dividerHeightDp);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		// Reserves the divider height under every item, the last one included, though onDraw
		// paints nothing there.
		outRect.bottom = dividerHeight;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		final int childCount = parent.getChildCount();
		final int left = parent.getPaddingLeft();
		final int right = parent.getWidth() - parent.getPaddingRight();
		// Stops before the last visible child; each line spans the parent's width inside its
		// horizontal padding.
		for (int i = 0; i < childCount - 1; i++) {
			final View child = parent.getChildAt(i);
			final int top = child.getBottom();
			final int bottom = top + dividerHeight;
			c.drawRect(left, top, right, bottom, paint);
		}
	}
}

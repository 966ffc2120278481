/*
 * Draws a solid one-color divider of fixed height under items of a RecyclerView, and reserves the
 * space for it through item offsets.
 */
package com.dravivia.garmelix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.garmelix.sth.DensityUtils;

public class SimpleDividerDecoration extends RecyclerView.ItemDecoration {

    private Paint dividerPaint = new Paint();

    private int dividerHeight;

    /**
     * color is a color resource ID and dividerH is in dp; both are resolved once here.
     */
    public SimpleDividerDecoration(Context context, int color, int dividerH) {
        dividerPaint.setColor(context.getResources().getColor(color));
        dividerHeight = DensityUtils.dip2px(context,dividerH);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = dividerHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Stopping at childCount - 1 leaves no line under the last visible child, though
        // getItemOffsets still reserves the gap below it; with 4 children, lines are drawn under
        // the first 3.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            c.drawRect(left, child.getBottom(), right, child.getBottom() + dividerHeight, dividerPaint);
        }
    }

}

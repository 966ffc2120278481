/*
 * Spaces RecyclerView items vertically by a fixed pixel amount, with no side insets.
 */
package com.garmelix.doorbell.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    int spacing;

    public SpaceItemDecoration(int spacing){
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = 0;
        outRect.right = 0;
        outRect.bottom= spacing;
        // Only adapter position 0 also gets top space, so the gap above the first item matches the
        // gaps between items.
        if(parent.getChildAdapterPosition(view)==0) {
            outRect.top = spacing;
        }
    }
}

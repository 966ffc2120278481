/*
 * Any exception thrown while laying out children is printed to the stack trace and not rethrown,
 * so RecyclerView carries on as if the layout pass had succeeded. With predictive animations off,
 * item animations play only after each layout pass instead of being predicted before it.
 */
package com.garmelix.doorbell.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * GridLayoutManager 关闭预测性动画，并捕获布局子项时抛出的异常
 */

public class NpaGridLayoutManager extends GridLayoutManager {


    public NpaGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public NpaGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}

/*
 * Turns raw touch events on a RecyclerView into per-item tap and long-press callbacks. Both touch
 * methods feed every event into one gesture detector. The detector calls the inner listener, which
 * finds the child view under the touch point and passes its ViewHolder to the hook methods. Those
 * hooks do nothing here.
 */
package com.garmelix.doorbell.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchHandler implements RecyclerView.OnItemTouchListener {
    private GestureDetectorCompat gestureDetector;
    private RecyclerView recyclerView;

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private GestureListener() {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Touches on gaps between children or past the last item find no child, so no callback
            // fires.
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (childView != null) {
                onSingleTapItem(recyclerView.getChildViewHolder(childView));
            }
            // Returns true, reporting the tap as handled even when no item was under it.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (childView != null) {
                onLongPressItem(recyclerView.getChildViewHolder(childView));
            }
        }
    }

    public ItemTouchHandler(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureListener());
    }

    /**
     * Does nothing here; a subclass overrides it to react to a tap on the given item.
     */
    public void onSingleTapItem(RecyclerView.ViewHolder viewHolder) {
    }

    public void onLongPressItem(RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Feeding every event to the detector while returning false lets it see whole gestures
        // without taking them from the RecyclerView, so scrolling and child clicks keep working.
        this.gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        this.gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}

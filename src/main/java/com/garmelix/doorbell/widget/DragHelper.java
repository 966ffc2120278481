/*
 * Lets a RecyclerView reorder its items by long-press drag and gives the lifted item visual
 * feedback. ItemTouchHelper calls getMovementFlags to get the allowed directions, onMove while
 * dragging, onSelectedChanged on pick-up and drop, and clearView when the gesture ends. Moves and
 * the end of a drag go out through DragCallback. The lifted view and its saved background are kept
 * in fields so the drop can undo the shrink and highlight applied at pick-up.
 */
package com.garmelix.doorbell.widget;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.garmelix.R;

public class DragHelper extends ItemTouchHelper.Callback {

    /**
     * Item view set by the last non-null onSelectedChanged; the release branch restores this view,
     * so it relies on an earlier pick-up having set it.
     */
    View selectedView = null;
    private Drawable originalBackground = null;
    private int originalBackgroundState = -1;
    private DragCallback listener;
    private ViewResetListener clearListener;

    public DragHelper(DragCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags;

        // Grid items may move to neighbours on either axis, list items only up and down; the swipe
        // flags of 0 turn swiping off.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }

        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Adapter positions are passed as they stand before the move; returning true reports the
        // move to ItemTouchHelper as done.
        int fromPosition = source.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        if (listener != null) {
            listener.onMove(fromPosition, toPosition);
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Only forwards the position; swipe flags are 0 and isItemViewSwipeEnabled returns false,
        // so these settings start no swipe.
        int pos = viewHolder.getAdapterPosition();
        if (listener != null) {
            listener.onItemSwiped(pos);
        }
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Dragging starts from a long press anywhere on an item, with no separate handle.
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // The original background is saved each time a non-idle state arrives for an item;
            // state 0 marks that the item had none.
            if (viewHolder != null) {
                Drawable background = viewHolder.itemView.getBackground();
                if (background == null) {
                    originalBackgroundState = 0;
                    originalBackground = null;
                } else {
                    originalBackground = background;
                }
            }
        }
        // ItemTouchHelper passes a holder when an item is picked up and null when it is released.
        // Pick-up shrinks the view to 80% over 200 ms and sets the selected drawable. Release
        // scales it back to full size and restores the saved background, which is null if the item
        // had none.
        if (viewHolder != null && viewHolder.itemView != null) {
            selectedView = viewHolder.itemView;
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f);
            //补间动画开始
            valueAnimator.start();
            selectedView.animate().scaleX(0.8f).scaleY(0.8f).setDuration(200).start();
            selectedView.setBackground(selectedView.getResources().getDrawable(R.drawable.billing_app_item_selected));
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f);
            //补间动画开始
            valueAnimator.start();
            selectedView.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
            selectedView.setBackground(originalBackground);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Resets any alpha that onChildDraw lowered during a swipe, then notifies the reset
        // listener before the drag callback.
        viewHolder.itemView.setAlpha(1f);
        if (clearListener != null) {
            clearListener.onReset();
        }
        if (listener != null) {
            listener.onItemCleared();
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fades the item as it slides out: a dX of -150 on a 300-pixel-wide item gives alpha 1
            // - 150/300 = 0.5; other states use the default drawing.
            float alpha = 1 - Math.abs(dX) / (viewHolder.itemView.getWidth());
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    public interface ViewResetListener {
        void onReset();
    }

    public interface DragCallback {
        void onItemSwiped(int position);

        void onItemCleared();

        void onMove(int from, int to);
    }
}

/*
 * Turns a row of two or more children into a swipe-to-reveal item by moving only the content
 * view's translationX, while the menu stays fixed behind it at the right edge.
 * onInterceptTouchEvent records the touch start and the content's offset at that moment, and
 * claims the gesture once it is clearly horizontal. onTouchEvent then drags from that saved offset
 * and, on release, hands off to open() or close(), which animate and notify.
 */
package com.garmelix.doorbell.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 左滑显示操作按钮的列表行：第一个子视图是藏在右侧的按钮区，最后一个子视图是行内容。
 * 向左拖动内容露出按钮区，松手时过半则打开，否则收回。打开、收回和拖动都会通知所在界面
 * （界面实现 SwipeListener 时）。
 */
public class SwipeView extends FrameLayout {

    public interface SwipeListener {
        void onSwipeOpened(SwipeView view);

        void onSwipeClosed(SwipeView view);

        void onSwipeMoved(SwipeView view);
    }

    /**
     * Distance in pixels, taken from the platform's scaled touch slop, that a finger must travel
     * sideways before a drag is claimed.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Content offset at touch-down, so dragging an open row starts from minus the menu width
     * instead of from zero.
     */
    private float startOffset;
    private boolean dragging = false;
    /**
     * Guards onSwipeClosed so it fires only when the row was open; open() notifies every time it
     * is called.
     */
    private boolean opened = false;

    public SwipeView(Context context) {
        this(context, null);
    }

    public SwipeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private SwipeListener listener() {
        // Only a context that implements SwipeListener gets callbacks; for any other context this
        // returns null and the callbacks are skipped.
        return getContext() instanceof SwipeListener ? (SwipeListener) getContext() : null;
    }

    private View content() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    private int menuWidth() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The buttons sit at the right edge, under the content
        if (getChildCount() > 1) {
            View menu = getChildAt(0);
            int width = menu.getMeasuredWidth();
            // For example, a 1080-pixel row with a 240-pixel menu puts the menu at 840 to 1080,
            // keeping its top and bottom.
            menu.layout(getWidth() - width, menu.getTop(), getWidth(), menu.getBottom());
        }
    }

    public void open() {
        if (content() == null) {
            return;
        }
        content().animate().translationX(-menuWidth()).setDuration(150).start();
        opened = true;
        if (listener() != null) {
            listener().onSwipeOpened(this);
        }
    }

    public void close() {
        if (content() == null) {
            return;
        }
        content().animate().translationX(0).setDuration(150).start();
        if (opened) {
            opened = false;
            if (listener() != null) {
                listener().onSwipeClosed(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = content() == null ? 0 : content().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A drag starts only past the slop and when the motion is more horizontal than
                // vertical. With slop 16, dx -20 and dy 5 starts it, while dx -20 and dy 30 leaves
                // the touch to the parent.
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        // Once dragging is true, returning true routes the rest of the gesture to onTouchEvent and
        // cancels it for the children.
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = content();
        if (content == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                // The offset is clamped to between minus the menu width and 0. With a 240-pixel
                // menu and startOffset 0, a move of -300 gives -240; an open row moved +100 gives
                // -140.
                float offset = Math.max(-menuWidth(), Math.min(0, startOffset + event.getX() - downX));
                content.setTranslationX(offset);
                if (listener() != null) {
                    listener().onSwipeMoved(this);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Past half the menu width the row opens: with a 240-pixel menu, a translation of
                // -130 opens and -100 closes.
                if (-content.getTranslationX() > menuWidth() / 2f) {
                    open();
                } else {
                    close();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}

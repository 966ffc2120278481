/*
 * Watches the decor view's global layouts and compares the visible window height with a stored
 * baseline. The first layout only records the baseline. After that, a shrink or growth beyond
 * 200px fires the callback and moves the baseline, while smaller changes leave it in place, so
 * drift is measured against the last accepted height.
 */
package keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的弹出和收起：窗口可见高度变化超过 200px 时认为键盘状态变了，回调键盘高度
 */
public class SoftKeyboardListener {

    public interface KeyboardCallback {
        void onKeyboardShown(int height);

        void onKeyboardHidden(int height);
    }

    private final View rootView;
    private int visibleHeight = 0;
    private KeyboardCallback callback;

    public SoftKeyboardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                rootView.getWindowVisibleDisplayFrame(frame);
                int height = frame.height();
                if (visibleHeight == 0) {
                    visibleHeight = height;
                    return;
                }
                // For example, a drop from 1920 to 1100 reports shown with 820. The baseline moves
                // even with no callback set, so a callback set later sees only changes after that.
                if (visibleHeight - height > 200) {
                    if (callback != null) {
                        callback.onKeyboardShown(visibleHeight - height);
                    }
                    visibleHeight = height;
                } else if (height - visibleHeight > 200) {
                    if (callback != null) {
                        callback.onKeyboardHidden(height - visibleHeight);
                    }
                    visibleHeight = height;
                }
            }
        });
    }

    public void setOnKeyboardListener(KeyboardCallback callback) {
        this.callback = callback;
    }
}

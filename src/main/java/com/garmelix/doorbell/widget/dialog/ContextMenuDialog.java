/*
 * Builds a popup menu in code on each show call: one white TextView per string, stacked vertically
 * on a rounded, translucent dark background. A click closes the popup and then reports the anchor,
 * the caller's position and the item index to the listener, while a long click asks the listener
 * whether it consumed the event. The popup opens below the anchor, either offset from its left
 * edge or with its right edge lined up with the anchor's. dismiss closes whichever popup was shown
 * last.
 */
package com.garmelix.doorbell.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 长按消息弹出的菜单：菜单项竖直排列，显示在被长按的视图旁边（对方消息在右侧，自己的消息在左侧）
 */
public class ContextMenuDialog {

    /**
     * Every callback has an empty default; a click or long click is delivered under both names.
     * The menu index is the third argument of the click callbacks.
     */
    public interface OnMenuItemListener {
        default void onMenuItemClick(View contextView, int position, int menuIndex) {
        }

        default void onItemClick(View contextView, int position, int menuIndex) {
        }

        default boolean onMenuItemLongClick(View itemView, View contextView, int menuIndex) {
            return false;
        }

        default boolean onItemLongClick(View itemView, View contextView, int menuIndex) {
            return false;
        }
    }

    private final Context context;
    /**
     * Holds only the popup from the latest show call; it is null until then, so dismiss does
     * nothing before the first show.
     */
    private PopupWindow popupWindow;

    public ContextMenuDialog(Context context) {
        this.context = context;
    }

    /**
     * @param x, y offsets from the anchor's left and bottom edges
     * @param isLeft true when the message is someone else's, so the menu opens on its right
     */
    public void show(final View anchor, final int position, float x, float y, List<String> menuItems,
                     boolean isLeft, final OnMenuItemListener listener) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#E6333333"));
        background.setCornerRadius(6 * density);
        layout.setBackground(background);
        for (int i = 0; i < menuItems.size(); i++) {
            final int menuIndex = i;
            final TextView item = new TextView(context);
            item.setText(menuItems.get(i));
            item.setTextColor(Color.WHITE);
            item.setTextSize(14);
            item.setGravity(Gravity.CENTER_VERTICAL);
            int padding = (int) (12 * density);
            item.setPadding(padding * 2, padding, padding * 2, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing before calling back matters: if the listener calls show again,
                    // the field then points at the new popup, and a dismiss after the callback
                    // would close that one.
                    dismiss();
                    if (listener != null) {
                        listener.onMenuItemClick(anchor, position, menuIndex);
                        listener.onItemClick(anchor, position, menuIndex);
                    }
                }
            });
            item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener == null) {
                        return false;
                    }
                    // Both long-click callbacks always run, onMenuItemLongClick first; the event
                    // counts as consumed if either returns true.
                    boolean consumed = listener.onMenuItemLongClick(item, anchor, menuIndex);
                    return listener.onItemLongClick(item, anchor, menuIndex) || consumed;
                }
            });
            layout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The popup is focusable and outside-touchable, so a tap outside it closes it.
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // Measured before showing, because the menu width is needed for the right-aligned offset
        // and the popup has not been laid out yet.
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int xOff = (int) x;
        if (!isLeft) {
            // For example, a 600 px wide anchor, a 200 px wide menu and x = 0 give xOff = 400, so
            // the menu's right edge meets the anchor's.
            xOff += anchor.getWidth() - layout.getMeasuredWidth();
        }
        popupWindow.showAsDropDown(anchor, xOff, (int) y);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}

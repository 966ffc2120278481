/*
 * Shows a bottom-anchored dialog with a title and a list of options, built in code on each call to
 * show. The shared instance keeps at most one dialog: show dismisses the previous one before
 * building a new one, and dismiss clears the reference. Taps go to the listener through
 * OptionAdapter. Nothing in this class closes the dialog on a tap, so the caller calls dismiss.
 */
package widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.OptionAdapter;

/**
 * 底部弹出的单选框：标题加选项列表。同一时间只显示一个，选中后由调用者关闭。
 */
public class OptionPicker {
    private static OptionPicker instance;
    private Dialog dialog;

    public static OptionPicker getInstance() {
        if (instance == null) {
            instance = new OptionPicker();
        }
        return instance;
    }

    public void show(Activity activity, String title, String[] options, int selectedIndex, OptionAdapter.Listener listener) {
        dismiss();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(16);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        // 14 dp converted to pixels and truncated: density 2.0 gives 28, density 2.625 gives 36.
        int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        layout.addView(titleView);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new OptionAdapter(options, selectedIndex, listener));
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        if (window != null) {
            // Anchors the window to the bottom edge at full width, with its height following the
            // content.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when not showing, so a dialog the user already closed is not kept.
        dialog = null;
    }
}

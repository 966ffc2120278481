/*
 * Shows a dimmed, centered dialog of fixed size with the battery-tips layout; its one button only
 * closes it, and nothing else is wired in the constructor.
 */
package com.garmelix.doorbell.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.widget.ToastUtils;

/**
 * 设备电量过低的提示框，布局与设备页的电量提示相同，点按钮关闭
 */
public class BatteryWarningDialog extends Dialog {

    public BatteryWarningDialog(Context context) {
        super(context, R.style.MyProgressDialogDimEnabled);
        setContentView(R.layout.dialog_battery_tips);
        // The window can be null, and then the size and gravity are left at the theme's defaults.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ToastUtils.dpToPx(280, context.getResources());
            params.height = ToastUtils.dpToPx(320, context.getResources());
            window.setAttributes(params);
            window.setGravity(Gravity.CENTER);
        }
        // The click only dismisses; callers get no callback for it.
        findViewById(R.id.dialog_battery_tips_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

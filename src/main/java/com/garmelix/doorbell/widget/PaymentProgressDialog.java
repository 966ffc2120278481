/*
 * Shows one shared payment progress dialog, 130 dp square, that the user cannot cancel by tapping,
 * and reports whether it is on screen. show, dismiss and isShowing all work through one static
 * dialog field, and show always dismisses the previous dialog first. The back key closes the
 * dialog and sends the ACTION_FINISH_ACTIVITY broadcast.
 */
package com.garmelix.doorbell.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravivia.garmelix.R;
import app.util.ScreenUtils;

public class PaymentProgressDialog {
    private static Dialog dialog;

    public static void dismiss() {
        try {
            // Only a dialog that is still showing is dismissed and cleared; one already closed,
            // for example by back, stays referenced until the next show replaces it.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {

        }
    }

    public static boolean isShowing() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * 显示支付进度框，按返回键时关闭并通知结束当前界面
     *
     * @param showText 提示文字资源，为0时不显示文字
     */
    public static void show(final Activity activity, int showText) {
        dismiss();
        // Uses its own style and layout; the rest of the setup matches the other progress dialogs.
        dialog = new Dialog(activity, R.style.ProgressPaymentDialog);
        dialog.setCancelable(false);
        LayoutInflater mInflater = activity.getLayoutInflater();
        View conentView = mInflater.inflate(R.layout.dialog_progress_payment, null);
        dialog.setContentView(conentView);
        TextView tv = (TextView) conentView.findViewById(R.id.progress_tv);
        if (showText == 0) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(showText);
        }

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = ScreenUtils.dpToPx(activity, 130f);
        params.width = ScreenUtils.dpToPx(activity, 130f);
        window.setAttributes(params);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Closes through the static field and leaves it set, so afterwards isShowing
                    // returns false and dismiss does nothing until the next show.
                    dialog.dismiss();
                    activity.sendBroadcast(new Intent("ACTION_FINISH_ACTIVITY"));
                    return true;
                } else {
                    return false; //默认返回 false
                }
            }
        });


        dialog.show();
    }


}

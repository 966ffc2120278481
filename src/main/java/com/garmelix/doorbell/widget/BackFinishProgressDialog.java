/*
 * Shows one shared progress dialog, 130 dp square, over an activity and turns the back key into a
 * request to close the screen. The static dialog field is the state that show and dismiss share.
 * Each show dismisses whatever the field holds, then builds, sizes and shows a new dialog.
 * Pressing back closes the dialog and sends the ACTION_FINISH_ACTIVITY broadcast; whatever
 * receives that action decides what finishes.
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

public class BackFinishProgressDialog {
    /**
     * Holds at most one dialog for the whole process; null means none is tracked.
     */
    private static Dialog dialog;

    public static void dismiss() {
        // Exceptions from dismiss are swallowed; if one is thrown, the field keeps the old
        // reference until the next show replaces it.
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * 显示进度框，按返回键时关闭并通知结束当前界面
     *
     * @param showText 提示文字资源，为0时不显示文字
     */
    public static void show(final Activity activity, int showText) {
        dismiss();
        dialog = new Dialog(activity, R.style.MyProgressDialog);
        // Not cancelable, so back does nothing by itself; the key listener below handles back
        // instead.
        dialog.setCancelable(false);
        LayoutInflater mInflater = activity.getLayoutInflater();
        View conentView = mInflater.inflate(R.layout.dialog_progress, null);
        dialog.setContentView(conentView);

        TextView tv = conentView.findViewById(R.id.progress_tv);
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
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // The dialog is dismissed here and the static field no longer holds it.
                    dialogInterface.dismiss();
                    // A later show may already have stored a newer dialog here, so the field is
                    // cleared only when it still holds this one.
                    if (dialog == dialogInterface) {
                        dialog = null;
                    }
                    activity.sendBroadcast(new Intent("ACTION_FINISH_ACTIVITY"));
                    // Returning true consumes the back key, so the dialog's default key handling
                    // does not run.
                    return true;
                } else {
                    return false; //默认返回 false
                }
            }
        });
        dialog.show();
    }


}

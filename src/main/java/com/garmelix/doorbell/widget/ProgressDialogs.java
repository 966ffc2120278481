/*
 * Offers several ways to show one shared progress dialog, 130 dp square, over an activity. The
 * variants differ in whether back or outside taps cancel it, whether text is shown, and whether
 * the background is dimmed. Every show variant first calls dismiss and then stores the new dialog
 * in the single static field, so only the newest dialog is tracked. dismiss clears the field even
 * when closing fails, and isShowing reports whether the tracked dialog is still on screen.
 */
package com.garmelix.doorbell.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravivia.garmelix.R;
import app.util.ScreenUtils;

public class ProgressDialogs {

    private static Dialog dialog;

    public static void dismiss() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {

        } finally {
            // Runs even if dismiss throws, so the field is always cleared.
            dialog = null;
        }

    }

    public static boolean isShowing() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * 显示进度框，可点击返回或外部取消
     *
     * @param showText 提示文字资源，为0时不显示文字
     */
    public static void show(Activity context, int showText) {
        // A null activity shows nothing and leaves any current dialog in place.
        if (context == null) return;
        dismiss();
        dialog = new Dialog(context, R.style.MyProgressDialog);
        // Back and outside taps both close this dialog without any callback, and the field keeps
        // the closed dialog until dismiss or the next show runs.
        dialog.setCancelable(true);
        LayoutInflater mInflater = context.getLayoutInflater();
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
        params.height = ScreenUtils.dpToPx(context, 130f);
        params.width = ScreenUtils.dpToPx(context, 130f);
        window.setAttributes(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 显示不可点击返回取消的进度框
     *
     * @param canceledOnTouchOutside 是否可点击外部取消
     */
    public static void show(Activity context, boolean canceledOnTouchOutside) {
        showWithTouchOutside(context, canceledOnTouchOutside);
    }

    /**
     * Back never cancels this dialog; the flag only decides whether outside taps do. The text view
     * is not touched, so it keeps the layout's own content.
     */
    public static void showWithTouchOutside(Activity context,
                                            boolean canceledOnTouchOutside) {
        if (context == null) return;
        dismiss();
        dialog = new Dialog(context, R.style.MyProgressDialog);
        dialog.setCancelable(false);
        LayoutInflater mInflater = context.getLayoutInflater();
        View conentView = mInflater.inflate(R.layout.dialog_progress, null);
        dialog.setContentView(conentView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = ScreenUtils.dpToPx(context, 130f);
        params.width = ScreenUtils.dpToPx(context, 130f);
        window.setAttributes(params);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }


    /**
     * 显示进度框并可以控制是否弹窗外部变暗
     *
     * @param showText               提示文字，为0时不显示文字
     * @param canceledOnTouchOutside 为true时弹窗外部变暗
     */
    public static void showDimmed(Activity context, int showText,
                                  Boolean canceledOnTouchOutside) {
        // There is no null check here, so the activity and the flag must both be non-null, because
        // the flag is unboxed below.
        dismiss();
        // The flag only picks the dimmed style or the plain one; cancelling on outside touch is
        // turned on below whatever the flag says.
        if (canceledOnTouchOutside) {
            dialog = new Dialog(context, R.style.MyProgressDialogDimEnabled);
        } else {
            dialog = new Dialog(context, R.style.MyProgressDialog);
        }

        if (dialog == null) {
            return;
        }
        dialog.setCancelable(true);
        LayoutInflater mInflater = context.getLayoutInflater();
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
        params.height = ScreenUtils.dpToPx(context, 130f);
        params.width = ScreenUtils.dpToPx(context, 130f);
        window.setAttributes(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}

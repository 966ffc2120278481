/*
 * Shows one modal progress dialog, 130 by 130 dp, kept in a static field so any caller can close
 * it through dismiss or dismissDialog.
 */
package com.garmelix.doorbell.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.StringRes;

import app.util.ScreenUtils;

import com.dravivia.garmelix.R;

public class LoadingHelper {

    private static Dialog dialog;

    public static void dismissDialog() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception ignored) {
        }
    }

    public static void dismiss() {
        dismissDialog();
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static void show(Activity activity, @StringRes int resId) {
        // A null activity is ignored, and any dialog already open is replaced rather than stacked.
        if (activity == null) {
            return;
        }
        dismissDialog();

        dialog = new Dialog(activity, R.style.MyProgressDialog);
        // Not cancelable and not closed by outside taps, so it stays until code dismisses it.
        dialog.setCancelable(false);

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_progress, null);
        dialog.setContentView(view);
        TextView progressTip = view.findViewById(R.id.progress_tv);
        // Passing 0 as resId hides the tip text and leaves the rest of the layout showing.
        if (resId == 0) {
            progressTip.setVisibility(View.GONE);
        } else {
            progressTip.setText(resId);
        }
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.height = ScreenUtils.dpToPx(activity, 130);
        params.width = ScreenUtils.dpToPx(activity, 130);
        dialogWindow.setAttributes(params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}

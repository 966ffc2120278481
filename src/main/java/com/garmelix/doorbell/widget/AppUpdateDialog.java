/*
 * Shows one app-update prompt at a time, kept in a static field so dismissDialog can close it from
 * anywhere. show closes any open prompt, fills in the title and text, sizes the window to 313 by
 * 480 dp and wires the close and update buttons, both of which end by dismissing. When
 * isForceUpdate is 1 the close button is hidden and both outside taps and the back key are
 * blocked, so the update button is the only way out.
 */
package com.garmelix.doorbell.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import app.util.ApiUrls;
import app.util.ScreenUtils;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;

public class AppUpdateDialog {

    private static Dialog dialog;

    /**
     * Any exception from dismiss is swallowed and the field is cleared, so repeated calls do
     * nothing.
     */
    public static void dismissDialog() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception ignored) {
        }
    }

    private static void onCloseClick(View v) {
        dismissDialog();
    }

    private static void onUpdateClick(Activity activity, View v) {
        DoorbellApplication.openStoreOrUrl(ApiUrls.downloadPageUrl, activity);
        dismissDialog();
    }

    public static void show(Activity activity, String title, String content, int isForceUpdate) {
        dismissDialog();

        dialog = new Dialog(activity, R.style.MyProgressDialogDimEnabled);
        dialog.setCancelable(false);

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_app_update, null);
        dialog.setContentView(view);

        ImageButton btnClose = view.findViewById(R.id.btn_close);
        btnClose.setOnClickListener((v) -> onCloseClick(v));
        Button btnGo = view.findViewById(R.id.btn_go);
        btnGo.setOnClickListener((v) -> onUpdateClick(activity, v));
        TextView titleView = view.findViewById(R.id.content_title);
        TextView contentView = view.findViewById(R.id.content);
        titleView.setText(title);
        contentView.setText(content);
        // INVISIBLE rather than GONE keeps the close button's space, so the layout does not shift.
        if (isForceUpdate == 1) {
            dialog.setCanceledOnTouchOutside(false);
            btnClose.setVisibility(View.INVISIBLE);
        } else {
            // Turning on outside-touch cancel also makes the dialog cancelable again, so back
            // presses and outside taps close it.
            dialog.setCanceledOnTouchOutside(true);
        }
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.height = ScreenUtils.dpToPx(activity, 480);
        params.width = ScreenUtils.dpToPx(activity, 313);
        dialogWindow.setAttributes(params);

        dialog.setOnKeyListener((di, keyCode, event) -> isBackKeyBlocked(isForceUpdate, di, keyCode, event));
        dialog.show();
    }

    private static boolean isBackKeyBlocked(int isForceUpdate, DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes back only for forced updates; false leaves back to the dialog's
        // normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isForceUpdate == 1) {
            return true;
        }
        return false;
    }
}

/*
 * Shows a single modal dialog holding a Wi-Fi name and password, with Close and Go buttons. The
 * dialog and its callback live in static fields, so at most one dialog is tracked at a time.
 * `show` stores the callback, closes any earlier dialog, inflates the layout, sizes the window and
 * blocks the Back key. Close dismisses the dialog. Go only runs the callback, which leaves
 * dismissal to the caller through `dismissDialog`.
 */
package com.garmelix.doorbell.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.util.ScreenUtils;

import com.dravivia.garmelix.R;

public class WifiConnector {
    /**
     * Set on each `show` call and kept after the dialog closes; the next `show` overwrites it.
     */
    private static ConnectCallback confirmListener;
    private static Dialog dialog;

    public interface ConnectCallback {
        void onConfirm();
    }

    public static void dismissDialog() {
        try {
            // The null check makes repeated calls harmless, and clearing the field makes
            // `isDialogShowing` report false afterwards.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            // Ignore failures while dismissing
        }
    }

    public static boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static void show(final Activity activity, String wifiName, String wifiPassword, ConnectCallback listener) {
        confirmListener = listener;
        // Closes the dialog from any earlier `show` before the field is overwritten, so no
        // previous dialog is left open and untracked.
        dismissDialog();
        dialog = new Dialog(activity, R.style.MyProgressDialogDimEnabled);
        // Touches outside the dialog do not close it, and Back is consumed by `onBackKey` below.
        dialog.setCancelable(false);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_confirm_wifi_info, null);
        dialog.setContentView(view);
        view.findViewById(R.id.btn_close).setOnClickListener(
                v -> onCloseClick(v)
        );
        TextView wifiNameText = view.findViewById(R.id.wifi_name_value);
        TextView wifiPasswordText = view.findViewById(R.id.wifi_password_value);
        wifiNameText.setText(wifiName);
        wifiPasswordText.setText(wifiPassword);
        view.findViewById(R.id.btn_go).setOnClickListener(
                v -> onGoClick(v)
        );
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Sizes are given in dp and converted to pixels, so the dialog keeps the same physical
        // size of 320 by 365 dp on any screen density.
        attributes.height = ScreenUtils.dpToPx(activity, 365.0f);
        attributes.width = ScreenUtils.dpToPx(activity, 320.0f);
        window.setAttributes(attributes);
        dialog.setOnKeyListener(
                (dialogInterface, keyCode, keyEvent) -> onBackKey(dialogInterface, keyCode, keyEvent)
        );
        dialog.show();
    }

    private static void onCloseClick(View view) {
        dismissDialog();
    }

    private static void onGoClick(View view) {
        // Does not dismiss the dialog; it stays open until `dismissDialog` is called.
        confirmListener.onConfirm();
    }

    private static boolean onBackKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Block Back key
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The key listener gets both the down and up events for Back, and returning true
            // consumes each of them, so the dialog can only close through Close or
            // `dismissDialog`.
            return true;
        }
        return false;
    }
}

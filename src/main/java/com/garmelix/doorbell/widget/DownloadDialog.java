/*
 * Shows one static download dialog that lists the rows of a caller-supplied adapter in a
 * RecyclerView, 320 dp wide. It is not cancelable and swallows the back key, so it stays until
 * code calls dismissDialog. The exit button only calls the callback's onDismiss, so closing is
 * left to the callback. isShowing reports whether the stored dialog is on screen.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.DownloadMsgAdapter;
import app.util.ScreenUtils;

import com.dravivia.garmelix.R;

public class DownloadDialog {

    public interface DownloadCallback {
        void onDismiss();
    }

    private static Dialog dialog;
    private static DownloadCallback downloadCallback;

    /**
     * Any exception from dismiss is ignored and the field is cleared, so a second call does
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

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static void show(Activity activity, DownloadMsgAdapter adapter, final DownloadCallback callback) {
        downloadCallback = callback;
        dialog = new Dialog(activity, R.style.MyProgressDialogDimEnabled);
        dialog.setCancelable(false);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_videos_download, null);
        dialog.setContentView(view);
        RecyclerView rvDownloadDetail = view.findViewById(R.id.list_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        // The decoration converts 1 dp to pixels, giving a thin gray line under each row except
        // the last visible one.
        rvDownloadDetail.addItemDecoration(new ColorDividerDecoration(activity, R.color.gray_divider, 1));
        rvDownloadDetail.setLayoutManager(linearLayoutManager);
        rvDownloadDetail.setAdapter(adapter);
        View exitBtn = view.findViewById(R.id.exit_btn);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing here closes the dialog; it stays open until dismissDialog is called.
                callback.onDismiss();
            }
        });

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = ScreenUtils.dpToPx(activity, 320);
        dialogWindow.setAttributes(params);

        dialog.setOnKeyListener((di, keyCode, event) -> isBackKey(di, keyCode, event));
        dialog.show();
    }

    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes every back press, so back never leaves the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }
}

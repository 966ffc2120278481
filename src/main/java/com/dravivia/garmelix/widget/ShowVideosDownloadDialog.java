/*
 * Shows a non-cancelable dialog that lists download items from the supplied adapter in a
 * RecyclerView with 1 dp dividers, and reports the exit button through a ConfirmClick callback.
 * The dialog is kept in a static field that closeProgressDialog and isProgressDialogShowing read,
 * and each show call replaces that reference.
 */
package com.dravivia.garmelix.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.adapter.HistoricalMsgDownloadAdapter;
import com.dravivia.garmelix.sth.DensityUtils;

public class ShowVideosDownloadDialog {
    private static Dialog mDialog;
    private static ConfirmClick mConfirmClick;

    public static void showProgressDialog(final Activity context, HistoricalMsgDownloadAdapter videosDownloadActivity, ConfirmClick confirmClick) {
        mConfirmClick = confirmClick;
        mDialog = new Dialog(context, R.style.MyProgressDialogDimEnabled);
        mDialog.setCancelable(false);
        View view = context.getLayoutInflater().inflate(R.layout.dialog_videos_download, null);
        mDialog.setContentView(view);
        RecyclerView list_view = view.findViewById(R.id.list_view);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        list_view.addItemDecoration(new SimpleDividerDecoration(context, R.color.gray_divider, 1));
        list_view.setLayoutManager(manager);
        list_view.setAdapter(videosDownloadActivity);
        View exit_btn = view.findViewById(R.id.exit_btn);
        // The exit button does not dismiss the dialog; it only calls the callback passed to this
        // method. Since the back key is also swallowed, closeProgressDialog is what closes it.
        exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmClick.confirmClick();
            }
        });
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Only the width is fixed, at 320 dp converted to pixels; the height stays as the window
        // defines it.
        int width = DensityUtils.dip2px(context, 320F);
        lp.width = width;
        window.setAttributes(lp);

        mDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        });

        mDialog.show();
    }

    /**
     * Implemented by the caller to react to the exit button.
     */
    public interface ConfirmClick {
        void confirmClick();
    }

    public static void closeProgressDialog() {
        try {
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        } catch (Exception exception) {
        }
    }

    public static boolean isProgressDialogShowing() {
        if (mDialog != null && mDialog.isShowing()) {
            return true;
        } else {
            return false;
        }
    }


}

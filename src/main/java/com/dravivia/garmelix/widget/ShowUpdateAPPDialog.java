/*
 * Shows a fixed-size dialog with the current and new app version and a button that opens the
 * download page, then closes the dialog. Only one dialog is kept in a static field, and each show
 * call first closes the previous one. With forceUpdate equal to 1, the close button, outside
 * touches and the back key are all unavailable, so the download button is the only way out.
 */
package com.dravivia.garmelix.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.sth.DensityUtils;
import com.dravivia.garmelix.sth.DoorBellConfig;

public class ShowUpdateAPPDialog {
    private static Dialog mDialog;
    public static void showProgressDialog(final Activity context, String currentAPPVersion, String newAPPVersion, int forceUpdate) {
        closeProgressDialog();
        mDialog = new Dialog(context,R.style.MyProgressDialogDimEnabled);
        mDialog.setCancelable(false);
        View view = context.getLayoutInflater().inflate(R.layout.dialog_app_update, null);
        mDialog.setContentView(view);
        ImageButton close = view.findViewById(R.id.close);
        close.setOnClickListener(v->{
            closeProgressDialog();
        });
        Button go = view.findViewById(R.id.btn_go);
        go.setOnClickListener(v->{
            DoorbellApplication.openUrl(DoorBellConfig.DOWNLOAD_UPDATE_URL,context);
            closeProgressDialog();
        });
        TextView content_title = view.findViewById(R.id.content_title);
        TextView content = view.findViewById(R.id.content);
        content_title.setText(currentAPPVersion);
        content.setText(newAPPVersion);
        // INVISIBLE rather than GONE keeps the space the close button occupied.
        if (forceUpdate == 1){
            mDialog.setCanceledOnTouchOutside(false);
            close.setVisibility(View.INVISIBLE);
        }else {
            mDialog.setCanceledOnTouchOutside(true);
        }
        // Both sizes are given in dp and converted to pixels, so the dialog is 313 by 480 dp on
        // any screen density.
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int height = DensityUtils.dip2px(context,480);
        lp.height = height;
        int width = DensityUtils.dip2px(context,313);
        lp.width = width;
        window.setAttributes(lp);

        mDialog.setOnKeyListener((dialog, keyCode, event) -> {
            // Back is blocked only for forced updates; other keys and non-forced back presses fall
            // through to the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && forceUpdate == 1) {
                return true;
            }
            return false;
        });
        mDialog.show();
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

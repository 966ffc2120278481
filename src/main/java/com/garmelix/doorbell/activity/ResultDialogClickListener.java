/*
 * Handles the OK button of the share result dialog. It dismisses the stored dialog and finishes
 * the owning AddDeviceList activity only when the message shown was share_success.
 */
package com.garmelix.doorbell.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dravivia.garmelix.R;

class ResultDialogClickListener implements DialogInterface.OnClickListener {
    final AlertDialog dialog;
    final ShareResultDialog owner;

    ResultDialogClickListener(ShareResultDialog owner, AlertDialog dialog){
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.dismiss();
        if (R.string.share_success == this.owner.messageRes) {
            this.owner.activity.finish();
        }
    }
}

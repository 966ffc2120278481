/*
 * Handles the OK button of the share result dialog. It dismisses the dialog and finishes the
 * owning activity only when the message is share_success, so error dialogs leave the picker open.
 */
package com.garmelix.doorbell.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dravivia.garmelix.R;

class DismissAndFinishListener implements DialogInterface.OnClickListener {
    final ResultDialogTask task;
    final AlertDialog dialog;
    DismissAndFinishListener(ResultDialogTask task, AlertDialog dialog) {
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.dismiss();
        if (R.string.share_success
                == task.messageResId) {
            task.activity.finish();
        }
    }
}

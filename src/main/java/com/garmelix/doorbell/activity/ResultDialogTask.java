/*
 * Builds and shows the share result dialog, titled with the message resource and holding one OK
 * button, when showResultDialog posts it to the UI thread. DismissAndFinishListener reads its
 * activity and messageResId to decide whether OK finishes the activity.
 */
package com.garmelix.doorbell.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dravivia.garmelix.R;

class ResultDialogTask implements Runnable {
    final AddDeviceListBak activity;
    final int messageResId;
    ResultDialogTask(AddDeviceListBak aty,
                     int messageResId) {
        this.activity = aty;
        this.messageResId = messageResId;
    }

    @Override
    public void run() {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle(messageResId);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                activity.getString(R.string.OK),
                new DismissAndFinishListener(this, dialog));
        dialog.show();
    }
}

/*
 * A runnable that builds and shows an AlertDialog titled with the share result message and a
 * single OK button handled by ResultDialogClickListener. That listener reads messageRes and
 * activity back from this object to decide whether to finish.
 */
package com.garmelix.doorbell.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dravivia.garmelix.R;

class ShareResultDialog implements Runnable {
    final int messageRes;
    final AddDeviceList activity;

    ShareResultDialog(AddDeviceList activity, int messageRes) {
        this.activity = activity;
        this.messageRes = messageRes;
    }

    @Override
    public void run() {
        AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
        alertDialog.setTitle(this.messageRes);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.OK), new ResultDialogClickListener(this, alertDialog));
        alertDialog.show();
    }
}

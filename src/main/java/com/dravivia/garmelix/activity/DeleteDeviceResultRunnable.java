/*
 * Runs once a device delete request returns a result code. It closes the shared progress dialog,
 * then either shows a success toast and finishes the given activity or shows a network error toast
 * and leaves the activity open.
 */
package com.dravivia.garmelix.activity;

import android.widget.Toast;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.widget.ProgressDialogForHisSDcard;

/**
 * delete Device
 */
class DeleteDeviceResultRunnable implements Runnable {

    /**
     * Result code of the delete request; only 0 counts as success.
     */
    final int res;
    final DeviceSigleProperties activity;

    DeleteDeviceResultRunnable(final DeviceSigleProperties activity, final int res) {
        this.activity = activity;
        this.res = res;
    }


    @Override
    public void run() {
        ProgressDialogForHisSDcard.closeProgressDialog();
        if (0 == res) {
            Toast.makeText(activity.getApplicationContext(),
                    R.string.device_delete_succ, Toast.LENGTH_LONG).show();
            activity.finish();
        } else
            Toast.makeText(activity.getApplicationContext(),
                    R.string.net_error, Toast.LENGTH_LONG).show();
    }
}

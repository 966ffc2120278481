/*
 * Runnable that reports a delete result for DeviceNewInfoFrag: it dismisses the progress dialog,
 * then a res of 0 gives a success toast and ends the host activity, while any other value gives a
 * network-error toast.
 */
package com.dravivia.garmelix.fragment;

import android.widget.Toast;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.fragment.DeviceNewInfoFrag;
import com.garmelix.doorbell.widget.ProgressDialogs;

class DeviceNewInfoFrag$3 implements Runnable {
    final DeviceNewInfoFrag fragment;
    final int res;

    DeviceNewInfoFrag$3(DeviceNewInfoFrag fragment, int res) {
        this.fragment = fragment;
        this.res = res;
    }

    @Override
    public void run() {
        ProgressDialogs.dismiss();
        if (this.res == 0) {
            Toast.makeText(this.fragment.getActivity(), R.string.device_delete_succ, Toast.LENGTH_LONG).show();
            this.fragment.getActivity().finish();
            return;
        }
        Toast.makeText(this.fragment.getActivity(), R.string.net_error, Toast.LENGTH_LONG).show();
    }
}

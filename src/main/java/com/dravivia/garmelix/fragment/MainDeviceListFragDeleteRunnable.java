/*
 * Reports the result of a device delete on the list fragment. It clears owner's mSNForDelete and
 * closes the progress dialog, then shows a success Toast when res is 0 or a failure Toast for any
 * other value. It shows Toasts, so it must run on a Looper thread.
 */
package com.dravivia.garmelix.fragment;

import android.widget.Toast;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.widget.ProgressDialog;

class MainDeviceListFragDeleteRunnable implements Runnable {
	final int res;
	final MainDeviceListFrag owner;

	MainDeviceListFragDeleteRunnable( final MainDeviceListFrag owner, final int res ) {
		this.owner = owner;
		this.res = res;
	}

	@Override
	public void run() {
		owner.mSNForDelete = "";
		ProgressDialog.closeProgressDialog();
		if ( res == 0 ) {
			Toast.makeText( owner.getContext(), R.string.device_delete_succ, Toast.LENGTH_LONG ).show();
		} else {
			Toast.makeText( owner.getContext(), R.string.message_delete_fault, Toast.LENGTH_LONG ).show();
		}
	}
}

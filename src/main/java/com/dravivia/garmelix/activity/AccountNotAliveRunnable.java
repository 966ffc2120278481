/*
 * LoginResultCallback posts this for resultCode 10016, 100 ms after closing the progress dialog.
 * It shows a long toast, then opens the activation-waiting dialog for the username with 1 as the
 * second argument.
 */
package com.dravivia.garmelix.activity;

import android.widget.Toast;

import com.dravivia.garmelix.R;

class AccountNotAliveRunnable implements Runnable {
    final LoginResultCallback owner;
    final String username;

    AccountNotAliveRunnable(final LoginResultCallback owner, final String username) {
        this.owner = owner;
        this.username = username;
    }

    public void run() {
        Toast.makeText(this.owner.activity, R.string.account_no_alive, Toast.LENGTH_LONG).show();
        this.owner.activity.showWaitingActivateDialog(this.username, 1);
    }
}

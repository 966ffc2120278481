/*
 * Runs on the registration screen once the server reports the account already exists. It closes
 * the progress dialog, shows a long toast and copies the username into the login email field so
 * the user can sign in at once.
 */
package com.dravivia.garmelix.activity;

import android.widget.Toast;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.widget.ProgressDialog;

class AccountExistRunnable implements Runnable {
    final RegisterOrLogin activity;
    final String username;

    AccountExistRunnable(final RegisterOrLogin activity, final String username) {
        this.activity = activity;
        this.username = username;
    }

    public void run() {
        ProgressDialog.closeProgressDialog();
        Toast.makeText(activity, R.string.account_exist, Toast.LENGTH_LONG).show();
        this.activity.mEmailForLogin.setText(this.username);
    }
}

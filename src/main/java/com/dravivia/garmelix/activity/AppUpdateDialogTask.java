/*
 * Shows the app-upgrade dialog on a Devices screen when run. The title is a localized string
 * followed by the version in parentheses, and the stored content is passed as the dialog body.
 */
package com.dravivia.garmelix.activity;

import app.util.ActivityStack;
import app.util.DebugLog;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.activity.Devices;
import com.garmelix.doorbell.widget.AppUpdateDialog;

class AppUpdateDialogTask implements Runnable {
    final Devices devices;
    final String version;
    final String content;

    AppUpdateDialogTask(Devices devices, String version, String content) {
        this.devices = devices;
        this.version = version;
        this.content = content;
    }

    @Override
    public void run() {
        // Posted tasks can run after the user has moved on, so the dialog is skipped unless
        // Devices is still the activity on top of the stack.
        if (ActivityStack.getInstance().getCurrentActivity() instanceof Devices) {
            DebugLog.logDebug("APPUpdateUtil", "show app update dialog");
            AppUpdateDialog.show(devices, devices.getResources().getString(R.string.app_need_upgrade) + "(" + version + ")", content, 0);
        }
    }
}

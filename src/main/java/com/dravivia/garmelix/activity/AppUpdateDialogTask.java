package com.dravivia.garmelix.activity;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.sth.ActManager;
import com.dravivia.garmelix.sth.LogUtil;
import com.dravivia.garmelix.widget.ShowUpdateAPPDialog;

/**
 * Deferred step that shows the app-update prompt on the Devices screen, using the version and
 * content captured at creation.
 */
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
        // The dialog is shown only if Devices is the current activity at run time. Otherwise the
        // prompt is dropped, with no retry.
        if (ActManager.getActManager().currentActivity() instanceof Devices) {
            LogUtil.d("APPUpdateUtil", "show app update dialog");
            // The title appends the version in parentheses: with version "2.1.0" it becomes the
            // app_need_upgrade text followed by "(2.1.0)".
            ShowUpdateAPPDialog.showProgressDialog(devices, devices.getResources().getString(R.string.app_need_upgrade) + "(" + version + ")", content, 0);
        }
    }
}

/*
 * Closes the shared progress dialog when a message with what 1 arrives and ignores every other
 * code.
 */
package com.dravivia.garmelix.fragment

import android.os.Handler
import android.os.Message

import com.dravivia.garmelix.widget.ProgressDialog

internal class SetPIRForHumanDetectionMonitorType6NewHandler : Handler() {
    override fun handleMessage(msg: Message) {
        if (msg.what == 1) {
            ProgressDialog.closeProgressDialog()
        }
    }
}

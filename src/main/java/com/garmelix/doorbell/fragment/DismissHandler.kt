/*
 * Dismisses the shared ProgressDialogs dialog on messages whose what is 1; all other messages are
 * ignored.
 */
package com.garmelix.doorbell.fragment

import android.os.Handler
import android.os.Message
import com.garmelix.doorbell.widget.ProgressDialogs

 class DismissHandler : Handler() {

    override fun handleMessage( msg: Message) {
        when (msg.what) {
            1 -> {
                ProgressDialogs.dismiss()
            }
        }
    }
}

/*
 * Dismisses the progress dialog only for messages whose what is 1; all other messages are ignored.
 */
package com.garmelix.doorbell.fragment

import android.os.Handler
import android.os.Message
import com.garmelix.doorbell.widget.ProgressDialogs

class NewType6DismissHandler : Handler() {

    override fun handleMessage(msg: Message) {
        if (msg.what == 1) {
            ProgressDialogs.dismiss()
        }
    }
}

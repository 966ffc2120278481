/*
 * A Handler bound to the creating thread's looper whose handleMessage only defers to the base
 * Handler.
 */
package com.dravivia.onlinehelp.presenter

import android.os.Handler
import android.os.Message

class CustomerServiceCenterHandler : Handler() {
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
    }
}

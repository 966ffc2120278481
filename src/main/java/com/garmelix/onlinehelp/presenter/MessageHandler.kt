/*
 * A Handler subclass whose handleMessage adds nothing to the base Handler behavior.
 */
package com.garmelix.onlinehelp.presenter

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message

@SuppressLint("HandlerLeak")
internal class MessageHandler : Handler() {
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
    }
}

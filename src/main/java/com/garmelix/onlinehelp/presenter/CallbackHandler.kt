/*
 * Passes every message straight to the base Handler and adds no handling of its own.
 */
package com.garmelix.onlinehelp.presenter

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message

@SuppressLint("HandlerLeak")
class CallbackHandler : Handler() {
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
    }
}

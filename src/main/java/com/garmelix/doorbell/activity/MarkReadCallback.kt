/*
 * Handles the server reply to a mark-as-read request: when the call and the JSON resultCode both
 * report 0, each listed unread message is found in the login screen's messages by equality,
 * flagged with setIsRead(1), and the adapter is refreshed on the UI thread.
 */
package com.garmelix.doorbell.activity

import app.api.ValueListener
import com.garmelix.doorbell.bean.BeforeLoginMessage
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class MarkReadCallback(private val unread: Ref.ObjectRef<ArrayList<BeforeLoginMessage>>, private val login: CustomerServiceForSignInLogin) : ValueListener {
    override fun onChange(resultCode: Int, data: Any?) {
        if (resultCode == 0) {
            try {
                // Data that is not a JSONObject throws here and is dropped by the empty catch,
                // leaving every message unchanged.
                val reply = data as JSONObject
                if (reply.has("resultCode") && reply.getInt("resultCode") == 0) {
                    val count = unread.element.size
                    for (i in 0 until count) {
                        val index = login.messages.indexOf(unread.element[i])
                        if (index > -1) {
                            login.messages[index].setIsRead(1)
                        }
                    }
                    login.runOnUiThread { login.messagesAdapter.notifyDataSetChanged() }
                }
            } catch (e: Exception) {
            }
        }
    }
}

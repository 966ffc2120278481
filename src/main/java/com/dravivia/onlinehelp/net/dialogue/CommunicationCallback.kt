/*
 * Callback for a communication result: a SUCCESS or FAIL code with JSON that can be null.
 */
package com.dravivia.onlinehelp.net.dialogue

import org.json.JSONObject

interface CommunicationCallback {
    fun onResult(result: Int, jsonObject: JSONObject?)

    companion object {
        const val SUCCESS = 0
        const val FAIL = -1
    }
}

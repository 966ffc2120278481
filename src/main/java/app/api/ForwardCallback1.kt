/*
 * Relays response events to a ValueListener, sending -1 with null on completion and 0 with the
 * whole response.
 */
package app.api

import org.json.JSONObject

class ForwardCallback1(private val listener: app.api.ValueListener) : ResponseListener {
    override fun onComplete() {
        listener.onChange(-1, null)
    }

    override fun onResponse2(jsonObject: JSONObject) {
        listener.onChange(0,jsonObject)
    }
}

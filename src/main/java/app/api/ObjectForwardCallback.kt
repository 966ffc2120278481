/*
 * Adapts a ResponseListener to a ValueListener: success forwards the whole reply with 0,
 * onComplete sends -1.
 */
package app.api

import org.json.JSONObject

class ObjectForwardCallback internal constructor(
    private val listener: ValueListener,
) : ResponseListener {
    override fun onResponse2(jsonObject: JSONObject) {
        listener.onChange(0, jsonObject)
    }

    override fun onComplete() {
        listener.onChange(-1, null)
    }
}

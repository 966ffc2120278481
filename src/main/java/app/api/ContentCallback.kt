/*
 * Relays response events to a ValueListener, sending -1 with null on completion and 0 with the
 * response's "content" object.
 */
package app.api

import org.json.JSONObject

class ContentCallback(private val listener: app.api.ValueListener) : ResponseListener {
    override fun onComplete() {
        listener.onChange(-1, null)
    }

    override fun onResponse2(jsonObject: JSONObject) {
        val json = jsonObject.getJSONObject("content")
        listener.onChange(0,json)
    }
}

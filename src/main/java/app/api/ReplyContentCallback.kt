/*
 * Adapts a ResponseListener to a ValueListener: success passes the "content" object with code 0,
 * onComplete passes -1.
 */
package app.api

import org.json.JSONObject

class ReplyContentCallback internal constructor(
    private val listener: ValueListener,
) : ResponseListener {
    override fun onResponse2(jsonObject: JSONObject) {
        listener.onChange(0, jsonObject.getJSONObject("content"))
    }

    override fun onComplete() {
        listener.onChange(-1, null)
    }
}

/*
 * Reports -1 with null on onComplete and 0 with null on any response, discarding the JSONObject.
 */
package app.api

import org.json.JSONObject

class NullResultListener2(private val listener: ValueListener) : ResponseListener {
    override fun onComplete() {
        listener.onChange(-1, null)
    }

    override fun onResponse2(jsonObject: JSONObject) {
        listener.onChange(0, null)
    }
}

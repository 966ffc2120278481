/*
 * Reports -1 on onComplete and 0 with the response's "content" object, which getJSONObject
 * requires to be present.
 */
package app.api

import org.json.JSONObject

class UnwrapContentObjectListener2(private val listener: ValueListener) : ResponseListener {
    override fun onComplete() {
        listener.onChange(-1, null)
    }

    override fun onResponse2(jsonObject: JSONObject) {
        listener.onChange(0, jsonObject.getJSONObject("content"))
    }
}

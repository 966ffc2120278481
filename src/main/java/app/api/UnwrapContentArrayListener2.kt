/*
 * Reports -1 on onComplete and passes the response's "content" array with code 0; getJSONArray
 * throws JSONException otherwise.
 */
package app.api

import org.json.JSONObject

class UnwrapContentArrayListener2(private val listener: ValueListener) : ResponseListener {
    override fun onComplete() {
        listener.onChange(-1, null)
    }

    override fun onResponse2(jsonObject: JSONObject) {
        listener.onChange(0, jsonObject.getJSONArray("content"))
    }
}

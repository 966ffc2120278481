/*
 * onComplete reports -1 with null; a response reports 0 with its "content" JSONObject, and
 * JSONException is thrown if absent.
 */
package app.api

import org.json.JSONObject

class UnwrapContentObjectListener7(private val listener: ValueListener) : ResponseListener {
    override fun onComplete() {
        listener.onChange(-1, null)
    }

    override fun onResponse2(jsonObject: JSONObject) {
        val content = jsonObject.getJSONObject("content")
        listener.onChange(0, content)
    }
}

/*
 * onComplete reports -1 with null; a response reports 0 with its "content" JSONArray, which
 * org.json throws for if missing.
 */
package app.api

import org.json.JSONObject

class UnwrapContentArrayListener(private val listener: ValueListener) : ResponseListener {
    override fun onComplete() {
        listener.onChange(-1, null)
    }

    override fun onResponse2(jsonObject: JSONObject) {
        val content = jsonObject.getJSONArray("content")
        listener.onChange(0, content)
    }
}

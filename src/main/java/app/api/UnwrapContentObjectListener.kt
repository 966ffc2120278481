/*
 * onComplete does nothing here; a response reports 0 with its "content" JSONObject, which
 * getJSONObject requires to exist.
 */
package app.api

import org.json.JSONObject

class UnwrapContentObjectListener(private val listener: ValueListener) : ResponseListener {
    override fun onComplete() {

    }

    override fun onResponse2(jsonObject: JSONObject) {
        val content = jsonObject.getJSONObject("content")
        listener.onChange(0, content)
    }
}

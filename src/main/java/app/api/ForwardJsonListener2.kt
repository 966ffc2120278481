/*
 * onComplete reports -1 and no value; onResponse2 hands the received JSONObject over with code 0.
 */
package app.api

import org.json.JSONObject

class ForwardJsonListener2(private val listener: ValueListener) : ResponseListener {
    override fun onComplete() {
        listener.onChange(-1, null)
    }

    override fun onResponse2(jsonObject: JSONObject) {
        listener.onChange(0, jsonObject)
    }
}

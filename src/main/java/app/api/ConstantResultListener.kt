/*
 * onComplete reports -1 with null; every response reports 0 with the fixed string "1", and the
 * body is ignored.
 */
package app.api

import org.json.JSONObject

class ConstantResultListener(private val listener: ValueListener) : ResponseListener {
    override fun onComplete() {
        listener.onChange(-1, null)
    }

    override fun onResponse2(jsonObject: JSONObject) {
        listener.onChange(0, "1")
    }
}

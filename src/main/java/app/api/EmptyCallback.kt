/*
 * A ResponseListener whose success and completion callbacks both do nothing.
 */
package app.api

import org.json.JSONObject

class EmptyCallback internal constructor() : ResponseListener {
    override fun onResponse2(jsonObject: JSONObject) = Unit

    override fun onComplete() = Unit
}

/*
 * Both ResponseListener callbacks have empty bodies, so each event is dropped without any effect.
 */
package app.api

import org.json.JSONObject

class NoOpListener : ResponseListener {
    override fun onComplete() {

    }

    override fun onResponse2(jsonObject: JSONObject) {

    }
}

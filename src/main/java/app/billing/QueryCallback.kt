/*
 * Handles the server's answer to an order-status query by appending a failure or success marker to
 * the shared result holder. On a zero resultCode, a non-empty content array clears the device's
 * stored press-purchase state, while an empty array submits the order through reportRenewOrder.
 */
package app.billing

import app.api.ValueListener
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

internal class QueryCallback(
    private val result: Ref.ObjectRef<String>,
    private val devicesPresenter: DevicesPresenter2,
    private val sn: String,
    private val purchaseToken: String,
    private val productId: String,
    private val price: String,
    private val charPrice: String,
) : ValueListener {
    override fun onChange(i: Int, `object`: Any?) {
        if (i == -1) {
            result.element += "失败"
        } else {
            try {
                result.element += "成功"
                val responseJson = `object` as JSONObject
                // A missing resultCode becomes -1, which skips both actions, and a cast or JSON
                // error is caught and ignored.
                val responseCode = if (responseJson.has("resultCode")) responseJson.getInt("resultCode") else -1
                if (responseCode == 0) {
                    if (responseJson.has("content")) {
                        val subscriberInfoData = responseJson.get("content") as JSONArray
                        if (subscriberInfoData.length() > 0) {
                            devicesPresenter.clearLastPressPurchase(devicesPresenter.context, sn)
                        } else {
                            devicesPresenter.reportRenewOrder(sn, purchaseToken, productId, price, charPrice)
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }
}

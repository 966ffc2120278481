/*
 * Matches unconfirmed orders against a Google Play purchase-history result. Instead of reporting
 * directly, it asks the presenter to check each matched order's status through checkOrderStatus.
 * For every order it scans the parsed records and stops at the first whose productId equals the
 * order's sku. Log lines go to logBuffer only while the presenter is checking unconfirmed orders,
 * and no broadcast is sent on any path.
 */
package app.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.garmelix.doorbell.bean.UnconfirmedOrder
import org.json.JSONObject

internal class RestoreOrderCallback(
    private val unconfirmedOrders: List<UnconfirmedOrder>?,
    private val devicesPresenter: DevicesPresenter2,
) : PurchaseHistoryResponseListener {
    override fun onPurchaseHistoryResponse(billingResult: BillingResult, list: List<PurchaseHistoryRecord>?) {
        if (list != null) {
            if (unconfirmedOrders != null && unconfirmedOrders.size > 0) {
                var googleOrder: String? = null
                // Becomes true once any order matches, so the no-match line is logged only when no
                // order found a record at all.
                var find = false
                val orderBuf = StringBuffer()
                val googleOrderBuf = StringBuffer()
                for (unconfirmedOrder in unconfirmedOrders) {
                    // Entries are appended with no separator between orders, and orders lacking a
                    // serial number or sku are still listed.
                    orderBuf.append(unconfirmedOrder.deviceSN).append("_").append(unconfirmedOrder.sku)
                    for (purchaseHistoryRecord in list) {
                        val purchase = purchaseHistoryRecord.originalJson
                        if (unconfirmedOrder.deviceSN != null && unconfirmedOrder.sku != null) {
                            val json = JSONObject(purchase)
                            if (json.has("productId") && json.has("purchaseToken")) {
                                val productId = json.get("productId")
                                val token = json.get("purchaseToken")
                                googleOrderBuf.append(productId)
                                if (productId != null && token != null && unconfirmedOrder.sku == productId) {
                                    devicesPresenter.checkOrderStatus(unconfirmedOrder.deviceSN, token.toString(), productId.toString(),
                                        unconfirmedOrder.charPrice, unconfirmedOrder.price)
                                    find = true
                                    break
                                }
                            }
                        }
                    }
                }
                if (!find) {
                    googleOrder = "从google查到了，但是没有匹配的订单号:" + orderBuf + "," + googleOrderBuf
                    if (devicesPresenter.isCheckingUnconfirmed()) {
                        devicesPresenter.logBuffer += ("\n" + googleOrder)
                    }
                }
                return
            }
        }

        // Reached when the history list is null or there are no unconfirmed orders.
        if (devicesPresenter.isCheckingUnconfirmed()) {
            devicesPresenter.logBuffer += "\n没有从google查到数据"
        }
    }
}

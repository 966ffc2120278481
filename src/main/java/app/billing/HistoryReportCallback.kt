/*
 * Matches locally held unconfirmed orders against a Google Play purchase-history result and
 * reports each match to the server. For each order it parses every record's original JSON. At the
 * first record whose productId equals the order's sku, it puts a new Device with that serial
 * number on the presenter and calls reportRenewOrder with the record's purchase token. Progress
 * goes to the presenter's logBuffer, and every path ends by broadcasting a DEVICE_REPORT_HISTORY
 * intent.
 */
package app.billing

import android.content.Intent
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.garmelix.doorbell.bean.Device
import com.garmelix.doorbell.bean.UnconfirmedOrder
import org.json.JSONObject

internal class HistoryReportCallback(
    private val unconfirmedOrders: List<UnconfirmedOrder>?,
    private val devicesPresenter: DevicesPresenter2,
) : PurchaseHistoryResponseListener {
    override fun onPurchaseHistoryResponse(billingResult: BillingResult, list: List<PurchaseHistoryRecord>?) {
        if (list != null) {
            // A null history list, or a null or empty order list, skips matching and falls through
            // to the not-found log line and broadcast at the end.
            if (unconfirmedOrders != null && unconfirmedOrders.size > 0) {
                // Stays null until a match is reported, and that is what decides whether the
                // no-match line is logged.
                var googleOrder: String? = null
                val orderBuf = StringBuffer()
                val googleOrderBuf = StringBuffer()
                for (unconfirmedOrder in unconfirmedOrders) {
                    orderBuf.append(unconfirmedOrder.deviceSN).append("_").append(unconfirmedOrder.sku).append("!!")
                    for (purchaseHistoryRecord in list) {
                        val purchase = purchaseHistoryRecord.originalJson
                        if (unconfirmedOrder.deviceSN != null && unconfirmedOrder.sku != null) {
                            val json = JSONObject(purchase)
                            if (json.has("productId") && json.has("purchaseToken")) {
                                val productId = json.get("productId")
                                val token = json.get("purchaseToken")
                                // Appended for every record on every order, so two orders that
                                // match nothing, checked against three records that each carry
                                // productId and purchaseToken, leave six product IDs here.
                                googleOrderBuf.append(productId)
                                orderBuf.append("!!")
                                if (productId != null && token != null && unconfirmedOrder.sku == productId) {
                                    // Exceptions from building the device or reporting are
                                    // dropped, so the match is still logged and the loops go on.
                                    try {
                                        val device = Device()
                                        device.sn = unconfirmedOrder.deviceSN
                                        val curCharPrice = unconfirmedOrder.charPrice
                                        val curPrice = unconfirmedOrder.price

                                        devicesPresenter.device = device
                                        devicesPresenter.reportRenewOrder(unconfirmedOrder.deviceSN, token.toString(), productId.toString(),
                                            curPrice,
                                            curCharPrice
                                        )
                                    } catch (e: Exception) {
                                    }

                                    googleOrder = ("有没有上报的订单，从google查到了，并且上报了" + unconfirmedOrder.deviceSN
                                            + ",产品ID:" + productId)
                                    devicesPresenter.logBuffer += ("\n" + googleOrder)

                                    // Ends only the record loop, so later orders are still
                                    // matched.
                                    break
                                }
                            }
                        }
                    }
                }

                // Written only when no match was reported, adding a "no match" line with the
                // collected orders and product IDs.
                if (googleOrder == null) {
                    googleOrder = "有没有上报的订单，从google查到了，但是没有匹配的订单号:" + orderBuf + "," + googleOrderBuf
                    devicesPresenter.logBuffer += ("\n" + googleOrder)
                }
                // Returning after this broadcast keeps the fallback broadcast below from also
                // firing.
                val e = Intent()
                e.action = "DEVICE_REPORT_HISTORY"
                devicesPresenter.context.sendBroadcast(e)
                return
            }
        }
        devicesPresenter.logBuffer += "\n有没有上报的订单，但是没有从google查到"
        val e = Intent()
        e.action = "DEVICE_REPORT_HISTORY"
        devicesPresenter.context.sendBroadcast(e)
    }
}

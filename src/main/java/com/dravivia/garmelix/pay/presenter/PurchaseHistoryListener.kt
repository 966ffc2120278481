/*
 * Matches Play Billing purchase history records against orders the app still holds as unconfirmed,
 * and passes each match to the presenter for logging. For every order, the records are scanned in
 * list order. Each record's JSON is parsed for productId and purchaseToken, and the first record
 * whose productId equals the order's sku is reported together with the order's deviceSN.
 */
package com.dravivia.garmelix.pay.presenter

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.dravivia.garmelix.bean.UnconfirmedOrder

import org.json.JSONObject

class PurchaseHistoryListener(
    private val unconfirmedOrders: List<UnconfirmedOrder>?,
    private val presenter: PurchasePresenter
) : PurchaseHistoryResponseListener {
    override fun onPurchaseHistoryResponse(billingResult: BillingResult, purchasesHistoryList: MutableList<PurchaseHistoryRecord>?) {
        // A null history, or a null or empty order list, means nothing is reported.
        if (purchasesHistoryList != null && unconfirmedOrders != null && unconfirmedOrders.isNotEmpty()) {
            for (unconfirmedOrder in unconfirmedOrders) {
                for (record in purchasesHistoryList) {
                    val jStr = record.originalJson
                    // An order that lacks deviceSN or sku is skipped against every record, so it
                    // is never reported.
                    if (unconfirmedOrder.deviceSN == null || unconfirmedOrder.sku == null) continue
                    val jObject = JSONObject(jStr)
                    if (!jObject.has("productId") ||!jObject.has("purchaseToken")) continue
                    val productId = jObject.get("productId")
                    val purchaseToken = jObject.get("purchaseToken")
                    if (productId == null || purchaseToken == null) continue
                    if (unconfirmedOrder.sku != productId) continue
                    try {
                        presenter.reportSubsOrderResultToLog(unconfirmedOrder.deviceSN, purchaseToken.toString(), productId.toString())
                    } catch (e: Exception) {
                    }
                    // Only the first matching purchase is reported for each order
                    break
                }
            }
        }
    }
}

/*
 * Narrows the purchases returned by a Play Billing purchase query to those for one sku and passes
 * each of them to the presenter. The presenter may therefore be called several times, or not at
 * all.
 */
package com.dravivia.garmelix.pay.presenter

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import app.billing.DevicesPresenter2

class PurchaseQueryListener(
    private val sku: String,
    private val presenter: DevicesPresenter2
) : PurchasesResponseListener {
    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>) {
        if (purchases.size > 0) {
            var purchase: Purchase
            for (i in purchases.indices) {
                purchase = purchases[i]
                // Only the first product id of a purchase is compared, so a purchase that lists
                // the sku in a later position is not handled.
                if (purchase.products?.size ?: 0 > 0) {
                    if (sku == purchase.products[0]) {
                        presenter.handlePurchase(purchase)
                    }
                }else{
                    // Older billing library versions only expose the product ids through skus
                    if (purchase.skus?.size ?: 0 > 0) {
                        if (sku == purchase.skus[0]) {
                            presenter.handlePurchase(purchase)
                        }
                    }
                }
            }
        }
    }
}

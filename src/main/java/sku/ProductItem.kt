/*
 * One purchasable product row for the purchase list: server text, price and day counts, optional
 * billing details, and the hasCheck flag that isSelected reads and writes.
 */
package sku

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.SkuDetails

class ProductItem : BillingItem() {
    var skuDetails: SkuDetails? = null

    var productDetails: ProductDetails? = null

    var title = ""

    var info = ""

    var osPayId = ""

    var price = ""

    var level = 1

    var cycleDays = 0

    var serviceDuration = 0

    var hasCheck = false

    // The store product id is the os pay id
    val sku: String
        get() = osPayId

    var isSelected: Boolean
        get() = hasCheck
        set(selected) {
            hasCheck = selected
        }
}

/*
 * Holds one purchasable item's billing-library details alongside its display, plan and trial
 * fields.
 */
package com.dravivia.garmelix.pay

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.SkuDetails

class EKENSkuDetail {
    var skuDetails: SkuDetails? = null
    var productDetails: ProductDetails? = null
    var title = ""
    var info = ""
    var level = 1
    var cycleDays = 0
    var serviceDuration = 0
    var osPayId = ""
    var price = ""
    var price2 = ""
    var hasCheck = false
    var isSubscribe = 0  // 是否订阅商品
    var isSubscribeApp = 0  // 是否APP商品
    var group = 1
    var isTrial = 0  // 是否可以免费试用
    var trialDays = 0  // 试用天数
    var hot = 0  // 是否热销商品
    var discount = 0  // 折扣/优惠券

    /**
     * Identity rests on osPayId alone, so entries that differ in price or title but share an
     * osPayId are equal and collapse in sets or map keys; the javaClass check keeps subclasses
     * unequal to this class.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as EKENSkuDetail
        if (osPayId != other.osPayId) return false
        return true
    }

    /**
     * Hashes only osPayId, consistent with equals.
     */
    override fun hashCode(): Int {
        return osPayId.hashCode()
    }
}

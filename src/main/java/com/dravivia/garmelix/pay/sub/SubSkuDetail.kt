/*
 * Mutable data for one subscription row, filled elsewhere; the two adapters read title, info,
 * skuDetails, price, serviceDuration, hasCheck, isCurrentService and leftDays.
 */
package com.dravivia.garmelix.pay.sub

import com.android.billingclient.api.SkuDetails

//经过处理的商品详细数据
class SubSkuDetail {
    var title: String = ""
    var info: String = ""
    var skuDetails: SkuDetails? = null
    var osPayId: String = ""
    var serviceDuration = 0
    var cycleDays: Int = 0//周期
    var price: String = ""
    var level = 1
    var isFree = 0
    var hasCheck = false
    var isCurrentService = false//是否当前服务
    var leftDays: Int = 0//剩余天数
}

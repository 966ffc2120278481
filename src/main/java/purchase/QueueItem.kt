package purchase

import sku.BillingItem

/**
 * Rows of this type show the to-be-used status text instead of a price.
 */
class QueueItem : BillingItem() {
    var info: String = ""

    //天数
    var cycleDays: Int = 0

    //服务天数（对方的）
    var serviceDays: Int = 0
    var startTime: String = ""
    var endTime: String = ""

    /**
     * os支付id：os自己生成的一个id（如今GooglePlay，是自己定义的一个id）
     */
    var osPayId: String = ""

    // The purchase list logs the queued service by its info text
    fun getDescription(): String = info

    // Days of service left and the history cycle, as the queue list shows them
    val days: Int
        get() = serviceDays
    val totalDays: Int
        get() = cycleDays
}

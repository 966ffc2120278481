/*
 * Holds one order's fields; each String is lateinit, so reading one before assignment throws.
 */
package com.garmelix.doorbell.bean

class UnconfirmedOrder {

    lateinit var orderID: String

    lateinit var purchaseToken: String

    lateinit var packageName: String

    lateinit var deviceSN: String

    var orderStatus : Int = 0

    lateinit var price: String

    lateinit var charPrice: String

    lateinit var sku : String

}

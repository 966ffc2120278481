/*
 * Mutable record of one order's IDs, purchaseToken, orderStatus and deviceSN; unset lateinit
 * fields throw on read.
 */
package com.dravivia.garmelix.bean

class UnconfirmedOrder {

    lateinit var orderID: String
    lateinit var packageName: String
    lateinit var sku: String
    lateinit var purchaseToken: String
    var orderStatus = 0
    lateinit var deviceSN: String

}

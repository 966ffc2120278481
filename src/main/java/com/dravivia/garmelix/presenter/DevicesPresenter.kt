/*
 * Passes a device list to a new PurchasePresenter to fetch orders not yet confirmed, then has it
 * process any that come back.
 */
package com.dravivia.garmelix.presenter

import android.app.Activity
import com.dravivia.garmelix.bean.Device
import com.dravivia.garmelix.bean.UnconfirmedOrder
import com.dravivia.garmelix.pay.presenter.PurchasePresenter
import org.json.JSONException

class DevicesPresenter {
    lateinit var mBillingInAPPPresenter: PurchasePresenter

    @Throws(JSONException::class)
    fun checkUnconfirmedOrder(context: Activity, devices: List<Device>) {
        // Each call replaces the presenter held in the field, so it refers to the one from the
        // latest call.
        mBillingInAPPPresenter = PurchasePresenter()
        // An empty device list skips the lookup.
        if (devices.size > 0) {
            val unconfirmedOrderList: List<UnconfirmedOrder>? = mBillingInAPPPresenter.getUnconfirmedOrderList(context, devices)
            // A null or empty result means nothing is processed.
            if (unconfirmedOrderList != null && unconfirmedOrderList.size > 0) {
                mBillingInAPPPresenter.processNoCallBackOrders(context, unconfirmedOrderList)
            }
        }
    }

}

/*
 * Starts reporting of stored orders for a list of devices through DevicesPresenter2. processOrders
 * passes what getPressOrders returns to connectAndReportInApp, and processPendingOrders passes
 * what getUnconfirmedOrders returns to connectAndReportSubs. An empty device list makes either
 * call do nothing.
 */
package app.doorbell.history

import android.app.Activity
import app.billing.DevicesPresenter2
import com.garmelix.doorbell.bean.Device
import com.garmelix.doorbell.bean.UnconfirmedOrder

class OrderManager {
    /**
     * Replaced by a new presenter on each call, so it is set only once one of the methods has run.
     */
    lateinit var mBillingInAPPPresenter: DevicesPresenter2

    fun processOrders(context: Activity, devs: List<Device> ) {
        mBillingInAPPPresenter = DevicesPresenter2()
        if (devs.size > 0) {
            val uList: List<UnconfirmedOrder>? = mBillingInAPPPresenter.getPressOrders(context, devs)
            if (uList != null) {
                mBillingInAPPPresenter.connectAndReportInApp(context, uList)
            }
        }
    }

    fun processPendingOrders(context: Activity, devs: List<Device> ) {
        mBillingInAPPPresenter = DevicesPresenter2()
        if (devs.size > 0) {
            val uList: List<UnconfirmedOrder>? = mBillingInAPPPresenter.getUnconfirmedOrders(context, devs)
            if (uList != null && uList.size > 0) {
                mBillingInAPPPresenter.connectAndReportSubs(context, uList)
            }
        }
    }
}

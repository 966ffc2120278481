/*
 * Handles the server's answer to a renew-order report for one serial number by appending a failure
 * or success marker to the shared result holder. While the presenter is checking unconfirmed
 * orders, either outcome also writes that result to logBuffer and broadcasts
 * DEVICE_REPORT_HISTORY.
 */
package app.billing

import android.content.Intent
import app.api.ValueListener
import kotlin.jvm.internal.Ref
import org.json.JSONObject

internal class ReportCallback(
    private val result: Ref.ObjectRef<String>,
    private val devicesPresenter: DevicesPresenter2,
    private val sn: String,
) : ValueListener {
    override fun onChange(i: Int, `object`: Any?) {
        if (i == -1) {
            result.element += "失败"
            if (devicesPresenter.isCheckingUnconfirmed()) {
                devicesPresenter.logBuffer += ("\n" + result.element)
                val e = Intent()
                e.action = "DEVICE_REPORT_HISTORY"
                devicesPresenter.context.sendBroadcast(e)
            }
        } else {
            result.element += "成功"
            if (devicesPresenter.isCheckingUnconfirmed()) {
                devicesPresenter.logBuffer += ("\n" + result.element)
                val e: Intent = Intent()
                e.action = "DEVICE_REPORT_HISTORY"
                devicesPresenter.context.sendBroadcast(e)
            }
            try {
                val responseJson = `object` as JSONObject
                val responseCode = if (responseJson.has("resultCode")) responseJson.getInt("resultCode") else -1
                // Only a resultCode of 0 clears both the stored start-purchase and press-purchase
                // state for sn. A missing code reads as -1, and a response that is not a
                // JSONObject is caught and ignored.
                if (responseCode == 0) {
                    devicesPresenter.clearLastStartPurchase(devicesPresenter.context, sn)
                    devicesPresenter.clearLastPressPurchase(devicesPresenter.context, sn)
                }
            } catch (e: Exception) {
            }
        }
    }
}

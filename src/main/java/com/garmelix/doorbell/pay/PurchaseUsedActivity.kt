/*
 * Loads a device's cloud storage status from the server and collects its queued service packages.
 * onCreate sets the layout and calls loadQueueInfo, which sets the title and back button, reads
 * the Device from the intent and requests live status by serial number. The reply's summary fields
 * are read first. Each entry of the optional queue array then becomes a QueueItem appended to
 * queueItems.
 */
package com.garmelix.doorbell.pay

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import app.api.ServerApi
import app.api.ValueListener
import app.util.BaseActivity
import app.util.DebugLog
import com.dravivia.garmelix.R
import com.garmelix.doorbell.R.id
import com.garmelix.doorbell.bean.Device
import org.json.JSONObject
import purchase.QueueItem

class PurchaseUsedActivity : BaseActivity() {
    /**
     * Only grows: an entry is appended for each queue element and the list is never cleared, so a
     * second load would add the entries again.
     */
    val queueItems: MutableList<QueueItem> = ArrayList()
    lateinit var mDevice: Device
    fun loadQueueInfo() {
        findViewById<TextView>(id.activity_title).text = getText(R.string.cloud_storage_service)
        findViewById<ImageButton>(id.btn_left).setOnClickListener { v -> onBackClicked(v) }
        // Requires a Device parcelable under DEVICE_EXTRA; a missing extra or another type throws.
        mDevice = intent.getParcelableExtra<Parcelable>("DEVICE_EXTRA")!! as Device
        ServerApi.getInstance().getDeviceLiveStatus(this, mDevice.getSn(), object: ValueListener{
            override fun onChange(code: Int, result: Any?) {
                // Code -1 is treated as failure and skipped. Any other code expects a JSONObject
                // result, and a result of another type is caught below.
                if (code != -1) {
                    try {
                        val jsonValues = result as JSONObject
                        // info, is_free, left_days, cycle_days and service_days are all required:
                        // if any is missing or unreadable as its type, the exception skips queue
                        // parsing entirely.
                        val usedInfo = jsonValues.getString("info")
                        val isFreeTrail = jsonValues.getInt("is_free")
                        val leftDays = jsonValues.getInt("left_days")
                        val cycleDays = jsonValues.getInt("cycle_days")
                        val serviceDays = jsonValues.getInt("service_days")
                        if(jsonValues.has("queue")){
                            val jaForQueueToBeUsed = jsonValues.getJSONArray("queue")
                            if(null != jaForQueueToBeUsed && jaForQueueToBeUsed.length() > 0){
                                // Each queue entry maps one to one onto a QueueItem, so an array
                                // of two entries appends two items in array order.
                                for (i in 0..jaForQueueToBeUsed.length() - 1) {
                                    val queueItem = QueueItem()
                                    // A non-object element or a missing key throws and ends the
                                    // loop; items added before it stay in queueItems.
                                    val joForSkuToBeUsed = jaForQueueToBeUsed.get(i) as JSONObject
                                    val skuInfo = joForSkuToBeUsed.getString("info")
                                    queueItem.info = skuInfo
                                    val queueCycle = joForSkuToBeUsed.getInt("cycle_days")
                                    queueItem.cycleDays = queueCycle
                                    val queueService = joForSkuToBeUsed.getInt("service_days")
                                    queueItem.serviceDays = queueService
                                    val queueStart = joForSkuToBeUsed.getString("start_time")
                                    queueItem.startTime = queueStart
                                    val queueEnd = joForSkuToBeUsed.getString("end_time")
                                    queueItem.endTime = queueEnd
                                    val queuePayId = joForSkuToBeUsed.getString("os_pay_id")
                                    queueItem.osPayId = queuePayId
                                    queueItems.add(queueItem)
                                }

                            }
                        }
                    } catch (e: Exception) {
                        DebugLog.logDebug(">>>log",e.message)
                    }
                }
            }
        })
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_purchase_used)
        loadQueueInfo()
    }

    private fun onBackClicked(v: View) {
        finish()
    }
}

/*
 * Shows the cloud storage service screen and requests the device's current cloud-service data from
 * the server. The response is treated as a JSON object. Its top-level fields are read but not
 * kept, and each entry of its "queue" array becomes a SkuToBeUsed added to mSkuToBeUsedList. A
 * missing field or a wrong type is logged and stops the parsing of all later entries.
 */
package com.dravivia.garmelix.pay

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.dravivia.garmelix.R
import com.dravivia.garmelix.bean.Device
import com.dravivia.garmelix.pay.inapp.SkuToBeUsed
import com.dravivia.garmelix.sth.BaseActivity
import com.dravivia.garmelix.sth.LogUtil
import com.dravivia.onlinehelp.net.RequestCallBack
import com.dravivia.onlinehelp.net.RequestManager
import org.json.JSONObject

class PurchaseUsedActivity : BaseActivity() {
    lateinit var mDevice: Device

    var mSkuToBeUsedList = mutableListOf<SkuToBeUsed>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Asks for dark status bar icons, for use over a light background.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_purchase_used)
        initView()

    }

    fun initView(){
        findViewById<TextView>(R.id.activity_title).text = getText(R.string.cloud_storage_service)
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener { finish() }

        // Throws if the launching intent has no DEVICE_EXTRA, before any request is made.
        mDevice = intent.getParcelableExtra("DEVICE_EXTRA")!!

        RequestManager.getInstance().getCurrentCloudServicetList(this,mDevice.sn,object : RequestCallBack {
            override fun onResult(res: Int, data: Any?) {
                // -1 is treated as a failure and the response is ignored; any other code is
                // parsed.
                if( res != -1)
                    try {
                        var jsonObjectData1 = data as JSONObject

                        // getString and getInt throw when a key is missing or has the wrong type,
                        // so these discarded reads act as a check: a missing top-level field skips
                        // the whole queue.
                        jsonObjectData1.getString("info")
                        jsonObjectData1.getInt("is_free")
                        jsonObjectData1.getInt("left_days")
                        jsonObjectData1.getInt("cycle_days")
                        jsonObjectData1.getInt("service_days")

                        if (jsonObjectData1.has("queue")) {
                            val jsonArray = jsonObjectData1.getJSONArray("queue")
                            if (jsonArray != null && jsonArray.length() > 0)
                                // The range 0..length()-1 is inclusive, so it visits every index,
                                // e.g. 0, 1 and 2 for three entries.
                                for (i in 0..jsonArray.length() - 1)
                                {
                                    val skuIn = SkuToBeUsed()
                                    val jsonObjectData = jsonArray.get(i) as JSONObject
                                    skuIn.setInfo(jsonObjectData.getString("info"))
                                    skuIn.setCycleDays(jsonObjectData.getInt("cycle_days"))
                                    skuIn.setServiceDays(jsonObjectData.getInt("service_days"))
                                    skuIn.setStartTime(jsonObjectData.getString("start_time"))
                                    skuIn.setEndTime(jsonObjectData.getString("end_time"))
                                    skuIn.setOsPayId(jsonObjectData.getString("os_pay_id"))
                                    // Entries are appended and the list is never cleared, so each
                                    // entry parsed before an exception stays in the list.
                                    mSkuToBeUsedList!!.add(skuIn)
                                }
                        }

                    } catch (ex: Exception) {
                        LogUtil.d(">>>log", ex.message)
                    }
            }

        })


    }

}

/*
 * Runs the in-app purchase screen for the cloud storage of one device passed in the intent.
 * onCreate wires a RecyclerView whose SkuAdapter renders purchaseItems, then starts a
 * DevicesPresenter whose callbacks fill that list. onServiceInfo shows the current plan in a top
 * panel, onSkuDetails appends purchasable products, and onQueueLoaded replaces the whole list with
 * queue entries when any arrive. Choosing a product in the adapter marks it selected and launches
 * the billing flow through the same presenter. The right toolbar button re-queries in-app
 * purchases, and the CD key row opens ExchangeCDKEY for the same device.
 */
package com.garmelix.doorbell.pay.inapp

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import app.billing.DevicesPresenter
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.dravivia.garmelix.R
import com.garmelix.doorbell.R.id
import com.garmelix.doorbell.activity.ExchangeCDKEY
import com.garmelix.doorbell.bean.Device
import com.garmelix.doorbell.widget.ColorDividerDecoration
import com.garmelix.doorbell.widget.PaymentProgressDialog
import com.garmelix.doorbell.widget.ToastUtils
import sku.BillingItem
import sku.ProductItem
import purchase.QueueItem
import sku.SkuAdapter
import app.util.BaseActivity
import app.util.DebugLog
import java.util.ArrayList
import java.util.Objects

class BillingInAppActivity : BaseActivity() {
    private val skuItems: MutableList<ProductItem?> = ArrayList()
    /**
     * This is the list SkuAdapter displays, and it holds both ProductItem and QueueItem entries.
     * Every change is followed by notifyDataSetChanged on the UI thread.
     */
    val purchaseItems: MutableList<BillingItem?> = ArrayList()

    lateinit var skuAdapter: SkuAdapter
    lateinit var billingPresenter: DevicesPresenter
    /**
     * Set from the product most recently chosen in the adapter and handed to launchBillingFlow.
     */
    var currentSkuDetails: SkuDetails? = null
    lateinit var itemDecoration: RecyclerView.ItemDecoration
    lateinit var smoothScroller: LinearSmoothScroller
    lateinit var device: Device
    /**
     * These four fields copy onServiceInfo's arguments. They are written only when the detail
     * string is non-empty and the status is 0.
     */
    var currentSkuStatus = 0
    var currentSkuRemainDays = 0
    var currentSkuName = 0
    var currentSkuQuota = 0

    /**
     * Pay-result callback with an empty body, given as the third argument to start, so pay results
     * trigger nothing on this screen.
     */
    class EmptyPurchaseListener : DevicesPresenter.PayResultCallBack {
        override fun onPayResult(i: Int, objects: Objects?) {}
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_billing_in_app)
        skuAdapter = SkuAdapter(purchaseItems, object : SkuAdapter.OnSkuSelectedListener {
            override fun onSkuSelected(skuDetail: ProductItem) {
                // A product without SkuDetails only gets a long toast; the selection and
                // currentSkuDetails stay as they were.
                if (skuDetail.skuDetails != null) {
                    currentSkuDetails = skuDetail.skuDetails!!
                    // Only ProductItem entries carry a selection flag. The one equal to the tapped
                    // item becomes selected, all others are cleared, and queue entries are
                    // skipped.
                    for (item in purchaseItems) {
                        if (item is ProductItem) {
                            item.isSelected = item == skuDetail
                        }
                    }
                    skuAdapter.notifyDataSetChanged()
                    billingPresenter.launchBillingFlow(this@BillingInAppActivity, currentSkuDetails)
                } else {
                    ToastUtils.showToastById(this@BillingInAppActivity, R.string.not_available_for_purchase, Toast.LENGTH_LONG)
                }
            }
        }
        )
        (findViewById<View>(id.activity_title) as TextView).text = getText(R.string.cloud_storage_service)
        itemDecoration = ColorDividerDecoration(this, R.color.trans_color, 15)
        findViewById<RecyclerView>(id.recycle_view_to_be_used).setHasFixedSize(true)
        findViewById<RecyclerView>(id.recycle_view_to_be_used).addItemDecoration(itemDecoration)
        findViewById<RecyclerView>(id.recycle_view_to_be_used).adapter = skuAdapter
        findViewById<RecyclerView>(id.recycle_view_to_be_used).layoutManager = LinearLayoutManager(this)

        // The loading dialog stays open until onSkuDetails dismisses it, whatever resultCode that
        // callback receives.
        PaymentProgressDialog.show(this, R.string.loading)
        findViewById<ImageButton>(id.btn_left).setOnClickListener { finish() }
        // The intent must carry a Device under DEVICE_EXTRA; if the extra is missing, the !!
        // throws and onCreate fails.
        device = intent.getParcelableExtra<Parcelable>("DEVICE_EXTRA")!! as Device
        billingPresenter = DevicesPresenter()
        billingPresenter.setDevice(device)
        billingPresenter.start(this, object : DevicesPresenter.QuerySkuDetailCallBack {
            override fun onServiceInfo(currentSkuDetail: String, status: Int, remainDays: Int, skuName: Int, quota: Int) {
                // Only status 0 with a non-empty detail string fills the top panel. Any other call
                // leaves the panel and the four current-plan fields unchanged.
                if (!TextUtils.isEmpty(currentSkuDetail) && status == 0) {
                    // Only the visibility change is posted to the UI thread; the text updates
                    // below run on whichever thread calls onServiceInfo.
                    runOnUiThread { findViewById<LinearLayout>(id.top_view).visibility = View.VISIBLE }
                    currentSkuStatus = status
                    currentSkuRemainDays = remainDays
                    currentSkuName = skuName
                    currentSkuQuota = quota
                    //可加载一下当前的服务时长和过期时间
                    (findViewById<View>(id.current_sku_name) as TextView).text = skuName.toString() + ""
                    (findViewById<View>(id.current_sku_detail) as TextView).text = currentSkuDetail
                    (findViewById<View>(id.current_sku_remain_time) as TextView).text = String.format(resources.getString(R.string.days_left), remainDays)
                    // A value below 1 shows the expired label. For example, 0 days gives
                    // purchase_expired, while 1 day gives cloud_service_purchased.
                    if (remainDays < 1) {
                        (findViewById<View>(id.current_sku_name_label) as TextView).setText(R.string.purchase_expired)
                    } else {
                        (findViewById<View>(id.current_sku_name_label) as TextView).setText(R.string.cloud_service_purchased)
                    }
                }
            }

            override fun onSkuDetails(resultCode: Int, list: List<ProductItem?>?) {
                // The dialog is dismissed before resultCode is checked, so it also closes when the
                // query fails.
                PaymentProgressDialog.dismiss()
                // Unconfirmed orders are retried and in-app purchases re-queried on every call,
                // whether or not the result succeeded.
                billingPresenter.retryUnconfirmedOrder()
                billingPresenter.queryPurchases(BillingClient.SkuType.INAPP)
                if (resultCode == 0) {
                    if (list != null) {
                        try {
                            // Items are appended rather than replacing earlier entries, so each
                            // successful call grows the list. An exception here is swallowed, and
                            // the adapter is still notified below.
                            val convertedItems = list as MutableList<ProductItem?>
                            purchaseItems.addAll(convertedItems)
                        } catch (e: Exception) {
                        }
                    }
                    runOnUiThread { skuAdapter.notifyDataSetChanged() }
                }
            }

            override fun onQueueLoaded(resultCode: Int, list: List<QueueItem>?) {
                if (resultCode == 0) {
                    // Queue entries replace everything in purchaseItems, including products from
                    // onSkuDetails. A null or empty list keeps the current items on screen.
                    if (list != null && !list.isEmpty()) {
                        for (queueItem in list) {
                            DebugLog.logDebug(">>>S", queueItem.getDescription())
                        }
                        purchaseItems.clear()
                        purchaseItems.addAll(list)
                        runOnUiThread { skuAdapter.notifyDataSetChanged() }
                    }
                }
            }

        }, EmptyPurchaseListener())
        // Issues the same in-app purchase query that onSkuDetails runs after each product load.
        findViewById<ImageButton>(id.btn_right).setOnClickListener { billingPresenter.queryPurchases(BillingClient.SkuType.INAPP) }
        findViewById<ImageButton>(id.btn_right).visibility = View.VISIBLE
        // Scroller that aligns a target item with the top edge of the list when used.
        smoothScroller = object : LinearSmoothScroller(this) {
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }
        // Forwards the same Device object under the same DEVICE_EXTRA key this screen received it
        // with.
        findViewById<RelativeLayout>(id.cdkey_rl).setOnClickListener {
            val intent = Intent(this, ExchangeCDKEY::class.java)
            intent.putExtra("DEVICE_EXTRA", device)
            startActivity(intent)
        }
    }

}

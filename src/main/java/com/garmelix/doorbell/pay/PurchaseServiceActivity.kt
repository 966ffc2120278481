/*
 * Shows the cloud storage plans for one device and lets the user pick one. onCreate applies the
 * layout and then calls setupViews, which builds the list, reads the Device from the intent and
 * creates the billing presenter. Only after that does loadSkuDetails ask the presenter for
 * products, because it relies on those lateinit fields. Presenter callbacks fill the shared skus
 * list and refresh the adapter on the UI thread, and a result code of 100 closes several related
 * activities and this one. onDestroy disconnects the presenter's billing connection.
 */
package com.garmelix.doorbell.pay

import android.app.AlertDialog
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import app.billing.DevicesPresenter2
import app.util.ActivityStack
import app.util.BaseActivity
import app.util.DebugLog
import com.android.billingclient.api.SkuDetails
import com.dravivia.garmelix.R
import com.garmelix.doorbell.R.id
import com.garmelix.doorbell.activity.DeviceSettingActivity
import com.garmelix.doorbell.activity.HistoricalVideosForPlayOnline
import com.garmelix.doorbell.activity.HistoricalVideosForPlayOnlineJs2
import com.garmelix.doorbell.bean.Device
import com.garmelix.doorbell.widget.ColorDividerDecoration
import com.garmelix.doorbell.widget.PaymentProgressDialog
import com.garmelix.doorbell.widget.ToastUtils
import com.garmelix.onlinehelp.views.CustomerServiceCenter
import sku.list.SkuDetailAdapter
import sku.list.SkuItem
import java.util.Objects

class PurchaseServiceActivity : BaseActivity() {
    private val kindOne = 1
    private val kindTwo = 2
    /**
     * Backing list shared by the adapter and both product callbacks: onSkuDetails replaces its
     * contents, while onProductsLoaded appends to them.
     */
    val skus: MutableList<SkuItem> = ArrayList()
    lateinit var mSkuToBeUsedAdapter: SkuDetailAdapter
    lateinit var itemDecoration: RecyclerView.ItemDecoration
    /**
     * Last chosen product, set only for items that carry SkuDetails.
     */
    var selectedSku: SkuDetails? = null
    private val pendingSkus: MutableList<SkuItem> = ArrayList()
    private val cachedSkus: MutableList<SkuItem> = ArrayList()
    private val otherSkus: MutableList<SkuItem> = ArrayList()
    /**
     * Smooth scroller whose vertical snap preference -1 is LinearSmoothScroller.SNAP_TO_START,
     * which aligns the target child's top with the list's top.
     */
    lateinit var snapHelper: LinearSmoothScroller
    lateinit var mDevice: Device
    lateinit var mBillingInAPPPresenter: DevicesPresenter2
    fun setupViews() {
        findViewById<TextView>(id.activity_title).text = getText(R.string.cloud_storage_service)
        PaymentProgressDialog.show(this, R.string.loading)
        findViewById<ImageButton>(id.btn_left).setOnClickListener { v -> onBackClicked(v) }
        mSkuToBeUsedAdapter = SkuDetailAdapter(skus, object : SkuDetailAdapter.SkuCallback {
            override fun onSkuSelected(skuDetail: SkuItem) {
                // Items without SkuDetails cannot be chosen and only raise a not-available toast;
                // selectedSku and the highlighted row stay as they were.
                if (skuDetail.skuDetails != null) {
                    selectedSku = skuDetail.skuDetails!!
                    // Marks the tapped item selected and clears the flag on every item that is not
                    // equal to it.
                    for (item in skus) {
                        item.selected = item == skuDetail
                    }
                    mSkuToBeUsedAdapter.notifyDataSetChanged()
                    // When the device has subscription status 1 and a non-empty subscription ID,
                    // the user gets a notice that the service is already purchased; the selection
                    // is still recorded.
                    if (mDevice.getSubscriptionStatus() == 1 && !TextUtils.isEmpty(mDevice.getSubscriptionID())) {
                        ToastUtils.showToastById(
                            this@PurchaseServiceActivity,
                            R.string.cloud_service_purchased,
                            Toast.LENGTH_LONG
                        )
                    }
                } else {
                    ToastUtils.showToastById(
                        this@PurchaseServiceActivity,
                        R.string.not_available_for_purchase,
                        Toast.LENGTH_LONG
                    )
                }
            }

            override fun showInfoDialog(title: String, msg: String) {
                // A plain alert whose single OK button just closes it.
                val dialog = AlertDialog.Builder(this@PurchaseServiceActivity).create()
                dialog.setTitle(title)
                dialog.setMessage(msg)
                dialog.setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    resources.getString(R.string.OK)
                ) { dialog, which -> dialog.dismiss() }
                dialog.show()
            }
        })
        itemDecoration = ColorDividerDecoration(this, R.color.trans_color, 15)
        findViewById<RecyclerView>(id.recycle_view_to_be_used).addItemDecoration(itemDecoration)
        findViewById<RecyclerView>(id.recycle_view_to_be_used).adapter = mSkuToBeUsedAdapter
        val layout = LinearLayoutManager(this)
        // Lets the layout manager measure itself from its children.
        layout.isAutoMeasureEnabled = true
        findViewById<RecyclerView>(id.recycle_view_to_be_used).layoutManager = layout
        PaymentProgressDialog.show(this, R.string.loading)
        // Requires a Device parcelable under DEVICE_EXTRA: a missing extra throws
        // NullPointerException and another type throws ClassCastException. It is assigned after
        // the adapter is built but before any row can be tapped, so onSkuSelected can read it.
        mDevice = intent.getParcelableExtra<Parcelable>("DEVICE_EXTRA")!! as Device
        mBillingInAPPPresenter = DevicesPresenter2()
        // The presenter is given this device before loadSkuDetails uses it.
        mBillingInAPPPresenter.replaceDevice(mDevice)
        snapHelper = object : LinearSmoothScroller(this) {
            override fun getVerticalSnapPreference(): Int {
                return -1
            }
        }
    }

    fun loadSkuDetails() {
        // Registers the view callbacks and a payment callback with the presenter; results come
        // back through the overrides below.
        mBillingInAPPPresenter.showDevicePay2(this,
            object : DevicesPresenter2.DevicesView {
                override fun onSkuDetails(i: Int, details: List<SkuItem>?) {
                    PaymentProgressDialog.dismiss()
                    // Contents are cleared before the status check, so a non-zero i or null
                    // details leaves the list empty.
                    skus.clear()
                    if (i == 0 && details != null) {
                        try {
                            // Any exception from the cast, the adding or the logging is caught and
                            // dropped, and the adapter is then not refreshed.
                            val skusToBeUsed = details as MutableList<SkuItem>
                            skus.addAll(skusToBeUsed)
                            val skuSize = skus.size
                            // Logs each product's subsId; with zero items the range 0..-1 is empty
                            // and nothing is logged.
                            for (i in 0..skuSize-1) {
                                DebugLog.logDebug("subsid","subsid=${skus[i].subsId}")
                            }
                            // runOnUiThread runs the refresh at once when already on the UI thread
                            // and otherwise posts it there.
                            runOnUiThread { mSkuToBeUsedAdapter.updateItems(skus) }
                        } catch (e: Exception) {
                        }
                    }
                }

                override fun onProductsLoaded(
                    mSkuDetailsFromServer: List<SkuItem>,
                    initialize: Boolean
                ) {
                    try {
                        // Appends to whatever the list already holds without clearing it, and
                        // ignores the initialize flag.
                        val skusToBeUsed = mSkuDetailsFromServer as MutableList<SkuItem>
                        skus.addAll(skusToBeUsed)
                        val skuSize = skus.size
                        for (i in 0..skuSize-1) {
                            DebugLog.logDebug("subsid","subsid=${skus[i].subsId}")
                        }
                        runOnUiThread { mSkuToBeUsedAdapter.updateItems(skus) }
                    } catch (e: Exception) {
                    }
                }

                override fun onServiceInfo(
                    currentSkuDetail: String,
                    status: Int,
                    msMsg: Int,
                    packageLeftDays: Int,
                    lang: Int
                ) {
                }

                override fun onPopupConfig(code: Int, result: Int) { }

                override fun onResult(code: Int, objects: List<SkuItem>?) {
                    // The dismissal is posted to the UI thread for every code.
                    runOnUiThread { PaymentProgressDialog.dismiss() }
                    // Code 100 uses ActivityStack to close every open DeviceSettingActivity, both
                    // historical video screens and CustomerServiceCenter, then finishes this
                    // activity; any other code only dismisses the dialog.
                    if (code == 100) {
                        ActivityStack.getInstance()
                            .finishActivitiesOfClass(DeviceSettingActivity::class.java)
                        ActivityStack.getInstance()
                            .finishActivitiesOfClass(HistoricalVideosForPlayOnlineJs2::class.java)
                        ActivityStack.getInstance()
                            .finishActivitiesOfClass(HistoricalVideosForPlayOnline::class.java)
                        ActivityStack.getInstance()
                            .finishActivitiesOfClass(CustomerServiceCenter::class.java)
                        finish()
                    }
                }
            },
            object : DevicesPresenter2.PayResultCallback {
                override fun onPayResult(resultCode: Int,
                                         info: Objects?) {}
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requests dark status bar icons.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_purchase_service)
        // setupViews must run before loadSkuDetails, which reads the presenter, device and adapter
        // that setupViews initializes.
        setupViews()
        loadSkuDetails()
    }

    override fun onDestroy() {
        super.onDestroy()
        if(null != mBillingInAPPPresenter){
            // Releases the presenter's billing connection when the screen is destroyed.
            mBillingInAPPPresenter.disconnectBilling()
        }
    }

    private fun onBackClicked(v: View) {
        finish()
    }
}

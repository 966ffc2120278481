/*
 * Shows the cloud storage subscription options for the Device passed in the intent and starts a
 * purchase when the user picks one. onCreate builds the list and the PurchasePresenter, then asks
 * the presenter for the plans. The presenter's callbacks close the loading dialog, fill
 * mSkuDetailsForAll and refresh the adapter. A click on a plan marks it as the only checked item
 * and starts the billing flow, unless the device already has an active subscription. onDestroy
 * releases the presenter.
 */
package com.dravivia.garmelix.pay

import android.app.AlertDialog
import android.content.DialogInterface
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

import com.android.billingclient.api.SkuDetails
import com.dravivia.garmelix.R
import com.dravivia.garmelix.activity.DeviceSettingActivity
import com.dravivia.garmelix.activity.HistoricalVideosForPlayOnline
import com.dravivia.garmelix.activity.HistoricalVideosForPlayOnlineJs2
import com.dravivia.garmelix.bean.Device
import com.dravivia.garmelix.pay.presenter.PurchasePresenter
import com.dravivia.garmelix.sth.ActManager
import com.dravivia.garmelix.sth.BaseActivity
import com.dravivia.garmelix.sth.LogUtil
import com.dravivia.garmelix.widget.ProgressDialogForPayment
import com.dravivia.garmelix.widget.SimpleDividerDecoration
import com.dravivia.onlinehelp.views.CustomerServiceCenter

import java.util.Objects

class PurchaseServiceActivity : BaseActivity() {

    //puschase => start
    var mIsFree: Int = 0
    /**
     * Holds the SkuDetails of the last clicked plan; it is what gets passed to startBillingFlow.
     */
    var mSkuDetail: SkuDetails? = null
    /**
     * These three fields stay at 0 in this class, because onCurrentServer receives matching values
     * but ignores them.
     */
    var mLeftDays: Int = 0
    var mCycleDays: Int = 0
    var mServiceDays: Int = 0
    //puschase => end
    lateinit var mDevice : Device
    //puschase => start
    lateinit var mBillingInAPPPresenter: PurchasePresenter
    lateinit var mSkuToBeUsedAdapter: PurchaseServiceAdapter

    /**
     * Backing list of every plan returned by the server; it is given to the adapter at
     * construction and again through refreshDate.
     */
    var mSkuDetailsForAll: MutableList<EKENSkuDetail> = ArrayList()
    /**
     * Per-level buckets that only sortEKENSkuDetail fills.
     */
    var mLowDatas: MutableList<EKENSkuDetail> = ArrayList()
    var mMidDatas: MutableList<EKENSkuDetail> = ArrayList()
    var mHightDatas: MutableList<EKENSkuDetail> = ArrayList()

    lateinit var itemDecoration : RecyclerView.ItemDecoration

    private var mEndlessRecyclerOnScrollListener : EndlessRecyclerOnScrollListener?=null

    /**
     * Each getter returns a fixed value: 0, 1 and 2 for low, mid and high.
     */
    val MENULOW: Int get() = 0
    val MENUMID: Int get() = 1
    val MENUHIGHT: Int get() = 2

    /**
     * Written by EndlessRecyclerOnScrollListener on each scroll; it is true when the last scroll
     * delta was negative.
     */
    var isSlidingDownward: Boolean=false
    lateinit var   smoothScroller :LinearSmoothScroller
    //puschase=> end

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requests dark status bar icons; the assignment replaces any other system UI flags that
        // were set before.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_purchase_service)
        // Must run before the server query, because initView assigns the lateinit presenter;
        // swapping the two calls would throw UninitializedPropertyAccessException.
        initView()
        startGetCloudServiceInfoFromServer()

    }




    fun initView() {

        var activity_title = findViewById<TextView>(R.id.activity_title)
        activity_title.setText(getText(R.string.cloud_storage_service))
        // The loading dialog stays up until a query callback or loadPurchasesErrorAndExit closes
        // it.
        ProgressDialogForPayment.showProgressDialog(this, R.string.loading)
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener {

            finish()

        }
        //-- puschase => start

        mSkuToBeUsedAdapter = PurchaseServiceAdapter(mSkuDetailsForAll, object : PurchaseServiceAdapter.SkuDetailsAdapterCallBack {
            override fun onItemExplainClick(title: String, skuDetail: String) {
                var alertDialog = AlertDialog.Builder(this@PurchaseServiceActivity).create()
                alertDialog.setTitle(title)
                alertDialog.setMessage(skuDetail)
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.OK)) { dialog, which ->

                    alertDialog.dismiss()
                }
                alertDialog.show()

            }

            //when the item is clicked ,we check it as selected item
            override fun onItemClick(skuSel: EKENSkuDetail) {

                //check if sku details is null
                if (skuSel.getSkuDetails() != null) {
                    // mSkuDetail gets a new value only when the clicked plan has SkuDetails, so a
                    // plan without them leaves the previous selection in place.
                    val mCloudServiceInfo = skuSel.getSkuDetails()
                    mSkuDetail = mCloudServiceInfo!!


                    // Checks only the items that equal the clicked one and unchecks the rest, so
                    // which items end up checked depends on EKENSkuDetail's equals.
                    for (item in mSkuDetailsForAll) {
                        if (item is EKENSkuDetail) {
                            var skuItemtmp: EKENSkuDetail = item
                            skuItemtmp.setHasCheck(skuItemtmp.equals(skuSel))
                        }
                    }
                    mSkuToBeUsedAdapter.notifyDataSetChanged()

                    // only start billing when the device has no active subscription
                    if (!(mDevice.getSubscriptionStatus() == 1 && !TextUtils.isEmpty(mDevice.getSubscriptionID()))) {
                        mBillingInAPPPresenter.startBillingFlow(this@PurchaseServiceActivity, mSkuDetail, 0);
                    } else {
                        Toast.makeText(this@PurchaseServiceActivity, R.string.cloud_service_purchased, Toast.LENGTH_LONG).show();
                    }
                } else {
                    //skudetails is null, the item cannot be purchased
                    Toast.makeText(this@PurchaseServiceActivity, R.string.not_available_for_purchase, Toast.LENGTH_LONG).show()
                }
            }

        })

        this@PurchaseServiceActivity.itemDecoration = SimpleDividerDecoration(this@PurchaseServiceActivity, R.color.trans_color,15)
        findViewById<RecyclerView>(R.id.recycle_view_to_be_used).addItemDecoration(itemDecoration)
        findViewById<RecyclerView>(R.id.recycle_view_to_be_used).setAdapter(mSkuToBeUsedAdapter)
        var llm : LinearLayoutManager = LinearLayoutManager(this@PurchaseServiceActivity)
        // Lets the layout manager measure its children, so the list can size itself to its
        // content.
        llm.isAutoMeasureEnabled = true
        findViewById<RecyclerView>(R.id.recycle_view_to_be_used).setLayoutManager(llm)

        ProgressDialogForPayment.showProgressDialog(this, R.string.loading)

        //get the current device from the intent
        mDevice = intent.getParcelableExtra<Parcelable>("DEVICE_EXTRA") as Device


        mBillingInAPPPresenter = PurchasePresenter()
        //start the presenter with the device info

        mBillingInAPPPresenter.setDevice(mDevice)
        //puschase => end



        smoothScroller = object : LinearSmoothScroller(this@PurchaseServiceActivity){
            override fun getVerticalSnapPreference(): Int {
                // SNAP_TO_START scrolls the target item until its top lines up with the top of the
                // list.
                return LinearSmoothScroller.SNAP_TO_START
            }
        }

    }

    fun loadPurchasesErrorAndExit() {
        // Posted to the UI thread so the toast, the dialog and finish work even when this is
        // called from a background callback.
        this@PurchaseServiceActivity.runOnUiThread(Runnable {

            Toast.makeText(this@PurchaseServiceActivity, R.string.failed_to_query_purchased_tips,
                    Toast.LENGTH_LONG).show()
            ProgressDialogForPayment.closeProgressDialog()
            this@PurchaseServiceActivity.finish()
        })
    }


    fun startGetCloudServiceInfoFromServer() {

        mBillingInAPPPresenter.startGetCloudServiceInfoFromServer(this,object :  PurchasePresenter.QuerySkuDetailCallBack {

            override fun onResult(res: Int, data: List<EKENSkuDetail>?) {
                // Only the dialog close is posted to the UI thread; the activity-closing branch
                // below runs on whatever thread delivered the callback.
                this@PurchaseServiceActivity.runOnUiThread(Runnable {
                    ProgressDialogForPayment.closeProgressDialog()
                })
                // A result of 100 closes the device settings, playback history and customer
                // service screens through ActManager, and then this screen too.
                if(res==100){
                    ActManager.getActManager().finishActivity(DeviceSettingActivity::class.java);
                    ActManager.getActManager().finishActivity(HistoricalVideosForPlayOnlineJs2::class.java);
                    ActManager.getActManager().finishActivity(HistoricalVideosForPlayOnline::class.java);
                    ActManager.getActManager().finishActivity(CustomerServiceCenter::class.java);
                    this@PurchaseServiceActivity.finish()

                }
            }

            override fun onCurrentServer(currentSku: String, isFree: Int, leftDays: Int, cycleDays: Int, serviceDays: Int) {

            }


            override fun onSubsResult(res: Int, skuDetailsList: List<EKENSkuDetail>?) {
                // Unlike onResult, this closes the dialog directly on the callback's thread.
                ProgressDialogForPayment.closeProgressDialog()
                // The list is cleared before the result is checked, so a nonzero res leaves it
                // empty while the adapter keeps showing the old rows.
                mSkuDetailsForAll.clear()
                if (res == 0 && skuDetailsList != null) {
                    try {

                        mSkuDetailsForAll.addAll(skuDetailsList!!)
                        for (skuItem in mSkuDetailsForAll) {
                            LogUtil.d("subsid", "subsid=" + skuItem.getOsPayId())
                        }

                        // The adapter is told to refresh on the UI thread, because the callback
                        // may arrive on another thread.
                        this@PurchaseServiceActivity.runOnUiThread(Runnable {
                            mSkuToBeUsedAdapter.refreshDate(mSkuDetailsForAll)
                        })
                    } catch (e: Exception) {
                    }
                }
            }

            override fun onDelayResult(interval: Int, total: Int) {
            }

        },
        object :  PurchasePresenter.PayResultCallBack {
            override fun onResult(res: Int, data: Objects?) {

            }
        })

    }

    //prepare sorted lists by level, subscribed items first
    private fun sortEKENSkuDetail() {
        // An empty list returns at once and leaves the three buckets as they were.
        if(mSkuDetailsForAll==null || mSkuDetailsForAll.size<1)run {
            return
        }

        // The buckets are cleared first so that repeated calls do not stack duplicates.
        mLowDatas.clear()
        mMidDatas.clear()
        mHightDatas.clear()
        for (i in 0..mSkuDetailsForAll.size-1){
            // Subscribed items are put at index 0, so they come first in reverse order of arrival.
            // For example, level 1 items A(not subscribed), B(subscribed), C(subscribed) give
            // mLowDatas = [C, B, A].
            if(mSkuDetailsForAll.get(i).getLevel()==1){
                if(mSkuDetailsForAll.get(i).isSubscribe()==1){
                    mLowDatas.add(0,mSkuDetailsForAll.get(i))
                }else{
                    mLowDatas.add(mSkuDetailsForAll.get(i));
                }

            }else if(mSkuDetailsForAll.get(i).getLevel()==2){
                 if(mSkuDetailsForAll.get(i).isSubscribe()==1){
                     mMidDatas.add(0,mSkuDetailsForAll.get(i))
                 }else{
                     mMidDatas.add(mSkuDetailsForAll.get(i))
                 }

            }else{
                if(mSkuDetailsForAll.get(i).isSubscribe()==1){
                    mHightDatas.add(0,mSkuDetailsForAll.get(i))
                }else{
                    mHightDatas.add(mSkuDetailsForAll.get(i))
                }

            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter when the screen is destroyed.
        if (mBillingInAPPPresenter != null) {
            mBillingInAPPPresenter!!.destroyPurchasePresenter()
        }

    }

    inner class EndlessRecyclerOnScrollListener : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
           // A negative dy means the content moved toward its start, which is counted as sliding
           // downward.
           isSlidingDownward = dy < 0
        }
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            var layoutManager  = recyclerView.getLayoutManager() as LinearLayoutManager?
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // findFirstCompletelyVisibleItemPosition returns RecyclerView.NO_POSITION (-1)
                // when no item is fully visible.
                var firstItemPosition = layoutManager!!.findFirstCompletelyVisibleItemPosition()
                var lastItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                LogUtil.d(">>>:::", "isSlidingDownward=" + isSlidingDownward +
                        "__firstItemPosition=" + firstItemPosition + "_lastItemPosition=" +
                        lastItemPosition)
            }
        }

    }


}

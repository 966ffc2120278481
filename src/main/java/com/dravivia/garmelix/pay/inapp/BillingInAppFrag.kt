/*
 * Shows a RecyclerView of purchasable items, starts a purchase when a row is tapped, and fills a
 * summary panel about the current service. onActivityCreated calls initView, which creates the
 * adapter over the shared mDatas list, shows a progress dialog, reads the Device from the hosting
 * activity's intent and creates the presenter. onStart then calls
 * startGetCloudServiceInfoFromServer, whose callbacks change mDatas, refresh the adapter on the UI
 * thread and fill the top panel. The adapter and presenter are lateinit, so onStart must run after
 * initView. Tapping the CD-key row opens ExchangeCDKEY with the same device.
 */
package com.dravivia.garmelix.pay.inapp

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.dravivia.garmelix.R
import com.dravivia.garmelix.activity.ExchangeCDKEY
import com.dravivia.garmelix.bean.Device
import com.dravivia.garmelix.pay.presenter.BillingInAPPPresenter
import com.dravivia.garmelix.sth.LogUtil
import com.dravivia.garmelix.widget.ProgressDialogForPayment
import com.dravivia.garmelix.widget.SimpleDividerDecoration

import java.util.Objects

class BillingInAppFrag : Fragment() {
    /**
     * SkuDetails of the most recently tapped row that had one; it is the value passed to
     * startBillingFlow.
     */
    var mSkuDetail: SkuDetails? = null
    lateinit var mSkuToBeUsedAdapter: SkuToBeUsedAdapter
    private var mEndlessRecyclerOnScrollListener: EndlessRecyclerOnScrollListener? = null
    /**
     * Set by EndlessRecyclerOnScrollListener from the sign of the last vertical scroll delta.
     */
    var isSlidingDownward = false
    /**
     * These four copy the values from onCurrentServer, and only when that callback shows the top
     * panel.
     */
    var mIsFree = 0
    var mLeftDays = 0
    var mCycleDays = 0
    var mServiceDays = 0

    var mSkuDetailsForAll: List<SkuDetail> = arrayListOf()
    /**
     * The adapter is given this same list object, so each addAll or clear here shows up once
     * notifyDataSetChanged runs. It holds SkuDetail rows from onResult and SkuToBeUsed rows from
     * onSkuToBeUsedListResult.
     */
    var mDatas: MutableList<Sku> = ArrayList()
    lateinit var mDevice: Device
    lateinit var itemDecoration: RecyclerView.ItemDecoration
    lateinit var smoothScroller: LinearSmoothScroller

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflating with a null parent means the root layout's params are not resolved against the
        // container.
        return inflater.inflate(R.layout.frag_billing_in_app, null)
    }

    /**
     * This runs after onCreateView, so requireView inside initView returns the inflated layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    override fun onStart() {
        super.onStart()
        // Each onStart starts a new fetch, and onResult appends to mDatas without clearing it
        // first.
        startGetCloudServiceInfoFromServer()
    }

    lateinit var mBillingInAPPPresenter: BillingInAPPPresenter
    fun initView() {
        val cb = object :
            SkuToBeUsedAdapter.SkuDetailsAdapterCallBack {
            override fun onItemClick(skuDetail: SkuDetail) {
                // A row with no SkuDetails cannot be bought, so it only gets a toast.
                if (skuDetail.skuDetails != null) {
                    mSkuDetail = skuDetail.skuDetails!!
                    for (sku in mDatas) {
                        if (sku is SkuDetail) {
                            // Only the tapped item is checked and every other SkuDetail is
                            // unchecked; SkuToBeUsed rows are left alone.
                            sku.hasCheck = sku == skuDetail
                        }
                    }
                    mSkuToBeUsedAdapter.notifyDataSetChanged()
                    mBillingInAPPPresenter.startBillingFlow(activity!!, mSkuDetail, 2)
                } else {
                    Toast.makeText(
                        activity!!,
                        R.string.not_available_for_purchase,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
        this.mSkuToBeUsedAdapter = SkuToBeUsedAdapter(mDatas, cb)
        itemDecoration =
            SimpleDividerDecoration(activity!!, R.color.trans_color, 15)
        requireView().findViewById<RecyclerView>(R.id.recycle_view_to_be_used)
            .addItemDecoration(itemDecoration)

        requireView().findViewById<RecyclerView>(R.id.recycle_view_to_be_used).adapter =
            mSkuToBeUsedAdapter
        val layoutManager = LinearLayoutManager(activity!!)
        // Auto-measure lets the RecyclerView size itself from its rows.
        layoutManager.isAutoMeasureEnabled = true
        requireView().findViewById<RecyclerView>(R.id.recycle_view_to_be_used).layoutManager = layoutManager
        // This dialog is closed in onResult or in loadPurchasesErrorAndExit.
        ProgressDialogForPayment.showProgressDialog(activity!!, R.string.loading)

        // The hosting activity must put a Parcelable Device under "DEVICE_EXTRA"; if it is
        // missing, the !! throws.
        mDevice = activity!!.intent.getParcelableExtra("DEVICE_EXTRA")!!
        mBillingInAPPPresenter = BillingInAPPPresenter()
        mBillingInAPPPresenter.setDevice(mDevice)

        // SNAP_TO_START makes a smooth scroll end with the target row's top aligned to the list's
        // top.
        smoothScroller = object : LinearSmoothScroller(activity!!) {
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }

        // The same Device is forwarded under the same extra key that this fragment read it from.
        requireView().findViewById<RelativeLayout>(R.id.cdkey_rl).setOnClickListener {
            val intent =
                Intent(activity!!, ExchangeCDKEY::class.java)
            intent.putExtra("DEVICE_EXTRA", mDevice)
            startActivity(intent)
        }
    }


    fun loadPurchasesErrorAndExit() {
        // The work is posted through runOnUiThread, so this method can be called from any thread;
        // if the fragment has no activity, nothing happens.
        activity?.runOnUiThread(Runnable {
            Toast.makeText(
                activity!!,
                R.string.failed_to_query_purchased_tips,
                Toast.LENGTH_LONG
            ).show()
            ProgressDialogForPayment.closeProgressDialog()
            activity?.finish()
        }
        )
    }

    private fun startGetCloudServiceInfoFromServer() {
        mBillingInAPPPresenter.startGetCloudServiceInfoFromServer(
            activity!!,
            object : BillingInAPPPresenter.QuerySkuDetailCallBack {
                override fun onResult(
                    res: Int,
                    skuDetailsForGooglePlay: List<SkuDetail>?
                ) {
                    // The dialog is closed, unconfirmed orders are processed and INAPP purchases
                    // are queried whatever res is.
                    ProgressDialogForPayment.closeProgressDialog()
                    mBillingInAPPPresenter.processUnconfirmedOrder()
                    mBillingInAPPPresenter.queryAllBillingPurchases(BillingClient.ProductType.INAPP)
                    // Only res 0 changes the list; any other code leaves the current rows and
                    // makes no refresh.
                    if (res == 0) {
                        if (skuDetailsForGooglePlay != null) {
                            try {
                                // Any exception from addAll is caught and dropped, and the refresh
                                // below still runs.
                                mDatas.addAll(skuDetailsForGooglePlay)
                            } catch (e: Exception) {
                            }
                        }
                        // The list is changed on the callback's thread, while the adapter refresh
                        // is posted to the UI thread.
                        activity?.runOnUiThread {
                            mSkuToBeUsedAdapter.notifyDataSetChanged()
                        }
                    }
                }

                override fun onSkuToBeUsedListResult(
                    res: Int,
                    list: List<SkuToBeUsed>?
                ) {
                    if (res == 0) {
                        // A null or empty list leaves the current rows; a non-empty one replaces
                        // them all, SkuDetail rows included.
                        if (!list.isNullOrEmpty()) {
                            for (used in list) {
                                LogUtil.d(">>>S", used.info)
                            }
                            mDatas.clear()
                            mDatas.addAll(list)
                            activity?.runOnUiThread {
                                mSkuToBeUsedAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                }

                override fun onCurrentServer(
                    currentSkuDetail: String,
                    isFree: Int,
                    leftDays: Int,
                    cycleDays: Int,
                    serviceDays: Int
                ) {
                    // The panel is shown only for a non-empty currentSkuDetail with isFree 0;
                    // anything else leaves it and the four fields untouched.
                    if (!TextUtils.isEmpty(currentSkuDetail) && isFree == 0) {
                        activity?.runOnUiThread {
                            requireView().findViewById<LinearLayout>(R.id.top_view).visibility = View.VISIBLE
                        }

                        mIsFree = isFree
                        mLeftDays = leftDays
                        mCycleDays = cycleDays
                        mServiceDays = serviceDays

                        // The number of cycle days is shown as plain text; for example, cycleDays
                        // 30 shows "30".
                        requireView().findViewById<TextView>(R.id.current_sku_name).text =
                            "" + cycleDays
                        requireView().findViewById<TextView>(R.id.current_sku_detail).text =
                            currentSkuDetail
                        // The days_left format string takes leftDays as its argument.
                        requireView().findViewById<TextView>(R.id.current_sku_remain_time)
                            .setText(
                                String.format(
                                    resources.getString(
                                        R.string.days_left
                                    ), leftDays
                                )
                            )

                        // A leftDays of 0 or below selects purchase_expired; for example, 0 gives
                        // purchase_expired and 1 gives cloud_service_purchased.
                        if (leftDays < 1) {
                            requireView().findViewById<TextView>(R.id.current_sku_name_label)
                                .setText(R.string.purchase_expired)
                        } else {
                            requireView().findViewById<TextView>(R.id.current_sku_name_label)
                                .setText(R.string.cloud_service_purchased)
                        }
                    }
                }
            },
            object : BillingInAPPPresenter.PayResultCallBack {
                override fun onResult(
                    res: Int,
                    data: Objects?
                ) {
                }
            })
    }

    /**
     * Records the scroll direction and, once scrolling stops, logs the first and last fully
     * visible positions.
     */
    inner class EndlessRecyclerOnScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // A negative dy means the content moved toward the top of the list.
            isSlidingDownward = dy < 0
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // The cast requires a LinearLayoutManager, and the !! below throws if there is none.
            val manager = recyclerView.layoutManager as LinearLayoutManager?
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val firstItemPosition =
                    manager!!.findFirstCompletelyVisibleItemPosition()
                val lastItemPosition =
                    manager.findLastCompletelyVisibleItemPosition()
                LogUtil.d(
                    ">>>:::",
                    "isSlidingDownward=" + isSlidingDownward + "__firstItemPosition=" + firstItemPosition + "_lastItemPosition=" + lastItemPosition
                )
            }
        }
    }

}

/*
 * Shows the cloud-service plans that can be bought for one device and starts a billing flow when
 * one is tapped. initView reads the device from the host activity's intent, builds the adapter
 * over the shared mSkuDetailsForAll list and creates the presenter. The first onResume then asks
 * the presenter for server data, with a progress dialog that the presenter callbacks close.
 * Subscription results replace the list's contents and refresh the adapter on the UI thread, and a
 * non-empty current plan hides the top view. onDestroy releases the presenter.
 */
package com.dravivia.garmelix.pay

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.SkuDetails
import com.dravivia.garmelix.R
import com.dravivia.garmelix.activity.DeviceSettingActivity
import com.dravivia.garmelix.bean.Device
import com.dravivia.garmelix.pay.presenter.PurchasePresenter
import com.dravivia.garmelix.sth.ActManager
import com.dravivia.garmelix.sth.LogUtil
import com.dravivia.garmelix.sth.PreferencesUtils
import com.dravivia.garmelix.widget.ProgressDialogForPayment
import com.dravivia.garmelix.widget.SimpleDividerDecoration
import java.util.Objects
import org.json.JSONObject

class PurchaseServiceFrag : Fragment() {

    var mLeftDays: Int = 0
    var mCycleDays: Int = 0
    var mServiceDays: Int = 0
    var mIsFree: Int = 0
    var mBillingInAPPPresenter: PurchasePresenter? = null
    var mSkuDetail: SkuDetails? = null
    /**
     * Makes sure the server fetch and the loading dialog run only on the first onResume, not each
     * time the user returns to this screen.
     */
    var mHasGetCloudServiceData = false
    lateinit var mDevice: Device

    /**
     * The adapter is built with this same list instance, and onSubsResult clears and refills it in
     * place, so it must not be reassigned or the adapter would keep showing the old list.
     */
    var mSkuDetailsForAll = mutableListOf<EKENSkuDetail>()
    lateinit var mSkuToBeUsedAdapter: PurchaseServiceAdapter

    lateinit var smoothScroller: LinearSmoothScroller

    lateinit var itemDecoration: RecyclerView.ItemDecoration

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_purchase_service, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LogUtil.d("PurchaseServiceFrag", "onActivityCreated")
        // initView must run before onResume, because onResume uses the presenter and the device
        // that initView sets up.
        initView()
    }

    override fun onResume() {
        super.onResume()
        if (!mHasGetCloudServiceData) {
            // The flag is set before the request starts, so a second resume during loading does
            // not start another request.
            mHasGetCloudServiceData = true
            ProgressDialogForPayment.showProgressDialog(activity!!, R.string.loading)
            startGetCloudServiceInfoFromServer()
        }
    }

    override fun onStop() {
        super.onStop()

    }

    override fun onDestroy() {
        super.onDestroy()
        mBillingInAPPPresenter?.destroyPurchasePresenter()
    }

    fun initView() {
        mSkuToBeUsedAdapter = PurchaseServiceAdapter(
                mSkuDetailsForAll as MutableList<EKENSkuDetail?>,
                object : PurchaseServiceAdapter.SkuDetailsAdapterCallBack {
                    override fun onItemClick(skuDetail: EKENSkuDetail) {
                        if (skuDetail.skuDetails != null) {
                            mSkuDetail = skuDetail.skuDetails
                            // Keeps a single selection: only the tapped item (matched by equality)
                            // is marked checked, and then every row is redrawn.
                            for (ekendetail in mSkuDetailsForAll) {
                                ekendetail.hasCheck = ekendetail == skuDetail
                            }
                            mSkuToBeUsedAdapter.notifyDataSetChanged()

                            // An active subscription (status 1 with a non-empty ID) keeps the new
                            // selection on screen but blocks the purchase with a toast.
                            if (mDevice!!.getSubscriptionStatus() == 1 && !TextUtils.isEmpty(mDevice!!.getSubscriptionID()))
                            {
                                Toast.makeText(activity!!, R.string.cloud_service_purchased, Toast.LENGTH_LONG).show()
                                return
                            }

                            val jsonObject = JSONObject()
                            jsonObject.put("deviceSN",mDevice!!.getSn())
                            jsonObject.put("sku",mSkuDetail!!.sku)

                            // Stores the device serial and SKU under a per-device key before
                            // billing starts, e.g. key "LAST_START_PURCHASE_INFO_NEW_" followed by
                            // the serial, with value {"deviceSN":serial,"sku":sku}.
                            PreferencesUtils.saveValue(activity,"LAST_START_PURCHASE_INFO_NEW_"+mDevice!!.getSn(),jsonObject.toString())

                            mBillingInAPPPresenter!!.startBillingFlow(
                                    activity!!,
                                    mSkuDetail,
                                    0)
                        } else
                            Toast.makeText(activity!!, R.string.not_available_for_purchase, Toast.LENGTH_LONG).show()
                    }

                    // Shows the plan's explanation text in a one-button dialog that only dismisses
                    // itself.
                    override fun onItemExplainClick(title: String, skuDetail: String) {
                        val dlg = AlertDialog.Builder(activity!!).create()
                        dlg.setTitle(title)
                        dlg.setMessage(skuDetail)
                        dlg.setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.OK)) { _, _ ->
                            dlg.dismiss()
                        }
                        dlg.show()
                    }
                })

        itemDecoration = SimpleDividerDecoration(
                activity!!,
                R.color.trans_color,
                15)

        view!!.findViewById<RecyclerView>(R.id.recycle_view_to_be_used).addItemDecoration(itemDecoration)
        view!!.findViewById<RecyclerView>(R.id.recycle_view_to_be_used).adapter = mSkuToBeUsedAdapter
        val layoutManager = LinearLayoutManager(activity!!)
        layoutManager.isAutoMeasureEnabled = true
        view!!.findViewById<RecyclerView>(R.id.recycle_view_to_be_used).layoutManager = layoutManager


        // The non-null assertion throws if the host activity's intent lacks DEVICE_EXTRA, and the
        // presenter below needs this device.
        mDevice = activity!!.intent.getParcelableExtra("DEVICE_EXTRA")!!

        mBillingInAPPPresenter = null
        mBillingInAPPPresenter = PurchasePresenter()
        mBillingInAPPPresenter!!.setDevice(mDevice)

        // A scroller that, when used, aligns its target item with the top of the list instead of
        // scrolling the least distance.
        smoothScroller = object: LinearSmoothScroller(activity!!){
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }
    }

    private fun startGetCloudServiceInfoFromServer() {
        mBillingInAPPPresenter!!.startGetCloudServiceInfoFromServer(activity!!, object : PurchasePresenter.QuerySkuDetailCallBack {
            override fun onResult(res: Int, data: MutableList<EKENSkuDetail>?) {
                // The dialog is closed on the UI thread, but the res 100 check below runs on the
                // calling thread. Code 100 closes DeviceSettingActivity through ActManager.
                activity!!.runOnUiThread {
                    ProgressDialogForPayment.closeProgressDialog()
                }
                    if (res == 100){
                        ActManager.getActManager().finishActivity(DeviceSettingActivity::class.java)
                    }
            }

            override fun onSubsResult(res: Int, data: MutableList<EKENSkuDetail>?) {
                ProgressDialogForPayment.closeProgressDialog()
                // The list is emptied on every result and refilled only when res is 0 and data is
                // non-null. The adapter is refreshed only in that success case.
                mSkuDetailsForAll.clear()
                if (res == 0 && data != null) {
                    try {
                        mSkuDetailsForAll.addAll(data)
                        for (i in 0..(mSkuDetailsForAll.size-1)) {
                            LogUtil.d("subsid","subsid="+mSkuDetailsForAll.get(i).getOsPayId())
                        }
                        // The activity can be gone by the time the result arrives, so the UI
                        // update is skipped when the fragment is detached.
                        if (activity != null) {
                            activity!!.runOnUiThread {
                                mSkuToBeUsedAdapter.refreshDate(mSkuDetailsForAll)
                            }
                        }
                    } catch (e: Exception) { }


                }
            }

            // Only currentSkuDetail is read; the numeric arguments are ignored. A non-empty value
            // means the device already has a current plan, so the top view is hidden.
            override fun onCurrentServer(currentSkuDetail: String, isFree: Int, leftDays: Int, cycleDays: Int, serviceDays: Int) {
                if (!TextUtils.isEmpty(currentSkuDetail)) {
                    if (activity != null) {
                        activity!!.runOnUiThread {
                            view!!.findViewById<LinearLayout>(R.id.top_view).visibility = View.GONE
                        }
                    }
                }
            }

             // Delay results and payment results are not handled on this screen.
             override fun onDelayResult(interval: Int, total: Int) {}

        }, object: PurchasePresenter.PayResultCallBack {
            override fun onResult(res: Int, data: Objects?) {}
        })


    }
}

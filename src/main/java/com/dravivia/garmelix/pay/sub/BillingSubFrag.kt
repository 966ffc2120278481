/*
 * Fragment screen for choosing a subscription for the device passed in the hosting activity's
 * intent. On startup it sets up a horizontal list of to-be-used items and a vertical list of
 * purchasable subscriptions, then asks a BillingSubPresenter to load both from the server. Results
 * come back through callbacks and are appended to the backing lists on the UI thread before the
 * adapters are refreshed. Tapping a purchasable item makes it the only checked entry and starts
 * the billing flow for its SkuDetails.
 */
package com.dravivia.garmelix.pay.sub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.SkuDetails
import com.dravivia.garmelix.R
import com.dravivia.garmelix.bean.Device
import com.dravivia.garmelix.pay.presenter.BillingSubPresenter
import com.dravivia.garmelix.sth.LogUtil
import com.dravivia.garmelix.widget.SimpleDividerDecoration

import java.util.Objects

class BillingSubFrag : Fragment() {
    /**
     * Backing data handed to mSubSkuAdapter; every change to it is followed by
     * notifyDataSetChanged so the list redraws.
     */
    var mSubSkuDetails = mutableListOf<SubSkuDetail>()
    /**
     * Backing data for the horizontal to-be-used list, filled only from getToBeUsedSkuFromServer
     * results.
     */
    var mSubSkuToBeUsed = mutableListOf<SubSkuDetail>()
    lateinit var mSubSkuAdapter: SubSkuAdapter
    lateinit var mSubSkuToBeUsedAdapter: SubSkuToBeUsedAdapter
    lateinit var mDevice: Device
    lateinit var mSkuDetailForToBeUsed: SkuDetails
    lateinit var mSkuDetail: SkuDetails
    lateinit var itemDecoration: RecyclerView.ItemDecoration
    lateinit var itemDecorationForToBeUsed: RecyclerView.ItemDecoration
    lateinit var mBillingSubPresenter: BillingSubPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Inflating with a null root means the layout_ attributes on the layout's root element are
     * ignored.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.frag_billing_sub, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view created in onCreateView already exists at this point, which initViews relies on
        // through requireView.
        initViews()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    fun initViews() {
        // The hosting activity must carry a non-null Device under DEVICE_EXTRA; otherwise the
        // non-null assertion throws here.
        mDevice = this.activity!!.intent.getParcelableExtra("DEVICE_EXTRA")!!
        mBillingSubPresenter = BillingSubPresenter()
        mBillingSubPresenter.setDevice(mDevice)
        itemDecorationForToBeUsed = DividerItemDecoration(activity, DividerItemDecoration.HORIZONTAL)
        requireView().findViewById<RecyclerView>(R.id.recycle_view_to_be_used).addItemDecoration(itemDecorationForToBeUsed)
        requireView().findViewById<RecyclerView>(R.id.recycle_view_to_be_used).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        mSubSkuToBeUsedAdapter = SubSkuToBeUsedAdapter(mSubSkuToBeUsed,object :SubSkuToBeUsedAdapter.SkuDetailsAdapterCallBack{
            override fun onItemClick(subSkuDetail: SubSkuDetail) {

            }

        })
        requireView().findViewById<RecyclerView>(R.id.recycle_view_to_be_used).adapter = mSubSkuToBeUsedAdapter
        itemDecoration = SimpleDividerDecoration(activity!!, R.color.trans_color, 15)
        requireView().findViewById<RecyclerView>(R.id.recycle_view_sub_list).addItemDecoration(itemDecoration)
        requireView().findViewById<RecyclerView>(R.id.recycle_view_sub_list).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        mSubSkuAdapter = SubSkuAdapter(mSubSkuDetails,object :SubSkuAdapter.SkuDetailsAdapterCallBack{
            override fun onItemClick(subSkuDetail: SubSkuDetail) {
                // An item without SkuDetails cannot be bought, so only a toast is shown and the
                // selection stays unchanged.
                if(subSkuDetail.skuDetails!=null){
                    mSkuDetail=subSkuDetail.skuDetails!!
                    // Single selection: the tapped item's hasCheck becomes true and every other
                    // entry's becomes false. For example, tapping the second of three items leaves
                    // false, true, false.
                    mSubSkuDetails.forEach {
                        if (it is SubSkuDetail) it.hasCheck=(it==subSkuDetail)
                    }
                    mSubSkuAdapter.notifyDataSetChanged()
                    mBillingSubPresenter.startBillingFlow(activity!!,mSkuDetail)
                }else{
                    Toast.makeText(activity!!, R.string.not_available_for_purchase,Toast.LENGTH_LONG).show()
                }
            }

        })
        requireView().findViewById<RecyclerView>(R.id.recycle_view_sub_list).adapter = mSubSkuAdapter
        // Both loads start back to back, and each one fills only its own list.
        startGetCloudSubServiceInfo()
        startGetSkuToBeUsed()

    }

    fun startGetSkuToBeUsed() {
        mBillingSubPresenter.getToBeUsedSkuFromServer(object : BillingSubPresenter.QuerySkuToBeUsedCallBack {
            override fun onResult(res: Int, data: List<SubSkuDetail>?) {
                if (res == 0) {
                    // A non-zero result code or empty data leaves the to-be-used section
                    // untouched.
                    if (!data.isNullOrEmpty()) {
                        // If the fragment is detached, activity is null and the result is dropped;
                        // otherwise the list is updated on the UI thread.
                        activity?.run {
                            runOnUiThread {
                                // The header and the list are shown only once there is data for
                                // them.
                                requireView().findViewById<TextView>(R.id.tv_to_be_used).visibility=View.VISIBLE
                                requireView().findViewById<RecyclerView>(R.id.recycle_view_to_be_used).visibility=View.VISIBLE
                                // New items are appended, so a repeated successful result adds
                                // them again rather than replacing the old ones.
                                mSubSkuToBeUsed.addAll(data)
                                mSubSkuToBeUsedAdapter.notifyDataSetChanged()
                            }
                        }

                    }

                }
            }

            override fun onCurrentServer(currentSkuDetail: String, isFree: Int, leftDays: Int, cycleDays: Int, serviceDays: Int) {

            }

        })
    }

    fun startGetCloudSubServiceInfo() {
        mBillingSubPresenter.startGetCloudServiceInfoFromServer(activity!!, object : BillingSubPresenter.QuerySkuDetailCallBack {
            override fun onResult(res: Int, data: List<SubSkuDetail>?) {
                if (res == 0) {
                    if (!data.isNullOrEmpty()) {
                        activity?.run {
                            runOnUiThread {
                                mSubSkuDetails.addAll(data)
                                mSubSkuAdapter.notifyDataSetChanged()
                            }
                        }

                    }
                }
            }

        }, object : BillingSubPresenter.PayResultCallBack {
            // Only a zero result code, treated as success, is logged; other codes get no reaction
            // here.
            override fun onResult(res: Int, data: Objects?) {
                if (res == 0) {
                    LogUtil.d("DevicesPresenter", "BillingSubPresenter.PayResultCallBack.resultSuccess")
                }
            }

        })
    }


}

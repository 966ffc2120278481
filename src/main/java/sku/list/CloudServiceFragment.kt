/*
 * Lists the cloud-service plans that can be bought for one device, taken from the hosting
 * activity's intent, and records which plan the user picks. setupView runs from onActivityCreated.
 * It builds the adapter over the shared skuList, reads the device and creates the billing helper.
 * onResume then starts a single load that shows a progress dialog and asks the helper for plans.
 * The helper's callbacks refill skuList, hand it to the adapter and dismiss the dialog. Picking a
 * plan marks it selected and saves a purchase record in preferences. onDestroy disconnects
 * billing.
 */
package sku.list

import android.app.AlertDialog
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import app.billing.DevicesPresenter2
import app.util.ActivityStack
import app.util.DebugLog as AppLog
import app.util.PreferenceUtils
import com.android.billingclient.api.SkuDetails
import com.dravivia.garmelix.R
import com.garmelix.doorbell.activity.DeviceSettingActivity
import com.garmelix.doorbell.bean.Device
import com.garmelix.doorbell.widget.ColorDividerDecoration
import com.garmelix.doorbell.widget.PaymentProgressDialog
import com.garmelix.doorbell.widget.ToastUtils
import org.json.JSONObject
import java.util.Objects

class CloudServiceFragment : Fragment() {

    /**
     * Created in setupView and bound to the device there. loadSkuDetails uses it with !!, so
     * setupView must run first. onDestroy disconnects it.
     */
    private var billingHelper: DevicesPresenter2? = null
    lateinit var mSkuToBeUsedAdapter: SkuDetailAdapter
    lateinit var itemDecoration: RecyclerView.ItemDecoration
    /**
     * Store details of the last selected plan. It is set only when the tapped item carries
     * non-null skuDetails.
     */
    var skuDetails: SkuDetails? = null
    lateinit var mDevice: Device
    lateinit var smoothScroller: LinearSmoothScroller
    /**
     * Makes onResume load only once per fragment instance, so coming back to the foreground does
     * not reload or show the dialog again.
     */
    private var loaded = false
    /**
     * The adapter is built over this same list instance. The callbacks clear and refill it in
     * place, and selection walks it.
     */
    val skuList: MutableList<SkuItem> = mutableListOf()
    // Views of frag_purchase_service
    private val recycle_view_to_be_used: RecyclerView get() = requireView().findViewById(R.id.recycle_view_to_be_used)
    private val top_view: View get() = requireView().findViewById(R.id.top_view)

    private fun setupView() {
        val skuCallback = object : SkuDetailAdapter.SkuCallback {
            override fun onSkuSelected(skuDetail: SkuItem) {
                // An item without store details cannot be bought. It shows a toast and leaves the
                // current selection unchanged.
                if (skuDetail.skuDetails != null) {
                    skuDetails = skuDetail.skuDetails!!

                    for (sku in skuList) {
                        if (sku is SkuItem) {
                            // Uses equals, so any item equal to the tapped one is also marked
                            // selected. Every other item is cleared.
                            sku.isSelected = (sku == skuDetail)
                        }
                    }

                    // A full refresh is needed because both the newly selected row and the
                    // previously selected row change.
                    mSkuToBeUsedAdapter.notifyDataSetChanged()

                    // A status of 1 with a non-empty subscriptionID only shows the purchased
                    // toast. Otherwise it saves JSON such as {"deviceSN":sn,"sku":sku} under a key
                    // that ends with the serial, so each device keeps one record and each new
                    // selection overwrites it.
                    if (mDevice.subscriptionStatus == 1 && !TextUtils.isEmpty(mDevice.subscriptionID)) {
                        ToastUtils.showToastById(activity!!, R.string.cloud_service_purchased, Toast.LENGTH_LONG)
                    } else {
                        val json = JSONObject()
                        json.put("deviceSN", mDevice.sn)
                        json.put("sku", skuDetails!!.sku)
                        PreferenceUtils.putString2(activity, "LAST_START_PURCHASE_INFO_NEW_${mDevice.sn}", json.toString())
                    }
                } else {
                    ToastUtils.showToastById(activity!!, R.string.not_available_for_purchase, Toast.LENGTH_LONG)
                }
            }

            // Shows a plain dialog whose only button dismisses it.
            override fun showInfoDialog(title: String, skuDetail: String) {
                val builder = AlertDialog.Builder(activity!!)
                val dialog = builder.create()
                dialog.setTitle(title)
                dialog.setMessage(skuDetail)
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.OK)) { _, _ -> dialog.dismiss() }
                dialog.show()
            }
        }

        mSkuToBeUsedAdapter = SkuDetailAdapter(skuList, skuCallback)
        itemDecoration = ColorDividerDecoration(activity!!, R.color.trans_color, 15)
        recycle_view_to_be_used.addItemDecoration(itemDecoration)
        recycle_view_to_be_used.adapter = mSkuToBeUsedAdapter

        val manager: RecyclerView.LayoutManager = LinearLayoutManager(activity!!)
        // Lets the list size itself to its contents.
        manager.isAutoMeasureEnabled = true
        recycle_view_to_be_used.layoutManager = manager

        // Throws if the intent has no DEVICE_EXTRA or holds a Parcelable that is not a Device.
        mDevice = activity!!.intent.getParcelableExtra<Parcelable>("DEVICE_EXTRA")!! as Device
        billingHelper = null
        billingHelper = DevicesPresenter2()
        // The helper is bound to the device before any load, since showDevicePay is called only
        // later from onResume.
        billingHelper!!.replaceDevice(mDevice)
        smoothScroller = VerticalSnapScroller(activity!!)
    }

    private fun loadSkuDetails() {
        // View updates are posted with activity?.runOnUiThread, so they are skipped once the
        // fragment is detached.
        billingHelper!!.showDevicePay(activity!!, object : DevicesPresenter2.DevicesView {
            override fun onProductsLoaded(mSkuDetailsFromServer: List<SkuItem>, hasNextPage: Boolean) {
                // The server's plans show with their own prices until the store's details arrive.
                val plans = ArrayList(mSkuDetailsFromServer)
                activity?.runOnUiThread {
                    skuList.clear()
                    skuList.addAll(plans)
                    mSkuToBeUsedAdapter.updateItems(skuList)
                }
            }

            override fun onServiceInfo(currentSkuDetail: String, inUseCount: Int, unUseCount: Int, inUseTime: Int, unUseTime: Int) {
                // A non-empty current plan hides top_view. An empty one leaves top_view as it is.
                if (!TextUtils.isEmpty(currentSkuDetail)) {
                    activity?.runOnUiThread {
                        top_view.visibility = View.GONE
                    }
                }
            }

            override fun onPopupConfig(type: Int, count: Int) {

            }

            override fun onResult(result: Int, removeState: List<SkuItem>?) {
                activity?.runOnUiThread {
                    PaymentProgressDialog.dismiss()
                }
                // Only result 100 closes every open DeviceSettingActivity. The dialog is dismissed
                // for every result while the fragment is attached.
                if (result == 100) {
                    ActivityStack.getInstance().finishActivitiesOfClass(DeviceSettingActivity::class.java)
                }
            }

            override fun onSkuDetails(result: Int, skus: List<SkuItem>?) {
                PaymentProgressDialog.dismiss()

                // Clears first, so a result other than 0 or null skus leaves skuList empty. The
                // adapter is updated only on success.
                skuList.clear()
                if (result == 0 && skus != null) {
                    try {
                        // If the cast throws, the catch returns before addAll, so the list stays
                        // empty and the adapter is not told.
                        val skusList = skus as MutableList<SkuItem>
                        skuList.addAll(skusList)

                        var i = 0
                        val skuSize = skuList.size
                        while (i < skuSize) {
                            // Logs each item's subsId.
                            AppLog.logDebug("subsid", "subsid=" + skuList[i].subsId)
                            i++
                        }

                        activity?.runOnUiThread {
                            mSkuToBeUsedAdapter.updateItems(skuList)
                        }
                    } catch (e: Exception) {
                        return
                    }

                }
            }
        }, NoOpCallback())
    }


    /**
     * Runs after onCreateView, so requireView works in setupView, and before onResume, which needs
     * the adapter and helper.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        AppLog.logDebug("PurchaseServiceFrag", "onActivityCreated")
        setupView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null parent, the root layout params of the XML are not resolved against the
        // container.
        return inflater.inflate(R.layout.frag_purchase_service, null)
    }

    override fun onStop() {
        super.onStop()

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The safe call covers the case where setupView never ran.
        billingHelper?.disconnectBilling()
    }

    override fun onResume() {
        super.onResume()
        if (!loaded) {
            loaded = true
            // Dismissed by onResult or onSkuDetails.
            PaymentProgressDialog.show(activity!!, R.string.loading)
            loadSkuDetails()
        }
    }

    // Scrolls the target item to the top of the list
    class VerticalSnapScroller(activity: FragmentActivity) : LinearSmoothScroller(activity) {
        override fun getVerticalSnapPreference(): Int {
            // -1 equals LinearSmoothScroller.SNAP_TO_START.
            return -1
        }
    }


    /**
     * Passed as the pay-result callback to showDevicePay.
     */
    class NoOpCallback : DevicesPresenter2.PayResultCallback {
        override fun onPayResult(resultCode: Int, data: Objects?) {
            // 不需要做任何处理
        }
    }

}

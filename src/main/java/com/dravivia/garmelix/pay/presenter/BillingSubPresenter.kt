/*
 * Loads a device's subscription products from the app's server, matches them with Google Play
 * Billing subscription details, starts purchases and reports purchased or pending orders back to
 * the server. The chain runs as follows: startGetCloudServiceInfoFromServer stores the activity
 * and callbacks and fetches the server list. A non-empty list builds a BillingClient, and a
 * successful connection queries SKU details, which are attached to the server entries before they
 * go to QuerySkuDetailCallBack. Play purchase updates go to PayResultCallBack and, when
 * unacknowledged, to the server. setDevice must run before any server request, because reading an
 * unset lateinit field throws UninitializedPropertyAccessException.
 */
package com.dravivia.garmelix.pay.presenter

import android.app.Activity
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.dravivia.garmelix.R
import com.dravivia.garmelix.bean.Device
import com.dravivia.garmelix.pay.sub.SubSkuDetail
import com.dravivia.garmelix.sth.LogUtil
import com.dravivia.garmelix.widget.ProgressDialog
import com.dravivia.onlinehelp.net.RequestCallBack
import com.dravivia.onlinehelp.net.RequestManager
import org.json.JSONArray
import org.json.JSONObject
import java.util.Objects

class BillingSubPresenter {
    private lateinit var mBillingClient: BillingClient
    private lateinit var mContext: Activity
    private lateinit var mDevice: Device
    private lateinit var mPurchasesUpdatedListener: PurchasesUpdatedListener
    /**
     * Cleared and refilled by each server product fetch, then enriched with SkuDetails. The same
     * list object is handed to QuerySkuDetailCallBack, so a later fetch changes the list the
     * caller holds.
     */
    var mSubSkuDetailsFromServer: MutableList<SubSkuDetail> = mutableListOf()
    /**
     * Holds the current service first, then any queued services. This exact list object is passed
     * to QuerySkuToBeUsedCallBack, so a later call changes it in place.
     */
    var mSubSkuToBeUsedList: MutableList<SubSkuDetail> = mutableListOf()
    /**
     * The three callbacks are lateinit and are assigned only by getToBeUsedSkuFromServer and
     * startGetCloudServiceInfoFromServer.
     */
    private lateinit var mQuerySkuToBeUsedCallBack: QuerySkuToBeUsedCallBack
    private lateinit var mQuerySkuDetailCallBack: QuerySkuDetailCallBack
    private lateinit var mPayResultCallBack: PayResultCallBack

    /**
     * mDevice.sn is sent with every server request, so this call must come first.
     */
    fun setDevice(device:Device) {
        mDevice = device
    }
    /**
     * Runs only after a non-empty server product list arrives. Each call builds a new client and
     * opens a new connection, and it reads mContext, so startGetCloudServiceInfoFromServer must
     * have run.
     */
    fun startCreateBillingClient() {
        mPurchasesUpdatedListener = com.android.billingclient.api.PurchasesUpdatedListener { billingResult, list ->
            LogUtil.d("DevicesPresenter", "billingResult.responseCode()=" + billingResult.responseCode)
            // Success is reported once for the whole update, before the purchases are checked, so
            // it fires even when every purchase is later filtered out by handlePurchase.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                mPayResultCallBack.onResult(PayResultCallBack.resultSuccess, null)
                for (purchase in list) {
                    LogUtil.d("DevicesPresenter", "purchase.toString()=$purchase")
                    handlePurchase(purchase)
                }
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                mPayResultCallBack.onResult(PayResultCallBack.resultUserCancel, null)
            } else {
                mPayResultCallBack.onResult(PayResultCallBack.resultErr, null)
            }
        }
        // enablePendingPurchases lets PENDING purchases reach the listener, and handlePurchase
        // reports those as well.
        mBillingClient = BillingClient.newBuilder(mContext)
                .enablePendingPurchases()
                .setListener(mPurchasesUpdatedListener)
                .build()
        // The connection completes asynchronously. Only an OK setup continues to the SKU query.
        // Any other setup result and a disconnect are only logged, so no QuerySkuDetailCallBack
        // result follows from them.
        mBillingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                LogUtil.d("DevicesPresenter", "onBillingSetupFinished,billingResult.getResponseCode()=" + billingResult.responseCode)
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready; load the subscription details.
                    querySkuDetailSUBSList()
                }
            }

            override fun onBillingServiceDisconnected() {
                LogUtil.d("DevicesPresenter", "onBillingServiceDisconnected")
            }
        })
    }

    /**
     * Reports a PURCHASED or PENDING purchase only while it is unacknowledged. Only the first SKU
     * is sent, so a purchase with skus ["a", "b"] reports "a", and an empty list reports an empty
     * string. Nothing here acknowledges the purchase with Play.
     */
    private fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED || purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            if (!purchase.isAcknowledged) {
                var sku = ""
                val skus = purchase.skus
                if (skus != null && skus.isNotEmpty()) {
                    sku = skus[0]
                }
                val orderId = purchase.orderId
                val purchaseToken = purchase.purchaseToken
                val packageName = purchase.packageName
                reportPayResultTo(orderId, purchaseToken, packageName, sku)
            }
        }
    }

    /**
     * Re-reports only purchases that are both PENDING and unacknowledged. Unacknowledged PURCHASED
     * ones are skipped, and billingResult is not checked. mBillingClient must already be built.
     */
    fun queryAllBillingPurchases(skuType:String){
        mBillingClient.queryPurchasesAsync(skuType) { billingResult, purchases ->
            if (purchases.size > 0) {
                for (purchase in purchases) {
                    if (!purchase.isAcknowledged && purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                        handlePurchase(purchase)
                    }
                }
            }
        }
    }


    /**
     * res == -1 means a network failure: the progress dialog is closed and an error toast is
     * shown. Otherwise the reply must be a JSONObject. If the cast or parsing throws, the catch
     * ends handling with no UI change.
     */
    private fun reportPayResultTo(orderID: String, purchaseToken: String, packageName: String, sku: String) {
        RequestManager.getInstance().reportPaySubResultTo(mContext, mDevice.sn, orderID, purchaseToken, packageName, sku, 0, object : RequestCallBack {
            override fun onResult(res: Int, data: Any?) {
                if (res == -1) {
                    mContext.runOnUiThread {
                        ProgressDialog.closeProgressDialog()
                        Toast.makeText(mContext, R.string.net_error, Toast.LENGTH_LONG).show()
                    }
                } else {
                    try {
                        val obj = data as JSONObject
                        LogUtil.d("DevicesPresenter", "确认购买结果=" + obj)
                        // A reply without resultCode keeps -1 and counts as not successful. Only 0
                        // shows the success toast, and the dialog closes in both cases.
                        var resultCode = -1
                        if (obj.has("resultCode")) {
                            resultCode = obj.getInt("resultCode")
                        }
                        val finalResultCode = resultCode
                        // Toasts and the dialog must be touched on the UI thread, while this
                        // callback may arrive on another thread.
                        mContext.runOnUiThread {
                            ProgressDialog.closeProgressDialog()
                            if (finalResultCode == 0) {
                                Toast.makeText(mContext, R.string.successful_purchase, Toast.LENGTH_LONG).show()
                            }
                        }
                    } catch (e:Exception){
                    }
                }
            }
        })
    }

    /**
     * Both arguments go through !!, so a null throws NullPointerException. skuDetails is expected
     * to be the object attached to a SubSkuDetail by querySkuDetailSUBSList. The returned code
     * only says whether the flow could start. The purchase outcome arrives later through
     * mPurchasesUpdatedListener.
     */
    fun startBillingFlow(activity: Activity?, skuDetails: SkuDetails?) {
        val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails!!).build()
        // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
        val result = mBillingClient.launchBillingFlow(activity!!, flowParams)
        val responseCode = result.responseCode
        // OK shows nothing. The listed failure codes toast their own name, and any other code is
        // only logged.
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> Toast.makeText(mContext, "USER_CANCELED", Toast.LENGTH_LONG).show()
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> Toast.makeText(mContext, "BILLING_UNAVAILABLE", Toast.LENGTH_LONG).show()
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> Toast.makeText(mContext, "ITEM_UNAVAILABLE", Toast.LENGTH_LONG).show()
            BillingClient.BillingResponseCode.ERROR -> Toast.makeText(mContext, "ERROR", Toast.LENGTH_LONG).show()
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> Toast.makeText(mContext, "ITEM_ALREADY_OWNED", Toast.LENGTH_LONG).show()
        }
        LogUtil.d("DevicesPresenter", "responseCode=" + responseCode)
    }


    //获取正在使用的订阅套餐
    fun getToBeUsedSkuFromServer(querySkuToBeUsedCallBack: QuerySkuToBeUsedCallBack) {
        mQuerySkuToBeUsedCallBack = querySkuToBeUsedCallBack
        // The reply is expected to be a JSONObject with a curr_service object. A missing key
        // throws and ends in reqERR.
        RequestManager.getInstance().getCloudProductList(mContext, mDevice.sn, object : RequestCallBack {
            override fun onResult(res: Int, data: Any?) {
                if (res == -1) {
                    mContext.runOnUiThread {
                        ProgressDialog.closeProgressDialog()
                        mQuerySkuToBeUsedCallBack.onResult(QuerySkuToBeUsedCallBack.reqERR,null)

                    }
                } else {
                    try {
                        val serviceInfo = (data as JSONObject).getJSONObject("curr_service")
                        LogUtil.d(">>>log",serviceInfo.toString())
                        // Clearing first keeps repeated calls from stacking duplicate entries.
                        mSubSkuToBeUsedList.clear()
                        // The current service is added only when info and cycle_days exist.
                        // is_free, left_days and service_days are then read with getInt, so any of
                        // them missing throws and the whole call reports reqERR.
                        if (serviceInfo.has("info") && serviceInfo.has("cycle_days")) {
                            val info = serviceInfo.getString("info")
                            val isFree = serviceInfo.getInt("is_free")
                            val leftDays = serviceInfo.getInt("left_days")
                            val cycleDays = serviceInfo.getInt("cycle_days")
                            val serviceDays = serviceInfo.getInt("service_days")
                            val subSkuDetail = SubSkuDetail().apply {
                                setInfo(info)
                                setCycleDays(cycleDays)
                                setServiceDuration(serviceDays)
                                setFree(isFree)
                                setLeftDays(leftDays)
                                setCurrentService(true)
                            }
                            mSubSkuToBeUsedList.add(subSkuDetail)
                        }
                        // Queued services come after the current one, in array order. They carry
                        // an os_pay_id but no free flag, no left days and no current-service flag.
                        if(serviceInfo.has("queue") && serviceInfo.getJSONArray("queue").length() > 0){
                            val queueArr = serviceInfo.getJSONArray("queue")
                            val temCnt = queueArr.length()
                            if(temCnt > 0) {
                                for(i in 0 .. temCnt -1) {
                                    val sjobj = queueArr.getJSONObject(i)
                                    val subSkuDetail = SubSkuDetail().apply {
                                        val info = sjobj.getString("info")
                                        setInfo(info)
                                        val os_pay_id = sjobj.getString("os_pay_id")
                                        setOsPayId(os_pay_id)
                                        setCycleDays(sjobj.getInt("cycle_days"))
                                        setServiceDuration(sjobj.getInt("service_days"))
                                    }
                                    mSubSkuToBeUsedList.add(subSkuDetail)
                                }
                            }
                        }
                        // On success the callback is invoked directly on the response thread,
                        // unlike the error path, which goes through runOnUiThread.
                        mQuerySkuToBeUsedCallBack.onResult(QuerySkuToBeUsedCallBack.reqData,mSubSkuToBeUsedList)
                    } catch (e: Exception) {
                        // Any parse failure gives reqERR without closing the progress dialog.
                        mQuerySkuToBeUsedCallBack.onResult(QuerySkuToBeUsedCallBack.reqERR,null)
                    }
                }

            }
        })
    }

    /**
     * The reply is expected to be a JSONArray of products, each with title, info, cycle_days,
     * service_duration, os_pay_id, price as a string, and level. The os_pay_id later serves as the
     * Play SKU id.
     */
    private fun getCloudProductListFromServer() {
        RequestManager.getInstance().getCloudSubProductList(mContext, mDevice.sn, object : RequestCallBack {
            override fun onResult(res: Int, data: Any?) {
                if (res == -1) {
                    mContext.runOnUiThread {
                        ProgressDialog.closeProgressDialog()
                        mQuerySkuDetailCallBack.onResult(QuerySkuDetailCallBack.reqERR,null)
                    }
                } else {
                    try {
                        // Cleared before parsing, so an error part-way through can leave a partial
                        // list.
                        mSubSkuDetailsFromServer.clear()
                        val resultArr = data as JSONArray
                        if (resultArr.length() > 0) {
                            val temCnt = resultArr.length()
                            if (temCnt > 0) {
                                for (i in 0..temCnt - 1) {
                                    val sjobj = resultArr[i] as JSONObject
                                    val subSkuDetail = SubSkuDetail().apply {
                                        val title = sjobj.getString("title")
                                        setTitle(title)
                                        val info = sjobj.getString("info")
                                        setInfo(info)
                                        setCycleDays(sjobj.getInt("cycle_days"))
                                        setServiceDuration(sjobj.getInt("service_duration"))
                                        val os_pay_id = sjobj.getString("os_pay_id")
                                        setOsPayId(os_pay_id)
                                        val price = sjobj.getString("price")
                                        setPrice(price)
                                        setLevel(sjobj.getInt("level"))
                                    }
                                    mSubSkuDetailsFromServer.add(subSkuDetail)
                                }
                            }
                        }

                        // Only a non-empty product list goes on to Play Billing. An empty array
                        // reports reqERR at once.
                        if(mSubSkuDetailsFromServer.size > 0) {
                            startCreateBillingClient()
                        }else {
                            mQuerySkuDetailCallBack.onResult(QuerySkuDetailCallBack.reqERR,null)
                        }
                    } catch (e: Exception) {
                        // A parse exception is only logged, so QuerySkuDetailCallBack receives no
                        // result in this case.
                        LogUtil.d(">>>log",e.message)
                    }
                }

            }
        })
    }


    /**
     * This is the entry point that fills mContext and the callbacks used by every later step, so
     * it must run before startBillingFlow or queryAllBillingPurchases.
     */
    fun startGetCloudServiceInfoFromServer(context: Activity, querySkuDetailCallBack: QuerySkuDetailCallBack, payResultCallBack: PayResultCallBack) {
        mContext = context
        mQuerySkuDetailCallBack = querySkuDetailCallBack
        mPayResultCallBack = payResultCallBack
        getCloudProductListFromServer()
    }


    /**
     * Asks Play for SUBS details of every server osPayId, then attaches each returned SkuDetails
     * to the server entry with the same id. For example, if the server has A, B and C and Play
     * returns A and C, then A and C get details, B has none, and the callback still receives all
     * three entries.
     */
    fun querySkuDetailSUBSList() {
        val skuList: MutableList<String> = ArrayList()

        for (subSkuDetail in mSubSkuDetailsFromServer) {
            skuList.add(subSkuDetail.osPayId)
        }

        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        mBillingClient.querySkuDetailsAsync(params.build()
        ) { billingResult, list ->
            LogUtil.d("DevicesPresenter", "onSkuDetailsResponse,billingResult.getResponseCode()=" + billingResult.responseCode + "_list.size=" + list!!.size)
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Process the result.
                if (list.size > 0) {
                    // Each server entry scans the Play list and stops at its first match. An empty
                    // Play list gives reqERR even when the response code is OK.
                    for (i in 0..mSubSkuDetailsFromServer.size - 1) {
                        label@for (skuDetails in list) {
                            if (mSubSkuDetailsFromServer[i].osPayId == skuDetails.sku) {
                                mSubSkuDetailsFromServer[i].setSkuDetails(skuDetails)
                                break@label
                            }

                        }

                    }
                    mQuerySkuDetailCallBack.onResult(QuerySkuDetailCallBack.reqData,mSubSkuDetailsFromServer)
                } else {
                    mQuerySkuDetailCallBack.onResult(QuerySkuDetailCallBack.reqERR,null)
                }
            } else {
                mQuerySkuDetailCallBack.onResult(QuerySkuDetailCallBack.reqERR,null)
            }
        }
    }

    /**
     * reqData (0) comes with the list, and reqERR (-1) comes with null.
     */
    interface QuerySkuToBeUsedCallBack{
        companion object {
            const val reqData = 0
            const val reqERR = -1
        }
        fun onResult(res: Int, data: MutableList<SubSkuDetail>?)
        fun onCurrentServer(currentSkuDetail: String, isFree: Int, leftDays: Int, cycleDays: Int, serviceDays: Int)
    }

    /**
     * The codes mean the same as in QuerySkuToBeUsedCallBack: 0 comes with the enriched server
     * list, and -1 comes with null.
     */
    interface QuerySkuDetailCallBack{
        companion object {
            const val reqData = 0
            const val reqERR = -1
        }
        fun onResult(res: Int, data: MutableList<SubSkuDetail>?)
    }

    /**
     * This class always passes null as data. Success (0) is sent before the server report
     * finishes, so it does not mean the server has recorded the order.
     */
    interface PayResultCallBack{
        companion object {
            const val resultSuccess = 0
            const val resultUserCancel = -2
            const val resultErr = -1
        }
        fun onResult(res: Int, data: Objects?)
    }


}

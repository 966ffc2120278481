/*
 * Sells and completes in-app purchases with the Google Play Billing client for the device set
 * through setDevice. The main path starts at startGetCloudServiceInfoFromServer: it fetches a
 * product list from the app's server, keeps its first entry in mSkuDetailsFromServer, connects a
 * BillingClient, and fills that entry with Play store details before returning it through
 * QuerySkuDetailCallBack. A purchase started by one of the two billing-flow methods comes back
 * through the PurchasesUpdatedListener. Unacknowledged purchases are then reported to the server,
 * saved to preferences as an unconfirmed order and consumed. processUnfinishedOder is a separate
 * entry point that connects a client only to finish orders left from earlier runs.
 */
package com.dravivia.garmelix.pay.presenter

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsParams.Product
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.garmelix.R
import com.dravivia.garmelix.bean.Device
import com.dravivia.garmelix.bean.UnconfirmedOrder
import com.dravivia.garmelix.pay.inapp.SkuDetail
import com.dravivia.garmelix.pay.inapp.SkuToBeUsed
import com.dravivia.garmelix.sth.LogUtil
import com.dravivia.garmelix.sth.PreferencesUtils
import com.dravivia.garmelix.widget.ProgressDialog
import com.dravivia.garmelix.widget.ProgressDialogForPayment
import com.dravivia.onlinehelp.net.RequestCallBack
import com.dravivia.onlinehelp.net.RequestManager
import java.util.Objects
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps all its state in mutable fields shared by the asynchronous callbacks. The lateinit fields
 * must be assigned before the methods that read them run: mDevice by setDevice, and mContext and
 * the two callbacks by startGetCloudServiceInfoFromServer or processUnfinishedOder.
 */
class BillingInAPPPresenter {
    /**
     * Holds the last mSource value passed to startBillingFlow or startProductDetailsBillingFlow;
     * the code shown only stores it and never reads it.
     */
    var source = 0
    private var currentPurchaseInfo: String? = null
    private var isFree = 0
    private var leftDays = 0
    private var cycleDays = 0
    private var serviceDays = 0
    /**
     * Written by getCloudProductListFromServer, which clears it first. The two detail queries then
     * attach skuDetails or productDetails to its entries in place, so it holds at most one entry
     * after a server fetch.
     */
    var mSkuDetailsFromServer:MutableList<SkuDetail> = mutableListOf()
    /**
     * Each call to processUnfinishedOder or startCreateBillingClient builds and connects a new
     * client and replaces the earlier one; consume and query calls then use whichever client was
     * assigned last.
     */
    private lateinit var mBillingClient: BillingClient
    private lateinit var mDevice: Device
    /**
     * Used for preferences, toasts, broadcasts and runOnUiThread, so it must be an Activity rather
     * than a plain Context.
     */
    private lateinit var mContext: Activity

    private lateinit var mPurchasesUpdatedListener: PurchasesUpdatedListener
    private lateinit var mQuerySkuDetailCallBack: QuerySkuDetailCallBack
    private lateinit var mPayResultCallBack: PayResultCallBack

    /**
     * Receives the outcome of the product queries. Besides reqData and reqERR, onResult also
     * receives a literal -1 from the server fetch and 100 after a purchase the server confirmed.
     */
    interface QuerySkuDetailCallBack {
        companion object{
            const val reqData = 0
            const val reqERR = -1
        }
        /**
         * data is the whole mSkuDetailsFromServer list when res is reqData; in every other call
         * made in this code it is null.
         */
        fun onResult(res: Int, data: List<SkuDetail>?)
        fun onCurrentServer(currentSkuDetail:String, isFree:Int, leftDays:Int, cycleDays:Int, serviceDays:Int)
        fun onSkuToBeUsedListResult(res:Int, skuToBeUsedList:List<SkuToBeUsed>)
    }

    /**
     * Reports how a purchase flow ended; in every call made in this code data is null.
     */
    interface PayResultCallBack {
        companion object{
            const val resultSuccess = 0
            const val resultErr = -1
            const val resultUserCancel = -2
        }
        fun onResult(res: Int, data: Objects?)

    }

    /**
     * Must be called before any server request, because reportPayResultTo and
     * getCloudProductListFromServer read mDevice.getSn() and mDevice is lateinit.
     */
    fun setDevice(device: Device){
        mDevice = device
     }

    /**
     * Builds its own client to recover orders. Its listener only reacts to OK with a non-null
     * purchase list, and it calls mPayResultCallBack, so that callback must already be set or the
     * lateinit access throws.
     */
    fun processUnfinishedOder(context: Activity){
        mContext = context
        mPurchasesUpdatedListener =
            PurchasesUpdatedListener { billingResult, purchases ->
                LogUtil.d("DevicesPresenter", "billingResult.responseCode()=${billingResult.responseCode}")
                // Reports success before the purchases are verified with the server; other
                // response codes are only logged here.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    mPayResultCallBack.onResult(PayResultCallBack.resultSuccess, null)
                    for (purchase in purchases) {
                        LogUtil.d("DevicesPresenter", "purchase.toString()=${purchase}")
                        handlePurchase(purchase)
                    }
                }
            }

        // enablePendingPurchases lets PENDING purchases reach the listener, which handlePurchase
        // also reports.
        mBillingClient = BillingClient.newBuilder(context).enablePendingPurchases()
            .setListener(mPurchasesUpdatedListener).build()

        mBillingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                LogUtil.d(
                    "DevicesPresenter",
                    "onBillingSetupFinished,billingResult.getResponseCode()=${billingResult.responseCode}"
                )
                // Resumes the saved order first and then looks for pending purchases. Both steps
                // need a connected client, so they run only once setup succeeds.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    processUnconfirmedOrder()
                    queryAllBillingPurchases(BillingClient.SkuType.INAPP)
                }
            }

            // Nothing reconnects after a disconnect, so later calls on mBillingClient depend on
            // the connection still being up.
            override fun onBillingServiceDisconnected() {
                LogUtil.d("DevicesPresenter", "onBillingServiceDisconnected")
            }
        })
    }

    /**
     * Reports PURCHASED or PENDING purchases that are not yet acknowledged; acknowledged or
     * other-state purchases are ignored. The first product id goes to the server as the order
     * type.
     */
    private fun handlePurchase(purchase: Purchase) {
        //if item is purchased or pending
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED || purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            if (!purchase.isAcknowledged) {
                // Stays empty when the purchase lists no product ids, and the report still goes
                // out with that empty value.
                var sku = ""
                if (purchase.skus!= null && purchase.skus.size>0){
                    sku = purchase.skus[0]
                }
                val orderID = purchase.orderId
                val purchaseToken = purchase.purchaseToken
                val packageName = purchase.packageName
                reportPayResultTo(orderID, purchaseToken, packageName, sku)
            }
        }
    }

    /**
     * Consumes the purchase so the same in-app product can be bought again. This is the last step
     * of an order: on completion it clears the saved unconfirmed order and tells listeners to
     * refresh the device list.
     */
    fun clientConsumeAsync(purchaseToken: String) {
        val params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()

        // consume the item and make a listener to check for a callback
        mBillingClient.consumeAsync(
            params
        ) { billingResult, p1 ->
            LogUtil.d(
                "DevicesPresenter",
                "消耗商品结果：" + billingResult.responseCode + "_p1=" + p1
            )
            // Any non-negative code counts as finished. OK (0) and ITEM_NOT_OWNED (8) both clear
            // the saved order, while SERVICE_DISCONNECTED (-1) keeps it for
            // processUnconfirmedOrder to retry.
            if (billingResult.responseCode >= 0) {
                // Overwriting with an empty string makes getUnconfirmedOrder return null next
                // time, so the order is not consumed twice.
                PreferencesUtils.saveValue(mContext, "CLIENT_UNCONFIRMED_ORDER", "")
                val i = Intent()
                i.action = "ACTION_UPDATE_DEVICES_LIST_AFTER_BUY"
                mContext.sendBroadcast(i)
            }
            // Runs on every result, success or not, so the payment progress dialog never stays
            // open after a consume attempt.
            ProgressDialogForPayment.closeProgressDialog()

        }
    }
    /**
     * Picks the query API. ProductDetails is used only when the client supports PRODUCT_DETAILS
     * and DoorbellApplication.enableNewGooglePay is 1. For example, a supported client with the
     * flag at 0 still takes the SkuDetails path.
     */
    fun queryINAPPList() {
        val result = mBillingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS)
        if((result.responseCode == BillingClient.BillingResponseCode.OK) && (DoorbellApplication.enableNewGooglePay ==1)){
            queryProductDetailINAPPList()
        }else{
            querySkuDetailINAPPList()
        }
    }

    /**
     * Asks Play for SkuDetails of every osPayId in mSkuDetailsFromServer and reports through
     * mQuerySkuDetailCallBack.
     */
    fun querySkuDetailINAPPList(){
        val skuList: MutableList<String> = ArrayList()
        for(s in mSkuDetailsFromServer) {
            skuList.add(s.osPayId)
        }
        val params = SkuDetailsParams.newBuilder()

        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        mBillingClient.querySkuDetailsAsync(
            params.build()
        ) { billingResult, list ->
            LogUtil.d(
                "DevicesPresenter",
                "onSkuDetailsResponse,billingResult.getResponseCode()=${billingResult.responseCode}"
            )
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // An OK response with a null or empty list is still reported as reqERR, since no
                // entry could be priced.
                if (list != null && list.isNotEmpty()) {
                    LogUtil.d(
                        "DevicesPresenter",
                        "onSkuDetailsResponse,billingResult.getResponseCode()=${billingResult.responseCode}" + "_list.size=${list.size}"
                    )
                    // Each server entry takes the first Play result whose sku equals its osPayId.
                    // Entries with no match keep their previous skuDetails, which is null for
                    // freshly parsed entries.
                    for (i in 0 until mSkuDetailsFromServer.size) {
                        for (sd in list) {
                            if (mSkuDetailsFromServer[i].osPayId == sd.sku) {
                                mSkuDetailsFromServer[i].skuDetails = sd
                                break
                            }
                        }
                    }
                    // Passes the shared list itself, so callers see the same objects that later
                    // queries will update.
                    mQuerySkuDetailCallBack.onResult(QuerySkuDetailCallBack.reqData, mSkuDetailsFromServer)
                } else {
                    mQuerySkuDetailCallBack.onResult(QuerySkuDetailCallBack.reqERR, null)
                }
            } else {
                mQuerySkuDetailCallBack.onResult(QuerySkuDetailCallBack.reqERR, null)
            }
        }
    }

    /**
     * Same matching as querySkuDetailINAPPList, but it builds one INAPP Product per osPayId and
     * stores the result in productDetails.
     */
    fun queryProductDetailINAPPList(){
        val queryProductDetailsParamsBuilder = QueryProductDetailsParams.newBuilder()

        val products : MutableList<Product> = ArrayList()
        for(detail in mSkuDetailsFromServer){
            val product = Product.newBuilder().setProductId(detail.osPayId).setProductType(BillingClient.ProductType.INAPP).build()
            products.add(product)
        }
        queryProductDetailsParamsBuilder.setProductList(products)
        mBillingClient.queryProductDetailsAsync(
            queryProductDetailsParamsBuilder.build()
        ) { billingResult, list ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (list.isNotEmpty()) {
                    for (i in 0 until mSkuDetailsFromServer.size) {
                        for (sd in list) {
                            // The result list is read without a null check here; sd!! throws if
                            // Play returns a null element.
                            if (mSkuDetailsFromServer[i].osPayId == sd!!.productId) {
                                mSkuDetailsFromServer[i].productDetails = sd
                                break
                            }
                        }
                    }
                    mQuerySkuDetailCallBack.onResult(QuerySkuDetailCallBack.reqData, mSkuDetailsFromServer)
                } else {
                    mQuerySkuDetailCallBack.onResult(QuerySkuDetailCallBack.reqERR, null)
                }
            } else {
                mQuerySkuDetailCallBack.onResult(QuerySkuDetailCallBack.reqERR, null)
            }
        }

    }

    /**
     * Launches the purchase sheet for SkuDetails; skuDetails and activity are required, and the !!
     * throws if either is null. The purchase result itself arrives later through the listener set
     * in startCreateBillingClient or processUnfinishedOder.
     */
    fun startBillingFlow(activity: Activity?, skuDetails: SkuDetails?, mSource:Int) {
        source= mSource
        val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails!!).build()
        val responseCode = mBillingClient.launchBillingFlow(activity!!, flowParams).responseCode
        // Only five launch failures show a toast. OK and any other code are only logged, since OK
        // means the sheet opened.
        when (responseCode) {
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> Toast.makeText(
                mContext,
                "BILLING_UNAVAILABLE",
                Toast.LENGTH_LONG
            ).show()
            BillingClient.BillingResponseCode.ERROR -> Toast.makeText(
                mContext,
                "ERROR",
                Toast.LENGTH_LONG
            ).show()
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> Toast.makeText(
                mContext,
                "ITEM_ALREADY_OWNED",
                Toast.LENGTH_LONG
            ).show()
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> Toast.makeText(
                mContext,
                "ITEM_UNAVAILABLE",
                Toast.LENGTH_LONG
            ).show()
            BillingClient.BillingResponseCode.USER_CANCELED -> Toast.makeText(
                mContext,
                "USER_CANCELED",
                Toast.LENGTH_LONG
            ).show()
        }
        LogUtil.d("DevicesPresenter", "responseCode=$responseCode")
    }

    /**
     * ProductDetails version of startBillingFlow, with one product per flow and the same toast
     * handling; productDetails and activity must not be null.
     */
    fun startProductDetailsBillingFlow(activity: Activity?, productDetails: ProductDetails?, mSource:Int) {
        source= mSource
        val productDetailsParamsList = listOf(

            BillingFlowParams.ProductDetailsParams.newBuilder()
                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                .setProductDetails(productDetails!!)
                .build()

        )

        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()
        val responseCode = mBillingClient.launchBillingFlow(activity!!, flowParams).responseCode
        when (responseCode) {
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> Toast.makeText(
                mContext,
                "BILLING_UNAVAILABLE",
                Toast.LENGTH_LONG
            ).show()
            BillingClient.BillingResponseCode.ERROR -> Toast.makeText(
                mContext,
                "ERROR",
                Toast.LENGTH_LONG
            ).show()
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> Toast.makeText(
                mContext,
                "ITEM_ALREADY_OWNED",
                Toast.LENGTH_LONG
            ).show()
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> Toast.makeText(
                mContext,
                "ITEM_UNAVAILABLE",
                Toast.LENGTH_LONG
            ).show()
            BillingClient.BillingResponseCode.USER_CANCELED -> Toast.makeText(
                mContext,
                "USER_CANCELED",
                Toast.LENGTH_LONG
            ).show()
        }
        LogUtil.d("DevicesPresenter", "responseCode=$responseCode")
    }

    /**
     * Called with SkuType.INAPP after setup. Only purchases that are PENDING and unacknowledged
     * are passed to handlePurchase; the billingResult code is not checked, so an empty list on
     * failure simply does nothing.
     */
    fun queryAllBillingPurchases(skuType:String) {

        mBillingClient.queryPurchasesAsync(
            skuType,
            object : PurchasesResponseListener {
                override fun onQueryPurchasesResponse(
                    billingResult: BillingResult,
                    list: MutableList<Purchase>
                ) {
                    if (list.isNotEmpty()) {
                        for (purchase in list) {
                            if (!purchase.isAcknowledged && purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                                handlePurchase(purchase)
                            }
                        }
                    }
                }
            })

    }

    /**
     * Sends the purchase to the server through RequestManager. On resultCode 0 it saves the order
     * with status 2, consumes it and notifies mQuerySkuDetailCallBack. The callback may arrive off
     * the main thread, so UI work goes through runOnUiThread.
     */
    private fun reportPayResultTo(orderID: String, purchaseToken: String, packageName: String, orderType: String) {
        val sn = mDevice.getSn()

        RequestManager.getInstance().reportPayResultTo(mContext, sn, orderID, purchaseToken, packageName,
            orderType, 2, object : RequestCallBack {
                override fun onResult(res: Int, data: Any?) {
                    // On a network failure the order is neither saved nor consumed. The purchase
                    // stays unacknowledged, so a later queryAllBillingPurchases or listener call
                    // can report it again.
                    if (res == -1) {
                        mContext.runOnUiThread {
                            ProgressDialog.closeProgressDialog()
                            Toast.makeText(
                                mContext, R.string.net_error, Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        try {
                            // A non-JSONObject payload throws here and is swallowed by the empty
                            // catch, so the dialog stays open and no callback fires.
                            val obj = data as JSONObject
                            LogUtil.d(
                                "DevicesPresenter",
                                "确认购买结果=$obj"
                            )
                            // A reply without resultCode is treated as not confirmed, the same as
                            // any non-zero code.
                            var resultCode = -1
                            if (obj.has("resultCode")) {
                                resultCode = obj.getInt("resultCode")
                            }
                            mContext.runOnUiThread {
                                ProgressDialog.closeProgressDialog()
                                if (resultCode == 0) {
                                    Toast.makeText(
                                        mContext, R.string.successful_purchase, Toast.LENGTH_LONG
                                    ).show()
                                    val deviceSN: String = mDevice.getSn()
                                    // Saving before consuming means that if the app stops before
                                    // the consume finishes, processUnconfirmedOrder finds status 2
                                    // on the next start and consumes it again.
                                    saveUnconfirmedOrder(
                                        mContext, deviceSN, orderID, purchaseToken, packageName, orderType, 2
                                    )
                                    clientConsumeAsync(purchaseToken)
                                    // Sends 100, a code distinct from reqData and reqERR, with no
                                    // data.
                                    mQuerySkuDetailCallBack.onResult(100, null)
                                }
                            }
                        } catch (_: Exception) {
                        }

                    }
                }
            })
    }

    //保存订单信息
    fun saveUnconfirmedOrder(context: Activity, deviceSN: String, orderID: String,
                             purchaseToken: String, packageName: String, sku: String, orderStatus: Int) {
        // Stores a single order as one JSON string under CLIENT_UNCONFIRMED_ORDER, so each save
        // replaces any order saved before it.
        val obj = JSONObject()
        obj.put("deviceSN", deviceSN)
        obj.put("orderID", orderID)
        obj.put("purchaseToken", purchaseToken)
        obj.put("packageName", packageName)
        obj.put("sku", sku)
        obj.put("orderStatus", orderStatus)
        PreferencesUtils.saveValue(context, "CLIENT_UNCONFIRMED_ORDER", obj.toString())
    }

    //查询未确认的订单信息
    fun getUnconfirmedOrder(context: Activity): UnconfirmedOrder? {
        // Reads back the order written by saveUnconfirmedOrder. It returns null when nothing is
        // stored, when any text field is empty, or when orderStatus is not positive.
        val unconfirmedOrder = UnconfirmedOrder()
        val info = PreferencesUtils.getValue(context, "CLIENT_UNCONFIRMED_ORDER", "")
        if (!TextUtils.isEmpty(info)) {
            // A malformed string or a missing key makes JSONObject or the get calls throw, and
            // this method does not catch that.
            val obj = JSONObject(info)
            val deviceSN = obj.getString("deviceSN")
            val orderID = obj.getString("orderID")
            val purchaseToken = obj.getString("purchaseToken")
            val packageName = obj.getString("packageName")
            val sku = obj.getString("sku")
            val orderStatus = obj.getInt("orderStatus")
            // For example, a stored order with orderStatus 0 or an empty sku yields null, as if no
            // order were saved.
            if ((!TextUtils.isEmpty(deviceSN)) && (!TextUtils.isEmpty(orderID))
                && (!TextUtils.isEmpty(purchaseToken)) && (!TextUtils.isEmpty(packageName)) &&
                (!TextUtils.isEmpty(sku)) && orderStatus > 0
            ) {
                unconfirmedOrder.deviceSN = deviceSN
                unconfirmedOrder.orderID = orderID
                unconfirmedOrder.purchaseToken = purchaseToken
                unconfirmedOrder.packageName = packageName
                unconfirmedOrder.sku = sku
                unconfirmedOrder.orderStatus = orderStatus
                return unconfirmedOrder
            } else {
                return null
            }
        } else {
            return null
        }
    }

    //处理未确认的订单信息
    fun processUnconfirmedOrder() {
        // Resumes a saved order by its status: 1 means it still has to be reported to the server,
        // and 2 means the server confirmed it and only the consume is left. Other positive values
        // do nothing.
        val unconfirmedOrder = getUnconfirmedOrder(mContext)
        if (unconfirmedOrder != null) {
            if (unconfirmedOrder.orderStatus == 1) {
                reportPayResultTo(
                    unconfirmedOrder.orderID!!,
                    unconfirmedOrder.purchaseToken!!,
                    unconfirmedOrder.packageName!!, unconfirmedOrder.sku!!
                )
            } else if (unconfirmedOrder.orderStatus == 2) {
                // purchaseToken is non-empty here, because getUnconfirmedOrder only returns orders
                // whose fields passed the emptiness checks.
                clientConsumeAsync(unconfirmedOrder.purchaseToken!!)
            }
        }
    }

    /**
     * First step of the main path: it loads the product list for this device's serial number and,
     * on success, goes on to create the billing client.
     */
    private fun getCloudProductListFromServer() {
        val sn = mDevice.getSn()
        RequestManager.getInstance().getCloudProductList(mContext, sn, object : RequestCallBack {
            override fun onResult(res: Int, data: Any?) {
                if (res == -1) {
                    // On failure the progress dialog is closed and -1 is reported on the UI
                    // thread.
                    mContext.runOnUiThread {
                        ProgressDialog.closeProgressDialog()
                        mQuerySkuDetailCallBack.onResult(-1, null)
                    }
                } else {
                    try {
                        val array = data as JSONArray
                        // Clearing first keeps repeated fetches from piling up entries from
                        // earlier calls.
                        mSkuDetailsFromServer.clear()
                        var i = 0
                        val len = array.length()
                        // For a server array of length 3, the loop runs with i = 0, 1 and 2, but
                        // only index 0 is parsed, so the list ends with one SkuDetail.
                        if (len > 0) {
                            do {
                                // only the first product of the list is used
                                if (i == 0) {
                                    val obj: JSONObject = array.get(i) as JSONObject
                                    val sku = SkuDetail()
                                    sku.title = obj.getString("title")
                                    sku.info = obj.getString("info")
                                    sku.cycleDays = obj.getInt("cycle_days")
                                    sku.serviceDuration = obj.getInt("service_duration")
                                    sku.osPayId = obj.getString("os_pay_id")
                                    sku.price = obj.getString("price")
                                    sku.level = obj.getInt("level")
                                    mSkuDetailsFromServer.add(sku)
                                }

                                i++
                                if (i >= len) {
                                    break
                                }

                            } while (true)
                        }
                        // An empty array reports -1 and never creates a billing client, so no Play
                        // query follows.
                        if (mSkuDetailsFromServer != null && mSkuDetailsFromServer.size > 0) {
                            startCreateBillingClient()
                        } else {
                            mQuerySkuDetailCallBack.onResult(-1, null)
                        }
                    } catch (ex: Exception) {
                        // Parsing errors, such as a missing cycle_days or a payload that is not a
                        // JSONArray, are only logged; the caller gets no callback.
                        LogUtil.d(">>>log", ex.message)
                    }
                }
            }
        })
    }

    /**
     * Public entry point of the purchase path; it must be called after setDevice. It stores the
     * context and both callbacks that the later asynchronous steps use.
     */
    fun startGetCloudServiceInfoFromServer(
        context: Activity,
     querySkuDetailCallBack: QuerySkuDetailCallBack,
        payResultCallBack: PayResultCallBack)
    {
        mContext = context
        mQuerySkuDetailCallBack = querySkuDetailCallBack
        mPayResultCallBack = payResultCallBack
        getCloudProductListFromServer()
    }


    /**
     * Builds the client used for buying, then queries product details once the connection is set
     * up. Unlike processUnfinishedOder, it does not resume saved orders.
     */
    fun startCreateBillingClient(){
        mPurchasesUpdatedListener =
            PurchasesUpdatedListener { billingResult, purchases ->
                LogUtil.d("DevicesPresenter", "billingResult.responseCode()=${billingResult.responseCode}")
                // OK with a null purchase list falls through to the last branch and is reported as
                // resultErr.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    mPayResultCallBack.onResult(PayResultCallBack.resultSuccess,null)
                    for (purchase in purchases) {
                        LogUtil.d("DevicesPresenter", "purchase.toString()=${purchase}")
                        handlePurchase(purchase)
                    }
                } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    mPayResultCallBack.onResult(PayResultCallBack.resultUserCancel,null)
                } else {
                    mPayResultCallBack.onResult(PayResultCallBack.resultErr,null)
                }
            }

        mBillingClient = BillingClient.newBuilder(mContext).enablePendingPurchases()
            .setListener(mPurchasesUpdatedListener).build()
        mBillingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                LogUtil.d(
                    "DevicesPresenter",
                    "onBillingSetupFinished,billingResult.getResponseCode()=${billingResult.responseCode}"
                )
                // A failed setup is only logged, so mQuerySkuDetailCallBack gets no result in that
                // case.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryINAPPList()
                }
            }

            // As in processUnfinishedOder, a disconnect is only logged and no reconnect is
            // attempted.
            override fun onBillingServiceDisconnected() {
                LogUtil.d("DevicesPresenter", "onBillingServiceDisconnected")
            }
        })
    }
}

/*
 * Sells cloud-storage plans for one device through the Play Billing library and reports each
 * purchase to the app's server. A start method stores the activity and callbacks, then loads the
 * product list from the server into mSkuDetailsFromServer. startCreateBillingClient then connects
 * billing, picks at most one product per group into mSkuForUseList, and asks the store for their
 * details, replying through QuerySkuDetailCallBack. A purchase from billing goes to
 * handlePurchase. That method stores it in preferences as an unconfirmed order, reports it to a
 * subscription or one-time endpoint depending on isSubscribeApp, and shows a payment progress
 * dialog. A server confirmation clears the stored order, updates mDevice and broadcasts a
 * device-list refresh. Many methods dereference mDevice, mContext and mBillingClient directly, so
 * setDevice and one of the start or process methods must run first; destroyPurchasePresenter ends
 * the billing connection.
 */
package com.dravivia.garmelix.pay.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.widget.Toast

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.garmelix.R
import com.dravivia.garmelix.activity.DeviceSettingActivity
import com.dravivia.garmelix.bean.Device
import com.dravivia.garmelix.bean.UnconfirmedOrder
import com.dravivia.garmelix.pay.EKENSkuDetail
import com.dravivia.garmelix.pay.PurchaseOnlineActivity
import com.dravivia.garmelix.pay.PurchaseServiceActivity
import com.dravivia.garmelix.sth.ActManager
import com.dravivia.garmelix.sth.LogUtil
import com.dravivia.garmelix.sth.PreferencesUtils
import com.dravivia.garmelix.widget.ProgressDialog
import com.dravivia.garmelix.widget.ProgressDialogForPayment
import com.dravivia.onlinehelp.bean.CloudStorage
import com.dravivia.onlinehelp.net.RequestCallBack
import com.dravivia.onlinehelp.net.RequestManager

import java.util.ArrayList
import java.util.Locale
import java.util.Objects

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PurchasePresenter {

    /**
     * Billing connection. startCreateBillingClient always replaces it, the process methods build
     * one only when it is null, and destroyPurchasePresenter ends and clears it. Most billing
     * calls use !!, so calling them before any of these have run throws.
     */
    var mBillingClient: BillingClient? = null
    /**
     * Listener given to the billing builder. The one built in startCreateBillingClient sends
     * purchases to handlePurchase; the one the process methods install does nothing with updates.
     */
    var mPurchasesUpdatedListener: PurchasesUpdatedListener? = null

    /**
     * Products parsed from a server response, or handed in by startFromHistoricalVideos.
     * findUnPurchaseSubs removes entries from it in place, and getPurchaseTypeBySkuID searches it,
     * so removed products are no longer found there.
     */
    var mSkuDetailsFromServer = mutableListOf<EKENSkuDetail>()
    /**
     * Products actually offered: at most one per group, at most four in total. findUnPurchaseSubs
     * fills it, and the query methods attach productDetails or skuDetails to its entries.
     */
    var mSkuForUseList = mutableListOf<EKENSkuDetail>()

    /**
     * lateinit, so any method reading it before an entry point or setContext has assigned it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: Activity
    var mQuerySkuDetailCallBack: QuerySkuDetailCallBack? = null
    lateinit var mPayResultCallBack: PayResultCallBack
    /**
     * Device being paid for. Its sn is sent with every report and names the stored-order
     * preference keys. destroyPurchasePresenter sets it back to null.
     */
    var mDevice: Device? = null

    /**
     * These five values are copied from the "curr_service" block of a server response and then
     * passed unchanged to onCurrentServer.
     */
    lateinit var currentPurchaseInfo: String
    var isFree = 0
    var leftDays = 0
    var cycleDays = 0
    var serviceDays = 0

    /**
     * Set to true by startGetCloudServiceInfoFromServerWithCond and to false by
     * startFromHistoricalVideos.
     */
    var isOnline = false

    /**
     * 1 selects the subscription product type and the subscription report endpoint; any other
     * value selects in-app products and the one-time report. getCloudProductListFromServerWithCond
     * overwrites it.
     */
    var isSubscribeApp = 1

    /**
     * Passed unchanged to both server report calls. Each billing-flow launcher sets it, so a
     * report carries the source of the most recent launch.
     */
    var source = 0

    /**
     * Only startGetCloudServiceInfoFromServerWithCond sets it, and only
     * getCloudProductListFromServerWithCond reads it.
     */
    lateinit var mCloudStorage: CloudStorage

    /**
     * Results of the product queries. onResult receives reqERR on any failure and the literal 100
     * after a purchase is confirmed. onSubsResult receives the offered list or null. onDelayResult
     * carries popup settings, with 0 for any missing value.
     */
    interface QuerySkuDetailCallBack {
        fun onResult(res: Int, data: MutableList<EKENSkuDetail>?)
        fun onSubsResult(res: Int, data: MutableList<EKENSkuDetail>?)
        fun onCurrentServer(currentSkuDetail: String, isFree: Int, leftDays: Int, cycleDays: Int, serviceDays: Int)
        fun onDelayResult(interval: Int, total: Int)

        companion object {
            const val reqERR = -1
            const val reqData = 0
        }
    }

    /**
     * Billing-listener outcome. This class passes only resultUserCancel or -1, and always passes
     * null as purchaseResult.
     */
    interface PayResultCallBack {
        fun onResult(res: Int, purchaseResult: Objects?)

        companion object {
            const val resultSuccess = 0
            const val resultErr = -1
            const val resultUserCancel = -2
        }
    }

    /**
     * Later reports, order storage and product requests all read the device set here.
     */
    fun setDevice(device: Device) {
        mDevice = null
        mDevice = device
    }

    /**
     * 处理未确认完成的订单
     * @param context Activity
     * @param unCompleteOrderList MutableList<UnconfirmedOrder>
     */
    fun processUnfinishedOder(context: Activity, unCompleteOrderList: MutableList<UnconfirmedOrder>) {
        // The list only acts as a gate. When it is non-empty, processUnconfirmedOrder re-sends the
        // single order stored under CLIENT_UNCONFIRMED_ORDER, not the list's entries.
        mContext = context

        if (!unCompleteOrderList.isEmpty()) {
            processUnconfirmedOrder()
        }
    }

    /**
     * Reconnects billing so that orders recorded before a purchase finished can be matched against
     * subscription purchase history. Nothing happens if setup fails, if the product-details
     * feature is missing, or if DoorbellApplication.enableNewGooglePay is not 1.
     */
    fun processNoCallBackOrders(context: Activity, unCompleteOrderList: MutableList<UnconfirmedOrder>) {
        mContext = context

        // A client that already exists is reused with its own listener; only a fresh one gets the
        // empty listener below.
        if (mBillingClient == null) {
            mPurchasesUpdatedListener = object : PurchasesUpdatedListener {
                override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
                }
            }
            mBillingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(mPurchasesUpdatedListener!!).build()
        }

        mBillingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Subscription history is queried only when the store supports the
                    // product-details feature and the application flag enables the new billing
                    // path.
                    var billingResultIAP: BillingResult = mBillingClient!!.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS)
                    if (billingResultIAP.responseCode == BillingClient.BillingResponseCode.OK && DoorbellApplication.enableNewGooglePay == 1) {
                        //待历史查询
                        queryHistory(unCompleteOrderList)
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Re-sends the stored unconfirmed order with no list gate. processUnconfirmedOrder still
     * applies its own subscription and status checks.
     */
    fun processUnfinishedOder(context: Activity) {
        mContext = context
        processUnconfirmedOrder()
    }

    /**
     * Connects billing and, when setup succeeds, scans the subscriptions the user currently owns.
     * mContext is not set here, so handlePurchase relies on an earlier call having set both
     * mContext and mDevice.
     */
    fun processNoCallBackOrder(context: Activity, skuID: String) {
        if (mBillingClient == null) {
            mPurchasesUpdatedListener = object : PurchasesUpdatedListener {
                override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
                }
            }
            mBillingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(mPurchasesUpdatedListener!!).build()
        }

        mBillingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryBillingPurchasesForNoCallBack(BillingClient.SkuType.SUBS, skuID)
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * 待历史订单查询
     */
    fun queryHistory(unCompleteOrderList: MutableList<UnconfirmedOrder>){
        // Each order's sku field is compared with each history record's purchaseToken.
        // return@forEach only moves on to the next record, so when several records match, the last
        // match is the one kept.
        val queryPurchaseHistoryParams =
            QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.SkuType.SUBS)
        mBillingClient!!.queryPurchaseHistoryAsync(queryPurchaseHistoryParams.build(), object :
            PurchaseHistoryResponseListener {
            override fun onPurchaseHistoryResponse(
                billingResult: BillingResult,
                purchaseHistoryRecordList: MutableList<PurchaseHistoryRecord>?
            ) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // A successful query with a null list ends the scan before any order is looked
                    // at.
                    if (purchaseHistoryRecordList == null) {
                        return
                    }
                    for (unconfirmedOrder in unCompleteOrderList) {
                        val purchaseToken = unconfirmedOrder.sku
                        // Orders without an sku cannot be matched and are skipped.
                        if (purchaseToken == null){
                            continue
                        }
                        var purchaseHistoryRecord: PurchaseHistoryRecord? = null
                        purchaseHistoryRecordList.forEach {
                            if (it.purchaseToken == purchaseToken){
                                purchaseHistoryRecord = it
                                return@forEach
                            }
                        }
                        if (purchaseHistoryRecord == null){
                            continue
                        }
                    }
                }
            }
        })
    }

    /**
     * 查询订单
     * @param type
     * @param skuID
     */
    fun queryBillingPurchasesForNoCallBack(type: String, skuID: String) {
        // Returns quietly when no client exists, for example after destroyPurchasePresenter.
        if (mBillingClient == null) return
        mBillingClient!!.queryPurchasesAsync(type, object : PurchasesResponseListener {
            override fun onQueryPurchasesResponse(
                billingResult: BillingResult,
                purchases: MutableList<Purchase>
            ) {
                // Only purchases in the PURCHASED state that are not yet acknowledged go to
                // handlePurchase. Pending and acknowledged purchases are skipped.
                if (purchases!!.isNotEmpty()) {
                    for (purchase in purchases) {
                        if (!purchase.isAcknowledged && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            handlePurchase(purchase)
                        }
                    }
                }
            }

        })
    }


    /**
     * Ignores purchases that are neither PURCHASED nor PENDING. For the rest it stores the order
     * with status 1, reports it to the server, and may show the payment dialog. The server report
     * runs asynchronously, so the stored status-1 record is what lets processUnconfirmedOrder
     * re-send it if the app stops first. mDevice!! throws when no device is set.
     */
    fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED
            || purchase.purchaseState == Purchase.PurchaseState.PENDING
        ) {
            purchase.isAcknowledged
            var sku = ""

            // Only the first product id is taken, so a purchase covering several products is
            // stored and reported under its first id.
            if (purchase.products != null && purchase.products.isNotEmpty()) {
                sku = purchase.products[0]
            } else if (purchase.skus != null && purchase.skus.isNotEmpty()) {
                sku == purchase.skus[0]
            }
            // Status 1 marks an order as reported but not yet confirmed. processUnconfirmedOrder
            // only re-sends records with status 1, and the one-time success path rewrites the
            // record with 2.
            saveUnconfirmedOrder(
                mContext,
                mDevice!!.sn,
                purchase.orderId,
                purchase.purchaseToken,
                purchase.packageName,
                sku,
                1
            )
            // isSubscribeApp, not the product's own isSubscribe flag, decides which server
            // endpoint confirms the purchase.
            if (isSubscribeApp == 1) {
                reportSubsOrderResultTo(
                    purchase.orderId,
                    purchase.purchaseToken,
                    purchase.packageName,
                    sku
                )
            } else {
                reportInAPPOrderResultTo(
                    purchase.orderId,
                    purchase.purchaseToken,
                    purchase.packageName,
                    sku
                )
            }
            // The dialog appears only while this activity is alive and the front activity is one
            // of the purchase or device-setting screens, so purchases handled from other screens
            // show no dialog.
            if (mContext != null && !mContext.isFinishing && ActManager.getActManager()
                    .currentActivity() != null
            ) {
                if (ActManager.getActManager().currentActivity() is PurchaseServiceActivity
                    || ActManager.getActManager().currentActivity() is PurchaseOnlineActivity
                    || ActManager.getActManager().currentActivity() is DeviceSettingActivity
                ) {
                    // Checked first so that repeated purchase callbacks do not stack dialogs.
                    if (!ProgressDialogForPayment.isProgressDialogShowing()) {
                        try {
                            // Posted to the UI thread because handlePurchase can be called from
                            // billing or network callbacks. Any exception thrown while posting is
                            // swallowed.
                            mContext.runOnUiThread {
                                ProgressDialogForPayment.showProgressDialog(
                                    mContext,
                                    R.string.loading
                                )
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns 1 for a subscription and 0 for a one-time product. When the server list has entries,
     * the first entry whose osPayId equals sku supplies isSubscribe; with no match the result
     * stays 0, even for an id starting with "sub_". When the list is empty the id prefix decides:
     * "Sub_Year" lowercases to "sub_year" and gives 1, "year" gives 0, and an empty id gives 0.
     */
    fun getPurchaseTypeBySkuID(sku: String): Int {
        var purchaseType = 0 //0:inapp 1:sub

        if (mSkuDetailsFromServer.size >= 1){
            for (i in mSkuDetailsFromServer.indices) {
                if (mSkuDetailsFromServer[i].osPayId == sku) {
                    purchaseType = mSkuDetailsFromServer[i].isSubscribe
                    break
                }
            }
        }
        else{
            if (!TextUtils.isEmpty(sku)) {
                if (sku.lowercase(Locale.US).startsWith("sub_")) purchaseType = 1
            }
        }
        return purchaseType
    }

    /**
     * Consumes a one-time purchase after the server has confirmed it. Any non-negative response
     * code clears the stored order and broadcasts the refresh; this covers OK and also the
     * positive error codes. Negative codes such as SERVICE_DISCONNECTED leave the stored order in
     * place. The payment dialog closes either way.
     */
    fun clientConsumeAsync(purchaseToken: String) {
        val params =
            ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
        mBillingClient!!.consumeAsync(params) { billingResult, outToken ->
            if (billingResult.responseCode >= 0) {
                PreferencesUtils.saveValue(mContext, "CLIENT_UNCONFIRMED_ORDER", "")
                mContext.sendBroadcast(Intent("ACTION_UPDATE_DEVICES_LIST_AFTER_BUY"))
            }

            ProgressDialogForPayment.closeProgressDialog()
        }
    }

    /**
     * Fills mSkuForUseList with at most one product per group, leaving out products some known
     * device already subscribes to.
     */
    fun findUnPurchaseSubs() {
        mSkuForUseList.clear()

        if (DoorbellApplication.mDevices != null && DoorbellApplication.mDevices.size > 0) {
            for (i in DoorbellApplication.mDevices.indices) {
                // Each device with a non-empty subscriptionID removes a matching product from
                // mSkuDetailsFromServer permanently, not just for this selection.
                val sID = DoorbellApplication.mDevices[i].subscriptionID
                if (!TextUtils.isEmpty(sID)) {
                    val skuDetailID = EKENSkuDetail()
                    skuDetailID.osPayId = sID
                    // remove() is given a fresh detail holding only osPayId and drops the first
                    // stored element that EKENSkuDetail's equals treats as equal to it.
                    mSkuDetailsFromServer.remove(skuDetailID)
                }
            }
        }

        if (mSkuDetailsFromServer.size > 0) {
            val m01: MutableList<EKENSkuDetail> = ArrayList()
            val m03: MutableList<EKENSkuDetail> = ArrayList()
            val m06: MutableList<EKENSkuDetail> = ArrayList()
            val m12: MutableList<EKENSkuDetail> = ArrayList()
            for (i in mSkuDetailsFromServer.indices) {
                // group 1, 2 and 3 fill m03, m06 and m12. Every other value, including 0 or 7,
                // falls into m01.
                when (mSkuDetailsFromServer[i].group) {
                    1 -> m03.add(mSkuDetailsFromServer[i])
                    2 -> m06.add(mSkuDetailsFromServer[i])
                    3 -> m12.add(mSkuDetailsFromServer[i])
                    else -> m01.add(mSkuDetailsFromServer[i])
                }
            }

            // Buckets are added in the order m01, m03, m06, m12. For groups [0, 1, 1, 3], m01
            // gives its only item, m03 picks one of its two at random, m06 adds nothing and m12
            // gives one, so the list holds 3 products.
            if (m01.size == 1) {
                mSkuForUseList.add(m01[0])
            } else if (m01.size > 1) {
                // IntRange.random() uses Kotlin's default Random, so which product appears can
                // change between calls.
                val randomNum = (m01.indices).random()
                mSkuForUseList.add(m01[randomNum])
            }

            if (m03.size == 1) {
                mSkuForUseList.add(m03[0])
            } else if (m03.size > 1) {
                val randomNum = (m03.indices).random()
                mSkuForUseList.add(m03[randomNum])
            }

            if (m06.size == 1) {
                mSkuForUseList.add(m06[0])
            } else if (m06.size > 1) {
                val randomNum = (m06.indices).random()
                mSkuForUseList.add(m06[randomNum])
            }

            if (m12.size == 1) {
                mSkuForUseList.add(m12[0])
            } else if (m12.size > 1) {
                val randomNum = (m12.indices).random()
                mSkuForUseList.add(m12[randomNum])
            }
        }
    }

    /**
     * Needs a connected client, because it runs inside onBillingSetupFinished. The product-details
     * API is used only when the store supports it and the application flag is 1; otherwise the
     * legacy SkuDetails query runs.
     */
    fun querySubSList() {
        val responseCode = mBillingClient!!.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS)
        if (responseCode.responseCode == BillingClient.BillingResponseCode.OK && DoorbellApplication.enableNewGooglePay == 1) {
            queryProductDetailsSUBSList()
        } else {
            querySkuDetailSUBSList()
        }
    }

    fun queryProductDetailsSUBSList() {
        // isSubscribeApp sets one product type for every offered product in this query.
        val subsType = if (isSubscribeApp == 1) BillingClient.SkuType.SUBS else BillingClient.SkuType.INAPP
        val params = QueryProductDetailsParams.newBuilder()
        val productList = ArrayList<QueryProductDetailsParams.Product>()

        for (model in mSkuForUseList) {
            val product = QueryProductDetailsParams.Product
                .newBuilder()
                .setProductId(model.osPayId)
                .setProductType(subsType)
                .build()
            productList.add(product)
        }
        params.setProductList(productList)
        // Each offered product gets the store details whose productId equals its osPayId. Products
        // the store did not return keep a null productDetails but stay in the list passed to
        // onSubsResult.
        mBillingClient!!.queryProductDetailsAsync(params.build()) { responseCode, productDetailsList ->
            if (responseCode.responseCode == BillingClient.BillingResponseCode.OK) {
                // Any non-empty store reply counts as success, even when it matches only some of
                // the offered products.
                if (productDetailsList != null && productDetailsList!!.size > 0) {
                    for (i in mSkuForUseList.indices) {
                        for (sdl in productDetailsList) {
                            if (mSkuForUseList.get(i).osPayId == sdl.productId) {
                                mSkuForUseList.get(i).productDetails = sdl
                                break
                            }
                        }
                    }
                    mQuerySkuDetailCallBack?.onSubsResult(QuerySkuDetailCallBack.reqData, mSkuForUseList)
                } else {
                    mQuerySkuDetailCallBack?.onSubsResult(QuerySkuDetailCallBack.reqERR, null)
                }
            } else {
                mQuerySkuDetailCallBack?.onSubsResult(QuerySkuDetailCallBack.reqERR, null)
            }
        }
    }

    /**
     * Legacy path for the same query, matching on SkuDetails.sku instead of productId and filling
     * skuDetails.
     */
    fun querySkuDetailSUBSList() {
        val skuList: MutableList<String?> = ArrayList()

        for (model in mSkuForUseList) {
            skuList.add(model.osPayId)
        }

        val params = SkuDetailsParams.newBuilder()
        // Both branches send the same id list and differ only in product type, which
        // isSubscribeApp decides.
        if (isSubscribeApp == 1) {
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        } else {
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        }

        mBillingClient!!.querySkuDetailsAsync(
            params.build()
        ) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Same rule as the product-details path: an empty or null reply reports reqERR,
                // and partial matches still count as success.
                if (skuDetailsList != null && skuDetailsList!!.size > 0) {
                    for (i in mSkuForUseList.indices) {
                        for (sdl in skuDetailsList) {
                            if (mSkuForUseList.get(i).osPayId == sdl.sku) {
                                mSkuForUseList.get(i).skuDetails = sdl
                                break
                            }
                        }
                    }
                    mQuerySkuDetailCallBack?.onSubsResult(
                        QuerySkuDetailCallBack.reqData,
                        mSkuForUseList
                    )
                } else {
                    mQuerySkuDetailCallBack?.onSubsResult(QuerySkuDetailCallBack.reqERR, null)
                }
            } else {
                mQuerySkuDetailCallBack?.onSubsResult(QuerySkuDetailCallBack.reqERR, null)
            }
        }
    }

    /**
     * Launching the billing flow
     */
    fun startBillingFlow(activity: Activity?, skuDetails: SkuDetails?, mSource: Int) {
        // source is stored before the launch so that the later server report carries it. activity
        // and skuDetails are dereferenced with !!, so null arguments throw.
        source = mSource
        val params = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails!!)
            .build()
        val responseCode = mBillingClient!!.launchBillingFlow(activity!!, params).responseCode
        run {
            // The launch code only describes opening the purchase screen; the purchase result
            // comes later through mPurchasesUpdatedListener. Five codes show their name in a
            // toast, and any other code, OK included, shows nothing.
            when (responseCode) {
                BillingResponseCode.ITEM_ALREADY_OWNED -> Toast.makeText(
                    mContext,
                    "ITEM_ALREADY_OWNED",
                    Toast.LENGTH_LONG
                ).show()
                BillingResponseCode.ITEM_UNAVAILABLE -> Toast.makeText(
                    mContext,
                    "ITEM_UNAVAILABLE",
                    Toast.LENGTH_LONG
                ).show()
                BillingResponseCode.BILLING_UNAVAILABLE -> Toast.makeText(
                    mContext,
                    "BILLING_UNAVAILABLE",
                    Toast.LENGTH_LONG
                ).show()
                BillingResponseCode.USER_CANCELED -> Toast.makeText(
                    mContext,
                    "USER_CANCELED",
                    Toast.LENGTH_LONG
                ).show()
                BillingResponseCode.ERROR -> Toast.makeText(
                    mContext,
                    "ERROR",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        LogUtil.d("DevicesPresenter", "responseCode=" + responseCode)
    }

    /**
     * Launching the billing flow
     */
    fun startProductDetailsBillingFlow(activity: Activity?, productDetails: ProductDetails?, mSource: Int) {
        // Buys the first subscription offer listed in productDetails, so this path is for products
        // that expose subscription offers. The purchase result arrives through
        // mPurchasesUpdatedListener, as in startBillingFlow.
        source = mSource
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                .setProductDetails(productDetails!!)
                // For subscriptions, to get an offer token, call ProductDetails.subscriptionOfferDetails()
                // for a list of offers that are available to the user
                .setOfferToken(productDetails.subscriptionOfferDetails!![0].offerToken)
                .build()
        )

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()

        // Launch the billing flow
        val billingResult = mBillingClient!!.launchBillingFlow(activity!!, billingFlowParams)
        // Handling the response
        val responseCode = billingResult.responseCode
        // Uses the same toast mapping as startBillingFlow for launch failures.
        responseCode.apply {
            when (responseCode) {
                BillingResponseCode.ITEM_ALREADY_OWNED -> Toast.makeText(
                    mContext,
                    "ITEM_ALREADY_OWNED",
                    Toast.LENGTH_LONG
                ).show()
                BillingResponseCode.ITEM_UNAVAILABLE -> Toast.makeText(
                    mContext,
                    "ITEM_UNAVAILABLE",
                    Toast.LENGTH_LONG
                ).show()
                BillingResponseCode.BILLING_UNAVAILABLE -> Toast.makeText(
                    mContext,
                    "BILLING_UNAVAILABLE",
                    Toast.LENGTH_LONG
                ).show()
                BillingResponseCode.USER_CANCELED -> Toast.makeText(
                    mContext,
                    "USER_CANCELED",
                    Toast.LENGTH_LONG
                ).show()
                BillingResponseCode.ERROR -> Toast.makeText(
                    mContext,
                    "ERROR",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        LogUtil.d("DevicesPresenter", "responseCode=" + responseCode)
    }

    /**
     * Lets a caller switch the activity used for dialogs, toasts, broadcasts and preferences
     * without starting a query.
     */
    fun setContext(context: Activity) {
        mContext = context
    }

    /**
     * The counterpart of queryBillingPurchasesForNoCallBack that picks unacknowledged PENDING
     * purchases instead of completed ones.
     */
    fun queryAllBillingPurchases(type: String) {
        if (mBillingClient == null) return
        mBillingClient!!.queryPurchasesAsync(type, object : PurchasesResponseListener {
            override fun onQueryPurchasesResponse(
                p0: BillingResult,
                purchaseses: MutableList<Purchase>
            ) {
                if (purchaseses != null && purchaseses.isNotEmpty()) {
                    for (purchase in purchaseses) {
                        if (!purchase.isAcknowledged && purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                            handlePurchase(purchase)
                        }
                    }
                }
            }

        })
    }

    /**
     * Reports a one-time purchase. A network failure (res -1) closes the loading dialog and shows
     * a toast without retrying, so the stored status-1 record stays. Otherwise resultCode is read,
     * defaulting to -1 when absent. Only 0 counts as success; other codes just close the loading
     * dialog.
     */
    fun reportInAPPOrderResultTo(
        orderID: String,
        purchaseToken: String,
        packageName: String,
        skuDetailsID: String
    ) {
        RequestManager.instance.reportPayResultTo(
            mContext, mDevice!!.sn, orderID, purchaseToken,
            packageName, skuDetailsID, source, object : RequestCallBack {
                override fun onResult(res: Int, data: Any?) {
                    if (res == -1) {
                        mContext.runOnUiThread {
                            ProgressDialog.closeProgressDialog()
                            Toast.makeText(mContext, R.string.net_error, Toast.LENGTH_LONG).show()
                        }
                    } else {
                        try {
                            // A cast failure or JSON error here is swallowed, and no dialog is
                            // closed for it.
                            val resultForResCode = (data as JSONObject)
                            var resultCode = -1
                            if (resultForResCode.has("resultCode")) {
                                resultCode = resultForResCode.getInt("resultCode")
                            }
                            // Copied into a val so that the UI-thread lambda reads a fixed value.
                            val fResultCode = resultCode
                            mContext.runOnUiThread {
                                ProgressDialog.closeProgressDialog()
                                if (fResultCode == 0) {
                                    Toast.makeText(
                                        mContext,
                                        R.string.successful_purchase,
                                        Toast.LENGTH_LONG
                                    ).show()
                                    // Saving before removing matters: saveUnconfirmedOrder also
                                    // deletes LAST_START_PURCHASE_INFO for this device, and
                                    // removeUnconfirmedOrder then clears the per-device and shared
                                    // order keys.
                                    saveUnconfirmedOrder(
                                        mContext,
                                        mDevice!!.sn,
                                        orderID,
                                        purchaseToken,
                                        packageName,
                                        skuDetailsID,
                                        2
                                    )
                                    removeUnconfirmedOrder(mContext, mDevice!!.sn)
                                    // Consuming ends the one-time purchase on the store side and
                                    // closes the payment dialog, whatever code comes back.
                                    clientConsumeAsync(purchaseToken)
                                    mQuerySkuDetailCallBack?.onResult(100, null)
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            })
    }

    /**
     * Retry counter shared by reportSubsOrderResultTo, which retries while it is below 3, and
     * checkGoogleIsPurchased, which stops once it equals 15. Both only increment it.
     */
    var count = 0
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the presenter, so
     * construction must happen on a thread that has one, normally the main thread. A message with
     * what 1 carries the four report strings in its Bundle.
     */
    var reportSubHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                val data = msg.data
                val orderID = data.getString("orderID")
                val purchaseToken = data.getString("purchaseToken")
                val packageName = data.getString("packageName")
                val sku = data.getString("sku")
                // getString returns null for a missing key, and toString() turns that into the
                // text "null" rather than throwing.
                reportSubsOrderResultTo(orderID.toString(), purchaseToken.toString(), packageName.toString(), sku.toString())
            }
        }
    }

    /**
     * Reports a subscription purchase. With count starting at 0, failures at counts 0, 1 and 2
     * each schedule a retry 3 seconds later, and the fourth failure closes the dialogs and shows a
     * toast: four attempts in total. A response with resultCode 0 marks the device as subscribed,
     * clears the stored order, broadcasts the refresh and signals 100. Subscriptions are not
     * consumed.
     */
    fun reportSubsOrderResultTo(orderID: String, purchaseToken: String, packageName: String, skuDetailsID: String) {
        RequestManager.instance.reportPaySubResultTo(
            mContext, mDevice!!.sn, orderID, purchaseToken,
            packageName, skuDetailsID,source, object : RequestCallBack {
                override fun onResult(res: Int, data: Any?) {
                    if (res == -1) {
                        if (count < 3) {
                            val bundle = Bundle()
                            bundle.putString("orderID", orderID)
                            bundle.putString("purchaseToken", purchaseToken)
                            bundle.putString("packageName", packageName)
                            bundle.putString("sku", skuDetailsID)
                            val msg = Message()
                            msg.what = 1
                            msg.data = bundle
                            // Retrying through the handler brings the next attempt back onto the
                            // handler's thread after the delay, rather than the network callback's
                            // thread.
                            reportSubHandler.sendMessageDelayed(msg, 3000)
                        } else {
                            mContext.runOnUiThread {
                                ProgressDialog.closeProgressDialog()
                                ProgressDialogForPayment.closeProgressDialog()
                                Toast.makeText(mContext, R.string.net_error, Toast.LENGTH_LONG).show()
                            }
                        }
                        count++
                    } else {
                        try {
                            val resultForResCode = (data as JSONObject)
                            var resultCode = -1
                            if (resultForResCode.has("resultCode")) {
                                resultCode = resultForResCode.getInt("resultCode")
                            }
                            val fResultCode = resultCode
                            mContext.runOnUiThread {
                                ProgressDialog.closeProgressDialog()
                                ProgressDialogForPayment.closeProgressDialog()
                                if (fResultCode == 0) {
                                    Toast.makeText(
                                        mContext,
                                        R.string.successful_purchase,
                                        Toast.LENGTH_LONG
                                    ).show()
                                    // The shared Device object is updated at once, so screens
                                    // holding it see the subscription before the broadcast refresh
                                    // completes.
                                    mDevice!!.subscriptionStatus = 1
                                    mDevice!!.subscriptionID = skuDetailsID
                                    removeUnconfirmedOrder(mContext, mDevice!!.sn)
                                    mContext.sendBroadcast(Intent("ACTION_UPDATE_DEVICES_LIST_AFTER_BUY"))
                                    mQuerySkuDetailCallBack?.onResult(100, null)
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            })
    }

    /**
     * Sends only the serial, token and sku to the log endpoint. Network failures are ignored, and
     * a resultCode of 0 clears the stored order for that serial. It shows no dialog or toast.
     */
    fun reportSubsOrderResultToLog(sn: String, purchaseToken: String, skuDetailsID: String) {
        RequestManager.instance.reportPaySubResultToLog(
            mContext, sn, purchaseToken, skuDetailsID, object : RequestCallBack {
                override fun onResult(res: Int, data: Any?) {
                    if (res == -1) {} else {
                        try {
                            val resultForResCode = (data as JSONObject)
                            var resultCode = -1
                            if (resultForResCode.has("resultCode")) {
                                resultCode = resultForResCode.getInt("resultCode")
                            }
                            if (resultCode == 0) {
                                removeUnconfirmedOrder(mContext, sn)
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            })
    }

    /**
     * Polls the device list until the server shows the purchase as active. When count reaches
     * exactly 15 it closes the dialogs and shows the error. Starting from 0 that allows 15
     * queries, about 3 seconds apart; a count left higher by the subscription retries allows
     * fewer.
     */
    fun checkGoogleIsPurchased(orderID: String, purchaseToken: String, packageName: String, skuDetailsID: String){
        if (count == 15){
            mContext.runOnUiThread {
                ProgressDialog.closeProgressDialog()
                ProgressDialogForPayment.closeProgressDialog()
                Toast.makeText(mContext, R.string.net_error, Toast.LENGTH_LONG).show()
            }
            return
        }
        count++
        RequestManager.instance.getDevicesAndCheckSession(mContext, object : RequestCallBack {

            override fun onResult(res: Int, data: Any?) {
                var isSuccess = false
                // Only res 0 counts as a response here, unlike the report methods, which treat any
                // value other than -1 as one.
                if (res == 0) {
                    try {
                        val devicesObj = (data as JSONObject)
                        val contentObj = devicesObj.getJSONObject("content")
                        val deviceList = contentObj.getJSONArray("list")
                        for (i in 0 until deviceList.length()){
                            val deviceJson = deviceList.getJSONObject(i)
                            if (deviceJson.has("device_sn")) {
                                val device_sn: String =
                                    deviceJson.getString("device_sn").trim { it <= ' ' }
                                // Serials are trimmed of leading and trailing whitespace and
                                // control characters before comparing. A matching device whose
                                // cloud_storage_subscription.subscription is 1 ends the scan;
                                // malformed entries are skipped silently.
                                if (device_sn == mDevice!!.sn) {
                                    if (deviceJson.has("cloud_storage_subscription")) {
                                        try {
                                            val cloudStorageObj: JSONObject =
                                                deviceJson.getJSONObject("cloud_storage_subscription")
                                            val subscription = cloudStorageObj.getInt("subscription")
                                            if (subscription == 1) {
                                                isSuccess = true
                                                break
                                            } else {
                                            }
                                        } catch (ee: Exception) {
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: JSONException) {
                    }
                }
                // On success the whole response text goes out in the ACTION_PURCHASE_UPDATE
                // broadcast. The order is stored again with status 2 rather than removed, and
                // processUnconfirmedOrder ignores records with that status.
                if (isSuccess){
                    mContext.runOnUiThread {
                        ProgressDialog.closeProgressDialog()
                        ProgressDialogForPayment.closeProgressDialog()
                        val intent = Intent()
                        intent.action = "ACTION_PURCHASE_UPDATE"
                        intent.putExtra("purchase_data", "$data")
                        mContext.sendBroadcast(intent)
                        Toast.makeText(mContext, R.string.successful_purchase, Toast.LENGTH_LONG).show()
                        mDevice!!.subscriptionStatus = 1
                        mDevice!!.subscriptionID = skuDetailsID
                        saveUnconfirmedOrder(mContext, mDevice!!.sn, orderID, purchaseToken, packageName, skuDetailsID, 2)
                        mContext.sendBroadcast(Intent("ACTION_UPDATE_DEVICES_LIST_AFTER_BUY"))
                        mQuerySkuDetailCallBack?.onResult(100, null)
                    }
                }else{
                    //3s之后重新查询是否已购买
                    mContext.runOnUiThread {
                        Handler().postDelayed({
                            checkGoogleIsPurchased(orderID, purchaseToken, packageName, skuDetailsID)
                        }, 3000)
                    }
                }
            }
        })
    }

    /**
     * Writes the single CLIENT_UNCONFIRMED_ORDER slot, which every call overwrites whatever device
     * it belongs to. Before that, it deletes LAST_START_PURCHASE_INFO when that record names the
     * same device serial. Unreadable JSON in that record is ignored.
     */
    fun saveUnconfirmedOrder(context: Activity, deviceSN: String, orderID: String, purchaseToken: String, packageName: String, sku: String, orderStatus: Int) {
        // 保存未确认的订单
        try {
            val lastStartPurchaseInfoForSave: String = PreferencesUtils.getValue(context, "LAST_START_PURCHASE_INFO", "")
            if (!TextUtils.isEmpty(lastStartPurchaseInfoForSave)) {
                val jsonObject = JSONObject(lastStartPurchaseInfoForSave)
                val deviceSNForSave = jsonObject.getString("deviceSN")
                if (deviceSN == deviceSNForSave) {
                    PreferencesUtils.removeKey(context, "LAST_START_PURCHASE_INFO")
                }
            }
        } catch (ex: Exception) {
        }
        // The keys written here are the same ones getUnconfirmedOrder reads back.
        val unConfirmedOrder = JSONObject()
        unConfirmedOrder.put("deviceSN", deviceSN)
        unConfirmedOrder.put("orderID", orderID)
        unConfirmedOrder.put("purchaseToken", purchaseToken)
        unConfirmedOrder.put("packageName", packageName)
        unConfirmedOrder.put("sku", sku)
        unConfirmedOrder.put("orderStatus", orderStatus)
        val unConfirmedInfo = unConfirmedOrder.toString()
        PreferencesUtils.saveValue(context, "CLIENT_UNCONFIRMED_ORDER", unConfirmedInfo)
    }

    /**
     * Returns null when nothing is stored, when any string field is empty, or when orderStatus is
     * 0 or less. Malformed JSON or a missing key throws a JSONException that this method does not
     * catch.
     */
    fun getUnconfirmedOrder(context: Activity): UnconfirmedOrder? {
        val unConfirmedOrder = UnconfirmedOrder()
        val lastStartPurchaseInfo: String =
            PreferencesUtils.getValue(context, "CLIENT_UNCONFIRMED_ORDER", "")
        if (!TextUtils.isEmpty(lastStartPurchaseInfo)) {
            val jsonObject = JSONObject(lastStartPurchaseInfo)
            val deviceSNForGet = jsonObject.getString("deviceSN")
            val orderIDForGet = jsonObject.getString("orderID")
            val purchaseTokenForGet = jsonObject.getString("purchaseToken")
            val packageNameForGet = jsonObject.getString("packageName")
            val skuForGet = jsonObject.getString("sku")
            val orderStatusForGet = jsonObject.getInt("orderStatus")
            if (!TextUtils.isEmpty(deviceSNForGet)
                && !TextUtils.isEmpty(orderIDForGet)
                && !TextUtils.isEmpty(purchaseTokenForGet)
                && !TextUtils.isEmpty(packageNameForGet)
                && !TextUtils.isEmpty(skuForGet)
                && orderStatusForGet > 0
            ) {
                unConfirmedOrder.deviceSN = deviceSNForGet
                unConfirmedOrder.orderID = orderIDForGet
                unConfirmedOrder.purchaseToken = purchaseTokenForGet
                unConfirmedOrder.packageName = packageNameForGet
                unConfirmedOrder.sku = skuForGet
                unConfirmedOrder.orderStatus = orderStatusForGet
                return unConfirmedOrder
            }
        }
        return null
    }

    /**
     * Re-sends the stored order only when its sku resolves to a subscription and its status is
     * still 1. Stored one-time orders and confirmed (status 2) orders stay as they are. The report
     * goes out under the current mDevice's serial, not the stored deviceSN.
     */
    fun processUnconfirmedOrder() {
        val order = getUnconfirmedOrder(mContext)
        if (order != null && getPurchaseTypeBySkuID(order.sku) == 1 && order.orderStatus == 1) {
            reportSubsOrderResultTo(
                order.orderID!!,
                order.purchaseToken,
                order.packageName,
                order.sku
            )
        }
    }

    /**
     * Loads the plain product list. A network failure closes the loading dialog and reports
     * reqERR. A response with at least one product goes on to startCreateBillingClient, and an
     * empty list reports reqERR.
     */
    fun getCloudProductListFromServer() {
        RequestManager.instance.getEKENCloudServicetList(
            mContext,
            mDevice!!.sn,
            object : RequestCallBack {
                override fun onResult(res: Int, data: Any?) {
                    if (res == -1) {
                        mContext.runOnUiThread {
                            ProgressDialog.closeProgressDialog()
                            mQuerySkuDetailCallBack?.onResult(QuerySkuDetailCallBack.reqERR, null)
                        }
                    } else {
                        try {
                            val actualResponseObj = (data as JSONObject)
                            // The current plan is optional. When present, it updates the five
                            // state fields and is passed to onCurrentServer before the product
                            // list is parsed.
                            if (actualResponseObj.has("curr_service")) {
                                val currObj = actualResponseObj.getJSONObject("curr_service")

                                currentPurchaseInfo = currObj.getString("info")
                                isFree = currObj.getInt("is_free")
                                leftDays = currObj.getInt("left_days")
                                cycleDays = currObj.getInt("cycle_days")
                                serviceDays = currObj.getInt("service_days")

                                mQuerySkuDetailCallBack?.onCurrentServer(
                                    currentPurchaseInfo,
                                    isFree,
                                    leftDays,
                                    cycleDays,
                                    serviceDays
                                )
                            }

                            // The previous list is cleared even when the response has no "content"
                            // array, so that case ends in reqERR.
                            mSkuDetailsFromServer.clear()
                            if (actualResponseObj.has("content")) {
                                val contentObj = actualResponseObj.getJSONArray("content")
                                for (i in 0 until contentObj.length()) {
                                    val contentObjItem = contentObj.get(i) as JSONObject
                                    val skuDetail = EKENSkuDetail()
                                    var splitInfoSuc = true
                                    try {
                                        val info = contentObjItem.getString("info")
                                        // "A\nB" gives title A and info B, and "A\nB\nC" drops C.
                                        // Text without a newline falls back to the separate
                                        // "title" and "info" keys.
                                        val infoArray = info.split("\n")
                                        if (infoArray.size > 1) {
                                            skuDetail.title = infoArray[0]
                                            skuDetail.info = infoArray[1]
                                        } else {
                                            splitInfoSuc = false
                                        }
                                    } catch (ex: Exception) {
                                        splitInfoSuc = false
                                    }
                                    if (!splitInfoSuc) {
                                        skuDetail.title = contentObjItem.getString("title")
                                        skuDetail.info = contentObjItem.getString("info")
                                    }
                                    // getInt throws for a missing key. One item lacking, for
                                    // example, trial_days aborts the whole parse, leaving the list
                                    // partly filled; the outer catch only logs it and makes no
                                    // callback.
                                    skuDetail.cycleDays = contentObjItem.getInt("cycle_days")
                                    skuDetail.serviceDuration =
                                        contentObjItem.getInt("service_days")
                                    skuDetail.osPayId = contentObjItem.getString("os_pay_id")
                                    skuDetail.price = contentObjItem.getString("price")
                                    skuDetail.isSubscribe = contentObjItem.getInt("is_subscribe")
                                    skuDetail.hot = contentObjItem.getInt("hot")
                                    skuDetail.group = contentObjItem.getInt("group")
                                    skuDetail.trial = contentObjItem.getInt("is_trial")
                                    skuDetail.trialDays = contentObjItem.getInt("trial_days")

                                    mSkuDetailsFromServer.add(skuDetail)
                                }
                            }

                            if (mSkuDetailsFromServer.size > 0) {
                                startCreateBillingClient()
                            } else {
                                mQuerySkuDetailCallBack?.onResult(
                                    QuerySkuDetailCallBack.reqERR,
                                    null
                                )
                            }
                        } catch (ex: Exception) {
                            LogUtil.d(">>>log", ex.message)
                        }
                    }
                }
            })
    }

    /**
     * Loads products for the stored CloudStorage condition. This response is a bare JSON array,
     * and service_days, trial_days, price2 and discount are optional per item. Unlike the plain
     * variant, a parse failure here closes the dialog and reports reqERR.
     */
    fun getCloudProductListFromServerWithCond() {
        RequestManager.instance.getEKENCloudServicetListWithCond(
            mContext,
            mDevice!!.sn,
            mCloudStorage,
            object : RequestCallBack {
                override fun onResult(res: Int, data: Any?) {
                    if (res == -1) {
                        mContext.runOnUiThread {
                            ProgressDialog.closeProgressDialog()
                            mQuerySkuDetailCallBack?.onResult(QuerySkuDetailCallBack.reqERR, null)
                        }
                    } else {
                        try {
                            val actualResponseArray = (data as JSONArray)
                            mSkuDetailsFromServer.clear()
                            for (i in 0 until actualResponseArray.length()) {
                                val contentObjItem = actualResponseArray.get(i) as JSONObject
                                val skuDetail = EKENSkuDetail()
                                var splitInfoSuc = true
                                try {
                                    val info = contentObjItem.getString("info")
                                    val infoArray = info.split("\n")
                                    if (infoArray.size > 1) {
                                        skuDetail.title = infoArray[0]
                                        skuDetail.info = infoArray[1]
                                    } else {
                                        splitInfoSuc = false
                                    }
                                } catch (ex: Exception) {
                                    splitInfoSuc = false
                                }
                                if (!splitInfoSuc) {
                                    skuDetail.title = contentObjItem.getString("title")
                                    skuDetail.info = contentObjItem.getString("info")
                                }
                                skuDetail.cycleDays = contentObjItem.getInt("cycle_days")
                                if (contentObjItem.has("service_days")) {
                                    skuDetail.serviceDuration = contentObjItem.getInt("service_days")
                                }
                                if (contentObjItem.has("trial_days")) {
                                    skuDetail.trialDays = contentObjItem.getInt("trial_days")
                                }
                                skuDetail.osPayId = contentObjItem.getString("os_pay_id")
                                skuDetail.price = contentObjItem.getString("price")
                                skuDetail.isSubscribe = contentObjItem.getInt("is_subscribe")
                                skuDetail.hot = contentObjItem.getInt("hot")
                                skuDetail.group = contentObjItem.getInt("group")
                                // Each item overwrites isSubscribeApp, so the last item decides.
                                // Items with is_subscribe 1, 1 and 0 leave 0, which sends every
                                // product query as in-app and routes reports to the one-time
                                // endpoint.
                                if (contentObjItem.has("is_subscribe")) {
                                    skuDetail.subscribeApp = contentObjItem.getInt("is_subscribe")
                                    isSubscribeApp = contentObjItem.getInt("is_subscribe")
                                }
                                if (contentObjItem.has("price2")) {
                                    skuDetail.price2 = contentObjItem.getString("price2")
                                }
                                if (contentObjItem.has("discount")) {
                                    skuDetail.discount = contentObjItem.getInt("discount")
                                }
                                // Items are added in response order. Grouping happens later, in
                                // findUnPurchaseSubs.
                                mSkuDetailsFromServer.add(skuDetail)
                            }

                            if (mSkuDetailsFromServer.size > 0) {
                                startCreateBillingClient()
                            } else {
                                mQuerySkuDetailCallBack?.onResult(QuerySkuDetailCallBack.reqERR, null)
                            }
                        } catch (ex: Exception) {
                            LogUtil.d(">>>log", ex.message)
                            mContext.runOnUiThread {
                                ProgressDialog.closeProgressDialog()
                                mQuerySkuDetailCallBack?.onResult(QuerySkuDetailCallBack.reqERR, null)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Loads products from the history endpoint. Its response nests the list under
     * content.cloud_storage, and every item field is optional, so missing values keep
     * EKENSkuDetail's defaults. Parse errors are only logged, with no callback.
     */
    fun getCloudProductListFromHistory(){
        RequestManager.instance.getEKENCloudServiceListFromHistory(
            mContext,
            mDevice!!.sn,
            object : RequestCallBack {
                override fun onResult(res: Int, data: Any?) {
                    if (res == -1) {
                        mContext.runOnUiThread {
                            ProgressDialog.closeProgressDialog()
                            mQuerySkuDetailCallBack?.onResult(QuerySkuDetailCallBack.reqERR, null)
                        }
                    } else {
                        try {
                            val actualResponseObj = (data as JSONObject)
                            if (actualResponseObj.has("curr_service")) {
                                val currObj = actualResponseObj.getJSONObject("curr_service")

                                currentPurchaseInfo = currObj.getString("info")
                                isFree = currObj.getInt("is_free")
                                leftDays = currObj.getInt("left_days")
                                cycleDays = currObj.getInt("cycle_days")
                                serviceDays = currObj.getInt("service_days")

                                mQuerySkuDetailCallBack?.onCurrentServer(
                                    currentPurchaseInfo,
                                    isFree,
                                    leftDays,
                                    cycleDays,
                                    serviceDays
                                )
                            }

                            mSkuDetailsFromServer.clear()
                            if (actualResponseObj.has("content")) {
                                val contentObjItem = actualResponseObj.getJSONObject("content")
                                if (contentObjItem.has("cloud_storage")) {
                                    val actualResponseArray =
                                        contentObjItem.getJSONArray("cloud_storage")
                                    for (i in 0 until actualResponseArray.length()) {
                                        // This name shadows the outer content object only inside
                                        // the loop. After the loop, contentObjItem refers to the
                                        // content object again, which is where popup_config is
                                        // read.
                                        val contentObjItem =
                                            actualResponseArray.get(i) as JSONObject
                                        val skuDetail = EKENSkuDetail()
                                        var splitInfoSuc = true
                                        try {
                                            val info = contentObjItem.getString("info")
                                            val infoArray = info.split("\n")
                                            if (infoArray.size > 1) {
                                                skuDetail.title = infoArray[0]
                                                skuDetail.info = infoArray[1]
                                            } else {
                                                splitInfoSuc = false
                                            }
                                        } catch (ex: Exception) {
                                            splitInfoSuc = false
                                        }
                                        if (!splitInfoSuc) {
                                            if (contentObjItem.has("title"))
                                                skuDetail.title = contentObjItem.getString("title")
                                            if (contentObjItem.has("info"))
                                                skuDetail.info = contentObjItem.getString("info")
                                        }
                                        if (contentObjItem.has("cycle_days"))
                                            skuDetail.cycleDays =
                                                contentObjItem.getInt("cycle_days")
                                        if (contentObjItem.has("service_days"))
                                            skuDetail.serviceDuration =
                                                contentObjItem.getInt("service_days")
                                        if (contentObjItem.has("os_pay_id"))
                                            skuDetail.osPayId = contentObjItem.getString("os_pay_id")
                                        if (contentObjItem.has("price"))
                                            skuDetail.price = contentObjItem.getString("price")
                                        if (contentObjItem.has("is_subscribe"))
                                            skuDetail.isSubscribe = contentObjItem.getInt("is_subscribe")
                                        if (contentObjItem.has("hot"))
                                            skuDetail.hot = contentObjItem.getInt("hot")
                                        if (contentObjItem.has("group"))
                                            skuDetail.group = contentObjItem.getInt("group")
                                        if (contentObjItem.has("is_trial"))
                                            skuDetail.trial = contentObjItem.getInt("is_trial")
                                        if (contentObjItem.has("trial_days"))
                                            skuDetail.trialDays = contentObjItem.getInt("trial_days")

                                        mSkuDetailsFromServer.add(skuDetail)
                                    }
                                }

                                // The popup settings are forwarded even when cloud_storage is
                                // missing, with 0 for each absent value.
                                if (contentObjItem.has("popup_config")){
                                    val popupObj = contentObjItem.getJSONObject("popup_config")
                                    val mInterval = if (popupObj.has("interval")) {
                                        popupObj.getInt("interval")
                                    } else {
                                        0
                                    }
                                    val mTotal = if (popupObj.has("total")) {
                                        popupObj.getInt("total")
                                    } else {
                                        0
                                    }
                                    mQuerySkuDetailCallBack?.onDelayResult(mInterval, mTotal)
                                }
                            }

                            // An empty product list, including one caused by a missing "content"
                            // key, reports reqERR instead of connecting billing.
                            if (mSkuDetailsFromServer.size > 0) {
                                startCreateBillingClient()
                            } else {
                                mQuerySkuDetailCallBack?.onResult(
                                    QuerySkuDetailCallBack.reqERR,
                                    null
                                )
                            }
                        } catch (ex: Exception) {
                            LogUtil.d(">>>log", ex.message)
                        }
                    }
                }
            })
    }

    /**
     * Callbacks and context are stored before the request starts, because the response handler
     * reads them.
     */
    fun startGetCloudServiceInfoFromServer(context: Activity, querySkuDetailCallBack: QuerySkuDetailCallBack, payResultCallBack: PayResultCallBack) {
        mContext = context
        mQuerySkuDetailCallBack = querySkuDetailCallBack
        mPayResultCallBack = payResultCallBack

        getCloudProductListFromServer()
    }

    /**
     * Also stores the CloudStorage condition that the request sends with the serial.
     */
    fun startGetCloudServiceInfoFromServerWithCond(context: Activity, cloudStorage: CloudStorage, querySkuDetailCallBack: QuerySkuDetailCallBack, payResultCallBack: PayResultCallBack) {
        mContext = context
        mQuerySkuDetailCallBack = querySkuDetailCallBack
        mPayResultCallBack = payResultCallBack
        isOnline = true
        mCloudStorage = cloudStorage

        getCloudProductListFromServerWithCond()
    }

    fun startGetCloudServiceInfoFromHistory(context: Activity, querySkuDetailCallBack: QuerySkuDetailCallBack, payResultCallBack: PayResultCallBack) {
        mContext = context
        mQuerySkuDetailCallBack = querySkuDetailCallBack
        mPayResultCallBack = payResultCallBack

        getCloudProductListFromHistory()
    }

    fun startFromHistoricalVideos(
        context: Activity,
        mSkuDetails: MutableList<EKENSkuDetail>,
        querySkuDetailCallBack: QuerySkuDetailCallBack,
        payResultCallBack: PayResultCallBack
    ) {
        // mSkuDetailsFromServer becomes the caller's own list, not a copy, so removals in
        // findUnPurchaseSubs also change the caller's list. An empty list starts nothing and makes
        // no callback.
        mContext = context
        mSkuDetailsFromServer = mSkuDetails
        mQuerySkuDetailCallBack = querySkuDetailCallBack
        mPayResultCallBack = payResultCallBack
        isOnline = false
        if (mSkuDetailsFromServer.size > 0) {
            startCreateBillingClient()
        }
    }

    /**
     * Builds a new listener and client on every call, then connects. In the listener, OK with a
     * non-null list sends each purchase to handlePurchase, and USER_CANCELED reports
     * resultUserCancel. Every other case, OK with a null list included, reports -1.
     */
    fun startCreateBillingClient() {
        mPurchasesUpdatedListener = null
        mPurchasesUpdatedListener =
            PurchasesUpdatedListener { billingResult, purchases ->
                val responseCode = billingResult.responseCode
                if (responseCode == BillingResponseCode.OK && purchases != null) {
                    var isOnlinePage = false
                    if (ActManager.getActManager().currentActivity() is PurchaseOnlineActivity) isOnlinePage = true

                    for (purchase in purchases) {
                        handlePurchase(purchase)
                    }
                } else if (responseCode == BillingResponseCode.USER_CANCELED) {
                    if (mPayResultCallBack != null) mPayResultCallBack.onResult(PayResultCallBack.resultUserCancel, null)
                } else {
                    if (mPayResultCallBack != null) mPayResultCallBack.onResult(-1, null)
                }
            }
        mBillingClient = null
        // The builder reads mContext, so a start method must have set it before this runs.
        mBillingClient = BillingClient.newBuilder(mContext).enablePendingPurchases().setListener(mPurchasesUpdatedListener!!).build()

        // When setup succeeds, the offered products are chosen and their store details are
        // queried. Setup failure or a later disconnect reports reqERR, and there is no
        // reconnection attempt here.
        mBillingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
                if (responseCode == BillingResponseCode.OK) {
                    findUnPurchaseSubs()
                    querySubSList()
                } else {
                    mQuerySkuDetailCallBack?.onResult(QuerySkuDetailCallBack.reqERR, null)
                }
            }

            override fun onBillingServiceDisconnected() {
                mQuerySkuDetailCallBack?.onResult(QuerySkuDetailCallBack.reqERR, null)
            }
        })
    }

    /**
     * Ends the billing connection and clears the client, listener and device. Callbacks and
     * product lists are kept, so the next start method must set a device again through setDevice.
     */
    fun destroyPurchasePresenter() {
        if (mBillingClient != null) mBillingClient!!.endConnection()
        mBillingClient = null
        mPurchasesUpdatedListener = null
        mDevice = null
    }

    @Throws(JSONException::class)
    fun getUnconfirmedOrderList(context: Activity, mDevices: List<Device>): MutableList<UnconfirmedOrder> {
        val orders: MutableList<UnconfirmedOrder> = ArrayList()
        if (mDevices.size > 0) {
            for (i in mDevices.indices) {
                val deviceSN = mDevices[i].sn
                val order = getNewUnconfirmedOrder(context, deviceSN)
                if (order != null) {
                    orders.add(order)
                }
            }
        }
        return orders
    }

    @Throws(JSONException::class)
    fun getNewUnconfirmedOrder(context: Activity, deviceSN: String): UnconfirmedOrder? {
        val unConfirmedOrder = UnconfirmedOrder()
        val lastStartPurchaseInfo: String =
            PreferencesUtils.getValue(context, "LAST_START_PURCHASE_INFO_NEW_$deviceSN", "")
        if (!TextUtils.isEmpty(lastStartPurchaseInfo)) {
            val jsonObject = JSONObject(lastStartPurchaseInfo)
            val deviceSNForGet = jsonObject.getString("deviceSN")
            val skuForGet = jsonObject.getString("sku")
            if (!TextUtils.isEmpty(deviceSNForGet) && !TextUtils.isEmpty(skuForGet)) {
                unConfirmedOrder.deviceSN = deviceSNForGet
                unConfirmedOrder.sku = skuForGet
                return unConfirmedOrder
            }
        }
        return null
    }

    /**
     * Removes this device's LAST_START_PURCHASE_INFO_NEW_ record. It also always clears the shared
     * CLIENT_UNCONFIRMED_ORDER slot, even if that slot holds another device's order.
     */
    fun removeUnconfirmedOrder(context: Activity, deviceSN: String) {
        if (!TextUtils.isEmpty(PreferencesUtils.getValue(context, "LAST_START_PURCHASE_INFO_NEW_$deviceSN", ""))) {
            PreferencesUtils.removeKey(context, "LAST_START_PURCHASE_INFO_NEW_$deviceSN")
        }
        try {
            PreferencesUtils.removeKey(context, "CLIENT_UNCONFIRMED_ORDER")
        } catch (ex: Exception) {
        }
    }
}

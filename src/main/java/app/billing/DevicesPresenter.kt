/*
 * Loads a device's service plan and purchasable products from the app's server, matches them with
 * in-app product details from the billing library, and carries each purchase through server
 * confirmation and then consumption. Control starts in start, which needs setDevice to have been
 * called first. queryServiceInfo fills queue and products, then opens a billing connection only
 * when products exist, and querySkuDetails attaches SkuDetails before reporting the list. A
 * finished purchase runs processPurchase, then submitOrder, then consumePurchase, and one
 * unfinished order is kept in preferences under CLIENT_UNCONFIRMED_ORDER so that
 * retryUnconfirmedOrder can resume it.
 */
package app.billing

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import app.api.ServerApi
import app.api.ValueListener
import app.util.DebugLog
import app.util.PreferenceUtils
import sku.ProductItem
import purchase.QueueItem
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.dravivia.garmelix.R
import com.garmelix.doorbell.bean.Device
import com.garmelix.doorbell.bean.UnconfirmedOrder
import com.garmelix.doorbell.widget.LoadingDialog
import com.garmelix.doorbell.widget.PaymentProgressDialog
import com.garmelix.doorbell.widget.ToastUtils
import java.util.Objects
import org.json.JSONObject

/**
 * 表      名： DevicesPresenter
 * 功      能： 设备服务操作功能管理类
 */
class DevicesPresenter {
    /**
     * Set only by start. Every server call, toast, broadcast and runOnUiThread in this class reads
     * it, so any method that reaches it before start throws UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Activity
    private lateinit var mQuerySkuDetailCallBack: QuerySkuDetailCallBack
    private lateinit var mPayResultCallBack: PayResultCallBack
    /**
     * Rebuilt by each startBillingConnection call. launchBillingFlow, consumePurchase,
     * queryPurchases and querySkuDetails all use it, and they throw
     * UninitializedPropertyAccessException if called before the first connection attempt.
     */
    private lateinit var mBillingClient: BillingClient
    private lateinit var mPurchasesUpdatedListener: PurchasesUpdatedListener
    /**
     * Must be set through setDevice before start, because queryServiceInfo reads its sn as soon as
     * start runs, and submitOrder reads it again.
     */
    private lateinit var mDevice: Device

    /**
     * Cached from the latest curr_service object. A response without curr_service leaves the
     * previous values in place, and currentPurchaseInfo stays uninitialized until one arrives.
     */
    private lateinit var currentPurchaseInfo: String
    private var isFree = 0
    private var leftDays = 0
    private var cycleDays = 0
    private var serviceDays = 0
    /**
     * Each server response clears these public lists and refills them. The same list instances are
     * passed to onSkuDetails and onQueueLoaded, so any holder of them sees the next refill.
     */
    val products: MutableList<ProductItem> = ArrayList()
    val queue: MutableList<QueueItem> = ArrayList()

    /**
     * onSkuDetails gets 0 with the products or -1 with null on any failure, onServiceInfo gets the
     * current plan, and onQueueLoaded gets 0 with the queued plans.
     */
    interface QuerySkuDetailCallBack {
        fun onSkuDetails(code: Int, info: List<ProductItem?>?)
        fun onServiceInfo(
            currentPurchaseInfo: String,
            isFree: Int,
            leftDays: Int,
            cycleDays: Int,
            serviceDays: Int
        )

        fun onQueueLoaded(code: Int, items: List<QueueItem>?)
    }

    /**
     * onPayResult gets 0 when the billing flow returns purchases, -2 when the user cancels and -1
     * for anything else. Every call in this class passes null as data.
     */
    interface PayResultCallBack {
        fun onPayResult(code: Int, data: Objects?)
    }

    /**
     * 查询服务信息、报表点购买情况及各种规格点价格等
     */
    private fun queryServiceInfo() {
        ServerApi.getInstance()
            .getDeviceVersion(mContext, mDevice.sn, object : ValueListener {
                override fun onChange(type: Int, info: Any?) {
                    // A type of -1 is the failure signal. This is the only branch that switches to
                    // the UI thread, and it is also the only branch that dismisses the loading
                    // dialog.
                    if (type == -1) {
                        mContext.runOnUiThread {
                            LoadingDialog.dismiss()
                            mQuerySkuDetailCallBack.onSkuDetails(-1, null)
                        }
                    } else {
                        // A missing key or a non-JSONObject info lands in the catch below. The
                        // error is only logged, and no callback fires for this query.
                        try {
                            val jsonObject = info as JSONObject
                            //清空之前数据
                            queue.clear()
                            // queue was cleared just before this check, so a response without
                            // curr_service leaves it empty and does not call onServiceInfo.
                            if (jsonObject.has("curr_service")) {
                                val currJsonObject = jsonObject.getJSONObject("curr_service")
                                currentPurchaseInfo = currJsonObject.getString("info")
                                isFree = currJsonObject.getInt("is_free")
                                leftDays = currJsonObject.getInt("left_days")
                                cycleDays = currJsonObject.getInt("cycle_days")
                                serviceDays = currJsonObject.getInt("service_days")
                                mQuerySkuDetailCallBack.onServiceInfo(
                                    currentPurchaseInfo, isFree,
                                    leftDays, cycleDays, serviceDays
                                )

                                // onQueueLoaded fires only when curr_service has a queue key. An
                                // empty array still reports 0 with an empty list.
                                if (currJsonObject.has("queue")) {
                                    val array =
                                        currJsonObject.getJSONArray("queue")
                                    if (array != null && array.length() > 0) {
                                        for (i in 0 until array.length()) {
                                            val item = QueueItem()
                                            val `object` = array[i] as JSONObject
                                            item.info = `object`.getString("info")
                                            item.cycleDays =
                                                `object`.getInt("cycle_days")
                                            item.serviceDays =
                                                `object`.getInt("service_days")
                                            item.startTime =
                                                `object`.getString("start_time")
                                            item.endTime =
                                                `object`.getString("end_time")
                                            item.osPayId =
                                                `object`.getString("os_pay_id")
                                            queue.add(item)
                                        }
                                    }
                                    mQuerySkuDetailCallBack.onQueueLoaded(0, queue)
                                }
                            }
                            //清空之前数据
                            products.clear()
                            // Each entry needs all seven keys. A missing one throws, the rest of
                            // the response is dropped in the catch, and products keeps only the
                            // entries parsed before it.
                            if (jsonObject.has("purchase")) {
                                val jsonArray = jsonObject.getJSONArray("purchase")
                                for (i in 0 until jsonArray.length()) {
                                    val `object` = jsonArray[i] as JSONObject
                                    DebugLog.logDebug(
                                        ">>>",
                                        `object`.getString("os_pay_id")
                                    )
                                    val item = ProductItem()
                                    item.title = `object`.getString("title")
                                    item.info = `object`.getString("info")
                                    item.cycleDays = `object`.getInt("cycle_days")
                                    item.serviceDuration =
                                        `object`.getInt("service_duration")
                                    item.osPayId = `object`.getString("os_pay_id")
                                    item.price = `object`.getString("price")
                                    item.level = `object`.getInt("level")
                                    products.add(item)
                                }
                            }
                            // Billing starts only when at least one product came back. For
                            // example, a response with curr_service but no purchase key fires
                            // onServiceInfo, then onSkuDetails(-1, null), and no BillingClient is
                            // created.
                            if (products != null && products.size > 0) {
                                startBillingConnection()
                            } else {
                                mQuerySkuDetailCallBack.onSkuDetails(-1, null)
                            }
                        } catch (ex: Exception) {
                            DebugLog.logDebug(">>>log", ex.message)
                        }
                    }
                }
            })
    }

    /**
     * 启动连接，需要连接成功后才能进行商家其他操作
     */
    fun startBillingConnection() {
        mPurchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
            DebugLog.logDebug(
                TAG,
                "billingResult.responseCode()=" + billingResult.responseCode
            )
            // An OK code with a null purchase list falls through to the last branch and reports
            // -1. Success is reported before the purchases are processed, so 0 means the billing
            // flow finished, not that the server confirmed the order.
            if (billingResult.responseCode === BillingResponseCode.OK && purchases != null) {
                mPayResultCallBack.onPayResult(0, null)
                for (purchase in purchases) {
                    DebugLog.logDebug(TAG, "purchase.toString()=$purchase")
                    // Each purchase goes through processPurchase. A purchase with a null orderId
                    // throws there, which also skips the purchases after it.
                    processPurchase(purchase)
                }
            } else if (billingResult.responseCode === BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
                mPayResultCallBack.onPayResult(-2, null)
            } else {
                // Handle any other error codes.
                mPayResultCallBack.onPayResult(-1, null)
            }
        }
        // Each call replaces the client and the listener with new ones. The previous client is not
        // ended here.
        mBillingClient = BillingClient.newBuilder(mContext).enablePendingPurchases()
            .setListener(mPurchasesUpdatedListener)
            .build()
        mBillingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                DebugLog.logDebug(
                    TAG,
                    "onBillingSetupFinished,billingResult.getResponseCode()=" + billingResult.responseCode
                )
                // Only a successful setup moves on to querySkuDetails. Any other setup result is
                // just logged, and QuerySkuDetailCallBack never hears back for this start.
                if (billingResult.responseCode === BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.
                    //启动成功之后就查询商品详情
                    querySkuDetails()
                }
            }

            // A disconnection is only logged. No reconnect is attempted, so later calls on
            // mBillingClient use the disconnected client.
            override fun onBillingServiceDisconnected() {
                DebugLog.logDebug(TAG, "onBillingServiceDisconnected")
            }
        })
    }

    /**
     * 设设备信息
     *
     * @param device
     */
    fun setDevice(device: Device) {
        this.mDevice = device
    }

    /**
     * 购买商品
     *
     * @param activity
     * @param skuDetails
     */
    fun launchBillingFlow(activity: Activity?, skuDetails: SkuDetails?) {
        // skuDetails should come from a product filled by querySkuDetails. A null skuDetails or a
        // null activity throws NullPointerException through !!.
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails!!) // retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
            .build()
        val responseCode = mBillingClient.launchBillingFlow(
            activity!!,
            billingFlowParams
        ).responseCode
        // Only these five codes show a toast, with the code name as its text. OK and all other
        // codes are only logged, and the purchase outcome itself arrives later through
        // mPurchasesUpdatedListener.
        when (responseCode) {
            BillingResponseCode.BILLING_UNAVAILABLE -> ToastUtils.showTextToast(
                mContext,
                "BILLING_UNAVAILABLE",
                Toast.LENGTH_LONG
            )
            BillingResponseCode.ERROR -> ToastUtils.showTextToast(
                mContext,
                "ERROR",
                Toast.LENGTH_LONG
            )
            BillingResponseCode.ITEM_ALREADY_OWNED -> ToastUtils.showTextToast(
                mContext,
                "ITEM_ALREADY_OWNED",
                Toast.LENGTH_LONG
            )
            BillingResponseCode.ITEM_UNAVAILABLE -> ToastUtils.showTextToast(
                mContext,
                "ITEM_UNAVAILABLE",
                Toast.LENGTH_LONG
            )
            BillingResponseCode.USER_CANCELED -> ToastUtils.showTextToast(
                mContext,
                "USER_CANCELED",
                Toast.LENGTH_LONG
            )
        }
        DebugLog.logDebug(TAG, "responseCode=$responseCode")
    }

    /**
     * 启动，初始化客户端并查询商品详情
     *
     * @param context
     * @param querySkuDetailCallBack
     * @param payResultCallBack
     */
    fun start(
        context: Activity,
        querySkuDetailCallBack: QuerySkuDetailCallBack,
        payResultCallBack: PayResultCallBack
    ) {
        // The context and both callbacks must be stored before queryServiceInfo runs, because its
        // listener uses all three.
        this.mContext = context
        mQuerySkuDetailCallBack = querySkuDetailCallBack
        mPayResultCallBack = payResultCallBack
        queryServiceInfo()
    }

    /**
     * 确认商品信息是否成功(处理后如果结果<0可再次提交)
     *
     * @param purchaseToken
     */
    fun consumePurchase(purchaseToken: String) {
        // Creates a consumeParams parameters object and set the purchase token
        // to consume.
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        mBillingClient.consumeAsync(
            consumeParams
        ) { billingResult, consumedToken ->
            DebugLog.logDebug(
                TAG,
                "消耗商品结果：" + billingResult.responseCode + "_p1=" + consumedToken
            )
            // The check is >= 0, so OK (0) and every positive response code clear the saved order
            // and broadcast a device-list refresh. Only negative codes, such as
            // SERVICE_DISCONNECTED (-1), keep the order for retryUnconfirmedOrder. The progress
            // dialog is dismissed either way.
            if (billingResult.responseCode >= 0) {
                //确认商品成功，刷新列表
                PreferenceUtils.putString(mContext, "CLIENT_UNCONFIRMED_ORDER", "")
                mContext.sendBroadcast(Intent("ACTION_UPDATE_DEVICES_LIST_AFTER_BUY"))
            }
            PaymentProgressDialog.dismiss()
        }
    }

    /**
     * 处理购买事务
     *
     * @param purchase
     */
    private fun processPurchase(purchase: Purchase) {
        val purchaseStatus = purchase.purchaseState
        // Both PURCHASED and PENDING purchases go to the server, as long as they are not yet
        // acknowledged. Acknowledged purchases are skipped.
        if ((purchaseStatus == Purchase.PurchaseState.PURCHASED || purchaseStatus == Purchase.PurchaseState.PENDING)
            && !purchase.isAcknowledged
        ) {
            // 提交订单到服务器确认，确认成功后再消耗商品
            var sku = ""
            // A purchase with no SKUs is sent with sku "". If that order is later saved,
            // loadUnconfirmedOrder rejects it, so it cannot be retried.
            if (purchase.skus != null && purchase.skus.size > 0) {
                sku = purchase.skus[0]
            }
            // A null orderId throws NullPointerException here, and nothing is sent to the server
            // for this purchase.
            val orderID = purchase.orderId!!
            val token = purchase.purchaseToken
            val packageName = purchase.packageName
            submitOrder(orderID, token, packageName, sku)
        }
    }

    /**
     * 保存未确认的订单到本地
     * orderStatus为1表示订单需要重新提交到服务器，为2表示订单需要消耗商品
     *
     * @param context
     * @param deviceSN      deviceSN
     * @param orderID       orderID
     * @param purchaseToken purchaseToken
     * @param packageName   packageName
     * @param sku           sku
     * @param orderStatus   orderStatus
     */
    fun saveUnconfirmedOrder(
        context: Activity,
        deviceSN: String,
        orderID: String,
        purchaseToken: String,
        packageName: String,
        sku: String,
        orderStatus: Int
    ) {
        // Only one order is kept, because each save overwrites the single preference key. In this
        // class the only caller is submitOrder, which saves status 2 right after the server
        // confirms.
        val unconfirmedOrder = JSONObject()
        unconfirmedOrder.put("deviceSN", deviceSN)
        unconfirmedOrder.put("orderID", orderID)
        unconfirmedOrder.put("purchaseToken", purchaseToken)
        unconfirmedOrder.put("packageName", packageName)
        unconfirmedOrder.put("sku", sku)
        unconfirmedOrder.put("orderStatus", orderStatus)
        PreferenceUtils.putString(
            context,
            "CLIENT_UNCONFIRMED_ORDER",
            unconfirmedOrder.toString()
        )
    }

    /**
     * 读取本地保存的未确认订单，没有有效订单时返回null
     */
    fun loadUnconfirmedOrder(context: Activity): UnconfirmedOrder? {
        val unconfirmedOrder = UnconfirmedOrder()
        val preferenceJson = PreferenceUtils.getString(
            context, "CLIENT_UNCONFIRMED_ORDER",
            ""
        )
        // Once consumePurchase has stored an empty string, this check fails and the method returns
        // null. Malformed text makes JSONObject throw JSONException, and a missing key makes
        // getString or getInt throw; neither is caught here, so the exception reaches the caller.
        if (!TextUtils.isEmpty(preferenceJson)) {
            val jsonObject = JSONObject(preferenceJson)
            val deviceSN = jsonObject.getString("deviceSN")
            val orderID = jsonObject.getString("orderID")
            val purchaseToken = jsonObject.getString("purchaseToken")
            val packageName = jsonObject.getString("packageName")
            val sku = jsonObject.getString("sku")
            val orderStatus = jsonObject.getInt("orderStatus")
            // Every string must be non-empty and orderStatus must be positive. For example, a
            // saved order with sku "" or orderStatus 0 returns null, and retryUnconfirmedOrder
            // then does nothing.
            if (!TextUtils.isEmpty(deviceSN)
                && !TextUtils.isEmpty(orderID) && !TextUtils.isEmpty(
                    purchaseToken
                ) && !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(sku)
                && orderStatus > 0
            ) {
                unconfirmedOrder.deviceSN = deviceSN
                unconfirmedOrder.orderID = orderID
                unconfirmedOrder.purchaseToken = purchaseToken
                unconfirmedOrder.packageName = packageName
                unconfirmedOrder.sku = sku
                unconfirmedOrder.orderStatus = orderStatus
                return unconfirmedOrder
            }
        }
        return null
    }

    /**
     * 查询报表购买历史订单情况，主要查询未完成的处理，防止上次因某些原因未能完全处理完
     */
    fun queryPurchases(skuType: String) {
        // billingResult is not checked; only the list is used. Only unacknowledged PENDING
        // purchases are resubmitted, so unacknowledged PURCHASED ones are not handled by this
        // query.
        mBillingClient.queryPurchasesAsync(
            skuType
        ) { billingResult, list ->
            if (list.size > 0) {
                for (purchase in list) {
                    // Process the result
                    if (!purchase.isAcknowledged && purchase.purchaseState === Purchase.PurchaseState.PENDING) {
                        processPurchase(purchase)
                    }
                }
            }
        }
    }

    /**
     * 根据本地未确认订单的状态重新提交订单或消耗商品
     */
    fun retryUnconfirmedOrder() {
        val unconfirmedOrder = loadUnconfirmedOrder(mContext)
        if (unconfirmedOrder != null) {
            // Status 1 resubmits the order to the server, and status 2 consumes its token. Any
            // other positive status loads but triggers nothing. The resubmit path needs setDevice,
            // and the consume path needs a billing client.
            if (unconfirmedOrder.orderStatus == 1) {
                submitOrder(
                    unconfirmedOrder.orderID,
                    unconfirmedOrder.purchaseToken,
                    unconfirmedOrder.packageName,
                    unconfirmedOrder.sku
                )
            } else if (unconfirmedOrder.orderStatus == 2) {
                consumePurchase(unconfirmedOrder.purchaseToken)
            }
        }
    }

    /**
     * 提交订单到服务器确认，确认成功后保存订单并消耗商品
     */
    private fun submitOrder(
        orderID: String,
        token: String,
        packageName: String,
        sku: String
    ) {
        ServerApi.getInstance().reportCloudPayResult(
            mContext, mDevice.sn, orderID, token,
            packageName, sku, object : ValueListener {
                override fun onChange(type: Int, info: Any?) {
                    // On network failure the loading dialog is dismissed and an error toast is
                    // shown. Nothing is saved locally, so retryUnconfirmedOrder has no record of
                    // this order.
                    if (type == -1) {
                        mContext.runOnUiThread(Runnable {
                            LoadingDialog.dismiss()
                            ToastUtils.showToast(
                                mContext,
                                R.string.net_error,
                                Toast.LENGTH_LONG
                            )
                        })
                    } else {
                        // Any exception while reading the response is dropped silently, with no
                        // toast and no dialog dismissal.
                        try {
                            val orderJsonResult = info as JSONObject
                            DebugLog.logDebug(
                                TAG,
                                "确认购买结果=$orderJsonResult"
                            )
                            // A missing resultCode counts as -1. Only 0 leads to saving and
                            // consuming; any other code just dismisses the loading dialog.
                            var resultCode = -1
                            if (orderJsonResult.has("resultCode")) {
                                resultCode = orderJsonResult.getInt("resultCode")
                            }
                            // The result is copied into a val so the UI-thread Runnable captures a
                            // fixed value.
                            val finalResultCode = resultCode
                            mContext.runOnUiThread(Runnable {
                                LoadingDialog.dismiss()
                                // The order is saved with status 2 before consumePurchase runs. If
                                // consumption returns a negative code, retryUnconfirmedOrder finds
                                // status 2 and consumes the same token again.
                                if (finalResultCode == 0) {
                                    ToastUtils.showToast(
                                        mContext,
                                        R.string.successful_purchase,
                                        Toast.LENGTH_LONG
                                    )
                                    //购买成功，保存结果
                                    saveUnconfirmedOrder(
                                        mContext,
                                        mDevice.sn,
                                        orderID,
                                        token,
                                        packageName,
                                        sku,
                                        2 //保存目前处于确认商品状态
                                    )
                                    //购买成功直接确认
                                    consumePurchase(token)
                                }
                            })
                        } catch (ex: Exception) {
                        }
                    }
                }
            }
        )
    }

    /**
     * 查询商品详情并更新到购买商品列表
     */
    fun querySkuDetails() {
        // The SKU list follows the order of products. Querying with SkuType.INAPP returns details
        // only for one-time in-app products.
        val skuList = ArrayList<String>()
        for (item in products) {
            skuList.add(item.sku)
        }
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(SkuType.INAPP)
        mBillingClient.querySkuDetailsAsync(
            params.build()
        ) { billingResult, skuDetailsList ->
            DebugLog.logDebug(
                TAG,
                "onSkuDetailsResponse,billingResult.getResponseCode()=" + billingResult.responseCode
            )
            // A non-OK code, a null list or an empty list all report -1 with null.
            if (billingResult.responseCode === BillingResponseCode.OK) {
                // Process the result.
                if (skuDetailsList != null && skuDetailsList.size > 0) {
                    DebugLog.logDebug(
                        TAG,
                        "onSkuDetailsResponse,billingResult.getResponseCode()=" + billingResult.responseCode + "_list.size=" + skuDetailsList.size
                    )
                    //将商家的商品详情更新到购买商品列表
                    for (i in products.indices) {
                        for (skuDetails in skuDetailsList) {
                            if (products[i].sku
                                == skuDetails.sku
                            ) {
                                products[i].skuDetails = skuDetails
                                break
                            }
                        }
                    }
                    mQuerySkuDetailCallBack.onSkuDetails(0, products)
                } else {
                    mQuerySkuDetailCallBack.onSkuDetails(-1, null)
                }
            } else {
                mQuerySkuDetailCallBack.onSkuDetails(-1, null)
            }
        }
    }

    companion object {
        private const val TAG = "DevicesPresenter"
    }
}

/*
 * Sells paid services for one device through Play Billing and reports each purchase to the app
 * server. The fetch methods (fetchServiceList, fetchDevicePayInfo, fetchExpandService,
 * fetchCloudStorage) fill products from a server reply. connectBilling then narrows products to
 * selectedProducts through buildPayList and queries store details, which reach the screen through
 * DevicesView.onSkuDetails. A completed purchase arrives in the PurchasesUpdatedListener and goes
 * through handlePurchase: it is saved under the CLIENT_UNCONFIRMED_ORDER preference, then reported
 * by reportPurchase or reportPurchaseResult depending on purchaseType. A recovery chain
 * (connectAndReport…, the Unconfirmed listeners, checkOrderStatus, reportRenewOrder) re-reports
 * saved orders, sharing retryCount, checkingUnconfirmed and logBuffer; mContext and mDevice must
 * be set first, since most paths read them as lateinit or with !!.
 */
package app.billing

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import app.api.ServerApi
import app.api.ValueListener
import app.util.ActivityStack
import app.util.DebugLog as AppLog
import app.util.PreferenceUtils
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
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.dravivia.garmelix.R
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.activity.DeviceSettingActivity
import com.garmelix.doorbell.bean.Device
import com.garmelix.doorbell.bean.ExpandItemClick
import com.garmelix.doorbell.bean.UnconfirmedOrder
import com.garmelix.doorbell.pay.PurchaseOnlineActivity
import com.garmelix.doorbell.pay.PurchaseServiceActivity
import com.garmelix.doorbell.widget.PaymentProgressDialog
import com.garmelix.doorbell.widget.ProgressDialogs
import com.garmelix.doorbell.widget.ToastUtils
import com.garmelix.onlinehelp.bean.CloudStorage
import sku.list.SkuItem
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.Locale
import java.util.Objects
import kotlin.random.Random

/**
 * Every show… entry point, setupPayList and querySkuDetails overwrite mContext and viewCallback,
 * and most also overwrite mPayResultCallBack, so results go to whichever screen called last. The
 * nested listener classes call back into this instance through its public getters and setters
 * rather than holding their own state.
 */
class DevicesPresenter2 {
    /**
     * Stays null until a connect method builds it; disconnectBilling sets it back to null, which
     * makes the next connectBilling or querySkuDetails build and connect a fresh client.
     */
    private var mBillingClient: BillingClient? = null
    /**
     * A client keeps the listener it was built with, because setListener is only called at build
     * time. Assigning a new listener here therefore does not change a client that already exists
     * and is reused.
     */
    private var billingListener: PurchasesUpdatedListener? = null
    /**
     * Receives product lists, store details and status codes; each use is null-checked except the
     * success branch of reportPurchase.
     */
    private var viewCallback: DevicesView? = null
    /**
     * Read by the listener that connectBilling installs when a purchase fails or is cancelled, so
     * it has to be initialised before any purchase result arrives; reading an uninitialised
     * lateinit property throws.
     */
    lateinit var mPayResultCallBack: PayResultCallback
    lateinit var mContext: Activity
    /**
     * Supplies the serial number for every server call and for per-device preference keys;
     * disconnectBilling clears it, after which the !! reads in handlePurchase and the report
     * methods throw.
     */
    private var mDevice: Device? = null
    /**
     * Set to true when any loaded product id contains "all"; nothing in this class sets it back to
     * false, so it stays true across later product loads.
     */
    private var allPayEnabled = false
    /**
     * Lets connectBilling skip reconnecting; it is also checked together with mBillingClient !=
     * null, so a client cleared by disconnectBilling is rebuilt even while this stays true.
     */
    private var billingReady = false
    private var connectState = 0
    /**
     * True while the recovery chain is running. It makes checkOrderStatus and reportRenewOrder
     * append to logBuffer and allows the order-check listeners to retry; those listeners set it
     * back to false when they finish.
     */
    private var checkingUnconfirmed = false
    /**
     * Passed unchanged to reportSubscriptionPayment; it is set by the launch methods before the
     * purchase flow starts.
     */
    private var priceType = 0
    /**
     * 1 routes reports to reportPurchase and queries SUBS details. Any other value routes reports
     * to reportPurchaseResult and queries INAPP details in queryDetailsByType and
     * queryInappDetails.
     */
    private var purchaseType = 1
    /**
     * Shared by the reportPurchase retries and the order-check listeners, so failures in one path
     * use up the retry budget of the other until setRetryCount resets it.
     */
    private var retryCount = 0
    private var leftDays = 0
    /**
     * Assigned only from a server reply's curr_service object; reading it before any fetch has
     * assigned it throws.
     */
    lateinit var currentPurchaseInfo: String
    /**
     * Together with leftDays, cycleDays and serviceDays, it holds the curr_service values last
     * received and passed to onServiceInfo.
     */
    private var isFree = 0
    private var cycleDays = 0
    private var serviceDays = 0
    private var cycleMode = false
    lateinit var mCloudStorage: CloudStorage
    /**
     * Full product list from the server or from setupPayList. buildPayList removes items from this
     * same list, so the caller's list passed to setupPayList is changed in place.
     */
    private var products: MutableList<SkuItem> = ArrayList()
    /**
     * The subset whose store details are queried and passed back through onSkuDetails; it is
     * rebuilt by buildPayList or parsePayIds.
     */
    private var selectedProducts: MutableList<SkuItem> = ArrayList()
    @JvmField var logBuffer = ""
    /**
     * Together with charPrice, it is copied from the launch call and then written into the saved
     * order and sent with reportPurchase. reportUnconfirmedPurchase restores both fields from a
     * saved order before re-reporting.
     */
    private var googlePrice: String = ""
    private var charPrice: String = ""

    // Retries the subscription report that failed because the server could not be reached
    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler() {
        // The no-argument Handler constructor binds to the Looper of the thread that creates the
        // presenter. Only what == 1 is handled. The bundle also carries charPrice and price, but
        // the retry sends the presenter's current googlePrice and charPrice fields, because
        // reportPurchase takes no price parameters.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                val data = msg.data
                var orderID = data.getString("orderID")
                var purchaseToken = data.getString("purchaseToken")
                var packageName = data.getString("packageName")
                var sku = data.getString("sku")
                // A missing bundle key gives null, and Kotlin's toString on null yields the text
                // "null", so the retry would send that text rather than fail.
                reportPurchase(orderID.toString(), purchaseToken.toString(), packageName.toString(), sku.toString())
            }
        }
    }

    /**
     * Plain accessor over mDevice; replaceDevice and disconnectBilling also write the same field.
     */
    var device: Device?
        get() = mDevice
        set(device) {
            mDevice = device
        }

    /**
     * Throws if read before any entry point has set mContext, since the backing field is lateinit.
     */
    val context: Activity
        get() = mContext

    fun setServiceDays(serviceDays: Int) {
        this.serviceDays = serviceDays
    }

    fun getServiceDays(): Int {
        return serviceDays
    }

    fun getCallback(): DevicesView? {
        return viewCallback
    }

    fun setPurchaseType(purchaseType: Int) {
        this.purchaseType = purchaseType
    }

    /**
     * Returns the live list rather than a copy; later fetches clear and refill it, and
     * buildPayList removes from it.
     */
    fun getProducts(): List<SkuItem> {
        return products
    }

    /**
     * Legacy SkuDetails purchase flow. The prices and priceType are stored before launching
     * because the purchase listener and reportPurchase read them only after the flow finishes. The
     * response code only tells whether the flow could be launched; the real outcome arrives later
     * in the PurchasesUpdatedListener. Five failure codes get a toast, and every code is logged.
     * mBillingClient must already exist.
     */
    fun launchSkuPurchase(activity: Activity?, details: SkuDetails?, priceType: Int, gPrices: String, charPrices: String) {
        mContext = activity!!
        googlePrice = gPrices
        this.charPrice = charPrices
        this.priceType = priceType
        val billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(details!!)
                .build()
        val billingResult = mBillingClient!!.launchBillingFlow(activity, billingFlowParams)
        val responseCode = billingResult.responseCode
        when (responseCode) {
            BillingClient.BillingResponseCode.USER_CANCELED -> ToastUtils.showToast(mContext, "USER_CANCELED", 1)
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> ToastUtils.showToast(mContext, "BILLING_UNAVAILABLE", 1)
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> ToastUtils.showToast(mContext, "ITEM_UNAVAILABLE", 1)
            BillingClient.BillingResponseCode.ERROR -> ToastUtils.showToast(mContext, "ERROR", 1)
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> ToastUtils.showToast(mContext, "ITEM_ALREADY_OWNED", 1)
            else -> {}
        }
        AppLog.logDebug("DevicesPresenter", "responseCode=" + responseCode)
    }

    /**
     * Reads the per-device record under LAST_START_PURCHASE_INFO_NEW_ plus the serial number. An
     * empty preference gives null. getString throws JSONException when deviceSN or sku is missing,
     * and nothing here catches it; present-but-empty values give null instead.
     */
    fun getLastStartPurchaseOrder(context: Activity, deviceSN: String): UnconfirmedOrder? {
        val order = UnconfirmedOrder()
        val info = PreferenceUtils.getString(context, "LAST_START_PURCHASE_INFO_NEW_$deviceSN", "")
        return if (!TextUtils.isEmpty(info)) {
            val obj = JSONObject(info)
            val deviceSN1 = obj.getString("deviceSN")
            val sku = obj.getString("sku")
            if (!TextUtils.isEmpty(deviceSN1) && !TextUtils.isEmpty(sku)) {
                order.deviceSN = deviceSN1
                order.sku = sku
                // charPrice and price are optional, so records without them still load and keep
                // UnconfirmedOrder's own defaults.
                if (obj.has("charPrice")) {
                    order.charPrice = obj.getString("charPrice")
                }
                if (obj.has("price")) {
                    order.price = obj.getString("price")
                }
                order
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * Installs a purchase listener and then makes sure store details get loaded. An OK result with
     * a list hands each purchase to handlePurchase; USER_CANCELED sends -2 and any other failure
     * sends -1 to mPayResultCallBack. A ready client goes straight to buildPayList and
     * loadProductDetails; otherwise a new client is built and does the same once setup succeeds.
     */
    fun connectBilling() {
        billingListener = null
        billingListener = PurchasesUpdatedListener { billingResult: BillingResult, list ->
            billingResult.responseCode
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                val isOnlinePurchase = ActivityStack.getInstance().topActivity is PurchaseOnlineActivity
                for (p in list) {
                    handlePurchase(p)
                }
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                if (mPayResultCallBack != null) {
                    mPayResultCallBack.onPayResult(-2, null)
                }
            } else {
                if (mPayResultCallBack != null) {
                    mPayResultCallBack.onPayResult(-1, null)
                }
            }
        }
        // On this reuse branch the listener created above is not attached, because the existing
        // client keeps the listener it was built with.
        if (billingReady && mBillingClient != null) {
            buildPayList()
            loadProductDetails()
        } else {
            mBillingClient = null
            // The billing library requires pending purchases to be enabled before the client is
            // built, and this client carries the listener created above.
            mBillingClient = BillingClient.newBuilder(mContext).enablePendingPurchases().setListener(billingListener!!).build()
            mBillingClient!!.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        setBillingReady(true)
                        setConnectState(0)
                        buildPayList()
                        loadProductDetails()
                    } else {
                        if (viewCallback != null) {
                            viewCallback!!.onResult(-1, null)
                        }
                    }
                }

                override fun onBillingServiceDisconnected() {
                    if (viewCallback != null) {
                        viewCallback!!.onResult(-1, null)
                    }
                }
            })
        }
    }

    /**
     * Exposes the shared handler so the order-check listeners can schedule their delayed retries
     * on it.
     */
    fun getHandler(): Handler {
        return handler
    }

    /**
     * Returns an empty list rather than null when no device has a stored record, even though the
     * return type allows null. JSON errors from getLastPressPurchaseOrder propagate to the caller.
     */
    fun getPressOrders(context: Activity, devices: List<Device>): List<UnconfirmedOrder>? {
        val orders: MutableList<UnconfirmedOrder> = ArrayList()
        if (devices.size > 0) {
            for (device in devices) {
                val deviceSN = device.sn
                val order = getLastPressPurchaseOrder(context, deviceSN)
                if (order != null) {
                    orders.add(order)
                }
            }
        }
        return orders
    }

    /**
     * Same record format and rules as getLastStartPurchaseOrder, but under the
     * LAST_PRESS_PURCHASE_INFO_NEW_ plus serial number key.
     */
    fun getLastPressPurchaseOrder(context: Activity, deviceSN: String): UnconfirmedOrder? {
        val order = UnconfirmedOrder()
        val info = PreferenceUtils.getString(context, "LAST_PRESS_PURCHASE_INFO_NEW_$deviceSN", "")
        return if (!TextUtils.isEmpty(info)) {
            val obj = JSONObject(info)
            val deviceSN1 = obj.getString("deviceSN")
            val sku = obj.getString("sku")
            if (!TextUtils.isEmpty(deviceSN1) && !TextUtils.isEmpty(sku)) {
                order.deviceSN = deviceSN1
                order.sku = sku
                if (obj.has("charPrice")) {
                    order.charPrice = obj.getString("charPrice")
                }
                if (obj.has("price")) {
                    order.price = obj.getString("price")
                }
                order
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * Gathers the per-device start records, not the single CLIENT_UNCONFIRMED_ORDER record;
     * devices without a usable record are skipped.
     */
    fun getUnconfirmedOrders(context: Activity, devices: List<Device>): List<UnconfirmedOrder>? {
        val orders: MutableList<UnconfirmedOrder> = ArrayList()
        if (devices.size > 0) {
            for (device in devices) {
                val deviceSN = device.sn
                val order = getLastStartPurchaseOrder(context, deviceSN)
                if (order != null) {
                    orders.add(order)
                }
            }
        }
        return orders
    }

    /**
     * Only connects the client; it queries no details. When setup succeeds the screen gets
     * onResult(2). If the client is already ready and present, no connection is attempted and
     * nothing is called back. Its listener reports 0 to the given callback before handling a
     * purchase, which the connectBilling listener does not do.
     */
    fun querySkuDetails(context: Activity, querySkuDetailCallBack: DevicesView, payResultCallBack: PayResultCallback?) {
        mContext = context
        billingListener = null
        viewCallback = querySkuDetailCallBack
        billingListener = PurchasesUpdatedListener { billingResult, list ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                val isOnlinePurchase = ActivityStack.getInstance().topActivity is PurchaseOnlineActivity
                if (payResultCallBack != null) {
                    payResultCallBack.onPayResult(0, null)
                }
                for (p in list) {
                    handlePurchase(p)
                }
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                if (payResultCallBack != null) {
                    payResultCallBack.onPayResult(-2, null)
                }
            } else {
                if (payResultCallBack != null) {
                    payResultCallBack.onPayResult(-1, null)
                }
            }
        }
        if (!billingReady || mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(mContext).enablePendingPurchases().setListener(billingListener!!).build()
            mBillingClient!!.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        setBillingReady(true)
                        setConnectState(0)
                        if (viewCallback != null) {
                            viewCallback!!.onResult(2, null)
                        }
                    } else {
                        if (viewCallback != null) {
                            viewCallback!!.onResult(-1, null)
                        }
                    }
                }

                override fun onBillingServiceDisconnected() {
                    if (viewCallback != null) {
                        viewCallback!!.onResult(-1, null)
                    }
                }
            })
        }
    }

    /**
     * Returns the subscribeType of the product whose id matches. When products is empty it falls
     * back to the id prefix: "SUB_monthly" lowercases to "sub_monthly" and gives 1, while "basic"
     * gives 0. When products is non-empty but has no match, the result is 0 even for a "sub_" id.
     */
    fun getPayStatus(osPayId: String): Int {
        if (products != null && products.size >= 1) {
            for (i in 0 until products.size) {
                if (products[i].id.equals(osPayId)) {
                    return products[i].subscribeType
                }
            }
        } else {
            return if (!TextUtils.isEmpty(osPayId) && osPayId.lowercase(Locale.US).startsWith("sub_")) {
                1
            } else {
                0
            }
        }
        return 0
    }

    /**
     * Takes the caller's list itself as products, so buildPayList will remove owned ids from that
     * same list. An empty list causes no callback and no connection.
     */
    fun setupPayList(context: Activity, skuItems: MutableList<SkuItem>, querySkuDetailCallBack: DevicesView, payResultCallBack: PayResultCallback) {
        mContext = context
        products = skuItems
        viewCallback = querySkuDetailCallBack
        mPayResultCallBack = payResultCallBack
        cycleMode = false
        if (products != null && products.size > 0) {
            if (viewCallback != null) {
                viewCallback!!.onProductsLoaded(products, false)
            }
            connectBilling()
        }
    }

    /**
     * Requires mDevice with an expandItemClick; the product list then arrives asynchronously
     * through fetchExpandService.
     */
    fun showExpandPurchase(context: Activity, querySkuDetailCallBack: DevicesView, payResultCallBack: PayResultCallback) {
        mContext = context
        viewCallback = querySkuDetailCallBack
        mPayResultCallBack = payResultCallBack
        fetchExpandService()
    }

    /**
     * Reads the single record written by saveUnconfirmedOrder. Each of the five string fields and
     * orderStatus must be present, or getString and getInt throw. The record is returned only when
     * all strings are non-empty and orderStatus > 0; in this class status 1 is written at purchase
     * time and 2 after the server accepts a reportPurchaseResult.
     */
    fun getUnconfirmedOrder(context: Activity): UnconfirmedOrder? {
        val order = UnconfirmedOrder()
        val info = PreferenceUtils.getString(context, "CLIENT_UNCONFIRMED_ORDER", "")
        return if (!TextUtils.isEmpty(info)) {
            val obj = JSONObject(info)
            val deviceSN = obj.getString("deviceSN")
            val orderID = obj.getString("orderID")
            val purchaseToken = obj.getString("purchaseToken")
            val packageName = obj.getString("packageName")
            val sku = obj.getString("sku")
            val orderStatus = obj.getInt("orderStatus")
            var charPrice = ""
            if (obj.has("charPrice")) {
                charPrice = obj.getString("charPrice")
            }
            var price = ""
            if (obj.has("price")) {
                price = obj.getString("price")
            }
            if (!TextUtils.isEmpty(deviceSN) && !TextUtils.isEmpty(orderID) && !TextUtils.isEmpty(purchaseToken) && !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(sku) && orderStatus > 0) {
                order.deviceSN = deviceSN
                order.orderID = orderID
                order.purchaseToken = purchaseToken
                order.packageName = packageName
                order.sku = sku
                order.orderStatus = orderStatus
                order.price = price
                order.charPrice = charPrice
                order
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * Loads the trial and service list; a network failure reports onResult(-1), unlike the
     * device-pay and cloud fetches, which report 101.
     */
    fun showServiceList(context: Activity, querySkuDetailCallBack: DevicesView, payResultCallBack: PayResultCallback) {
        mContext = context
        viewCallback = querySkuDetailCallBack
        mPayResultCallBack = payResultCallBack
        fetchServiceList()
    }

    /**
     * Loads the device's cloud status products through fetchDevicePayInfo; mDevice must be set.
     */
    fun showDevicePay(context: Activity, querySkuDetailCallBack: DevicesView, payResultCallBack: PayResultCallback) {
        mContext = context
        viewCallback = querySkuDetailCallBack
        mPayResultCallBack = payResultCallBack
        fetchDevicePayInfo()
    }

    // The purchase service page loads the same device pay info
    fun showDevicePay2(context: Activity, querySkuDetailCallBack: DevicesView, payResultCallBack: PayResultCallback) {
        showDevicePay(context, querySkuDetailCallBack, payResultCallBack)
    }

    /**
     * Handles both PURCHASED and PENDING purchases; other states are ignored. The order is saved
     * with status 1 before the server report, so it can be found again if the report never lands.
     * purchaseType picks the report call.
     */
    fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED || purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            purchase.isAcknowledged
            var sku = ""
            // Only the first product id is used, so a purchase holding several products is
            // reported under one sku.
            if (purchase.products != null && purchase.products.size > 0) {
                sku = purchase.products[0]
            } else if (purchase.skus != null && purchase.skus.size > 0) {
                sku == purchase.skus[0]
            }
            // mDevice must still be set when the store delivers the purchase, and orderId is read
            // with !!, so a null order id throws here.
            saveUnconfirmedOrder(mContext, mDevice!!.sn, purchase.orderId!!, purchase.purchaseToken, purchase.packageName, sku, 1)
            if (purchaseType == 1) {
                reportPurchase(purchase.orderId!!, purchase.purchaseToken, purchase.packageName, sku)
            } else {
                reportPurchaseResult(purchase.orderId!!, purchase.purchaseToken, purchase.packageName, sku)
            }
            // The progress dialog is only shown when mContext is not finishing and the top
            // activity is one of the three purchase screens; failures while showing it are
            // ignored.
            val top = ActivityStack.getInstance().topActivity
            if (!mContext.isFinishing && top != null) {
                if (top is PurchaseServiceActivity || top is PurchaseOnlineActivity || top is DeviceSettingActivity) {
                    if (!PaymentProgressDialog.isShowing()) {
                        try {
                            mContext.runOnUiThread { PaymentProgressDialog.show(mContext, R.string.loading) }
                        } catch (e1: Exception) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike the other entry points, the products loaded here also set purchaseType from each
     * item's is_subscribe value.
     */
    fun showCloudStoragePurchase(context: Activity, mCloudStorage: CloudStorage, querySkuDetailCallBack: DevicesView, payResultCallBack: PayResultCallback) {
        mContext = context
        viewCallback = querySkuDetailCallBack
        mPayResultCallBack = payResultCallBack
        cycleMode = true
        this.mCloudStorage = mCloudStorage
        fetchCloudStorage()
    }

    /**
     * Newer ProductDetails flow; it always uses the first subscription offer's token. A product
     * without subscription offers, such as one queried as INAPP, makes offer!! throw before
     * anything launches. The result code handling matches launchSkuPurchase.
     */
    fun launchProductPurchase(activity: Activity?, productDetails: ProductDetails?, priceType: Int, gPrices: String, charPrices: String) {
        mContext = activity!!
        googlePrice = gPrices
        this.charPrice = charPrices
        this.priceType = priceType
        val paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails!!)
        val offerDetails = productDetails.subscriptionOfferDetails
        val offer = offerDetails?.get(0)
        val productDetailsParamsList = listOf(paramsBuilder.setOfferToken(offer!!.offerToken).build())
        val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()
        val billingResult = mBillingClient!!.launchBillingFlow(activity, billingFlowParams)
        val responseCode = billingResult.responseCode
        when (responseCode) {
            BillingClient.BillingResponseCode.USER_CANCELED -> ToastUtils.showToast(mContext, "USER_CANCELED", 1)
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> ToastUtils.showToast(mContext, "BILLING_UNAVAILABLE", 1)
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> ToastUtils.showToast(mContext, "ITEM_UNAVAILABLE", 1)
            BillingClient.BillingResponseCode.ERROR -> ToastUtils.showToast(mContext, "ERROR", 1)
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> ToastUtils.showToast(mContext, "ITEM_ALREADY_OWNED", 1)
            else -> {}
        }
        AppLog.logDebug("DevicesPresenter", "responseCode=" + responseCode)
    }

    /**
     * Reflects any "all" product id seen since the presenter was created, not only in the latest
     * list.
     */
    fun isAllPayEnabled(): Boolean {
        return allPayEnabled
    }

    fun getIsFree(): Int {
        return isFree
    }

    fun isCheckingUnconfirmed(): Boolean {
        return checkingUnconfirmed
    }

    /**
     * Starts a connection even when a client already exists; a client built here gets a listener
     * that ignores purchase updates. After successful setup it runs a feature check, and only if
     * that check returns OK does it set DoorbellApplication.ringtoneIndex and the
     * GOOGLE_NEW_VERSION preference. Orders are then re-reported only when the list is non-empty
     * and DoorbellApplication.pirSensitivity == 1. On failure nothing clears checkingUnconfirmed.
     */
    fun connectAndReportSubs(context: Activity, unconfirmedOrders: List<UnconfirmedOrder>) {
        mContext = context
        checkingUnconfirmed = true

        if (mBillingClient == null) {
            billingListener = PurchasesUpdatedListener { billingResult, list ->
            }
            mBillingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(billingListener!!).build()
        }
        mBillingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    setBillingReady(true)
                    setConnectState(0)
                    val result = getBillingClient()!!.isFeatureSupported("fff")
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        DoorbellApplication.ringtoneIndex = 1
                        PreferenceUtils.putInt(context, "GOOGLE_NEW_VERSION", 1)
                        if (unconfirmedOrders != null && unconfirmedOrders.size > 0 && DoorbellApplication.pirSensitivity == 1) {
                            reportUnconfirmedOrders(unconfirmedOrders)
                        }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })

    }

    /**
     * Same steps as connectAndReportSubs, except that the orders go through reportUnconfirmedSubs,
     * whose listener also refreshes product details after matching purchases.
     */
    fun connectAndReportInApp(context: Activity, unconfirmedOrders: List<UnconfirmedOrder>) {
        mContext = context
        checkingUnconfirmed = true

        if (mBillingClient == null) {
            billingListener = PurchasesUpdatedListener { billingResult, list ->
            }
            mBillingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(billingListener!!).build()
        }
        mBillingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    setBillingReady(true)
                    setConnectState(0)
                    val result = getBillingClient()!!.isFeatureSupported("fff")
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        DoorbellApplication.ringtoneIndex = 1
                        PreferenceUtils.putInt(context, "GOOGLE_NEW_VERSION", 1)
                        if (unconfirmedOrders != null && unconfirmedOrders.size > 0 && DoorbellApplication.pirSensitivity == 1) {
                            reportUnconfirmedSubs(unconfirmedOrders)
                        }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })

    }

    /**
     * Re-reports the single saved order only when it is still at status 1 and getPayStatus marks
     * its sku as a subscription. The prices are copied back into the fields first because
     * reportPurchase sends the fields, not the order's values.
     */
    fun reportUnconfirmedPurchase() {
        val unconfirmedOrder = getUnconfirmedOrder(mContext)
        if (unconfirmedOrder != null && getPayStatus(unconfirmedOrder.sku) == 1 && unconfirmedOrder.orderStatus == 1) {
            googlePrice = unconfirmedOrder.price
            charPrice = unconfirmedOrder.charPrice
            reportPurchase(unconfirmedOrder.orderID, unconfirmedOrder.purchaseToken, unconfirmedOrder.packageName, unconfirmedOrder.sku)
        }
    }

    /**
     * Builds selectedProducts from an "&"-separated id string, skipping empty pieces. For example,
     * "a&&b" yields a and b, while "&a" has indexOf 0, which is not > 0, so it becomes the single
     * id "&a". An empty string leaves selectedProducts unchanged, and the subscription query runs
     * in every case.
     */
    fun parsePayIds(osPayIds: String) {
        if (osPayIds.indexOf("&") > 0) {
            val ids = osPayIds.split("&")
            if (ids != null && ids.size > 0) {
                selectedProducts = ArrayList()
                for (id in ids) {
                    if (id != null && id.length > 0) {
                        val item = SkuItem()
                        item.id = id
                        selectedProducts.add(item)
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(osPayIds)) {
                selectedProducts = ArrayList()
                val item = SkuItem()
                item.id = osPayIds
                selectedProducts.add(item)
            }
        }
        querySubsDetails()
    }

    /**
     * Picks up only purchases that are unacknowledged and still PENDING; acknowledged or already
     * PURCHASED ones are not handled here. Without a client it returns quietly.
     */
    fun queryPurchases(skuType: String) {
        if (mBillingClient == null) {
            return
        }
        mBillingClient!!.queryPurchasesAsync(skuType) { _, purchases ->
            if (purchases.size > 0) {
                for (p in purchases) {
                    if (!p.isAcknowledged && p.purchaseState == Purchase.PurchaseState.PENDING) {
                        handlePurchase(p)
                    }
                }
            }
        }
    }

    /**
     * Appends a fixed log line, then asks the store for owned subscriptions;
     * UnconfirmedSubsListener matches them against the saved orders.
     */
    fun reportUnconfirmedOrders(unconfirmedOrders: List<UnconfirmedOrder>) {
        logBuffer += "\n有购买记录，但是没有上报，从google查"
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS)
        mBillingClient!!.queryPurchasesAsync(params.build(), UnconfirmedSubsListener(unconfirmedOrders, this))
    }

    /**
     * Same store query as reportUnconfirmedOrders, without the log line; UnconfirmedSubsListener2
     * also refreshes product details after matching.
     */
    fun reportUnconfirmedSubs(unconfirmedOrders: List<UnconfirmedOrder>) {
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS)
        mBillingClient!!.queryPurchasesAsync(params.build(), UnconfirmedSubsListener2(unconfirmedOrders, this))
    }

    /**
     * Queries SUBS details for every selected id and attaches each returned detail to the item
     * with the same id. Items without a match are still passed back with code 0 and simply carry
     * no details. An empty result or a non-zero code gives onSkuDetails(-1, null).
     */
    fun querySubsDetails() {
        val params = QueryProductDetailsParams.newBuilder()
        val productList: MutableList<QueryProductDetailsParams.Product> = ArrayList()
        for (item in selectedProducts) {
            val product: QueryProductDetailsParams.Product = QueryProductDetailsParams.Product
                    .newBuilder()
                    .setProductId(item.id)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
            productList.add(product)
        }
        val builder = params.setProductList(productList)
        mBillingClient!!.queryProductDetailsAsync(builder.build()) { billingResult, productDetailsList ->
            if (billingResult.responseCode == 0) {
                if (productDetailsList.size > 0) {
                    val buffer = StringBuffer()
                    for (i in 0 until selectedProducts.size) {
                        for (details in productDetailsList) {
                            if (selectedProducts[i].id == details.productId) {
                                selectedProducts[i].setProductDetails(details)
                                buffer.append(details.productId)
                                buffer.append(",")
                                break
                            }
                        }
                    }
                    if (viewCallback != null) {
                        viewCallback!!.onSkuDetails(0, selectedProducts)
                    }
                    selectedProducts.size
                    mDevice?.sn
                } else {
                    if (viewCallback != null) {
                        viewCallback!!.onSkuDetails(-1, null)
                    }
                    selectedProducts[0].id
                    mDevice?.sn
                }
            } else {
                if (viewCallback != null) {
                    viewCallback!!.onSkuDetails(-1, null)
                }
                selectedProducts[0].id
                mDevice?.sn
            }
        }
    }

    /**
     * Same matching as querySubsDetails, but the product type follows purchaseType: 1 queries SUBS
     * and any other value queries INAPP.
     */
    fun queryDetailsByType() {
        val skuType = if (purchaseType != 1) BillingClient.SkuType.INAPP else BillingClient.SkuType.SUBS
        val params = QueryProductDetailsParams.newBuilder()
        val productList: MutableList<QueryProductDetailsParams.Product> = ArrayList()
        for (item in selectedProducts) {
            val product: QueryProductDetailsParams.Product = QueryProductDetailsParams.Product
                    .newBuilder()
                    .setProductId(item.id)
                    .setProductType(skuType)
                    .build()
            productList.add(product)
        }
        val builder = params.setProductList(productList)
        mBillingClient!!.queryProductDetailsAsync(builder.build()) { billingResult, productDetailsList ->
            if (billingResult.responseCode == 0) {
                if (productDetailsList.size > 0) {
                    val buffer = StringBuffer()
                    for (i in 0 until selectedProducts.size) {
                        for (details in productDetailsList) {
                            if (selectedProducts[i].id == details.productId) {
                                selectedProducts[i].setProductDetails(details)
                                buffer.append(details.productId)
                                buffer.append(",")
                                break
                            }
                        }
                    }
                    if (viewCallback != null) {
                        viewCallback!!.onSkuDetails(0, selectedProducts)
                    }
                    selectedProducts.size
                    mDevice?.sn
                } else {
                    if (viewCallback != null) {
                        viewCallback!!.onSkuDetails(-1, null)
                    }
                    selectedProducts[0].id
                    mDevice?.sn
                }
            } else {
                if (viewCallback != null) {
                    viewCallback!!.onSkuDetails(-1, null)
                }
                selectedProducts[0].id
                mDevice?.sn
            }
        }
    }

    /**
     * Legacy SkuDetails query over selectedProducts, with the type chosen by purchaseType exactly
     * as in queryDetailsByType; results are matched by sku and reported through onSkuDetails the
     * same way.
     */
    fun queryInappDetails() {
        val skuList: MutableList<String> = ArrayList()
        for (item in selectedProducts) {
            skuList.add(item.id)
        }
        val params = SkuDetailsParams.newBuilder()
        if (purchaseType == 1) {
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        } else {
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        }
        mBillingClient!!.querySkuDetailsAsync(params.build()) { billingResult: BillingResult, skuDetailsList ->
            if (billingResult.responseCode == 0) {
                if (skuDetailsList != null && skuDetailsList.size > 0) {
                    val buffer = StringBuffer()
                    for (i in 0 until selectedProducts.size) {
                        for (details in skuDetailsList) {
                            if (selectedProducts[i].id == details.sku) {
                                selectedProducts[i].setSkuDetails(details)
                                buffer.append(details.sku)
                                buffer.append(",")
                                break
                            }
                        }
                    }
                    if (viewCallback != null) {
                        viewCallback!!.onSkuDetails(0, selectedProducts)
                    }
                    selectedProducts.size
                    mDevice?.sn
                } else {
                    if (viewCallback != null) {
                        viewCallback!!.onSkuDetails(-1, null)
                    }
                    selectedProducts[0].id
                    mDevice?.sn
                }
            } else {
                if (viewCallback != null) {
                    viewCallback!!.onSkuDetails(-1, null)
                }
                selectedProducts[0].id
                mDevice?.sn
            }
        }
    }

    /**
     * Uses the ProductDetails query only when the feature check returns OK and
     * DoorbellApplication.pirSensitivity == 1; every other case uses the legacy SkuDetails query.
     * mBillingClient must be connected.
     */
    fun loadProductDetails() {
        val result = mBillingClient!!.isFeatureSupported("fff")
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            if (DoorbellApplication.pirSensitivity == 1) {
                queryDetailsByType()
            } else {
                queryInappDetails()
            }
        } else {
            queryInappDetails()
        }
    }

    /**
     * Asks the server whether an order exists for this serial number and sku; OrderCheckListener
     * decides between re-reporting and ending the check. The prices are handed on in the
     * constructor's price-then-charPrice order.
     */
    fun checkOrderStatus(sn: String, purchaseToken: String, sku: String, charPrice: String, price: String) {
        var logStr = "检查订单是否存在是否上报了,设备id:$sn,sku:$sku"
        if (checkingUnconfirmed) {
            logBuffer += "\n$logStr"
        }
        ServerApi.getInstance().getProductOrderInfo(mContext, sn, sku, OrderCheckListener(logStr, this, sn, purchaseToken, sku, price, charPrice))
    }

    /**
     * Removes the per-device press record only when one is stored.
     */
    fun clearLastPressPurchase(context: Activity, deviceSN: String) {
        val POSPrefName = "LAST_PRESS_PURCHASE_INFO_NEW_$deviceSN"
        val posFlag = PreferenceUtils.getString(context, POSPrefName, "")
        if (!TextUtils.isEmpty(posFlag)) {
            PreferenceUtils.remove(context, POSPrefName)
        }
    }

    /**
     * Consumes the token. Any response code >= 0, which covers OK and the positive error codes,
     * clears the saved order and broadcasts the device list update; negative codes leave the order
     * saved. The payment dialog is dismissed either way.
     */
    fun acknowledgePurchase(purchaseToken: String) {
        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
        mBillingClient!!.consumeAsync(consumeParams) { billingResult: BillingResult, _ ->
            if (billingResult.responseCode >= 0) {
                PreferenceUtils.putString(mContext, "CLIENT_UNCONFIRMED_ORDER", "")
                mContext.sendBroadcast(Intent("ACTION_UPDATE_DEVICES_LIST_AFTER_BUY"))
            }
            PaymentProgressDialog.dismiss()
        }
    }

    /**
     * Besides the per-device start record, it also removes the single CLIENT_UNCONFIRMED_ORDER
     * record, so no saved order remains for reportUnconfirmedPurchase or getUnconfirmedOrder
     * afterwards.
     */
    fun clearLastStartPurchase(context: Activity, deviceSN: String) {
        val POSPrefName = "LAST_START_PURCHASE_INFO_NEW_$deviceSN"
        val posFlag = PreferenceUtils.getString(context, POSPrefName, "")
        if (!TextUtils.isEmpty(posFlag)) {
            PreferenceUtils.remove(context, POSPrefName)
        }
        try {
            PreferenceUtils.remove(context, "CLIENT_UNCONFIRMED_ORDER")
        } catch (e1: Exception) {
        }
    }

    /**
     * Report path for non-subscription purchases. A network failure only shows a toast, with no
     * retry, so the saved order stays at status 1. On resultCode 0, the order is rewritten with
     * status 2, then clearLastStartPurchase removes that record, and the token is consumed. Any
     * other result code only dismisses the dialog, and parse errors are ignored.
     */
    fun reportPurchaseResult(orderID: String, purchaseToken: String, packageName: String, sku: String) {
        ServerApi.getInstance().reportCloudPayResult(mContext, mDevice!!.sn, orderID, purchaseToken, packageName, sku, object : ValueListener {
            override fun onChange(code: Int, obj: Any?) {
                if (code == -1) {
                    mContext.runOnUiThread {
                        ProgressDialogs.dismiss()
                        ToastUtils.showToastRes(mContext, R.string.net_error, 1)
                    }
                } else {
                    try {
                        val resultJson = obj as JSONObject
                        var resultCode = -1
                        if (resultJson.has("resultCode")) {
                            resultCode = resultJson.getInt("resultCode")
                        }
                        mContext.runOnUiThread {
                            ProgressDialogs.dismiss()
                            if (resultCode == 0) {
                                ToastUtils.showToastRes(mContext, R.string.successful_purchase, 1)
                                saveUnconfirmedOrder(mContext, mDevice!!.sn, orderID, purchaseToken, packageName, sku, 2)
                                clearLastStartPurchase(mContext, mDevice!!.sn)
                                acknowledgePurchase(purchaseToken)
                                if (viewCallback != null) {
                                    viewCallback!!.onResult(100, null)
                                }
                            }
                        }
                    } catch (e1: Exception) {
                    }
                }
            }
        })
    }

    /**
     * billingReady is not reset here; the null client alone makes the next connect rebuild.
     * Clearing mDevice means a device must be set again before any purchase or fetch.
     */
    fun disconnectBilling() {
        mBillingClient?.endConnection()
        mBillingClient = null
        billingListener = null
        mDevice = null
    }

    /**
     * Subscription report with up to three delayed retries. Starting from retryCount 0, failures
     * schedule retries at counts 0, 1 and 2, and the fourth failure, seen at count 3, shows the
     * network error; that makes four attempts in total. Nothing here resets retryCount. On
     * resultCode 0 the device is marked subscribed to sku, the saved records are cleared and the
     * screen gets onResult(100); the token is not consumed on this path.
     */
    fun reportPurchase(orderID: String, purchaseToken: String, packageName: String, sku: String) {
        AppLog.logError("JJJJJJJ", "购买成功")
        ServerApi.getInstance().reportSubscriptionPayment(mContext, mDevice!!.sn, orderID, purchaseToken, packageName, sku, priceType, googlePrice, charPrice, object : ValueListener {
            override fun onChange(code: Int, obj: Any?) {
                if (code == -1) {
                    if (retryCount < 3) {
                        // retry the report through the handler after 3 seconds
                        mContext.runOnUiThread {
                            val bundle = Bundle()
                            bundle.putString("orderID", orderID)
                            bundle.putString("purchaseToken", purchaseToken)
                            bundle.putString("packageName", packageName)
                            bundle.putString("sku", sku)
                            bundle.putString("charPrice", getCharPrice())
                            bundle.putString("price", getGooglePrice())
                            val msg = Message()
                            msg.what = 1
                            msg.data = bundle
                            // The delayed message reaches handleMessage, which calls
                            // reportPurchase again with the same order data.
                            handler.sendMessageDelayed(msg, 3000)
                        }
                    } else {
                        //还是请求不到服务器
                        mContext.runOnUiThread {
                            ProgressDialogs.dismiss()
                            PaymentProgressDialog.dismiss()
                            ToastUtils.showToastRes(mContext, R.string.net_error, 1)
                        }
                    }
                    // The count rises on every network failure, including the final one, so after
                    // giving up it is left at 4 or higher.
                    retryCount++
                } else {
                    try {
                        val resultJson = obj as JSONObject
                        var resultCode = -1
                        if (resultJson.has("resultCode")) {
                            resultCode = resultJson.getInt("resultCode")
                        }
                        mContext.runOnUiThread {
                            ProgressDialogs.dismiss()
                            PaymentProgressDialog.dismiss()
                            if (resultCode == 0) {
                                ToastUtils.showToastRes(mContext, R.string.successful_purchase, 1)
                                // Updates the in-memory device so screens holding this Device
                                // object see the subscription before the broadcast refreshes the
                                // list.
                                mDevice!!.setSubscriptionStatus(1)
                                mDevice!!.setSubscriptionID(sku)
                                clearLastStartPurchase(mContext, mDevice!!.sn)
                                mContext.sendBroadcast(Intent("ACTION_UPDATE_DEVICES_LIST_AFTER_BUY"))
                                viewCallback!!.onResult(100, null)
                            }
                        }
                    } catch (e1: Exception) {
                    }
                }
            }
        })
    }

    /**
     * Removes each subscription id owned by any device in DoorbellApplication.deviceList from
     * products; the removal relies on SkuItem's equality with a fresh item carrying only the id.
     * selectSku ends as the last non-empty id found. When nothing is left and AppLog.DEBUG_ENABLED
     * is set, that id is added back.
     */
    fun buildPayList() {
        selectedProducts.clear()
        val deviceList = DoorbellApplication.deviceList
        var selectSku = ""
        if (deviceList != null && deviceList.size > 0) {
            for (i in 0 until DoorbellApplication.deviceList.size) {
                val subsID = DoorbellApplication.deviceList[i].subscriptionID
                if (!TextUtils.isEmpty(subsID)) {
                    val item = SkuItem()
                    item.id = subsID
                    products.remove(item)
                    selectSku = subsID
                }
            }
        }
        if (products.size == 0) {
            mDevice?.sn
            if (AppLog.DEBUG_ENABLED) {
                val item = SkuItem()
                item.id = selectSku
                products.add(item)
            }
        }
        // Sorts products into group 1, 2 and 3 lists, with every other group value in a default
        // list, then takes one item per non-empty list in default, 1, 2, 3 order. For example,
        // groups [0, 1, 1, 3] give three selections: the group-0 item, one of the two group-1
        // items chosen at random, and the group-3 item.
        if (products.size > 0) {
            // pick one product at random from each group
            val list5: MutableList<SkuItem> = ArrayList()
            val list6: MutableList<SkuItem> = ArrayList()
            val list7: MutableList<SkuItem> = ArrayList()
            val list8: MutableList<SkuItem> = ArrayList()
            for (i in 0 until products.size) {
                when (products[i].group) {
                    1 -> list6.add(products[i])
                    2 -> list7.add(products[i])
                    3 -> list8.add(products[i])
                    else -> list5.add(products[i])
                }
            }
            for (list in listOf(list5, list6, list7, list8)) {
                if (list.size == 1) {
                    selectedProducts.add(list[0])
                } else if (list.size > 1) {
                    val index = (0 until list.size).random(Random)
                    selectedProducts.add(list[index])
                }
            }
        }
    }

    /**
     * Sends the order again through the server's subscription log call; RenewOrderListener decides
     * whether to retry or end the check.
     */
    fun reportRenewOrder(sn: String, purchaseToken: String, sku: String, gPrices: String, charPrices: String) {
        val logStr = "订单重新上报,设备id:$sn,sku:$sku,token:$purchaseToken"
        if (checkingUnconfirmed) {
            logBuffer += "\n$logStr"
        }
        ServerApi.getInstance().reportSubscriptionLog(mContext, sn, purchaseToken, sku, gPrices, charPrices, RenewOrderListener(logStr, this, sn))
    }

    fun getCharPrice(): String {
        return charPrice
    }

    /**
     * Drops the older LAST_START_PURCHASE_INFO record when it belongs to the same device, ignoring
     * any error. It then writes one JSON record that replaces any earlier order for any device,
     * since the key has no serial number. The prices come from the googlePrice and charPrice
     * fields, not from parameters.
     */
    fun saveUnconfirmedOrder(context: Activity, deviceSN: String, orderID: String, purchaseToken: String, packageName: String, sku: String, orderStatus: Int) {
        try {
            val info = PreferenceUtils.getString(context, "LAST_START_PURCHASE_INFO", "")
            if (!TextUtils.isEmpty(info) && deviceSN == JSONObject(info).getString("deviceSN")) {
                PreferenceUtils.remove(context, "LAST_START_PURCHASE_INFO")
            }
        } catch (e1: Exception) {
        }
        val obj = JSONObject()
        obj.put("deviceSN", deviceSN)
        obj.put("orderID", orderID)
        obj.put("purchaseToken", purchaseToken)
        obj.put("packageName", packageName)
        obj.put("sku", sku)
        obj.put("orderStatus", orderStatus)
        obj.put("charPrice", charPrice)
        obj.put("price", googlePrice)
        PreferenceUtils.putString(context, "CLIENT_UNCONFIRMED_ORDER", obj.toString())
    }

    /**
     * Does nothing, and calls nothing back, when the device's expandItemClick has no data. A
     * network failure reports onResult(101). In this reply every field is optional, and
     * onServiceInfo fires only when curr_service is present. A non-empty list is shown and
     * followed by connectBilling, an empty one reports onResult(-1), and parse errors are only
     * logged.
     */
    fun fetchExpandService() {
        val expandItemClick: ExpandItemClick = mDevice!!.expandItemClick
        val data = expandItemClick.data
        if (data != null) {
            ServerApi.getInstance().getCloudProductDetail(mContext, mDevice!!.sn, data.cloudProductId, data.cycleDays, expandItemClick.event, object : ValueListener {
                override fun onChange(code: Int, obj: Any?) {
                    if (code == -1) {
                        mContext.runOnUiThread {
                            ProgressDialogs.dismiss()
                            if (viewCallback != null) {
                                viewCallback!!.onResult(101, null)
                            }
                        }
                    } else {
                        try {
                            val result = obj as JSONObject
                            if (result.has("curr_service")) {
                                val c = result.getJSONObject("curr_service")
                                if (c.has("info")) {
                                    currentPurchaseInfo = c.getString("info")
                                }
                                if (c.has("is_free")) {
                                    isFree = c.getInt("is_free")
                                }
                                if (c.has("left_days")) {
                                    leftDays = c.getInt("left_days")
                                }
                                if (c.has("cycle_days")) {
                                    cycleDays = c.getInt("cycle_days")
                                }
                                if (c.has("service_days")) {
                                    serviceDays = c.getInt("service_days")
                                }
                                if (viewCallback != null) {
                                    viewCallback!!.onServiceInfo(currentPurchaseInfo, isFree, leftDays, cycleDays, serviceDays)
                                }
                            }
                            // Cleared before parsing, so a reply that fails partway leaves only
                            // the items parsed so far.
                            products.clear()
                            if (result.has("content")) {
                                val jsonArray = result.getJSONArray("content")
                                for (i in 0 until jsonArray.length()) {
                                    val o = jsonArray[i] as JSONObject
                                    val p = SkuItem()
                                    // "info" may hold the title and the description on two lines
                                    var infoSplit = false
                                    try {
                                        if (o.has("info")) {
                                            // For example, "Year plan\nUnlimited clips\nExtra"
                                            // gives the title "Year plan" and the info "Unlimited
                                            // clips"; any lines after the second are dropped.
                                            val lines = o.getString("info").split("\n")
                                            if (lines != null && lines.size > 1) {
                                                p.setTitle(lines[0])
                                                p.setInfo(lines[1])
                                                infoSplit = true
                                            }
                                        }
                                    } catch (e: Exception) {
                                    }
                                    if (!infoSplit) {
                                        if (o.has("title")) {
                                            p.setTitle(o.getString("title"))
                                        }
                                        if (o.has("info")) {
                                            p.setInfo(o.getString("info"))
                                        }
                                    }
                                    if (o.has("cycle_days")) {
                                        p.setCycleDays(o.getInt("cycle_days"))
                                    }
                                    if (o.has("service_days")) {
                                        p.setServiceDays(o.getInt("service_days"))
                                    }
                                    if (o.has("os_pay_id")) {
                                        val id = o.getString("os_pay_id")
                                        p.id = id
                                        // Any id containing "all", such as "sub_all_year", turns
                                        // on allPayEnabled; an id without it leaves the earlier
                                        // value in place.
                                        if (id.contains("all")) {
                                            setAllPayEnabled(true)
                                        }
                                    }
                                    if (o.has("price")) {
                                        p.setPrice(o.getString("price"))
                                    }
                                    if (o.has("is_subscribe")) {
                                        p.setIsSubscribe(o.getInt("is_subscribe"))
                                    }
                                    if (o.has("hot")) {
                                        p.setHot(o.getInt("hot"))
                                    }
                                    if (o.has("group")) {
                                        p.group = o.getInt("group")
                                    }
                                    if (o.has("trial_days")) {
                                        p.setTrialDays(o.getInt("trial_days"))
                                    }
                                    if (o.has("price2")) {
                                        p.setPrice2(o.getString("price2"))
                                    }
                                    if (o.has("discount")) {
                                        p.setDiscount(o.getInt("discount"))
                                    }
                                    products.add(p)
                                }
                            }
                            if (products != null && products.size > 0) {
                                if (viewCallback != null) {
                                    viewCallback!!.onProductsLoaded(products, isAllPayEnabled())
                                }
                                connectBilling()
                            } else {
                                if (viewCallback != null) {
                                    viewCallback!!.onResult(-1, null)
                                }
                            }
                        } catch (e: Exception) {
                            AppLog.logDebug(">>>log", e.message)
                        }
                    }
                }
            })
        }
    }

    fun setAllPayEnabled(allPayEnabled: Boolean) {
        this.allPayEnabled = allPayEnabled
    }

    /**
     * Here curr_service fields are read with getString and getInt, so a missing field throws and
     * ends the parse, and the exception is only logged. The content value is an object holding the
     * cloud_storage array and an optional popup_config.
     */
    fun fetchServiceList() {
        ServerApi.getInstance().getDeviceTrialInfo(mContext, mDevice!!.sn, object : ValueListener {
            override fun onChange(code: Int, obj: Any?) {
                if (code == -1) {
                    mContext.runOnUiThread {
                        ProgressDialogs.dismiss()
                        if (viewCallback != null) {
                            viewCallback!!.onResult(-1, null)
                        }
                    }
                } else {
                    try {
                        val result = obj as JSONObject
                        if (result.has("curr_service")) {
                            val jsonObject = result.getJSONObject("curr_service")
                            currentPurchaseInfo = jsonObject.getString("info")
                            isFree = jsonObject.getInt("is_free")
                            leftDays = jsonObject.getInt("left_days")
                            cycleDays = jsonObject.getInt("cycle_days")
                            serviceDays = jsonObject.getInt("service_days")
                            if (viewCallback != null) {
                                viewCallback!!.onServiceInfo(currentPurchaseInfo, isFree, leftDays, cycleDays, serviceDays)
                            }
                        }
                        products.clear()
                        if (result.has("content")) {
                            val jsonObject = result.getJSONObject("content")
                            if (jsonObject.has("cloud_storage")) {
                                val packages = jsonObject.getJSONArray("cloud_storage")
                                for (i in 0 until packages.length()) {
                                    val o = packages[i] as JSONObject
                                    val p = SkuItem()
                                    // "info" may hold the title and the description on two lines
                                    var infoSplit = false
                                    try {
                                        // A missing info key throws inside this try, which drops
                                        // to the title and info checks below.
                                        val lines = o.getString("info").split("\n")
                                        if (lines != null && lines.size > 1) {
                                            p.setTitle(lines[0])
                                            p.setInfo(lines[1])
                                            infoSplit = true
                                        }
                                    } catch (e: Exception) {
                                    }
                                    if (!infoSplit) {
                                        if (o.has("title")) {
                                            p.setTitle(o.getString("title"))
                                        }
                                        if (o.has("info")) {
                                            p.setInfo(o.getString("info"))
                                        }
                                    }
                                    if (o.has("cycle_days")) {
                                        p.setCycleDays(o.getInt("cycle_days"))
                                    }
                                    if (o.has("service_days")) {
                                        p.setServiceDays(o.getInt("service_days"))
                                    }
                                    if (o.has("os_pay_id")) {
                                        val id = o.getString("os_pay_id")
                                        p.id = id
                                        if (id.contains("all")) {
                                            setAllPayEnabled(true)
                                        }
                                    }
                                    if (o.has("price")) {
                                        p.setPrice(o.getString("price"))
                                    }
                                    if (o.has("is_subscribe")) {
                                        p.setIsSubscribe(o.getInt("is_subscribe"))
                                    }
                                    if (o.has("hot")) {
                                        p.setHot(o.getInt("hot"))
                                    }
                                    if (o.has("group")) {
                                        p.group = o.getInt("group")
                                    }
                                    if (o.has("trial_days")) {
                                        p.setTrialDays(o.getInt("trial_days"))
                                    }
                                    products.add(p)
                                }
                            }
                            if (jsonObject.has("popup_config")) {
                                val popupConfig = jsonObject.getJSONObject("popup_config")
                                // A missing interval or total defaults to 0 before onPopupConfig
                                // is called.
                                val interval = if (popupConfig.has("interval")) popupConfig.getInt("interval") else 0
                                val total = if (popupConfig.has("total")) popupConfig.getInt("total") else 0
                                if (viewCallback != null) {
                                    viewCallback!!.onPopupConfig(interval, total)
                                }
                            }
                        }
                        if (products != null && products.size > 0) {
                            if (viewCallback != null) {
                                viewCallback!!.onProductsLoaded(products, isAllPayEnabled())
                            }
                            connectBilling()
                        } else {
                            if (viewCallback != null) {
                                viewCallback!!.onResult(-1, null)
                            }
                        }
                    } catch (e: Exception) {
                        AppLog.logDebug(">>>log", e.message)
                    }
                }
            }
        })
    }

    /**
     * Reads content as an array, like fetchExpandService, but most fields are required. A missing
     * title, cycle_days, price, is_subscribe, hot, group or trial_days throws, and the catch only
     * logs, so the screen gets no callback in that case.
     */
    fun fetchDevicePayInfo() {
        ServerApi.getInstance().getDeviceCloudStatus(mContext, mDevice!!.sn, object : ValueListener {
            override fun onChange(code: Int, obj: Any?) {
                if (code == -1) {
                    mContext.runOnUiThread {
                        ProgressDialogs.dismiss()
                        if (viewCallback != null) {
                            viewCallback!!.onResult(101, null)
                        }
                    }
                } else {
                    try {
                        val result = obj as JSONObject
                        if (result.has("curr_service")) {
                            val c = result.getJSONObject("curr_service")
                            currentPurchaseInfo = c.getString("info")
                            isFree = c.getInt("is_free")
                            leftDays = c.getInt("left_days")
                            cycleDays = c.getInt("cycle_days")
                            serviceDays = c.getInt("service_days")
                            if (viewCallback != null) {
                                viewCallback!!.onServiceInfo(currentPurchaseInfo, isFree, leftDays, cycleDays, serviceDays)
                            }
                        }
                        products.clear()
                        if (result.has("content")) {
                            val jsonArray = result.getJSONArray("content")
                            for (i in 0 until jsonArray.length()) {
                                val o = jsonArray[i] as JSONObject
                                val p = SkuItem()
                                // "info" may hold the title and the description on two lines
                                var infoSplit = false
                                try {
                                    val lines = o.getString("info").split("\n")
                                    if (lines != null && lines.size > 1) {
                                        p.setTitle(lines[0])
                                        p.setInfo(lines[1])
                                        infoSplit = true
                                    }
                                } catch (e: Exception) {
                                }
                                // Without a two-line info, both title and info must be present, or
                                // the parse stops.
                                if (!infoSplit) {
                                    p.setTitle(o.getString("title"))
                                    p.setInfo(o.getString("info"))
                                }
                                p.setCycleDays(o.getInt("cycle_days"))
                                p.setServiceDays(o.getInt("service_days"))
                                if (o.has("os_pay_id")) {
                                    val id = o.getString("os_pay_id")
                                    p.id = id
                                    if (id.contains("all")) {
                                        setAllPayEnabled(true)
                                    }
                                }
                                p.setPrice(o.getString("price"))
                                p.setIsSubscribe(o.getInt("is_subscribe"))
                                p.setHot(o.getInt("hot"))
                                p.group = o.getInt("group")
                                p.setTrialDays(o.getInt("trial_days"))
                                products.add(p)
                            }
                        }
                        if (products != null && products.size > 0) {
                            if (viewCallback != null) {
                                viewCallback!!.onProductsLoaded(products, isAllPayEnabled())
                            }
                            connectBilling()
                        } else {
                            if (viewCallback != null) {
                                viewCallback!!.onResult(-1, null)
                            }
                        }
                    } catch (e: Exception) {
                        AppLog.logDebug(">>>log", e.message)
                    }
                }
            }
        })
    }

    /**
     * The reply is a bare array of products. Unlike the other fetches, a parse error also
     * dismisses the dialog and reports onResult(-1).
     */
    fun fetchCloudStorage() {
        ServerApi.getInstance().purchaseCloudStorage(mContext, mDevice!!.sn, mCloudStorage, object : ValueListener {
            override fun onChange(code: Int, obj: Any?) {
                if (code == -1) {
                    mContext.runOnUiThread {
                        ProgressDialogs.dismiss()
                        if (viewCallback != null) {
                            viewCallback!!.onResult(101, null)
                        }
                    }
                } else {
                    try {
                        val packages = obj as JSONArray
                        products.clear()
                        for (i in 0 until packages.length()) {
                            val o = packages[i] as JSONObject
                            val p = SkuItem()
                            // "info" may hold the title and the description on two lines
                            var infoSplit = false
                            try {
                                val lines = o.getString("info").split("\n")
                                if (lines != null && lines.size > 1) {
                                    p.setTitle(lines[0])
                                    p.setInfo(lines[1])
                                    infoSplit = true
                                }
                            } catch (e: Exception) {
                            }
                            if (!infoSplit) {
                                p.setTitle(o.getString("title"))
                                p.setInfo(o.getString("info"))
                            }
                            p.setCycleDays(o.getInt("cycle_days"))
                            if (o.has("service_days")) {
                                p.setServiceDays(o.getInt("service_days"))
                            }
                            if (o.has("trial_days")) {
                                p.setTrialDays(o.getInt("trial_days"))
                            }
                            if (o.has("os_pay_id")) {
                                val id = o.getString("os_pay_id")
                                p.id = id
                                if (id.contains("all")) {
                                    setAllPayEnabled(true)
                                }
                            }
                            p.setPrice(o.getString("price"))
                            // is_subscribe is read unconditionally here, so an item without it
                            // throws before the has check below is reached.
                            p.setIsSubscribe(o.getInt("is_subscribe"))
                            p.setHot(o.getInt("hot"))
                            p.group = o.getInt("group")
                            if (o.has("is_subscribe")) {
                                p.setSubscribeType(o.getInt("is_subscribe"))
                                // Each item overwrites purchaseType, so the last item decides. For
                                // example, values 1 then 0 leave 0, which routes later reports to
                                // reportPurchaseResult and makes queryDetailsByType and
                                // queryInappDetails use INAPP.
                                setPurchaseType(o.getInt("is_subscribe"))
                            }
                            if (o.has("price2")) {
                                p.setPrice2(o.getString("price2"))
                            }
                            if (o.has("discount")) {
                                p.setDiscount(o.getInt("discount"))
                            }
                            products.add(p)
                        }
                        if (products != null && products.size > 0) {
                            if (viewCallback != null) {
                                viewCallback!!.onProductsLoaded(products, isAllPayEnabled())
                            }
                            connectBilling()
                        } else {
                            if (viewCallback != null) {
                                viewCallback!!.onResult(-1, null)
                            }
                        }
                    } catch (e: Exception) {
                        AppLog.logDebug(">>>log", e.message)
                        mContext.runOnUiThread {
                            ProgressDialogs.dismiss()
                            if (viewCallback != null) {
                                viewCallback!!.onResult(-1, null)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Used by the order-check listeners to reset or advance the shared retry budget.
     */
    fun setRetryCount(retryCount: Int) {
        this.retryCount = retryCount
    }

    fun getRetryCount(): Int {
        return retryCount
    }

    fun setCycleDays(cycleDays: Int) {
        this.cycleDays = cycleDays
    }

    fun getCycleDays(): Int {
        return cycleDays
    }

    fun getGooglePrice(): String {
        return googlePrice
    }

    /**
     * Set by the setup and purchase-query callbacks; connectBilling uses it to skip reconnecting.
     */
    fun setBillingReady(billingReady: Boolean) {
        this.billingReady = billingReady
    }

    fun getLogBuffer(): String {
        return logBuffer
    }

    fun setLogBuffer(logBuffer: String) {
        this.logBuffer = logBuffer
    }

    fun getLeftDays(): Int {
        return leftDays
    }

    fun setLeftDays(leftDays: Int) {
        this.leftDays = leftDays
    }

    fun getBillingClient(): BillingClient? {
        return mBillingClient
    }

    /**
     * Written as 0 after each successful setup; nothing in this class reads it back.
     */
    fun setConnectState(connectState: Int) {
        this.connectState = connectState
    }

    fun setIsFree(isFree: Int) {
        this.isFree = isFree
    }

    /**
     * Swaps in another device, so later reports and preference keys use its serial number.
     */
    fun replaceDevice(device: Device) {
        mDevice = null
        mDevice = device
    }

    /**
     * Result codes used in this class: onResult -1 for failure, 2 for a connected client, 100 for
     * a purchase the server accepted and 101 for some fetch network failures; onSkuDetails 0 with
     * the list or -1 with null.
     */
    interface DevicesView {
        fun onServiceInfo(info: String, isFree: Int, leftDays: Int, cycleDays: Int, serviceDays: Int)
        fun onResult(code: Int, list: List<SkuItem>?)
        fun onSkuDetails(code: Int, list: List<SkuItem>?)
        fun onProductsLoaded(list: List<SkuItem>, allPayEnabled: Boolean)
        fun onPopupConfig(interval: Int, total: Int)
    }

    // The playback screens' name for the view callback
    interface Listener : DevicesView

    /**
     * Codes sent in this class: 0 for a successful result (only from querySkuDetails' listener),
     * -1 for failure and -2 for cancellation; the second argument is always null here.
     */
    interface PayResultCallback {
        fun onPayResult(code: Int, obj: Objects?)
    }

    /**
     * Result of checkOrderStatus. A network failure retries the check after 3000 ms while
     * retryCount < 3 and the check is still running; otherwise it resets the count, refreshes
     * product details and ends the check. A reply with status 0 re-reports the order, and any
     * other or unreadable status refreshes and ends the check.
     */
    class OrderCheckListener(
        private var logStr: String,
        private val devicesPresenter1: DevicesPresenter2,
        private val sn: String,
        private val purchaseToken: String,
        private val sku: String,
        private val price: String,
        private val charPrice: String
    ) : ValueListener {

        override fun onChange(code: Int, obj: Any?) {
            if (code == -1) {
                logStr += ":失败"
                if (devicesPresenter1.getRetryCount() < 3 && devicesPresenter1.isCheckingUnconfirmed()) {
                    // The retry goes through the shared handler, so it runs on that handler's
                    // thread even when this callback arrives elsewhere.
                    devicesPresenter1.getHandler().postDelayed({ devicesPresenter1.checkOrderStatus(sn, purchaseToken, sku, charPrice, price) }, 3000)
                    devicesPresenter1.setRetryCount(devicesPresenter1.getRetryCount() + 1)
                } else {
                    devicesPresenter1.setRetryCount(0)
                    devicesPresenter1.queryDetailsByType()
                    devicesPresenter1.checkingUnconfirmed = false
                }
            } else {
                var status = -1
                try {
                    val result = obj as JSONObject
                    if (result.has("status")) {
                        status = result.getInt("status")
                    }
                } catch (e: Exception) {
                }
                if (status == 0) { //订单存在，重新上报一次
                    devicesPresenter1.reportRenewOrder(sn, purchaseToken, sku, price, charPrice)
                } else {
                    devicesPresenter1.queryDetailsByType()
                    devicesPresenter1.checkingUnconfirmed = false
                }
            }
        }
    }

    /**
     * Result of reportRenewOrder. resultCode 0 refreshes product details and ends the check. A
     * network failure allows retries while retryCount < 3, and a non-zero resultCode allows them
     * only while it is < 2. Each retry calls checkOrderStatus again for the same serial number,
     * and an exhausted budget resets the count and ends the check.
     */
    class RenewOrderListener(private var logStr: String, private val devicesPresenter: DevicesPresenter2, private val sn: String) : ValueListener {
        override fun onChange(code: Int, obj: Any?) {
            if (code == -1) {
                logStr += ":重新上报失败"
                if (devicesPresenter.getRetryCount() < 3 && devicesPresenter.isCheckingUnconfirmed()) {
                    devicesPresenter.getHandler().postDelayed({ devicesPresenter.checkOrderStatus(sn, Any().toString(), Any().toString(), Any().toString(), Any().toString()) }, 3000)
                    devicesPresenter.setRetryCount(devicesPresenter.getRetryCount() + 1)
                } else {
                    devicesPresenter.setRetryCount(0)
                    devicesPresenter.queryDetailsByType()
                    devicesPresenter.checkingUnconfirmed = false
                }
            } else {
                var resultCode = -1
                try {
                    val result = obj as JSONObject
                    if (result.has("resultCode")) {
                        resultCode = result.getInt("resultCode")
                    }
                } catch (e: Exception) {
                }
                if (resultCode == 0) {
                    devicesPresenter.queryDetailsByType()
                    devicesPresenter.checkingUnconfirmed = false
                } else {
                    logStr += ":重新上报无响应"
                    if (devicesPresenter.getRetryCount() < 2 && devicesPresenter.isCheckingUnconfirmed()) {
                        devicesPresenter.getHandler().postDelayed({ devicesPresenter.checkOrderStatus(sn, Any().toString(), Any().toString(), Any().toString(), Any().toString()) }, 3000)
                        devicesPresenter.setRetryCount(devicesPresenter.getRetryCount() + 1)
                    } else {
                        devicesPresenter.setRetryCount(0)
                        devicesPresenter.queryDetailsByType()
                        devicesPresenter.checkingUnconfirmed = false
                    }
                }
            }
        }
    }

    /**
     * Acts only on an OK result; any other result leaves checkingUnconfirmed true. For each
     * PURCHASED purchase, the first saved order with the same order id whose sku is among the
     * purchase's products is re-reported. An empty purchase list refreshes product details and
     * ends the check; otherwise ending is left to the renew chain, so a list with no matches ends
     * nothing.
     */
    class UnconfirmedSubsListener(private val unconfirmedOrders: List<UnconfirmedOrder>, private val devicesPresenter: DevicesPresenter2) : PurchasesResponseListener {
        override fun onQueryPurchasesResponse(
                billingResult: BillingResult,
                purchases: MutableList<Purchase>
        ) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                devicesPresenter.setBillingReady(true)
                devicesPresenter.setConnectState(0)
                if (purchases.size > 0) {
                    for (p in purchases) {
                        if (p.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            for (u in unconfirmedOrders) {
                                // The saved order's fields are read with !!, so a saved order
                                // missing any of them throws here.
                                if (p.orderId!!.equals(u.orderID) && p.products.contains(u.sku)) {
                                    devicesPresenter.reportRenewOrder(u.deviceSN!!, u.purchaseToken!!, u.sku!!, u.price!!, u.charPrice!!)
                                    break
                                }
                            }
                        }
                    }
                } else {
                    devicesPresenter.queryDetailsByType()
                    devicesPresenter.checkingUnconfirmed = false
                }
            }
        }
    }

    /**
     * Same matching as UnconfirmedSubsListener, but product details are refreshed after matching
     * even when purchases exist. checkingUnconfirmed is cleared here only when the purchase list
     * is empty.
     */
    class UnconfirmedSubsListener2(private val unconfirmedOrders: List<UnconfirmedOrder>, private val devicesPresenter: DevicesPresenter2) : PurchasesResponseListener {
        override fun onQueryPurchasesResponse(
                billingResult: BillingResult,
                purchases: MutableList<Purchase>
        ) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                devicesPresenter.setBillingReady(true)
                devicesPresenter.setConnectState(0)
                if (purchases.size > 0) {
                    for (p in purchases) {
                        if (p.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            for (u in unconfirmedOrders) {
                                if (p.orderId!!.equals(u.orderID) && p.products.contains(u.sku)) {
                                    devicesPresenter.reportRenewOrder(u.deviceSN!!, u.purchaseToken!!, u.sku!!, u.price!!, u.charPrice!!)
                                    break
                                }
                            }
                        }
                    }
                    devicesPresenter.queryDetailsByType()
                } else {
                    devicesPresenter.queryDetailsByType()
                    devicesPresenter.checkingUnconfirmed = false
                }
            }
        }
    }
}

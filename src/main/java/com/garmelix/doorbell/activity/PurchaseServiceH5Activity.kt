/*
 * Shows a web page listing cloud-storage plans for one device inside a WebView, and turns the plan
 * the page picks into a Google Play Billing purchase. onCreate reads the session token, the device
 * and the subscription ids of every known device and puts them in the page URL. Before that URL is
 * built, initFromIntent reads the purchase context from the launching intent, creates the
 * DevicesPresenter2 and starts the product query. The page calls JsBridge methods, which either
 * pass pay ids to the presenter or look up a chosen os_pay_id in skuDetailsList, which
 * dataCallback fills. The isPurchasing flag, set when dataCallback gets code 2, decides when pay
 * ids reach the presenter.
 */
package com.garmelix.doorbell.activity

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.RelativeLayout
import app.billing.DevicesPresenter2
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.SkuDetails
import com.dravivia.garmelix.R
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.R as DoorbellR
import com.garmelix.doorbell.bean.Device
import com.garmelix.doorbell.widget.ProgressDialogs
import com.garmelix.doorbell.widget.ToastUtils
import com.garmelix.onlinehelp.bean.CloudStorage
import com.garmelix.onlinehelp.views.CustomerServiceCenter
import app.util.ActivityStack
import app.util.ApiUrls
import app.util.AppUtils
import app.util.BaseActivity
import app.util.DebugLog
import app.util.PreferenceUtils
import org.json.JSONObject
import sku.list.CloudSegment
import sku.list.SkuItem
import app.device.SoftKeyboardFixer
import java.util.Objects

/**
 * device is lateinit and must be assigned before initFromIntent runs, because the presenter is
 * given it there.
 */
class PurchaseServiceH5Activity : BaseActivity() {
    /**
     * Stays null until initFromIntent runs, and also when onCreate returns early with no Google
     * Play. startPurchaseFlow and both purchaseWith methods check for null first; other callers
     * use !!.
     */
    var purchaseManager: DevicesPresenter2? = null
        private set
    /**
     * Refers to this activity; used for preference reads in initFromIntent.
     */
    private val context: Context = this
    /**
     * Set in initFromIntent to 1, 2 or 4, otherwise left at 0. It is sent as type= in the page
     * URL, passed to both launch calls and saved in the purchase JSON.
     */
    private var purchaseSource = 0

    /**
     * Filled lazily by findViewCached; only non-null views are stored.
     */
    val viewCache = mutableMapOf<Int, View>()
    /**
     * Built from the SKU_TRIAL_DETAILS_FROM_SERVER extra; here only its size is read, to choose
     * purchaseSource 2.
     */
    private val serverSkuDetails: MutableList<SkuItem> = ArrayList()
    /**
     * False until dataCallback.onResult receives code 2. Until then send_data hands pay ids to
     * postPayIds, which polls this flag.
     */
    var isPurchasing = false

    /**
     * Login username used as the prefix of every per-user counter key; stays empty if
     * initFromIntent skips its body.
     */
    private var userName=""

    /**
     * From DEVICE_ITEM_PURCHASE; picks the Item counters instead of the History counters, and can
     * give purchaseSource 4.
     */
    private var isDeviceItemPurchase=false;
    /**
     * Set false only when cloudStorage has a non-empty firstPrice; true in every other case.
     */
    private var noFirstPrice=true

    /**
     * Cleared and refilled on each onSkuDetails. click_subscribe searches it by osPayId, so it
     * stays empty after a failed query.
     */
    val skuDetailsList: MutableList<SkuItem> = ArrayList()

    /**
     * Read from the DEVICE_EXTRA parcelable; the !! there throws if the extra is missing.
     */
    lateinit var device: Device

    /**
     * Optional intent extra. When present it forces purchaseSource to 1, and the price extra can
     * overwrite its price.
     */
    private var cloudStorage: CloudStorage? = null

    /**
     * Code 0 shows the progress dialog and any other code dismisses it. Both run through
     * runOnUiThread, so the dialog is touched on the main thread whichever thread calls back.
     */
    private val uiCallback = object : DevicesPresenter2.PayResultCallback {
        override fun onPayResult(code: Int, result: Objects?) {
            try {
                runOnUiThread {
                    if (code == 0) {
                        ProgressDialogs.showWithTouchOutside(this@PurchaseServiceH5Activity, true)
                    } else {
                        ProgressDialogs.dismiss()
                    }
                }
            } catch (ignored: Exception) {
            }
        }
    }

    private val dataCallback = object : DevicesPresenter2.DevicesView {
        override fun onResult(code: Int, list: List<SkuItem>?) {
            try {
                runOnUiThread {
                    // Code 2 opens the gate for pay ids; code 100 closes the listed playback, help
                    // and settings screens and then this one. Other codes are ignored.
                    if (code == 2) {
                        isPurchasing = true
                        ProgressDialogs.dismiss()
                    } else if (code == 100) {
                        ActivityStack.getInstance().finishActivitiesOfClass(HistoricalVideosForPlayOnlineJs2::class.java)
                        ActivityStack.getInstance().finishActivitiesOfClass(HistoricalVideosForPlayOnline::class.java)
                        ActivityStack.getInstance().finishActivitiesOfClass(Historical2VideosForPlayOnline::class.java)
                        ActivityStack.getInstance().finishActivitiesOfClass(CustomerServiceCenter::class.java)
                        ActivityStack.getInstance().finishActivitiesOfClass(DeviceSettingActivity::class.java)
                        finish()
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        // Always dismisses the dialog opened in initFromIntent and reports unconfirmed purchases
        // before the list is rebuilt. The list is left empty when code is not 0 or the list is
        // null.
        override fun onSkuDetails(code: Int, list: List<SkuItem>?) {
            this@PurchaseServiceH5Activity.runOnUiThread { ProgressDialogs.dismiss() }
            // Non-null here because querySkuDetails is only called after initFromIntent creates
            // the presenter.
            purchaseManager!!.reportUnconfirmedPurchase()
            skuDetailsList.clear()
            if (code == 0 && list != null) {
                try {
                        skuDetailsList.addAll(list as MutableList<SkuItem>)
                } catch (ignoredException: Exception) {
                }
            }
        }


        // These interface callbacks are not used by this screen and do nothing.
        override fun onProductsLoaded(mSkuDetailsFromServer: List<SkuItem>, newAppUiOrNot: Boolean) {}
        override fun onServiceInfo(currentSkuDetail: String, first: Int, second: Int, third: Int, fourth: Int) {}

        override fun onPopupConfig(first: Int, second: Int) {
        }

    }

    // Retries every second until the purchase manager is ready to take the pay ids
    fun postPayIds(os_pay_ids: String) {
        // Handler() takes the looper of the thread it is made on. Wrapping it in runOnUiThread
        // gives it the main looper even when called from a JavaScript bridge thread. Each miss
        // posts another one-second check, with no retry limit.
        runOnUiThread(Runnable {
            Handler().postDelayed({
                if (isPurchasing) {
                    purchaseManager!!.parsePayIds(os_pay_ids)
                } else {
                    postPayIds(os_pay_ids)
                }
            }, 1000)
        })
    }

    /**
     * Prefers the legacy SkuDetails when both are set. If neither is set, the user is told to
     * check Google Play and nothing is bought.
     */
    fun purchaseSku(mEKENSkuDetail: SkuItem) {
        val details: SkuDetails? = mEKENSkuDetail.skuDetails
        val productDetails = mEKENSkuDetail.productDetails
        if (null != details) {
            purchaseWithSkuDetails(details)
        } else if (null != productDetails) {
            purchaseWithProductDetails(productDetails)
        } else {
            ToastUtils.showToastById(this@PurchaseServiceH5Activity, R.string.check_google_purchase, 1)
        }
    }

    /**
     * Above API 24 it pins fontScale to 1.0 through a configuration context, so the system font
     * size does not resize this screen. getResources covers API 24 and below.
     */
    override fun attachBaseContext(newBase: Context) {
        if (Build.VERSION.SDK_INT > 24) {
            val configuration = newBase.resources.configuration
            configuration.fontScale = 1.0f
            super.attachBaseContext(newBase.createConfigurationContext(configuration))
        } else {
            super.attachBaseContext(newBase)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Colours the status bar black.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.statusBarColor = resources!!.getColor(R.color.black)
        }
        setContentView(R.layout.activity_oneline_hh5)
        // FLAG_SECURE blocks screenshots and shows this window blank in the recent-apps view.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // Without Google Play it shows the fallback view and returns before ActivityStack
        // registration, WebView setup and initFromIntent. purchaseManager therefore stays null.
        if (!DoorbellApplication.isGooglePlayAvailable) {
            (findViewCached(DoorbellR.id.no_google_play_service_views) as RelativeLayout).visibility = View.VISIBLE
            return
        }
        // Registration lets ActivityStack.finishActivitiesOfClass, used by
        // JsBridge.finishActivity, find this instance.
        ActivityStack.getInstance().addActivity(this@PurchaseServiceH5Activity)
        SoftKeyboardFixer.apply(this)

        val webviewSettings: WebSettings = (findViewCached(DoorbellR.id.web_view) as WebView).settings
        webviewSettings.databaseEnabled = true
        webviewSettings.useWideViewPort = true
        webviewSettings.loadWithOverviewMode = true
        webviewSettings.javaScriptCanOpenWindowsAutomatically = true
        webviewSettings.loadsImagesAutomatically = true
        webviewSettings.defaultTextEncodingName = "utf-8"
        webviewSettings.domStorageEnabled = true
        // LOAD_NO_CACHE makes each page load skip the cache.
        webviewSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webviewSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)

        (findViewCached(DoorbellR.id.web_view) as WebView).webViewClient = InAppWebViewClient()
        (findViewCached(DoorbellR.id.web_view) as WebView).webChromeClient = object : WebChromeClient() {
            // Hides the bar at 100 percent. At any lower value it shows the bar again if hidden
            // and sets its progress.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (newProgress == 100) {
                    (findViewCached(DoorbellR.id.progressBar) as ProgressBar).visibility = View.GONE
                } else {
                    if ((findViewCached(DoorbellR.id.progressBar) as ProgressBar).visibility == View.GONE) {
                        (findViewCached(DoorbellR.id.progressBar) as ProgressBar).visibility = View.VISIBLE
                    }
                    (findViewCached(DoorbellR.id.progressBar) as ProgressBar).progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }
        }
        (findViewCached(DoorbellR.id.web_view) as WebView).addJavascriptInterface(JsBridge(), "android")
        // The bridge is added before JavaScript is enabled and is exposed to the page as the
        // global object android.
        webviewSettings.setJavaScriptEnabled(true)

        // An empty token is sent if no session_id is stored.
        val token = PreferenceUtils.getString(this, "session_id", "")

        val isDeviceFarmilyPurchase = intent.getBooleanExtra("DEVICE_FARMILY_PURCHASE", false)

        // Must be assigned before initFromIntent, which passes device to replaceDevice.
        device = intent.getParcelableExtra("DEVICE_EXTRA")!!
        initFromIntent()

        // Joins the non-empty subscription ids with '*'. For devices with ids "a", "" and "b",
        // count skips the empty one and sub_ids becomes "a*b".
        var sub_ids = ""
        if (DoorbellApplication.deviceList!=null&&DoorbellApplication.deviceList.size>0) {
            var count = 0;
            DoorbellApplication.deviceList.forEachIndexed { index, it ->
                if (!TextUtils.isEmpty(it.subscriptionID)) {
                    if (count==0) {
                        sub_ids = it.subscriptionID
                    } else {
                        sub_ids += "*"+it.subscriptionID
                    }
                    count+=1
                }
            }
        }

        var cloudProductId = ""
        var cycleDays = 0
        var event = 0

        // Without expandItemClick data, the URL carries an empty cloud_product_id and zeros for
        // cycle_days and event.
        if (device.expandItemClick!=null && device.expandItemClick!!.data!=null) {
            cloudProductId = device.expandItemClick!!.data.cloudProductId
            cycleDays = device.expandItemClick!!.data.cycleDays
            event = device.expandItemClick!!.event
        }

        // By now initFromIntent has set purchaseSource, so type= carries its final value.
        var url = ApiUrls.H5_CLOUD_URL + "token=" + token + "&device_sn=" + device.sn + "&cloud_product_id="+cloudProductId +"&cycle_days="+cycleDays+"&event="+event+"&is_test=0&lang=" + AppUtils.getCountryCode() + "&app_name=" + DoorbellApplication.brandName + "&os=2&type="+purchaseSource+"&sub_id="+sub_ids
        // The family-purchase URL is the same except for the added cloud_type=1.
        if(isDeviceFarmilyPurchase){
            url = ApiUrls.H5_CLOUD_URL + "token=" + token + "&device_sn=" + device.sn+ "&cloud_product_id="+cloudProductId +"&cycle_days="+cycleDays+"&event="+event+"&is_test=0&cloud_type=1&lang=" + AppUtils.getCountryCode() + "&app_name=" + DoorbellApplication.brandName + "&os=2&type="+purchaseSource+"&sub_id="+sub_ids
        }
        (findViewCached(DoorbellR.id.web_view) as WebView).loadUrl(url)

    }
    /**
     * Results arrive through dataCallback.onSkuDetails and uiCallback; nothing is queried while
     * the presenter is null.
     */
    fun startPurchaseFlow() {
        if (purchaseManager!=null) {
            purchaseManager!!.querySkuDetails(this, dataCallback, uiCallback)
        }
    }

    fun purchaseWithSkuDetails(details : SkuDetails) {
        // A device with subscriptionStatus 1 and a subscription id gets a toast instead of a new
        // purchase.
        if (device != null && device.subscriptionStatus == 1 && !TextUtils.isEmpty(device.subscriptionID)) {
            ToastUtils.showToastById(this, R.string.cloud_service_purchased, 1)
        } else {
            if (null == purchaseManager) {
                return
            }
            // If price parsing throws, both prices stay empty strings and the purchase still
            // launches.
            var gPrice = ""
            var charPrice = ""
            try {
                val gOrigPrice: String = details.price
                gPrice = AppUtils.normalizeDecimal(gOrigPrice).toString()
                charPrice = AppUtils.stripNumbers(gOrigPrice).toString()
            } catch (e: Exception) {
            }
            DoorbellApplication.isDeviceOnline = true
            DebugLog.logError("JJJJJJJ", "source：$purchaseSource    gPrice:$gPrice    charPrice:$charPrice")
            // After the launch, the same JSON is saved under two per-device-SN keys.
            purchaseManager!!.launchSkuPurchase(this, details, purchaseSource, gPrice, charPrice)
            val json = JSONObject()
            json.put("deviceSN", device.sn)
            json.put("sku", details.sku)
            json.put("charPrice", charPrice)
            json.put("price", gPrice)
            json.put("source", purchaseSource)
            PreferenceUtils.putString2(this, "LAST_START_PURCHASE_INFO_NEW_" + device.sn, json.toString())
            PreferenceUtils.putString2(this, "LAST_PRESS_PURCHASE_INFO_NEW_" + device.sn, json.toString())
            // Adds one to the per-user click counter picked by isDeviceItemPurchase, stores it and
            // mirrors it into DoorbellApplication.
            if (isDeviceItemPurchase) {
                val itemClickCount = (PreferenceUtils.getInt(this@PurchaseServiceH5Activity, "${userName}_ItemClickCount", 0) + 1)
                PreferenceUtils.putInt2(this@PurchaseServiceH5Activity, "${userName}_ItemClickCount", itemClickCount)
                DoorbellApplication.itemClickCount = itemClickCount
            } else {
                val historyClickCount = (PreferenceUtils.getInt(this@PurchaseServiceH5Activity, "${userName}_HistoryClickCount", 0) + 1)
                PreferenceUtils.putInt2(this@PurchaseServiceH5Activity, "${userName}_HistoryClickCount", historyClickCount)
                DoorbellApplication.historyClickCount = historyClickCount
            }
        }
    }
    /**
     * Takes offer 1 when there is more than one offer, else offer 0. Within that offer it takes
     * pricing phase 1 when there is more than one phase, else phase 0. For offers [A, B] where B
     * has phases [trial, regular], the regular price of B is used.
     */
    fun purchaseWithProductDetails(productDetails: ProductDetails?) {
        if (device != null && device.subscriptionStatus == 1 && !TextUtils.isEmpty(device.subscriptionID)) {
            ToastUtils.showToastById(this, R.string.cloud_service_purchased, 1)
        } else {
            if (null == purchaseManager) {
                return
            }
            var gPrice = ""
            var charPrice = ""
            try {
                if (productDetails!!.subscriptionOfferDetails!!.size > 1) {
                    if (productDetails.subscriptionOfferDetails!![1].pricingPhases.pricingPhaseList.size > 1) {
                        var gOrigPrice: String = productDetails.subscriptionOfferDetails!![1].pricingPhases.pricingPhaseList[1].formattedPrice
                        gPrice = AppUtils.normalizeDecimal(gOrigPrice).toString()
                        charPrice = AppUtils.stripNumbers(gOrigPrice).toString()
                    } else {
                        var gOrigPrice: String = productDetails.subscriptionOfferDetails!![1].pricingPhases.pricingPhaseList[0].formattedPrice
                        gPrice = AppUtils.normalizeDecimal(gOrigPrice).toString()
                        charPrice = AppUtils.stripNumbers(gOrigPrice).toString()
                    }
                } else {
                    if (productDetails.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList.size > 1) {
                        var gOrigPrice: String = productDetails.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[1].formattedPrice
                        gPrice = AppUtils.normalizeDecimal(gOrigPrice).toString()
                        charPrice = AppUtils.stripNumbers(gOrigPrice).toString()
                    } else {
                        var gOrigPrice: String = productDetails.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0].formattedPrice
                        gPrice = AppUtils.normalizeDecimal(gOrigPrice).toString()
                        charPrice = AppUtils.stripNumbers(gOrigPrice).toString()
                    }
                }
            } catch (e: Exception) {
            }
            DebugLog.logError("JJJJJJJ", "source：$purchaseSource    gPrice:$gPrice    charPrice:$charPrice")
            DoorbellApplication.isDeviceOnline = true
            purchaseManager!!.launchProductPurchase(this, productDetails, purchaseSource, gPrice, charPrice)
            val json = JSONObject()
            json.put("deviceSN", device.sn)
            json.put("sku", productDetails!!.productId)
            json.put("charPrice", charPrice)
            json.put("price", gPrice)
            json.put("source", purchaseSource)
            PreferenceUtils.putString2(this, "LAST_START_PURCHASE_INFO_NEW_" + device.sn, json.toString())
            PreferenceUtils.putString2(this, "LAST_PRESS_PURCHASE_INFO_NEW_" + device.sn, json.toString())
            if (isDeviceItemPurchase) {
                val itemClickCount = (PreferenceUtils.getInt(this@PurchaseServiceH5Activity, "${userName}_ItemClickCount", 0) + 1)
                PreferenceUtils.putInt2(this@PurchaseServiceH5Activity, "${userName}_ItemClickCount", itemClickCount)
                DoorbellApplication.itemClickCount = itemClickCount
            } else {
                val historyClickCount = (PreferenceUtils.getInt(this@PurchaseServiceH5Activity, "${userName}_HistoryClickCount", 0) + 1)
                PreferenceUtils.putInt2(this@PurchaseServiceH5Activity, "${userName}_HistoryClickCount", historyClickCount)
                DoorbellApplication.historyClickCount = historyClickCount
            }
        }
    }

    // Keep the font scale at 1.0 on older API levels
    @Suppress("DEPRECATION")
    override fun getResources(): Resources? {
        // Below API 25 the configuration is rewritten on every call, so every resource lookup sees
        // fontScale 1.
        val res = super.getResources()
        if (Build.VERSION.SDK_INT <= 24) {
            val config = res.configuration
            config.fontScale = 1f
            res.updateConfiguration(config, res.displayMetrics)
        }
        return res
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The catch also covers a null purchaseManager when initFromIntent never ran.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            purchaseManager!!.disconnectBilling()
        } catch (exception: Exception) {
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // With page history, the page is told through clickBack() and the WebView goes back one
        // step. Otherwise the page is still told, the activity finishes, and the key is always
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && (findViewCached(DoorbellR.id.web_view) as WebView).canGoBack()) {
            (findViewCached(DoorbellR.id.web_view) as WebView).loadUrl("javascript:clickBack()")
            (findViewCached(DoorbellR.id.web_view) as WebView).goBack()
            return true
        }
        (findViewCached(DoorbellR.id.web_view) as WebView).loadUrl("javascript:clickBack()")
        finish()
        return true
    }

    /**
     * A null lookup is not cached, so the next call for that id searches the layout again.
     */
    fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    //h5调用
    inner class JsBridge {

        @JavascriptInterface
        fun click_close() {
            // Finishes only this instance.
            this@PurchaseServiceH5Activity.finish()
        }

        @JavascriptInterface
        fun finishActivity() {
            // Finishes every instance of this class that ActivityStack tracks.
            ActivityStack.getInstance().finishActivitiesOfClass(PurchaseServiceH5Activity::class.java)
        }


        @JavascriptInterface
        fun send_data(os_pay_ids: String) {
            DebugLog.logError("JJJJJJJ send_data", os_pay_ids)
            // An empty id string is refused with a toast. Otherwise the ids go to the presenter
            // now if it is ready, or are queued through postPayIds.
            if (os_pay_ids.isNotEmpty()) {
                if (isPurchasing) {
                    purchaseManager!!.parsePayIds(os_pay_ids)
                } else {
                    postPayIds(os_pay_ids)
                }
            } else {
                ToastUtils.showToastById(this@PurchaseServiceH5Activity, R.string.check_google_purchase, 1)
            }
        }

        @JavascriptInterface
        fun click_subscribe(os_pay_id: String) {
            DebugLog.logError("JJJJJJJ click_subscribe",os_pay_id)
            // The return inside the inline forEach leaves click_subscribe after the first item
            // whose osPayId matches. If no item matches, nothing happens.
            if (skuDetailsList!=null&&skuDetailsList.size>0) {
                skuDetailsList.forEach {
                    if (it.osPayId==os_pay_id) {
                        purchaseSku(it)
                        return
                    }
                }
            } else {
                ToastUtils.showToastById(this@PurchaseServiceH5Activity, R.string.check_google_purchase, 1)
            }
        }


    }

    // Keeps navigation within the H5 page's origin inside this WebView and opens other links outside it
    class InAppWebViewClient : WebViewClient() {
        /**
         * Always returns true, so the WebView never loads a link by itself. Same-origin links are
         * loaded again in place; others go to ACTION_VIEW, and a failure such as no matching app
         * is ignored.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (view != null && url != null) {
                if (isH5Origin(url)) {
                    view.loadUrl(url)
                } else {
                    try {
                        view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (ignored: Exception) {
                    }
                }
            }
            return true
        }

        private fun isH5Origin(url: String): Boolean {
            val base = Uri.parse(ApiUrls.H5_CLOUD_URL)
            val target = Uri.parse(url)
            return base.scheme != null && base.scheme.equals(target.scheme, ignoreCase = true) &&
                    base.host != null && base.host.equals(target.host, ignoreCase = true) &&
                    base.port == target.port
        }
    }

    fun initFromIntent() {
        // When called from onCreate, Google Play is always available at this point, because
        // onCreate returned earlier otherwise.
        if (DoorbellApplication.isGooglePlayAvailable || DoorbellApplication.isWifiConnected) {
            userName = PreferenceUtils.getString(this@PurchaseServiceH5Activity, "login_username", "")
            // Stays up until onSkuDetails dismisses it.
            ProgressDialogs.showWithTouchOutside(this@PurchaseServiceH5Activity, true)
            val fromHistory = intent.getBooleanExtra("FROMACTIVITY", false)
            // Copies each CloudSegment field by field into a new SkuItem.
            if (intent.hasExtra("SKU_TRIAL_DETAILS_FROM_SERVER")) {
                val skuItems: MutableList<CloudSegment>? = intent.getParcelableArrayListExtra("SKU_TRIAL_DETAILS_FROM_SERVER")
                if (skuItems != null && skuItems.size > 0) {
                    for (i in skuItems.indices) {
                        val skuItem = SkuItem()
                        skuItem.osPayId = skuItems[i].osPayId
                        skuItem.price = skuItems[i].price
                        skuItem.isSubscribe = skuItems[i].isSubscribe
                        skuItem.group = skuItems[i].group
                        skuItem.title = skuItems[i].title
                        skuItem.isFirstSale = skuItems[i].isFirstSale
                        skuItem.discount = skuItems[i].discount
                        skuItem.serviceDays = skuItems[i].serviceDays
                        skuItem.info = skuItems[i].info
                        skuItem.cycleDays = skuItems[i].cycleDays
                        // price2 is copied only when non-null, so otherwise the SkuItem keeps
                        // its own default.
                        if (skuItems[i].price2 != null) {
                            skuItem.price2 = skuItems[i].price2
                        }
                        skuItem.hot = skuItems[i].hot
                        skuItem.trialDays = skuItems[i].trialDays
                        serverSkuDetails.add(skuItem)
                    }
                }
                DebugLog.logDebug(">>>", ">>>:" + skuItems!!.size)
            }

            if (intent.hasExtra("cloudStorage")) {
                // The !! throws if the extra key is present with a null value.
                cloudStorage = intent.getParcelableExtra<CloudStorage>("cloudStorage")!!
            }
            if (cloudStorage!=null&&cloudStorage?.firstPrice!=null&&cloudStorage?.firstPrice!!.isNotEmpty()) {
                noFirstPrice = false
            } else {
                noFirstPrice = true
            }
            // The price extra is applied only when a cloudStorage object already exists.
            if (intent.hasExtra("price")) {
                if (cloudStorage!=null) {
                    cloudStorage?.price = intent.getStringExtra("price")
                }
            }
            isDeviceItemPurchase = intent.getBooleanExtra("DEVICE_ITEM_PURCHASE", false)


            purchaseManager = DevicesPresenter2()
            purchaseManager!!.replaceDevice(device)

            // cloudStorage gives 1; otherwise server items or fromHistory give 2; otherwise
            // DEVICE_ITEM_PURCHASE gives 4; otherwise the value stays 0. With no cloudStorage, no
            // server items, fromHistory false and DEVICE_ITEM_PURCHASE true, the value is 4.
            if (cloudStorage!=null) {
                purchaseSource = 1
            } else {
                if (serverSkuDetails.size > 0 || fromHistory) {
                    purchaseSource = 2
                } else {
                    if (isDeviceItemPurchase) {
                        purchaseSource = 4
                    }
                }
            }

            if (isDeviceItemPurchase) {//非历史service图标进入购买页，计数
                // Adds one to the per-user page-visit counter on every creation that reaches here,
                // and mirrors it into DoorbellApplication.
                val itemInPageCount = (PreferenceUtils.getInt(context, "${userName}_ItemInPageCount", 0) + 1)
                PreferenceUtils.putInt2(this@PurchaseServiceH5Activity, "${userName}_ItemInPageCount", itemInPageCount)
                DoorbellApplication.itemInPageCount = itemInPageCount
            } else {
                val historyInPageCount = (PreferenceUtils.getInt(context, "${userName}_HistoryInPageCount", 0) + 1)
                PreferenceUtils.putInt2(this@PurchaseServiceH5Activity, "${userName}_HistoryInPageCount", historyInPageCount)
                PreferenceUtils.putInt2(this@PurchaseServiceH5Activity, "${userName}_HistoryInPageCount", historyInPageCount)
                DoorbellApplication.historyInPageCount = historyInPageCount
            }

            // Runs last, so the query starts only after the presenter has its device and the
            // counters are saved.
            startPurchaseFlow()

        }

    }
}

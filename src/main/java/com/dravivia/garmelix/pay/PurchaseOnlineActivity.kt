/*
 * Shows the cloud-storage subscription offers for one device and starts payment for the offer the
 * user picks, through Google Play Billing or WeChat Pay. onCreate picks one of two layouts
 * depending on whether the passed CloudStorage carries a first price. initData then loads offers
 * in one of three ways: through the presenter with the CloudStorage, through the presenter with
 * the list from the intent, or from that list directly when WeChat is in use. Loaded offers go
 * into mSkuDetailsForAll, and updateView or updateFirstSaleView fill fixed card slots whose click
 * handlers reach goPay, startBill or startProductDetailsBill. A presenter code of 100 or a WeChat
 * success broadcast closes this screen and several screens that lead to it.
 */
package com.dravivia.garmelix.pay

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.SkuDetails
import com.dravivia.aiwit.presenter.WeChartPay
import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.garmelix.R
import com.dravivia.garmelix.activity.DeviceSettingActivity
import com.dravivia.garmelix.activity.HistoricalVideosForPlayOnline
import com.dravivia.garmelix.activity.HistoricalVideosForPlayOnlineJs2
import com.dravivia.garmelix.bean.Device
import com.dravivia.garmelix.pay.presenter.PurchasePresenter
import com.dravivia.garmelix.sth.ActManager
import com.dravivia.garmelix.sth.BaseActivity
import com.dravivia.garmelix.sth.CommentUtils
import com.dravivia.garmelix.sth.DensityUtils
import com.dravivia.garmelix.sth.LogUtil
import com.dravivia.garmelix.sth.PreferencesUtils
import com.dravivia.garmelix.widget.EUtils
import com.dravivia.garmelix.widget.ProgressDialogForPayment
import com.dravivia.onlinehelp.bean.CloudStorage
import com.dravivia.onlinehelp.net.RequestCallBack
import com.dravivia.onlinehelp.net.RequestManager
import com.dravivia.onlinehelp.views.CustomerServiceCenter
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.util.Objects
import org.json.JSONException
import org.json.JSONObject

class PurchaseOnlineActivity : BaseActivity() {
    /**
     * Created in initData only when Play services or WeChat are available, so every later use of
     * it with !! assumes that branch ran.
     */
    var mBillingInAPPPresenter: PurchasePresenter? = null
    /**
     * Offers rebuilt from the EKENSkuFreeTrial list in the intent; a non-empty list selects source
     * 2 when no CloudStorage was passed.
     */
    var mSkuDetailsFromServer: MutableList<EKENSkuDetail> = ArrayList<EKENSkuDetail>()
    /**
     * The offers actually drawn; the update methods read indices 0 to 2 by its size. In the WeChat
     * path it becomes the same list object as mSkuDetailsFromServer, so clearing one clears both.
     */
    var mSkuDetailsForAll: MutableList<EKENSkuDetail> = ArrayList<EKENSkuDetail>()
    /**
     * Set in initData from the DEVICE_EXTRA extra and read by the payment methods, so those must
     * not run before initData has taken its supported-services branch.
     */
    lateinit var mDevice: Device
    var mIsFree = 0
    var mServiceDays = 0
    /**
     * Records which loading path initData took: 1 with a CloudStorage, 2 with an intent list, and
     * it stays 0 for the device-settings path; it is passed to both billing flows.
     */
    var source = 0
    /**
     * Copied from DoorbellApplication.isWx only in the intent-list branch; it then decides the
     * price source, the button text, the pay route and the cleanup in onDestroy.
     */
    var isWx = false
    /**
     * Created only on Android O or later; while it is null, startWxPay does nothing.
     */
    var weChartPay: WeChartPay? = null
    var api: IWXAPI? = null
    /**
     * True unless the CloudStorage has a non-empty firstPrice; it picks both the layout and which
     * update method fills it.
     */
    var isNurmalPurchase = true
    /**
     * Optional offer record from the intent; besides selecting source 1, its price string decides
     * whether prices are struck through and whether the two-price row is shown.
     */
    var mCloudStorage: CloudStorage? = null
    /**
     * The layout must be set before initData runs, because initData and both update methods look
     * up views that exist only in the chosen layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        if (intent.hasExtra("cloudStorage")) {
            mCloudStorage = intent.getParcelableExtra<Parcelable>("cloudStorage") as CloudStorage
        }
        // Example: firstPrice "4.99" gives false and the first-sale layout; a null CloudStorage, a
        // null firstPrice or "" gives true and the normal layout.
        isNurmalPurchase = if (mCloudStorage != null && mCloudStorage!!.firstPrice != null && mCloudStorage!!.firstPrice!!.length > 0) {
            false
        } else {
            true
        }
        if (isNurmalPurchase) {
            // setStatusBarColor exists only from API 21, hence the version check before each call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.purchase_bg))
            }
            setContentView(R.layout.activity_purchase_online)
            initNormalView()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.white_color))
            }
            setContentView(R.layout.activity_purchase_first_sale)
            initFirstSaleView()
        }
        initData()
    }

    /**
     * The first-sale layout only needs its back arrow wired; its cards are filled later by
     * updateFirstSaleView.
     */
    fun initFirstSaleView() {
        findViewById<ImageView>(R.id.btn_left_fs).setOnClickListener { finish() }
    }

    /**
     * Wires the back button of the normal layout and hides its purchase title bar.
     */
    fun initNormalView() {
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener { finish() }
        val h: Int = EUtils.getScreenHeight(this@PurchaseOnlineActivity)
        //设置隐藏购买导航
        findViewById<View>(R.id.purchase_title).setVisibility(View.GONE)
    }

    /**
     * Opens the loading dialog and chooses the loading path; the dialog is closed by the presenter
     * callbacks, or directly after the cards are drawn in the WeChat path.
     */
    fun initData() {
        ProgressDialogForPayment.showProgressDialog(this, R.string.loading)
        // When neither Play services nor WeChat is available, no presenter or device is set up and
        // only the notice view is shown instead of the scroll view.
        if (DoorbellApplication.isGooglePlayServiceAvailable || DoorbellApplication.isWx) {
            if (intent.hasExtra("SKU_TRIAL_DETAILS_FROM_SERVER")) {
                val mFreeTrialDetailsList =
                    intent.getParcelableArrayListExtra<EKENSkuFreeTrial>("SKU_TRIAL_DETAILS_FROM_SERVER")
                // Each trial entry is copied field by field into a new EKENSkuDetail and appended,
                // so the order of the intent list is the order of the cards.
                if (mFreeTrialDetailsList!!.size > 0) {
                    val size = mFreeTrialDetailsList.size
                    if (size > 0) {
                        for (i in 0 until size) {
                            val mEKENSkuDetail = EKENSkuDetail()
                            mEKENSkuDetail.setTitle(mFreeTrialDetailsList[i].title)
                            mEKENSkuDetail.setInfo(mFreeTrialDetailsList[i].info)
                            mEKENSkuDetail.setCycleDays(mFreeTrialDetailsList[i].cycleDays)
                            mEKENSkuDetail.setTrialDays(mFreeTrialDetailsList[i].trialDays)
                            mEKENSkuDetail.setServiceDuration(mFreeTrialDetailsList[i].serviceDuration)
                            mEKENSkuDetail.setOsPayId(mFreeTrialDetailsList[i].osPayId)
                            mEKENSkuDetail.setPrice(mFreeTrialDetailsList[i].price)
                            mEKENSkuDetail.setSubscribe(mFreeTrialDetailsList[i].isSubscribe)
                            mEKENSkuDetail.setHot(mFreeTrialDetailsList[i].hot)
                            mEKENSkuDetail.setGroup(mFreeTrialDetailsList[i].group)
                            mSkuDetailsFromServer.add(mEKENSkuDetail)
                        }
                    }
                }
                LogUtil.d(">>>", ">>>:" + mFreeTrialDetailsList.size)
            }
            // DEVICE_EXTRA is required in this branch; the !! throws if it is absent.
            mDevice = intent.getParcelableExtra<Device>("DEVICE_EXTRA")!!
            // An extra named price replaces the CloudStorage price, which later drives the
            // strike-through and the two-price row.
            if (intent.hasExtra("price") && mCloudStorage != null) {
                mCloudStorage!!.price = intent.getStringExtra("price")
            }
            // The device is handed to the presenter before any of the loading calls below, which
            // all go through it.
            mBillingInAPPPresenter = PurchasePresenter()
            mBillingInAPPPresenter!!.setDevice(mDevice)
            // Branch order: a CloudStorage wins over an intent list, and an intent list wins over
            // the device-settings path.
            if (mCloudStorage != null) {
                source = 1
                startGetCloudServiceInfoFromServer()
            } else if (mSkuDetailsFromServer.size > 0) {
                source = 2
                isWx = DoorbellApplication.isWx
                // With WeChat the intent list is shown as is, with no billing query, and the
                // pay-state receiver is registered; onDestroy unregisters it because isWx stays
                // true.
                if (isWx) {
                    // Below Android O no WeChat objects are made, so the cards still draw but
                    // tapping them starts no payment.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        weChartPay = WeChartPay()
                        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false)
                    }
                    // Both fields now point to one list object.
                    mSkuDetailsForAll = mSkuDetailsFromServer
                    if (isNurmalPurchase) {
                        updateView()
                    } else {
                        updateFirstSaleView()
                    }
                    runOnUiThread { ProgressDialogForPayment.closeProgressDialog() }
                    registerReceiver()
                } else {
                    // Without WeChat the intent list goes to the presenter, and the offers it
                    // returns arrive in querySkuDetailCallBack.onSubsResult.
                    startFromHistoricalVideos()
                }
            } else {
                // With neither a CloudStorage nor an intent list, the presenter loads offers by
                // itself.
                startFromDeviceSettingActivity()
            }
        } else {
            findViewById<RelativeLayout>(R.id.no_google_play_service_views)
                .setVisibility(View.VISIBLE)
            findViewById<ScrollView>(R.id.scrollView).setVisibility(View.GONE)
        }
    }

    /**
     * Asks the presenter for the offers described by mCloudStorage; offers come back through
     * querySkuDetailCallBack, and this pay callback closes the dialog and, on code 100, the
     * earlier screens and this one.
     */
    fun startGetCloudServiceInfoFromServer() {
        mBillingInAPPPresenter!!.startGetCloudServiceInfoFromServerWithCond(
            this,
            mCloudStorage!!,
            querySkuDetailCallBack,
            object : PurchasePresenter.PayResultCallBack {
                override fun onResult(res: Int, data: Objects) {
                    runOnUiThread { ProgressDialogForPayment.closeProgressDialog() }
                    if (res == 100) {
                        // Code 100 closes the video, customer-service and device-setting screens
                        // through ActManager before this one finishes.
                        ActManager.getActManager().finishActivity(
                            HistoricalVideosForPlayOnlineJs2::class.java
                        )
                        ActManager.getActManager().finishActivity(HistoricalVideosForPlayOnline::class.java)
                        ActManager.getActManager().finishActivity(CustomerServiceCenter::class.java)
                        ActManager.getActManager().finishActivity(DeviceSettingActivity::class.java)
                        finish()
                    }
                }
            })
    }

    /**
     * Same handling as the CloudStorage path, but the presenter starts from the offer list built
     * out of the intent extras.
     */
    private fun startFromHistoricalVideos() {
        mBillingInAPPPresenter!!.startFromHistoricalVideos(
            this@PurchaseOnlineActivity,
            mSkuDetailsFromServer,
            querySkuDetailCallBack,
            object : PurchasePresenter.PayResultCallBack {
                override fun onResult(res: Int, data: Objects) {
                    runOnUiThread { ProgressDialogForPayment.closeProgressDialog() }
                    if (res == 100) {
                        ActManager.getActManager().finishActivity(
                            HistoricalVideosForPlayOnlineJs2::class.java
                        )
                        ActManager.getActManager().finishActivity(HistoricalVideosForPlayOnline::class.java)
                        ActManager.getActManager().finishActivity(CustomerServiceCenter::class.java)
                        ActManager.getActManager().finishActivity(DeviceSettingActivity::class.java)
                        finish()
                    }
                }
            })
    }

    /**
     * Used when no offer data came with the intent; result handling matches the other two loading
     * paths.
     */
    private fun startFromDeviceSettingActivity() {
        mBillingInAPPPresenter!!.startGetCloudServiceInfoFromServer(
            this,
            querySkuDetailCallBack,
            object : PurchasePresenter.PayResultCallBack {
                override fun onResult(res: Int, data: Objects) {
                    runOnUiThread { ProgressDialogForPayment.closeProgressDialog() }
                    if (res == 100) {
                        ActManager.getActManager().finishActivity(
                            HistoricalVideosForPlayOnlineJs2::class.java
                        )
                        ActManager.getActManager().finishActivity(HistoricalVideosForPlayOnline::class.java)
                        ActManager.getActManager().finishActivity(CustomerServiceCenter::class.java)
                        ActManager.getActManager().finishActivity(DeviceSettingActivity::class.java)
                        finish()
                    }
                }
            })
    }

    /**
     * Shared by all three loading paths; onResult handles code 100 like the pay callbacks, and
     * onSubsResult delivers the subscription offers to draw.
     */
    var querySkuDetailCallBack: PurchasePresenter.QuerySkuDetailCallBack = object : PurchasePresenter.QuerySkuDetailCallBack {
        override fun onResult(res: Int, data: List<EKENSkuDetail?>?) {
            runOnUiThread { ProgressDialogForPayment.closeProgressDialog() }
            if (res == 100) {
                ActManager.getActManager().finishActivity(
                    HistoricalVideosForPlayOnlineJs2::class.java
                )
                ActManager.getActManager().finishActivity(HistoricalVideosForPlayOnline::class.java)
                ActManager.getActManager().finishActivity(CustomerServiceCenter::class.java)
                ActManager.getActManager().finishActivity(DeviceSettingActivity::class.java)
                finish()
            }
        }

        // Pending orders are processed and subscription purchases queried before the list is
        // replaced. The list is cleared even when res is not 0, and in that case no redraw runs,
        // so the cards keep their old texts.
        override fun onSubsResult(res: Int, data: List<EKENSkuDetail?>?) {
            ProgressDialogForPayment.closeProgressDialog()
            mBillingInAPPPresenter!!.processUnconfirmedOrder()
            mBillingInAPPPresenter!!.queryAllBillingPurchases(BillingClient.SkuType.SUBS)
            mSkuDetailsForAll.clear()
            if (res == 0) {
                if (data != null) {
                    try {
                        // If the cast or addAll throws, the list stays empty and the redraw that
                        // follows matches no size branch, leaving the cards as they were.
                        mSkuDetailsForAll.addAll(data as MutableList<EKENSkuDetail>)
                    } catch (ex: Exception) {
                    }
                    if (isNurmalPurchase) {
                        updateView()
                    } else {
                        updateFirstSaleView()
                    }
                }
            }
        }

        // This screen ignores the presenter's current-service and delay reports.
        override fun onCurrentServer(
            currentSkuDetail: String,
            isFree: Int,
            leftDays: Int,
            cycleDays: Int,
            serviceDays: Int
        ) {
        }

        override fun onDelayResult(interval: Int, total: Int) {
        }
    }
    /**
     * Registered only in the WeChat path through registerReceiver.
     */
    var mSetPropertyBroadcastReceiver = SetPropertyBroadcastReceiver()
    /**
     * Fills as many cards as there are offers, from one to three, and hides the unused slots; any
     * other size leaves the views untouched. Each card's views are gathered and passed to
     * setPurchaseView inside runOnUiThread, because the callbacks that call this may come from
     * another thread.
     */
    fun updateView() {
        // dip2px of 0 gives 0, so the three-card branch sets the content top margin to 0.
        val purchaseLayoutMarginTop = DensityUtils.dip2px(this, 0f)
        if (mSkuDetailsForAll.size == 1) {
            runOnUiThread(Runnable {
                findViewById<View>(R.id.purchase_layout_main).visibility =
                    View.VISIBLE
                findViewById<View>(R.id.purchase_layout).visibility =
                    View.VISIBLE
                findViewById<View>(R.id.purchase_layout_2).visibility =
                    View.GONE
                findViewById<View>(R.id.purchase_layout_3).visibility = 8
                findViewById<View>(R.id.online_purchase_conten_layout)
                    .visibility = View.VISIBLE
                // Strike-through is added only when the CloudStorage price has "|" after its first
                // character: "9.99|4.99" gives index 4 and strikes, "|4.99" gives 0 and "4.99"
                // gives -1, and both leave the text plain.
                if (mCloudStorage != null && mCloudStorage!!.price != null) {
                    val num =
                        if (mCloudStorage == null || mCloudStorage!!.price == null) 0 else mCloudStorage!!.price!!.indexOf(
                            "|"
                        )
                    //有划线才执行
                    if (num > 0) {
                        (findViewById<View>(R.id.purchase_price) as TextView).paint.flags =
                            Paint.STRIKE_THRU_TEXT_FLAG //中间加一横删除线
                        (findViewById<View>(R.id.purchase_price) as TextView).invalidate()
                    }
                }
                // Card 1 always shows the first offer; the card slots follow list order.
                val mEKENSkuDetailFree = mSkuDetailsForAll[0]
                val serviceDayTV1 =
                    findViewById<View>(R.id.service_day) as TextView
                val cycleDay1 =
                    findViewById<View>(R.id.cycle_day) as TextView
                val purchasePrice1 =
                    findViewById<View>(R.id.purchase_price) as TextView
                val totlePurchasePrice1 =
                    findViewById<View>(R.id.purchase_totle_price) as TextView
                val discount1 = findViewById<View>(R.id.discount_tv) as TextView
                val btnPurchase1 = findViewById<View>(R.id.btn_purchase) as Button
                val purchasePriceAverage =
                    findViewById<View>(R.id.purchase_price_average) as TextView
                val planTitleTxt = findViewById<View>(R.id.plan_title_txt) as TextView
                val purchaseLayout =
                    findViewById<View>(R.id.purchase_layout) as RelativeLayout
                val purchase_totle_price_ly =
                    findViewById<View>(R.id.purchase_totle_price_ly) as LinearLayout
                setPurchaseView(
                    mEKENSkuDetailFree,
                    serviceDayTV1,
                    cycleDay1,
                    purchasePrice1,
                    totlePurchasePrice1,
                    discount1,
                    btnPurchase1,
                    purchasePriceAverage,
                    planTitleTxt,
                    purchaseLayout,
                    purchase_totle_price_ly
                )
            })
        } else if (mSkuDetailsForAll.size == 2) {
            // Two offers: cards 1 and 2 are shown, card 3 hidden, and both visible prices can be
            // struck through.
            runOnUiThread(Runnable {
                findViewById<View>(R.id.purchase_layout_main).visibility =
                    View.VISIBLE
                findViewById<View>(R.id.purchase_layout).visibility =
                    View.VISIBLE
                findViewById<View>(R.id.purchase_layout_2).visibility =
                    View.VISIBLE
                findViewById<View>(R.id.purchase_layout_3).visibility = 8
                findViewById<View>(R.id.online_purchase_conten_layout)
                    .visibility = View.VISIBLE
                if (mCloudStorage != null && mCloudStorage!!.price != null) {
                    val num =
                        if (mCloudStorage == null || mCloudStorage!!.price == null) 0 else mCloudStorage!!.price!!.indexOf(
                            "|"
                        )
                    //有划线才执行
                    if (num > 0) {
                        (findViewById<View>(R.id.purchase_price) as TextView).paint.flags =
                            Paint.STRIKE_THRU_TEXT_FLAG //中间加一横删除线
                        (findViewById<View>(R.id.purchase_price) as TextView).invalidate()
                        (findViewById<View>(R.id.purchase_price_2) as TextView).paint.flags =
                            Paint.STRIKE_THRU_TEXT_FLAG //中间加一横删除线
                        (findViewById<View>(R.id.purchase_price_2) as TextView).invalidate()
                    }
                }
                val mEKENSkuDetailFree = mSkuDetailsForAll[0]
                val serviceDayTV1 =
                    findViewById<View>(R.id.service_day) as TextView
                val cycleDay1 =
                    findViewById<View>(R.id.cycle_day) as TextView
                val purchasePrice1 =
                    findViewById<View>(R.id.purchase_price) as TextView
                val totlePurchasePrice1 =
                    findViewById<View>(R.id.purchase_totle_price) as TextView
                val discount1 = findViewById<View>(R.id.discount_tv) as TextView
                val btnPurchase1 = findViewById<View>(R.id.btn_purchase) as Button
                val purchasePriceAverage =
                    findViewById<View>(R.id.purchase_price_average) as TextView
                val planTitleTxt = findViewById<View>(R.id.plan_title_txt) as TextView
                val purchaseLayout =
                    findViewById<View>(R.id.purchase_layout) as RelativeLayout
                val purchase_totle_price_ly =
                    findViewById<View>(R.id.purchase_totle_price_ly) as LinearLayout
                setPurchaseView(
                    mEKENSkuDetailFree,
                    serviceDayTV1,
                    cycleDay1,
                    purchasePrice1,
                    totlePurchasePrice1,
                    discount1,
                    btnPurchase1,
                    purchasePriceAverage,
                    planTitleTxt,
                    purchaseLayout,
                    purchase_totle_price_ly
                )
                // The second offer goes into the card 2 views, which have the _2 ids.
                val mEKENSkuDetail = mSkuDetailsForAll[1]
                val serviceDayTV = findViewById<View>(R.id.service_day_2) as TextView
                val cycleDay = findViewById<View>(R.id.cycle_day_2) as TextView
                val purchasePrice =
                    findViewById<View>(R.id.purchase_price_2) as TextView
                val totlePurchasePrice =
                    findViewById<View>(R.id.purchase_totle_price_2) as TextView
                val discount = findViewById<View>(R.id.discount_tv_2) as TextView
                val btnPurchase = findViewById<View>(R.id.btn_purchase_2) as Button
                val purchasePriceAverage_2 =
                    findViewById<View>(R.id.purchase_price_average_2) as TextView
                val planTitleTxt_2 =
                    findViewById<View>(R.id.plan_title_txt_2) as TextView
                val purchaseLayout_2 =
                    findViewById<View>(R.id.purchase_layout_2) as RelativeLayout
                val purchase_totle_price_ly_2 =
                    findViewById<View>(R.id.purchase_totle_price_ly_2) as LinearLayout
                setPurchaseView(
                    mEKENSkuDetail,
                    serviceDayTV,
                    cycleDay,
                    purchasePrice,
                    totlePurchasePrice,
                    discount,
                    btnPurchase,
                    purchasePriceAverage_2,
                    planTitleTxt_2,
                    purchaseLayout_2,
                    purchase_totle_price_ly_2
                )
            })
        } else if (mSkuDetailsForAll.size == 3) {
            // Three offers: every card is shown, and only this branch resets the top margin of the
            // content layout.
            runOnUiThread(Runnable {
                findViewById<View>(R.id.purchase_layout_main).visibility =
                    View.VISIBLE
                findViewById<View>(R.id.purchase_layout).visibility =
                    View.VISIBLE
                findViewById<View>(R.id.purchase_layout_2).visibility =
                    View.VISIBLE
                findViewById<View>(R.id.purchase_layout_3).visibility =
                    View.VISIBLE
                findViewById<View>(R.id.online_purchase_conten_layout)
                    .visibility = View.VISIBLE
                val lParams =
                    findViewById<View>(R.id.online_purchase_conten_layout).layoutParams as RelativeLayout.LayoutParams
                lParams.topMargin = purchaseLayoutMarginTop
                findViewById<View>(R.id.online_purchase_conten_layout).layoutParams =
                    lParams
                // Logs view heights for inspection; it has no effect on the layout.
                LogUtil.d(
                    ">>>height", "purchase_layout.measuredHeight=" + findViewById<View>(
                        R.id.purchase_layout
                    ).measuredHeight + "__purchase_layout.height=" + findViewById<View>(R.id.purchase_layout).height + "__scrollView.height=" + findViewById<View>(
                        R.id.scrollView
                    ).measuredHeight + "__online_purchase_content.height=" + findViewById<View>(R.id.online_purchase_content).measuredHeight
                )
                if (mCloudStorage != null && mCloudStorage!!.price != null) {
                    val num =
                        if (mCloudStorage == null || mCloudStorage!!.price == null) 0 else mCloudStorage!!.price!!.indexOf(
                            "|"
                        )
                    //有划线才执行
                    if (num > 0) {
                        (findViewById<View>(R.id.purchase_price) as TextView).paint.flags =
                            Paint.STRIKE_THRU_TEXT_FLAG //中间加一横删除线
                        (findViewById<View>(R.id.purchase_price) as TextView).invalidate()
                        (findViewById<View>(R.id.purchase_price_2) as TextView).paint.flags =
                            Paint.STRIKE_THRU_TEXT_FLAG //中间加一横删除线
                        (findViewById<View>(R.id.purchase_price_2) as TextView).invalidate()
                        (findViewById<View>(R.id.purchase_price_3) as TextView).paint.flags =
                            Paint.STRIKE_THRU_TEXT_FLAG //中间加一横删除线
                        (findViewById<View>(R.id.purchase_price_3) as TextView).invalidate()
                    }
                }
                // serviceDayTV1 and cycleDay1 are var so the same names can be reused for cards 2
                // and 3 below.
                val mEKENSkuDetailFree = mSkuDetailsForAll[0]
                var serviceDayTV1 =
                    findViewById<View>(R.id.service_day) as TextView
                var cycleDay1 =
                    findViewById<View>(R.id.cycle_day) as TextView
                val purchasePrice1 =
                    findViewById<View>(R.id.purchase_price) as TextView
                val totlePurchasePrice1 =
                    findViewById<View>(R.id.purchase_totle_price) as TextView
                val discount1 = findViewById<View>(R.id.discount_tv) as TextView
                val btnPurchase1 = findViewById<View>(R.id.btn_purchase) as Button
                val purchasePriceAverage =
                    findViewById<View>(R.id.purchase_price_average) as TextView
                val planTitleTxt = findViewById<View>(R.id.plan_title_txt) as TextView
                val purchaseLayout =
                    findViewById<View>(R.id.purchase_layout) as RelativeLayout
                val purchase_totle_price_ly =
                    findViewById<View>(R.id.purchase_totle_price_ly) as LinearLayout
                setPurchaseView(
                    mEKENSkuDetailFree,
                    serviceDayTV1,
                    cycleDay1,
                    purchasePrice1,
                    totlePurchasePrice1,
                    discount1,
                    btnPurchase1,
                    purchasePriceAverage,
                    planTitleTxt,
                    purchaseLayout,
                    purchase_totle_price_ly
                )
                // Reuses the card 1 names for card 2 views; card 1 has already been filled, so
                // reassigning them changes nothing on screen.
                val mEKENSkuDetail1 = mSkuDetailsForAll[1]
                serviceDayTV1 = findViewById<View>(R.id.service_day_2) as TextView
                cycleDay1 = findViewById<View>(R.id.cycle_day_2) as TextView
                val purchasePrice_2 =
                    findViewById<View>(R.id.purchase_price_2) as TextView
                val totlePurchasePrice_2 =
                    findViewById<View>(R.id.purchase_totle_price_2) as TextView
                val discount_2 = findViewById<View>(R.id.discount_tv_2) as TextView
                val btnPurchase_2 = findViewById<View>(R.id.btn_purchase_2) as Button
                val purchasePriceAverage1 =
                    findViewById<View>(R.id.purchase_price_average_2) as TextView
                val planTitleTxt1 =
                    findViewById<View>(R.id.plan_title_txt_2) as TextView
                val purchaseLayout_2 =
                    findViewById<View>(R.id.purchase_layout_2) as RelativeLayout
                val purchase_totle_price_ly_2 =
                    findViewById<View>(R.id.purchase_totle_price_ly_2) as LinearLayout
                setPurchaseView(
                    mEKENSkuDetail1,
                    serviceDayTV1,
                    cycleDay1,
                    purchasePrice_2,
                    totlePurchasePrice_2,
                    discount_2,
                    btnPurchase_2,
                    purchasePriceAverage1,
                    planTitleTxt1,
                    purchaseLayout_2,
                    purchase_totle_price_ly_2
                )
                // Third offer into the card 3 views with the _3 ids.
                val mEKENSkuDetail_3 = mSkuDetailsForAll[2]
                serviceDayTV1 = findViewById<View>(R.id.service_day_3) as TextView
                cycleDay1 = findViewById<View>(R.id.cycle_day_3) as TextView
                val purchasePrice_3 =
                    findViewById<View>(R.id.purchase_price_3) as TextView
                val totlePurchasePrice_3 =
                    findViewById<View>(R.id.purchase_totle_price_3) as TextView
                val discount_3 = findViewById<View>(R.id.discount_tv_3) as TextView
                val btnPurchase_3 = findViewById<View>(R.id.btn_purchase_3) as Button
                val purchasePriceAverage_3 =
                    findViewById<View>(R.id.purchase_price_average_3) as TextView
                val planTitleTxt_3 =
                    findViewById<View>(R.id.plan_title_txt_3) as TextView
                val purchaseLayout_3 =
                    findViewById<View>(R.id.purchase_layout_3) as RelativeLayout
                val purchase_totle_price_ly_3 =
                    findViewById<View>(R.id.purchase_totle_price_ly_3) as LinearLayout
                setPurchaseView(
                    mEKENSkuDetail_3,
                    serviceDayTV1,
                    cycleDay1,
                    purchasePrice_3,
                    totlePurchasePrice_3,
                    discount_3,
                    btnPurchase_3,
                    purchasePriceAverage_3,
                    planTitleTxt_3,
                    purchaseLayout_3,
                    purchase_totle_price_ly_3
                )
            })
        }
    }

    /**
     * The first-sale layout has only two card slots, so only lists of size 1 or 2 are drawn;
     * longer lists leave the cards unfilled.
     */
    fun updateFirstSaleView() {
        if (mSkuDetailsForAll.size == 1) {
            runOnUiThread(Runnable {
                findViewById<View>(R.id.purchase_layout_fs).visibility =
                    View.VISIBLE
                findViewById<View>(R.id.purchase_layout_fs2)
                    .setVisibility(View.GONE)
                // Single offer: card 1 shown, card 2 hidden.
                val mEKENSkuDetailFree = mSkuDetailsForAll[0]
                val serviceDayTV1 =
                    findViewById<View>(R.id.service_day_fs) as TextView
                val cycleDay1 =
                    findViewById<View>(R.id.cycle_day_fs) as TextView
                val purchasePrice1 =
                    findViewById<View>(R.id.purchase_sale_txt_fs) as TextView
                val btnPurchase1 = findViewById<View>(R.id.btn_purchase_fs) as Button
                val planTitleTxt = findViewById<View>(R.id.plan_title_txt_fs) as TextView
                val purchase_first_month_price =
                    findViewById<View>(R.id.purchase_first_month_price) as TextView
                val purchase_first_month_price_text =
                    findViewById<View>(R.id.purchase_first_month_price_num) as TextView
                val purchaseLayout =
                    findViewById<View>(R.id.purchase_layout_fs) as RelativeLayout
                setPurchaseFirstSaleView(
                    mEKENSkuDetailFree,
                    serviceDayTV1,
                    cycleDay1,
                    purchasePrice1,
                    btnPurchase1,
                    planTitleTxt,
                    purchase_first_month_price,
                    purchase_first_month_price_text,
                    purchaseLayout
                )
            })
        } else if (mSkuDetailsForAll.size == 2) {
            // Two offers: both first-sale cards shown and filled in list order.
            runOnUiThread(Runnable {
                findViewById<View>(R.id.purchase_layout_fs).visibility =
                    View.VISIBLE
                findViewById<View>(R.id.purchase_layout_fs2)
                    .setVisibility(View.VISIBLE)
                val mEKENSkuDetailFree = mSkuDetailsForAll[0]
                val serviceDayTV1 =
                    findViewById<View>(R.id.service_day_fs) as TextView
                val cycleDay1 =
                    findViewById<View>(R.id.cycle_day_fs) as TextView
                val purchasePrice1 =
                    findViewById<View>(R.id.purchase_sale_txt_fs) as TextView
                val btnPurchase1 = findViewById<View>(R.id.btn_purchase_fs) as Button
                val planTitleTxt = findViewById<View>(R.id.plan_title_txt_fs) as TextView
                val purchase_first_month_price =
                    findViewById<View>(R.id.purchase_first_month_price) as TextView
                val purchase_first_month_price_text =
                    findViewById<View>(R.id.purchase_first_month_price_num) as TextView
                val purchaseLayout =
                    findViewById<View>(R.id.purchase_layout_fs) as RelativeLayout
                setPurchaseFirstSaleView(
                    mEKENSkuDetailFree,
                    serviceDayTV1,
                    cycleDay1,
                    purchasePrice1,
                    btnPurchase1,
                    planTitleTxt,
                    purchase_first_month_price,
                    purchase_first_month_price_text,
                    purchaseLayout
                )

                //2
                val mEKENSkuDetail = mSkuDetailsForAll[1]
                val serviceDayTV2 =
                    findViewById<View>(R.id.service_day_fs2) as TextView
                val cycleDay2 =
                    findViewById<View>(R.id.cycle_day_fs2) as TextView
                val purchasePrice2 =
                    findViewById<View>(R.id.purchase_sale_txt_fs2) as TextView
                val btnPurchase2 = findViewById<View>(R.id.btn_purchase_fs2) as Button
                val planTitleTxt2 =
                    findViewById<View>(R.id.plan_title_txt_fs2) as TextView
                val purchase_first_month_price2 =
                    findViewById<View>(R.id.purchase_first_month_price2) as TextView
                val purchase_first_month_price_text2 =
                    findViewById<View>(R.id.purchase_first_month_price_num2) as TextView
                val purchaseLayout2 =
                    findViewById<View>(R.id.purchase_layout_fs2) as RelativeLayout
                setPurchaseFirstSaleView(
                    mEKENSkuDetail,
                    serviceDayTV2,
                    cycleDay2,
                    purchasePrice2,
                    btnPurchase2,
                    planTitleTxt2,
                    purchase_first_month_price2,
                    purchase_first_month_price_text2,
                    purchaseLayout2
                )
            })
        }
    }

    /**
     * The price comes from SkuDetails first, then ProductDetails, then the WeChat price; when none
     * applies, the days are 0 and the price stays empty. Unlike setPurchaseView, there is no
     * discount mode here.
     */
    private fun setPurchaseFirstSaleView(
        mEKENSkuDetail: EKENSkuDetail,
        serviceDayTV: TextView,
        cycleDay: TextView,
        purchasePrice: TextView,
        btnPurchase: Button,
        planTitleTxt: TextView,
        purchase_first_month_price: TextView,
        purchase_first_month_price_text: TextView,
        purchaseLayout: RelativeLayout
    ) {
        // Stays empty unless one of the price sources below sets it.
        var skuDetailsInfo = ""
        val serviceDuration: Int
        val trialDays: Int
        val cycleDays: Int
        if (mEKENSkuDetail.skuDetails != null) {
            skuDetailsInfo = mEKENSkuDetail.skuDetails!!.price
            // Only on the SkuDetails path does a zero trial length fall back to the CloudStorage
            // trial days.
            trialDays = if (mEKENSkuDetail.trialDays == 0 && mCloudStorage != null) {
                mCloudStorage!!.trialDays
            } else {
                mEKENSkuDetail.trialDays
            }
            serviceDuration = mEKENSkuDetail.serviceDuration
            cycleDays = mEKENSkuDetail.cycleDays
        } else if (mEKENSkuDetail.productDetails != null) {
            // With more than one subscription offer, the second offer is used. Within the chosen
            // offer the second pricing phase is used when there is one, otherwise the first; for
            // example, phases [A, B] give B's formattedPrice.
            if (mEKENSkuDetail.productDetails!!.subscriptionOfferDetails?.size!! > 1) {
                if (mEKENSkuDetail.productDetails!!.subscriptionOfferDetails?.get(
                        1
                    )!!.pricingPhases.pricingPhaseList.size > 1
                ) {
                    skuDetailsInfo =
                        mEKENSkuDetail.productDetails!!.subscriptionOfferDetails?.get(1)!!.pricingPhases.pricingPhaseList.get(
                            1
                        ).formattedPrice
                } else {
                    skuDetailsInfo =
                        mEKENSkuDetail.productDetails!!.subscriptionOfferDetails?.get(1)!!.pricingPhases.pricingPhaseList.get(
                            0
                        ).formattedPrice
                }
            } else {
                if (mEKENSkuDetail.productDetails!!.subscriptionOfferDetails?.get(
                        0
                    )!!.pricingPhases.pricingPhaseList.size > 1
                ) {
                    skuDetailsInfo =
                        mEKENSkuDetail.productDetails!!.subscriptionOfferDetails?.get(0)!!.pricingPhases.pricingPhaseList.get(
                            1
                        ).formattedPrice
                } else {
                    skuDetailsInfo =
                        mEKENSkuDetail.productDetails!!.subscriptionOfferDetails?.get(0)!!.pricingPhases.pricingPhaseList.get(
                            0
                        ).formattedPrice
                }
            }
            trialDays = mEKENSkuDetail.trialDays
            serviceDuration = mEKENSkuDetail.serviceDuration
            cycleDays = mEKENSkuDetail.cycleDays
        } else if (isWx) {
            skuDetailsInfo = mEKENSkuDetail.price
            trialDays = mEKENSkuDetail.trialDays
            serviceDuration = mEKENSkuDetail.serviceDuration
            cycleDays = mEKENSkuDetail.cycleDays
        } else {
            trialDays = 0
            serviceDuration = 0
            cycleDays = 0
        }
        // Day counts are shown even when they are 0.
        serviceDayTV.text =
            serviceDuration.toString()
        cycleDay.text = cycleDays.toString()
        // Example: 365 days gives the type_180 title; 180 days or fewer gives the plain type
        // title.
        if (serviceDuration > 180) {
            planTitleTxt.text = getString(R.string.online_purchase_type_180)
        } else {
            planTitleTxt.text = getString(R.string.online_purchase_type)
        }
        // Any exception in this block leaves the price texts unchanged from the layout.
        try {
            // The result is not kept; the only effect is that an exception here skips the texts
            // below.
            CommentUtils.getCharByString(skuDetailsInfo).toString()
            // The introductory amount, the "1" and the "$1" are fixed values, not taken from the
            // offer.
            val FIRST_MONTH_PRICE = 30 //写死
            val IntroductoryPrice =
                String.format(getString(R.string.purchase_first_sale_price), FIRST_MONTH_PRICE)
            // Example: price "$9.99" with serviceDuration 30 gives the introductory text followed
            // by "$9.99/30" and the service-day string.
            purchasePrice.text =
                IntroductoryPrice + skuDetailsInfo + "/" + serviceDuration + getString(R.string.online_purchase_service_day)
            val purchase_first_month_price_fmt =
                String.format(getString(R.string.purchase_first_month_price), "1") //写死
            purchase_first_month_price.text = purchase_first_month_price_fmt
            purchase_first_month_price_text.text = "\$1"
        } catch (e: Exception) {
        }
        btnPurchase.text = getString(R.string.buy_now)
        // Both the button and the whole card start payment for this offer through goPay.
        btnPurchase.setOnClickListener { goPay(mEKENSkuDetail) }
        purchaseLayout.setOnClickListener { goPay(mEKENSkuDetail) } //多处触发购买
    }

    /**
     * Works in two modes. When the CloudStorage price and the offer's price2 are both non-empty,
     * it shows the two prices and the discount and returns early. Otherwise it shows the store
     * price, a plan title, an average price and trial-aware button text.
     */
    private fun setPurchaseView(
        mEKENSkuDetail: EKENSkuDetail,
        serviceDayTV: TextView,
        cycleDay: TextView,
        purchasePrice: TextView,
        lastPurchasePrice: TextView,
        discount: TextView,
        btnPurchase: Button,
        purchasePriceAverage: TextView,
        planTitleTxt: TextView,
        purchaseLayout: RelativeLayout,
        purchase_totle_price_ly: LinearLayout
    ) {
        var skuDetailsInfo = ""
        var trialDays = 0
        var serviceDuration = 0
        var cycleDays = 0
        // Any missing or empty price hides the two-price row and falls through to the normal mode
        // below.
        if (mCloudStorage == null || mCloudStorage!!.price == null || mCloudStorage!!.price!!.length <= 0 || mEKENSkuDetail.price2 == null || mEKENSkuDetail.price2!!.length <= 0) {
            purchase_totle_price_ly.visibility = 8
        } else {
            purchase_totle_price_ly.visibility = View.VISIBLE
            // price2 is split at its first "|": "19.99|9.99" shows "$19.99" and "$9.99". With no
            // "|", or "|" as the first character, both price texts keep their layout values.
            if (mEKENSkuDetail.price2!!.indexOf("|") > 0) {
                val priceStirng: String = mEKENSkuDetail.price2!!
                val priceIndex: Int = mEKENSkuDetail.price2!!.indexOf("|")
                val cloudStoragePrice: String? =
                    priceStirng.substring(0, priceIndex)
                val prodectPrice = mEKENSkuDetail.price2!!.substring(
                    mEKENSkuDetail.price2!!.indexOf("|") + 1,
                    mEKENSkuDetail.price2!!.length
                )
                purchasePrice.text = "$" + cloudStoragePrice
                lastPurchasePrice.text = "$" + prodectPrice
            }
            // Shows 100 minus the offer's discount; for example, a discount of 30 shows "70".
            discount.setText("" + (100 - mEKENSkuDetail.discount))
            // This mode has no WeChat branch and reads no trial days, so an offer with neither
            // SkuDetails nor ProductDetails keeps an empty price and 0 days.
            if (mEKENSkuDetail.skuDetails != null) {
                skuDetailsInfo = mEKENSkuDetail.skuDetails!!.price
                serviceDuration = mEKENSkuDetail.serviceDuration
                cycleDays = mEKENSkuDetail.cycleDays
            } else if (mEKENSkuDetail.productDetails != null) {
                // Same offer and phase choice as in setPurchaseFirstSaleView: second offer if
                // there are several, second phase if present.
                if (mEKENSkuDetail.productDetails!!.subscriptionOfferDetails?.size!! > 1) {
                    if (mEKENSkuDetail.productDetails!!.subscriptionOfferDetails?.get(
                            1
                        )!!.pricingPhases.pricingPhaseList.size > 1
                    ) {
                        skuDetailsInfo =
                            mEKENSkuDetail.productDetails!!.subscriptionOfferDetails?.get(1)!!.pricingPhases.pricingPhaseList.get(
                                1
                            ).formattedPrice
                    } else {
                        skuDetailsInfo =
                            mEKENSkuDetail.productDetails!!.subscriptionOfferDetails?.get(1)!!.pricingPhases.pricingPhaseList.get(
                                0
                            ).formattedPrice
                    }
                } else {
                    if (mEKENSkuDetail.productDetails!!.subscriptionOfferDetails?.get(
                            0
                        )!!.pricingPhases.pricingPhaseList.size > 1
                    ) {
                        skuDetailsInfo =
                            mEKENSkuDetail.productDetails!!.subscriptionOfferDetails?.get(0)!!.pricingPhases.pricingPhaseList.get(
                                1
                            ).formattedPrice
                    } else {
                        skuDetailsInfo =
                            mEKENSkuDetail.productDetails!!.subscriptionOfferDetails?.get(0)!!.pricingPhases.pricingPhaseList.get(
                                0
                            ).formattedPrice
                    }
                }
                serviceDuration = mEKENSkuDetail.serviceDuration
                cycleDays = mEKENSkuDetail.cycleDays
            }
            // Captured so the click handler below can choose between the two billing flows.
            val mSkuDetail = mEKENSkuDetail.skuDetails
            serviceDayTV.text = serviceDuration.toString()
            cycleDay.text = cycleDays.toString()
            try {
                val numStr: String = CommentUtils.getNumberByString(skuDetailsInfo).toString()
                val charStr: String = CommentUtils.getCharByString(skuDetailsInfo).toString()
                // The average is total divided by days, rounded by to3BigDecimal. If the rounded
                // value times the days falls below the total, it is raised by 0.001 until it no
                // longer does, then rounded again. Example: 10 over 30 days; if rounding gives
                // 0.333, then 9.99 < 10, so it steps to 0.334.
                var avg = EUtils.to3BigDecimal(numStr.toDouble() / serviceDuration.toDouble())
                val total = numStr.toDouble()
                if (avg * serviceDuration.toDouble() < total) {
                    do {
                        avg += 0.001
                    } while (avg * serviceDuration.toDouble() < total)
                    avg = EUtils.to3BigDecimal(avg)
                }
                // The computed number is put back into the store's price format, and the currency
                // characters taken from the price are put in front of it.
                val priceAssverage: String = CommentUtils.getReplacePrice(avg.toString(), skuDetailsInfo)
                val IntroductoryPrice = String.format(
                    getString(R.string.online_purchase_purchase_price_average), charStr + priceAssverage
                )
                purchasePriceAverage.text = IntroductoryPrice
            } catch (e: Exception) {
                purchasePriceAverage.visibility = View.GONE
            }
            // In this mode the button goes straight to Play Billing, bypassing goPay and WeChat,
            // and the card itself gets no click listener.
            btnPurchase.setOnClickListener {
                if (mSkuDetail != null) startBill(mSkuDetail) else startProductDetailsBill(
                    mEKENSkuDetail.productDetails
                )
            }
            // Returning here skips the plan title, the trial button text and the card click wiring
            // of the normal mode.
            return
        }

        // Normal mode uses the same price-source order as the first-sale view, including the
        // CloudStorage trial fallback on the SkuDetails path only.
        if (mEKENSkuDetail.skuDetails != null) {
            skuDetailsInfo = mEKENSkuDetail.skuDetails!!.price
            trialDays = if (mEKENSkuDetail.trialDays == 0 && mCloudStorage != null) {
                mCloudStorage!!.trialDays
            } else {
                mEKENSkuDetail.trialDays
            }
            serviceDuration = mEKENSkuDetail.serviceDuration
            cycleDays = mEKENSkuDetail.cycleDays
        } else if (mEKENSkuDetail.productDetails != null) {
            if (mEKENSkuDetail.productDetails!!.subscriptionOfferDetails?.size!! > 1) {
                if (mEKENSkuDetail.productDetails!!.subscriptionOfferDetails?.get(
                        1
                    )!!.pricingPhases.pricingPhaseList.size > 1
                ) {
                    skuDetailsInfo =
                        mEKENSkuDetail.productDetails!!.subscriptionOfferDetails?.get(1)!!.pricingPhases.pricingPhaseList.get(
                            1
                        ).formattedPrice
                } else {
                    skuDetailsInfo =
                        mEKENSkuDetail.productDetails!!.subscriptionOfferDetails?.get(1)!!.pricingPhases.pricingPhaseList.get(
                            0
                        ).formattedPrice
                }
            } else {
                if (mEKENSkuDetail.productDetails!!.subscriptionOfferDetails?.get(
                        0
                    )!!.pricingPhases.pricingPhaseList.size > 1
                ) {
                    skuDetailsInfo =
                        mEKENSkuDetail.productDetails!!.subscriptionOfferDetails?.get(0)!!.pricingPhases.pricingPhaseList.get(
                            1
                        ).formattedPrice
                } else {
                    skuDetailsInfo =
                        mEKENSkuDetail.productDetails!!.subscriptionOfferDetails?.get(0)!!.pricingPhases.pricingPhaseList.get(
                            0
                        ).formattedPrice
                }
            }
            trialDays = mEKENSkuDetail.trialDays
            serviceDuration = mEKENSkuDetail.serviceDuration
            cycleDays = mEKENSkuDetail.cycleDays
        } else if (isWx) {
            skuDetailsInfo = mEKENSkuDetail.price
            trialDays = mEKENSkuDetail.trialDays
            serviceDuration = mEKENSkuDetail.serviceDuration
            cycleDays = mEKENSkuDetail.cycleDays
        }
        serviceDayTV.text =
            serviceDuration.toString()
        cycleDay.text = cycleDays.toString()
        // Title ranges by serviceDuration: above 180, 91 to 180, 31 to 90, and 30 or fewer; for
        // example, 90 days falls in the 31 to 90 range.
        if (serviceDuration > 180) {
            planTitleTxt.text = getString(R.string.online_purchase_type)
            getString(R.string.time_one_year)
        } else if (serviceDuration > 90) {
            planTitleTxt.text = getString(R.string.online_purchase_type_180)
            val FIRST_MONTH_PRICE = "6"
            String.format(getString(R.string.time_month), FIRST_MONTH_PRICE)
        } else if (serviceDuration > 30) {
            planTitleTxt.text = getString(R.string.online_purchase_type_90)
            val FIRST_MONTH_PRICE = "3"
            String.format(getString(R.string.time_month), FIRST_MONTH_PRICE)
        } else {
            planTitleTxt.text = getString(R.string.online_purchase_type_30)
            getString(R.string.time_one_month)
        }
        // Shows the raw store or WeChat price string, for example "$9.99".
        purchasePrice.text = skuDetailsInfo
        try {
            val numStr: String = CommentUtils.getNumberByString(skuDetailsInfo).toString()
            val charStr: String = CommentUtils.getCharByString(skuDetailsInfo).toString()
            // Same rounding-up average as in the discount mode above.
            var avg = EUtils.to3BigDecimal(numStr.toDouble() / serviceDuration.toDouble())
            val total = numStr.toDouble()
            if (avg * serviceDuration.toDouble() < total) {
                do {
                    avg += 0.001
                } while (avg * serviceDuration.toDouble() < total)
                avg = EUtils.to3BigDecimal(avg)
            }
            val priceAssverage: String = CommentUtils.getReplacePrice(avg.toString(), skuDetailsInfo)
            val IntroductoryPrice = String.format(
                getString(R.string.online_purchase_purchase_price_average), charStr + priceAssverage
            )
            purchasePriceAverage.text = IntroductoryPrice
        } catch (e: Exception) {
            purchasePriceAverage.visibility = View.GONE
        }
        // WeChat hides the shared content layout, not only this card, so it is hidden once any
        // card is drawn.
        if (isWx) {
            btnPurchase.text = getString(R.string.dialog_buy) //微信支付隐藏还款说明
            findViewById<LinearLayout>(R.id.online_purchase_conten_layout).visibility =
                View.GONE
        } else {
            // Example: trialDays 7 is formatted into the trial button text; 0 or less shows the
            // plain purchase text.
            if (trialDays <= 0) {
                btnPurchase.text = getString(R.string.purchase_txt)
            } else {
                btnPurchase.text =
                    String.format(getString(R.string.online_purchase_btn_purchase), trialDays)
            }
        }
        // Both the button and the card route through goPay, so WeChat or Play Billing is chosen at
        // tap time.
        btnPurchase.setOnClickListener { goPay(mEKENSkuDetail) }
        purchaseLayout.setOnClickListener { goPay(mEKENSkuDetail) } //多处触发购买
    }

    /**
     * WeChat is chosen whenever isWx is set, whatever store details the offer has; otherwise
     * SkuDetails are preferred over ProductDetails.
     */
    fun goPay(mEKENSkuDetail: EKENSkuDetail) {
        val skuDetails: SkuDetails? = mEKENSkuDetail.skuDetails
        if (isWx) {
            startWxPay(mEKENSkuDetail)
        } else {
            if (skuDetails != null) startBill(skuDetails) else startProductDetailsBill(
                mEKENSkuDetail.productDetails
            )
        }
    }

    /**
     * Requests a WeChat order for the offer's osPayId and the device serial. Payment starts only
     * when the reply is a JSON object with resultCode 0 and a content object holding prepay_id;
     * any other reply ends after the dialog closes. This screen reacts to the outcome only through
     * the ACTION_WXPAY_STATE broadcast.
     */
    fun startWxPay(mEKENSkuDetail: EKENSkuDetail) {
        if (weChartPay != null) {
            ProgressDialogForPayment.showProgressDialog(this, R.string.loading)
            val produce_ID = mEKENSkuDetail.osPayId
            val device_sn = mDevice.sn
            RequestManager.getInstance()
                .getWXorder(this, produce_ID, device_sn, object : RequestCallBack {
                    override fun onResult(res: Int, data: Any?) {
                        // The dialog is closed before the reply is inspected, so it also closes on
                        // failed replies.
                        runOnUiThread { ProgressDialogForPayment.closeProgressDialog() }
                        if (res == 0) {
                            val statusCode: JSONObject = data as JSONObject
                            if (statusCode.has("resultCode")) {
                                try {
                                    if (statusCode.getInt("resultCode") == 0) {
                                        if (statusCode.has("content")) {
                                            val content: JSONObject =
                                                statusCode.get("content") as JSONObject
                                            if (content.has("prepay_id")) {
                                                val orderId: String =
                                                    content.get("prepay_id").toString()
                                                // The prepay id goes to WeChartPay together with the
                                                // api created in initData.
                                                if (weChartPay != null) weChartPay!!.payByOrderId(
                                                    orderId,
                                                    api
                                                )
                                            }
                                        }
                                    }
                                } catch (e: JSONException) {
                                }
                            }
                        }
                    }
                })
        }
    }

    /**
     * Blocks a new purchase when the device already shows subscription status 1 with a non-empty
     * subscription ID. Otherwise it stores {"deviceSN", "sku"} under
     * "LAST_START_PURCHASE_INFO_NEW_" plus the serial, then starts the presenter's billing flow
     * with the loading source.
     */
    fun startBill(mSkuDetail: SkuDetails) {
        if (mDevice.subscriptionStatus == 1 && !TextUtils.isEmpty(mDevice.subscriptionID)) {
            Toast.makeText(this, R.string.cloud_service_purchased, Toast.LENGTH_LONG).show()
        } else if (mBillingInAPPPresenter != null) {
            val mLastStartPurchaseInfo = JSONObject()
            mLastStartPurchaseInfo.put("deviceSN", mDevice.sn)
            mLastStartPurchaseInfo.put(
                "sku",
                mSkuDetail.sku
            )
            // Written before the flow starts, so the stored record already names this device and
            // SKU while the flow runs.
            PreferencesUtils.saveValue(
                this,
                "LAST_START_PURCHASE_INFO_NEW_" + mDevice.sn,
                mLastStartPurchaseInfo.toString()
            )
            mBillingInAPPPresenter!!.startBillingFlow(this, mSkuDetail, source)
        }
    }

    /**
     * Same guard and stored record as startBill, with the productId stored under the "sku" key; a
     * null productDetails throws at the !! once the guard lets the call through.
     */
    fun startProductDetailsBill(productDetails: ProductDetails?) {
        if (mDevice.subscriptionStatus == 1 && !TextUtils.isEmpty(mDevice.subscriptionID)) {
            Toast.makeText(this, R.string.cloud_service_purchased, Toast.LENGTH_LONG).show()
        } else if (mBillingInAPPPresenter != null) {
            val mLastStartPurchaseInfo = JSONObject()
            mLastStartPurchaseInfo.put("deviceSN", mDevice.sn)
            mLastStartPurchaseInfo.put(
                "sku",
                productDetails!!.productId
            )
            PreferencesUtils.saveValue(
                this,
                "LAST_START_PURCHASE_INFO_NEW_" + mDevice.sn,
                mLastStartPurchaseInfo.toString()
            )
            mBillingInAPPPresenter!!.startProductDetailsBillingFlow(this, productDetails, source)
        }
    }

    /**
     * The WeChat path unregisters the receiver it registered in initData; otherwise the presenter
     * is released. Only one of the two cleanups runs, matching what initData set up.
     */
    protected override fun onDestroy() {
        super.onDestroy()
        if (isWx) {
            unregisterReceiver(mSetPropertyBroadcastReceiver)
        } else {
            if (mBillingInAPPPresenter != null) {
                mBillingInAPPPresenter!!.destroyPurchasePresenter()
            }
        }
    }

    /**
     * Listens only for the WeChat pay-state action; it is paired with the unregister in onDestroy.
     */
    fun registerReceiver() {
        val myIntentFilter = IntentFilter()
        myIntentFilter.addAction(DoorbellApplication.ACTION_WXPAY_STATE)
        registerReceiver(mSetPropertyBroadcastReceiver, myIntentFilter)
    }

    /**
     * payState 1 counts as success and closes the earlier screens and this one; any other value,
     * including 0 when the extra is missing, shows the failure toast and keeps the screen open.
     */
    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == DoorbellApplication.ACTION_WXPAY_STATE) {
                val payState =
                    intent.getIntExtra("payState", 0)
                if (payState == 1) {
                    Toast.makeText(
                        this@PurchaseOnlineActivity,
                        R.string.successful_purchase,
                        Toast.LENGTH_SHORT
                    ).show()
                    ActManager.getActManager().finishActivity(
                        HistoricalVideosForPlayOnlineJs2::class.java
                    )
                    ActManager.getActManager().finishActivity(HistoricalVideosForPlayOnline::class.java)
                    ActManager.getActManager().finishActivity(CustomerServiceCenter::class.java)
                    ActManager.getActManager().finishActivity(DeviceSettingActivity::class.java)
                    finish()
                } else {
                    Toast.makeText(
                        this@PurchaseOnlineActivity,
                        R.string.failed_purchase,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }
}

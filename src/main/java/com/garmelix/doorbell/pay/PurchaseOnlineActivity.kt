/*
 * Shows the subscription plans that can be bought for one device and starts the purchase of the
 * plan the user taps. onCreate picks one of three layouts from the intent. loadIntentData then
 * picks one source for the plans: a cloud storage order, trial segments passed in the intent, or a
 * presenter request. Plans come back through billingListener, are filtered into skuDetailsList,
 * and are drawn by showPlanLayout or showCompactPlans. Their bind methods attach click handlers
 * that reach the presenter's launch methods. A pay result code of 100, or a broadcast with
 * payState 1, closes the same four screens and finishes this one.
 */
package com.garmelix.doorbell.pay

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import app.billing.DevicesPresenter2
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.SkuDetails
import com.dravivia.garmelix.R
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.activity.DeviceSettingActivity
import com.garmelix.doorbell.activity.HistoricalVideosForPlayOnline
import com.garmelix.doorbell.activity.HistoricalVideosForPlayOnlineJs2
import com.garmelix.doorbell.bean.Device
import com.garmelix.doorbell.widget.ProgressDialogs
import com.garmelix.doorbell.widget.ToastUtils
import com.garmelix.onlinehelp.bean.CloudStorage
import com.garmelix.onlinehelp.views.CustomerServiceCenter
import org.json.JSONObject
import sku.list.CloudSegment
import sku.list.SkuItem
import app.util.ActivityStack
import app.util.AppUtils
import app.util.BaseActivity
import app.util.DebugLog
import app.util.PreferenceUtils
import app.util.ScreenUtils
import java.util.Objects
import kotlin.random.Random

/**
 * The layout must be set in onCreate before loadIntentData runs, because that method and the draw
 * methods look views up by id. mDevice is read by onStop and onDestroy, and it is assigned at the
 * start of loadIntentData.
 */
class PurchaseOnlineActivity : BaseActivity() {
    /**
     * Created in loadIntentData only past the no-service check, so it stays null on that path.
     * onDestroy and the two purchase launchers check it before use, while the request methods
     * dereference it with !! and must run after it is set.
     */
    var purchaseManager: DevicesPresenter2? = null
        private set
    /**
     * Read from the DEVICE_EXTRA parcelable; loadIntentData throws if the extra is missing. Its sn
     * keys the stored order info and every logged event. Its subscriptionStatus and subscriptionID
     * decide whether a new purchase is refused.
     */
    lateinit var mDevice: Device
    /**
     * Set in onCreate from the cloudStorage extra. When present, loadIntentData takes the cloud
     * storage order path, a non-empty firstPrice switches to the first-sale layout, and its
     * trialDays fills in when a SkuDetails plan reports zero trial days.
     */
    private var cloudStorage: CloudStorage? = null
    /**
     * True when the DEVICE_ITEM_PURCHASE extra is set. It selects which per-user counters (Item or
     * History) are bumped on entry and on each purchase tap. With no trial segments it also picks
     * requestTrialSubscription over requestPurchaseList.
     */
    private var itemPurchase = false
    /**
     * From the DEVICE_FARMILY_PURCHASE extra. It selects the activity_purchase_all_online2 layout.
     * In bindPlanViews it divides the per-day average by 9 and renders that average through
     * setPriceText.
     */
    private var familyPurchase = false
    /**
     * Passed unchanged to the presenter's launch methods. loadIntentData sets 1 for a cloud
     * storage order, 2 for intent trial segments and 4 for a device-item purchase without
     * segments; otherwise it stays 0.
     */
    private var purchaseMode = 0
    /**
     * Turned on only when trial segments arrived and DoorbellApplication.isWifiConnected is true.
     * On that path the list is drawn straight from trialSkus, results arrive through payReceiver,
     * and onDestroy unregisters that receiver instead of disconnecting billing.
     */
    private var newBillingApi = false
    /**
     * False only when cloudStorage has a non-empty firstPrice. True routes every redraw to
     * showPlanLayout and false to showCompactPlans, each of which looks up its own layout's view
     * ids.
     */
    private var standardLayout = true
    /**
     * Prefix for the preference keys of the entry and tap counters; read from login_username in
     * loadIntentData.
     */
    private var loginUsername = ""
    /**
     * Registered in registerActionReceiver only on the newBillingApi path and unregistered in
     * onDestroy under the same flag, so register and unregister stay paired.
     */
    private val payReceiver = SetPropertyBroadcastReceiver()
    /**
     * Filled from the SKU_TRIAL_DETAILS_FROM_SERVER segments in loadIntentData. It is handed to
     * setupPayList, or drawn directly when newBillingApi is true.
     */
    private val trialSkus: MutableList<SkuItem> = ArrayList()
    /**
     * The plans currently drawn. The draw methods read it by index and handle only sizes 1 to 3
     * (standard) or 1 to 2 (compact); any other size leaves the plan views as they were. It may be
     * reassigned to trialSkus or to a freshly filtered list, so it is not always the same list
     * object.
     */
    var skuDetailsList: MutableList<SkuItem> = ArrayList()


    /**
     * Asks the presenter for the expanded purchase flow. The callback dismisses the progress
     * dialog. On code 100 it finishes HistoricalVideosForPlayOnlineJs2,
     * HistoricalVideosForPlayOnline, CustomerServiceCenter and DeviceSettingActivity through
     * ActivityStack, then finishes this screen; any other code only dismisses the dialog.
     */
    private fun requestTrialSubscription() {
        purchaseManager!!.showExpandPurchase(this, billingListener, object : DevicesPresenter2.PayResultCallback {
            override fun onPayResult(payResult: Int, obj: Objects?) {
                // runOnUiThread runs the block at once when already on the main thread and posts
                // it otherwise, so the callback may be delivered on any thread.
                runOnUiThread { ProgressDialogs.dismiss() }
                if (payResult == 100) {
                    ActivityStack.getInstance().finishActivity(HistoricalVideosForPlayOnlineJs2::class.java)
                    ActivityStack.getInstance().finishActivity(HistoricalVideosForPlayOnline::class.java)
                    ActivityStack.getInstance().finishActivity(CustomerServiceCenter::class.java)
                    ActivityStack.getInstance().finishActivity(DeviceSettingActivity::class.java)
                    finish()
                }
            }
        })
    }

    /**
     * Used when no trial segments came in and itemPurchase is false. The pay callback is handled
     * as in requestTrialSubscription, and plan lists come back through billingListener.
     */
    private fun requestPurchaseList() {
        purchaseManager!!.showDevicePay(this, billingListener, object : DevicesPresenter2.PayResultCallback {
            override fun onPayResult(payResult: Int, obj: Objects?) {
                runOnUiThread { ProgressDialogs.dismiss() }
                if (payResult == 100) {
                    ActivityStack.getInstance().finishActivity(HistoricalVideosForPlayOnlineJs2::class.java)
                    ActivityStack.getInstance().finishActivity(HistoricalVideosForPlayOnline::class.java)
                    ActivityStack.getInstance().finishActivity(CustomerServiceCenter::class.java)
                    ActivityStack.getInstance().finishActivity(DeviceSettingActivity::class.java)
                    finish()
                }
            }
        })
    }

    /**
     * Passes the intent trial segments to setupPayList so the presenter can resolve them. Resolved
     * plans come back through billingListener, and code 100 from the pay callback closes the
     * purchase flow.
     */
    private fun requestTrialSkus() {
        purchaseManager!!.setupPayList(this, trialSkus, billingListener, object : DevicesPresenter2.PayResultCallback {
            override fun onPayResult(payResult: Int, obj: Objects?) {
                runOnUiThread { ProgressDialogs.dismiss() }
                if (payResult == 100) {
                    ActivityStack.getInstance().finishActivity(HistoricalVideosForPlayOnlineJs2::class.java)
                    ActivityStack.getInstance().finishActivity(HistoricalVideosForPlayOnline::class.java)
                    ActivityStack.getInstance().finishActivity(CustomerServiceCenter::class.java)
                    ActivityStack.getInstance().finishActivity(DeviceSettingActivity::class.java)
                    finish()
                }
            }
        })
    }

    /**
     * One listener shared by all four request methods. onSkuDetails and onProductsLoaded both
     * refill skuDetailsList and redraw with the layout chosen by isStandardLayout; onServiceInfo
     * and onPopupConfig ignore their input.
     */
    private val billingListener: DevicesPresenter2.DevicesView = object : DevicesPresenter2.DevicesView {
        override fun onServiceInfo(currentSkuDetail: String, cloudPlan: Int, pushPlan: Int, cloudOrderStatus: Int, pushOrderStatus: Int) {}
        override fun onResult(resultCode: Int, obj: List<SkuItem>?) {
            runOnUiThread { ProgressDialogs.dismiss() }
            // Code 100 closes the same four screens as the pay callbacks. Code 101 reveals the
            // online_purchase_f view, and any other code does nothing beyond dismissing the
            // dialog.
            if (resultCode == 100) {
                ActivityStack.getInstance().finishActivity(HistoricalVideosForPlayOnlineJs2::class.java)
                ActivityStack.getInstance().finishActivity(HistoricalVideosForPlayOnline::class.java)
                ActivityStack.getInstance().finishActivity(CustomerServiceCenter::class.java)
                ActivityStack.getInstance().finishActivity(DeviceSettingActivity::class.java)
                finish()
            } else if (resultCode == 101) {
                runOnUiThread { findViewById<TextView>(R.id.online_purchase_f).visibility = View.VISIBLE }
            }
        }

        override fun onSkuDetails(resultCode: Int, skuDetailsInfo: List<SkuItem>?) {
            runOnUiThread { ProgressDialogs.dismiss() }
            // Both presenter calls run before the list is touched, whatever the result code.
            purchaseManager!!.reportUnconfirmedPurchase()
            purchaseManager!!.queryPurchases("subs")
            // The list is emptied even when resultCode is not 0 or the input is null, and in that
            // case no redraw follows, so the cards keep what they showed before. If skuDetailsList
            // currently refers to trialSkus, this also empties trialSkus.
            skuDetailsList.clear()
            if (resultCode == 0) {
                if (skuDetailsInfo != null) {
                    try {
                        // An exception from the cast or the copy is swallowed, leaving the list
                        // empty, and the redraw below still runs on the empty list.
                        val list = skuDetailsInfo as MutableList<SkuItem>
                        skuDetailsList.addAll(list)
                    } catch (e: Exception) {
                    }
                    if (isStandardLayout()) {
                        showPlanLayout()
                    } else {
                        showCompactPlans()
                    }
                }
            }
        }


        // Builds the shown list from the server products. It drops any product that matches a
        // device's subscription, then keeps at most one product per type group (other, 1, 2, 3),
        // choosing at random when a group holds several. The result has 0 to 4 items, ordered
        // other, type 1, type 2, type 3. An exception anywhere inside keeps the previous
        // skuDetailsList, and the redraw runs either way.
        override fun onProductsLoaded(mSkuDetailsFromServer: List<SkuItem>, hasBillingSupport: Boolean) {
            try {
                // 直接使用原始SkuItem列表进行处理，但需要类型转换
                mSkuDetailsFromServer as MutableList<SkuItem>

                val filteredResults: MutableList<SkuItem> = ArrayList()
                var currentSubscriptionId = ""

                // Subscribed products are removed only when hasBillingSupport is true and the
                // application's device list is non-empty.
                val deviceList = DoorbellApplication.deviceList
                if (deviceList != null && deviceList.size > 0 && hasBillingSupport) {
                    for (i in deviceList.indices) {
                        val subsID = deviceList[i].subscriptionID
                        if (!TextUtils.isEmpty(subsID)) {
                            val deviceSku = SkuItem()
                            deviceSku.skuId=(subsID)
                            // 从原始列表中移除匹配的项
                            mSkuDetailsFromServer.remove(deviceSku)
                            currentSubscriptionId = subsID
                        }
                    }
                }

                // Only when DebugLog.DEBUG_ENABLED is set and every product was removed: a
                // placeholder carrying currentSubscriptionId is added so exactly one plan reaches
                // the draw methods.
                if (mSkuDetailsFromServer.size == 0 && DebugLog.DEBUG_ENABLED) {
                    val item = SkuItem()
                    item.skuId=(currentSubscriptionId)
                    mSkuDetailsFromServer.add(item)
                }

                if (mSkuDetailsFromServer.isNotEmpty()) {
                    val skuDetailNormal: MutableList<SkuItem> = ArrayList()
                    val skuDetailFamily1: MutableList<SkuItem> = ArrayList()
                    val skuDetailFamily2: MutableList<SkuItem> = ArrayList()
                    val skuDetailFamily3: MutableList<SkuItem> = ArrayList()

                    // Types 1, 2 and 3 go to their own groups. Every other type value, including 0
                    // and negatives, goes to skuDetailNormal.
                    for (i in mSkuDetailsFromServer.indices) {
                        if (mSkuDetailsFromServer[i].type == 1) {
                            skuDetailFamily1.add(mSkuDetailsFromServer[i])
                        } else if (mSkuDetailsFromServer[i].type == 2) {
                            skuDetailFamily2.add(mSkuDetailsFromServer[i])
                        } else if (mSkuDetailsFromServer[i].type == 3) {
                            skuDetailFamily3.add(mSkuDetailsFromServer[i])
                        } else {
                            skuDetailNormal.add(mSkuDetailsFromServer[i])
                        }
                    }

                    // 每种类型只有一个时直接使用，多个时随机选一个
                    when {
                        skuDetailNormal.size == 1 -> {
                            filteredResults.add(skuDetailNormal[0])
                        }
                        // Example: with three products in a group, indexRange is 0..2 and one of
                        // the three is picked anew each time the list loads, so the plan shown for
                        // that group can differ between visits. An empty group adds nothing.
                        skuDetailNormal.size > 1 -> {
                            val indexRange = 0 until skuDetailNormal.size
                            filteredResults.add(skuDetailNormal[indexRange.random(Random)])
                        }
                    }

                    when {
                        skuDetailFamily1.size == 1 -> {
                            filteredResults.add(skuDetailFamily1[0])
                        }
                        skuDetailFamily1.size > 1 -> {
                            val indexRange = 0 until skuDetailFamily1.size
                            filteredResults.add(skuDetailFamily1[indexRange.random(Random)])
                        }
                    }

                    when {
                        skuDetailFamily2.size == 1 -> {
                            filteredResults.add(skuDetailFamily2[0])
                        }
                        skuDetailFamily2.size > 1 -> {
                            val indexRange = 0 until skuDetailFamily2.size
                            filteredResults.add(skuDetailFamily2[indexRange.random(Random)])
                        }
                    }

                    when {
                        skuDetailFamily3.size == 1 -> {
                            filteredResults.add(skuDetailFamily3[0])
                        }
                        skuDetailFamily3.size > 1 -> {
                            val indexRange = 0 until skuDetailFamily3.size
                            filteredResults.add(skuDetailFamily3[indexRange.random(Random)])
                        }
                    }
                }

                // Reached only when every step above succeeded. The new list object also ends any
                // sharing with trialSkus.
                skuDetailsList = filteredResults
            } catch (e: Exception) {
            }
            // Runs even after an exception and redraws from whatever skuDetailsList holds at that
            // point.
            if (isStandardLayout()) {
                showPlanLayout()
            } else {
                showCompactPlans()
            }
        }

        override fun onPopupConfig(closeDelay: Int, bubbleType: Int) {}
    }

    /**
     * Fills one card of the first-sale layout. The price string comes from SkuDetails.price, from
     * the chosen ProductDetails offer phase, or from SkuItem.price when newBillingApi is set. If
     * none applies, the price stays empty and both day counts stay 0. The button and the whole
     * card both call purchaseSku with the parsed price and symbol.
     */
    private fun bindFirstSaleView(mEKENSkuDetail: SkuItem,
                                  serviceText: TextView,
                                  cycleDayTv: TextView,
                                  purchaseItemPriceTv: TextView,
                                  purchaseBtn: Button,
                                  title: TextView,
                                  purchaseFsPriceTv: TextView,
                                  purchaseFsPriceNumTv: TextView,
                                  layoutPurchase: RelativeLayout) {
        var serviceDays = 0
        var cycleDays = 0
        var currencyWithPrice = ""

        if (mEKENSkuDetail.skuDetails != null) {
            val skuDetails = mEKENSkuDetail.skuDetails!!
            currencyWithPrice = skuDetails.price
            if (mEKENSkuDetail.trialDays == 0 && cloudStorage != null) {
                cloudStorage!!.trialDays
            } else {
                mEKENSkuDetail.trialDays
            }
            serviceDays = mEKENSkuDetail.serviceDays
            cycleDays = mEKENSkuDetail.cycleDays
        } else if (mEKENSkuDetail.productDetails != null) {
            val productDetails = mEKENSkuDetail.productDetails!!
            // Takes the second subscription offer when there are several, else the first. Within
            // it, it takes the second pricing phase when there are several, else the first.
            // Example: offers [A, B], where B has phases [p0, p1], gives the formattedPrice of B's
            // p1.
            val offers = productDetails.subscriptionOfferDetails!![if (productDetails.subscriptionOfferDetails!!.size > 1) 1 else 0].pricingPhases.pricingPhaseList
            currencyWithPrice = offers[if (offers.size > 1) 1 else 0].formattedPrice
            mEKENSkuDetail.trialDays
            serviceDays = mEKENSkuDetail.serviceDays
            cycleDays = mEKENSkuDetail.cycleDays
        } else if (newBillingApi) {
            currencyWithPrice = mEKENSkuDetail.price
            mEKENSkuDetail.trialDays
            serviceDays = mEKENSkuDetail.serviceDays
            cycleDays = mEKENSkuDetail.cycleDays
        }

        serviceText.text = serviceDays.toString()
        cycleDayTv.text = cycleDays.toString()

        // Only two titles here: more than 180 days gives online_purchase_type, and anything else,
        // including 0, gives online_purchase_type_180.
        if (serviceDays > 180) {
            title.text = getString(R.string.online_purchase_type)
        } else {
            title.text = getString(R.string.online_purchase_type_180)
        }
        var finalPrice = ""
        var currencySymbol = ""
        try{
        // If either helper throws, finalPrice and currencySymbol keep their initial values, and
        // those are what the click handlers pass on. The price text below is then left unset.
        finalPrice = AppUtils.normalizeDecimal(currencyWithPrice).toString()
        currencySymbol = AppUtils.stripNumbers(currencyWithPrice).toString()

        // The format argument 30 and the 0.1 amount are fixed here rather than taken from the
        // plan.
        val formattedFs = String.format(getString(R.string.purchase_first_sale_price), 30)
        purchaseItemPriceTv.text = formattedFs + currencyWithPrice + "/" + serviceDays + getString(R.string.online_purchase_service_day)

        val firstMonthPrice = String.format(getString(R.string.purchase_first_month_price), "0.1")
        purchaseFsPriceTv.text = firstMonthPrice
        purchaseFsPriceNumTv.text ="$0.1"}
        catch (ex:Exception){

        }
        purchaseBtn.text = getString(R.string.buy_now)

        // The lambdas capture finalPrice and currencySymbol as they stand once this method
        // returns.
        purchaseBtn.setOnClickListener {
            purchaseSku(mEKENSkuDetail, finalPrice, currencySymbol)
        }

        // The whole card is a second click target with the same effect as the button.
        layoutPurchase.setOnClickListener {
            purchaseSku(mEKENSkuDetail, finalPrice, currencySymbol)
        }
    }

    /**
     * Fills one card of the standard or family layout and wires its two click targets. A non-empty
     * priceRange selects the discount variant: struck original, discounted total and discount
     * figure. Otherwise the plain variant shows the single price, the first-sale text and a
     * trial-dependent button label. Both variants compute a per-day average from the parsed price
     * and hide the average view when parsing fails.
     */
    private fun bindPlanViews(mEKENSkuDetail: SkuItem,
                              serviceText: TextView,
                              cycleDayTv: TextView,
                              purchaseItemPriceTv: TextView,
                              purchaseTotalPriceTv: TextView,
                              mDiscountItemTv: TextView,
                              purchaseBtn: Button,
                              purchasePriceAverageTv: TextView,
                              title: TextView,
                              layoutPurchase: RelativeLayout,
                              layoutPurchaseTotle: LinearLayout,
                              firstSaleTv: TextView,
                              firstSaleDayTv: TextView,
                              firstSaleDisTv: TextView) {

        // Reset to visible first, because the same views are rebound on every redraw and later
        // branches may hide them.
        firstSaleDayTv.visibility = View.VISIBLE
        firstSaleDisTv.visibility = View.VISIBLE
        purchasePriceAverageTv.visibility = View.VISIBLE

        // 检查是否有价格范围
        val priceRange = mEKENSkuDetail.priceRange
        if (priceRange != null && priceRange.isNotEmpty()) {
            // 显示带折扣的布局
            layoutPurchaseTotle.visibility = View.VISIBLE
            firstSaleTv.visibility = View.GONE
            purchaseItemPriceTv.visibility = View.VISIBLE

            // 解析价格范围
            if (priceRange.indexOf("|") > 0) {
                val priceOriginal = priceRange.substring(0, priceRange.indexOf("|"))
                val priceDiscounted = priceRange.substring(priceRange.indexOf("|") + 1, priceRange.length)
                purchaseItemPriceTv.text = "$$priceOriginal"
                purchaseTotalPriceTv.text = "$$priceDiscounted"

                // 设置删除线效果
                purchaseItemPriceTv.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            }
            // Shows 100 minus discount; for example, discount 70 shows 30.
            mDiscountItemTv.text = (100 - mEKENSkuDetail.discount).toString()

            // 获取货币信息
            var currencyWithPrice = ""
            var serviceDays = 0
            var cycleDays = 0

            // Price source order is SkuDetails, then the chosen ProductDetails offer phase, then
            // SkuItem.price. Any exception clears the price, which makes the average parsing below
            // fail and hides the average view.
            try {
                if (mEKENSkuDetail.skuDetails != null) {
                    val skuDetails = mEKENSkuDetail.skuDetails!!
                    currencyWithPrice = skuDetails.price
                    serviceDays = mEKENSkuDetail.serviceDays
                    cycleDays = mEKENSkuDetail.cycleDays
                } else if (mEKENSkuDetail.productDetails != null) {
                    try {
                        val productDetails = mEKENSkuDetail.productDetails!!
                        val offers = productDetails.subscriptionOfferDetails!![if (productDetails.subscriptionOfferDetails!!.size > 1) 1 else 0].pricingPhases.pricingPhaseList
                        currencyWithPrice = offers[if (offers.size > 1) 1 else 0].formattedPrice
                    } catch (e: Exception) {
                        currencyWithPrice = ""
                    }
                    serviceDays = mEKENSkuDetail.serviceDays
                    cycleDays = mEKENSkuDetail.cycleDays
                } else {
                    currencyWithPrice = mEKENSkuDetail.price
                    serviceDays = mEKENSkuDetail.serviceDays
                    cycleDays = mEKENSkuDetail.cycleDays
                }
            } catch (e: Exception) {
                currencyWithPrice = ""
            }

            // 设置服务信息
            val mSkuDetail: SkuDetails? = mEKENSkuDetail.skuDetails
            serviceText.text = serviceDays.toString()
            cycleDayTv.text = cycleDays.toString()

            // Example: 365 days gives online_purchase_type, 180 gives _180, 90 gives _90, and 30
            // or fewer give _30. Each threshold is exclusive.
            if (serviceDays > 180) {
                title.text = getString(R.string.online_purchase_type)
            } else if (serviceDays > 90) {
                title.text = getString(R.string.online_purchase_type_180)
            } else if (serviceDays > 30) {
                title.text = getString(R.string.online_purchase_type_90)
            } else {
                title.text = getString(R.string.online_purchase_type_30)
            }
            // The numeric and symbol parts parsed from the price. The click handlers capture them,
            // so a parse failure passes their initial values to the launchers.
            var currencyUnitL = ""
            var currencySymbolL = ""

            // 计算并显示平均价格
            try {

                currencyUnitL = AppUtils.normalizeDecimal(currencyWithPrice).toString()
                currencySymbolL = AppUtils.stripNumbers(currencyWithPrice).toString()

                val averagePrice = currencyUnitL.toDouble() / serviceDays.toDouble()
                var roundedAveragePrice = ToastUtils.roundPrice(averagePrice)
                val originalPriceValue = currencyUnitL.toDouble()

                // 确保计算出的总价不小于原价
                if ((roundedAveragePrice * serviceDays.toDouble()) < originalPriceValue) {
                    // Example: a price of 10.00 over 30 days gives 0.3333. If roundPrice returns
                    // 0.33, then 0.33*30 = 9.9 is below 10, so the loop steps 0.331, 0.332, 0.333
                    // (9.99) and stops at 0.334 (10.02), which roundPrice rounds again. Before
                    // that final rounding, the per-day figure times the days is never below the
                    // full price.
                    do {
                        roundedAveragePrice += 0.001
                    } while ((roundedAveragePrice * serviceDays.toDouble()) < originalPriceValue)
                    roundedAveragePrice = ToastUtils.roundPrice(roundedAveragePrice)
                }

                // 格式化价格字符串
                val priceStr = roundedAveragePrice.toString()
                // fixDecimalSeparator receives the original price text along with the number
                // string, so the average is formatted against the price as shown.
                val formattedPrice = AppUtils.fixDecimalSeparator(priceStr, currencyWithPrice)

                // 显示平均价格
                val averagePriceText = String.format(getString(R.string.online_purchase_purchase_price_average), currencySymbolL + formattedPrice)
                purchasePriceAverageTv.text = averagePriceText
            } catch (ex: Exception) {
                // Any parse or format failure hides only the average; the card and its click
                // handlers are still bound.
                purchasePriceAverageTv.visibility = View.GONE
            }

            // 设置点击事件
            purchaseBtn.setOnClickListener {
                if (mSkuDetail != null) {
                    purchaseWithSkuDetails(mSkuDetail, currencyUnitL, currencySymbolL)
                } else {
                    if (mEKENSkuDetail.productDetails != null) {
                        purchaseWithProductDetails(mEKENSkuDetail.productDetails,  currencyUnitL, currencySymbolL)
                    } else {
                        ToastUtils.showToast(this, R.string.check_google_purchase, Toast.LENGTH_LONG)
                    }
                }
            }

            layoutPurchase.setOnClickListener {
                if (mSkuDetail != null) {
                    purchaseWithSkuDetails(mSkuDetail,  currencyUnitL, currencySymbolL)
                } else {
                    if (mEKENSkuDetail.productDetails != null) {
                        purchaseWithProductDetails(mEKENSkuDetail.productDetails, currencyUnitL, currencySymbolL)
                    } else {
                        ToastUtils.showToast(this, R.string.check_google_purchase, Toast.LENGTH_LONG)
                    }
                }
            }

        } else {
            // 显示不带折扣的布局
            layoutPurchaseTotle.visibility = View.GONE
            purchaseItemPriceTv.visibility = View.GONE

            // 获取货币信息和天数
            var currencyWithPrice = ""
            // trialDays drives the button label below; oldPrice controls whether the first-sale
            // line is shown for firstSaleType 1 plans.
            var trialDays = 0
            var serviceDays = 0
            var cycleDays = 0
            var oldPrice = ""

            // trialDays falls back to cloudStorage.trialDays only in this branch and only when the
            // plan reports 0. The other branches use the plan's own value.
            if (mEKENSkuDetail.skuDetails != null) {
                try {
                    val skuDetails = mEKENSkuDetail.skuDetails!!
                    currencyWithPrice = skuDetails.price
                    trialDays = if (mEKENSkuDetail.trialDays == 0 && cloudStorage != null) {
                        cloudStorage!!.trialDays
                    } else {
                        mEKENSkuDetail.trialDays
                    }
                } catch (e: Exception) {
                }
                serviceDays = mEKENSkuDetail.serviceDays
                cycleDays = mEKENSkuDetail.cycleDays
            } else if (mEKENSkuDetail.productDetails != null && mEKENSkuDetail.productDetails!!.subscriptionOfferDetails != null) {
                val productDetails = mEKENSkuDetail.productDetails!!
                try {
                    val productDetailsList = productDetails.subscriptionOfferDetails!!
                    if (productDetailsList.size <= 0) {
                        val offers = productDetailsList[0].pricingPhases.pricingPhaseList
                        currencyWithPrice = offers[if (offers.size > 1) 1 else 0].formattedPrice
                    } else {
                        // 原价取第一个优惠的第一个价格阶段
                        val pricingPhases0 = productDetailsList[0].pricingPhases.pricingPhaseList
                        oldPrice = if (pricingPhases0.isNotEmpty()) {
                            pricingPhases0[0].formattedPrice
                        } else {
                            productDetailsList[1].pricingPhases.pricingPhaseList[0].formattedPrice
                        }
                        val offers = productDetailsList[if (productDetailsList.size > 1) 1 else 0].pricingPhases.pricingPhaseList
                        currencyWithPrice = offers[if (offers.size > 1) 1 else 0].formattedPrice
                    }
                } catch (e: Exception) {
                    currencyWithPrice = ""
                }
                trialDays = mEKENSkuDetail.trialDays
                serviceDays = mEKENSkuDetail.serviceDays
                cycleDays = mEKENSkuDetail.cycleDays
            } else {
                // Without SkuDetails or offers, both branches take SkuItem's own price and days.
                // When newBillingApi is false, the first-sale and average views become invisible
                // but keep their space. oldPrice is reset either way, so a firstSaleType 1 plan
                // from this branch hides its first-sale line.
                if (newBillingApi) {
                    currencyWithPrice = mEKENSkuDetail.price
                    trialDays = mEKENSkuDetail.trialDays
                    serviceDays = mEKENSkuDetail.serviceDays
                    cycleDays = mEKENSkuDetail.cycleDays
                } else {
                    currencyWithPrice = mEKENSkuDetail.price
                    trialDays = mEKENSkuDetail.trialDays
                    serviceDays = mEKENSkuDetail.serviceDays
                    cycleDays = mEKENSkuDetail.cycleDays
                    firstSaleDayTv.visibility = View.INVISIBLE
                    firstSaleDisTv.visibility = View.INVISIBLE
                    purchasePriceAverageTv.visibility = View.INVISIBLE
                }
                oldPrice = ""
            }

            // 设置服务信息
            serviceText.text = serviceDays.toString()
            cycleDayTv.text = cycleDays.toString()

            // The family labels are set here and again after the average is computed, so they
            // appear even when the average parsing fails.
            if (familyPurchase) {
                findViewById<TextView>(R.id.service_sale_days).text =
                    String.format(getString(R.string.online_purchase_service_all_day), serviceDays)
                findViewById<TextView>(R.id.cycle_sale_days).text =
                    String.format(getString(R.string.online_purchase_cycle_all_day), cycleDays)
                firstSaleDisTv.visibility = View.GONE
            }

            if (serviceDays > 180) {
                title.text = getString(R.string.online_purchase_type)
            } else if (serviceDays > 90) {
                title.text = getString(R.string.online_purchase_type_180)
            } else if (serviceDays > 30) {
                title.text = getString(R.string.online_purchase_type_90)
            } else {
                title.text = getString(R.string.online_purchase_type_30)
            }

            // The plain variant hid this view above; the raw price text is still written to it.
            purchaseItemPriceTv.text = currencyWithPrice
            var currencyUnitL = ""
            var currencySymbolL = ""

            // 计算并显示平均价格
            try {

                currencyUnitL = AppUtils.normalizeDecimal(currencyWithPrice).toString()
                currencySymbolL = AppUtils.stripNumbers(currencyWithPrice).toString()

                // 使用 double 进行计算
                val serviceDaysDouble = serviceDays.toDouble()
                val averagePrice = currencyUnitL.toDouble() / serviceDaysDouble

                // Family example: 90.00 over 30 days gives 3.0 per day and 3.0/9 = 0.3333. If
                // roundPrice returns 0.33, the check below compares 0.33*30*9 = 89.1 with 90 and
                // steps up to 0.334 (90.18) before rounding again.
                var roundedAveragePrice = if (familyPurchase) {
                    // 家庭计划的价格计算
                    ToastUtils.roundPrice(averagePrice / 9)
                } else {
                    ToastUtils.roundPrice(averagePrice)
                }
                val originalPriceValue = currencyUnitL.toDouble()

                // 确保计算出的总价不小于原价
                if (familyPurchase) {
                    if ((roundedAveragePrice * serviceDaysDouble * 9) < originalPriceValue) {
                        do {
                            roundedAveragePrice += 0.001
                        } while ((roundedAveragePrice * serviceDaysDouble * 9) < originalPriceValue)
                        roundedAveragePrice = ToastUtils.roundPrice(roundedAveragePrice)
                    }
                } else {
                    if ((roundedAveragePrice * serviceDaysDouble) < originalPriceValue) {
                        do {
                            roundedAveragePrice += 0.001
                        } while ((roundedAveragePrice * serviceDaysDouble) < originalPriceValue)
                        roundedAveragePrice = ToastUtils.roundPrice(roundedAveragePrice)
                    }
                }

                // 格式化价格字符串
                val priceStr = roundedAveragePrice.toString()
                val formattedPrice = AppUtils.fixDecimalSeparator(priceStr, currencyWithPrice)

                // 显示平均价格
                if (familyPurchase) {
                    findViewById<TextView>(R.id.service_sale_days).text =
                        String.format(getString(R.string.online_purchase_service_all_day), serviceDays)
                    findViewById<TextView>(R.id.cycle_sale_days).text =
                        String.format(getString(R.string.online_purchase_cycle_all_day), cycleDays)
                    firstSaleDisTv.visibility = View.GONE
                    // setPriceText draws the part before the first '.' larger than the rest.
                    setPriceText(purchasePriceAverageTv, currencySymbolL + formattedPrice)
                } else {
                    val averagePriceText = String.format(getString(R.string.online_purchase_purchase_price_average), currencySymbolL + formattedPrice)
                    purchasePriceAverageTv.text = averagePriceText
                }

            } catch (ex: Exception) {
                // On failure the family labels above still stand; only the average view is hidden.
                purchasePriceAverageTv.visibility = View.GONE
            }

            // 显示首次购买特惠文本
            if (mEKENSkuDetail.firstSaleType == 1) {
                purchasePriceAverageTv.text = "US$0.1"
                firstSaleDayTv.text = getString(R.string.purchase_first_price_txt)
                firstSaleDisTv.visibility = View.GONE
                if (TextUtils.isEmpty(oldPrice)) {
                    firstSaleTv.visibility = View.INVISIBLE
                } else {
                    firstSaleTv.visibility = View.VISIBLE
                    val formattedText = String.format(getString(R.string.purchase_first_sale_price), 30)
                    firstSaleTv.text = formattedText + " " + currencyWithPrice + " / " + serviceDays + " " + getString(R.string.online_purchase_service_day)
                }
            } else {
                firstSaleTv.visibility = View.GONE
            }

            // 设置按钮文本
            if (newBillingApi) {
                purchaseBtn.text = getString(R.string.dialog_buy)
                findViewById<LinearLayout>(R.id.online_purchase_conten_layout).visibility = View.GONE
            } else {
                if (trialDays <= 0) {
                    purchaseBtn.text = getString(R.string.purchase_txt)
                } else {
                    if (mEKENSkuDetail.firstSaleType == 1) {
                        purchaseBtn.text = getString(R.string.purchase_txt)
                    } else {
                        purchaseBtn.text = String.format(getString(R.string.online_purchase_btn_purchase), trialDays)
                    }
                }
            }

            // 设置点击事件（不带折扣的布局有两个相同的点击事件）
            purchaseBtn.setOnClickListener {
                // The plain card goes through purchaseSku, so it follows the newBillingApi
                // routing, unlike the discount card.
                purchaseSku(mEKENSkuDetail,currencyUnitL, currencySymbolL)
            }

            layoutPurchase.setOnClickListener {
                purchaseSku(mEKENSkuDetail,  currencyUnitL, currencySymbolL)
            }
        }
    }

    /**
     * Refuses with a toast when the device has subscriptionStatus 1 and a non-empty
     * subscriptionID, and returns silently when no presenter was created. Otherwise it stores the
     * order as JSON under both LAST_START and LAST_PRESS keys for this device, logs the tap, sets
     * DoorbellApplication.isDeviceOnline, launches the purchase with purchaseMode and bumps one
     * per-user tap counter.
     */
    fun purchaseWithSkuDetails(mSkuDetail: SkuDetails, gPrice: String, charPrice: String) {
        if (mDevice != null && mDevice.subscriptionStatus == 1 &&
            !TextUtils.isEmpty(mDevice.subscriptionID)) {
            ToastUtils.showToast(this, R.string.cloud_service_purchased, Toast.LENGTH_LONG)
        } else {
            if (purchaseManager == null) return
            // The stored object holds deviceSN, sku, charPrice and price, where charPrice and
            // price are the symbol and numeric parts parsed from the displayed price.
            val purchaseOrderInfo = JSONObject()
            purchaseOrderInfo.put("deviceSN", mDevice.sn)
            purchaseOrderInfo.put("sku", mSkuDetail.sku)
            purchaseOrderInfo.put("charPrice",  charPrice)
            purchaseOrderInfo.put("price", gPrice)
            PreferenceUtils.putString2(this, "LAST_START_PURCHASE_INFO_NEW_" + mDevice.sn, purchaseOrderInfo.toString())
            PreferenceUtils.putString2(this, "LAST_PRESS_PURCHASE_INFO_NEW_" + mDevice.sn, purchaseOrderInfo.toString())
            ToastUtils.logEvent(this,
                "点击了支付按钮，这是旧接口，设备id:" + mDevice.sn + ",产品id:" + mSkuDetail.sku,
                mDevice.sn)
            DoorbellApplication.isDeviceOnline = true
            // purchaseMode is whatever loadIntentData set for the plan source, and gPrice and
            // charPrice are forwarded unchanged.
            purchaseManager!!.launchSkuPurchase(this, mSkuDetail, purchaseMode, gPrice,charPrice)

            // The counter is read, incremented, written back and mirrored into
            // DoorbellApplication. For example, a stored 4 becomes 5. The key is loginUsername
            // plus a suffix, so each login keeps its own count.
            if (itemPurchase) {
                val itemClickCount = PreferenceUtils.getInt(this, loginUsername + "_ItemClickCount", 0) + 1
                PreferenceUtils.putInt2(this, loginUsername + "_ItemClickCount", itemClickCount)
                DoorbellApplication.itemClickCount = itemClickCount
            } else {
                val itemClickCount = PreferenceUtils.getInt(this, loginUsername + "_HistoryClickCount", 0) + 1
                PreferenceUtils.putInt2(this, loginUsername + "_HistoryClickCount", itemClickCount)
                DoorbellApplication.historyClickCount = itemClickCount
            }
        }
    }

    /**
     * Cloud storage path. It needs cloudStorage to be non-null, which loadIntentData checks before
     * calling. Code 100 from the pay callback closes the flow like the other request methods.
     */
    fun requestCloudStorageOrder() {
        purchaseManager!!.showCloudStoragePurchase(this, cloudStorage!!, billingListener, object : DevicesPresenter2.PayResultCallback {
            override fun onPayResult(payResult: Int, obj: Objects?) {
                runOnUiThread { ProgressDialogs.dismiss() }
                if (payResult == 100) {
                    ActivityStack.getInstance().finishActivity(HistoricalVideosForPlayOnlineJs2::class.java)
                    ActivityStack.getInstance().finishActivity(HistoricalVideosForPlayOnline::class.java)
                    ActivityStack.getInstance().finishActivity(CustomerServiceCenter::class.java)
                    ActivityStack.getInstance().finishActivity(DeviceSettingActivity::class.java)
                    finish()
                }
            }
        })
    }

    /**
     * Takes the same steps as purchaseWithSkuDetails, keyed by ProductDetails.productId.
     * productDetails is dereferenced with !!, so callers check it first. Here the LAST_PRESS key
     * is written after the log event rather than before it.
     */
    fun purchaseWithProductDetails(productDetails: ProductDetails?, gPrice: String, charPrice: String) {
        if (mDevice != null && mDevice.subscriptionStatus == 1 &&
            !TextUtils.isEmpty(mDevice.subscriptionID)) {
            ToastUtils.showToast(this, R.string.cloud_service_purchased, Toast.LENGTH_LONG)
        } else {
            if (purchaseManager == null) return
            val purchaseOrderInfo = JSONObject()
            purchaseOrderInfo.put("deviceSN", mDevice.sn)
            purchaseOrderInfo.put("sku", productDetails!!.productId)
            purchaseOrderInfo.put("charPrice", charPrice)
            purchaseOrderInfo.put("price", gPrice)
            PreferenceUtils.putString2(this, "LAST_START_PURCHASE_INFO_NEW_" + mDevice.sn, purchaseOrderInfo.toString())
            ToastUtils.logEvent(this,
                "点击了支付按钮，这是新接口，设备id:" + mDevice.sn + ",产品id:" + productDetails.productId,
                mDevice.sn)
            PreferenceUtils.putString2(this, "LAST_PRESS_PURCHASE_INFO_NEW_" + mDevice.sn, purchaseOrderInfo.toString())
            DoorbellApplication.isDeviceOnline = true
            // The same mode and price pair as the SkuDetails launcher; only the details type
            // differs.
            purchaseManager!!.launchProductPurchase(this, productDetails, purchaseMode, gPrice,charPrice)

            if (itemPurchase) {
                val itemClickCount = PreferenceUtils.getInt(this, loginUsername + "_ItemClickCount", 0) + 1
                PreferenceUtils.putInt2(this, loginUsername + "_ItemClickCount", itemClickCount)
                DoorbellApplication.itemClickCount = itemClickCount
            } else {
                val itemClickCount = PreferenceUtils.getInt(this, loginUsername + "_HistoryClickCount", 0) + 1
                PreferenceUtils.putInt2(this, loginUsername + "_HistoryClickCount", itemClickCount)
                DoorbellApplication.historyClickCount = itemClickCount
            }
        }
    }

    fun purchaseTrialSku(mEKENSkuDetail: SkuItem) {
    }

    /**
     * Colors characters 23 up to 42 (end exclusive) of str with purchase_all_title_num_color. str
     * must be at least 42 characters long, or setSpan throws.
     */
    @SuppressLint("NewApi")
    @RequiresApi(api = Build.VERSION_CODES.M)
    fun setColoredTitle(tv: TextView, str: String) {
        val spannable = SpannableString(str)
        spannable.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.purchase_all_title_num_color)),
            23,
            42,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // The text is cleared, then the spannable is appended so the view shows only the colored
        // string.
        tv.text = ""
        tv.append(spannable)
    }

    /**
     * Draws one or two cards of the first-sale layout from skuDetailsList; for a single plan the
     * second card is hidden. Each card's sale text view is passed as bindFirstSaleView's item
     * price view. With zero or more than two plans nothing changes.
     */
    fun showCompactPlans() {
        if (skuDetailsList.size == 1) {
            runOnUiThread {
                findViewById<RelativeLayout>(R.id.purchase_layout_fs).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.purchase_layout_fs2).visibility = View.GONE

                val mEKENSkuDetail = skuDetailsList[0]
                val serviceText = findViewById<TextView>(R.id.service_day_fs)
                val cycleDayTv = findViewById<TextView>(R.id.cycle_day_fs)
                val firstSaleTv = findViewById<TextView>(R.id.purchase_sale_txt_fs)
                val purchaseBtn = findViewById<Button>(R.id.btn_purchase_fs)
                val title = findViewById<TextView>(R.id.plan_title_txt_fs)
                val purchaseFsPriceTv = findViewById<TextView>(R.id.purchase_first_month_price)
                val purchaseFsPriceNumTv = findViewById<TextView>(R.id.purchase_first_month_price_num)
                val layoutPurchase = findViewById<RelativeLayout>(R.id.purchase_layout_fs)

                bindFirstSaleView(mEKENSkuDetail, serviceText, cycleDayTv, firstSaleTv, purchaseBtn,
                    title, purchaseFsPriceTv, purchaseFsPriceNumTv, layoutPurchase)
            }
        } else if (skuDetailsList.size == 2) {
            runOnUiThread {
                findViewById<RelativeLayout>(R.id.purchase_layout_fs).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.purchase_layout_fs2).visibility = View.VISIBLE

                // 第一个计划
                val mEKENSkuDetail = skuDetailsList[0]
                val serviceText = findViewById<TextView>(R.id.service_day_fs)
                val cycleDayTv = findViewById<TextView>(R.id.cycle_day_fs)
                val firstSaleTv = findViewById<TextView>(R.id.purchase_sale_txt_fs)
                val purchaseBtn = findViewById<Button>(R.id.btn_purchase_fs)
                val title = findViewById<TextView>(R.id.plan_title_txt_fs)
                val purchaseFsPriceTv = findViewById<TextView>(R.id.purchase_first_month_price)
                val purchaseFsPriceNumTv = findViewById<TextView>(R.id.purchase_first_month_price_num)
                val layoutPurchase = findViewById<RelativeLayout>(R.id.purchase_layout_fs)

                bindFirstSaleView(mEKENSkuDetail, serviceText, cycleDayTv, firstSaleTv, purchaseBtn,
                    title, purchaseFsPriceTv, purchaseFsPriceNumTv, layoutPurchase)

                // 第二个计划
                val mEKENSkuDetail2 = skuDetailsList[1]
                val serviceText2 = findViewById<TextView>(R.id.service_day_fs2)
                val cycleDayTv2 = findViewById<TextView>(R.id.cycle_day_fs2)
                val firstSaleTv2 = findViewById<TextView>(R.id.purchase_sale_txt_fs2)
                val purchaseBtn2 = findViewById<Button>(R.id.btn_purchase_fs2)
                val title2 = findViewById<TextView>(R.id.plan_title_txt_fs2)
                val purchaseFsPriceTv2 = findViewById<TextView>(R.id.purchase_first_month_price2)
                val purchaseFsPriceNumTv2 = findViewById<TextView>(R.id.purchase_first_month_price_num2)
                val layoutPurchase2 = findViewById<RelativeLayout>(R.id.purchase_layout_fs2)

                bindFirstSaleView(mEKENSkuDetail2, serviceText2, cycleDayTv2, firstSaleTv2, purchaseBtn2,
                    title2, purchaseFsPriceTv2, purchaseFsPriceNumTv2, layoutPurchase2)
            }
        }
    }
    /**
     * Draws one to three cards of the standard or family layout. It shows as many cards as there
     * are plans, hides the rest and binds each card through bindPlanViews with its own suffixed
     * view ids. All view work is posted with runOnUiThread, so this can be called from the billing
     * listener as well as from loadIntentData.
     */
    fun showPlanLayout() {
        // Zero dp, so in the three-plan case the content section's top margin is set to 0.
        val purchaseLayoutMarginTop = ScreenUtils.dpToPx(this, 0f)

        if (skuDetailsList.size == 1) {
            runOnUiThread {
                // In the family layout, the one-plan case leaves section visibility as the layout
                // declares it.
                if (!familyPurchase) {
                    findViewById<RelativeLayout>(R.id.purchase_layout_main).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.purchase_layout).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.purchase_layout_2).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.purchase_layout_3).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.online_purchase_conten_layout).visibility = View.VISIBLE
                }
                val mEKENSkuDetail = skuDetailsList[0]
                val serviceText = findViewById<TextView>(R.id.service_day)
                val cycleDayTv = findViewById<TextView>(R.id.cycle_day)
                val purchaseItemPriceTv = findViewById<TextView>(R.id.purchase_price)
                val purchaseTotalPriceTv = findViewById<TextView>(R.id.purchase_totle_price)
                val mDiscountItemTv = findViewById<TextView>(R.id.discount_tv)
                val purchaseBtn = findViewById<Button>(R.id.btn_purchase)
                val purchasePriceAverageTv = findViewById<TextView>(R.id.purchase_price_average)
                val title = findViewById<TextView>(R.id.plan_title_txt)
                val layoutPurchase = findViewById<RelativeLayout>(R.id.purchase_layout)
                val layoutPurchaseTotle = findViewById<LinearLayout>(R.id.purchase_totle_price_ly)
                val firstSaleTv = findViewById<TextView>(R.id.purchase_txt_fs)
                val firstSaleDayTv = findViewById<TextView>(R.id.day_txt)
                val firstSaleDisTv = findViewById<TextView>(R.id.dis_txt)
                bindPlanViews(
                    mEKENSkuDetail,
                    serviceText,
                    cycleDayTv,
                    purchaseItemPriceTv,
                    purchaseTotalPriceTv,
                    mDiscountItemTv,
                    purchaseBtn,
                    purchasePriceAverageTv,
                    title,
                    layoutPurchase,
                   layoutPurchaseTotle,
                    firstSaleTv,
                    firstSaleDayTv,
                    firstSaleDisTv
                   )
            }
        } else if (skuDetailsList.size == 2) {
            // The second card reuses the same local names, reassigned to the _2 ids after the
            // first card is bound.
            runOnUiThread {
                findViewById<RelativeLayout>(R.id.purchase_layout_main).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.purchase_layout).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.purchase_layout_2).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.purchase_layout_3).visibility = View.GONE
                findViewById<LinearLayout>(R.id.online_purchase_conten_layout).visibility = View.VISIBLE
                var mEKENSkuDetail = skuDetailsList[0]
                var serviceText = findViewById<TextView>(R.id.service_day)
                var cycleDayTv = findViewById<TextView>(R.id.cycle_day)
                var purchaseItemPriceTv = findViewById<TextView>(R.id.purchase_price)
                var purchaseTotalPriceTv = findViewById<TextView>(R.id.purchase_totle_price)
                var mDiscountItemTv = findViewById<TextView>(R.id.discount_tv)
                var purchaseBtn = findViewById<Button>(R.id.btn_purchase)
                var purchasePriceAverageTv = findViewById<TextView>(R.id.purchase_price_average)
                var title = findViewById<TextView>(R.id.plan_title_txt)
                var layoutPurchase = findViewById<RelativeLayout>(R.id.purchase_layout)
                var layoutPurchaseTotle = findViewById<LinearLayout>(R.id.purchase_totle_price_ly)
                var firstSaleTv = findViewById<TextView>(R.id.purchase_txt_fs)
                var firstSaleDayTv = findViewById<TextView>(R.id.day_txt)
                var firstSaleDisTv = findViewById<TextView>(R.id.dis_txt)
                bindPlanViews(
                    mEKENSkuDetail,
                    serviceText,
                    cycleDayTv,
                    purchaseItemPriceTv,
                    purchaseTotalPriceTv,
                    mDiscountItemTv,
                    purchaseBtn,
                    purchasePriceAverageTv,
                    title,
                    layoutPurchase,
                    layoutPurchaseTotle,
                    firstSaleTv,
                    firstSaleDayTv,
                    firstSaleDisTv
                )

                // From here every view id carries the _2 suffix, apart from the first-sale ids,
                // which end in 2 without an underscore.
                mEKENSkuDetail = skuDetailsList[1]
                serviceText = findViewById(R.id.service_day_2)
                cycleDayTv = findViewById(R.id.cycle_day_2)
                purchaseItemPriceTv = findViewById(R.id.purchase_price_2)
                purchaseTotalPriceTv = findViewById(R.id.purchase_totle_price_2)
                mDiscountItemTv = findViewById(R.id.discount_tv_2)
                purchaseBtn = findViewById(R.id.btn_purchase_2)
                purchasePriceAverageTv = findViewById(R.id.purchase_price_average_2)
                title = findViewById(R.id.plan_title_txt_2)
                layoutPurchase = findViewById(R.id.purchase_layout_2)
                layoutPurchaseTotle = findViewById(R.id.purchase_totle_price_ly_2)
                firstSaleTv = findViewById(R.id.purchase_txt_fs2)
                firstSaleDayTv = findViewById(R.id.day_txt2)
                firstSaleDisTv = findViewById(R.id.dis_txt2)
                bindPlanViews(mEKENSkuDetail,
                     serviceText,
                     cycleDayTv,
                     purchaseItemPriceTv,
                     purchaseTotalPriceTv,
                     mDiscountItemTv,
                     purchaseBtn,
                     purchasePriceAverageTv,
                     title,
                     layoutPurchase,
                    layoutPurchaseTotle,
                     firstSaleTv,
                     firstSaleDayTv,
                     firstSaleDisTv)
            }
        } else if (skuDetailsList.size == 3) {
            runOnUiThread {
                findViewById<RelativeLayout>(R.id.purchase_layout_main).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.purchase_layout).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.purchase_layout_2).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.purchase_layout_3).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.online_purchase_conten_layout).visibility =
                    View.VISIBLE
                var mEKENSkuDetail: SkuItem
                var serviceText: TextView
                var cycleDayTv: TextView
                var purchaseItemPriceTv: TextView
                var purchaseTotalPriceTv: TextView
                var mDiscountItemTv: TextView
                var purchaseBtn: Button
                var purchasePriceAverageTv: TextView
                var title: TextView
                var layoutPurchase: RelativeLayout
                var layoutPurchaseTotle: LinearLayout
                var firstSaleTv: TextView
                var firstSaleDayTv: TextView
                var firstSaleDisTv: TextView
                try {
                    // The layout params are cast to RelativeLayout.LayoutParams. Any failure in
                    // this block, that cast included, is swallowed, so the three cards below are
                    // still bound.
                    val rl = findViewById<LinearLayout>(R.id.online_purchase_conten_layout)
                        .layoutParams as RelativeLayout.LayoutParams
                    rl.topMargin = purchaseLayoutMarginTop

                    findViewById<LinearLayout>(R.id.online_purchase_conten_layout)
                        .layoutParams = rl
                    // Logs measured heights only; the values do not change what is drawn.
                    DebugLog.logDebug(
                        ">>>height",
                        "purchase_layout.measuredHeight=" + findViewById<RelativeLayout>(
                            R.id.purchase_layout
                        ).measuredHeight + "__purchase_layout." +
                                "height=" + findViewById<RelativeLayout>(R.id.purchase_layout).height + "__scrollView." +
                                "height=" + findViewById<ScrollView>(
                            R.id.scrollView
                        ).measuredHeight + "__online_purchase_content.height=" + findViewById<TextView>(
                            R.id.online_purchase_content
                        ).measuredHeight
                    )

                    // Only the three-plan case checks cloudStorage.price for a '|' after its first
                    // character and then strikes through all three price views. bindPlanViews also
                    // sets strike-through per card from the plan's own priceRange.
                    if (cloudStorage?.price != null && (cloudStorage?.price?.indexOf("|") ?: -1) > 0) {
                        findViewById<TextView>(R.id.purchase_price).paint.flags =
                            Paint.STRIKE_THRU_TEXT_FLAG
                        findViewById<TextView>(R.id.purchase_price).invalidate()

                        findViewById<TextView>(R.id.purchase_price_2).paint.flags =
                            Paint.STRIKE_THRU_TEXT_FLAG
                        findViewById<TextView>(R.id.purchase_price_2).invalidate()

                        findViewById<TextView>(R.id.purchase_price_3).paint.flags =
                            Paint.STRIKE_THRU_TEXT_FLAG
                        findViewById<TextView>(R.id.purchase_price_3).invalidate()
                    }
                } catch (ex: Exception) {
                }
                mEKENSkuDetail = skuDetailsList[0]
                serviceText = findViewById(R.id.service_day)
                cycleDayTv = findViewById(R.id.cycle_day)
                purchaseItemPriceTv = findViewById(R.id.purchase_price)
                purchaseTotalPriceTv = findViewById(R.id.purchase_totle_price)
                mDiscountItemTv = findViewById(R.id.discount_tv)
                purchaseBtn = findViewById(R.id.btn_purchase)
                purchasePriceAverageTv = findViewById(R.id.purchase_price_average)
                title = findViewById(R.id.plan_title_txt)
                layoutPurchase = findViewById(R.id.purchase_layout)
                layoutPurchaseTotle = findViewById(R.id.purchase_totle_price_ly)
                firstSaleTv = findViewById(R.id.purchase_txt_fs)
                firstSaleDayTv = findViewById(R.id.day_txt)
                firstSaleDisTv = findViewById(R.id.dis_txt)
                bindPlanViews(
                    mEKENSkuDetail,
                    serviceText,
                    cycleDayTv,
                    purchaseItemPriceTv,
                    purchaseTotalPriceTv,
                    mDiscountItemTv,
                    purchaseBtn,
                    purchasePriceAverageTv,
                    title,
                    layoutPurchase,
                     layoutPurchaseTotle,
                     firstSaleTv,
                     firstSaleDayTv,
                     firstSaleDisTv
                )
                mEKENSkuDetail = skuDetailsList[1]
                serviceText = findViewById(R.id.service_day_2)
                cycleDayTv = findViewById(R.id.cycle_day_2)
                purchaseItemPriceTv = findViewById(R.id.purchase_price_2)
                purchaseTotalPriceTv = findViewById(R.id.purchase_totle_price_2)
                mDiscountItemTv = findViewById(R.id.discount_tv_2)
                purchaseBtn = findViewById(R.id.btn_purchase_2)
                purchasePriceAverageTv = findViewById(R.id.purchase_price_average_2)
                title = findViewById(R.id.plan_title_txt_2)
                layoutPurchase = findViewById(R.id.purchase_layout_2)
                layoutPurchaseTotle = findViewById(R.id.purchase_totle_price_ly_2)
                firstSaleTv = findViewById(R.id.purchase_txt_fs2)
                firstSaleDayTv = findViewById(R.id.day_txt2)
                firstSaleDisTv = findViewById(R.id.dis_txt2)
                bindPlanViews(
                    mEKENSkuDetail,
                    serviceText,
                    cycleDayTv,
                    purchaseItemPriceTv,
                    purchaseTotalPriceTv,
                    mDiscountItemTv,
                    purchaseBtn,
                    purchasePriceAverageTv,
                    title,
                    layoutPurchase,
                    layoutPurchaseTotle,
                    firstSaleTv,
                     firstSaleDayTv,
                     firstSaleDisTv
                )

                // The third card uses the _3 ids, and its first-sale ids end in 3.
                mEKENSkuDetail = skuDetailsList[2]
                serviceText = findViewById(R.id.service_day_3)
                cycleDayTv = findViewById(R.id.cycle_day_3)
                purchaseItemPriceTv = findViewById(R.id.purchase_price_3)
                purchaseTotalPriceTv = findViewById(R.id.purchase_totle_price_3)
                mDiscountItemTv = findViewById(R.id.discount_tv_3)
                purchaseBtn = findViewById(R.id.btn_purchase_3)
                purchasePriceAverageTv = findViewById(R.id.purchase_price_average_3)
                title = findViewById(R.id.plan_title_txt_3)
                layoutPurchase = findViewById(R.id.purchase_layout_3)
                layoutPurchaseTotle = findViewById(R.id.purchase_totle_price_ly_3)
                firstSaleTv = findViewById(R.id.purchase_txt_fs3)
                firstSaleDayTv = findViewById(R.id.day_txt3)
                firstSaleDisTv = findViewById(R.id.dis_txt3)
                bindPlanViews(mEKENSkuDetail,
                    serviceText,
                    cycleDayTv,
                    purchaseItemPriceTv,
                    purchaseTotalPriceTv,
                    mDiscountItemTv,
                    purchaseBtn,
                    purchasePriceAverageTv,
                    title,
                    layoutPurchase,
                    layoutPurchaseTotle,
                    firstSaleTv,
                    firstSaleDayTv,
                    firstSaleDisTv
                )
            }
        }
    }

    /**
     * Listens only for DoorbellApplication.wxpayStateAction. On API 26 and up it passes
     * RECEIVER_NOT_EXPORTED through the three-argument register call, which exists from that
     * level.
     */
    fun registerActionReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(DoorbellApplication.wxpayStateAction)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(payReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(payReceiver, intentFilter)
        }
    }

    /**
     * payState 1 shows the success toast and closes the same screens as the pay callbacks. Any
     * other value, including a missing extra read as 0, shows the failure toast and keeps this
     * screen open.
     */
    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == DoorbellApplication.wxpayStateAction) {
                val payState = intent.getIntExtra("payState", 0)
                if (payState == 1) {
                    ToastUtils.showToast(this@PurchaseOnlineActivity, R.string.successful_purchase, Toast.LENGTH_SHORT)
                    ActivityStack.getInstance().finishActivity(HistoricalVideosForPlayOnlineJs2::class.java)
                    ActivityStack.getInstance().finishActivity(HistoricalVideosForPlayOnline::class.java)
                    ActivityStack.getInstance().finishActivity(CustomerServiceCenter::class.java)
                    ActivityStack.getInstance().finishActivity(DeviceSettingActivity::class.java)
                    finish()
                } else {
                    ToastUtils.showToast(this@PurchaseOnlineActivity, R.string.failed_purchase, Toast.LENGTH_SHORT)
                }
            }
        }
    }

    /**
     * Reads the device and the intent extras, then starts exactly one plan source. When both the
     * Google Play and Wi-Fi flags are false, it only shows the no-service view. Otherwise:
     * cloudStorage present gives the cloud order (mode 1); trial segments give mode 2, drawn
     * directly when Wi-Fi is connected or resolved by setupPayList; a device-item purchase gives
     * the mode 4 subscription flow; anything else gives the default pay list.
     */
    fun loadIntentData() {

        // The !! makes a missing DEVICE_EXTRA throw here, before any view work.
        mDevice = intent.getParcelableExtra<Device>("DEVICE_EXTRA")!!
        // This is the only path that skips the presenter; purchaseManager then stays null and no
        // progress dialog is shown.
        if (!DoorbellApplication.isGooglePlayAvailable && !DoorbellApplication.isWifiConnected) {
            findViewById<RelativeLayout>(R.id.no_google_play_service_views).visibility = View.VISIBLE
            findViewById<ScrollView>(R.id.scrollView).visibility = View.GONE
        } else {
            loginUsername =
                PreferenceUtils.getString(this, "login_username", "")
            // Dismissed by whichever callback or direct draw delivers the plans.
            ProgressDialogs.show(this, true)
            if (intent.hasExtra("SKU_TRIAL_DETAILS_FROM_SERVER")) {

                val list = intent.getParcelableArrayListExtra<CloudSegment>("SKU_TRIAL_DETAILS_FROM_SERVER")

                // The !! throws if the key exists but holds no list. Each CloudSegment is copied
                // field by field, and price2 only when non-null, so otherwise SkuItem keeps its
                // own default.
                if (list!!.size > 0) {
                    for (i in list.indices) {
                        val skuDetail = SkuItem()
                        skuDetail.serviceDays=(list[i].serviceDays)
                        skuDetail.info=(list[i].info)
                        skuDetail.cycleDays=(list[i].cycleDays)
                        skuDetail.title=(list[i].title)
                        skuDetail.isSubscribe=(list[i].isSubscribe)
                        skuDetail.osPayId=(list[i].osPayId)
                        skuDetail.price=(list[i].price)
                        skuDetail.isFirstSale=(list[i].isFirstSale)
                        skuDetail.hot=(list[i].hot)
                        skuDetail.group=(list[i].group)
                        if (list[i].price2 != null) {
                            skuDetail.price2=(list[i].price2)
                        }
                        skuDetail.discount=(list[i].discount)
                        skuDetail.trialDays=(list[i].trialDays)
                        trialSkus.add(skuDetail)
                    }
                }
                DebugLog.logDebug(">>>", ">>>:" + list.size)
            }
            // The price extra only updates an existing cloudStorage and is ignored without one.
            if (intent.hasExtra("price")) {
                if(cloudStorage != null)
                    cloudStorage!!.price = intent.getStringExtra("price")
            }
            // 检查是否是设备列表跳转的购买逻辑
            itemPurchase = intent.getBooleanExtra("DEVICE_ITEM_PURCHASE", false)
            // 初始化支付管理
            purchaseManager = DevicesPresenter2()
            // The presenter is bound to this device before any request method runs.
            purchaseManager!!.replaceDevice(mDevice)

            // cloudStorage takes priority over any trial segments copied above.
            if (cloudStorage != null) {
                purchaseMode = 1
                requestCloudStorageOrder()
            } else {
                if (trialSkus.size > 0) {
                    purchaseMode = 2
                    // 是否使用新支付接口
                    newBillingApi = DoorbellApplication.isWifiConnected
                    // 新支付接口直接显示列表并监听支付结果广播
                    if (newBillingApi) {
                        // After this, skuDetailsList and trialSkus are the same list object, so a
                        // later clear in onSkuDetails empties both.
                        skuDetailsList = trialSkus
                        if (standardLayout) {
                            showPlanLayout()
                        } else {
                            showCompactPlans()
                        }
                        runOnUiThread { ProgressDialogs.dismiss() }
                        // Registered after the draw. onDestroy relies on newBillingApi alone to
                        // decide whether to unregister.
                        registerActionReceiver()
                    } else {
                        requestTrialSkus()
                    }
                } else {
                    // itemPurchase without segments uses requestTrialSubscription with mode 4;
                    // otherwise purchaseMode stays 0 for requestPurchaseList.
                    if (itemPurchase) {
                        purchaseMode = 4
                        requestTrialSubscription()
                    } else {
                        requestPurchaseList()
                    }
                }
            }

            // 购买逻辑日志收集
            if (itemPurchase) {
                // Per-user entry counter: the stored value plus one is written back and mirrored
                // into DoorbellApplication. It counts every entry that gets past the no-service
                // check.
                val itemInPageCount =
                    PreferenceUtils.getInt(this, "$loginUsername" + "_ItemInPageCount", 0) + 1
                PreferenceUtils.putInt2(this, loginUsername + "_ItemInPageCount", itemInPageCount)
                DoorbellApplication.itemInPageCount = itemInPageCount
            } else {
                val itemInPageCount =
                    PreferenceUtils.getInt(this, "$loginUsername" + "_HistoryInPageCount", 0) + 1
                PreferenceUtils.putInt2(this, loginUsername + "_HistoryInPageCount", itemInPageCount)
                DoorbellApplication.historyInPageCount = itemInPageCount
            }
            // The event text includes the device sn, and logEvent also receives the sn as a
            // separate argument.
            val purchaseLogEvent = "进入了订阅页面，设备id:" + mDevice.sn
            ToastUtils.logEvent(this, purchaseLogEvent, mDevice.sn)
        }
    }

    /**
     * Back button of the first-sale layout, whose id differs from btn_left in the other layouts.
     */
    fun bindFirstSaleBackButton() {
        findViewById<ImageView>(R.id.btn_left_fs).setOnClickListener { finish() }
    }

    /**
     * Used by the standard and family layouts. It also calls ToastUtils.initTitleBar and hides
     * purchase_title.
     */
    fun bindBackButton() {
        findViewById<ImageView>(R.id.btn_left).setOnClickListener { finish() }
        ToastUtils.initTitleBar(this)
        findViewById<TextView>(R.id.purchase_title).visibility = View.GONE
    }

    /**
     * Order matters. cloudStorage and familyPurchase are read first because they pick the layout,
     * setContentView must run before any findViewById, and loadIntentData runs last. Each layout
     * sets its own status bar color on API 21 and up.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.hasExtra("cloudStorage")) {
            cloudStorage = intent.getParcelableExtra<CloudStorage>("cloudStorage")!!
        }
        // Example: a cloudStorage with a non-empty firstPrice gives false. No cloudStorage, a null
        // firstPrice or an empty one gives true.
        standardLayout =
            if (cloudStorage != null && cloudStorage!!.firstPrice != null && cloudStorage!!.firstPrice!!.isNotEmpty()) {
                false
            } else {
                true
            }
        // The family check comes before standardLayout is used, so a family purchase always gets
        // the family layout.
        familyPurchase = intent.getBooleanExtra("DEVICE_FARMILY_PURCHASE", false)
        if (familyPurchase) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = resources.getColor(R.color.purchase_bg3)
            }
            setContentView(R.layout.activity_purchase_all_online2)
            bindBackButton()
            val tv = findViewById<TextView>(R.id.cloud_title)
            val title = getString(R.string.cloud_all_content2)
            setColoredTitle(tv, title)
        } else {
            if (standardLayout) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.statusBarColor = resources.getColor(R.color.purchase_bg3)
                }
                setContentView(R.layout.activity_purchase_online)
                bindBackButton()
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.statusBarColor = resources.getColor(R.color.white_color)
                }
                setContentView(R.layout.activity_purchase_first_sale)
                bindFirstSaleBackButton()
            }
        }
        loadIntentData()
    }

    /**
     * Releases whichever channel loadIntentData opened: the receiver on the newBillingApi path,
     * otherwise the presenter's billing connection if a presenter exists. mDevice must already be
     * set, which loadIntentData does first.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (newBillingApi) {
            unregisterReceiver(payReceiver)
        } else {
            if (purchaseManager != null) {
                purchaseManager!!.disconnectBilling()
            }
        }
        ToastUtils.logEvent(this, "用户退出订阅页面Destroy，设备id:" + mDevice.sn, mDevice.sn)
    }

    override fun onStop() {
        super.onStop()
        // Logged on every stop, so a screen that is only backgrounded also records this event.
        ToastUtils.logEvent(this, "用户准备退出订阅页面Stop，设备id:" + mDevice.sn, mDevice.sn)
    }

    /**
     * Example: $0.34 has its first '.' at index 2, so $0 is drawn at 40dp and .34 at 30dp. With no
     * '.', or with '.' as the first character, the text is set plainly.
     */
    @SuppressLint("NewApi")
    fun setPriceText(tv: TextView, str: String) {
        val strinidx = str.indexOf(".")
        if (strinidx > 0) {
            val spannable = SpannableString(str)
            spannable.setSpan(
                AbsoluteSizeSpan(40, true),
                0,
                strinidx,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                AbsoluteSizeSpan(30, true),
                strinidx,
                str.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            tv.text = ""
            tv.append(spannable)
        } else {
            tv.text = str
        }
    }

    /**
     * 封装的购买方法，根据skudetails还是productdetails分别处理
     * @param mEKENSkuDetail 商品
     * @param gPrice 价格
     * @param charPrice 货币符号
     */
    fun purchaseSku(mEKENSkuDetail: SkuItem, gPrice: String, charPrice: String) {
        // Routing order: newBillingApi first, whatever details the plan carries; then SkuDetails,
        // then ProductDetails, and otherwise the check_google_purchase toast. gPrice and charPrice
        // go unchanged to whichever launcher runs.
        val purchaseDetails = mEKENSkuDetail.skuDetails

        if(newBillingApi) {
            purchaseTrialSku(mEKENSkuDetail)
        }else{
            if (purchaseDetails != null) {
                purchaseWithSkuDetails(purchaseDetails, gPrice, charPrice)
            } else {
                if (mEKENSkuDetail.productDetails != null) {
                    purchaseWithProductDetails(mEKENSkuDetail.productDetails, gPrice, charPrice)
                } else {
                    ToastUtils.showToast(this, R.string.check_google_purchase, Toast.LENGTH_LONG)
                }
            }
        }
    }

    /**
     * Read by the billing listener to choose between showPlanLayout and showCompactPlans.
     */
    fun isStandardLayout(): Boolean {
        return standardLayout
    }
}

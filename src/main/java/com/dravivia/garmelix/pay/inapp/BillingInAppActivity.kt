/*
 * Shows the cloud storage plans on offer for one device and starts a Google Play purchase for the
 * plan the user picks. onCreate reads the Device from the intent, hands it to a
 * BillingInAPPPresenter and asks it for the plan list. A result of 0 with data stores the plans,
 * and updateView fills one to three plan cards through setPurchaseView. A tap on a card goes
 * through goPay to either startBill or startProductDetailsBill, which save a purchase record in
 * preferences before the presenter opens the billing flow. A result of 100 from either presenter
 * callback closes this screen and several related ones.
 */
package com.dravivia.garmelix.pay.inapp

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.SkuDetails
import com.dravivia.garmelix.R
import com.dravivia.garmelix.activity.DeviceSettingActivity
import com.dravivia.garmelix.activity.HistoricalVideosForPlayOnline
import com.dravivia.garmelix.activity.HistoricalVideosForPlayOnlineJs2
import com.dravivia.garmelix.bean.Device
import com.dravivia.garmelix.pay.presenter.BillingInAPPPresenter
import com.dravivia.garmelix.sth.ActManager
import com.dravivia.garmelix.sth.BaseActivity
import com.dravivia.garmelix.sth.CommentUtils
import com.dravivia.garmelix.sth.DensityUtils
import com.dravivia.garmelix.sth.PreferencesUtils
import com.dravivia.garmelix.widget.EUtils
import com.dravivia.garmelix.widget.ProgressDialogForPayment
import com.dravivia.garmelix.widget.SimpleDividerDecoration
import com.dravivia.onlinehelp.views.CustomerServiceCenter
import org.json.JSONObject
import java.util.Objects

/**
 * Holds the device, the presenter and the loaded plan list for this screen, and fills the card
 * layouts from that list.
 */
class BillingInAppActivity : BaseActivity() {

    /**
     * Set only from the "DEVICE_EXTRA" intent extra, so it must exist before any purchase method
     * runs; both billing paths read its serial number and subscription fields.
     */
    lateinit var mDevice: Device
    lateinit var mBillingInAPPPresenter: BillingInAPPPresenter
    /**
     * Filled only by the query callback, and its size picks the layout in updateView: 1, 2 and 3
     * each show that many cards, and any other size leaves all cards as they are.
     */
    var mSkuDetailsForAll: MutableList<SkuDetail> = ArrayList()
    var mSkuDetail:SkuDetails? = null
    lateinit var itemDecoration: RecyclerView.ItemDecoration

    var mIsFree = 0
    var mLeftDays = 0
    var mCycleDays = 0
    var mServiceDays = 0


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // A light status bar gives dark status icons, which the light header needs to stay
        // readable.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_inapp_online)
        findViewById<TextView>(R.id.activity_title).setText(getText(R.string.cloud_storage_service))

        itemDecoration = SimpleDividerDecoration(
                this,
                R.color.trans_color,
                15);
        // Window.statusBarColor exists only from API 21, so older devices keep their default bar
        // color.
        if (Build.VERSION.SDK_INT >= 21) {
            window.statusBarColor = resources.getColor(R.color.purchase_bg)
        }

        // The query callback closes this dialog on every result code, so it stays up only while
        // the plan list loads.
        ProgressDialogForPayment.showProgressDialog(this,R.string.loading)

        findViewById<ImageButton>(R.id.btn_left).setOnClickListener { v -> finish() }

        // The !! throws, and the activity crashes, if the launching code did not put a Device
        // under "DEVICE_EXTRA".
        mDevice = intent.getParcelableExtra<Device>("DEVICE_EXTRA")!!
        mBillingInAPPPresenter = BillingInAPPPresenter()
        // The device is set before the query starts, so the presenter has it when it asks the
        // server about this device's cloud service.
        mBillingInAPPPresenter.setDevice(mDevice)
        mBillingInAPPPresenter.startGetCloudServiceInfoFromServer(this@BillingInAppActivity, object : BillingInAPPPresenter.QuerySkuDetailCallBack {
            override fun onResult(res: Int, data: List<SkuDetail>?) {
                // The dialog is closed before any branch runs, so it goes away on success, on
                // failure and on the close code alike.
                ProgressDialogForPayment.closeProgressDialog()
                // Plans are appended, not replaced, so a second successful result would make the
                // list longer than three. Any exception thrown while building the cards is
                // swallowed, which can leave some cards only partly filled.
                if(res == 0 && data != null) {
                    try {
                        mSkuDetailsForAll.addAll(data)
                        updateView()
                    } catch(e:Exception){}
                }
                // Code 100 closes the playback, customer service and device setting screens
                // through ActManager, then this activity, so the user does not land back on any of
                // them.
                if(res == 100){
                    ActManager.getActManager().finishActivity(HistoricalVideosForPlayOnlineJs2::class.java)
                    ActManager.getActManager().finishActivity(HistoricalVideosForPlayOnline::class.java)
                    ActManager.getActManager().finishActivity(CustomerServiceCenter::class.java)
                    ActManager.getActManager().finishActivity(DeviceSettingActivity::class.java)
                    finish()
                }
            }

            override fun onCurrentServer(currentSkuDetail: String, isFree: Int, leftDays: Int, cycleDays: Int, serviceDays: Int) {
            }

            override fun onSkuToBeUsedListResult(res: Int, skuToBeUsedList: List<SkuToBeUsed>?) {
            }

        }, object : BillingInAPPPresenter.PayResultCallBack {
            // The purchase callback handles code 100 the same way as the query callback. Other
            // codes change nothing on this screen.
            override fun onResult(res: Int, data: Objects?) {
                if(res == 100){
                    ActManager.getActManager().finishActivity(HistoricalVideosForPlayOnlineJs2::class.java)
                    ActManager.getActManager().finishActivity(HistoricalVideosForPlayOnline::class.java)
                    ActManager.getActManager().finishActivity(CustomerServiceCenter::class.java)
                    ActManager.getActManager().finishActivity(DeviceSettingActivity::class.java)
                    finish()
                }
            }
        })

    }



    /**
     * Each branch changes the views inside runOnUiThread, so the cards are updated on the main
     * thread whichever thread the query callback ran on. Every branch shows the main purchase
     * layout and hides online_purchase_conten_layout.
     */
    fun updateView() {

        // Converting 0 dp gives 0 px. This margin is applied only in the three-plan branch.
        val purchaseLayoutMarginTop = DensityUtils.dip2px(this,0f)

        // With one plan, only the first card slot is shown and filled, from item 0.
        if (mSkuDetailsForAll.size == 1) {
            runOnUiThread {
                findViewById<RelativeLayout>(R.id.purchase_layout_main).visibility=View.VISIBLE
                findViewById<RelativeLayout>(R.id.purchase_layout).visibility=View.VISIBLE
                findViewById<RelativeLayout>(R.id.purchase_layout_2).visibility=View.GONE
                findViewById<RelativeLayout>(R.id.purchase_layout_3).visibility=View.GONE
                findViewById<LinearLayout>(R.id.online_purchase_conten_layout).visibility=View.GONE

                val mEKENSkuDetail = mSkuDetailsForAll.get(0)

                setPurchaseView(mEKENSkuDetail, findViewById(R.id.service_day),
                        findViewById(R.id.cycle_day), findViewById(R.id.purchase_price),
                        findViewById(R.id.purchase_totle_price), findViewById(R.id.discount_tv),
                        findViewById(R.id.btn_purchase),findViewById(R.id.purchase_price_average),findViewById(R.id.plan_title_txt)
                        ,findViewById(R.id.purchase_layout)
                        ,findViewById(R.id.purchase_totle_price_ly)
                )
            }
        } else if (mSkuDetailsForAll.size == 2) {
            // With two plans, the first and second slots are filled from items 0 and 1, and the
            // third slot is hidden.
            runOnUiThread {
                findViewById<RelativeLayout>(R.id.purchase_layout_main).visibility=View.VISIBLE
                findViewById<RelativeLayout>(R.id.purchase_layout).visibility=View.VISIBLE
                findViewById<RelativeLayout>(R.id.purchase_layout_2).visibility=View.VISIBLE
                findViewById<RelativeLayout>(R.id.purchase_layout_3).visibility=View.GONE
                findViewById<LinearLayout>(R.id.online_purchase_conten_layout).visibility=View.GONE


                val mEKENSkuDetail = mSkuDetailsForAll.get(0)
                setPurchaseView(mEKENSkuDetail, findViewById(R.id.service_day),
                        findViewById(R.id.cycle_day), findViewById(R.id.purchase_price),
                        findViewById(R.id.purchase_totle_price), findViewById(R.id.discount_tv),
                        findViewById(R.id.btn_purchase),findViewById(R.id.purchase_price_average),findViewById(R.id.plan_title_txt)
                        ,findViewById(R.id.purchase_layout)
                        ,findViewById(R.id.purchase_totle_price_ly)
                )

                val mEKENSkuDetail1 = mSkuDetailsForAll.get(1)
                setPurchaseView(mEKENSkuDetail1, findViewById(R.id.service_day_2),
                        findViewById(R.id.cycle_day_2), findViewById(R.id.purchase_price_2),
                        findViewById(R.id.purchase_totle_price_2), findViewById(R.id.discount_tv_2),
                        findViewById(R.id.btn_purchase_2),findViewById(R.id.purchase_price_average_2),findViewById(R.id.plan_title_txt_2)
                        ,findViewById(R.id.purchase_layout_2),findViewById(R.id.purchase_totle_price_ly_2)
                )
            }
        } else if (mSkuDetailsForAll.size == 3) {
            runOnUiThread {

                findViewById<RelativeLayout>(R.id.purchase_layout_main).visibility=View.VISIBLE
                findViewById<RelativeLayout>(R.id.purchase_layout).visibility=View.VISIBLE
                findViewById<RelativeLayout>(R.id.purchase_layout_2).visibility=View.VISIBLE
                findViewById<RelativeLayout>(R.id.purchase_layout_3).visibility=View.VISIBLE
                findViewById<LinearLayout>(R.id.online_purchase_conten_layout).visibility=View.GONE

                // The cast needs the layout's parent to be a RelativeLayout; otherwise it throws a
                // ClassCastException, which the query callback's try block swallows.
                val params = findViewById<LinearLayout>(R.id.online_purchase_conten_layout).layoutParams as RelativeLayout.LayoutParams
                params.topMargin=purchaseLayoutMarginTop
                findViewById<LinearLayout>(R.id.online_purchase_conten_layout).layoutParams = params

                val mEKENSkuDetail = mSkuDetailsForAll.get(0)
                setPurchaseView(mEKENSkuDetail, findViewById(R.id.service_day),
                        findViewById(R.id.cycle_day), findViewById(R.id.purchase_price),
                        findViewById(R.id.purchase_totle_price), findViewById(R.id.discount_tv),
                        findViewById(R.id.btn_purchase),findViewById(R.id.purchase_price_average),findViewById(R.id.plan_title_txt)
                ,findViewById(R.id.purchase_layout)
                        ,findViewById(R.id.purchase_totle_price_ly)
                )

                val mEKENSkuDetail1 = mSkuDetailsForAll.get(1)
                setPurchaseView(mEKENSkuDetail1, findViewById(R.id.service_day_2),
                        findViewById(R.id.cycle_day_2), findViewById(R.id.purchase_price_2),
                        findViewById(R.id.purchase_totle_price_2), findViewById(R.id.discount_tv_2),
                        findViewById(R.id.btn_purchase_2),findViewById(R.id.purchase_price_average_2),findViewById(R.id.plan_title_txt_2)
                        ,findViewById(R.id.purchase_layout_2),findViewById(R.id.purchase_totle_price_ly_2)
                )


                // The third slot uses the same view ids with a "_3" suffix, so a fourth slot would
                // need its own ids and its own branch.
                val mEKENSkuDetail2 = mSkuDetailsForAll.get(2)
                setPurchaseView(mEKENSkuDetail2, findViewById(R.id.service_day_3),
                        findViewById(R.id.cycle_day_3), findViewById(R.id.purchase_price_3),
                        findViewById(R.id.purchase_totle_price_3), findViewById(R.id.discount_tv_3),
                        findViewById(R.id.btn_purchase_3),findViewById(R.id.purchase_price_average_3),findViewById(R.id.plan_title_txt_3)
                        ,findViewById(R.id.purchase_layout_3)
                        ,findViewById(R.id.purchase_totle_price_ly_3)
                )
            }
        }

    }

    /**
     * Fills one plan card: the day counts, a plan title chosen by length, the price, an average
     * daily price, and click handlers that buy this exact plan.
     */
    private fun setPurchaseView(mEKENSkuDetail: SkuDetail, serviceDayTV: TextView, cycleDay: TextView,
                                purchasePrice: TextView, purchaselastPrice: TextView, discountTv: TextView,
                                btnPurchase: Button,purchasePriceAverage: TextView,planTitleTxt: TextView
                                ,purchaseLayout:RelativeLayout,purchase_totle_price_ly:LinearLayout) {

        // The total price row is hidden for every plan, whatever its data.
        purchase_totle_price_ly.visibility= View.GONE

        val price: String
        var cycleDays :Int
        val serivceDays : Int
        // Price source in order of precedence: the SkuDetails price, then the formatted one-time
        // offer price of the ProductDetails, then the plan's own price field. With neither details
        // object, the card shows an empty price and 0 days.
        if (mEKENSkuDetail.skuDetails != null) {
            price = mEKENSkuDetail.skuDetails!!.price
            cycleDays = mEKENSkuDetail.cycleDays
            serivceDays = mEKENSkuDetail.serviceDuration
            cycleDays = mEKENSkuDetail.cycleDays
        } else if (mEKENSkuDetail.productDetails != null) {
            if(mEKENSkuDetail.productDetails!!.oneTimePurchaseOfferDetails != null){
                price = mEKENSkuDetail.productDetails!!.oneTimePurchaseOfferDetails!!.formattedPrice
            } else {
                price = mEKENSkuDetail.price
            }
            cycleDays = mEKENSkuDetail.cycleDays
            serivceDays = mEKENSkuDetail.serviceDuration
            cycleDays = mEKENSkuDetail.cycleDays
        } else {
            price = ""
            cycleDays = 0
            serivceDays = 0
        }
        val serviceDuration = mEKENSkuDetail.skuDetails

        serviceDayTV.text = serivceDays.toString()
        cycleDay.text = cycleDays.toString()
        // The title is picked by service days: above 180 is the yearly title, 91 to 180 the 180
        // title, 31 to 90 the 90 title, and anything else, including 0, the 30 title. For example,
        // 90 days gives the 90 title and 365 days gives the yearly one.
        if (serivceDays> 180) {
            planTitleTxt.text = getString(R.string.online_purchase_type)

            val subString = getString(R.string.time_one_year)
        }else if (serivceDays> 90) {
            planTitleTxt.text = getString(R.string.online_purchase_type_180)

            val string = getString(R.string.time_month)
            val numString = String.format(string,"6")


        }else if (serivceDays> 30) {
            planTitleTxt.text = getString(R.string.online_purchase_type_90)

            val string = getString(R.string.time_month)
            val numString = String.format(string,"3")

        } else {

            val subString = getString(R.string.time_one_month)

            planTitleTxt.text = getString(R.string.online_purchase_type_30)
        }


        purchasePrice.text = price


        try {
            val pricenum = CommentUtils.getNumberByString(price).toString()
            val priceChar = CommentUtils.getCharByString(price).toString()
            // The daily price is the total divided by the days, passed through to3BigDecimal. For
            // example, 10 over 30 days is 0.3333…; if that becomes 0.333, then 0.333 × 30 = 9.99,
            // which is under 10, so the loop below runs.
            var d = EUtils.to3BigDecimal(
                    pricenum.toDouble() / serivceDays.toDouble()
            )
            // round the daily price up so that it covers the total price
            if (d * serivceDays.toDouble() < pricenum.toDouble()) {
                // Steps the daily price up by 0.001 until days × daily price reaches the total. In
                // the example, 0.334 × 30 = 10.02 ends the loop. The value is passed through
                // to3BigDecimal again to remove the floating point drift that the repeated
                // additions build up.
                do {
                    d += 0.001
                } while (d * serivceDays.toDouble() < pricenum.toDouble())
                d = EUtils.to3BigDecimal(d)
            }

            //GBP0.05
            var reduced_price =
                    CommentUtils.getReplacePrice(d.toString(), price)

            reduced_price = getString(R.string.online_purchase_purchase_price_average).format(
                    priceChar
                            + reduced_price
            )

            purchasePriceAverage.text = reduced_price
        } catch (e: Exception) {
            purchasePriceAverage.visibility = View.GONE
        }
        btnPurchase.text = getString(R.string.dialog_buy)
        // The button and the whole card both start a purchase of this card's plan, so either tap
        // buys the same item.
        btnPurchase.setOnClickListener { v ->
            goPay(mEKENSkuDetail)
        }
        purchaseLayout.setOnClickListener { v ->
            goPay(mEKENSkuDetail)
        }

    }


    /**
     * A plan with SkuDetails always takes the SkuDetails billing path. Any other plan goes to the
     * ProductDetails path, even when its productDetails is null.
     */
    fun goPay(mEKENSkuDetail: SkuDetail) {
        val skuDetails = mEKENSkuDetail.skuDetails
        if (skuDetails != null) {
            startBill(skuDetails)
        } else {
            startProductDetailsBill(mEKENSkuDetail.productDetails)
        }
    }
    fun startBill(mSkuDetail: SkuDetails) {
        // The purchase is refused with a toast when the device has subscription status 1 and a
        // non-empty subscription ID. Otherwise the flow continues.
        if (!(mDevice != null
                        && mDevice.getSubscriptionStatus() == 1 && !TextUtils.isEmpty(mDevice.getSubscriptionID()))) {
            if (mBillingInAPPPresenter != null) {
                // Before billing starts, a JSON object of the device serial number and the product
                // id is saved under a key for that serial number. Each new attempt on the same
                // device overwrites the previous one.
                val jsonObject = JSONObject()
                jsonObject.put("deviceSN", mDevice.getSn())
                jsonObject.put("sku", mSkuDetail.getSku())
                PreferencesUtils.saveValue(
                        this,
                        "LAST_START_PURCHASE_INFO_NEW_" + mDevice.getSn(),
                        jsonObject.toString()
                )
                // The billing flow is started only after the record is saved, so the record exists
                // whenever the flow returns.
                mBillingInAPPPresenter.startBillingFlow(this, mSkuDetail,2)
            }
        } else {
            Toast.makeText(
                    this, R.string.cloud_service_purchased,
                    Toast.LENGTH_LONG
            ).show()
        }
    }
    fun startProductDetailsBill(productDetails: ProductDetails?) {
        // Uses the same refusal rule as startBill, so already-subscribed devices see the same
        // toast on either billing path.
        if (!(mDevice != null
                        && mDevice.getSubscriptionStatus() == 1 && !TextUtils.isEmpty(mDevice.getSubscriptionID()))) {
            if (mBillingInAPPPresenter != null) {
                val jsonObject = JSONObject()
                jsonObject.put("deviceSN", mDevice.getSn())
                // The !! throws a NullPointerException when goPay passed a plan that has neither
                // SkuDetails nor ProductDetails.
                jsonObject.put("sku", productDetails!!.getProductId())
                PreferencesUtils.saveValue(
                        this,
                        "LAST_START_PURCHASE_INFO_NEW_" + mDevice.getSn(),
                        jsonObject.toString()
                )
                // The record is saved before this call, in the same order as startBill, with the
                // ProductDetails product id in the "sku" field.
                mBillingInAPPPresenter.startProductDetailsBillingFlow(this, productDetails,2)
            }
        } else {
            Toast.makeText(
                    this, R.string.cloud_service_purchased,
                    Toast.LENGTH_LONG
            ).show()
        }
    }
}

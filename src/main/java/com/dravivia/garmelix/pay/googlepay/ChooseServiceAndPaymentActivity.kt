/*
 * Shows a screen where the user picks one of three storage options and one of four service
 * durations, each option drawn as a tappable row with a mark image. Each row's click listener
 * makes its own mark visible, hides the other marks in its group and stores a fixed number in
 * mSaveTime or mServiceTime. The two groups are independent, so a tap in one group never changes
 * the other group's mark or value. The stored numbers are the only state the listeners share, and
 * their last write wins.
 */
package com.dravivia.garmelix.pay.googlepay

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dravivia.garmelix.R
import com.dravivia.garmelix.sth.BaseActivity

class ChooseServiceAndPaymentActivity : BaseActivity() {

    /**
     * Storage choice, set to 7, 15 or 30 by the three goods rows; it starts at 7, the same value
     * the first row sets.
     */
    var mSaveTime: Int = 7
    /**
     * Duration choice, set to 30, 90, 180 or 365 by the four service time rows; it starts at 30,
     * the same value the first row sets.
     */
    var mServiceTime: Int = 30

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 状态栏使用深色图标
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        setContentView(R.layout.activity_choose_service_payment)

        val activityTitle: TextView = findViewById(R.id.activity_title)
        activityTitle.text = "Cloud Storage Service "
        val backBtn: ImageButton = findViewById(R.id.btn_left)
        // finish is called here without setting any result, so the current selection is not handed
        // back by this listener.
        backBtn.setOnClickListener { finish() }

        val goodsLevel1: RelativeLayout = findViewById(R.id.goods_views_level_1)
        val goodsLevel2: RelativeLayout = findViewById(R.id.goods_views_level_2)
        val goodsLevel3: RelativeLayout = findViewById(R.id.goods_views_level_3)

        val serviceTimeLevel1: RelativeLayout = findViewById(R.id.service_time_views_level_1)
        val serviceTimeLevel2: RelativeLayout = findViewById(R.id.service_time_views_level_2)
        val serviceTimeLevel3: RelativeLayout = findViewById(R.id.service_time_views_level_3)
        val serviceTimeLevel4: RelativeLayout = findViewById(R.id.service_time_views_level_4)

        // The choice is kept exclusive by hand: each listener in a group sets the visibility of
        // every mark in that group, so adding a row means adding its mark to every listener in the
        // group. onCreate sets no mark itself, so which mark shows before any tap comes from the
        // layout rather than from mSaveTime.
        goodsLevel1.setOnClickListener {
            findViewById<ImageView>(R.id.goods_views_level_1_img).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.goods_views_level_2_img).visibility = View.GONE
            findViewById<ImageView>(R.id.goods_views_level_3_img).visibility = View.GONE
            mSaveTime = 7
        }

        goodsLevel2.setOnClickListener {
            findViewById<ImageView>(R.id.goods_views_level_1_img).visibility = View.GONE
            findViewById<ImageView>(R.id.goods_views_level_2_img).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.goods_views_level_3_img).visibility = View.GONE
            mSaveTime = 15
        }

        goodsLevel3.setOnClickListener {
            findViewById<ImageView>(R.id.goods_views_level_1_img).visibility = View.GONE
            findViewById<ImageView>(R.id.goods_views_level_2_img).visibility = View.GONE
            findViewById<ImageView>(R.id.goods_views_level_3_img).visibility = View.VISIBLE
            mSaveTime = 30
        }

        // Same pattern for durations, with four marks per listener. Each tap looks the images up
        // again with findViewById instead of keeping references to them.
        serviceTimeLevel1.setOnClickListener {
            findViewById<ImageView>(R.id.service_time_views_level_1_img).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.service_time_views_level_2_img).visibility = View.GONE
            findViewById<ImageView>(R.id.service_time_views_level_3_img).visibility = View.GONE
            findViewById<ImageView>(R.id.service_time_views_level_4_img).visibility = View.GONE
            mServiceTime = 30
        }

        serviceTimeLevel2.setOnClickListener {
            findViewById<ImageView>(R.id.service_time_views_level_1_img).visibility = View.GONE
            findViewById<ImageView>(R.id.service_time_views_level_2_img).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.service_time_views_level_3_img).visibility = View.GONE
            findViewById<ImageView>(R.id.service_time_views_level_4_img).visibility = View.GONE
            mServiceTime = 90
        }

        serviceTimeLevel3.setOnClickListener {
            findViewById<ImageView>(R.id.service_time_views_level_1_img).visibility = View.GONE
            findViewById<ImageView>(R.id.service_time_views_level_2_img).visibility = View.GONE
            findViewById<ImageView>(R.id.service_time_views_level_3_img).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.service_time_views_level_4_img).visibility = View.GONE
            mServiceTime = 180
        }

        // The numbers are written as literals inside each listener rather than read from the
        // views, so a change to a row's label needs the matching literal changed here too.
        serviceTimeLevel4.setOnClickListener {
            findViewById<ImageView>(R.id.service_time_views_level_1_img).visibility = View.GONE
            findViewById<ImageView>(R.id.service_time_views_level_2_img).visibility = View.GONE
            findViewById<ImageView>(R.id.service_time_views_level_3_img).visibility = View.GONE
            findViewById<ImageView>(R.id.service_time_views_level_4_img).visibility = View.VISIBLE
            mServiceTime = 365
        }

    }

}

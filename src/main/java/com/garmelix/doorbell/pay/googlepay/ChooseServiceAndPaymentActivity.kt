/*
 * Runs a screen with two independent single-choice groups: three goods rows and four
 * service-length rows, each row with its own marker image. Each row's click handler shows its own
 * marker, hides the other markers in its group and stores a day count in that group's field. After
 * any tap, exactly one marker in the tapped group is visible, and the other group is left as it
 * was. The defaults of 7 and 30 match the first row of each group.
 */
package com.garmelix.doorbell.pay.googlepay

import android.os.Bundle
import android.view.View
import com.dravivia.garmelix.R
import android.widget.TextView
import app.util.BaseActivity

class ChooseServiceAndPaymentActivity : BaseActivity() {
    // Views of activity_choose_service_payment
    private val activity_title: TextView get() = findViewById(R.id.activity_title)
    private val btn_left: View get() = findViewById(R.id.btn_left)
    private val goods_views_level_1: View get() = findViewById(R.id.goods_views_level_1)
    private val goods_views_level_1_img: View get() = findViewById(R.id.goods_views_level_1_img)
    private val goods_views_level_2: View get() = findViewById(R.id.goods_views_level_2)
    private val goods_views_level_2_img: View get() = findViewById(R.id.goods_views_level_2_img)
    private val goods_views_level_3: View get() = findViewById(R.id.goods_views_level_3)
    private val goods_views_level_3_img: View get() = findViewById(R.id.goods_views_level_3_img)
    private val service_time_views_level_1: View get() = findViewById(R.id.service_time_views_level_1)
    private val service_time_views_level_1_img: View get() = findViewById(R.id.service_time_views_level_1_img)
    private val service_time_views_level_2: View get() = findViewById(R.id.service_time_views_level_2)
    private val service_time_views_level_2_img: View get() = findViewById(R.id.service_time_views_level_2_img)
    private val service_time_views_level_3: View get() = findViewById(R.id.service_time_views_level_3)
    private val service_time_views_level_3_img: View get() = findViewById(R.id.service_time_views_level_3_img)
    private val service_time_views_level_4: View get() = findViewById(R.id.service_time_views_level_4)
    private val service_time_views_level_4_img: View get() = findViewById(R.id.service_time_views_level_4_img)

    /**
     * Day count for the goods group, starting at the first row's value. It is changed only by the
     * three goods handlers below, to 7, 15 or 30.
     */
    private var selectedGoodsDays = 7 //七天 十五天 一个月
    /**
     * Day count for the service-length group, starting at the first row's value. The four service
     * handlers set it to 30, 90, 180 or 365.
     */
    private var selectedServiceDays = 30//一个月 三个月 六个月 一年

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigning replaces the decor view's whole set of visibility flags rather than adding
        // this one, leaving only light-status-bar mode (dark status icons).
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // This must come before any of the view getters is used, since they all look up ids in
        // this layout.
        setContentView(R.layout.activity_choose_service_payment)
        activity_title.text = "Cloud Storage Service "
        btn_left.setOnClickListener { finish() }

        // Each handler sets its own marker VISIBLE and its two siblings GONE. For example, tapping
        // level 2 and then level 3 leaves only level 3's marker shown and selectedGoodsDays at 30.
        goods_views_level_1.setOnClickListener {
            goods_views_level_1_img.visibility = View.VISIBLE
            goods_views_level_2_img.visibility = View.GONE
            goods_views_level_3_img.visibility = View.GONE
            selectedGoodsDays = 7
        }
        goods_views_level_2.setOnClickListener {
            goods_views_level_1_img.visibility = View.GONE
            goods_views_level_2_img.visibility = View.VISIBLE
            goods_views_level_3_img.visibility = View.GONE
            selectedGoodsDays = 15
        }
        goods_views_level_3.setOnClickListener {
            goods_views_level_1_img.visibility = View.GONE
            goods_views_level_2_img.visibility = View.GONE
            goods_views_level_3_img.visibility = View.VISIBLE
            selectedGoodsDays = 30
        }

        // The four service rows follow the same pattern. For example, tapping level 4 shows only
        // its marker and sets 365, without touching the goods markers or selectedGoodsDays.
        service_time_views_level_1.setOnClickListener {
            service_time_views_level_1_img.visibility = View.VISIBLE
            service_time_views_level_2_img.visibility = View.GONE
            service_time_views_level_3_img.visibility = View.GONE
            service_time_views_level_4_img.visibility = View.GONE
            selectedServiceDays = 30
        }
        service_time_views_level_2.setOnClickListener {
            service_time_views_level_1_img.visibility = View.GONE
            service_time_views_level_2_img.visibility = View.VISIBLE
            service_time_views_level_3_img.visibility = View.GONE
            service_time_views_level_4_img.visibility = View.GONE
            selectedServiceDays = 90
        }
        service_time_views_level_3.setOnClickListener {
            service_time_views_level_1_img.visibility = View.GONE
            service_time_views_level_2_img.visibility = View.GONE
            service_time_views_level_3_img.visibility = View.VISIBLE
            service_time_views_level_4_img.visibility = View.GONE
            selectedServiceDays = 180
        }
        service_time_views_level_4.setOnClickListener {
            service_time_views_level_1_img.visibility = View.GONE
            service_time_views_level_2_img.visibility = View.GONE
            service_time_views_level_3_img.visibility = View.GONE
            service_time_views_level_4_img.visibility = View.VISIBLE
            selectedServiceDays = 365
        }
    }

}

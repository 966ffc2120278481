/*
 * Lets the device owner pick one of three motion-detection circles on a TriangleView, flag human
 * detection for circles two and three, turn detection off with a switch, and send the resulting
 * PIR value to the device. initData reads the stored value from preferences and initViews draws
 * it. After that, the touch, switch and check listeners edit valueToSet, while valueBeforeClosed
 * keeps the value to restore when the switch is turned back on. Save sends valueToSet only when it
 * differs from mOriginalPIR. SetPropertyBroadcastReceiver, registered in onCreate and unregistered
 * in onDestroy, closes the progress dialog and, on err_no 0, adopts and stores the new value.
 */
package com.dravivia.garmelix.activity

import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.garmelix.R
import com.dravivia.garmelix.bean.Device
import com.dravivia.garmelix.communication.AddCMDUtils
import com.dravivia.garmelix.sth.BaseActivity
import com.dravivia.garmelix.sth.DensityUtils
import com.dravivia.garmelix.sth.LogUtil
import com.dravivia.garmelix.sth.PreferencesUtils
import com.dravivia.garmelix.widget.ProgressDialog
import com.dravivia.garmelix.widget.TriangleView
import org.json.JSONException
import org.json.JSONObject

class SettingMotionDetectionForHumanDetectionTriangleType : BaseActivity() {

    /**
     * Required Intent extra "DEVICE_EXTRA". Its sn keys the preference entries, and isOwner
     * decides whether any editing is allowed.
     */
    lateinit var mDevice: Device
    private var mScreenWidth: Int = 0
    private lateinit var triangleView: TriangleView
    /**
     * Last value known to be on the device. It starts from preferences and is replaced only when
     * the device reports err_no 0, so Save compares against it to skip unchanged values.
     */
    var mOriginalPIR = 0
    var mOriginalPIRDuration = MONITORING_PIR_DURATION_DEFAULT
    var mPIRDurationToSet = 0
    /**
     * Always the activity itself. The inner receiver uses it as its Context for preferences and
     * toasts.
     */
    val instance: SettingMotionDetectionForHumanDetectionTriangleType by lazy { this }
    /**
     * The callback returns false and handles no messages; the handler is only used for postDelayed
     * in initViews, on the thread that builds the activity.
     */
    var handler = Handler { msg -> false }
    /**
     * Pending PIR value edited by the UI: 0 when the switch is off, otherwise a circle value, with
     * 130 or 131 when human detection is checked.
     */
    var valueToSet = 0
    /**
     * Value restored when the switch is turned on again. Touches and human-check clicks in mode 2
     * keep it in step with valueToSet.
     */
    var valueBeforeClosed = 0
    /**
     * Circle index 1 to 3 currently shown as selected, independent of whether detection is
     * switched on.
     */
    private var mSelectedMode = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        val screenSize = DensityUtils.getScreenSize(this)
        mScreenWidth = screenSize[0]
        setContentView(R.layout.activity_human_motion_detection_settings_triangle)
        // The `!!` makes a missing extra throw here, before any preference lookup uses the device
        // serial.
        mDevice = intent.getParcelableExtra<Device>("DEVICE_EXTRA")!!
        initData()
        initViews()
        // valueBeforeClosed must be set before the switch state below. If that assignment changes
        // the switch, the listener from initViews runs and copies valueBeforeClosed into
        // valueToSet. For stored PIR 131 the listener restores 131 and animates circle C.
        if (mOriginalPIR == 0) {
            valueBeforeClosed = mDevice.motionValue
        } else {
            valueBeforeClosed = mOriginalPIR
        }
        findViewById<Switch>(R.id.main_notify_switch).isChecked = mOriginalPIR != 0
        registerReceiver()
    }

    // PIR values: 0 is closed, 1..3 select a circle, 129..131 are the same circles with human detection checked
    private fun setTriangleViewDisplay(mode: Int) {
        // Example: 131 maps to 3. 130 and 0 fall to the else branch and show circle 2.
        mSelectedMode = when (mode) {
            1, 129 -> 1
            2 -> 2
            3, 131 -> 3
            else -> 2
        }
        triangleView!!.selectedMode = mSelectedMode
        updateTipsViewDisplay(mSelectedMode)
    }

    /**
     * Enables the human-check image and label only while detection is on. Its checked image
     * appears only for 130 and 131; 1, 2, 3 and 129 show it unchecked.
     */
    private fun setCheckButtonsDisplay(value: Int) {
        when (value) {
            0 -> {
                setNotificationSwitchEnable(false)
                // When switched off, a remembered human-detection value keeps a greyed checked
                // image instead of the unchecked one.
                when (valueBeforeClosed) {
                    130 -> findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(R.mipmap.human_detection_check_disable)
                    131 -> findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(R.mipmap.human_detection_check_disable)
                }
            }
            130, 131 -> {
                setNotificationSwitchEnable(true)
                findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(R.mipmap.his_item_check)
            }
            else -> {
                setNotificationSwitchEnable(true)
                findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(R.mipmap.his_item_uncheck)
            }
        }
    }

    private fun initData() {
        // Falls back to the device's own motion value when nothing has been stored for this serial
        // yet.
        mOriginalPIR = PreferencesUtils.getValue(this,
                "DEVICE_PIR_" + mDevice.getSn(), mDevice.getMotionValue())
        mOriginalPIRDuration = PreferencesUtils.getValue(this,
                "DEVICE_PIR_DURATION_" + mDevice.getSn(), MONITORING_PIR_DURATION_DEFAULT)
        mPIRDurationToSet = mOriginalPIRDuration
        valueToSet = mOriginalPIR
    }

    private fun initViews() {
        displayTipsView()
        triangleView = findViewById(R.id.triangleView)
        setCheckButtonsDisplay(mOriginalPIR)
        triangleView!!.isClosed = mOriginalPIR == 0
        // Selection and its animation are applied 100 ms later through the handler rather than
        // inline.
        handler.postDelayed({ setTriangleViewDisplay(mOriginalPIR) }, 100)
        // The listener receives the touched circle id and the MotionEvent action; only ACTION_UP
        // changes the selection.
        triangleView!!.setOnTouchListener { circle, action ->
            if (!mDevice!!.isOwner) return@setOnTouchListener
            if (valueToSet == 0) return@setOnTouchListener
            val checkBtn = findViewById<ImageButton>(R.id.notification_img_human_check)
            // A touch always ends with the plain circle value 1, 2 or 3, so the human check is
            // shown cleared before the new value is set.
            checkBtn.setImageResource(R.mipmap.his_item_uncheck)
            if (TriangleView.CIRCLE_A == circle) {
                if (action == MotionEvent.ACTION_UP) {
                    if (valueToSet != 1) {
                        valueToSet = 1
                    }
                    setCircleDisplay(1)
                }
            } else if (TriangleView.CIRCLE_B == circle) {
                if (action == MotionEvent.ACTION_UP) {
                    // For circle B this leaves valueToSet at 2 whatever it held before, including
                    // 130.
                    if (valueToSet != 2 || valueToSet != 130) {
                        valueToSet = 2
                    }
                    setCircleDisplay(2)
                }
            } else if (TriangleView.CIRCLE_C == circle) {
                if (action == MotionEvent.ACTION_UP) {
                    if (valueToSet != 3 || valueToSet != 131) {
                        valueToSet = 3
                    }
                    setCircleDisplay(3)
                }
            }
            // Keeps the value to restore after a later off-then-on in step with the touched
            // circle.
            valueBeforeClosed = valueToSet
        }
        findViewById<TextView>(R.id.activity_title).text = getString(R.string.device_motion_title)
        findViewById<Button>(R.id.btn_right).setText(getString(R.string.save))
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener(View.OnClickListener { finish() })
        findViewById<ImageButton>(R.id.notification_img_human_check).setOnClickListener(View.OnClickListener { checkOnClick() })
        findViewById<TextView>(R.id.switch_label_human).setOnClickListener(View.OnClickListener { checkOnClick() })
        // Turning on restores valueBeforeClosed, defaulting to circle 2 when it is 0, and extends
        // that circle's line. Turning off saves the current value, sets valueToSet to 0 and
        // retracts the line.
        findViewById<Switch>(R.id.main_notify_switch).setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                if (valueBeforeClosed == 0) {
                    valueBeforeClosed = 2
                }
                valueToSet = valueBeforeClosed
                if (valueToSet == 1 || valueToSet == 129) {
                    startCircleASelectedAnim()
                } else if (valueToSet == 2 || valueToSet == 130) {
                    startCircleBSelectedAnim()
                } else if (valueToSet == 3 || valueToSet == 131) {
                    startCircleCSelectedAnim()
                }
                triangleView!!.isClosed = false
            } else {
                valueBeforeClosed = valueToSet
                valueToSet = 0
                if (valueBeforeClosed == 1 || valueBeforeClosed == 129) {
                    startCircleAUnSelectedAnim()
                } else if (valueBeforeClosed == 2 || valueBeforeClosed == 130) {
                    startCircleBUnSelectedAnim()
                } else if (valueBeforeClosed == 3 || valueBeforeClosed == 131) {
                    startCircleCUnSelectedAnim()
                }
                triangleView!!.isClosed = true
            }
            // Runs for both directions, so the human-check controls are disabled exactly when
            // valueToSet is 0.
            setCheckButtonsDisplay(valueToSet)
        })
        val saveButton = findViewById<Button>(R.id.btn_right)
        saveButton.setOnClickListener {
            LogUtil.d(">>>valueToSet", "valueToSet=" + valueToSet)
            // No command and no progress dialog when nothing changed. Otherwise the dialog stays
            // up until SetPropertyBroadcastReceiver closes it.
            if (mOriginalPIR != valueToSet) {
                ProgressDialog.showProgressDialog(this@SettingMotionDetectionForHumanDetectionTriangleType, R.string.loading)
                AddCMDUtils.savePropertyPIROrVolume(mDevice.getSn(), "PIR", valueToSet)
            }
        }

        // Together with the early return in the touch listener, this leaves a non-owner with a
        // read-only view.
        if (!mDevice.isOwner) {
            saveButton.visibility = View.GONE
            (findViewById<View>(R.id.setting_tips) as TextView).visibility = View.VISIBLE
            (findViewById<View>(R.id.main_notify_switch) as Switch).isEnabled = false
        }
    }

    private fun setNotificationSwitchEnable(bool: Boolean) {
        findViewById<ImageButton>(R.id.notification_img_human_check).isEnabled = bool
        findViewById<TextView>(R.id.switch_label_human).isEnabled = bool
    }

    var mSetPropertyBroadcastReceiver = SetPropertyBroadcastReceiver()

    fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(DoorbellApplication.ACTION_SAVE_PROPERTY)
        // Registered as not exported, so other apps cannot deliver ACTION_SAVE_PROPERTY to this
        // receiver. onDestroy unregisters the same instance.
        ContextCompat.registerReceiver(this, mSetPropertyBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Toggles human detection only for circles 2 (2 and 130) and 3 (3 and 131). In mode 1, or when
     * valueToSet matches neither value of the current mode, a click changes nothing.
     */
    private fun checkOnClick() {
        if (mSelectedMode == 2) {
            if (valueToSet == 2) {
                findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(R.mipmap.his_item_check)
                valueToSet = 130
            } else if (valueToSet == 130) {
                valueToSet = 2
                findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(R.mipmap.his_item_uncheck)
            }
            valueBeforeClosed = valueToSet

        } else if (mSelectedMode == 3) {
            // Flips between 3 and 131 and swaps the check image to match.
            if (valueToSet == 3) {
                findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(R.mipmap.his_item_check)
                valueToSet = 131
            } else if (valueToSet == 131) {
                valueToSet = 3
                findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(R.mipmap.his_item_uncheck)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerReceiver in onCreate; unregistering an instance that was never
        // registered would throw.
        unregisterReceiver(mSetPropertyBroadcastReceiver)
    }

    /**
     * Sizes the content area as a square of screen width and places the circle images and the
     * human-check row by fractions of that width, each adjusted by a dip2px offset.
     */
    private fun displayTipsView() {
        var layoutParams = findViewById<RelativeLayout>(R.id.content_views).getLayoutParams() as RelativeLayout.LayoutParams
        layoutParams.height = mScreenWidth
        layoutParams.width = mScreenWidth
        findViewById<RelativeLayout>(R.id.content_views).setLayoutParams(layoutParams)

        layoutParams = findViewById<ImageView>(R.id.circle_a_image).getLayoutParams() as RelativeLayout.LayoutParams
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        // With a 1080 px wide screen, circle A's image sits 360 px minus the 10 dp offset from the
        // top.
        layoutParams.topMargin = mScreenWidth / 3 - DensityUtils.dip2px(this, 10f)
        findViewById<ImageView>(R.id.circle_a_image).setLayoutParams(layoutParams)

        layoutParams = findViewById<TextView>(R.id.circle_a_txt).getLayoutParams() as RelativeLayout.LayoutParams
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        layoutParams.addRule(RelativeLayout.BELOW, R.id.circle_a_layout)
        findViewById<TextView>(R.id.circle_a_txt).setLayoutParams(layoutParams)

        layoutParams = findViewById<RelativeLayout>(R.id.circle_b_views).getLayoutParams() as RelativeLayout.LayoutParams
        // With width 1080, circles B and C sit 900 px minus 40 dp down. B's left margin is 270 px
        // and C's is 810 px, each minus 30 dp.
        layoutParams.topMargin = mScreenWidth * 5 / 6 - DensityUtils.dip2px(this, 40f)
        layoutParams.leftMargin = mScreenWidth / 4 - DensityUtils.dip2px(this, 30f)
        findViewById<RelativeLayout>(R.id.circle_b_views).setLayoutParams(layoutParams)

        layoutParams = findViewById<RelativeLayout>(R.id.circle_c_views).getLayoutParams() as RelativeLayout.LayoutParams
        layoutParams.topMargin = mScreenWidth * 5 / 6 - DensityUtils.dip2px(this, 40f)
        layoutParams.leftMargin = mScreenWidth * 3 / 4 - DensityUtils.dip2px(this, 30f)
        findViewById<RelativeLayout>(R.id.circle_c_views).setLayoutParams(layoutParams)


        // Sits at the same 5/6-width line as circles B and C, offset by 5 dp instead of 40 dp.
        layoutParams = findViewById<RelativeLayout>(R.id.notification_human_check_views).getLayoutParams() as RelativeLayout.LayoutParams
        layoutParams.topMargin = mScreenWidth * 5 / 6 - DensityUtils.dip2px(this, 5f)
        findViewById<RelativeLayout>(R.id.notification_human_check_views).setLayoutParams(layoutParams)
    }

    /**
     * Retracts the previously selected circle's line, then records the new mode and lets
     * updateTipsViewDisplay extend its line and swap images.
     */
    private fun setCircleDisplay(mode: Int) {
        val oldMode = triangleView!!.selectedMode
        // Re-selecting the current circle does nothing, so its line is not animated twice.
        if (oldMode == mode) {
            return
        }
        // Any old mode other than 1 or 2 is treated as circle C.
        when (oldMode) {
            1 -> startCircleAUnSelectedAnim()
            2 -> startCircleBUnSelectedAnim()
            else -> startCircleCUnSelectedAnim()
        }
        mSelectedMode = mode
        triangleView!!.selectedMode = mSelectedMode
        updateTipsViewDisplay(mSelectedMode)
    }

    /**
     * Reads mSelectedMode rather than its argument; both callers pass mSelectedMode. The line
     * animation runs only while detection is on, but the selected and unselected images are
     * swapped in every case.
     */
    private fun updateTipsViewDisplay(mode: Int) {
        when (mSelectedMode) {
            1 -> {
                if (valueToSet != 0) {
                    startCircleASelectedAnim()
                }
                findViewById<ImageView>(R.id.circle_a_image).setImageResource(R.mipmap.h_detection_text_sel)
                findViewById<ImageView>(R.id.circle_b_image).setImageResource(R.mipmap.h_detection_image_un)
                findViewById<ImageView>(R.id.circle_c_image).setImageResource(R.mipmap.h_detection_vedio_un)
            }
            2 -> {
                if (valueToSet != 0) {
                    startCircleBSelectedAnim()
                }
                findViewById<ImageView>(R.id.circle_a_image).setImageResource(R.mipmap.h_detection_text_un)
                findViewById<ImageView>(R.id.circle_b_image).setImageResource(R.mipmap.h_detection_image_sel)
                findViewById<ImageView>(R.id.circle_c_image).setImageResource(R.mipmap.h_detection_vedio_un)
            }
            else -> {
                if (valueToSet != 0) {
                    startCircleCSelectedAnim()
                }
                findViewById<ImageView>(R.id.circle_a_image).setImageResource(R.mipmap.h_detection_text_un)
                findViewById<ImageView>(R.id.circle_b_image).setImageResource(R.mipmap.h_detection_image_un)
                findViewById<ImageView>(R.id.circle_c_image).setImageResource(R.mipmap.h_detection_vedio_sel)
            }
        }
    }

    /**
     * ObjectAnimator sets "circleALineStopY" on TriangleView by name over 300 ms. The end value is
     * read from that same property when the animator is created, before the animation starts.
     */
    private fun startCircleASelectedAnim() {
        val animOfLineA = ObjectAnimator.ofFloat(triangleView, "circleALineStopY", triangleView!!.startY, triangleView!!.circleALineStopY)
        animOfLineA.duration = 300
        animOfLineA.start()
    }

    /**
     * Reverse of the selected animation: moves the line end from its current position back to
     * startY.
     */
    private fun startCircleAUnSelectedAnim() {
        val animOfLineA = ObjectAnimator.ofFloat(triangleView, "circleALineStopY", triangleView!!.circleALineStopY, triangleView!!.startY)
        animOfLineA.duration = 300
        animOfLineA.start()
    }

    /**
     * Circles B and C animate X and Y with two animators started together, so the line end moves
     * diagonally from its start point toward the circle.
     */
    private fun startCircleBSelectedAnim() {
        var animOfLine = ObjectAnimator.ofFloat(triangleView, "circleBLineStopY", triangleView!!.circleBLineStartY, triangleView!!.circleBLineStopY)
        animOfLine.duration = 300
        animOfLine.start()

        animOfLine = ObjectAnimator.ofFloat(triangleView, "circleBLineStopX", triangleView!!.circleBLineStartX, triangleView!!.circleBLineStopX)
        animOfLine.duration = 300
        animOfLine.start()
    }

    private fun startCircleBUnSelectedAnim() {
        var animOfLine = ObjectAnimator.ofFloat(triangleView, "circleBLineStopY", triangleView!!.circleBLineStopY, triangleView!!.circleBLineStartY)
        animOfLine.duration = 300
        animOfLine.start()

        animOfLine = ObjectAnimator.ofFloat(triangleView, "circleBLineStopX", triangleView!!.circleBLineStopX, triangleView!!.circleBLineStartX)
        animOfLine.duration = 300
        animOfLine.start()
    }

    private fun startCircleCSelectedAnim() {
        var animOfLine = ObjectAnimator.ofFloat(triangleView, "circleCLineStopY", triangleView!!.circleCLineStartY, triangleView!!.circleCLineStopY)
        animOfLine.duration = 300
        animOfLine.start()

        animOfLine = ObjectAnimator.ofFloat(triangleView, "circleCLineStopX", triangleView!!.circleCLineStartX, triangleView!!.circleCLineStopX)
        animOfLine.duration = 300
        animOfLine.start()
    }

    private fun startCircleCUnSelectedAnim() {
        var animOfLine = ObjectAnimator.ofFloat(triangleView, "circleCLineStopY", triangleView!!.circleCLineStopY, triangleView!!.circleCLineStartY)
        animOfLine.duration = 300
        animOfLine.start()

        animOfLine = ObjectAnimator.ofFloat(triangleView, "circleCLineStopX", triangleView!!.circleCLineStopX, triangleView!!.circleCLineStartX)
        animOfLine.duration = 300
        animOfLine.start()
    }

    /**
     * Handles the device's reply to the save command. Any broadcast with this action closes the
     * progress dialog, even one without a result.
     */
    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.getStringExtra("result")
            ProgressDialog.closeProgressDialog()
            // An empty or missing result closes the dialog with no toast and no state change.
            if (!TextUtils.isEmpty(result)) {
                // A parse failure keeps -1 and so reports failure below.
                var re = -1
                try {
                    re = JSONObject(result).getInt("err_no")

                    if (re == 0) {
                        // Updating mOriginalPIR makes a second Save of the same value a no-op.
                        mOriginalPIR = valueToSet
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                if (re == 0) {
                    // Written under the same keys initData reads, so the next visit starts from
                    // the saved value. The duration is written back as loaded.
                    PreferencesUtils.saveValue(instance, "DEVICE_PIR_" + mDevice!!.sn, valueToSet)
                    PreferencesUtils.saveValue(instance, "DEVICE_PIR_DURATION_" + mDevice!!.sn, mPIRDurationToSet)
                    AddCMDUtils.setPropertyPIR(mDevice!!.sn, "PIR", valueToSet)
                    Toast.makeText(instance, R.string.device_set_success, Toast.LENGTH_LONG).show()
                } else {
                    // Any nonzero err_no, or JSON without err_no, lands here. mOriginalPIR and
                    // preferences stay as they were, so Save can be retried.
                    Toast.makeText(instance, R.string.device_set_failed, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    companion object {
        const val MONITORING_PIR_DURATION_DEFAULT = 0
    }


}

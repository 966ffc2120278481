/*
 * Lets the device owner choose the PIR motion-detection setting for one doorbell. The value is 0
 * for off, or 1, 2 or 3 for text, image or video mode, and image and video may also carry a 0x80
 * human-detection flag (0x82, 0x83). Taps on the three TriangleView circles pick the mode, a
 * master switch turns detection off and back on while remembering the last value, and a check icon
 * toggles the flag. All of these edit selectedValue. Save sends it to the device only when it
 * differs from savedValue, and SetPropertyBroadcastReceiver stores it in preferences when the
 * device reports success.
 */
package com.garmelix.doorbell.activity

import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.dravivia.garmelix.R
import app.command.DeviceCommands
import app.util.BaseActivity
import app.util.DebugLog
import app.util.PreferenceUtils
import app.util.ScreenUtils
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.bean.Device
import com.garmelix.doorbell.widget.ProgressDialogs
import com.garmelix.doorbell.widget.ToastUtils
import com.garmelix.doorbell.widget.TriangleView
import org.json.JSONException
import org.json.JSONObject

class SettingMotionDetectionForHumanDetectionTriangleType : BaseActivity() {

    // Views
    private lateinit var triangleView: TriangleView

    // Data
    lateinit var mDevice: Device
    /**
     * Width in pixels; every size and margin in layoutViews is derived from it.
     */
    private var screenWidth = 0
    /**
     * PIR value last known to be stored. It is read from preferences, falling back to the device's
     * motionValue, and is replaced only after a save succeeds. Save compares against it to skip
     * unchanged values.
     */
    private var savedValue = 0
    /**
     * Value being edited and sent on Save: 0 for off, 1 to 3 for a mode, plus 0x80 for human
     * detection.
     */
    private var selectedValue = 0
    /**
     * Value to restore when the master switch turns on. Circle taps, the switch turning off and
     * the image-mode human toggle update it.
     */
    private var previousValue = 0
    private var lastDuration = 0
    /**
     * Read from preferences and written back unchanged on each successful save; nothing on this
     * screen edits it.
     */
    private var pirDuration = 0
    /**
     * Mode whose circle is highlighted; toggleHumanCheck acts only in image or video mode.
     */
    private var selectedMode = MODE_IMAGE

    // Handlers and receivers
    private val handler = Handler { false }
    /**
     * Registered in onCreate and unregistered in onDestroy, so results only arrive while this
     * screen exists.
     */
    private val propertyReceiver = SetPropertyBroadcastReceiver()

    // onCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // Must run before initViews, whose layoutViews sizes views from this width.
        screenWidth = ScreenUtils.getScreenSize(this)[0]
        setContentView(R.layout.activity_human_motion_detection_settings_triangle)
        val deviceExtra = intent.getParcelableExtra<Parcelable>("DEVICE_EXTRA")
        // The activity must be started with a Device under DEVICE_EXTRA; without it the !! throws
        // and the screen never opens.
        mDevice = deviceExtra!! as Device
        // loadSettings needs mDevice for its preference keys, and initViews reads the values it
        // loads, so this order is required.
        loadSettings()
        initViews()
        // When the stored value is off, the device's own value is kept as the one to restore when
        // the switch is turned on; otherwise the stored value is, so switching on keeps it.
        if (savedValue == 0) {
            previousValue = mDevice.motionValue
        } else {
            previousValue = savedValue
        }
        // The switch listener is already attached, so if this differs from the layout's initial
        // state it runs. That sets selectedValue from previousValue and animates the saved mode's
        // line.
        findViewById<Switch>(R.id.main_notify_switch).isChecked = savedValue != 0
        registerActionReceiver()
    }

    // onDestroy
    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerActionReceiver in onCreate.
        unregisterReceiver(propertyReceiver)
    }

    // Data initialization
    private fun loadSettings() {
        // Keys include the device serial, so each doorbell keeps its own value.
        savedValue = PreferenceUtils.getInt(this, "DEVICE_PIR_" + mDevice.sn, mDevice.motionValue)
        lastDuration = PreferenceUtils.getInt(this, "DEVICE_PIR_DURATION_" + mDevice.sn, 0)
        pirDuration = lastDuration
        // Editing starts from the stored value; for example, a stored 0x82 opens in image mode
        // with human detection checked.
        selectedValue = savedValue
    }

    private fun initViews() {
        layoutViews()
        triangleView = findViewById(R.id.triangleView)
        // Runs before the switch state is set, and a value of 0 disables the human-detection icon
        // and label.
        updateHumanCheckIcon(savedValue)
        triangleView!!.setClosed(savedValue == 0)
        // Posted to run 100 ms later, after onCreate returns, rather than immediately.
        handler.postDelayed({ setModeFromValue(savedValue) }, 100)
        // Taps are ignored for non-owners and while detection is off (selectedValue 0), and only
        // ACTION_UP changes the mode.
        triangleView!!.setOnTouchListener(TriangleView.ModeTouchListener { mode, action ->
            if (mDevice.isOwner && selectedValue != 0) {
                // Each tap stores the plain mode number (1, 2 or 3), dropping any human-detection
                // flag, so the icon is reset to unchecked.
                findViewById<ImageButton>(R.id.notification_img_human_check)
                    .setImageResource(R.mipmap.his_item_uncheck)
                if (TriangleView.MODE_TEXT == mode) {
                    if (action == MotionEvent.ACTION_UP) {
                        // Tapping text while the value is 0x81 clears the flag back to 1.
                        if (selectedValue != 1) {
                            selectedValue = 1
                        }
                        selectMode(MODE_TEXT)
                    }
                } else if (TriangleView.MODE_IMAGE == mode) {
                    if (action == MotionEvent.ACTION_UP) {
                        if (selectedValue != 2 || selectedValue != 0x82) {
                            selectedValue = 2
                        }
                        selectMode(MODE_IMAGE)
                    }
                } else if (TriangleView.MODE_VIDEO == mode) {
                    if (action == MotionEvent.ACTION_UP) {
                        if (selectedValue != 3 || selectedValue != 131) {
                            selectedValue = 3
                        }
                        selectMode(MODE_VIDEO)
                    }
                }
                // The tapped mode becomes the one the master switch restores after being turned
                // off and on again.
                previousValue = selectedValue
            }
        })

        // Set titles and texts
        findViewById<TextView>(R.id.activity_title).text = getString(R.string.device_motion_title)
        val btnRight = findViewById<Button>(R.id.btn_right)
        btnRight.text = getString(R.string.save)
        findViewById<ImageButton>(R.id.btn_left)
            .setOnClickListener { this@SettingMotionDetectionForHumanDetectionTriangleType.finish() }

        // Human detection toggle button
        val hdImgBtn = findViewById<ImageButton>(R.id.notification_img_human_check)
        hdImgBtn.setOnClickListener { toggleHumanCheck() }

        // "Human Detection" label is clickable (same behavior as toggle button)
        val hdLabel = findViewById<TextView>(R.id.switch_label_human)
        hdLabel.setOnClickListener { toggleHumanCheck() }

        // Master on/off switch for PIR (enable/disable)
        val masterSwitch = findViewById<Switch>(R.id.main_notify_switch)
        masterSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // When there is nothing to restore, such as a device value that was off, image
                // mode (2) is the default.
                if (previousValue == 0) {
                    previousValue = 2
                }
                selectedValue = previousValue
                // The plain and flagged values of a mode pick the same circle; both 3 and 131
                // (0x83) grow circle C's line.
                if (previousValue == 1 || previousValue == 0x81) {
                    animateCircleAExpand()
                } else if (previousValue == 2 || previousValue == 0x82) {
                    animateCircleBExpand()
                } else if (previousValue == 3 || previousValue == 131) {
                    animateCircleCLineForward()
                }
                triangleView!!.setClosed(false)
            } else {
                // Remembering the current value lets the switch restore the same mode and flag
                // when turned back on; for example, 0x83 returns as 0x83.
                previousValue = selectedValue
                selectedValue = 0
                if (previousValue == 1 || previousValue == 0x81) {
                    animateCircleACollapse()
                } else if (previousValue == 2 || previousValue == 0x82) {
                    animateCircleBCollapse()
                } else if (previousValue == 3 || previousValue == 131) {
                    animateCircleCLineBackward()
                }
                triangleView!!.setClosed(true)
            }
            // Runs after selectedValue changes so the icon matches the on or off state.
            updateHumanCheckIcon(selectedValue)
        }

        // Save button
        btnRight.setOnClickListener {
            DebugLog.logDebug(">>>valueToSet", "valueToSet=" + selectedValue)
            // An unchanged value sends nothing. Otherwise a progress dialog stays up until
            // SetPropertyBroadcastReceiver receives the result and dismisses it.
            if (savedValue != selectedValue) {
                ProgressDialogs.show(this, R.string.loading)
                DeviceCommands.saveIntProperty(mDevice.sn, "PIR", selectedValue)
            }
        }

        // If not owner, disable controls
        if (!mDevice.isOwner) {
            btnRight.visibility = View.GONE
            findViewById<TextView>(R.id.setting_tips).visibility = View.VISIBLE
            masterSwitch.isEnabled = false
        }
    }

    /**
     * Adds or removes the 0x80 human-detection flag for the current mode: 2 and 0x82 in image
     * mode, 3 and 0x83 in video mode. In text mode, or when the value does not match the mode
     * (such as 0 when off), nothing changes.
     */
    private fun toggleHumanCheck() {
        if (selectedMode == MODE_IMAGE) {
            if (selectedValue == 2) {
                findViewById<ImageButton>(R.id.notification_img_human_check)
                    .setImageResource(R.mipmap.his_item_check)
                selectedValue = 0x82 // 130
            } else if (selectedValue == 0x82) {
                selectedValue = 2
                findViewById<ImageButton>(R.id.notification_img_human_check)
                    .setImageResource(R.mipmap.his_item_uncheck)
            }
            // Only image mode records the new value here for the master switch to restore.
            previousValue = selectedValue
        } else if (selectedMode == MODE_VIDEO) {
            if (selectedValue == 3) {
                findViewById<ImageButton>(R.id.notification_img_human_check)
                    .setImageResource(R.mipmap.his_item_check)
                selectedValue = 0x83 // 131
            } else if (selectedValue == 0x83) {
                selectedValue = 3
                findViewById<ImageButton>(R.id.notification_img_human_check)
                    .setImageResource(R.mipmap.his_item_uncheck)
            }
        }
    }

    /**
     * Sets the human-detection icon for a PIR value. With 0 the icon and label are disabled, and a
     * remembered flagged value (130 or 131) shows the disabled-check image; other remembered
     * values leave the image as it is. Any nonzero value enables them and shows checked only for
     * 130 or 131, so 1, 2, 3 and 0x81 show unchecked.
     */
    private fun updateHumanCheckIcon(value: Int) {
        if (value == 0) {
            setHumanCheckEnabled(false)
            var desired = previousValue
            when (desired) {
                130 -> findViewById<ImageButton>(R.id.notification_img_human_check)
                    .setImageResource(R.mipmap.human_detection_check_disable)
                131 -> findViewById<ImageButton>(R.id.notification_img_human_check)
                    .setImageResource(R.mipmap.human_detection_check_disable)
            }
        } else {
            setHumanCheckEnabled(true)
            val desired = value
            when (desired) {
                130 -> findViewById<ImageButton>(R.id.notification_img_human_check)
                    .setImageResource(R.mipmap.his_item_check)
                131 -> findViewById<ImageButton>(R.id.notification_img_human_check)
                    .setImageResource(R.mipmap.his_item_check)
                else -> findViewById<ImageButton>(R.id.notification_img_human_check)
                    .setImageResource(R.mipmap.his_item_uncheck)
            }
        }
    }

    private fun setHumanCheckEnabled(enabled: Boolean) {
        findViewById<ImageButton>(R.id.notification_img_human_check).isEnabled = enabled
        findViewById<TextView>(R.id.switch_label_human).isEnabled = enabled
    }

    /**
     * Maps a PIR value to its mode by ignoring the flag, so 0x82 gives image; 0 or any unknown
     * value also gives image.
     */
    private fun setModeFromValue(value: Int) {
        selectedMode = when (value) {
            1, 0x81 -> MODE_TEXT
            2, 0x82 -> MODE_IMAGE
            3, 0x83 -> MODE_VIDEO
            else -> MODE_IMAGE
        }
        triangleView!!.setSelectedMode(selectedMode)
        updateModeImages(selectedMode)
    }

    /**
     * Does nothing when the mode is already selected. Otherwise it shrinks the old mode's line,
     * treating any mode other than text or image as video, then selects and draws the new one.
     */
    private fun selectMode(mode: Int) {
        if (triangleView!!.selectedMode == mode) {
            return
        }
        if (triangleView!!.selectedMode == MODE_TEXT) {
            animateCircleACollapse()
        } else if (triangleView!!.selectedMode == MODE_IMAGE) {
            animateCircleBCollapse()
        } else {
            animateCircleCLineBackward()
        }
        selectedMode = mode
        triangleView!!.setSelectedMode(selectedMode)
        updateModeImages(selectedMode)
    }

    /**
     * Highlights the circle for the mode and unhighlights the other two. The mode's line grows
     * only while detection is on, so an off setting shows the mode without its line.
     */
    private fun updateModeImages(mode: Int) {
        if (mode == MODE_TEXT) {
            if (selectedValue != 0) {
                animateCircleAExpand()
            }
            findViewById<ImageView>(R.id.circle_a_image)
                .setImageResource(R.mipmap.h_detection_text_sel)
            findViewById<ImageView>(R.id.circle_b_image)
                .setImageResource(R.mipmap.h_detection_image_un)
            findViewById<ImageView>(R.id.circle_c_image)
                .setImageResource(R.mipmap.h_detection_vedio_un)
        } else if (mode == MODE_IMAGE) {
            if (selectedValue != 0) {
                animateCircleBExpand()
            }
            findViewById<ImageView>(R.id.circle_a_image)
                .setImageResource(R.mipmap.h_detection_text_un)
            findViewById<ImageView>(R.id.circle_b_image)
                .setImageResource(R.mipmap.h_detection_image_sel)
            findViewById<ImageView>(R.id.circle_c_image)
                .setImageResource(R.mipmap.h_detection_vedio_un)
        } else {
            if (selectedValue != 0) {
                animateCircleCLineForward()
            }
            findViewById<ImageView>(R.id.circle_a_image)
                .setImageResource(R.mipmap.h_detection_text_un)
            findViewById<ImageView>(R.id.circle_b_image)
                .setImageResource(R.mipmap.h_detection_image_un)
            findViewById<ImageView>(R.id.circle_c_image)
                .setImageResource(R.mipmap.h_detection_vedio_sel)
        }
    }

    // Layout
    private fun layoutViews() {
        // Main circle area sized relative to screen
        val contentParams = findViewById<RelativeLayout>(R.id.content_views).layoutParams as RelativeLayout.LayoutParams
        // The circle area is a square as wide as the screen.
        contentParams.width = screenWidth
        contentParams.height = screenWidth
        findViewById<RelativeLayout>(R.id.content_views).layoutParams = contentParams

        // a circle
        val circleAParams = findViewById<ImageView>(R.id.circle_a_image).layoutParams as RelativeLayout.LayoutParams
        circleAParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        // At a width of 1080 px and 3 px per dp, this gives 360 - 30 = 330 px from the top.
        circleAParams.topMargin = screenWidth / 3 - ScreenUtils.dpToPx(this, 10f)
        findViewById<ImageView>(R.id.circle_a_image).layoutParams = circleAParams

        // a text under a circle
        val textParam = findViewById<TextView>(R.id.circle_a_txt).layoutParams as RelativeLayout.LayoutParams
        textParam.addRule(RelativeLayout.CENTER_HORIZONTAL)
        textParam.addRule(RelativeLayout.BELOW, R.id.circle_a_image)
        findViewById<TextView>(R.id.circle_a_txt).layoutParams = textParam

        // b and c positions
        val circleBParams = findViewById<RelativeLayout>(R.id.circle_b_views).layoutParams as RelativeLayout.LayoutParams
        // B and C sit on one row at 5/6 of the width less 40 dp, near one quarter and three
        // quarters across. At 1080 px and 3 px per dp, B gets top 900 - 120 = 780 and left 270 -
        // 90 = 180, and C gets left 810 - 90 = 720.
        circleBParams.topMargin = screenWidth * 5 / 6 - ScreenUtils.dpToPx(this, 40f)
        circleBParams.leftMargin = screenWidth / 4 - ScreenUtils.dpToPx(this, 30f)
        findViewById<RelativeLayout>(R.id.circle_b_views).layoutParams = circleBParams
        val circleCParams = findViewById<RelativeLayout>(R.id.circle_c_views).layoutParams as RelativeLayout.LayoutParams
        circleCParams.topMargin = screenWidth * 5 / 6 - ScreenUtils.dpToPx(this, 40f)
        circleCParams.leftMargin = screenWidth * 3 / 4 - ScreenUtils.dpToPx(this, 30f)
        findViewById<RelativeLayout>(R.id.circle_c_views).layoutParams = circleCParams

        // Human detection layout tweak
        val humanCheckParams =
            findViewById<RelativeLayout>(R.id.notification_human_check_views).layoutParams as RelativeLayout.LayoutParams
        // Uses the same 5/6 baseline as B and C but subtracts only 5 dp, so it sits lower: 900 -
        // 15 = 885 px in the same example.
        humanCheckParams.topMargin = screenWidth * 5 / 6 - ScreenUtils.dpToPx(this, 5f)
        findViewById<RelativeLayout>(R.id.notification_human_check_views).layoutParams = humanCheckParams
    }

    // Line animations for circles A, B and C
    private fun animateCircleBExpand() {
        // ObjectAnimator calls the TriangleView setter named by the property string on each frame.
        // It moves the line end from its start point to its current stop point over 300 ms, with
        // the X and Y animators running together.
        val stopYAnimator = ObjectAnimator.ofFloat(
            triangleView,
            "circleBLineStopY",
            triangleView!!.circleBLineStartY,
            triangleView!!.circleBLineStopY
        )
        stopYAnimator.duration = 300
        stopYAnimator.start()
        val stopXAnimator = ObjectAnimator.ofFloat(
            triangleView,
            "circleBLineStopX",
            triangleView!!.circleBLineStartX,
            triangleView!!.circleBLineStopX
        )
        stopXAnimator.duration = 300
        stopXAnimator.start()
    }

    /**
     * Reverses animateCircleBExpand: the line end moves from its stop point back to its start.
     */
    private fun animateCircleBCollapse() {
        val stopYAnimator = ObjectAnimator.ofFloat(
            triangleView,
            "circleBLineStopY",
            triangleView!!.circleBLineStopY,
            triangleView!!.circleBLineStartY
        )
        stopYAnimator.duration = 300
        stopYAnimator.start()
        val stopXAnimator = ObjectAnimator.ofFloat(
            triangleView,
            "circleBLineStopX",
            triangleView!!.circleBLineStopX,
            triangleView!!.circleBLineStartX
        )
        stopXAnimator.duration = 300
        stopXAnimator.start()
    }

    /**
     * Circle A's line moves only in Y, growing from the view's startY to circleALineStopY.
     */
    private fun animateCircleAExpand() {
        val anim = ObjectAnimator.ofFloat(
            triangleView,
            "circleALineStopY",
            triangleView!!.startY,
            triangleView!!.circleALineStopY
        )
        anim.duration = 300
        anim.start()
    }

    private fun animateCircleACollapse() {
        val fold = ObjectAnimator.ofFloat(
            triangleView,
            "circleALineStopY",
            triangleView!!.circleALineStopY,
            triangleView!!.startY
        )
        fold.duration = 300
        fold.start()
    }

    /**
     * Same pattern as circle B, applied to circle C's line.
     */
    private fun animateCircleCLineForward() {
        val stopYAnimator = ObjectAnimator.ofFloat(
            triangleView,
            "circleCLineStopY",
            triangleView!!.circleCLineStartY,
            triangleView!!.circleCLineStopY
        )
        stopYAnimator.duration = 300
        stopYAnimator.start()
        val stopXAnimator = ObjectAnimator.ofFloat(
            triangleView,
            "circleCLineStopX",
            triangleView!!.circleCLineStartX,
            triangleView!!.circleCLineStopX
        )
        stopXAnimator.duration = 300
        stopXAnimator.start()
    }

    /**
     * Reverses animateCircleCLineForward.
     */
    private fun animateCircleCLineBackward() {
        val stopYAnimator = ObjectAnimator.ofFloat(
            triangleView,
            "circleCLineStopY",
            triangleView!!.circleCLineStopY,
            triangleView!!.circleCLineStartY
        )
        stopYAnimator.duration = 300
        stopYAnimator.start()
        val stopXAnimator = ObjectAnimator.ofFloat(
            triangleView,
            "circleCLineStopX",
            triangleView!!.circleCLineStopX,
            triangleView!!.circleCLineStartX
        )
        stopXAnimator.duration = 300
        stopXAnimator.start()
    }

    // Register for set-property results
    fun registerActionReceiver() {
        val filter = IntentFilter()
        filter.addAction(DoorbellApplication.savePropertyAction)
        // The overload that takes flags is used from API 33. RECEIVER_NOT_EXPORTED stops other
        // apps' broadcasts from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                propertyReceiver, filter,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            // ContextCompat applies the same not-exported registration on older versions.
            ContextCompat.registerReceiver(this, propertyReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    // 本页需要的一些访问者方法(内部类持有 : getter)
    private val activityContext: SettingMotionDetectionForHumanDetectionTriangleType = this@SettingMotionDetectionForHumanDetectionTriangleType

    /**
     * Gives the inner receiver this activity as the Context for preferences and toasts.
     */
    fun getActivityContext(): SettingMotionDetectionForHumanDetectionTriangleType {
        return activityContext
    }

    /**
     * Called only after the device reports success, so savedValue keeps matching what is stored.
     */
    fun setSavedValue(value: Int) {
        savedValue = value
    }

    fun getPirDuration(): Int {
        return pirDuration
    }

    fun getSelectedValue(): Int {
        return selectedValue
    }

    // 广播
    // Broadcast receiver - inner
    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        /**
         * Runs for every savePropertyAction broadcast. The progress dialog is dismissed first,
         * even when the result is empty, and an empty result then shows nothing.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.getStringExtra("result")
            ProgressDialogs.dismiss()
            if (!TextUtils.isEmpty(result)) {
                // Stays -1 if the JSON cannot be parsed or has no err_no, which then counts as a
                // failure.
                var errorCode = -1
                try {
                    val json = JSONObject(result)
                    errorCode = json.getInt("err_no")
                    if (errorCode == 0) {
                        // Makes a later Save with the same value send nothing.
                        setSavedValue(getSelectedValue())
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                if (errorCode == 0) {
                    val act = getActivityContext()
                    // Both values are stored per serial, so the next time this screen opens it
                    // starts from them.
                    PreferenceUtils.putInt2(act, "DEVICE_PIR_" + mDevice.sn, getSelectedValue())
                    PreferenceUtils.putInt2(act, "DEVICE_PIR_DURATION_" + mDevice.sn, getPirDuration())
                    DeviceCommands.setIntProperty(mDevice.sn, "PIR", getSelectedValue())
                    ToastUtils.showToastById(act, R.string.device_set_success, Toast.LENGTH_LONG)
                } else {
                    ToastUtils.showToastById(getActivityContext(), R.string.device_set_failed, Toast.LENGTH_LONG)
                }
            }
        }
    }

    /**
     * Mode numbers that match the low part of PIR values; setModeFromValue maps 1, 2 and 3 and
     * their flagged forms to these.
     */
    companion object {
        private const val MODE_TEXT = 1
        private const val MODE_IMAGE = 2
        private const val MODE_VIDEO = 3
    }
}

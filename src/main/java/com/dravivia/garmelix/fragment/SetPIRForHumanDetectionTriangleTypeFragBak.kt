/*
 * Lets the device owner pick one of three PIR detection modes on a triangle of circles, add a
 * human-check variant, turn detection off, and switch ring and motion notifications, then sends
 * these choices to the device. The PIR value is loaded from preferences and changed in valueToSet
 * as the user touches circles, the check button or the main switch, while valueBeforeClosed keeps
 * the last nonzero choice for when detection is switched back on. The host activity's right button
 * sends the PIR value, and an ACTION_SAVE_PROPERTY broadcast reports the result, which cancels the
 * pending resend and, on success, stores the value. A notification change goes out through
 * RequestManager one second after a switch flips, and setNotificationFail puts the switches back
 * when it is called. The receiver is registered in initView and unregistered in onDestroy.
 */
package com.dravivia.garmelix.fragment

import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.garmelix.R
import com.dravivia.garmelix.activity.DeviceSettingActivity
import com.dravivia.garmelix.bean.Device
import com.dravivia.garmelix.communication.AddCMDUtils
import com.dravivia.garmelix.sth.DensityUtils
import com.dravivia.garmelix.sth.LogUtil
import com.dravivia.garmelix.sth.PreferencesUtils
import com.dravivia.garmelix.widget.ProgressDialog
import com.dravivia.garmelix.widget.TriangleView
import com.dravivia.onlinehelp.net.RequestManager

import org.json.JSONException
import org.json.JSONObject

class SetPIRForHumanDetectionTriangleTypeFragBak : Fragment() {
    /**
     * Screen width taken from index 0 of DensityUtils.getScreenSize, used to make the content
     * square and to place the circles.
     */
    private var mScreenWidth = 0
    /**
     * Duration read from preferences in initData, with MONITORING_PIR_DURATION_DEFAULT when none
     * is stored; it is saved again on a successful PIR result.
     */
    var mOriginalPIRDuration = 0
    var mPIRDurationToSet = 0
    /**
     * Last PIR value the device confirmed, or the stored or device value at start. rightBtnClick
     * sends only when valueToSet differs from it, and the receiver updates it when err_no is 0.
     */
    var mOriginalPIR = 0
    /**
     * Pending PIR value: 0 means detection is off, 1 to 3 are the circles, and 130 or 131 add the
     * human check to circles B or C.
     */
    var valueToSet = 0
    /**
     * Last nonzero PIR choice, restored when the main switch is turned back on; if it is 0 at that
     * point, the switch uses 2.
     */
    var valueBeforeClosed =0
    /**
     * Hidden when the device has no ring button.
     */
    lateinit var mNotifyViews: RelativeLayout
    lateinit var mSwitchRing: Switch
    lateinit var mSwitchMotion: Switch
    // 1 = ring only, 2 = motion only, 3 or 255 = both
    var notification = 0
    /**
     * Hidden when the device has no PIR.
     */
    lateinit var mMotionSettingViews: RelativeLayout


    private lateinit var triangleView: TriangleView
    lateinit var circle_a_image: ImageView
    lateinit var circle_b_image: ImageView
    lateinit var circle_c_image: ImageView
    lateinit var notifyMotionDivider: TextView
    
    /**
     * When true, the next checked-change callback from either notification switch clears it and
     * returns without sending, so switches reset by setNotificationFail do not send a new request.
     */
    var isSetRingByCode = false
    /**
     * Circle currently shown as selected, 1 to 3; checkOnClick uses it to decide which human-check
     * pair to toggle.
     */
    private var mSelectedMode = 2
    /**
     * Runs the delayed notification request and the PIR resend; onDestroy removes everything still
     * queued on it.
     */
    private val mHandler = Handler()
    lateinit var mDevice: Device

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Only the views used outside this method are looked up here; the rest are found again
        // through requireView() when needed.
        val view = inflater.inflate(R.layout.frag_set_pir_for_human_detection_triangle_type_bak, null)
        circle_a_image = view.findViewById(R.id.circle_a_image)
        circle_b_image = view.findViewById(R.id.circle_b_image)
        circle_c_image = view.findViewById(R.id.circle_c_image)
        mSwitchRing = view.findViewById(R.id.main_notify)
        mSwitchMotion = view.findViewById(R.id.main_notify_motion)
        mMotionSettingViews = view.findViewById(R.id.motion_setting_views)
        notifyMotionDivider = view.findViewById(R.id.main_notify_motion_divider)
        mNotifyViews = view.findViewById(R.id.main_notify_views)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    private fun initView() {
        // Called from onActivityCreated because it needs both the host activity's intent and the
        // inflated view.
        mScreenWidth = DensityUtils.getScreenSize(activity!!)[0]
        // The device comes from the host activity's intent extra; the !! makes a missing extra
        // fail here and not later.
        mDevice = activity!!.intent.getParcelableExtra(DoorbellApplication.DEVICE_EXTRA)!!
        triangleView = requireView().findViewById(R.id.triangleView)
        initData()
        initViews()
        // When detection is off at start, the device's motion value becomes the value to restore,
        // so turning the main switch on brings back that mode and not a fixed default.
        if (mOriginalPIR == 0) {
            valueBeforeClosed = mDevice.motionValue
        } else {
            valueBeforeClosed = mOriginalPIR
        }
        // valueBeforeClosed is set before this line because the main switch's listener, added in
        // initViews, reads it whenever this call changes the switch state.
        requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = (mOriginalPIR != 0)
        registerReceiver()
        notification = mDevice.notification
        // The switches are set before their listeners are added below, so showing the stored state
        // sends no request.
        if (notification == 1 || notification == 3 || notification == 255) {
            mSwitchRing.isChecked = true
        }else{
            mSwitchRing.isChecked = false
        }

        if (notification == 2 || notification == 3 || notification == 255) {
            mSwitchMotion.isChecked = true
        }else{
            mSwitchMotion.isChecked = false
        }

        // Ring switch: turning it on maps 0 to 1 and 2 or 255 to 3; turning it off maps 1 to 0 and
        // 3 or 255 to 2. Other values are sent unchanged.
        mSwitchRing.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            if (isSetRingByCode) {
                isSetRingByCode = false
                return@setOnCheckedChangeListener
            }
            // Saved so setNotificationFail can restore both switches if the request fails.
            notificationBeforeChange = notification
            if (isChecked) {
                if (notification == 0) {
                    notification = 1
                }else if (notification == 1) {
                    notification = 1
                }else if (notification == 2) {
                    notification = 3
                } else if (notification == 255) {
                    notification = 3
                } else if (notification == 3) {
                    notification = 3
                }
            } else {
                if (notification == 0) {
                    notification = 0
                }else if (notification == 1) {
                    notification = 0
                } else if (notification == 2){
                    notification = 2
                } else if (notification == 255){
                    notification = 2
                } else if (notification == 3) {
                    notification = 2
                }
            }
            setNotificationDevice(notification)
        }
        // Motion switch: turning it on maps 0 to 2 and 1 or 255 to 3; turning it off maps 2 to 0
        // and 3 or 255 to 1. Other values are sent unchanged.
        mSwitchMotion.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            if (isSetRingByCode) {
                isSetRingByCode = false
                return@setOnCheckedChangeListener
            }
            notificationBeforeChange = notification
            if (isChecked) {
                if (notification == 0) {
                    notification = 2
                }else if (notification == 1) {
                    notification = 3
                }else if (notification == 2) {
                    notification = 2
                } else if (notification == 255) {
                    notification = 3
                } else if (notification == 3) {
                    notification = 3
                }
            } else {
                if (notification == 0) {
                    notification = 0
                }else if (notification == 1) {
                    notification = 1
                } else if (notification == 2){
                    notification = 0
                } else if (notification == 255){
                    notification = 1
                } else if (notification == 3) {
                    notification = 1
                }
            }
            setNotificationDevice(notification)
        }


    }

    // PIR values 1..3 select a circle; 129..131 are the same modes with the human check set
    private fun setTriangleViewDisplay(value: Int) {
        // The value 130 and any value not listed fall to the else branch and select circle B.
        val mode = when (value) {
            1 -> 1
            2 -> 2
            3 -> 3

            129 -> 1
            131 -> 3

            else -> 2
        }
        mSelectedMode = mode
        triangleView.selectedMode = mode
        updateTipsViewDisplay(mSelectedMode)
    }

    /**
     * Sets the enabled state and image of the human-check button from a PIR value. 0 disables the
     * button and shows the disabled image if the value to restore carries the check (130 or 131).
     * Any nonzero value enables it, checked for 130 or 131 and unchecked otherwise.
     */
    private fun setCheckButtonsDisplay(value: Int) {
        when (value) {
            0 -> {
                setNotificationSwitchEnable(false)
                when (valueBeforeClosed) {
                    130 -> {
                        requireView().findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(R.mipmap.human_detection_check_disable)
                    }
                    131 -> {
                        requireView().findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(R.mipmap.human_detection_check_disable)
                    }

                }
            }
            else -> {
                setNotificationSwitchEnable(true)
                when (value) {
                    131 -> {
                        requireView().findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(R.mipmap.his_item_check)
                    }
                    130 -> {
                        requireView().findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(R.mipmap.his_item_check)
                    }
                    else -> {
                        requireView().findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(R.mipmap.his_item_uncheck)
                    }
                }
            }
        }
    }

    private fun initData() {
        // Preferences are keyed by the device serial, so each device keeps its own PIR and
        // duration; with no stored entry, the device's motionValue is used.
        mOriginalPIR = PreferencesUtils.getValue(activity!!, "DEVICE_PIR_" + mDevice.sn, mDevice.motionValue)
        mOriginalPIRDuration = PreferencesUtils.getValue(activity!!, "DEVICE_PIR_DURATION_" + mDevice.sn, MONITORING_PIR_DURATION_DEFAULT)
        mPIRDurationToSet = mOriginalPIRDuration
        // Starting valueToSet equal to mOriginalPIR means rightBtnClick sends nothing until the
        // user changes something.
        valueToSet = mOriginalPIR
    }

    private fun initViews() {
        // Layout is sized first, then the check button and closed state are set from the stored
        // value, and the circle selection follows 100 ms later on the handler field.
        displayTipsView()
        setCheckButtonsDisplay(mOriginalPIR)
        triangleView.setClosed(mOriginalPIR == 0)
        handler.postDelayed({ setTriangleViewDisplay(mOriginalPIR) }, 100)
        // Touches have an effect only for the owner and only while detection is on. Any touch
        // resets the human-check image to unchecked.
        triangleView.setOnTouchListener { circleId, action ->
            if (mDevice.isOwner && valueToSet != 0) {
                requireView().findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(R.mipmap.his_item_uncheck)
                if (TriangleView.CIRCLE_A == circleId) {
                    if (action == 1) {
                        if (valueToSet != 1) {
                            valueToSet = 1
                        }
                        setCircleDisplay(1)
                    }
                } else if (TriangleView.CIRCLE_B == circleId) {
                    if (action == 1) {
                        // The condition always holds, since no value equals both 2 and 130, so
                        // touching circle B always sets plain 2. Circle C below works the same way
                        // with 3.
                        if (valueToSet != 2 || valueToSet != 130) {
                            valueToSet = 2
                        }
                        setCircleDisplay(2)
                    }
                } else if (TriangleView.CIRCLE_C == circleId) {
                    if (action == 1) {
                        if (valueToSet != 3 || valueToSet != 131) {
                            valueToSet = 3
                        }
                        setCircleDisplay(3)
                    }
                }
                // Keeps the touched choice as the value to restore, so switching off and on again
                // returns to it.
                valueBeforeClosed = valueToSet
            }
        }
        requireView().findViewById<ImageButton>(R.id.notification_img_human_check).setOnClickListener { checkOnClick() }
        requireView().findViewById<TextView>(R.id.switch_label_human).setOnClickListener { checkOnClick() }
        if (!mDevice.isHasPir) {
            mMotionSettingViews.visibility = View.GONE
            notifyMotionDivider.visibility = View.GONE
        }
        if (!mDevice.isHasRingButton) {
            mNotifyViews.visibility = View.GONE
            notifyMotionDivider.visibility = View.GONE
        }
        // Off stores the current choice, sets 0, shrinks that circle's line and closes the
        // triangle; on restores the stored choice and grows its line. For example, 131 switched
        // off leaves valueBeforeClosed 131 and valueToSet 0 with the disabled check image;
        // switching on sets 131 again and shows the check as checked.
        requireView().findViewById<Switch>(R.id.main_notify_switch).setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            when (isChecked) {
                true -> {
                    if (valueBeforeClosed == 0) valueBeforeClosed = 2
                    valueToSet = valueBeforeClosed
                    when(valueToSet){
                        1 -> startCircleASelectedAnim()
                        129 -> startCircleASelectedAnim()
                        2 -> startCircleBSelectedAnim()
                        130 -> startCircleBSelectedAnim()
                        3 -> startCircleCSelectedAnim()
                        131 -> startCircleCSelectedAnim()
                    }
                    triangleView.setClosed(false)
                }
                else -> {
                    valueBeforeClosed = valueToSet
                    valueToSet = 0
                    when(valueBeforeClosed){
                        1 -> startCircleAUnSelectedAnim()
                        129 -> startCircleAUnSelectedAnim()
                        2 -> startCircleBUnSelectedAnim()
                        130 -> startCircleBUnSelectedAnim()
                        3 -> startCircleCUnSelectedAnim()
                        131 -> startCircleCUnSelectedAnim()
                    }
                    triangleView.setClosed(true)
                }
            }
            setCheckButtonsDisplay(valueToSet)
        }
        // Non-owners see a tip and cannot use the main switch; the touch listener above also
        // ignores them.
        if (!mDevice.isOwner) {
            requireView().findViewById<TextView>(R.id.setting_tips).visibility = View.VISIBLE
            requireView().findViewById<Switch>(R.id.main_notify_switch).isEnabled = false
        }
    }


    private fun setNotificationSwitchEnable(enable: Boolean) {
            requireView().findViewById<ImageButton>(R.id.notification_img_human_check).isEnabled = enable
            requireView().findViewById<TextView>(R.id.switch_label_human).isEnabled = enable
    }
        /**
         * Registers for ACTION_SAVE_PROPERTY as a non-exported receiver, so only broadcasts from
         * inside the app reach it; onDestroy unregisters the same instance.
         */
        fun registerReceiver() {
            val cancelFilter = IntentFilter()
            cancelFilter.addAction(DoorbellApplication.ACTION_SAVE_PROPERTY)
            ContextCompat.registerReceiver(activity!!, mSetPropertyBroadcastReceiver, cancelFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }

    var handler = Handler { false }
    /**
     * Notification value from before the last switch change, used by setNotificationFail to roll
     * back.
     */
    var notificationBeforeChange = 0

    /**
     * Toggles the human check for the selected circle: mode 2 switches between 2 and 130, mode 3
     * between 3 and 131. Mode 1 has no checked variant, so nothing changes there.
     */
    private fun checkOnClick() {
        if (mSelectedMode == 2) {
            if (valueToSet == 2) {
                requireView().findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(R.mipmap.his_item_check)
                valueToSet = 130
            } else if (valueToSet == 130) {
                valueToSet = 2
                requireView().findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(R.mipmap.his_item_uncheck)
            }
            valueBeforeClosed = valueToSet
        } else if (mSelectedMode == 3) {
            if (valueToSet == 3) {
                requireView().findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(R.mipmap.his_item_check)
                valueToSet = 131
            } else if (valueToSet == 131) {
                valueToSet = 3
                requireView().findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(R.mipmap.his_item_uncheck)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
        // Pairs with registerReceiver in initView; the !! requires the fragment to still be
        // attached to its activity here.
        activity!!.unregisterReceiver(mSetPropertyBroadcastReceiver)
    }

    /**
     * Makes the content area a square of screen-width side and places the circles by fractions of
     * that width. With a 1080 px width: circle A's top is 360 minus dip2px(10); the B and C
     * groups' top is 900 minus dip2px(40); their left edges are 270 and 810 minus dip2px(30); the
     * human-check row's top is 900 minus dip2px(5).
     */
    private fun displayTipsView() {
        var relativeLayoutParams = requireView().findViewById<RelativeLayout>(R.id.content_views).layoutParams as RelativeLayout.LayoutParams
        relativeLayoutParams.height = mScreenWidth
        relativeLayoutParams.width = mScreenWidth
        requireView().findViewById<RelativeLayout>(R.id.content_views).layoutParams = relativeLayoutParams
        relativeLayoutParams = circle_a_image.layoutParams as RelativeLayout.LayoutParams
        relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        relativeLayoutParams.topMargin = mScreenWidth / 3 - DensityUtils.dip2px(activity!!, 10f)
        circle_a_image.layoutParams = relativeLayoutParams
        relativeLayoutParams = requireView().findViewById<TextView>(R.id.circle_a_txt).layoutParams as RelativeLayout.LayoutParams
        relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        relativeLayoutParams.addRule(RelativeLayout.BELOW, R.id.circle_a_image)
        requireView().findViewById<TextView>(R.id.circle_a_txt).layoutParams = relativeLayoutParams
        relativeLayoutParams = requireView().findViewById<RelativeLayout>(R.id.circle_b_views).layoutParams as RelativeLayout.LayoutParams
        relativeLayoutParams.topMargin = mScreenWidth * 5 / 6 - DensityUtils.dip2px(activity!!, 40f)
        relativeLayoutParams.leftMargin = mScreenWidth / 4 - DensityUtils.dip2px(activity!!, 30f)
        requireView().findViewById<RelativeLayout>(R.id.circle_b_views).layoutParams = relativeLayoutParams
        relativeLayoutParams = requireView().findViewById<RelativeLayout>(R.id.circle_c_views).layoutParams as RelativeLayout.LayoutParams
        relativeLayoutParams.topMargin = mScreenWidth * 5 / 6 - DensityUtils.dip2px(activity!!, 40f)
        relativeLayoutParams.leftMargin = mScreenWidth * 3 / 4 - DensityUtils.dip2px(activity!!, 30f)
        requireView().findViewById<RelativeLayout>(R.id.circle_c_views).layoutParams = relativeLayoutParams
        relativeLayoutParams = requireView().findViewById<RelativeLayout>(R.id.notification_human_check_views).layoutParams as RelativeLayout.LayoutParams
        relativeLayoutParams.topMargin = mScreenWidth * 5 / 6 - DensityUtils.dip2px(activity!!, 5f)
        requireView().findViewById<RelativeLayout>(R.id.notification_human_check_views).layoutParams = relativeLayoutParams
    }


    /**
     * Does nothing when the mode is already selected; otherwise it shrinks the previous circle's
     * line (mode 1 is A, 2 is B, anything else is C), then selects the new mode and lets
     * updateTipsViewDisplay grow its line.
     */
    private fun setCircleDisplay(mode: Int) {
        val prevMode = triangleView.selectedMode
        if (prevMode == mode) {
            return
        }
        when (prevMode) {
            1 -> startCircleAUnSelectedAnim()
            2 -> startCircleBUnSelectedAnim()
            else -> startCircleCUnSelectedAnim()
        }
        mSelectedMode = mode
        triangleView.selectedMode = mode
        updateTipsViewDisplay(mSelectedMode)
    }

    /**
     * Reads mSelectedMode, not the parameter. The selected circle's line grows only while
     * detection is on, and the three images are swapped to show which circle is selected.
     */
    private fun updateTipsViewDisplay(mode: Int) {
        when (mSelectedMode) {
            1 -> {
                if (valueToSet != 0) startCircleASelectedAnim()
                circle_a_image.setImageResource(R.mipmap.h_detection_text_sel)
                circle_b_image.setImageResource(R.mipmap.h_detection_image_un)
                circle_c_image.setImageResource(R.mipmap.h_detection_vedio_un)
            }
            2 -> {
                if (valueToSet != 0) startCircleBSelectedAnim()
                circle_a_image.setImageResource(R.mipmap.h_detection_text_un)
                circle_b_image.setImageResource(R.mipmap.h_detection_image_sel)
                circle_c_image.setImageResource(R.mipmap.h_detection_vedio_un)
            }
            else -> {
                if (valueToSet != 0) startCircleCSelectedAnim()
                circle_a_image.setImageResource(R.mipmap.h_detection_text_un)
                circle_b_image.setImageResource(R.mipmap.h_detection_image_un)
                circle_c_image.setImageResource(R.mipmap.h_detection_vedio_sel)
            }
        }
    }

    /**
     * ObjectAnimator drives the named property through TriangleView's matching setter over 300 ms,
     * growing circle A's line from startY toward its stop point; the unselect method runs the same
     * range in reverse.
     */
    private fun startCircleASelectedAnim() {
        val anim = ObjectAnimator.ofFloat(triangleView, "circleALineStopY", triangleView.startY, triangleView.circleALineStopY)
        anim.duration = 300
        anim.start()
    }

    private fun startCircleAUnSelectedAnim() {
        val anim = ObjectAnimator.ofFloat(triangleView, "circleALineStopY", triangleView.circleALineStopY, triangleView.startY)
        anim.duration = 300
        anim.start()
    }

    /**
     * Circle B's line moves on both axes, so two animators with the same 300 ms duration start
     * together; circle C's methods below do the same.
     */
    private fun startCircleBSelectedAnim() {
        var anim = ObjectAnimator.ofFloat(triangleView, "circleBLineStopY",
                triangleView.circleBLineStartY, triangleView.circleBLineStopY)
        anim.duration = 300
        anim.start()
        anim = ObjectAnimator.ofFloat(triangleView, "circleBLineStopX",
                triangleView.circleBLineStartX, triangleView.circleBLineStopX)
        anim.duration = 300
        anim.start()
    }

    private fun startCircleBUnSelectedAnim() {
        var anim = ObjectAnimator.ofFloat(triangleView, "circleBLineStopY",
                triangleView.circleBLineStopY, triangleView.circleBLineStartY)
        anim.duration = 300
        anim.start()
        anim = ObjectAnimator.ofFloat(triangleView, "circleBLineStopX",
                triangleView.circleBLineStopX, triangleView.circleBLineStartX)
        anim.duration = 300
        anim.start()
    }

    private fun startCircleCSelectedAnim() {
        var anim = ObjectAnimator.ofFloat(triangleView, "circleCLineStopY",
                triangleView.circleCLineStartY, triangleView.circleCLineStopY)
        anim.duration = 300
        anim.start()
        anim = ObjectAnimator.ofFloat(triangleView, "circleCLineStopX",
                triangleView.circleCLineStartX, triangleView.circleCLineStopX)
        anim.duration = 300
        anim.start()
    }

    private fun startCircleCUnSelectedAnim() {
        var anim = ObjectAnimator.ofFloat(triangleView, "circleCLineStopY",
                triangleView.circleCLineStopY, triangleView.circleCLineStartY)
        anim.duration = 300
        anim.start()
        anim = ObjectAnimator.ofFloat(triangleView, "circleCLineStopX",
                triangleView.circleCLineStopX, triangleView.circleCLineStartX)
        anim.duration = 300
        anim.start()
    }

    /**
     * Reads valueToSet when it runs, so the resend carries the value pending at that moment.
     */
    private val mResendPIR = Runnable { AddCMDUtils.savePropertyPIROrVolume(mDevice.sn, "PIR", valueToSet) }

    /**
     * Sends the PIR value only if it differs from the confirmed one, then shows a progress dialog
     * that the broadcast receiver closes when a result arrives.
     */
    private val rightBtnClick: DeviceSettingActivity.RightBtnClick = DeviceSettingActivity.RightBtnClick {
        LogUtil.d(">>>valueToSet", "valueToSet="+valueToSet)
        if (mOriginalPIR != valueToSet) {
            ProgressDialog.showProgressDialog(activity!!, R.string.loading)

            AddCMDUtils.savePropertyPIROrVolume(mDevice.sn, "PIR", valueToSet)
            // resend once if no result has arrived after 5 s
            mHandler.postDelayed(mResendPIR, 5000)
        }
    }


    /**
     * Lets the host activity attach this fragment's save action to its right button.
     */
    fun getRightBtnClick(): DeviceSettingActivity.RightBtnClick {
        return rightBtnClick
    }

    /**
     * Runs on the UI thread because it changes views and may be called from elsewhere;
     * isSetRingByCode is set before the switches are reset so the listener does not send the old
     * value again.
     */
    fun setNotificationFail(){
        activity!!.runOnUiThread{
            ProgressDialog.closeProgressDialog()
            isSetRingByCode = true
            notification = notificationBeforeChange
            mSwitchRing.isChecked = (notificationBeforeChange == 1 || notificationBeforeChange == 3 || notificationBeforeChange == 255)
            mSwitchMotion.isChecked = (notificationBeforeChange == 2 || notificationBeforeChange == 3 || notificationBeforeChange == 255)
            Toast.makeText(activity, R.string.device_set_failed, Toast.LENGTH_LONG).show()
        }
    }
    /**
     * Sends the request one second later through mHandler and only while an activity is still
     * attached, so a request queued before onDestroy is dropped.
     */
    private fun setNotificationDevice(parm: Int) {
        ProgressDialog.showProgressDialog(activity, R.string.loading)
        mHandler.postDelayed({
            val context = activity
            if (context != null) {
                RequestManager.getInstance().setNotification(context, mDevice.sn, parm, SetNotificationDeviceCallBack(this))
            }
        }, 1000)
    }

    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        /**
         * Any non-empty result closes the dialog and cancels the pending resend. Success needs
         * err_no 0; a JSON error leaves errCode at -1 and shows failure. An empty result only
         * closes the dialog.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.getStringExtra("result")
            ProgressDialog.closeProgressDialog()
            if (!TextUtils.isEmpty(result)) {
                var errCode = -1
                try {
                    errCode = JSONObject(result).getInt("err_no")
                    if (errCode == 0) {
                        mOriginalPIR = valueToSet
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                mHandler.removeCallbacks(mResendPIR)
                if (errCode == 0) {
                    // On success the PIR value and duration are saved under the device serial,
                    // which initData reads the next time this screen opens.
                    PreferencesUtils.saveValue(activity!!, "DEVICE_PIR_" + mDevice.sn, valueToSet)
                    PreferencesUtils.saveValue(activity!!, "DEVICE_PIR_DURATION_" + mDevice.sn, mPIRDurationToSet)
                    AddCMDUtils.setPropertyPIR(mDevice.sn, "PIR", valueToSet)
                    Toast.makeText(activity, R.string.device_set_success, Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(activity, R.string.device_set_failed, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * The same instance is used to register and unregister, which unregisterReceiver requires.
     */
    var mSetPropertyBroadcastReceiver = SetPropertyBroadcastReceiver()

    companion object {
        // Duration used when no value is stored for the device.
        const val MONITORING_PIR_DURATION_DEFAULT = 0
    }
}

/*
 * Shows and edits a doorbell's motion-detection settings: a packed PIR value, a detection
 * sensitivity, a motion-notification level and several on/off device modes. onCreateView binds the
 * views, then initView takes the device from the activity intent, shows only the rows its OEM
 * supports, registers the broadcast receiver and calls initData. initData reloads the saved values
 * from preferences and attaches every listener; onResume and device-info broadcasts for the same
 * serial run it again. Switch changes build valueToSet, which saveData sends through AddCMDUtils,
 * while each mode switch sends its own property at once. Replies arrive as broadcasts whose JSON
 * result closes the progress dialog, stores the accepted PIR value and, after a mode switch,
 * reports that mode to the server through RequestManager.
 */
package com.dravivia.garmelix.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.garmelix.R
import com.dravivia.garmelix.activity.DeviceSettingActivity
import com.dravivia.garmelix.activity.LiveViewForTwoDetection
import com.dravivia.garmelix.bean.Device
import com.dravivia.garmelix.communication.AddCMDUtils
import com.dravivia.garmelix.sth.DensityUtils
import com.dravivia.garmelix.sth.LogUtil
import com.dravivia.garmelix.sth.PreferencesUtils
import com.dravivia.garmelix.widget.CenterTextView
import com.dravivia.garmelix.widget.EBubbleSeekBar
import com.dravivia.garmelix.widget.ProgressDialog
import com.dravivia.garmelix.widget.SectorZoneView.MotionDetectionZoneViewByDistanceForDoorbell
import com.dravivia.garmelix.widget.VerticalScaleViewByDistanceForPicDoorbell
import com.dravivia.onlinehelp.net.RequestManager

import java.util.Objects

import org.json.JSONException
import org.json.JSONObject

/**
 * The host activity's intent must carry a Device under DoorbellApplication.DEVICE_EXTRA, because
 * initView casts it without a fallback. The host runs saveData by invoking rightBtnClick.
 */
class SetPIRForHumanDetectionTriangleBostonTypeFrag2 : Fragment() {
    /**
     * Mirror of the saved reverse_video preference, 1 meaning on; it is set on each toggle, before
     * any reply arrives.
     */
    var reverseVideoEnables = 0
    /**
     * Mirror of the saved guard_position preference, 1 meaning on.
     */
    var guardPositionEnables = 0
    /**
     * Tracks detection_switch; getDeviceSwitchState turns it into bit 0x80 of valueToSet.
     */
    var isDetectionSwitch = false
    /**
     * Tracks main_notify_switch; getDeviceSwitchState turns it into the value 2 in valueToSet.
     */
    var isMoveSwitch = false
    /**
     * Raised just before setNotificationFail resets mSwitchMotion, so the switch listener skips
     * one callback instead of sending the restored level back to the device.
     */
    var isSetRingByCode = false
    /**
     * Mirror of bs_track_mode, 1 meaning on; rightBtnClick reads it.
     */
    var bsTrackModes = 0
    var cNightModes = 0
    /**
     * Value (0 or 1) of the most recently toggled mode. The receiver uploads it together with
     * modeType, so only the latest toggle is held.
     */
    var modeValues = 0
    /**
     * Property name of the most recently toggled mode. The receiver uploads only while it holds
     * one of the six mode names, and clears it on the next set-property reply.
     */
    var modeType = ""
    var nnLabels = 0
    var motionEnables = 0
    /**
     * PIR value last accepted by the device or loaded from preferences: bit 0x80 means detection,
     * bits 0 and 1 mean motion, and 0 means both are off.
     */
    var mOriginalPIR = 0
    /**
     * Loaded from preferences and written back unchanged on every successful set-property reply;
     * no control here changes the duration.
     */
    var mOriginalPIRDuration = 0
    var mPIRDurationToSet = 0
    /**
     * Distance level passed to the zone and scale views; whenever motion is on, the shown code
     * leaves it at 1.
     */
    var valueToActionViews = 1
    /**
     * PIR value to send: seeded from mOriginalPIR in initData and rebuilt by getDeviceSwitchState
     * before each save.
     */
    var valueToSet = 0
    /**
     * False for 300 ms after each initData. During that window the offline check in the switch
     * listeners ignores the programmatic setChecked calls that fill the screen.
     */
    var isChange = false
    lateinit var mSwitchMotion: Switch
    lateinit var notifyMotionDivider: TextView
    lateinit var mMotionSettingViews: RelativeLayout
    /**
     * Motion-notification level. The mSwitchMotion listener treats 2, 3 and 0xFF as on and 0 and 1
     * as off.
     */
    var notification = 0
    /**
     * Level before the last toggle; setNotificationFail restores it.
     */
    var notificationBeforeChange = 0
    var isPictureNotify = true
    lateinit var mDevice: Device
    var handler = Handler { false }
    /**
     * Runs the posted view updates, the delayed notification request and the save resend.
     * onDestroy clears it, which cancels any of these that are still pending.
     */
    private val mHandler: Handler = Handler()
    /**
     * Reads valueToSet and seekbarValus when it runs, not when it is posted, so it resends
     * whatever values are current five seconds later.
     */
    private val saveResendRunnable = Runnable { AddCMDUtils.savePropertyPIROrVolume(mDevice.sn, "PIR", valueToSet, "nn_sens", seekbarValus) }
    lateinit var mArcSeekBar: EBubbleSeekBar
    lateinit var actionViews: LinearLayout
    /**
     * Sensitivity picked on the seek bar. It is only stored until saveData sends it.
     */
    var seekbarValus = 25
    /**
     * Sensitivity last loaded or sent. saveData compares it with seekbarValus to decide whether a
     * save is needed.
     */
    var proseekbarValus = 25


    lateinit var pirTx: CenterTextView
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root. Only this method binds the lateinit views, so it must run before initView.
        var view = inflater.inflate(R.layout.frag_set_pir_for_human_detection_triangle_boston_new_type, null)
        mSwitchMotion =  view.findViewById(R.id.main_notify_motion)
        mMotionSettingViews =  view.findViewById(R.id.motion_setting_views)
        notifyMotionDivider =  view.findViewById(R.id.main_notify_motion_divider)
        mScrollView =  view.findViewById(R.id.main_scroll)
        mArcSeekBar =  view.findViewById(R.id.arc_seek_bar)
        actionViews =  view.findViewById(R.id.action_views)
        pirTx =  view.findViewById(R.id.pir_tx)
        mZoneView =  view.findViewById(R.id.zone_view)
        return  view
    }

    /**
     * initView runs here, once the activity exists, because it reads the activity's intent and
     * registers the receiver on the activity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    /**
     * Reloads each time the fragment resumes, for example after the screen opened by detetionMode
     * closes. On first show this repeats the initData call that initView has just made.
     */
    override fun onResume() {
        super.onResume()
        initData()
    }

    /**
     * Holds only the delayed post that sets isChange to true; initData clears it first, so only
     * the newest 300 ms window counts.
     */
    var handlerChange: Handler = Handler()
    private fun initView() {
        // Throws if the activity is gone, the extra is missing, or the extra is not a Device.
        mDevice =
            Objects.requireNonNull(activity).intent.getParcelableExtra<Parcelable>(DoorbellApplication.DEVICE_EXTRA)!! as Device
        if (!mDevice.isHasPir) {
            mMotionSettingViews.visibility = View.GONE
        }

        // With 1080 as the first value from getScreenSize, the zone view becomes 432 wide and 864
        // high.
        val wh = DensityUtils.getScreenSize(activity)
        val ims = mZoneView.layoutParams as RelativeLayout.LayoutParams
        ims.width = (wh[0] * 0.4).toInt()
        ims.height = (wh[0] * 0.8).toInt()
        mZoneView.layoutParams = ims
        // The zone starts at distance 0 until setUpdatePIRViewsDisplay finds motion bits in the
        // stored PIR value.
        mZoneView.setPIRDistanceValue(0)
        // Registered once per view setup; onDestroy unregisters it.
        registerReceiver()
        notification = mDevice.notification
        mSwitchMotion.isChecked = (notification == 2 || notification == 3 || notification == 0xFF)
        // Non-owners see the tip, and the detection, motion and three mode switches, the scale
        // view and the seek bar stop taking input. mSwitchMotion and the motion, reverse-video and
        // guard-position switches stay enabled.
        if (!mDevice.isOwner) {
            view?.findViewById<TextView>(R.id.setting_tips)?.visibility = View.VISIBLE
            view?.findViewById<Switch>(R.id.main_notify_switch)?.isEnabled = false
            view?.findViewById<Switch>(R.id.detection_switch)?.isEnabled = false
            view?.findViewById<Switch>(R.id.c_night_mode)?.isEnabled = false
            view?.findViewById<Switch>(R.id.bs_track_mode)?.isEnabled = false
            view?.findViewById<Switch>(R.id.nn_mode)?.isEnabled = false
            view?.findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)?.setTouchable(false)
            mArcSeekBar.setTouchable(false)
        }
        val colorNightVisionDevices =
            DoorbellApplication.isColorNightVisionDevices(mDevice.oem)
        // Each capability block below reveals the shared switch_type_views container if it is
        // still hidden, then shows its own row.
        if (colorNightVisionDevices) {
            if (view?.findViewById<LinearLayout>(R.id.switch_type_views)?.visibility == View.GONE) {
                view?.findViewById<LinearLayout>(R.id.switch_type_views)?.visibility = View.VISIBLE
            }
            view?.findViewById<LinearLayout>(R.id.c_night_mode_switch_views)?.visibility = View.VISIBLE

        }
        if (mDevice.bsTrackModeEnabled == 1) {
            if (view?.findViewById<LinearLayout>(R.id.switch_type_views)?.visibility == View.GONE) {
                view?.findViewById<LinearLayout>(R.id.switch_type_views)?.visibility = View.VISIBLE
            }
            // The track-mode divider appears only when the colour-night row stayed hidden.
            if (view?.findViewById<LinearLayout>(R.id.c_night_mode_switch_views)?.visibility == View.GONE) {
                view?.findViewById<TextView>(R.id.bs_track_mode_divider)?.visibility = View.VISIBLE
            }
            view?.findViewById<LinearLayout>(R.id.bs_track_mode_views)?.visibility = View.VISIBLE

        }
        val humanoidMarkDevices =
            DoorbellApplication.isHumanoidMarkDevices(mDevice.oem)
        if (humanoidMarkDevices) {
            if (view?.findViewById<LinearLayout>(R.id.switch_type_views)?.visibility == View.GONE) {
                view?.findViewById<LinearLayout>(R.id.switch_type_views)?.visibility = View.VISIBLE
            }
            // The nn divider is shown when the colour-night or track-mode row is already visible
            // above it.
            if (view?.findViewById<LinearLayout>(R.id.c_night_mode_switch_views)?.visibility == View.VISIBLE) {
                view?.findViewById<TextView>(R.id.nn_mode_divider)?.visibility = View.VISIBLE
            } else if (view?.findViewById<LinearLayout>(R.id.bs_track_mode_views)?.visibility == View.VISIBLE) {
                view?.findViewById<TextView>(R.id.nn_mode_divider)?.visibility = View.VISIBLE
            }
            view?.findViewById<LinearLayout>(R.id.nn_mode_views)?.visibility = View.VISIBLE
        }
        // For these devices only the container is revealed; the motion_mode row keeps the
        // visibility set in the layout.
        val motionEnableDevices =
            DoorbellApplication.isMotionEnableDevices(mDevice.oem)
        if (motionEnableDevices) {
            if (view?.findViewById<LinearLayout>(R.id.switch_type_views)?.visibility == View.GONE) {
                view?.findViewById<LinearLayout>(R.id.switch_type_views)?.visibility = View.VISIBLE
            }
        }

        val detetionDevices =
            DoorbellApplication.isDetetionDevices(mDevice.oem)
        if (detetionDevices) {
            if (view?.findViewById<LinearLayout>(R.id.switch_type_views)?.visibility == View.GONE) {
                view?.findViewById<LinearLayout>(R.id.switch_type_views)?.visibility = View.VISIBLE
            }
            view?.findViewById<RelativeLayout>(R.id.switch_detection_views)?.visibility = View.VISIBLE

        }

        val reverseVideoDevices =
            DoorbellApplication.isReverseVideoDevices(mDevice.oem)
        // Unlike the track-mode and nn blocks, the reverse-video and guard-position dividers are
        // shown whenever their rows are.
        if (reverseVideoDevices) {
            if (view?.findViewById<LinearLayout>(R.id.switch_type_views)?.visibility == View.GONE) {
                view?.findViewById<LinearLayout>(R.id.switch_type_views)?.visibility = View.VISIBLE
            }
            view?.findViewById<TextView>(R.id.reverse_video_divider)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.reverse_video_switch_views)?.visibility = View.VISIBLE
        }

        val guardPositionDevices =
            DoorbellApplication.isGuardPositionDevices(mDevice.oem)
        if (guardPositionDevices) {
            if (view?.findViewById<LinearLayout>(R.id.switch_type_views)?.visibility == View.GONE) {
                view?.findViewById<LinearLayout>(R.id.switch_type_views)?.visibility = View.VISIBLE
            }
            view?.findViewById<TextView>(R.id.guard_position_divider)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.guard_position_switch_views)?.visibility = View.VISIBLE
        }



        // First initData call; the listeners it attaches need the rows configured above.
        initData()
    }

    /**
     * Called with the seek bar's final progress, because changing the sensitivity implies
     * detection. Checking detection_switch fires its listener, which also checks
     * main_notify_switch. The value is only stored here and is sent by saveData.
     */
    fun setSeekBarValues(value: Int) {
        if (view?.findViewById<Switch>(R.id.detection_switch)?.isChecked != true) {
            view?.findViewById<Switch>(R.id.detection_switch)?.setChecked(true)
        }
        if (!isMoveSwitch) {
            if (isDetectionSwitch) {
                view?.findViewById<Switch>(R.id.main_notify_switch)?.setChecked(true)
            }
        }
        // Stored unclamped; only the value shown on the bar is limited to 15..50, in initData.
        seekbarValus = value
    }




    /**
     * Posted, so it runs after initData returns, with listeners attached and isChange still false.
     * The setChecked calls therefore reach the listeners, which update isDetectionSwitch and
     * isMoveSwitch without the offline revert.
     */
    private fun setUpdatePIRViewsDisplay() {
        mHandler.post {
            view?.findViewById<Switch>(R.id.detection_switch)?.setChecked(false)
            // True only when bit 0x80 is set: 0x82 turns detection on, while 0x02 leaves it off.
            if (mOriginalPIR or 0x80 == mOriginalPIR) {
                view?.findViewById<Switch>(R.id.detection_switch)?.setChecked(true)
                isDetectionSwitch=true
            }

            if (mOriginalPIR != 0) {
                // True when bit 0 or bit 1 is set. A value of exactly 0x80 is non-zero but leaves
                // main_notify_switch as it was.
                if (mOriginalPIR or 3 == mOriginalPIR || mOriginalPIR or 2 == mOriginalPIR || mOriginalPIR or 1 == mOriginalPIR) {
                    isMoveSwitch = true
                    view?.findViewById<Switch>(R.id.main_notify_switch)?.setChecked(true)
                    valueToActionViews = 1
                    mZoneView.setPIRDistanceValue(valueToActionViews)
                    pirTx.setText(R.string.param_pir_open)
                }
            } else {
                // The else branch covers only mOriginalPIR 0; a non-zero value without motion bits
                // never unchecks here.
                view?.findViewById<Switch>(R.id.main_notify_switch)?.setChecked(false)
            }
        }
    }

    /**
     * With both switches on, valueToSet is 0x80 + 2 = 130; with motion only it is 2; with neither
     * it is 0. A stored value with only bit 0 set is rebuilt as 2.
     */
    fun getDeviceSwitchState() {
        var motionState = 0
        var captureState = 0
        if (isMoveSwitch) {
            motionState = 2
        }
        if (isDetectionSwitch) {
            captureState = 0x80
        }
        valueToSet = captureState + motionState
    }

    lateinit var mScrollView: ScrollView
    lateinit var mZoneView: MotionDetectionZoneViewByDistanceForDoorbell
    /**
     * Must run after initView has set mDevice. Every preference key starts with the device serial,
     * so each device keeps its own values. Each run attaches the listeners again, replacing the
     * earlier ones.
     */
    private fun initData() {
        // Falls back to the device's motionValue when nothing has been saved yet.
        mOriginalPIR =
            PreferencesUtils.getValue(activity, "DEVICE_PIR_" + mDevice.sn, mDevice.motionValue)
        mOriginalPIRDuration = PreferencesUtils.getValue(
            activity!!, "DEVICE_PIR_DURATION_" + mDevice.sn, MONITORING_PIR_DURATION_DEFAULT
        )
        mPIRDurationToSet = mOriginalPIRDuration
        valueToSet = mOriginalPIR

        // The current proseekbarValus is the fallback, which is 25 on first use.
        proseekbarValus = PreferencesUtils.getValue(activity!!, "DEVICE_PIR_" + mDevice.sn  + "nn_sens", proseekbarValus)
        seekbarValus = proseekbarValus
        cNightModes = PreferencesUtils.getValue(activity!!, "DEVICE_PIR_" + mDevice.sn  + "c_night_mode", 0)
        bsTrackModes = PreferencesUtils.getValue(activity!!, "DEVICE_PIR_" + mDevice.sn  + "bs_track_mode", 0)
        nnLabels=PreferencesUtils.getValue(activity!!, "DEVICE_PIR_" + mDevice.sn  + "nn_label", 0)
        motionEnables=PreferencesUtils.getValue(activity!!, "DEVICE_PIR_" + mDevice.sn  + "motion_enable", 0)
        reverseVideoEnables=PreferencesUtils.getValue(activity!!, "DEVICE_PIR_" + mDevice.sn  + "reverse_video", 0)
        guardPositionEnables=PreferencesUtils.getValue(activity!!, "DEVICE_PIR_" + mDevice.sn  + "guard_position", 0)
        if (cNightModes == 1) {
            view?.findViewById<Switch>(R.id.c_night_mode)?.setChecked(true)
        } else
            view?.findViewById<Switch>(R.id.c_night_mode)?.setChecked(false)

        if (bsTrackModes == 1) {
            view?.findViewById<Switch>(R.id.bs_track_mode)?.setChecked(true)
        } else
            view?.findViewById<Switch>(R.id.bs_track_mode)?.setChecked(false)
        if (nnLabels == 1) {
            view?.findViewById<Switch>(R.id.nn_mode)?.setChecked(true)
        } else
            view?.findViewById<Switch>(R.id.nn_mode)?.setChecked(false)

        if (motionEnables == 1) {
            view?.findViewById<Switch>(R.id.motion_mode)?.setChecked(true)
        } else
            view?.findViewById<Switch>(R.id.motion_mode)?.setChecked(false)
        if (reverseVideoEnables == 1) {
            view?.findViewById<Switch>(R.id.reverse_video_mode)?.setChecked(true)
        } else
            view?.findViewById<Switch>(R.id.reverse_video_mode)?.setChecked(false)
        if (guardPositionEnables == 1) {
            view?.findViewById<Switch>(R.id.guard_position_mode)?.setChecked(true)
        } else
            view?.findViewById<Switch>(R.id.guard_position_mode)?.setChecked(false)
        // Clamps only the displayed progress: a saved 10 shows as 15, 60 shows as 50, and 30 stays
        // 30.
        var ps=proseekbarValus*100/100
        if(ps<15){
            ps=15
        }else if(ps>50){
            ps=50
        }
        mArcSeekBar.setProgress(ps)
        // Turning the switch on sets the 2 bit and turning it off clears it: 1 becomes 3 and 3
        // becomes 1. 0xFF counts as 3, and any other level passes through unchanged.
        mSwitchMotion.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isSetRingByCode) {
                isSetRingByCode = false
                return@setOnCheckedChangeListener
            }
            notificationBeforeChange = notification

            if (isChecked) {
                if (notification == 0) {
                    notification = 2
                } else if (notification == 1) {
                    notification = 3
                } else if (notification == 2) {
                    notification = 2
                } else if (notification == 0xFF ||
                    notification == 3
                ) {
                    notification = 3
                }
            } else {
                if (notification == 0) {
                    notification = 0
                } else if (notification == 1) {
                    notification = 1
                } else if (notification == 2) {
                    notification = 0
                } else if (notification == 0xFF ||
                    notification == 3
                ) {
                    notification = 1
                }
            }
            // Sent even when the mapping leaves the level unchanged, for example 2 with the switch
            // on.
            setNotificationDevice(notification)
        }

        // On an offline device after the 300 ms window, a tap is undone and a toast appears.
        // Otherwise, turning motion on sets both views to distance 1, and turning it off sets the
        // zone to 0 and also turns detection off.
        view?.findViewById<Switch>(R.id.main_notify_switch)?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (mDevice.status == 0 && isChange) {
                view?.findViewById<Switch>(R.id.main_notify_switch)?.setChecked(!isChecked)
                Toast.makeText(activity, R.string.device_offline, Toast.LENGTH_SHORT).show()
            } else {
                isMoveSwitch = isChecked
                if (isMoveSwitch) {
                    if (valueToActionViews == 0) {
                        valueToActionViews = 15
                    }
                    valueToActionViews = 1
                    view?.findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)?.setShowCursorCircle(true)
                    mZoneView.refreshView()
                    mZoneView.setPIRDistanceValue(valueToActionViews)
                    view?.findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)?.setValue(valueToActionViews)
                    pirTx.setText(R.string.param_pir_open)
                } else {
                    view?.findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)?.setShowCursorCircle(false)
                    mZoneView.setPIRDistanceValue(0)
                    mZoneView.refreshView()
                    // Turning detection off here runs the detection listener, which may also turn
                    // off bs_track_mode.
                    view?.findViewById<Switch>(R.id.detection_switch)?.setChecked(isChecked)
                    pirTx.setText(R.string.param_pir_close)
                }
            }
        }

        // Applies the same offline revert as the motion switch. Turning detection on also turns
        // motion on, so the two bits are normally set together.
        view?.findViewById<Switch>(R.id.detection_switch)?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (mDevice.status == 0 && isChange) {
                view?.findViewById<Switch>(R.id.detection_switch)?.setChecked(!isChecked)
                Toast.makeText(activity, R.string.device_offline, Toast.LENGTH_SHORT).show()
            } else {

                isDetectionSwitch = isChecked
                if (isChecked) {
                    view?.findViewById<Switch>(R.id.main_notify_switch)?.setChecked(isChecked)
                } else {
                    // Tracking depends on detection, so turning detection off also unchecks
                    // bs_track_mode. That switch's listener then sends bs_track_mode 0.
                    if(mDevice.bsTrackModeEnabled==1 ){
                        if (view?.findViewById<Switch>(R.id.bs_track_mode)?.isChecked == true) {
                            view?.findViewById<Switch>(R.id.bs_track_mode)?.setChecked(false)
                        }
                    }


                }
            }
        }

        // The seek bar is locked for an offline device, and nothing in the shown code unlocks it
        // later.
        if (mDevice.status == 0) {
            mArcSeekBar.setTouchable(false)
        }
        mArcSeekBar.setOnProgressChangedListener(object : EBubbleSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(
                bubbleSeekBar: EBubbleSeekBar?,
                progress: Int,
                progressFloat: Float,
                fromUser: Boolean
            ) {
                // Keeps the ScrollView from taking over the drag while the bar moves; both end
                // callbacks below release it.
                mScrollView.requestDisallowInterceptTouchEvent(true)
            }

            // Both end callbacks store the final progress through setSeekBarValues.
            override fun getProgressOnActionUp(bubbleSeekBar: EBubbleSeekBar?, progress: Int, progressFloat: Float) {
                setSeekBarValues(bubbleSeekBar!!.progress)
                mScrollView.requestDisallowInterceptTouchEvent(false)

            }

            override fun getProgressOnFinally(
                bubbleSeekBar: EBubbleSeekBar?,
                progress: Int,
                progressFloat: Float,
                fromUser: Boolean
            ) {
                setSeekBarValues(bubbleSeekBar!!.progress)
                mScrollView.requestDisallowInterceptTouchEvent(false)

            }
        })
        //活动检测，0表示关闭
        isMoveSwitch = mOriginalPIR != 0
        // Opens the 300 ms window in which the switch listeners skip the offline check. For
        // example, at t = 0 the posted view update runs, and at t = 300 ms isChange becomes true
        // again.
        isChange = false
        handlerChange.removeCallbacksAndMessages(null)
        setUpdatePIRViewsDisplay()
        handlerChange.postDelayed({ isChange = true }, 300)

        // These three listeners fire on any checked change, programmatic ones included, such as
        // the reset in the detection listener. The click listeners below fire only on taps.
        view?.findViewById<Switch>(R.id.c_night_mode)?.setOnCheckedChangeListener { buttonView, isChecked ->
            cNightMode()
        }
        view?.findViewById<Switch>(R.id.bs_track_mode)?.setOnCheckedChangeListener { buttonView, isChecked ->
            bsTrackMode()
        }
        view?.findViewById<Switch>(R.id.nn_mode)?.setOnCheckedChangeListener { buttonView, isChecked ->
            nnMode()
        }
        view?.findViewById<Switch>(R.id.motion_mode)?.setOnClickListener { motionMode() }
        // Tapping the detection row opens LiveViewForTwoDetection; it sends no property.
        view?.findViewById<RelativeLayout>(R.id.switch_detection_views)?.setOnClickListener { detetionMode() }
        view?.findViewById<Switch>(R.id.reverse_video_mode)?.setOnClickListener { reverseVideoMode() }
        view?.findViewById<Switch>(R.id.guard_position_mode)?.setOnClickListener { guardPositionMode() }
    }

    /**
     * One receiver instance for the fragment's lifetime, so onDestroy can unregister the same
     * object.
     */
    var mSetPropertyBroadcastReceiver: SetPropertyBroadcastReceiver = SetPropertyBroadcastReceiver()
    fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(DoorbellApplication.ACTION_SAVE_PROPERTY)
        intentFilter.addAction(DoorbellApplication.ACTION_SET_PROPERTY)
        intentFilter.addAction(DoorbellApplication.ACTION_UPDATE_DEVICE_INFO)
        // Not exported, so only broadcasts from the app itself reach it.
        ContextCompat.registerReceiver(activity!!, mSetPropertyBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Removes the pending resend and any delayed notification request, then unregisters. The
     * activity must still be attached, or the !! throws.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
        activity!!.unregisterReceiver(mSetPropertyBroadcastReceiver)
    }


    /**
     * Rebuilds valueToSet from the switches before comparing. For example, with mOriginalPIR 130,
     * valueToSet 130 and a sensitivity of 30 against 25, it sends.
     */
    fun saveData() {
        getDeviceSwitchState()
        LogUtil.d(">>>valueToSet","valueToSet="+valueToSet)
        if (mOriginalPIR != valueToSet  || proseekbarValus !=seekbarValus){
            ProgressDialog.showProgressDialog(activity!!, R.string.loading)
            AddCMDUtils.savePropertyPIROrVolume(mDevice.sn, "PIR", valueToSet, "nn_sens", seekbarValus)
                // Marked as sent before any reply, so a second call with no new change sends
                // nothing. mOriginalPIR changes only on a successful set-property reply.
                proseekbarValus=seekbarValus
                // Resends the same save after 5000 ms ((6 - 1) * 1000). Any non-empty property
                // result cancels it.
                mHandler.postDelayed(saveResendRunnable, (6 - 1) * 1000.toLong())
        }
    }


    /**
     * Restores the previous level and switch state. It goes through runOnUiThread so it can be
     * called from a thread other than the UI thread.
     */
    fun setNotificationFail() {
        activity!!.runOnUiThread {
            ProgressDialog.closeProgressDialog()
            // Swallows the listener callback that the setChecked below triggers, so the restored
            // level is not sent again.
            isSetRingByCode = true
            notification = notificationBeforeChange
            mSwitchMotion.setChecked(
                notificationBeforeChange == 2
                        || notificationBeforeChange == 3
                        || notificationBeforeChange == 0xFF
            )
            Toast.makeText(activity, R.string.device_set_failed, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * parm is the notification level computed by the mSwitchMotion listener. The reply goes to
     * NotificationCallBack, which is given this fragment.
     */
    private fun setNotificationDevice(parm: Int) {
        ProgressDialog.showProgressDialog(activity, R.string.loading)
        // The request goes out 1 s after the dialog appears.
        mHandler.postDelayed({
            activity?.let {
                RequestManager.getInstance().setNotification(
                    it,
                    mDevice.sn,
                    parm,
                    NotificationCallBack(this)
                )
            }
        }, 1000.toLong())
    }

    /**
     * All mode methods follow one pattern: read their switch, update the mirror field, record
     * modeType and modeValues, show the dialog and send the property. The receiver handles the
     * reply.
     */
    fun cNightMode() {
        if(view?.findViewById<Switch>(R.id.c_night_mode)?.isChecked==true){
            modeValues=1
        }else{
            modeValues=0
        }
        cNightModes=modeValues
        modeType="c_night_mode"
        ProgressDialog.showProgressDialog(activity!!, R.string.loading)
        AddCMDUtils.setPropertyPIR(mDevice.sn, modeType, modeValues)
    }
    /**
     * Tracking needs detection. If detection is off or the stored PIR is 0, turning tracking on
     * forces detection on and calls saveData before the mode itself is sent; from 0 this normally
     * saves 130.
     */
    fun bsTrackMode() {
        if(view?.findViewById<Switch>(R.id.bs_track_mode)?.isChecked==true){
            modeValues=1
            if (view?.findViewById<Switch>(R.id.detection_switch)?.isChecked != true|| mOriginalPIR == 0) {
                view?.findViewById<Switch>(R.id.detection_switch)?.setChecked(true)
                isDetectionSwitch=true
                saveData()
            }
        }else{
            modeValues=0
        }
        bsTrackModes=modeValues
        modeType="bs_track_mode"
        ProgressDialog.showProgressDialog(activity!!, R.string.loading)
        AddCMDUtils.setPropertyPIR(mDevice.sn, modeType, modeValues)
    }
    fun nnMode() {
        if(view?.findViewById<Switch>(R.id.nn_mode)?.isChecked==true){
            modeValues=1
        }else{
            modeValues=0
        }
        nnLabels=modeValues
        modeType="nn_label"
        ProgressDialog.showProgressDialog(activity!!, R.string.loading)
        AddCMDUtils.setPropertyPIR(mDevice.sn, modeType, modeValues)
    }

    fun motionMode() {
        if(view?.findViewById<Switch>(R.id.motion_mode)?.isChecked==true){
            modeValues=1
        }else{
            modeValues=0
        }
        motionEnables=modeValues
        modeType="motion_enable"
        ProgressDialog.showProgressDialog(activity!!, R.string.loading)
        AddCMDUtils.setPropertyPIR(mDevice.sn, modeType, modeValues)
    }

    /**
     * Hands the same device to the detection screen; onResume reloads the values on return.
     */
    fun detetionMode() {
        val intent: Intent = Intent()
        intent.setClass(activity!!, LiveViewForTwoDetection::class.java)
        intent.putExtra(DoorbellApplication.DEVICE_EXTRA, mDevice as Parcelable)
        startActivity(intent)
    }

    /**
     * Same pattern as the other mode methods, for reverse_video.
     */
    fun reverseVideoMode() {
        if(view?.findViewById<Switch>(R.id.reverse_video_mode)?.isChecked==true){
            modeValues=1
        }else{
            modeValues=0
        }
        reverseVideoEnables=modeValues
        modeType="reverse_video"
        ProgressDialog.showProgressDialog(activity!!, R.string.loading)
        AddCMDUtils.setPropertyPIR(mDevice.sn, modeType, modeValues)
    }

    /**
     * Same pattern as the other mode methods, for guard_position.
     */
    fun guardPositionMode() {
        if(view?.findViewById<Switch>(R.id.guard_position_mode)?.isChecked==true){
            modeValues=1
        }else{
            modeValues=0
        }
        guardPositionEnables=modeValues
        modeType="guard_position"
        ProgressDialog.showProgressDialog(activity!!, R.string.loading)
        AddCMDUtils.setPropertyPIR(mDevice.sn, modeType, modeValues)
    }

    /**
     * Handles replies for every property this fragment sends. The JSON result tells apart a
     * set-property reply, which finishes a save or mode toggle, from a save-property reply, which
     * starts the follow-up set.
     */
    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.getStringExtra("result")
            // Reloads only for this device's serial; an empty serial is ignored.
            if (DoorbellApplication.ACTION_UPDATE_DEVICE_INFO == intent.action) {
                val sn = intent.getStringExtra("sn")
                if (!TextUtils.isEmpty(sn)) {
                    if (mDevice.sn.equals(sn)) {
                        initData()
                    }
                }
            } else {
                // Empty results are ignored, so the pending save resend stays scheduled.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        val `object` = JSONObject(result)
                        if (`object`.has("cmd")) {
                            if (`object`.get("cmd") == "set-property") {
                                ProgressDialog.closeProgressDialog()
                                // On err_no 0, whatever valueToSet holds becomes the accepted PIR
                                // value in memory and in preferences, including after a reply that
                                // belongs to a mode toggle.
                                if (`object`.getInt("err_no") == 0) {
                                    mOriginalPIR = valueToSet
                                    PreferencesUtils.saveValue(activity!!, "DEVICE_PIR_" + mDevice.sn, valueToSet)
                                    PreferencesUtils.saveValue(
                                        activity!!,
                                        "DEVICE_PIR_DURATION_" + mDevice.sn,
                                        mPIRDurationToSet
                                    )
                                    Toast.makeText(activity!!, R.string.device_set_success, Toast.LENGTH_LONG).show()
                                } else {
                                    Toast.makeText(activity!!, R.string.device_set_failed, Toast.LENGTH_LONG).show()
                                }
                            } else if (`object`.get("cmd") == "save-property") {
                                // A save-property reply is chained into a set-property with the
                                // current PIR and sensitivity. The dialog stays open until that
                                // set-property reply arrives.
                                AddCMDUtils.setPropertyPIR(mDevice.sn, "PIR", valueToSet, "nn_sens", seekbarValus)
                            }
                            // A set-property reply after a mode switch uploads that mode and value
                            // to the server on err_no 0, and clears modeType either way.
                            if(modeType.equals("c_night_mode") ||modeType.equals("bs_track_mode")||modeType.equals("nn_label")
                                ||modeType.equals("motion_enable")||modeType.equals("reverse_video")||modeType.equals("guard_position")){
                                // modeValues is read when the reply arrives, so a second toggle
                                // before the reply changes the uploaded value.
                                if (`object`.get("cmd") == "set-property" && `object`.getInt("err_no") == 0) activity?.let {
                                    RequestManager.getInstance().updateDeviceProperty(
                                        it,
                                        mDevice.sn,
                                        modeType,
                                        modeValues.toString()+"",
                                        ModeUpdateCallBack(this@SetPIRForHumanDetectionTriangleBostonTypeFrag2)
                                    )
                                }
                                if (`object`.get("cmd") == "set-property") {
                                    modeType = ""
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    // Cancels the pending save resend.
                    mHandler.removeCallbacks(saveResendRunnable)
                }
            }
        }
    }

    /**
     * After saveData, proseekbarValus already equals seekbarValus, so the check below passes only
     * while valueToSet differs from mOriginalPIR, awaiting the reply. If detection is then off
     * with tracking on, bsTrackMode runs, and with its switch checked it turns detection back on
     * and saves again.
     */
    val rightBtnClick = DeviceSettingActivity.RightBtnClick {
        saveData()
        if (mOriginalPIR!=valueToSet ||proseekbarValus!=seekbarValus){
            if (view?.findViewById<Switch>(R.id.detection_switch)?.isChecked != true&&mDevice.bsTrackModeEnabled==1 && bsTrackModes==1) {
                bsTrackMode()
            }
        }
    }

    companion object {
        /**
         * Duration used when nothing has been saved for the device.
         */
        const val MONITORING_PIR_DURATION_DEFAULT = 0
    }
}

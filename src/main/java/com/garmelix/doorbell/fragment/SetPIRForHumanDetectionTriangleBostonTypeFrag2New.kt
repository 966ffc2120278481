/*
 * Shows a doorbell's motion and human-detection settings as switches and seek bars, and sends
 * changes to the device and the server. After onCreateView binds the views, onActivityCreated runs
 * setupUi, which reads the Device from the host activity's intent, shows or hides rows by the
 * device's capability flags, registers the broadcast receiver, and calls loadSettings to restore
 * per-device values from preferences and attach listeners. The two alert switches fold into one
 * notification code that is sent to the server after a delay, while the mode switches only write
 * preferences until the activity's save action runs submitSettings. submitSettings derives
 * pirValue and sends all properties; the inner receiver handles the device's replies, and on a
 * save-property reply it sends the properties again and updates the server. The methods share the
 * device, pirValue, notification, the rt and lightSensorInitialized flags and three handlers.
 */
package com.garmelix.doorbell.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.api.ServerApi
import app.api.ValueListener
import app.command.DeviceCommands
import app.util.PreferenceUtils
import app.util.ScreenUtils
import com.dravivia.garmelix.R
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.activity.DeviceSettingActivity
import com.garmelix.doorbell.activity.LiveViewForTwoDetection
import com.garmelix.doorbell.bean.Device
import com.garmelix.doorbell.widget.EBubbleSeekBar
import com.garmelix.doorbell.widget.ELightSensSeekBar
import com.garmelix.doorbell.widget.ProgressDialogs
import com.garmelix.doorbell.widget.ToastUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Every method that touches views relies on requireView(), so nothing here may run before
 * onCreateView or after the view is destroyed.
 */
class SetPIRForHumanDetectionTriangleBostonTypeFrag2New : Fragment() {
    lateinit var motionSettingViews: RelativeLayout
    lateinit var scrollView: ScrollView
    lateinit var humanContent: TextView
    lateinit var arcSeekBar: EBubbleSeekBar
    lateinit var lightSensBar: ELightSensSeekBar
    /**
     * Assigned only in setupUi from the "DEVICE_EXTRA" intent extra; any read before
     * onActivityCreated throws UninitializedPropertyAccessException.
     */
    lateinit var device: Device

    /**
     * Loaded from preference key "DEVICE_PIR_" + sn, or device.motionValue if that key is absent,
     * and recomputed by submitSettings. It is written back to that key only when a successful
     * set-property reply for this device arrives.
     */
    var pirValue = 0
        private set
    private var mainNotifyState = 1
    /**
     * Alert code shared by both alert switches: 2 means the motion switch is on, 1 means the door2
     * switch is on, 3 means both and 0 means neither. A value of 255 is shown as both on, and the
     * next toggle folds it to 3, 1 or 2.
     */
    var notification = 0
        private set
    /**
     * The last notification value the server accepted, or the device's starting value.
     * notifySetFailed rolls both switches back to it.
     */
    private var confirmedNotification = 0
    /**
     * When true, the next checked-change on either alert switch clears the flag and returns
     * without sending anything.
     */
    private var ignoreSwitchChange  = false
    private var cNightMode = 0
    private var bsTrackMode = 0
    private var nnLabel = 0
    private var motionEnable = 0 //apk设置的移动侦测
    private var reverseVideo = 0
    private var guardPosition = 0
    /**
     * Default sensitivity on first load. loadSettings clamps it to 15..50, and
     * applyDetectionProgress replaces it with the seek bar value.
     */
    private var nnSens = 25
    private var bulbSensor = 1
    private var lightLevel = 1
    /**
     * Set true when loadSettings asks the device for its live light level. The receiver then skips
     * the toast and the dialog handling for the next set-property reply and resets the flag.
     */
    var lightSensorInitialized = false
    /**
     * loadSettings sets this false and delayHandler sets it true 300 ms later. The offline revert
     * in the notify and detection listeners, and the bs_track cascade, act only when it is true,
     * so switches changed during a restore are not bounced back.
     */
    private var rt = false //standfor light sens set finished

    /**
     * Scratch value shared by every toggle method. It is meaningful only within a single call.
     */
    private var tempValue = 0
    /**
     * Runs the seek-bar label updates and postSyncSwitches. The receiver and onDestroy clear every
     * callback pending on it.
     */
    val handler: Handler = Handler()
    /**
     * timeout after setting PIR
     */
    val timeoutHandler: Handler = DismissHandler()
    /**
     * Holds the 1 s notification request and the 300 ms rt flag. Only onDestroy clears it.
     */
    private val delayHandler = Handler()
    /**
     * Each toggle method overwrites this with its own preference suffix before using it, so a
     * value passed to setSettingKey lasts only until the next toggle.
     */
    private var settingKey = ""
    fun setSettingKey(key: String) { settingKey = key }

    /**
     * The activity's save action runs submitSettings.
     */
    // The settings page saves through this action
    fun getSaveAction() = callback
    /**
     * Created with the fragment, but submitSettings reads views and device, so the activity must
     * not call it before setupUi has run.
     */
    val callback: DeviceSettingActivity.SaveAction? = DeviceSettingActivity.SaveAction {
        submitSettings()
    }
    /**
     * setupUi needs the view from onCreateView and the activity's intent, and both are available
     * here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupUi()
    }

    /**
     * A single instance, registered in setupUi and unregistered in onDestroy.
     */
    private val receiver: SetPropertyBroadcastReceiver = SetPropertyBroadcastReceiver()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.frag_set_pir_for_human_detection_triangle_boston_new_type, null)
        motionSettingViews = view.findViewById(R.id.motion_setting_views)
        scrollView = view.findViewById(R.id.main_scroll)
        arcSeekBar = view.findViewById(R.id.arc_seek_bar)
        humanContent = view.findViewById(R.id.human_content)
        lightSensBar = view.findViewById(R.id.light_sens_bar)

        return view
    }

    private fun setupUi() {
        // The cast fails with an exception if the activity was started without a Device under
        // "DEVICE_EXTRA".
        device = requireActivity().intent.getParcelableExtra<Parcelable>("DEVICE_EXTRA") as Device
        if(!device.isHasPir)
            motionSettingViews.visibility = View.GONE
        ScreenUtils.getScreenSize(activity)
        registerSettingsReceiver()

        // Both the working value and the rollback value start from the device's stored value.
        notification = device.notification
        confirmedNotification = notification

        // No listeners are attached to the alert switches yet (loadSettings attaches them), so
        // setting their state here sends no request.
        requireView().findViewById<Switch>(R.id.main_notify_motion).isChecked = notification == 2 || notification == 3 || notification == 255
        requireView().findViewById<Switch>(R.id.main_notify_door2).isChecked = notification == 1 || notification == 3 || notification == 255

        // Non-owners see the tip, and their switches and arc seek bar are locked. The two alert
        // switches stay usable.
        if (!device.isOwner) {
            requireView().findViewById<View>(R.id.setting_tips).visibility = View.VISIBLE

            requireView().findViewById<Switch>(R.id.main_notify_switch).isEnabled = false
            requireView().findViewById<Switch>(R.id.detection_switch).isEnabled = false
            requireView().findViewById<Switch>(R.id.c_night_mode).isEnabled = false
            requireView().findViewById<Switch>(R.id.bs_track_mode).isEnabled = false
            requireView().findViewById<Switch>(R.id.nn_mode).isEnabled = false
            requireView().findViewById<Switch>(R.id.motion_mode).isEnabled = false
            requireView().findViewById<Switch>(R.id.reverse_video_mode).isEnabled = false
            requireView().findViewById<Switch>(R.id.guard_position_mode).isEnabled = false
            arcSeekBar.setTouchable(false)

        }
        // The motion and detection switch block and its divider appear only when motionBtnEnable
        // is 1. submitSettings and postSyncSwitches branch on the same flag.
        if (device!!.motionBtnEnable == 1) {
            requireView().findViewById<View>(R.id.switch_views).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.main_notify_motion_divider).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.switch_views).visibility = View.GONE
            requireView().findViewById<View>(R.id.main_notify_motion_divider).visibility = View.GONE
        }
        if (device!!.isHasRingButton) {
            requireView().findViewById<View>(R.id.ring_divider_tx2).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.ring_layout2).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.ring_divider_tx2).visibility = View.GONE
            requireView().findViewById<View>(R.id.ring_layout2).visibility = View.GONE
        }
        if (DoorbellApplication.isBallNotifyDevices(device.oem)) {
            requireView().findViewById<TextView>(R.id.main_notify_motion_tip).setText(R.string.human_detection_alert)
        }
        // Each optional feature row also reveals the shared switch_type_views container. A row's
        // divider is shown only when a row checked before it is already visible, so the order of
        // these blocks decides which dividers appear. For example, nn_mode_divider shows only if
        // the night-mode or bs_track row is visible.
        if(device.getcNightModeEnabled()==1) {
            if (requireView().findViewById<View>(R.id.switch_type_views).visibility == View.GONE)
                requireView().findViewById<View>(R.id.switch_type_views).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.c_night_mode_switch_views).visibility = View.VISIBLE
        }
        if(device.bsTrackModeEnabled==1) {
            if (requireView().findViewById<View>(R.id.switch_type_views).visibility == View.GONE)
                requireView().findViewById<View>(R.id.switch_type_views).visibility = View.VISIBLE
            if(requireView().findViewById<View>(R.id.c_night_mode_switch_views).visibility == View.VISIBLE)
                requireView().findViewById<View>(R.id.bs_track_mode_divider).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.bs_track_mode_views).visibility = View.VISIBLE
        }
        if(device.nnLabelEnabled==1) {
            if (requireView().findViewById<View>(R.id.switch_type_views).visibility == View.GONE)
                requireView().findViewById<View>(R.id.switch_type_views).visibility = View.VISIBLE
            if (requireView().findViewById<View>(R.id.c_night_mode_switch_views).visibility == View.VISIBLE || requireView().findViewById<View>(R.id.bs_track_mode_views).visibility == View.VISIBLE)
                requireView().findViewById<View>(R.id.nn_mode_divider).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.nn_mode_views).visibility = View.VISIBLE
        }
        if (DoorbellApplication.isMotionEnableDevices(device.oem)) {
            if (requireView().findViewById<View>(R.id.switch_type_views).visibility == View.GONE)
                requireView().findViewById<View>(R.id.switch_type_views).visibility = View.VISIBLE
        }
        if (device.detetionDeviceEnabled==1) {
            requireView().findViewById<RelativeLayout>(R.id.switch_detection_views).visibility = View.VISIBLE
        }
        if (device.reverseVideoEnabled == 1){
            if (requireView().findViewById<View>(R.id.switch_type_views).visibility == View.GONE)
                requireView().findViewById<View>(R.id.switch_type_views).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.reverse_video_divider).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.reverse_video_switch_views).visibility = View.VISIBLE
        }
        if (device.guardPositionEnabled == 1){
            if (requireView().findViewById<View>(R.id.switch_type_views).visibility == View.GONE)
                requireView().findViewById<View>(R.id.switch_type_views).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.guard_position_divider).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.guard_position_switch_views).visibility = View.VISIBLE
        }

        // The row is shown only for light-sensing OEMs with mobileTriggerLightEnabled equal to 1.
        // For firmware-check OEMs the dots are stripped from the version and the rest is parsed as
        // an integer: "2.4.9" becomes 249 and hides the row, while "2.5.0" becomes 250 and keeps
        // it. A version that does not parse throws, the exception is swallowed, and the row stays
        // visible.
        if (DoorbellApplication.isLightSensingDevices(device.oem) && device.mobileTriggerLightEnabled == 1) {
            requireView().findViewById<RelativeLayout>(R.id.light_sensing_view).visibility = View.VISIBLE
            try {
                if (DoorbellApplication.isLightFirmwareCheckDevices(device.oem)) {
                    if (device.currentFirmwareVer != null && device.currentFirmwareVer!!.isNotEmpty()) {
                        val firmwareNo = device.currentFirmwareVer?.replace(".", "")
                        val iLen = firmwareNo!!.toInt()
                        if (iLen < 250) {
                            requireView().findViewById<RelativeLayout>(R.id.light_sensing_view).visibility = View.GONE
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
            }
            if (!device.isOwner) {
                lightSensBar.isEnabled = false
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.light_sensing_view).visibility = View.GONE
        }
        // Runs after the visibility setup because loadSettings reads light_sensing state through
        // the same OEM and flag checks.
        loadSettings()
    }
    /**
     * Called from setupUi, from onResume and from the receiver on a device update, so on first
     * display it runs twice. Every call sets rt false, replaces all listeners and re-reads every
     * value from preferences under "DEVICE_PIR_" + sn + suffix.
     */
    private fun loadSettings() {
        rt = false
        pirValue = PreferenceUtils.getInt(activity, "DEVICE_PIR_" + device.sn, device.motionValue)
        // The fallback is the current field, which is 25 on the first load and the last value
        // after that.
        nnSens = PreferenceUtils.getInt(requireActivity(), "DEVICE_PIR_" + device.sn + "nn_sens", nnSens)
        cNightMode = PreferenceUtils.getInt(requireActivity(), "DEVICE_PIR_" + device.sn + "c_night_mode", 0)
        bsTrackMode = PreferenceUtils.getInt(requireActivity(), "DEVICE_PIR_" + device.sn + "bs_track_mode", 0)
        nnLabel = PreferenceUtils.getInt(requireActivity(), "DEVICE_PIR_" + device.sn + "nn_label", 0)
        motionEnable = PreferenceUtils.getInt(requireActivity(), "DEVICE_PIR_" + device.sn + "motion_enable", 0)
        reverseVideo = PreferenceUtils.getInt(requireActivity(), "DEVICE_PIR_" + device.sn + "reverse_video", 0)
        guardPosition = PreferenceUtils.getInt(requireActivity(), "DEVICE_PIR_" + device.sn + "guard_position", 0)
        // Restores the stored bulb sensitivity and light level into the bar, then sends light_leve
        // = 1 to ask the device for its live level. The ACTION_LIGHT_LEVEL broadcast updates the
        // bar later.
        if(DoorbellApplication.isLightSensingDevices(device.oem)&&device.mobileTriggerLightEnabled==1){
            bulbSensor = PreferenceUtils.getInt(requireActivity(), "DEVICE_PIR_" + device.sn + "bulb_sensor", 0)
            lightLevel = PreferenceUtils.getInt(requireActivity(), "DEVICE_PIR_" + device.sn + "light_leve", 0)
            lightSensBar.progress = bulbSensor
            lightSensBar.setCycleProgress(lightLevel.toFloat())
            DeviceCommands.setIntProperty(device.sn,"light_leve",1) //Get live light sens
            lightSensorInitialized = true
        }
        // On later calls the checked-change listeners from an earlier call are still attached. If
        // the stored value differs from the switch, night, bs_track and nn toggles run and write
        // the same value back. The other three switches use click listeners, so setChecked does
        // not trigger them.
        if(cNightMode==1){
            requireView().findViewById<Switch>(R.id.c_night_mode).setChecked(true)
        }else{
            requireView().findViewById<Switch>(R.id.c_night_mode).setChecked(false)
        }
        if(bsTrackMode==1){
            requireView().findViewById<Switch>(R.id.bs_track_mode).setChecked(true)
        }else{
            requireView().findViewById<Switch>(R.id.bs_track_mode).setChecked(false)
        }
        if(nnLabel==1){
            requireView().findViewById<Switch>(R.id.nn_mode).setChecked(true)
        }else{
            requireView().findViewById<Switch>(R.id.nn_mode).setChecked(false)
        }
        if(motionEnable==1){
            requireView().findViewById<Switch>(R.id.motion_mode).setChecked(true)
        }else{
            requireView().findViewById<Switch>(R.id.motion_mode).setChecked(false)
        }
        if(reverseVideo==1){
            requireView().findViewById<Switch>(R.id.reverse_video_mode).setChecked(true)
        }else{
            requireView().findViewById<Switch>(R.id.reverse_video_mode).setChecked(false)
        }
        if(guardPosition==1){
            requireView().findViewById<Switch>(R.id.guard_position_mode).setChecked(true)
        }else{
            requireView().findViewById<Switch>(R.id.guard_position_mode).setChecked(false)
        }
        // Clamps the value to 15..50: a stored 10 becomes 15, 60 becomes 50, and 25 is kept.
        if(nnSens < 15){
            nnSens = 15
        }else if (nnSens > 50){
            nnSens = 50
        }
        arcSeekBar.setProgress(nnSens)
        // Sets or clears the motion part of the code. Turning it on maps 0→2, 1→3 and 3 or 255→3.
        // Turning it off maps 2→0 and 3 or 255→1, and leaves 0 or 1 unchanged. Any other value
        // passes through unchanged. Every change, even one that leaves the code the same, queues a
        // request.
        requireView().findViewById<Switch>(R.id.main_notify_motion).setOnCheckedChangeListener { button, isChecked ->
            if (ignoreSwitchChange) {
                ignoreSwitchChange = false
                return@setOnCheckedChangeListener
            }
            if (isChecked) {
                if (notification == 0) {
                    notification = 2
                } else if (notification == 1) {
                    notification = 3
                } else if (notification == 2) {
                    notification = 2
                } else if (notification == 255 || notification == 3) {
                    notification = 3
                }
            } else {
                if (notification == 0) {
                    notification = 0
                } else if (notification == 1) {
                    notification = 1
                } else if (notification == 2) {
                    notification = 0
                } else if (notification == 255 || notification == 3) {
                    notification = 1
                }
            }
            sendNotificationDelayed(notification)
        }
        // Sets or clears the door2 part of the code. Turning it on maps 0→1, 2→3 and 3 or 255→3.
        // Turning it off maps 1→0 and 3 or 255→2, and leaves 0 or 2 unchanged.
        requireView().findViewById<Switch>(R.id.main_notify_door2).setOnCheckedChangeListener { buttonView, isChecked ->
            if (ignoreSwitchChange) {
                ignoreSwitchChange = false
                return@setOnCheckedChangeListener
            }
            if (isChecked) {
                if (notification == 0) {
                    notification = 1
                } else if (notification == 1) {
                    notification = 1
                } else if (notification == 2) {
                    notification = 3
                } else if (notification == 255 || notification == 3) {
                    notification = 3
                }
            } else {
                if (notification == 0) {
                    notification = 0
                } else if (notification == 1) {
                    notification = 0
                } else if (notification == 2) {
                    notification = 2
                } else if (notification == 255 || notification == 3) {
                    notification = 2
                }
            }
            sendNotificationDelayed(notification)
        }
        // When the device is offline after restore, the switch is flipped back and a toast is
        // shown. Turning it off also clears the detection switch, whose listener can then clear
        // bs_track.
        requireView().findViewById<Switch>(R.id.main_notify_switch).setOnCheckedChangeListener { buttonView, isChecked ->
            if (device.status == 0 && rt) {
                requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = !isChecked
                ToastUtils.showToastById(activity, R.string.device_offline, Toast.LENGTH_SHORT)
            } else {
                if (isChecked) {
                    if (mainNotifyState == 0) mainNotifyState = 15
                    mainNotifyState = 1
                } else {
                    requireView().findViewById<Switch>(R.id.detection_switch).isChecked = isChecked
                }
            }
        }
        // Turning detection on also turns the main alert switch on, except for independent-notify
        // OEMs. After restore, turning it off also unchecks bs_track, and that runs
        // toggleBsTrackMode, which stores 0.
        requireView().findViewById<Switch>(R.id.detection_switch).setOnCheckedChangeListener { buttonView, isChecked ->
            if (device.status == 0 && rt) {
                requireView().findViewById<Switch>(R.id.detection_switch).isChecked = !isChecked
                ToastUtils.showToastById(activity, R.string.device_offline, Toast.LENGTH_SHORT)
            } else if (isChecked) {
                if (!DoorbellApplication.isIndependentNotifyDevices(device.oem))
                    requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = isChecked
            } else {
                if (device.bsTrackModeEnabled == 1 && rt) {
                    if (requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked) {
                        requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked = false
                    }
                }
            }
        }
        // Offline devices get the same lock as non-owners. The light bar is left as it is.
        if (device.status == 0) {
            arcSeekBar.setTouchable(false)
            requireView().findViewById<Switch>(R.id.main_notify_switch).isEnabled = false
            requireView().findViewById<Switch>(R.id.detection_switch).isEnabled = false
            requireView().findViewById<Switch>(R.id.c_night_mode).isEnabled = false
            requireView().findViewById<Switch>(R.id.bs_track_mode).isEnabled = false
            requireView().findViewById<Switch>(R.id.nn_mode).isEnabled = false
            requireView().findViewById<Switch>(R.id.motion_mode).isEnabled = false
            requireView().findViewById<Switch>(R.id.reverse_video_mode).isEnabled = false
            requireView().findViewById<Switch>(R.id.guard_position_mode).isEnabled = false
        }
        // The label is posted to handler and picked by progress: below 27 uses the low text (for
        // example 25), 27..38 the medium text (30), and above 38 the high text (45). A label still
        // pending when a result broadcast clears handler is dropped.
        arcSeekBar.setOnProgressChangedListener(object : EBubbleSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(bubbleSeekBar: EBubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {
                scrollView.requestDisallowInterceptTouchEvent(true)
                handler.post {
                    when {
                        progress < 27 -> {
                            humanContent.text = resources.getText(R.string.human_detection_content_l)
                        }
                        progress in 27..38 -> {
                            humanContent.text = resources.getText(R.string.human_detection_content_m)
                        }
                        else -> {
                            humanContent.text = resources.getText(R.string.human_detection_content_h)
                        }
                    }
                }
            }

            override fun onStartTrackingTouch(bubbleSeekBar: EBubbleSeekBar?, progress: Int, progressFloat: Float) {
                // Both start and stop of a drag call applyDetectionProgress, so touching the bar
                // turns detection on even if the value does not change.
                applyDetectionProgress(bubbleSeekBar!!.progress)
                scrollView.requestDisallowInterceptTouchEvent(false)
            }

            override fun onStopTrackingTouch(bubbleSeekBar: EBubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {
                applyDetectionProgress(bubbleSeekBar!!.progress)
                scrollView.requestDisallowInterceptTouchEvent(false)
            }
        })
        // The sync runs on handler's next turn while rt is still false, so its switch changes skip
        // the offline and bs_track checks. Listeners then act fully once rt turns true 300 ms
        // later.
        postSyncSwitches()
        delayHandler.postDelayed({
            rt = true
        }, 300)
        // Night, bs_track and nn react to any checked change, including programmatic ones. The
        // motion, reverse-video and guard-position switches react only to taps.
        requireView().findViewById<Switch>(R.id.c_night_mode).setOnCheckedChangeListener { button, isChecked -> toggleNightMode() }
        requireView().findViewById<Switch>(R.id.bs_track_mode).setOnCheckedChangeListener{ button, isChecked -> toggleBsTrackMode()}
        requireView().findViewById<Switch>(R.id.nn_mode).setOnCheckedChangeListener{ button, isChecked -> toggleNnLabel()}
        requireView().findViewById<Switch>(R.id.motion_mode).setOnClickListener{ toggleMotionEnable()}
        requireView().findViewById<RelativeLayout>(R.id.switch_detection_views).setOnClickListener { openLiveView() }
        requireView().findViewById<Switch>(R.id.reverse_video_mode).setOnClickListener{ toggleReverseVideo()}
        requireView().findViewById<Switch>(R.id.guard_position_mode).setOnClickListener{ toggleGuardPosition()}
    }
    /**
     * Every alert toggle queues its own request with the value it computed. Requests are not
     * merged, so two quick taps send two updates in order.
     */
    private fun sendNotificationDelayed(i: Int) {
        ProgressDialogs.show(activity, R.string.loading)
        // The request is sent after 1 s on delayHandler, which property results do not clear. It is
        // dropped if the fragment has no activity by then. The loading dialog shown above is only
        // dismissed by the reply.
        delayHandler.postDelayed({
            val activity = activity
                ?: return@postDelayed
            ServerApi.getInstance().updateNotification(activity, device.sn, i, object : ValueListener {
                override fun onChange(err: Int, info: Any?) {
                    activity.runOnUiThread {
                        if (!isAdded) return@runOnUiThread
                        ProgressDialogs.dismiss()
                        if (err == 0) {
                            // Becomes the rollback point for notifySetFailed only once the server
                            // has accepted it.
                            confirmedNotification = i
                            val intent = Intent("ACTION_SET_NOTIFICATION")
                            intent.putExtra("sn", device.sn)
                            intent.putExtra("notification", notification)
                            requireActivity().sendBroadcast(intent)
                            ToastUtils.showToastById(this@SetPIRForHumanDetectionTriangleBostonTypeFrag2New.activity, R.string.device_set_success, Toast.LENGTH_LONG)
                        } else {
                            notifySetFailed()
                        }
                    }
                }
            })
        }, 1000)
    }

    fun notifySetFailed() {
        requireActivity().runOnUiThread {
            ProgressDialogs.dismiss()
            // Both switches are set back from the last confirmed notification value.
            // ignoreSwitchChange swallows the change each one makes.
            notification = confirmedNotification
            ignoreSwitchChange = true
            requireView().findViewById<Switch>(R.id.main_notify_motion).isChecked = notification == 2 || notification == 3 || notification == 255
            ignoreSwitchChange = true
            requireView().findViewById<Switch>(R.id.main_notify_door2).isChecked = notification == 1 || notification == 3 || notification == 255
            // If a switch already showed the restored state, no change fired and the flag is still
            // set here. Clearing it keeps the next real tap from being swallowed.
            ignoreSwitchChange = false
            ToastUtils.showToastById(activity, R.string.device_set_failed, Toast.LENGTH_LONG)
        }
    }

    /**
     * Stores the bar value for the next buildSettingsJson. Checking the detection switch runs its
     * listener, which usually turns the main switch on. The explicit check below also covers
     * independent-notify OEMs, unless the OEM is a detection-motion device.
     */
    fun applyDetectionProgress(progress: Int) {
        nnSens = progress
        if (requireView().findViewById<Switch>(R.id.detection_switch).isChecked == false) {
            requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
        }
        if (!DoorbellApplication.isDetectionMotionDevices(device.oem)) {
            if (requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked == false && requireView().findViewById<Switch>(R.id.detection_switch).isChecked == true){
                requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = true
            }
        }
    }

    /**
     * Both switches are cleared first and then set from pirValue. With motionBtnEnable at 1, the
     * value 2 turns on only the main switch, 130 turns on both, and other nonzero values such as
     * 128 leave both off. Otherwise any nonzero value turns both on.
     */
    private fun postSyncSwitches() {
        handler.post {
            requireView().findViewById<Switch>(R.id.detection_switch).isChecked = false
            requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = false
            val pir = pirValue
            if (device.motionBtnEnable == 1) {
                if (pir != 0) {
                    if (pirValue == 2) {
                        requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = true
                    } else if (pirValue == 130) {
                        requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = true
                        requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
                    }
                }
            } else {
                if (pirValue != 0) {
                    requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = true
                    requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
                }
            }
        }
    }

    /**
     * Hands the same Device to the live view under the key setupUi reads.
     */
    fun openLiveView(): Unit {
        val intent = Intent()
        intent.setClass(requireActivity(), LiveViewForTwoDetection::class.java)
        intent.putExtra("DEVICE_EXTRA", device)
        startActivity(intent)
    }
    /**
     * PIR and nn_sens are always present, the optional feature keys only when their capability
     * flag is 1, and bulb_sensor only when mobileTriggerLightEnabled is 1. motion_enable comes
     * from the OEM or the detection switch, not from the motion_mode switch. For example,
     * motionBtnEnable 1, detection on and no other features give
     * {"PIR":130,"motion_enable":1,"nn_sens":30}. Views are read live, so it needs the fragment's
     * view.
     */
    fun buildSettingsJson(): JSONObject {
        val main = JSONObject()
        main.put("PIR", pirValue)
        if (device.motionBtnEnable == 1) {
            if (DoorbellApplication.isMotionEnableDevices(device.oem)) { //camera detection is always enabled
                main.put("motion_enable", 1)
            } else {
                if (requireView().findViewById<Switch>(R.id.detection_switch).isChecked == true) {
                    main.put("motion_enable", 1)
                } else {
                    main.put("motion_enable", 0)
                }
            }
        } else {
            main.put("motion_enable", 0)
        }
        if (device.getcNightModeEnabled() == 1) {
            if(requireView().findViewById<Switch>(R.id.c_night_mode).isChecked == true){
                main.put("c_night_mode",1)
            }else{
                main.put("c_night_mode",0)
            }
        }
        main.put("nn_sens",nnSens)
        if (device.bsTrackModeEnabled == 1) {
            if(requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked == true){
                main.put("bs_track_mode",1)
            }else{
                main.put("bs_track_mode",0)
            }
        }
        if (device.nnLabelEnabled == 1) {
            if(requireView().findViewById<Switch>(R.id.nn_mode).isChecked == true){
                main.put("nn_label",1)
            }else{
                main.put("nn_label",0)
            }
        }
        if (device.reverseVideoEnabled == 1) {
            if(requireView().findViewById<Switch>(R.id.reverse_video_mode).isChecked == true){
                main.put("reverse_video",1)
            }else{
                main.put("reverse_video",0)
            }
        }
        if (device.guardPositionEnabled == 1) {
            if(requireView().findViewById<Switch>(R.id.guard_position_mode).isChecked == true){
                main.put("guard_position",1)
            }else{
                main.put("guard_position",0)
            }
        }
        if(device.mobileTriggerLightEnabled==1){
            // The receiver converts incoming levels with scaleFromPercent. Outgoing progress goes
            // through percentFromScale.
            main.put("bulb_sensor",ToastUtils.percentFromScale(lightSensBar.progress.toFloat()))
        }
        return main
    }

    /**
     * Called once per setupUi. The four actions are device replies, command results, device
     * updates and live light levels.
     */
    private fun registerSettingsReceiver() {
        val filter = IntentFilter()
        filter.addAction(DoorbellApplication.ACTION_COMMAND_RESPONSE)
        filter.addAction(DoorbellApplication.ACTION_COMMAND_RESULT)
        filter.addAction(DoorbellApplication.ACTION_DEVICE_UPDATED)
        filter.addAction(DoorbellApplication.ACTION_LIGHT_LEVEL)
        // The receiver is registered with RECEIVER_NOT_EXPORTED (below API 33 through
        // ContextCompat), so only this app's broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ContextCompat.registerReceiver(requireActivity(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }


    /**
     * Re-reads preferences on every resume, so values written while another screen was shown
     * appear here.
     */
    override fun onResume() {
        super.onResume()
        loadSettings()
    }

    /**
     * Dropping pending callbacks stops a queued notification request or the rt flag from running
     * after destruction. The receiver is unregistered from the same activity it was registered on.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        delayHandler.removeCallbacksAndMessages(null)
        requireActivity().unregisterReceiver(receiver)
    }
    /**
     * The order matters: pirValue must be set before buildSettingsJson, because the JSON's PIR
     * field reads it. With motionBtnEnable at 1, main and detection give 2 + 0x80 = 130, main
     * alone gives 2, and detection alone gives 0. Detection-motion OEMs get 1 or 0 from the main
     * switch. Other devices add 2 for main and 0x80 for detection, so detection alone gives 128.
     */
    fun submitSettings() {
        // The timeout is armed before anything is sent, so a reply arriving quickly can still
        // cancel it.
        timeoutHandler.sendEmptyMessageDelayed(1, 10000)
        if (device.motionBtnEnable == 1) {
            if (requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked == true && requireView().findViewById<Switch>(R.id.detection_switch).isChecked == true) {
                pirValue = 2 + 0x80
            } else if (requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked == true && requireView().findViewById<Switch>(R.id.detection_switch).isChecked == false) {
                pirValue = 2
            } else {
                pirValue = 0
            }
        } else {
            if (DoorbellApplication.isDetectionMotionDevices(device.oem)) {
                if (requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked == true) {
                    pirValue = 1
                } else {
                    pirValue = 0
                }
            } else {
                pirValue = 0
                pirValue += if (requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked == true) 2 else 0
                pirValue += if (requireView().findViewById<Switch>(R.id.detection_switch).isChecked == true) 0x80 else 0
            }
        }
        val properties = buildSettingsJson()
        ProgressDialogs.show(requireActivity(), R.string.loading)
        DeviceCommands.saveJsonProperties(device.sn, properties)
    }

    /**
     * Like the other toggles, this only updates the field and the preference read by loadSettings.
     * The device gets the value at the next save, through buildSettingsJson.
     */
    fun toggleNnLabel() {
        if(requireView().findViewById<Switch>(R.id.nn_mode).isChecked == true){
            tempValue = 1
        }else{
            tempValue = 0
        }
        nnLabel = tempValue
        settingKey = "nn_label"
        PreferenceUtils.putInt2(requireActivity(), "DEVICE_PIR_" + device.sn + settingKey, tempValue)
    }

    fun toggleBsTrackMode() {
        if(requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked == true){
            tempValue = 1
            // Turning bs_track on also requires detection, and setting an already checked switch
            // fires no listener.
            if(requireView().findViewById<Switch>(R.id.detection_switch).isChecked == false || pirValue == 0){
                requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
            }
        }else{
            tempValue = 0
        }
        bsTrackMode = tempValue
        settingKey = "bs_track_mode"
        PreferenceUtils.putInt2(requireActivity(), "DEVICE_PIR_" + device.sn + settingKey, tempValue)
    }

    /**
     * While the device is offline the preference is not written, although the switch keeps the
     * state the user gave it.
     */
    fun toggleNightMode() {
        if (device.status == 0) {
            ToastUtils.showToastById(activity, R.string.device_offline, Toast.LENGTH_SHORT)
        } else {
            if(requireView().findViewById<Switch>(R.id.c_night_mode).isChecked == true){
                tempValue = 1
            }else{
                tempValue = 0
            }
            cNightMode = tempValue
            settingKey = "c_night_mode"
            PreferenceUtils.putInt2(requireActivity(), "DEVICE_PIR_" + device.sn + settingKey, tempValue)
        }
    }
    fun toggleMotionEnable() {
        if(requireView().findViewById<Switch>(R.id.motion_mode).isChecked == true){
            tempValue = 1
        }else{
            tempValue = 0
        }
        motionEnable = tempValue
        settingKey = "motion_enable"
        PreferenceUtils.putInt2(requireActivity(), "DEVICE_PIR_" + device.sn + settingKey, tempValue)
    }

    fun toggleReverseVideo() {
        if(requireView().findViewById<Switch>(R.id.reverse_video_mode).isChecked == true){
            tempValue = 1
        }else{
            tempValue = 0
        }
        reverseVideo = tempValue
        settingKey = "reverse_video"
        PreferenceUtils.putInt2(requireActivity(), "DEVICE_PIR_" + device.sn + settingKey, tempValue)
    }

    fun toggleGuardPosition() {
        if(requireView().findViewById<Switch>(R.id.guard_position_mode).isChecked == true){
            tempValue = 1
        }else{
            tempValue = 0
        }
        guardPosition = tempValue
        settingKey = "guard_position"
        PreferenceUtils.putInt2(requireActivity(), "DEVICE_PIR_" + device.sn + settingKey, tempValue)
    }

    /**
     * Handles device updates, live light levels and command results; the result string is read for
     * every action but used only in the last branch.
     */
    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.getStringExtra("result")
            if (DoorbellApplication.ACTION_DEVICE_UPDATED == intent.action) {
                val sn = intent.getStringExtra("sn")
                // Only updates for this device's serial reload the settings. A missing or empty sn
                // is ignored.
                if (!TextUtils.isEmpty(sn) && device.sn.equals(sn)) {
                    loadSettings()
                }
            } else if (DoorbellApplication.ACTION_LIGHT_LEVEL == intent.action) {
                val iSetSn = intent.getStringExtra("sn")
                if(iSetSn!=null && iSetSn == device.sn && DoorbellApplication.isLightSensingDevices(device.oem)&&device.mobileTriggerLightEnabled==1){
                    // A missing light_leve extra counts as 0 before scaling.
                    val progress = ToastUtils.scaleFromPercent(intent.getIntExtra("light_leve",0).toFloat())
                    lightSensBar.setCycleProgress(progress)
                }
            } else if (!TextUtils.isEmpty(result)) {
                try {
                    val json = JSONObject(result!!)
                    if (json.has("cmd")) {
                        if (json.get("cmd").equals("set-property")) {
                            if(!lightSensorInitialized) { // No need show prompt when get
                                // A reply without err_no throws JSONException, which is caught
                                // below. A nonzero err_no is reported as a failure whatever its
                                // udid, while success needs the udid to match this device.
                                if (json.getInt("err_no") == 0) {
                                    if (json.has("udid") && json["udid"].toString() == device.sn) {
                                        timeoutHandler.removeMessages(1)
                                        ProgressDialogs.dismiss()
                                        PreferenceUtils.putInt2(requireActivity(), "DEVICE_PIR_" + device.sn, pirValue)
                                        ToastUtils.showToastById(requireActivity(), R.string.device_set_success, Toast.LENGTH_LONG)
                                    }
                                } else {
                                    timeoutHandler.removeMessages(1)
                                    ProgressDialogs.dismiss()
                                    ToastUtils.showToastById(requireActivity(), R.string.device_set_failed, Toast.LENGTH_LONG)
                                }
                            }
                            // Cleared after any set-property reply, so only the first reply after
                            // loadSettings's light query is silent. A later save shows its toast.
                            lightSensorInitialized = false
                        } else if (json.get("cmd").equals("save-property")) {
                            // Sends the current settings to the device again with
                            // setJsonProperties, and a separately built copy to the server when
                            // the fragment still has an activity.
                            val mainx = buildSettingsJson()
                            DeviceCommands.setJsonProperties(device.sn, mainx)
                            val activity = activity
                            if (activity != null) {
                                ServerApi.getInstance().updateDeviceSettings(activity, device.sn, buildSettingsJson(), ResultCallback(this@SetPIRForHumanDetectionTriangleBostonTypeFrag2New))
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // Any result broadcast with a non-empty result clears every message pending on
                // handler. A notification request waiting out its 1 s delay sits on delayHandler and
                // is kept.
                handler.removeCallbacksAndMessages(null)
            }
        }
    }

    companion object
}

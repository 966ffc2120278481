/*
 * Shows and edits a device's human-detection, motion, tracking and light settings inside the
 * device settings screen. onCreateView inflates the layout and onActivityCreated reads the Device
 * from the activity intent, registers the receiver and shows only the rows the device supports.
 * loadSettings runs from onResume and on device-info broadcasts; it restores switch states from
 * preferences keyed by the serial and attaches the listeners. Toggles are kept locally, and the
 * combined PIR value and other properties are sent only when the SaveAction runs
 * sendPropertyUpdate. The receiver then follows the save-property and set-property results to push
 * settings to the server, store PIR and report the outcome, while the motion-notification switch
 * goes to the server on its own after a one-second delay.
 */
package com.garmelix.doorbell.fragment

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
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.dravivia.garmelix.R
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.activity.DeviceSettingActivity
import com.garmelix.doorbell.activity.LiveViewForTwoDetection
import com.garmelix.doorbell.bean.Device
import com.garmelix.doorbell.widget.EBubbleSeekBar
import com.garmelix.doorbell.widget.ELightSensSeekBar
import com.garmelix.doorbell.widget.ProgressDialogs
import com.garmelix.doorbell.widget.ToastUtils
import app.api.ServerApi
import app.api.ValueListener
import app.command.DeviceCommands
import app.util.AppUtils
import app.util.PreferenceUtils

import org.json.JSONException
import org.json.JSONObject

class SetPIRForHumanDetectionMonitorType6New : Fragment() {

    /**
     * Scratch value shared by every save* method: 1 when that method's switch is checked, 0
     * otherwise, and then copied into the matching field.
     */
    private var switchFlag = 0
    lateinit var mMotionSettingViews: RelativeLayout
    lateinit var mScrollView: ScrollView
    lateinit var mArcSeekBar: EBubbleSeekBar
    lateinit var human_content: TextView
    lateinit var mLightSensSeekBar: ELightSensSeekBar
    lateinit var mDevice: Device
    /**
     * Value sent under the "PIR" key. loadSettings reads it from preferences, falling back to the
     * device's motionValue. sendPropertyUpdate recomputes it from the two switches, and it is
     * stored again only after a successful set-property reply.
     */
    var pir: Int = 0
        private set
    /**
     * Written only by the main_notify_switch listener; nothing else in the file reads it.
     */
    private var  mainNotifyLevel = 1
    /**
     * Notification mode mirrored from the device. The motion switch is shown checked for 2, 3 or
     * 255, and its listener moves the value between these modes, e.g. 1 to 3 when turned on and 3
     * to 1 when turned off.
     */
    var notification = 0
        private set
    /**
     * One-shot flag: set just before notifySetFailed resets the switch, and cleared by the
     * listener on its next call so that reset is not sent again.
     */
    private var ignoreNotifyChange = false;
    private var nightMode = 0   //"c_night_mode"
    private var bsTrackMode = 0 //"bs_track_mode"
    private var nnLabel = 0 //"nn_label"
    private var motionEnable = 0 //"motion_enable"
    private var reverseVideo = 0 //"reverse_video"
    private var guardPosition = 0 //"guard_position"
    /**
     * Set when loadSettings sends the light_leve property, so the set-property reply that follows
     * is swallowed without a toast or dialog dismissal.
     */
    var pendingSet = false
    /**
     * False while loadSettings restores state. It turns true 300 ms later, and only then do the
     * offline guards in the switch listeners act.
     */
    private var ready = false


    /**
     * Human-detection sensitivity from the arc seek bar, clamped to 15..50 on every load and
     * always sent as "nn_sens".
     */
    private var nnSens = 25    //"nn_sens"
    private var bulbSensor = 1 //"bulb_sensor"
    private var lightLevel = 1 //"light_leve"

    /**
     * Runs UI work posted from this fragment, such as the switch sync and seek-bar label updates.
     * Any property result reaching the receiver clears everything queued on it.
     */
    val handler: Handler = Handler()
    /**
     * Kept apart from handler so a property result does not cancel the delayed notification
     * request or the 300 ms step that sets ready.
     */
    private var delayHandler = Handler()

    /**
     * Registered in onActivityCreated and unregistered in onDestroy.
     */
    private var propertyReceiver = SetPropertyBroadcastReceiver()
    // Views of frag_set_pir_for_human_detection_monitor_type_6
    private val detection_switch: Switch get() = requireView().findViewById(R.id.detection_switch)
    private val main_notify_switch: Switch get() = requireView().findViewById(R.id.main_notify_switch)
    private val c_night_mode: Switch get() = requireView().findViewById(R.id.c_night_mode)
    private val bs_track_mode: Switch get() = requireView().findViewById(R.id.bs_track_mode)
    private val nn_mode: Switch get() = requireView().findViewById(R.id.nn_mode)
    private val motion_mode: Switch get() = requireView().findViewById(R.id.motion_mode)
    private val reverse_video_mode: Switch get() = requireView().findViewById(R.id.reverse_video_mode)
    private val guard_position_mode: Switch get() = requireView().findViewById(R.id.guard_position_mode)
    private val main_notify_motion: Switch get() = requireView().findViewById(R.id.main_notify_motion)
    private val main_notify_motion_tip: TextView get() = requireView().findViewById(R.id.main_notify_motion_tip)
    private val humanoid_tracking: TextView get() = requireView().findViewById(R.id.humanoid_tracking)
    private val setting_tips: View get() = requireView().findViewById(R.id.setting_tips)
    private val switch_views: View get() = requireView().findViewById(R.id.switch_views)
    private val switch_type_views: View get() = requireView().findViewById(R.id.switch_type_views)
    private val switch_detection_views: View get() = requireView().findViewById(R.id.switch_detection_views)
    private val c_night_mode_switch_views: View get() = requireView().findViewById(R.id.c_night_mode_switch_views)
    private val bs_track_mode_divider: View get() = requireView().findViewById(R.id.bs_track_mode_divider)
    private val bs_track_mode_views: View get() = requireView().findViewById(R.id.bs_track_mode_views)
    private val nn_mode_divider: View get() = requireView().findViewById(R.id.nn_mode_divider)
    private val nn_mode_views: View get() = requireView().findViewById(R.id.nn_mode_views)
    private val reverse_video_divider: View get() = requireView().findViewById(R.id.reverse_video_divider)
    private val reverse_video_switch_views: View get() = requireView().findViewById(R.id.reverse_video_switch_views)
    private val guard_position_divider: View get() = requireView().findViewById(R.id.guard_position_divider)
    private val guard_position_switch_views: View get() = requireView().findViewById(R.id.guard_position_switch_views)
    private val main_notify_motion_divider: View get() = requireView().findViewById(R.id.main_notify_motion_divider)
    private val light_sensing_view: View get() = requireView().findViewById(R.id.light_sensing_view)

    //receiver
    inner class SetPropertyBroadcastReceiver: BroadcastReceiver(){
        // Handles three kinds of input. A device-info update for this serial reloads settings, and
        // a light-level update moves the light seek bar. Any other intent with a "result" JSON
        // string is treated as a reply to a property command.
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.getStringExtra("result")

            // Ignores updates for other devices or with an empty serial.
            if (DoorbellApplication.updateDeviceInfoAction == intent.action){
                val sn = intent.getStringExtra("sn")
                if (!TextUtils.isEmpty(sn) && mDevice.sn.equals(sn) ){
                    loadSettings()
                }
            }else if (DoorbellApplication.lightLevelAction == intent.action){
                val sn = intent.getStringExtra("sn")
                // Only acts when this device supports a mobile-triggered light and has it enabled,
                // the same condition under which the light row is shown.
                if (sn != null && sn.equals(mDevice.sn)  && DoorbellApplication.supportsMobileTriggerLight(mDevice.oem) && mDevice.mobileTriggerLightEnabled == 1) {
                    val progressFloat = ToastUtils.lightLevelToFloat(intent.getIntExtra("light_leve", 0))
                    mLightSensSeekBar.setCycleProgress(progressFloat)
                }
            }else if (!TextUtils.isEmpty(result)){
                try {
                    val json = JSONObject(result)
                    if (json.has("cmd")){
                        // The sendPropertyUpdate path first sends saveJsonProperties and then
                        // reacts to the save-property result below by sending setJsonProperties.
                        // The set-property result is the step that ends the wait.
                        if (json.get("cmd").equals("set-property")){
                            if(!pendingSet) {
                                if (json.getInt("err_no") == 0) {
                                    if (json.has("udid") && json.get("udid").toString().equals(mDevice.sn)) {
                                        // Cancels the 10-second message posted by
                                        // sendPropertyUpdate, so it no longer fires once this
                                        // device has answered.
                                        timeoutHandler.removeMessages(1)
                                        ProgressDialogs.dismiss()
                                        // PIR is stored only now, after the device reports err_no
                                        // 0, so the next loadSettings starts from the value the
                                        // device accepted.
                                        PreferenceUtils.putInt(activity!!, "DEVICE_PIR_" + mDevice.sn, pir)

                                        ToastUtils.showToast(activity!!, R.string.device_set_success, Toast.LENGTH_LONG)
                                    }
                                } else if (json.has("udid") && json.get("udid").toString().equals(mDevice.sn)) {
                                    timeoutHandler.removeMessages(1)
                                    ProgressDialogs.dismiss()
                                    ToastUtils.showToast(activity!!, R.string.device_set_failed, Toast.LENGTH_LONG)
                                }
                            }
                            // Cleared after any set-property reply, so only the first reply after
                            // a loadSettings light request is swallowed.
                            pendingSet = false
                        }else if (json.get("cmd").equals("save-property")){
                            // The property JSON is rebuilt from the current switch states, not
                            // reused from the save request, so changes made in between are
                            // included.
                            val jsonJSONObject = buildPropertyJson()
                            DeviceCommands.setJsonProperties(mDevice.sn, jsonJSONObject)

                            activity?.let {
                                val pData = buildPropertyJson()
                                ServerApi.getInstance().updateDeviceSettings(
                                    it,
                                    mDevice.sn,
                                    pData,
                                    NewType6ClearStatusCallbackA(this@SetPIRForHumanDetectionMonitorType6New)
                                )
                            }
                        }

                        // When the last toggled switch is one of these six, the current settings
                        // are also pushed to the server after any property result with a cmd,
                        // including set-property.
                        if (pendingKey.equals("c_night_mode")||pendingKey.equals("bs_track_mode")||pendingKey.equals("nn_label")||pendingKey.equals("motion_enable") ||pendingKey.equals("reverse_video")||pendingKey.equals("guard_position")){
                            activity?.let {
                                val pData = buildPropertyJson()
                                ServerApi.getInstance().updateDeviceSettings(
                                    it,
                                    mDevice.sn,
                                    pData,
                                    NewType6ClearStatusCallbackB(this@SetPIRForHumanDetectionMonitorType6New)
                                )
                            }
                        }
                    }
                }catch (e: JSONException){
                    // A malformed result is only logged; no dialog is dismissed and the timeout
                    // stays armed.
                    e.printStackTrace()
                }
                // Clears every pending runnable on handler, such as a switch sync not yet run. A
                // delayed notification update waits on delayHandler and is kept.
                handler.removeCallbacksAndMessages(null)
            }
        }
    }

    /**
     * Message 1 is posted 10 seconds ahead by sendPropertyUpdate and removed when this device
     * replies or the fragment is destroyed.
     */
    var timeoutHandler: Handler = NewType6DismissHandler()
        private set





    /**
     * Relies on onCreateView having already set the lateinit views. Visibility is decided in
     * order, and later checks can override earlier ones; for example, the motionBtnEnable block
     * hides switch_views again even for detection-motion devices.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val intent = activity!!.intent
        // The screen cannot start without a Device under "DEVICE_EXTRA"; a missing extra throws
        // here.
        mDevice = intent.getParcelableExtra<Parcelable>("DEVICE_EXTRA")!! as Device

        if (!mDevice.isHasPir) {
            mMotionSettingViews.visibility = View.GONE
        }

        registerPropertyReceiver()
        notification = mDevice.notification

        // Set before loadSettings attaches the listener, so this initial state sends no
        // notification request.
        main_notify_motion.isChecked = (notification == 2 || notification == 3 || notification == 255)

        if (AppUtils.getCountryCode() == "en") {
            main_notify_motion_tip.text = "Human Detection Alert"
            humanoid_tracking.text = "Human Tracking"
        }
        if (DoorbellApplication.isBallNotifyDevices(mDevice.oem)){
            main_notify_motion_tip.setText(R.string.human_detection_alert)
        }

        // Viewers who are not owners see a tip, and every switch and the sensitivity bar are
        // disabled.
        if (!mDevice.isOwner) {
            setting_tips.visibility = View.VISIBLE
            main_notify_switch.isEnabled = false
            detection_switch.isEnabled = false
            c_night_mode.isEnabled = false
            bs_track_mode.isEnabled = false
            nn_mode.isEnabled = false
            motion_mode.isEnabled = false
            reverse_video_mode.isEnabled = false
            guard_position_mode.isEnabled = false
            mArcSeekBar.setTouchable(false)

        }

        if (DoorbellApplication.isDetectionMotionDevices(mDevice.oem)){
            switch_views.visibility = View.VISIBLE
            main_notify_motion_divider.visibility = View.VISIBLE
        }

        if (DoorbellApplication.supportsMobileTriggerLight(mDevice.oem) && mDevice.mobileTriggerLightEnabled == 1) {
            light_sensing_view.visibility = View.VISIBLE
            try {
                // The firmware check strips the dots and reads the rest as one number; for
                // example, "2.4.9" becomes 249 and hides the light row, while "2.5.0" gives 250
                // and keeps it. A version that does not parse leaves the row visible.
                if (DoorbellApplication.isLightFirmwareDevices(mDevice.oem) && mDevice.currentFirmwareVer != null && mDevice.currentFirmwareVer.length > 0) {
                    var curFirmware: String = mDevice.currentFirmwareVer
                    var curFirmwareVer: Int = curFirmware.replace(".","").toInt()
                    if (curFirmwareVer < 250) {
                        light_sensing_view.visibility = View.GONE
                    }
                }
            }catch (e: Exception){

            }
            if (!mDevice.isOwner){
                mLightSensSeekBar.isEnabled = false
            }
        } else {
            light_sensing_view.visibility = View.GONE
        }

        //button settings
        if (mDevice.motionBtnEnable == 1) {
            switch_views.visibility = View.VISIBLE
            main_notify_motion_divider.visibility = View.VISIBLE
        } else {
            switch_views.visibility = View.GONE
            main_notify_motion_divider.visibility = View.GONE
        }

        //night mode
        if (mDevice.getcNightModeEnabled() == 1) {
            if(switch_type_views.visibility == View.GONE ) {
                switch_type_views.visibility = View.VISIBLE
            }
            c_night_mode_switch_views.visibility = View.VISIBLE


        }
        //bs_track_mode
        if (mDevice.bsTrackModeEnabled == 1) {
            // Unlike the other rows, this one only reveals the switch_type_views container when
            // the night-mode row is already visible.
            if(switch_type_views.visibility == View.GONE && c_night_mode_switch_views.visibility == View.VISIBLE ) {
                switch_type_views.visibility = View.VISIBLE
            }
            bs_track_mode_divider.visibility = View.VISIBLE
            bs_track_mode_views.visibility = View.VISIBLE
        }
        //nn_mode
        if (mDevice.nnLabelEnabled == 1) {
            if(switch_type_views.visibility == View.GONE ) {
                switch_type_views.visibility = View.VISIBLE
            }
            // The divider is drawn only when a row above it is visible, so nn_mode gets no leading
            // divider when it is the first row.
            if(c_night_mode_switch_views.visibility == View.VISIBLE || bs_track_mode_views.visibility == View.VISIBLE  ) {
                nn_mode_divider.visibility = View.VISIBLE
            }
            nn_mode_views.visibility = View.VISIBLE
        }
        if ( DoorbellApplication.isMotionEnableDevices(mDevice.oem)) {
            if(switch_type_views.visibility == View.GONE ) {
                switch_type_views.visibility = View.VISIBLE
            }
        }
        if (mDevice.detetionDeviceEnabled == 1) {
            switch_detection_views.visibility = View.VISIBLE
        }

        if (mDevice.reverseVideoEnabled == 1) {
            if(switch_type_views.visibility == View.GONE ){
                switch_type_views.visibility = View.VISIBLE
            }
            reverse_video_divider.visibility = View.VISIBLE
            reverse_video_switch_views.visibility = View.VISIBLE
        }

        if (mDevice.guardPositionEnabled == 1) {
            if(switch_type_views.visibility == View.GONE ){
                switch_type_views.visibility = View.VISIBLE
            }
            guard_position_divider.visibility = View.VISIBLE
            guard_position_switch_views.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the loading dialog at once but calls the server one second later on delayHandler. On
     * success it broadcasts ACTION_SET_NOTIFICATION with the serial and the field's current
     * notification value, and on failure it calls notifySetFailed.
     */
    private fun updateNotification(notifyType: Int) {
        ProgressDialogs.show(activity, R.string.loading)
        delayHandler.postDelayed(Runnable {
            activity?.let {
                ServerApi.getInstance().updateNotification(it, mDevice.sn, notifyType, object : ValueListener {
                    override fun onChange(errornum: Int, value: Any?) {
                        it.runOnUiThread(Runnable {
                            // The reply can arrive after the fragment has left its activity; in
                            // that case it is dropped.
                            if (activity == null) return@Runnable
                            ProgressDialogs.dismiss()
                            if (errornum == 0) {
                                val up = Intent("ACTION_SET_NOTIFICATION")
                                up.putExtra("sn", mDevice.sn)
                                up.putExtra("notification", notification)
                                activity!!.sendBroadcast(up)
                                ToastUtils.showToast(activity, R.string.device_set_success, Toast.LENGTH_LONG)
                            } else {
                                notifySetFailed()
                            }
                        })
                    }
                })
            }
        }, 1000L)
    }

    fun notifySetFailed() {
        activity?.runOnUiThread(Runnable {
            ProgressDialogs.dismiss()
            // The failed toggle flipped the motion part, so flipping it back restores the
            // notification; ignoreNotifyChange stops the listener from treating this reset as a
            // user change and sending another request.
            notification = notification xor 2
            // Example: the value was 1 and the user turned motion on, giving 3; on failure, 3 xor
            // 2 gives 1, which is not a checked value, so the switch is turned back off.
            val restored = notification == 2 || notification == 3 || notification == 255
            // CompoundButton calls its listener only when the checked state really changes, so the
            // ignore flag is set only when this line will fire it.
            if (main_notify_motion.isChecked != restored) {
                ignoreNotifyChange = true
                main_notify_motion.isChecked = restored
            }
            ToastUtils.showToast(activity, R.string.device_set_failed, Toast.LENGTH_LONG)
        })
    }

    /**
     * Posted rather than run at once, so it runs after loadSettings returns and after the
     * listeners are attached, while ready is still false. Example with motionBtnEnable 1: pir 0
     * turns both off, 2 turns on only main_notify_switch, and 128 or 130 turns both on; with
     * motionBtnEnable 0, any non-zero pir turns both on.
     */
    private fun syncSwitchesLater() {
        handler.post(Runnable {
            detection_switch.isChecked = false
            main_notify_switch.isChecked = false

            if (mDevice.motionBtnEnable == 0) {
                if (pir != 0) {
                    main_notify_switch.isChecked = true
                    detection_switch.isChecked = true
                }
            } else {
                if (pir == 0) {
                    main_notify_switch.isChecked = false
                    detection_switch.isChecked = false
                } else if (pir == 2 ) {
                    main_notify_switch.isChecked = true
                    detection_switch.isChecked = false
                } else {
                    main_notify_switch.isChecked = true
                    detection_switch.isChecked = true
                }
            }
        })
    }


    /**
     * Called when a seek-bar drag ends. Any sensitivity change forces detection on, and on devices
     * that are not detection-motion devices it also forces the main switch on. The new value is
     * only sent with the next sendPropertyUpdate.
     */
    fun onSensitivityChanged(progress: Int) {
        nnSens = progress
        if (!detection_switch.isChecked) {
            detection_switch.isChecked = true
        }
        if (!DoorbellApplication.isDetectionMotionDevices(mDevice.oem)){
            if (!main_notify_switch.isChecked && detection_switch.isChecked) {
                main_notify_switch.isChecked = true
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Stops every queued runnable, the pending timeout and the receiver registered in
     * onActivityCreated, so no callback touches the views after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        delayHandler.removeCallbacksAndMessages(null)
        timeoutHandler.removeMessages(1)
        activity!!.unregisterReceiver(propertyReceiver)
    }

    /**
     * Listens for save-property, set-property, device-info and light-level broadcasts; each one is
     * handled by SetPropertyBroadcastReceiver.
     */
    fun registerPropertyReceiver() {
        val filter = IntentFilter()
        filter.addAction(DoorbellApplication.savePropertyAction)
        filter.addAction(DoorbellApplication.setPropertyAction)
        filter.addAction(DoorbellApplication.updateDeviceInfoAction)
        filter.addAction(DoorbellApplication.lightLevelAction)
        // Registered as not exported on every API level, so only broadcasts from this app reach it.
        ContextCompat.registerReceiver(activity!!, propertyReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Names the last switch saved by a save* method. The receiver reads it to decide whether to
     * push settings to the server, and nothing in this file resets it.
     */
    private var pendingKey = ""
    fun setPendingKey(key: String) { pendingKey = key }

    override fun onResume() {
        super.onResume()
        loadSettings()
    }


    /**
     * Can run many times: from onResume and from every device-info broadcast for this serial.
     * ready is cleared first so the listener calls caused by restoring state skip the offline
     * checks.
     */
    private fun loadSettings() {
        ready = false

        // The PIR key has no suffix, while every other setting appends its property name to
        // "DEVICE_PIR_" plus the serial.
        pir = PreferenceUtils.getInt(activity, "DEVICE_PIR_" + mDevice.sn, mDevice.motionValue)
        // The current field is the fallback, so the first load uses 25 and later loads keep the
        // last value when nothing is stored.
        nnSens = PreferenceUtils.getInt(activity!!, "DEVICE_PIR_" + mDevice.sn + "nn_sens", nnSens)
        nightMode = PreferenceUtils.getInt(activity!!, "DEVICE_PIR_" + mDevice.sn + "c_night_mode", 0)
        bsTrackMode = PreferenceUtils.getInt(activity!!, "DEVICE_PIR_" + mDevice.sn + "bs_track_mode", 0)
        nnLabel = PreferenceUtils.getInt(activity!!, "DEVICE_PIR_" + mDevice.sn + "nn_label", 0)
        motionEnable = PreferenceUtils.getInt(activity!!, "DEVICE_PIR_" + mDevice.sn + "motion_enable", 0)
        reverseVideo = PreferenceUtils.getInt(activity!!, "DEVICE_PIR_" + mDevice.sn + "reverse_video", 0)
        guardPosition = PreferenceUtils.getInt(activity!!, "DEVICE_PIR_" + mDevice.sn + "guard_position", 0)

        if (DoorbellApplication.supportsMobileTriggerLight(mDevice.oem) && mDevice.mobileTriggerLightEnabled == 1) {
            bulbSensor = PreferenceUtils.getInt(activity!!, "DEVICE_PIR_" + mDevice.sn + "bulb_sensor",0)
            lightLevel = PreferenceUtils.getInt(activity!!, "DEVICE_PIR_" + mDevice.sn + "light_leve", 0)
            mLightSensSeekBar.setProgress(bulbSensor)
            mLightSensSeekBar.setCycleProgress(lightLevel.toFloat())
            // Sets the device's light_leve property to 1 and marks pendingSet so its set-property
            // reply shows no toast.
            DeviceCommands.setIntProperty(mDevice.sn, "light_leve", 1)
            pendingSet = true
        }


        // On the first call no listener is attached to these switches yet, so restoring them
        // writes nothing back to preferences.
        if (nightMode== 1) {
            c_night_mode.isChecked = true
        } else {
            c_night_mode.isChecked = false
        }


        if (bsTrackMode== 1) {
            bs_track_mode.isChecked = true
        } else {
            bs_track_mode.isChecked = false
        }


        if (nnLabel== 1) {
            nn_mode.isChecked = true
        } else {
            nn_mode.isChecked = false
        }

        if (motionEnable== 1) {
            motion_mode.isChecked = true
        } else {
            motion_mode.isChecked = false
        }
        // reverse video
        if (reverseVideo== 1) {
            reverse_video_mode.isChecked = true
        } else {
            reverse_video_mode.isChecked = false
        }
        // guard position
        if (guardPosition== 1) {
            guard_position_mode.isChecked = true
        } else {
            guard_position_mode.isChecked = false
        }

        // Keeps the bar inside 15..50; for example, a stored 10 loads as 15 and 60 as 50.
        if (nnSens < 15) {
            nnSens = 15
        } else if (nnSens > 50) {
            nnSens = 50
        }
        mArcSeekBar.setProgress(nnSens.toFloat())

        // Maps the motion switch onto notification. Turning on gives 0 to 2, 1 to 3, and 3 or 255
        // to 3. Turning off gives 2 to 0, and 3 or 255 to 1. Each change, even one that keeps the
        // same value, sends updateNotification.
        main_notify_motion.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (ignoreNotifyChange) {
                    ignoreNotifyChange = false
                    return
                }
                if(isChecked){
                    if (notification == 0) {
                        notification = 2
                    } else if (notification == 1) {
                        notification = 3
                    } else if (notification == 2) {
                        notification = 2
                    } else if (notification == 255 || notification == 3){
                        notification = 3
                    }
                }else{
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
                updateNotification(notification)
            }
        })

        main_notify_switch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Once ready, a change on an offline device is undone and a toast is shown. Before
                // ready, the sync from syncSwitchesLater goes through.
                if (mDevice.status == 0 && ready){
                    main_notify_switch.isChecked = !isChecked
                    ToastUtils.showToast(activity, R.string.device_offline,Toast.LENGTH_SHORT)
                }else{
                    // mainNotifyLevel is left at 1 whenever the switch turns on. Turning the main
                    // switch off also turns detection off.
                    if (isChecked) {
                        if (mainNotifyLevel == 0) {
                            mainNotifyLevel = 15
                        }
                        mainNotifyLevel = 1
                    } else {
                        detection_switch.isChecked = isChecked
                    }
                }
            }
        })

        detection_switch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (mDevice.status == 0 && ready){
                    detection_switch.isChecked = !isChecked
                    ToastUtils.showToast(activity, R.string.device_offline,Toast.LENGTH_SHORT)
                } else {
                    // Turning detection off clears the tracking switch (whose listener saves 0),
                    // but only after ready, so the initial sync does not clear it.
                    if (!isChecked) {
                        if (mDevice.bsTrackModeEnabled == 1 && ready) {
                            if(bs_track_mode.isChecked){
                                bs_track_mode.isChecked = false
                            }
                        }
                    } else {
                        // Turning detection on also turns the main switch on, except on devices
                        // that are unlinked-switch or detection-motion devices.
                        if (!DoorbellApplication.isUnlinkedSwitchDevices(mDevice.oem) && !DoorbellApplication.isDetectionMotionDevices(mDevice.oem)) {
                            main_notify_switch.isChecked = isChecked
                        }
                    }
                }
            }
        })
        // Offline devices get every control disabled, on top of the owner check in
        // onActivityCreated.
        if(mDevice.status == 0) {
            mArcSeekBar.setTouchable(false)

            main_notify_switch.isEnabled = false
            detection_switch.isEnabled = false

            c_night_mode.isEnabled = false
            bs_track_mode.isEnabled = false
            nn_mode.isEnabled = false
            motion_mode.isEnabled = false
            reverse_video_mode.isEnabled = false
            guard_position_mode.isEnabled = false
        }
        // While the bar moves, the scroll view is stopped from taking the touch. The label changes
        // with the value: below 27 low, 27 to 38 medium, 39 and up high, so 30 shows the medium
        // text.
        mArcSeekBar.setOnProgressChangedListener(object : EBubbleSeekBar.OnProgressChangedListener{
            override fun onProgressChanged(bubbleSeekBar: EBubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {
                mScrollView.requestDisallowInterceptTouchEvent(true)
                handler.post(Runnable {
                    if (progress < 27) {
                        human_content.text = resources.getText(R.string.human_detection_content_l)
                    } else if (progress >= 27 && progress < 39) {
                        human_content.text =  resources.getText(R.string.human_detection_content_m)
                    } else {
                        human_content.text = resources.getText(R.string.human_detection_content_h)
                    }
                })
            }

            // Both end callbacks record the final value and let the scroll view handle touches
            // again.
            override fun getProgressOnActionUp(bubbleSeekBar: EBubbleSeekBar?, progress: Int, progressFloat: Float) {
                onSensitivityChanged(bubbleSeekBar!!.progress)
                mScrollView.requestDisallowInterceptTouchEvent(false)
            }

            override fun getProgressOnFinally(bubbleSeekBar: EBubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {
                onSensitivityChanged(bubbleSeekBar!!.progress)
                mScrollView.requestDisallowInterceptTouchEvent(false)
            }

        })

        syncSwitchesLater()
        // Runs after the posted sync, so the listener calls it causes see ready false.
        delayHandler.postDelayed(Runnable { ready = true },300L)

        // Attached after the restore above, so the first load does not save. Later loads run with
        // these listeners still in place.
        c_night_mode.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                saveNightMode()
            }
        })

        bs_track_mode.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                saveBsTrackMode()
            }
        })

        nn_mode.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                saveNnLabel()
            }
        })

        // Click listeners fire only on user taps, so setting isChecked in loadSettings does not
        // call these save methods.
        motion_mode.setOnClickListener { saveMotionEnable() }

        // Tapping the detection row opens the live view for the same device instead of toggling
        // anything here.
        switch_detection_views.setOnClickListener { openLiveView() }
        reverse_video_mode.setOnClickListener{ saveReverseVideo() }
        guard_position_mode.setOnClickListener { saveGuardPosition() }
    }

    /**
     * Like the other save* methods, it only updates the field, pendingKey and the stored
     * preference; the device gets the value with the next sendPropertyUpdate.
     */
    fun saveNightMode() {
        if (c_night_mode.isChecked) {
            switchFlag = 1
        } else {
            switchFlag = 0
        }
        nightMode = switchFlag
        pendingKey = "c_night_mode"
        PreferenceUtils.putInt(activity!!, "DEVICE_PIR_" + mDevice.sn + pendingKey,switchFlag)
    }

    fun saveBsTrackMode() {
        if (bs_track_mode.isChecked) {
            switchFlag = 1
            // Tracking needs detection, so turning tracking on also turns detection on when it is
            // off or pir is 0.
            if ( !detection_switch.isChecked || pir == 0 ) {
                detection_switch.isChecked = true
            }
        } else {
            switchFlag = 0
        }
        bsTrackMode = switchFlag
        pendingKey = "bs_track_mode"
        PreferenceUtils.putInt(activity!!, "DEVICE_PIR_" + mDevice.sn + pendingKey,switchFlag)
    }

    fun saveNnLabel() {
        if (nn_mode.isChecked) {
            switchFlag = 1
        } else {
            switchFlag = 0
        }
        nnLabel = switchFlag
        pendingKey = "nn_label"
        PreferenceUtils.putInt(activity!!, "DEVICE_PIR_" + mDevice.sn + pendingKey,switchFlag)
    }

    fun saveMotionEnable() {
        if (motion_mode.isChecked) {
            switchFlag = 1
        } else {
            switchFlag = 0
        }
        motionEnable = switchFlag
        pendingKey = "motion_enable"
        PreferenceUtils.putInt(activity!!, "DEVICE_PIR_" + mDevice.sn + pendingKey,switchFlag)
    }

    fun saveGuardPosition() {
        if (guard_position_mode.isChecked) {
            switchFlag = 1
        } else {
            switchFlag = 0
        }
        guardPosition = switchFlag
        pendingKey = "guard_position"
        PreferenceUtils.putInt(activity!!, "DEVICE_PIR_" + mDevice.sn + pendingKey,switchFlag)
    }

    fun saveReverseVideo() {
        if (reverse_video_mode.isChecked) {
            switchFlag = 1
        } else {
            switchFlag = 0
        }
        reverseVideo = switchFlag
        pendingKey = "reverse_video"
        PreferenceUtils.putInt(activity!!, "DEVICE_PIR_" + mDevice.sn + pendingKey,switchFlag)
    }

    fun openLiveView() {
        val intent: Intent = Intent()
        intent.setClass(activity!!,LiveViewForTwoDetection::class.java)
        intent.putExtra("DEVICE_EXTRA",mDevice)
        startActivity(intent)
    }

    /**
     * Exposes sendPropertyUpdate as a DeviceSettingActivity.SaveAction.
     */
    var saveAction : DeviceSettingActivity.SaveAction? = DeviceSettingActivity.SaveAction { sendPropertyUpdate() }
        private set

    /**
     * Arms the 10-second timeout first and then sets pir from the switches. With motionBtnEnable
     * 0, detection on gives 1 and off gives 0. On detection-motion devices, both switches on give
     * 130, only main gives 2, and anything else gives 0. Otherwise it is 2 for main plus 128 for
     * detection, so both on gives 130 and detection alone gives 128.
     */
    fun sendPropertyUpdate() {
        timeoutHandler.sendEmptyMessageDelayed(1, 10000L)
        if (mDevice.motionBtnEnable == 0) {
            if (!detection_switch.isChecked) {
                pir = 0
            } else {
                pir = 1
            }
        } else {
            if (DoorbellApplication.isDetectionMotionDevices(mDevice.oem)) {
                if (main_notify_switch.isChecked && detection_switch.isChecked) {
                    pir = 130
                } else if (main_notify_switch.isChecked && !detection_switch.isChecked) {
                    pir = 2
                } else {
                    pir = 0
                }
            } else {
                pir = (if (!main_notify_switch.isChecked) 0 else 2) + 0 + if (!detection_switch.isChecked) 0 else 128
            }

        }

        val jsonJSONObject = buildPropertyJson()

        ProgressDialogs.show(activity!!, R.string.loading)
        // The save-property result for this call is what the receiver uses to send
        // setJsonProperties and update the server.
        DeviceCommands.saveJsonProperties(mDevice.sn, jsonJSONObject)

    }

    /**
     * Reads the live switch states, so the views must exist. Optional keys appear only when the
     * device supports that feature. nn_sens and PIR are always included, and motion_enable is
     * forced to 1 on motion-enable devices whose motionBtnEnable is 1.
     */
    fun buildPropertyJson(): JSONObject {
        val j = JSONObject()
        j.put("PIR", pir)
        if (mDevice.motionBtnEnable == 1) {
            if (DoorbellApplication.isMotionEnableDevices(mDevice.oem)){
                j.put("motion_enable", 1)
            }else {
                if (detection_switch.isChecked) {
                    j.put("motion_enable", 1)
                } else {
                    j.put("motion_enable", 0)
                }
            }
        } else {
            j.put("motion_enable", 0)
        }
        if (mDevice.getcNightModeEnabled() == 1) {
            if (c_night_mode.isChecked) {
                j.put("c_night_mode", 1)
            } else {
                j.put("c_night_mode", 0)
            }
        }
        j.put("nn_sens", nnSens)
        if (mDevice.bsTrackModeEnabled == 1) {
            if (bs_track_mode.isChecked) {
                j.put("bs_track_mode", 1)
            } else {
                j.put("bs_track_mode", 0)
            }
        }
        if (mDevice.nnLabelEnabled == 1) {
            if (nn_mode.isChecked) {
                j.put("nn_label", 1)
            } else {
                j.put("nn_label", 0)
            }
        }
        if (mDevice.reverseVideoEnabled == 1) {
            if (reverse_video_mode.isChecked) {
                j.put("reverse_video", 1)
            } else {
                j.put("reverse_video",0)
            }
        }
        if ( mDevice.guardPositionEnabled == 1) {
            if (guard_position_mode.isChecked) {
                j.put("guard_position", 1)
            } else {
                j.put("guard_position",0)
            }
        }
        if (DoorbellApplication.supportsMobileTriggerLight(mDevice.oem) && mDevice.mobileTriggerLightEnabled == 1) {
            // The light bar's integer progress goes through ToastUtils.progressToFloat before it
            // is sent as bulb_sensor.
            var progress= ToastUtils.progressToFloat(mLightSensSeekBar.progress)
            j.put("bulb_sensor", progress)
        }
        return j
    }


    /**
     * Inflated without a parent; the lateinit views set here must exist before onActivityCreated
     * and loadSettings use them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.frag_set_pir_for_human_detection_monitor_type_6, null);
        mMotionSettingViews = view.findViewById(R.id.motion_setting_views)
        mScrollView = view.findViewById(R.id.main_scroll)
        mArcSeekBar = view.findViewById(R.id.arc_seek_bar)
        mLightSensSeekBar = view.findViewById(R.id.light_sens_bar)
        human_content = view.findViewById(R.id.human_content)
        return view
    }

    companion object
}

/*
 * Runs a device's motion and detection settings screen: it takes the device from the host
 * activity's intent, shows only the switch rows the device's capability flags allow, and fills the
 * switches and sensitivity seek bar from per-device preferences. onCreateView binds the views,
 * onActivityCreated calls applyDeviceState, and loadSettings runs from there, on every resume and
 * on a device-info broadcast for this device. Toggles record settingKey and toggleValue and send
 * one property command. The motion switch instead updates the notification mode through ServerApi.
 * SetPropertyBroadcastReceiver handles the device's replies: it persists the PIR and nn_sens
 * values on success and forwards the last toggle to the server.
 */
package com.garmelix.doorbell.fragment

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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.api.ServerApi
import app.api.ValueListener
import app.command.DeviceCommands
import app.util.DebugLog
import app.util.PreferenceUtils as PrefsUtil
import app.util.ScreenUtils
import com.dravivia.garmelix.R
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.activity.DeviceSettingActivity
import com.garmelix.doorbell.activity.LiveViewForTwoDetection
import com.garmelix.doorbell.bean.Device
import com.garmelix.doorbell.widget.EBubbleSeekBar
import com.garmelix.doorbell.widget.ProgressDialogs
import com.garmelix.doorbell.widget.ToastUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Fields mirror switch states as 1 or 0 and are the values written to and read from preferences,
 * so switch and field must be kept in step when either changes.
 */
class SetPIRForHumanDetectionMonitorType6 : Fragment() {

    /**
     * Loaded from preferences and copied into duration; duration is written back unchanged on each
     * successful set-property reply.
     */
    private var savedDuration = 0
    /**
     * Tracks main_notify_switch; loadSettings seeds it from motionValue != 0, and
     * onSensitivityChanged reads it to decide whether to turn that switch on.
     */
    private var mainNotifyEnabled = false
    /**
     * Set only from the detection switch listener and toggleTrackMode; updateMotionValue turns it
     * into pendingMotionValue.
     */
    private var detectionEnabled = false
    /**
     * Checked exactly when notification is 2, 3 or 255; its listener maps the new checked state
     * onto a notification mode.
     */
    lateinit var motionSwitch: Switch
    lateinit var motionSettingViews: RelativeLayout
    lateinit var arcSeekBar: EBubbleSeekBar

    private var ready = true
    lateinit var device: Device
    /**
     * Last PIR value the device confirmed; it falls back to device.motionValue when nothing is
     * stored and changes only on a successful set-property reply.
     */
    var motionValue = 0
    /**
     * PIR value to send: 1 when detection is on, 0 when off; it stays apart from motionValue until
     * the device confirms it.
     */
    var pendingMotionValue = 0
        private set
    var duration = 0
        private set
    private var sensitivity = 1

    lateinit var motionDivider: TextView

    private val messageHandler = Handler {
        false
    }

    /**
     * Carries the delayed notification update, the initial switch sync and the five-second resend;
     * onDestroy clears every callback on it.
     */
    private val handler = Handler()
    /**
     * Used only for the timer that sets offlineCheckDone.
     */
    private val delayHandler = Handler()
    /**
     * Reads pendingMotionValue and nnSensitivity when it runs, not when posted, so edits made
     * within the five seconds are what get resent.
     */
    private val resendSave = Runnable {
        DeviceCommands.saveTwoIntProperties(device.sn, "PIR", pendingMotionValue, "nn_sens", nnSensitivity)
    }

    /**
     * Latest seek bar value; savedNnSensitivity holds the last value sent or loaded, and
     * saveMotionSettings sends only while the two differ.
     */
    var nnSensitivity = 25
        private set
    private var savedNnSensitivity = 25
    private var nightMode = 0
    private var trackMode = 0
    private var nnLabelMode = 0

    private var motionEnable = 0

    private var reverseVideo = 0

    private var guardPosition = 0

    /**
     * Stays false until 300 ms after the first loadSettings, so switch changes made while loading
     * are not undone on an offline device; once true it stays true.
     */
    private var offlineCheckDone = false

    /**
     * Registered in applyDeviceState and unregistered in onDestroy.
     */
    private val propertyReceiver = SetPropertyBroadcastReceiver()

    /**
     * saveMotionSettings runs first and already sets savedNnSensitivity to nnSensitivity when it
     * sends, so changed is true in practice when the PIR value differs. Example: detection off
     * with motionValue 1 gives pendingMotionValue 0. On a device with track mode while trackMode
     * is 1, toggleTrackMode then sends whatever the bs_track_mode switch now shows.
     */
    val saveAction = DeviceSettingActivity.SaveAction {
        saveMotionSettings()
        val changed = motionValue != pendingMotionValue || savedNnSensitivity != nnSensitivity
        if (changed) {
            val detectionSwitch = requireView().findViewById<Switch>(R.id.detection_switch)
            if (!detectionSwitch.isChecked && device.bsTrackModeEnabled == 1 && trackMode == 1) {
                toggleTrackMode()
            }
        }
    }

    /**
     * Names the property of the last toggle sent; the receiver forwards toggleValue under this key
     * after a successful set-property reply.
     */
    private var settingKey = ""
    fun setSettingKey(key: String) { settingKey = key }
    /**
     * Shared by all toggle methods, so only the most recent toggle's value is forwarded.
     */
    var toggleValue = 0
        private set
    var notification = 0
        private set
    /**
     * Set just before notifySetFailed restores motionSwitch, so the listener skips that restoring
     * change instead of sending again.
     */
    private var ignoreNextChange = false
    /**
     * Notification mode before the last motion switch change; notifySetFailed restores it.
     */
    private var previousNotification = 0

    /**
     * Needs the inflated view and an attached activity whose intent carries DEVICE_EXTRA; the
     * non-null assertions throw if either is missing.
     */
    private fun applyDeviceState() {
        val intent = activity!!.intent
        device = intent.getParcelableExtra("DEVICE_EXTRA")!!

        if (!device.isHasPir) {
            motionSettingViews.visibility = View.GONE
        }

        ScreenUtils.getScreenSize(activity)

        // Registered before loadSettings so replies to commands sent from this screen reach the
        // receiver.
        registerPropertyReceiver()

        notification = device.notification
        // Example: notification 1 leaves the switch off, 3 turns it on.
        motionSwitch.isChecked = (notification == 2
                || notification == 3
                || notification == 255)

        // Devices the user does not own get a tip and have the listed switches and the seek bar
        // locked.
        if (!device.isOwner) {
            requireView().findViewById<TextView>(R.id.setting_tips).visibility = View.VISIBLE
            requireView().findViewById<Switch>(R.id.main_notify_switch).isEnabled = false
            requireView().findViewById<Switch>(R.id.detection_switch).isEnabled = false
            requireView().findViewById<Switch>(R.id.c_night_mode).isEnabled = false
            requireView().findViewById<Switch>(R.id.bs_track_mode).isEnabled = false
            requireView().findViewById<Switch>(R.id.nn_mode).isEnabled = false
            arcSeekBar.setTouchable(false)
        }

        if (device.pantiltDeviceEnabled == 1) {
            requireView().findViewById<LinearLayout>(R.id.switch_views).visibility = View.VISIBLE
        }

        // Each capability block reveals the shared switch_type_views container if it is still
        // hidden, then shows its own row.
        if (device.getcNightModeEnabled() == 1) {
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }
            requireView().findViewById<LinearLayout>(R.id.c_night_mode_switch_views).visibility = View.VISIBLE
        }

        if (device.bsTrackModeEnabled == 1) {
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }
            // Divider choice depends on earlier blocks: the track row gets its divider only when
            // the night-mode row stayed hidden.
            if (requireView().findViewById<LinearLayout>(R.id.c_night_mode_switch_views).visibility == View.GONE) {
                requireView().findViewById<TextView>(R.id.bs_track_mode_divider).visibility = View.VISIBLE
            }
            requireView().findViewById<LinearLayout>(R.id.bs_track_mode_views).visibility = View.VISIBLE
        }

        if (device.nnLabelEnabled == 1) {
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }
            // Example: a device with track mode and nn label shows the nn divider because the
            // track row was made visible just above.
            if (requireView().findViewById<LinearLayout>(R.id.c_night_mode_switch_views).visibility == View.VISIBLE
                || requireView().findViewById<LinearLayout>(R.id.bs_track_mode_views).visibility == View.VISIBLE) {
                requireView().findViewById<TextView>(R.id.nn_mode_divider).visibility = View.VISIBLE
            }
            requireView().findViewById<LinearLayout>(R.id.nn_mode_views).visibility = View.VISIBLE
        }

        // Only reveals the container here; the motion_mode switch state is set in loadSettings.
        val isMotionEnableDevice = DoorbellApplication.isMotionEnableDevices(device.oem)
        if (isMotionEnableDevice) {
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }
        }

        if (device.detetionDeviceEnabled == 1) {
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }
            requireView().findViewById<RelativeLayout>(R.id.switch_detection_views).visibility = View.VISIBLE
        }

        if (device.reverseVideoEnabled == 1) {
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.reverse_video_divider).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.reverse_video_switch_views).visibility = View.VISIBLE
        }

        if (device.guardPositionEnabled == 1) {
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.guard_position_divider).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.guard_position_switch_views).visibility = View.VISIBLE
        }

        // Runs last because it reads device and fills the views shown above.
        loadSettings()
    }

    /**
     * On first display this runs twice, from applyDeviceState and then from onResume. Each run
     * resets pending values to stored ones, which drops unsent edits. It also replaces the switch
     * listeners, since each view keeps a single listener of each kind.
     */
    private fun loadSettings() {
        // Preference keys are "DEVICE_PIR_" plus the serial, with a suffix for each other setting.
        motionValue = PrefsUtil.getInt(activity, "DEVICE_PIR_" + device.sn, device.motionValue)
        savedDuration = PrefsUtil.getInt(activity!!, "DEVICE_PIR_DURATION_" + device.sn, 0)
        duration = savedDuration
        pendingMotionValue = motionValue
        // Falls back to the current savedNnSensitivity, which starts at 25.
        savedNnSensitivity = PrefsUtil.getInt(activity!!, "DEVICE_PIR_" + device.sn + "nn_sens", savedNnSensitivity)
        nnSensitivity = savedNnSensitivity
        nightMode = PrefsUtil.getInt(activity!!, "DEVICE_PIR_" + device.sn + "c_night_mode", 0)
        trackMode = PrefsUtil.getInt(activity!!, "DEVICE_PIR_" + device.sn + "bs_track_mode", 0)
        nnLabelMode = PrefsUtil.getInt(activity!!, "DEVICE_PIR_" + device.sn + "nn_label", 0)

        motionEnable = PrefsUtil.getInt(activity!!, "DEVICE_PIR_" + device.sn + "motion_enable", 0)

        reverseVideo = PrefsUtil.getInt(activity!!, "DEVICE_PIR_" + device.sn + "reverse_video", 0)
        guardPosition = PrefsUtil.getInt(activity!!, "DEVICE_PIR_" + device.sn + "guard_position", 0)

        // Setting isChecked does not fire the click listeners that send commands, so loading sends
        // nothing.
        if (nightMode == 1) {
            requireView().findViewById<Switch>(R.id.c_night_mode).isChecked = true
        } else {
            requireView().findViewById<Switch>(R.id.c_night_mode).isChecked = false
        }

        if (trackMode == 1) {
            requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked = true
        } else {
            requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked = false
        }

        if (nnLabelMode == 1) {
            requireView().findViewById<Switch>(R.id.nn_mode).isChecked = true
        } else {
            requireView().findViewById<Switch>(R.id.nn_mode).isChecked = false
        }

        if (motionEnable == 1) {
            requireView().findViewById<Switch>(R.id.motion_mode).isChecked = true
        } else {
            requireView().findViewById<Switch>(R.id.motion_mode).isChecked = false
        }

        if (reverseVideo == 1) {
            requireView().findViewById<Switch>(R.id.reverse_video_mode).isChecked = true
        } else {
            requireView().findViewById<Switch>(R.id.reverse_video_mode).isChecked = false
        }

        if (guardPosition == 1) {
            requireView().findViewById<Switch>(R.id.guard_position_mode).isChecked = true
        } else {
            requireView().findViewById<Switch>(R.id.guard_position_mode).isChecked = false
        }

        // The seek bar only accepts values between 15 and 50
        var sensitivityVal = (savedNnSensitivity * 100) / 100
        // Example: stored 10 shows as 15, 60 as 50, 30 as 30; nnSensitivity keeps the stored
        // value.
        if (sensitivityVal < 15) {
            sensitivityVal = 15
        } else if (sensitivityVal > 50) {
            sensitivityVal = 50
        }
        arcSeekBar.setProgress(sensitivityVal)

        motionSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (ignoreNextChange) {
                ignoreNextChange = false
                return@setOnCheckedChangeListener
            }

            // Kept so notifySetFailed can roll back if the server rejects the new mode.
            previousNotification = notification

            // Switch the motion part of the notification mode on or off, keeping the rest
            if (isChecked) {
                // Turning on adds 2 to modes 0 and 1 (0 to 2, 1 to 3); turning off removes it (2
                // to 0, 3 to 1). Mode 255 is handled like 3, and any other value is sent
                // unchanged.
                when (notification) {
                    0 -> notification = 2
                    1 -> notification = 3
                    2 -> notification = 2
                    3, 255 -> notification = 3
                }
            } else {
                when (notification) {
                    0 -> notification = 0
                    1 -> notification = 1
                    2 -> notification = 0
                    3, 255 -> notification = 1
                }
            }
            sendSetting(notification)
        }

        val mainNotifySwitch = requireView().findViewById<Switch>(R.id.main_notify_switch)
        // On an offline device after loading, the change is reverted and a toast shown.
        mainNotifySwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (device.status == 0 && offlineCheckDone) {
                val sw = requireView().findViewById<Switch>(R.id.main_notify_switch)
                sw.isChecked = !isChecked
                ToastUtils.show(activity, R.string.device_offline, Toast.LENGTH_SHORT)
            } else {
                mainNotifyEnabled = isChecked
                if (isChecked) {
                    if (sensitivity == 0) {
                        sensitivity = 15
                    }
                    sensitivity = 1
                } else {
                    // Turning main notification off also turns detection off, which runs the
                    // detection listener.
                    val sw = requireView().findViewById<Switch>(R.id.detection_switch)
                    sw.isChecked = isChecked
                }
            }
        }

        val detectionSwitch = requireView().findViewById<Switch>(R.id.detection_switch)
        // Detection on forces main notification on. Detection off only unchecks the track switch
        // here, which does not run its click listener, so no track command is sent from this
        // listener.
        detectionSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (device.status == 0 && offlineCheckDone) {
                val sw = requireView().findViewById<Switch>(R.id.detection_switch)
                sw.isChecked = !isChecked
                ToastUtils.show(activity, R.string.device_offline, Toast.LENGTH_SHORT)
            } else {
                detectionEnabled = isChecked
                if (isChecked) {
                    val sw = requireView().findViewById<Switch>(R.id.main_notify_switch)
                    sw.isChecked = isChecked
                } else if (device.bsTrackModeEnabled == 1) {
                    val trackSwitch = requireView().findViewById<Switch>(R.id.bs_track_mode)
                    if (trackSwitch.isChecked) {
                        trackSwitch.isChecked = false
                    }
                }
            }
        }

        // An offline device gets a seek bar that cannot be dragged.
        if (device.status == 0) {
            arcSeekBar.setTouchable(false)
        }

        // Both dragging and release route the current progress to onSensitivityChanged; nothing is
        // sent until saveMotionSettings.
        arcSeekBar.setOnProgressChangedListener(object : EBubbleSeekBar.OnProgressChangedListener {
            override fun onStartTrackingTouch(seekBar: EBubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {
            }

            override fun onStopTrackingTouch(seekBar: EBubbleSeekBar?, progress: Int, progressFloat: Float) {
                onSensitivityChanged(seekBar!!.getProgress())
            }

            override fun onProgressChanged(seekBar: EBubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {
                onSensitivityChanged(seekBar!!.getProgress())
            }
        })

        // Click listeners run after the switch has flipped, so each toggle method reads the new
        // state.
        requireView().findViewById<Switch>(R.id.c_night_mode).setOnClickListener { toggleNightMode() }

        requireView().findViewById<Switch>(R.id.bs_track_mode).setOnClickListener { toggleTrackMode() }

        requireView().findViewById<Switch>(R.id.nn_mode).setOnClickListener { toggleNnLabel() }

        requireView().findViewById<Switch>(R.id.motion_mode).setOnClickListener { toggleMotionEnable() }

        // Tapping the detection row opens the live view screen for this device.
        requireView().findViewById<RelativeLayout>(R.id.switch_detection_views).setOnClickListener { openLiveView() }

        requireView().findViewById<Switch>(R.id.reverse_video_mode).setOnClickListener { toggleReverseVideo() }

        requireView().findViewById<Switch>(R.id.guard_position_mode).setOnClickListener { toggleGuardPosition() }

        // Seeds the flag from the stored PIR value, not from the switch.
        mainNotifyEnabled = motionValue != 0

        // Posted, so the detection switch is set after this method returns with its listener
        // attached; that listener then also turns main notification on.
        postSyncState()

        // Offline checks in the switch listeners start only after the initial state is applied
        delayHandler.postDelayed({
            offlineCheckDone = true
        }, 300)
    }

    /**
     * Waits one second on handler before calling the server, then checks the fragment is still
     * attached both before the call and when the reply arrives.
     */
    private fun sendSetting(event: Int) {
        ProgressDialogs.show(activity, R.string.loading)
        handler.postDelayed({
            val hostActivity = activity
            if (hostActivity != null) {
                ServerApi.getInstance().updateNotification(hostActivity, device.sn, event, object : ValueListener {
                    override fun onChange(resultCode: Int, resultMsg: Any?) {
                        val act = activity ?: return
                        act.runOnUiThread {
                            if (activity == null) return@runOnUiThread
                            ProgressDialogs.dismiss()
                            if (resultCode == 0) {
                                val intent = Intent("ACTION_SET_NOTIFICATION")
                                intent.putExtra("sn", device.sn)
                                // Broadcasts the current notification field rather than event, so
                                // other screens learn the mode this fragment now holds.
                                intent.putExtra("notification", notification)
                                act.sendBroadcast(intent)

                                ToastUtils.show(act, R.string.device_set_success, Toast.LENGTH_LONG)
                            } else {
                                notifySetFailed()
                            }
                        }
                    }
                })
            }
        }, 1000)
    }

    /**
     * Rolls notification back to previousNotification and resets motionSwitch to match;
     * ignoreNextChange keeps the listener from sending again.
     */
    fun notifySetFailed() {
        activity!!.runOnUiThread {
            ProgressDialogs.dismiss()
            ignoreNextChange = true
            notification = previousNotification
            motionSwitch.isChecked = (notification == 2
                    || notification == 3
                    || notification == 255)

            ToastUtils.show(activity, R.string.device_set_failed, Toast.LENGTH_LONG)
        }
    }

    /**
     * PIR130 devices count any nonzero motionValue as detection on; others count only 1. Example:
     * motionValue 2 shows on for a PIR130 device and off otherwise.
     */
    private fun postSyncState() {
        handler.post {
            val isPir130 = DoorbellApplication.isPir130Devices(device.oem)
            if (isPir130) {
                if (motionValue != 0) {
                    requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
                } else {
                    requireView().findViewById<Switch>(R.id.detection_switch).isChecked = false
                }
            } else {
                requireView().findViewById<Switch>(R.id.detection_switch).isChecked = motionValue == 1
            }
        }
    }

    /**
     * Turning track mode on also forces detection on and calls saveMotionSettings when detection
     * was off or the PIR value is 0, so the device gets PIR 1 before bs_track_mode.
     */
    fun toggleTrackMode() {
        if (requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked) {
            toggleValue = 1
            val detToggle = requireView().findViewById<Switch>(R.id.detection_switch)
            if (!detToggle.isChecked || motionValue == 0) {
                val detSwitch = requireView().findViewById<Switch>(R.id.detection_switch)
                // Checking the switch runs the detection listener, which also turns main
                // notification on.
                detSwitch.isChecked = true
                detectionEnabled = true
                saveMotionSettings()
            }
        } else {
            toggleValue = 0
        }

        trackMode = toggleValue
        settingKey = "bs_track_mode"
        ProgressDialogs.show(activity!!, R.string.loading)
        DeviceCommands.setIntProperty(device.sn, settingKey, toggleValue)
    }

    /**
     * Same pattern as the other toggles: read the new switch state, store it, record the key for
     * the receiver, show a loading dialog and send one property.
     */
    fun toggleNightMode() {
        if (requireView().findViewById<Switch>(R.id.c_night_mode).isChecked) {
            toggleValue = 1
        } else {
            toggleValue = 0
        }

        nightMode = toggleValue
        settingKey = "c_night_mode"
        ProgressDialogs.show(activity!!, R.string.loading)
        DeviceCommands.setIntProperty(device.sn, settingKey, toggleValue)
    }

    /**
     * Passes the same device extra that applyDeviceState reads.
     */
    fun openLiveView() {
        val intent = Intent()
        intent.setClass(activity!!, LiveViewForTwoDetection::class.java)
        intent.putExtra("DEVICE_EXTRA", device)
        startActivity(intent)
    }

    /**
     * Derived only from detectionEnabled, so pendingMotionValue is always 0 or 1.
     */
    fun updateMotionValue() {
        pendingMotionValue = if (detectionEnabled) 1 else 0
    }

    /**
     * Sends guard_position as 1 or 0; the receiver forwards it to the server on a successful
     * reply.
     */
    fun toggleGuardPosition() {
        if (requireView().findViewById<Switch>(R.id.guard_position_mode).isChecked) {
            toggleValue = 1
        } else {
            toggleValue = 0
        }

        guardPosition = toggleValue
        settingKey = "guard_position"
        ProgressDialogs.show(activity!!, R.string.loading)
        DeviceCommands.setIntProperty(device.sn, settingKey, toggleValue)
    }

    /**
     * Sends motion_enable from the motion_mode switch in the same way.
     */
    fun toggleMotionEnable() {
        if (requireView().findViewById<Switch>(R.id.motion_mode).isChecked) {
            toggleValue = 1
        } else {
            toggleValue = 0
        }

        motionEnable = toggleValue
        settingKey = "motion_enable"
        ProgressDialogs.show(activity!!, R.string.loading)
        DeviceCommands.setIntProperty(device.sn, settingKey, toggleValue)
    }

    /**
     * Sends nn_label from the nn_mode switch in the same way.
     */
    fun toggleNnLabel() {
        if (requireView().findViewById<Switch>(R.id.nn_mode).isChecked) {
            toggleValue = 1
        } else {
            toggleValue = 0
        }

        nnLabelMode = toggleValue
        settingKey = "nn_label"
        ProgressDialogs.show(activity!!, R.string.loading)
        DeviceCommands.setIntProperty(device.sn, settingKey, toggleValue)
    }

    /**
     * Listens for save and set property replies and for device-info updates.
     */
    fun registerPropertyReceiver() {
        val filter = IntentFilter()
        filter.addAction(DoorbellApplication.savePropertyAction)
        filter.addAction(DoorbellApplication.setPropertyAction)
        filter.addAction(DoorbellApplication.updateDeviceInfoAction)
        // Registered as not exported on every API level, so only broadcasts from this app reach it.
        ContextCompat.registerReceiver(activity!!, propertyReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Sends reverse_video from its switch in the same way.
     */
    fun toggleReverseVideo() {
        if (requireView().findViewById<Switch>(R.id.reverse_video_mode).isChecked) {
            toggleValue = 1
        } else {
            toggleValue = 0
        }

        reverseVideo = toggleValue
        settingKey = "reverse_video"
        ProgressDialogs.show(activity!!, R.string.loading)
        DeviceCommands.setIntProperty(device.sn, settingKey, toggleValue)
    }

    /**
     * Sends only when the PIR value or sensitivity changed. Example: motionValue 0, detection on
     * and nnSensitivity 30 sends PIR 1 and nn_sens 30. savedNnSensitivity is updated right away,
     * while motionValue waits for the device's confirmation.
     */
    fun saveMotionSettings() {
        updateMotionValue()

        DebugLog.logDebug(">>>valueToSet", "valueToSet=" + pendingMotionValue)

        if (motionValue != pendingMotionValue || savedNnSensitivity != nnSensitivity) {
            ProgressDialogs.show(activity!!, R.string.loading)
            DeviceCommands.saveTwoIntProperties(device.sn, "PIR", pendingMotionValue, "nn_sens", nnSensitivity)
            savedNnSensitivity = nnSensitivity
            // Send the same values once more after five seconds
            handler.postDelayed(resendSave, 5000)
        }
    }

    /**
     * Runs after onCreateView, so the bound views and the host activity's intent are available.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        applyDeviceState()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without a parent, so the root's layout parameters from the layout file are not
        // applied.
        val root = inflater.inflate(R.layout.frag_set_pir_for_human_detection_monitor_type_6, null)
        motionSwitch = root.findViewById(R.id.main_notify_motion)
        motionSettingViews = root.findViewById(R.id.motion_setting_views)
        motionDivider = root.findViewById(R.id.main_notify_motion_divider)
        arcSeekBar = root.findViewById(R.id.arc_seek_bar)
        return root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Keeps the pending notification call and the resend from running after the fragment is
        // gone.
        handler.removeCallbacksAndMessages(null)
        activity!!.unregisterReceiver(propertyReceiver)
    }

    /**
     * Reloads stored values so changes confirmed elsewhere show when the screen returns.
     */
    override fun onResume() {
        super.onResume()
        loadSettings()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Moving the seek bar implies detection is wanted, so detection is switched on. Main
     * notification is forced on only when detection was already on, because otherwise the
     * detection listener does it.
     */
    fun onSensitivityChanged(value: Int) {
        if (!requireView().findViewById<Switch>(R.id.detection_switch).isChecked) {
            requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
        }
        if (!mainNotifyEnabled && detectionEnabled) {
            requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = true
        }
        nnSensitivity = value
    }

    /**
     * Handles device-info updates and the save-property and set-property replies, each carried as
     * JSON in the result extra.
     */
    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.getStringExtra("result")
            if (DoorbellApplication.updateDeviceInfoAction == intent.action) {
                val sn = intent.getStringExtra("sn")
                // Reloads only for this device's serial; other devices' updates are ignored.
                if (!TextUtils.isEmpty(sn) && device.sn == sn) {
                    loadSettings()
                }
            } else if (!TextUtils.isEmpty(result)) {
                try {
                    val json = JSONObject(result)
                    if (json.has("cmd")) {
                        // Any successful set-property reply, including one for a toggle, commits
                        // pendingMotionValue and persists the PIR, duration and nn_sens values.
                        if (json.get("cmd") == "set-property") {
                            ProgressDialogs.dismiss()
                            if (json.getInt("err_no") == 0) {
                                motionValue = pendingMotionValue
                                PrefsUtil.putInt(activity!!, "DEVICE_PIR_" + device.sn, pendingMotionValue)
                                PrefsUtil.putInt(activity!!, "DEVICE_PIR_DURATION_" + device.sn, duration)
                                PrefsUtil.putInt(activity!!, "DEVICE_PIR_" + device.sn + "nn_sens", savedNnSensitivity)

                                ToastUtils.show(activity!!, R.string.device_set_success, Toast.LENGTH_LONG)
                            } else {
                                ToastUtils.show(activity!!, R.string.device_set_failed, Toast.LENGTH_LONG)
                                settingKey = ""
                            }
                        } else if (json.get("cmd") == "save-property") {
                            // A save-property reply is followed by a set-property command with the
                            // current values, whose reply then completes the save.
                            DeviceCommands.setTwoIntProperties(device.sn, "PIR", pendingMotionValue, "nn_sens", nnSensitivity)
                        }

                        // A successful set-property reply after a toggle pushes that toggle's key
                        // and toggleValue to the server; a failed one drops the toggle.
                        if (json.get("cmd") == "set-property" && json.getInt("err_no") == 0 && (settingKey == "c_night_mode"
                            || settingKey == "bs_track_mode"
                            || settingKey == "nn_label"
                            || settingKey == "motion_enable"
                            || settingKey == "reverse_video"
                            || settingKey == "guard_position"
                        )) {
                            // Skipped when the fragment is detached, so the toggle is then not
                            // forwarded to the server.
                            val hostActivity = activity
                            if (hostActivity != null) {
                                ServerApi.getInstance().updateDeviceProperty(
                                    hostActivity,
                                    device.sn,
                                    settingKey,
                                    toggleValue.toString(),
                                    ClearStatusCallback(this@SetPIRForHumanDetectionMonitorType6)
                                )
                            }
                        }
                    }
                } catch (e: JSONException) {
                    // Malformed JSON is only logged; the resend is still cancelled below.
                    e.printStackTrace()
                }

                // Any property result cancels the five-second resend queued by saveMotionSettings.
                handler.removeCallbacks(resendSave)
            }
        }
    }

    companion object
}

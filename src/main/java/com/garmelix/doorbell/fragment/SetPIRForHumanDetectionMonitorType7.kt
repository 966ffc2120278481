/*
 * Shows and edits one device's motion and human-detection settings. It reads the Device from the
 * hosting activity's intent, shows or hides rows by the device's feature flags, and restores
 * switches and sensitivity from preferences keyed by the device sn. The two notification switches
 * edit one integer code, which is sent to the server after a 1 second delay and rolled back if the
 * server refuses it. The other settings are read from the switch views into one JSON by
 * buildSettingsJson; sendSettings sends it as save-property, and the broadcast receiver forwards
 * it on and persists the values once a set-property reply confirms them. applyDeviceState has to
 * run before loadSettings, because it sets device and registers the receiver.
 */
package com.garmelix.doorbell.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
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
import app.api.ServerApi
import app.api.ValueListener
import app.command.DeviceCommands
import app.util.PreferenceUtils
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
 * Keeps two parallel states: the fields below, which loadSettings fills from preferences, and the
 * switch views, which buildSettingsJson and sendSettings read directly when sending.
 */
class SetPIRForHumanDetectionMonitorType7 : Fragment() {

    /**
     * Combined motion value sent as "PIR". sendSettings derives it from the switches, and the
     * receiver stores it after a successful set-property reply. Example: on a device that is not a
     * detection-motion device, with both the detection switch and the main notify switch checked,
     * the value is 0x80 + 2 = 130.
     */
    var pirValue = 0
        private set
    /**
     * Code edited by the motion and ring notification switches. The listeners produce only 0, 1, 2
     * and 3. 0xFF can arrive from the device but is never produced here. Any other code leaves
     * both when blocks unchanged, and that code is still sent.
     */
    var notification = 0
        private set

    // Event
    var saveAction: DeviceSettingActivity.SaveAction? = DeviceSettingActivity.SaveAction { sendSettings() }
        private set

    companion object {}

    /**
     * Name of the last extra switch that was saved. After any reply that has a "cmd", the receiver
     * uploads the settings again while this holds one of the six known names. The server callback
     * then resets it to empty, whatever the error code.
     */
    private var pendingKey = ""
    fun setPendingKey(key: String) { pendingKey = key }
    /**
     * In-memory copies of the six on/off extras, each 0 or 1. loadSettings loads them and the
     * matching save function updates them.
     */
    private var nightMode = 0
    private var bsTrackMode = 0
    private var nnLabel = 0
    private var motionEnable = 0
    private var reverseVideo = 0
    private var guardPosition = 0

    /**
     * Runs the switch sync. The receiver clears every pending callback on it.
     */
    val mainHandler = Handler()

    // Fires when the device does not confirm a set-property request in time
    var timeoutHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Only message 1 is used. sendSettings queues it 10 seconds ahead and both
            // set-property reply branches remove it. If it does fire, the dialog closes with no
            // toast.
            if (msg.what == 1) {
                ProgressDialogs.dismiss()
            }
        }
    }
        private set

    // Views
    lateinit var scrollView: ScrollView
    lateinit var motionSettingViews: RelativeLayout
    lateinit var humanContent: TextView
    lateinit var switchRing: Switch
    lateinit var arcSeekBar: EBubbleSeekBar

    // Data
    lateinit var device: Device
    private var notifyState = 1
    /**
     * Sensitivity sent as "nn_sens". It starts at 25, so the first load falls back to 25 when
     * nothing is stored. loadSettings then clamps it to 15..50.
     */
    private var sensitivity = 25
    /**
     * Carries the delayed notification requests and the 300 ms ready flag. Only onDestroy clears
     * it.
     */
    private var delayHandler = Handler()

    // Receiver
    private var propertyReceiver = SetPropertyBroadcastReceiver()

    /**
     * Handles three actions. A device-info update for this sn reloads the settings. Any other
     * broadcast carries a "result" JSON string, and its "cmd" picks the branch. The udid checks
     * ignore replies that belong to other devices.
     */
    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            // A missing result becomes empty, which skips all JSON handling and leaves mainHandler
            // untouched.
            val value = intent.getStringExtra("result") ?: ""
            val saveAction = DoorbellApplication.updateDeviceInfoAction
            val act = intent.action

            // A device-info update reloads only when its sn extra is non-empty and equals this
            // device's sn.
            if (saveAction == act) {
                val sn = intent.getStringExtra("sn")

                if (!TextUtils.isEmpty(sn) && device.sn == sn) {
                    loadSettings()
                }
            } else {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        // Malformed JSON throws a JSONException, which is caught below.
                        // mainHandler is still cleared after that.
                        val json = JSONObject(value)
                        if (json.has("cmd")) {

                            if (json.get("cmd") == "set-property") {

                                // getInt throws when err_no is missing or not numeric. Control
                                // then goes to the catch, and the pendingKey upload below is
                                // skipped.
                                val err = json.getInt("err_no")
                                if (err == 0) {
                                    // On success, only a reply whose udid equals device.sn cancels
                                    // the timeout, closes the dialog and writes preferences. A
                                    // success with no udid, or for another device, changes
                                    // nothing.
                                    if (json.has("udid")) {
                                        val udid = json.get("udid").toString()
                                        if ( udid == device.sn) {

                                            timeoutHandler.removeMessages(1)
                                            ProgressDialogs.dismiss()
                                            val context = requireActivity()

                                            // Persists the PIR value computed in sendSettings
                                            // and the sensitivity under the keys that
                                            // loadSettings reads. This makes the confirmed values
                                            // survive reopening the screen.
                                            PreferenceUtils.putInt(context, "DEVICE_PIR_" + device.sn, pirValue)
                                            PreferenceUtils.putInt(context, "DEVICE_PIR_" + device.sn + "nn_sens", sensitivity)

                                            ToastUtils.show(context, R.string.device_set_success, Toast.LENGTH_LONG)
                                        }
                                    }
                                } else if (json.has("udid") && json.get("udid").toString() == device.sn) {
                                    timeoutHandler.removeMessages(1)
                                    ProgressDialogs.dismiss()
                                    ToastUtils.show(requireActivity(), R.string.device_set_failed, Toast.LENGTH_LONG)
                                }
                            } else if (json.get("cmd") == "save-property") {

                                val data = buildSettingsJson()
                                DeviceCommands.setJsonProperties(device.sn, data)
                                val activMain = this@SetPIRForHumanDetectionMonitorType7.activity

                                if (activMain !=null){
                                    val settings = buildSettingsJson()
                                    ServerApi.getInstance().updateDeviceSettings(
                                        activMain,
                                        device.sn,
                                        settings,
                                        object : ValueListener {
                                            override fun onChange(errorCode: Int, value: Any?) {
                                                // Resets pendingKey for any error code, so a failed
                                                // upload is not tried again on later replies.
                                                pendingKey = ""
                                            }
                                        }
                                    )
                                }

                            }

                            // Runs after either cmd branch. While a save function has set
                            // pendingKey, the current settings are uploaded to the server again.
                            // After a save-property reply this is a second upload in the same
                            // call.
                            if (pendingKey == "c_night_mode" || pendingKey == "bs_track_mode" || pendingKey == "nn_label" || pendingKey == "motion_enable" || pendingKey == "reverse_video"  || pendingKey == "guard_position"  ) {

                                val activMain = this@SetPIRForHumanDetectionMonitorType7.activity

                                if (activMain !=null){
                                    val settings = buildSettingsJson()
                                    ServerApi.getInstance().updateDeviceSettings(
                                        activMain,
                                        device.sn,
                                        settings,
                                        object : ValueListener {
                                            override fun onChange(errorCode: Int, value: Any?) {
                                                pendingKey = ""
                                            }
                                        }
                                    )
                                }
                            }

                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // Drops every pending mainHandler task, such as the switch sync. A notification
                    // request still inside its 1 second delay waits on delayHandler and is kept.
                    mainHandler.removeCallbacksAndMessages(null)
                }
            }
        }
    }

    /**
     * Restores both notification switches from the last confirmed notification value.
     */
    fun onSetFailed() {
        requireActivity().runOnUiThread {
            ProgressDialogs.dismiss()
            // Rolls back to the last code the server accepted. For example, a refused change from
            // 1 to 3 returns to 1.
            notification = confirmedNotification
            // A switch change below would fire its listener, which would send another request.
            // The flag makes that listener skip exactly one call, and is cleared afterwards.
            skipNextToggle = true
            // The motion switch shows on for codes 2, 3 and 0xFF. The ring switch shows on for
            // codes 1, 3 and 0xFF. Example: code 2 gives motion on and ring off.
            requireView().findViewById<Switch>(R.id.main_notify_motion).isChecked = notification == 2 || notification == 3 || notification == 0xFF
            // Set again because the flag is consumed only if the motion switch actually changed.
            // If it did not change, the flag is still set, and the ring switch uses it here.
            skipNextToggle = true
            switchRing.isChecked = notification == 1 || notification == 3 || notification == 0xFF
            // Cleared in case neither switch changed. Otherwise no listener would have consumed
            // the flag, and the user's next tap would be dropped.
            skipNextToggle = false
            ToastUtils.show(activity, R.string.device_set_failed, Toast.LENGTH_LONG)
        }
    }

    /**
     * Shared by the motion listener and the ring listener. The first of them to fire after it is
     * set consumes it.
     */
    private var skipNextToggle = false
    /**
     * Holds the device's own code at start, and after that the last code the server accepted.
     * onSetFailed restores it.
     */
    private var confirmedNotification = 0
    /**
     * False until 300 ms after each loadSettings. Until then, the offline checks in the detection
     * and main switch listeners do not undo changes, and turning detection off leaves track mode
     * alone. This lets the switch sync set both switches freely.
     */
    private var ready = false
    /**
     * Copies stored values into the switches and the seek bar, attaches all listeners again and
     * schedules the switch sync. It runs from applyDeviceState, on each onResume and on a matching
     * device-info broadcast. On repeated calls the listeners from earlier calls are already
     * attached when the switches are restored.
     */
    private fun loadSettings() {
        ready = false
        // Falls back to device.motionValue when nothing is stored under "DEVICE_PIR_" + sn.
        pirValue = PreferenceUtils.getInt(activity, "DEVICE_PIR_" + device.sn, device.motionValue)
        // Each key appends a setting name to "DEVICE_PIR_" + sn. For example, sn ABC gives
        // DEVICE_PIR_ABCnn_sens. The extras default to 0.
        sensitivity = PreferenceUtils.getInt(requireActivity(), "DEVICE_PIR_" + device.sn + "nn_sens", sensitivity)
        nightMode = PreferenceUtils.getInt(requireActivity(), "DEVICE_PIR_" + device.sn + "c_night_mode", 0)
        bsTrackMode = PreferenceUtils.getInt(requireActivity(), "DEVICE_PIR_" + device.sn + "bs_track_mode", 0)
        nnLabel = PreferenceUtils.getInt(requireActivity(), "DEVICE_PIR_" + device.sn + "nn_label", 0)
        motionEnable = PreferenceUtils.getInt(requireActivity(), "DEVICE_PIR_" + device.sn + "motion_enable", 0)
        reverseVideo = PreferenceUtils.getInt(requireActivity(), "DEVICE_PIR_" + device.sn + "reverse_video", 0)
        guardPosition = PreferenceUtils.getInt(requireActivity(), "DEVICE_PIR_" + device.sn + "guard_position", 0)


        // Each extra switch shows on only for a stored 1. Any other stored value shows off.
        if (nightMode == 1) {
            requireView().findViewById<Switch>(R.id.c_night_mode).isChecked = true
        } else {
            requireView().findViewById<Switch>(R.id.c_night_mode).isChecked = false
        }

        if (bsTrackMode == 1) {
            requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked = true
        } else {
            requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked = false
        }


        if (nnLabel == 1) {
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

        // Example: a stored 10 becomes 15, a stored 60 becomes 50 and 30 stays. The bar then shows
        // the clamped value.
        val bTem = intArrayOf(15, 50)
        if (sensitivity < bTem[0]) {
            sensitivity = bTem[0]
        } else if (sensitivity > bTem[1]) {
            sensitivity = bTem[1]
        }

        arcSeekBar.setProgress(sensitivity)
        // Listeners
        // Notification
        requireView().findViewById<Switch>(R.id.main_notify_motion).setOnCheckedChangeListener{compoundButton, isChecked ->

            if (skipNextToggle) {
                skipNextToggle = false
                return@setOnCheckedChangeListener
            }
            if (isChecked){
                when (notification) {
                    0 -> {
                        notification = 2
                    }
                    1 -> {
                        notification = 3
                    }
                    2 -> {
                        notification = 2
                    }
                    0xFF -> {
                        notification = 3
                    }
                    3 -> {
                        notification = 3
                    }
                    else -> {
                    }
                }

            } else {
                when (notification) {
                    0 -> {
                        notification = 0
                    }
                    1 -> {
                        notification = 1
                    }
                    2 -> {
                        notification = 0
                    }
                    0xFF -> {
                        notification = 1
                    }
                    3 -> {
                        notification = 1
                    }
                    else -> {
                    }
                }
            }
            sendNotificationSetting(notification)
        }


        // If the device is offline (status 0) and the ready delay has passed, the change is undone
        // and a toast is shown.
        requireView().findViewById<Switch>(R.id.main_notify_switch).setOnCheckedChangeListener{compoundButton, isChecked ->

            if (device.status == 0 && ready) {

                requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = !isChecked
                ToastUtils.show(activity, R.string.device_offline, Toast.LENGTH_SHORT)
            } else {

                if (isChecked){
                    if (notifyState == 0) {

                        notifyState = 0xF
                    }

                    notifyState = 1
                }else{
                    // Turning the main switch off also turns detection off, and that runs the
                    // detection listener below.
                    requireView().findViewById<Switch>(R.id.detection_switch).isChecked = isChecked

                }

            }
        }

        requireView().findViewById<Switch>(R.id.detection_switch).setOnCheckedChangeListener { compoundButton, isChecked ->

            if (device.status == 0 && ready) {

                requireView().findViewById<Switch>(R.id.detection_switch).isChecked = !isChecked
                ToastUtils.show(activity, R.string.device_offline, Toast.LENGTH_SHORT)
            } else {
                // Turning detection on also turns the main switch on, except on devices that
                // isSeparateNotifyDevices or isDetectionMotionDevices accept.
                if (isChecked) {

                    if (!DoorbellApplication.isSeparateNotifyDevices(device.oem) && !DoorbellApplication.isDetectionMotionDevices(device.oem)) {
                        requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = isChecked
                    }

                } else {
                    // Turning detection off also turns track mode off where it is supported, but
                    // only after the ready delay. Because of that, the sync's first reset to off
                    // does not clear a stored track mode. Unchecking track mode runs
                    // saveBsTrackMode.
                    if (device.bsTrackModeEnabled == 1){
                        if (ready){
                            if (requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked){
                                requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked = false
                            }
                        }
                    }
                }
            }
        }

        // Offline devices get the seek bar and every setting switch disabled. This comes on top of
        // the non-owner lock in applyDeviceState.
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


        // The switch sync posted at the end of this method is queued earlier. So it runs while
        // ready is still false.
        delayHandler.postDelayed({

            ready = true
        }, 300)


        // Night mode, track mode and label use checked-change listeners, so changes made in code
        // also save them. Motion, reverse video and guard position use click listeners, which fire
        // only on taps. Each save function only stores the value locally and sets pendingKey.
        requireView().findViewById<Switch>(R.id.c_night_mode).setOnCheckedChangeListener{compoundButton, isChecked ->

            saveNightMode()
        }
        requireView().findViewById<Switch>(R.id.bs_track_mode).setOnCheckedChangeListener{compoundButton, isChecked ->

            saveBsTrackMode()
        }
        requireView().findViewById<Switch>(R.id.nn_mode).setOnCheckedChangeListener{compoundButton, isChecked ->

            saveNnLabel()
        }
        requireView().findViewById<Switch>(R.id.motion_mode).setOnClickListener{ view ->
            saveMotionEnable()
        }
        requireView().findViewById<RelativeLayout>(R.id.switch_detection_views).setOnClickListener{ view ->
            this.openLiveView()
        }

        requireView().findViewById<Switch>(R.id.reverse_video_mode).setOnClickListener{ view ->
            saveReverseVideo()
        }

        requireView().findViewById<Switch>(R.id.guard_position_mode).setOnClickListener{ view ->
            saveGuardPosition()
        }

        // Progress updates change only the description text. Below 27 picks
        // human_detection_content_l, 27 to 38 picks _m, and 39 and above picks _h; for example, 30
        // picks _m. The value itself is stored only through onSensitivityChanged, when a touch
        // starts or stops.
        arcSeekBar.setOnProgressChangedListener(object : EBubbleSeekBar.OnProgressChangedListener {

            override fun onProgressChanged(
                bubbleSeekBar: EBubbleSeekBar?,
                progress: Int,
                progressFloat: Float,
                fromUser: Boolean
            ) {

                // Keeps the scroll view from taking the drag while the bar moves. The touch start
                // and stop callbacks hand it back.
                scrollView.requestDisallowInterceptTouchEvent(true)
                mainHandler.post {

                    if (progress < 27) {
                        humanContent.text = resources.getText(R.string.human_detection_content_l)
                    } else if (progress >= 27 && progress < 39) {
                        humanContent.text = resources.getText(R.string.human_detection_content_m)
                    } else {
                        humanContent.text = resources.getText(R.string.human_detection_content_h)
                    }
                }
            }

            override fun onStartTrackingTouch(
                bubbleSeekBar: EBubbleSeekBar?,
                progress: Int,
                progressFloat: Float
            ) {
                onSensitivityChanged(bubbleSeekBar!!.progress)
                scrollView.requestDisallowInterceptTouchEvent(false)
            }

            override fun onStopTrackingTouch(
                bubbleSeekBar: EBubbleSeekBar?,
                progress: Int,
                progressFloat: Float,
                fromUser: Boolean
            ) {
                onSensitivityChanged(bubbleSeekBar!!.progress)
                scrollView.requestDisallowInterceptTouchEvent(false)
            }
        })

        // Posted instead of run at once, so it runs after the listeners above are attached. Its
        // switch changes therefore go through those listeners.
        scheduleSyncSwitches()
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null. This will be called between onCreate(Bundle) and onActivityCreated(Bundle).
     * A default View can be returned by calling Fragment(int) in your constructor. Otherwise, this method returns null.
     * It is recommended to only inflate the layout in this method and move logic that operates on the returned View to onViewCreated(View, Bundle).
     *
     *
     * If you return a View from here, you will later be called in onDestroyView() when the view is being released.
     *
     * @param inflater
     * The LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container
     * If non-null, this is the parent view that the fragment's UI should be attached to. The fragment should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState
     * If non-null, this fragment is being re-constructed from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflated without a parent, so layout_* attributes on the root element are not applied.
        val root = inflater.inflate(R.layout.frag_set_pir_for_human_detection_monitor_type_7, null)

        this.motionSettingViews = root.findViewById(R.id.motion_setting_views)
        this.scrollView = root.findViewById(R.id.main_scroll)
        this.humanContent = root.findViewById(R.id.human_content)
        // The ring notification switch is the view main_notify_door.
        this.switchRing = root.findViewById(R.id.main_notify_door)
        arcSeekBar = root.findViewById(R.id.arc_seek_bar)

        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)
        // Needs the fragment view, which exists by the time onActivityCreated runs.
        applyDeviceState()
    }

    private fun applyDeviceState() {

        // Reads the Device from the hosting activity's intent under DEVICE_EXTRA. The !! throws if
        // the extra is missing.
        this.device = requireActivity().intent.getParcelableExtra<Device>("DEVICE_EXTRA")!!

        if (!device.isHasPir) this.motionSettingViews.visibility = View.GONE

        registerPropertyReceiver()

        // Seeds both the working code and the confirmed code, so a failed first change restores
        // the device's own value.
        notification = device.notification
        confirmedNotification = notification

        // Set before either notification listener exists on first load. The motion listener is
        // attached in loadSettings and the ring listener below, so these initial states send
        // nothing.
        requireView().findViewById<Switch>(R.id.main_notify_motion).isChecked = notification == 2 || notification == 3 || notification == 0xFF

        switchRing.isChecked = (notification == 1 || notification == 3 || notification == 0xFF)

        val bool = DoorbellApplication.isBallNotifyDevices(device.oem)
        if(bool){
            requireView().findViewById<TextView>(R.id.main_notify_motion_tip).setText(R.string.human_detection_alert)
        }

        // Non-owners see a tip, and the seek bar and every setting switch are disabled. The motion
        // and ring notification switches stay enabled.
        if (!device.isOwner) {
            requireView().findViewById<TextView>(R.id.setting_tips).visibility = View.VISIBLE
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

        // Mirrors the motion listener for the ring part. On check, 0 becomes 1 and 2 becomes 3; on
        // uncheck, 1 becomes 0 and 3 becomes 2. 0xFF becomes 3 on check or 2 on uncheck.
        switchRing.setOnCheckedChangeListener { compoundButton, isChecked ->

            if (skipNextToggle) {
                skipNextToggle = false
                return@setOnCheckedChangeListener
            }

            if (isChecked) {

                when (notification) {
                    0 -> {
                        notification = 1
                    }
                    1 -> {
                    }
                    2 -> {
                        notification = 3
                    }
                    0xFF -> {
                        notification = 3
                    }
                    3 -> {
                        notification = 3
                    }
                    else -> {}
                }
            } else {

                when (notification) {
                    0 -> {
                        notification = 0
                    }
                    1 -> {
                        notification = 0
                    }
                    2 -> {
                        notification = 2
                    }
                    0xFF -> {
                        notification = 2
                    }
                    3 -> {
                        notification = 2
                    }
                    else -> {}
                }

            }
            sendNotificationSetting(notification)
        }


        if (DoorbellApplication.isDetectionMotionDevices(device.oem)) {

            requireView().findViewById<LinearLayout>(R.id.switch_views).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.main_notify_motion_divider).visibility = View.VISIBLE

        }

        // This block sets switch_views either way, so its final visibility follows
        // motionBtnEnable. buildSettingsJson also decides motion_enable from this flag.
        if (device.motionBtnEnable == 1) {

            requireView().findViewById<LinearLayout>(R.id.switch_views).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.main_notify_motion_divider).visibility = View.VISIBLE
        } else {

            requireView().findViewById<LinearLayout>(R.id.switch_views).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.main_notify_motion_divider).visibility = View.GONE

        }

        // Each supported extra shows the shared switch_type_views container if it is hidden, then
        // shows its own row and divider.
        if (device.getcNightModeEnabled() == 1) {

            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility ==View.GONE){
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }
            requireView().findViewById<LinearLayout>(R.id.c_night_mode_switch_views).visibility = View.VISIBLE
        }
        if (device.bsTrackModeEnabled == 1) {

            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility ==View.GONE){
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.bs_track_mode_divider).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.bs_track_mode_views).visibility = View.VISIBLE
        }

        if (device.nnLabelEnabled == 1)
        {
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility ==View.GONE){
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }
            // The label divider appears only when the night mode row or the track mode row above
            // it is visible.
            if (requireView().findViewById<LinearLayout>(R.id.c_night_mode_switch_views).visibility == View.VISIBLE || requireView().findViewById<LinearLayout>(R.id.bs_track_mode_views).visibility == View.VISIBLE)
            {
                requireView().findViewById<TextView>(R.id.nn_mode_divider).visibility = View.VISIBLE
            }

            requireView().findViewById<LinearLayout>(R.id.nn_mode_views).visibility = View.VISIBLE
        }


        if ( DoorbellApplication.isMotionEnableDevices(device.oem) )
        {
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility ==View.GONE){
               requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }
        }

        // Shows the row that opens the live view through openLiveView.
        if (device.detetionDeviceEnabled == 1) {

            requireView().findViewById<RelativeLayout>(R.id.switch_detection_views).visibility = View.VISIBLE
        }


        if (device.reverseVideoEnabled == 1)
        {
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility ==View.GONE){
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.reverse_video_divider).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.reverse_video_switch_views).visibility = View.VISIBLE
        }


        if (device.guardPositionEnabled == 1)
        {
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility ==View.GONE){
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.guard_position_divider).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.guard_position_switch_views).visibility = View.VISIBLE
        }
        loadSettings()

    }


    override fun onResume() {

        super.onResume()
        // Reloads the stored values each time the fragment resumes, and attaches all the switch
        // listeners again.
        loadSettings()
    }

    override fun onDestroy() {

        super.onDestroy()
        // Drops any pending switch sync, any notification request still waiting out its delay and
        // the ready flag task. A request dropped here is never sent.
        mainHandler.removeCallbacksAndMessages(null)
        delayHandler.removeCallbacksAndMessages(null)
        requireActivity().unregisterReceiver(propertyReceiver)
    }

    /**
     * Shows the loading dialog at once and sends the code to the server 1 second later. On success
     * the code becomes the confirmed one, and an ACTION_SET_NOTIFICATION broadcast carries the sn
     * and the code. On failure, onSetFailed rolls the switches back. Two quick toggles queue two
     * requests, each with the code current at its own toggle.
     */
    private fun sendNotificationSetting(notification: Int) {

        ProgressDialogs.show(activity, R.string.loading)

        // The request waits 1 second on delayHandler, which the receiver does not clear.
        this.delayHandler.postDelayed({

            val act = this@SetPIRForHumanDetectionMonitorType7.activity

            if (act!= null) {
                ServerApi.getInstance().updateNotification(act, device.sn, notification, object : ValueListener {
                    override fun onChange(errorCode: Int, value: Any?) {
                        act.runOnUiThread {
                            // Ignores the reply once the fragment is detached, because
                            // requireActivity below would throw.
                            if (!isAdded) return@runOnUiThread

                            ProgressDialogs.dismiss()
                            if (errorCode == 0) {
                                confirmedNotification = notification

                                val bcIntent = Intent("ACTION_SET_NOTIFICATION")
                                bcIntent.putExtra("sn", device.sn)
                                bcIntent.putExtra("notification", this@SetPIRForHumanDetectionMonitorType7.notification)
                                requireActivity().sendBroadcast(bcIntent)
                                ToastUtils.show(activity, R.string.device_set_success, Toast.LENGTH_LONG)
                            } else {
                                onSetFailed()
                            }
                        }
                    }
                })
            }
        }, 1000)
    }

    /**
     * Reads the switch views rather than the stored fields, so the JSON shows what is on screen
     * now. PIR and nn_sens are always present; every other key is added only when the device's
     * flags enable its feature. Needs the fragment view.
     */
    fun buildSettingsJson(): JSONObject {

        val data = JSONObject()

        data.put("PIR", pirValue)
        // With motionBtnEnable 1: detection-motion devices send the detection switch state,
        // motion-enable devices always send 1, and other devices leave the key out. Otherwise the
        // value is 0, unless isDbK50OrK10 accepts the oem, in which case the key is left out.
        if (device.motionBtnEnable == 1) {
            if(DoorbellApplication.isDetectionMotionDevices(device.oem)){
                if(requireView().findViewById<Switch>(R.id.detection_switch).isChecked){
                    data.put("motion_enable", 1)
                }else{
                    data.put("motion_enable", 0)
                }
            } else if(DoorbellApplication.isMotionEnableDevices(device.oem)){
                data.put("motion_enable", 1)
            }

        } else {

            if (! DoorbellApplication.isDbK50OrK10(device.oem) ) {

                data.put("motion_enable", 0)
            }
        }

        if (device.getcNightModeEnabled() == 1) {
            if (requireView().findViewById<Switch>(R.id.c_night_mode).isChecked) {
                data.put("c_night_mode", 1)
            } else {
                data.put("c_night_mode", 0)
            }
        }
        data.put("nn_sens", sensitivity)

        if (device.bsTrackModeEnabled == 1) {
            if (requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked) {
                data.put("bs_track_mode", 1)
            } else {
                data.put("bs_track_mode", 0)
            }
        }

        if (device.nnLabelEnabled == 1) {
            if (requireView().findViewById<Switch>(R.id.nn_mode).isChecked) {
                data.put("nn_label", 1)
            } else {
                data.put("nn_label", 0)
            }
        }

        if (device.reverseVideoEnabled == 1) {
            if (requireView().findViewById<Switch>(R.id.reverse_video_mode).isChecked) {
                data.put("reverse_video", 1)
            } else {
                data.put("reverse_video", 0)
            }
        }

        if (device.guardPositionEnabled == 1) {
            if (requireView().findViewById<Switch>(R.id.guard_position_mode).isChecked) {
                data.put("guard_position", 1)
            } else {
                data.put("guard_position", 0)
            }
        }
        return data
    }

    /**
     * Called through saveAction. It starts the 10 second timeout, derives pirValue, shows the
     * loading dialog and sends save-property with the full settings JSON. The receiver's
     * set-property branches cancel the timeout.
     */
    fun sendSettings() {
        timeoutHandler.sendEmptyMessageDelayed(1, (10 * 1000).toLong())
        var notificationValue = 0
        if(DoorbellApplication.isDetectionMotionDevices(device.oem)){
            // On detection-motion devices, pirValue is just the main switch state, 1 or 0.
            pirValue = if (requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked){
                 1
            }else{
                 0
            }
        }else{
            // Otherwise the main switch adds 2 and the detection switch adds 0x80. Examples:
            // detection only gives 128, both give 130 and neither gives 0.
            if (requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked) {
                notificationValue = 2
            }

            var motionValue = 0x00
            if (requireView().findViewById<Switch>(R.id.detection_switch).isChecked) {
                motionValue += 0x80
            }
            pirValue = motionValue + notificationValue
        }

        val settings = buildSettingsJson()
        val contex = this@SetPIRForHumanDetectionMonitorType7.requireActivity()
        ProgressDialogs.show(contex, R.string.loading)
        DeviceCommands.saveJsonProperties(device.sn, settings)
    }

    /**
     * Stores the value and turns detection on. Except on detection-motion devices, it also turns
     * the main switch on, and both changes run their switch listeners.
     */
    fun onSensitivityChanged(value: Int) {
        sensitivity = value
        if (!requireView().findViewById<Switch>(R.id.detection_switch).isChecked) {
            requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
        }

        if (!DoorbellApplication.isDetectionMotionDevices(device.oem)) {
            if (!requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked && requireView().findViewById<Switch>(R.id.detection_switch).isChecked) {
                requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = true
            }
        }
    }

    /**
     * Sets the detection and main switches from the loaded pirValue and motionEnable. Both start
     * off, so only the checks below can turn them on.
     */
    private fun scheduleSyncSwitches() {

        mainHandler.post {

            requireView().findViewById<Switch>(R.id.detection_switch).isChecked = false
            requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = false

            // On detection-motion devices, the main switch follows motionEnable and detection
            // follows any non-zero pirValue.
            if (DoorbellApplication.isDetectionMotionDevices(device.oem)) {

                if (motionEnable != 0) {
                    requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = true
                }
                if (pirValue != 0) {
                    requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
                }
            }else {

                // True when bit 0x80 is set, because `or` binds tighter than ==. Example: 130
                // (0x82) passes and 2 fails. Detection then turns on, and main turns on with it.
                if (pirValue or 0x80 == pirValue) {
                    requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
                    if (!requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked && requireView().findViewById<Switch>(R.id.detection_switch).isChecked) {
                        requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = true
                    }
                }

                if (pirValue != 0) {

                    // True when either of the low two bits is set, for example 2 or 131. A value
                    // of 128 fails this check, but main is already on from the check above.
                    if (pirValue or 0x3 == pirValue || pirValue or 0x2 == pirValue || pirValue or 0x1 == pirValue) {

                        requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = true
                        notifyState = 1

                    }
                } else {

                    requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = false
                }

            }
        }
    }

    /**
     * All six save functions follow the same pattern. Each reads its switch, updates its field,
     * sets pendingKey to the setting name and stores 0 or 1 under "DEVICE_PIR_" + sn + name, the
     * key loadSettings reads.
     */
    fun saveNightMode(){
        val tempValue: Int
        if( requireView().findViewById<Switch>(R.id.c_night_mode).isChecked) {
            tempValue = 1
        }else{
            tempValue = 0
        }
        this.nightMode = tempValue;
        pendingKey = "c_night_mode"
        PreferenceUtils.putInt(requireActivity(), "DEVICE_PIR_" + device.sn + pendingKey, tempValue )
    }

    fun saveBsTrackMode() {
        val tempValue: Int
        if( requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked) {
            tempValue = 1
            // Turning track mode on also turns detection on when detection is off or pirValue is
            // 0. Setting an already checked switch fires no listener.
            if (!requireView().findViewById<Switch>(R.id.detection_switch).isChecked || pirValue == 0){
                requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
            }
        }else{
            tempValue = 0
        }
        this.bsTrackMode = tempValue;
        pendingKey = "bs_track_mode"
        PreferenceUtils.putInt(requireActivity(), "DEVICE_PIR_" + device.sn + pendingKey, tempValue )
    }
    fun saveNnLabel(){
        val tempValue: Int;
        if( requireView().findViewById<Switch>(R.id.nn_mode).isChecked) {
            tempValue = 1
        }else{
            tempValue = 0
        }
        this.nnLabel = tempValue;
        pendingKey = "nn_label"
        PreferenceUtils.putInt(requireActivity(), "DEVICE_PIR_" + device.sn + pendingKey, tempValue )
    }
    fun saveMotionEnable(){
        val tempValue: Int
        if( requireView().findViewById<Switch>(R.id.motion_mode).isChecked) {
            tempValue = 1
        }else{
            tempValue = 0
        }
        this.motionEnable = tempValue;
        pendingKey = "motion_enable"
        PreferenceUtils.putInt(requireActivity(), "DEVICE_PIR_" + device.sn + pendingKey, tempValue )
    }

    fun saveReverseVideo(){
        val tempValue: Int
        if( requireView().findViewById<Switch>(R.id.reverse_video_mode).isChecked) {
            tempValue = 1
        }else{
            tempValue = 0
        }
        this.reverseVideo = tempValue;
        pendingKey = "reverse_video"
        PreferenceUtils.putInt(requireActivity(), "DEVICE_PIR_" + device.sn + pendingKey, tempValue )
    }

    fun saveGuardPosition(){
        val tempValue: Int;
        if( requireView().findViewById<Switch>(R.id.guard_position_mode).isChecked ) {
            tempValue = 1
        }else{
            tempValue = 0
        }
        this.guardPosition = tempValue;
        pendingKey = "guard_position"
        PreferenceUtils.putInt(requireActivity(), "DEVICE_PIR_" + device.sn + pendingKey, tempValue )
    }

    /**
     * Subscribes to the save-property, set-property and device-info actions named in
     * DoorbellApplication.
     */
    fun registerPropertyReceiver(){

        val filter = IntentFilter()

        filter.addAction(DoorbellApplication.savePropertyAction)

        filter.addAction(DoorbellApplication.setPropertyAction)

        filter.addAction(DoorbellApplication.updateDeviceInfoAction)

        // The receiver is registered as not exported (below Android 13 through ContextCompat), so
        // only broadcasts from inside this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().registerReceiver(propertyReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ContextCompat.registerReceiver(requireActivity(), propertyReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    /**
     * Opens LiveViewForTwoDetection for this device, passing it under the same DEVICE_EXTRA key
     * this fragment reads. It is reached from the detection row, which is shown only when
     * detetionDeviceEnabled is 1.
     */
    fun openLiveView() {

        val intent = Intent()
        intent.setClass(requireActivity(), LiveViewForTwoDetection::class.java)
        intent.putExtra("DEVICE_EXTRA", device)
        startActivity(intent)
    }
}

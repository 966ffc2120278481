/*
 * Lets the user edit a doorbell device's human-detection PIR settings and its ring and motion
 * notification flags. The ring and motion switches edit a notification value where 1 means ring, 2
 * means motion, and 3 or 255 means both. Each toggle goes to the server through ServerApi, and the
 * switches are rolled back if it fails. The main switch, detection switch, distance scale and
 * sensitivity arc change fields that computeValueToSet packs into a PIR bitmask, and saveSettings
 * sends that bitmask with the sensitivity through DeviceCommands. SetPropertyBroadcastReceiver
 * stores the bitmask in PreferenceUtils once the device reports success, and refreshPirSettings
 * and applyPirViews read it back onto the views.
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
import android.widget.CompoundButton
import android.widget.LinearLayout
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
import com.garmelix.doorbell.widget.ProgressDialogs
import com.garmelix.doorbell.widget.SectorZoneView.MotionDetectionZoneViewByDistanceForDoorbell
import com.garmelix.doorbell.widget.ToastUtils
import com.garmelix.doorbell.widget.VerticalScaleViewByDistanceForPicDoorbell

import app.api.ServerApi
import app.api.ValueListener
import app.command.DeviceCommands
import app.util.DebugLog
import app.util.PreferenceUtils
import app.util.ScreenUtils

import org.json.JSONException
import org.json.JSONObject

class SetPIRForHumanDetectionTriangleT8WNewTypeFrag : Fragment() {

    /**
     * The callback returns false, so messages on this handler are not marked as handled by it.
     */
    private var messageHandler: Handler =
        Handler(Handler.Callback { message: Message -> handleMessage(message) })
    private val receiver = SetPropertyBroadcastReceiver()

    private var mainNotifyOn = false
    private var detectionOn = false

    /**
     * PIR bitmask built by computeValueToSet from the current switches and distance. It is sent by
     * saveSettings and copied into savedPir when the device confirms it.
     */
    var valueToSet = 0
        private set
    var pirDuration = 0
        private set
    var sensitivityValue = 25
        private set
    var notification = 0
        private set
    /**
     * Last PIR bitmask that was loaded from preferences or confirmed by a set-property result.
     * saveSettings compares against it to skip sending when nothing changed.
     */
    var savedPir = 0

    /**
     * Notification value from before the latest switch toggle, restored by onNotificationFailed.
     */
    private var previousNotification = 0
    /**
     * Detection distance chosen on the scale: 1, 5 or 15, or 0 when detection is off.
     * updateTipText and computeValueToSet both switch on these exact values.
     */
    private var pirDistance = 0
    private var savedSensitivity = 25
    private var defaultFlag = true
    /**
     * Set just before a programmatic setChecked so that the ring or motion listener skips one
     * event and sends nothing.
     */
    private var ignoreCheckChange = false
    /**
     * Stays false for the first 300 ms after initDeviceViews. During that time the offline check
     * in the main and detection listeners does not block programmatic checks made while loading
     * state.
     */
    private var startupDone = false

    private var durationCache = 0
    private var motionValueCache = 0

    private val uiHandler = Handler()
    private val delayHandler = Handler()
    lateinit var mDevice: Device

    lateinit var mSwitchRing: Switch
    lateinit var mSwitchMotion: Switch
    lateinit var mMotionSettingViews: RelativeLayout
    lateinit var mScrollView: ScrollView
    lateinit var mArcSeekBar: EBubbleSeekBar
    lateinit var actionViews: LinearLayout
    lateinit var mTipsTV: TextView
    lateinit var human_content: TextView
    lateinit var mZoneView: MotionDetectionZoneViewByDistanceForDoorbell
    lateinit var mainNotifyMotionDivider: TextView
    lateinit var ringDividerTx: TextView
    lateinit var ringLayout: LinearLayout
    /**
     * Runs saveSettings when invoked.
     */
    val saveAction: DeviceSettingActivity.SaveAction? =
        DeviceSettingActivity.SaveAction { this.saveSettings() }

    private fun handleMessage(it: Message): Boolean {
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val frag = inflater.inflate(R.layout.frag_set_pir_for_human_detection_triangle_t8w_new_type, null)
        mSwitchRing = frag.findViewById<Switch>(R.id.main_notify_door)
        mSwitchMotion = frag.findViewById<Switch>(R.id.main_notify_motion)
        mMotionSettingViews = frag.findViewById<RelativeLayout>(R.id.motion_setting_views)
        mainNotifyMotionDivider = frag.findViewById<TextView>(R.id.main_notify_motion_divider)
        ringDividerTx = frag.findViewById<TextView>(R.id.ring_divider_tx)
        ringLayout = frag.findViewById<LinearLayout>(R.id.ring_layout)
        human_content = frag.findViewById<TextView>(R.id.human_content)
        mScrollView = frag.findViewById<ScrollView>(R.id.main_scroll)
        mArcSeekBar = frag.findViewById<EBubbleSeekBar>(R.id.arc_seek_bar)
        actionViews = frag.findViewById<LinearLayout>(R.id.action_views)
        mTipsTV = frag.findViewById<TextView>(R.id.detect_level_1_tv)
        mZoneView = frag.findViewById<MotionDetectionZoneViewByDistanceForDoorbell>(R.id.zone_view)

        return frag

    }

    /**
     * Runs after onCreateView, so requireView() and the lateinit views are ready for
     * initDeviceViews.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initDeviceViews()
    }

    private fun initDeviceViews() {
        // The device comes from the host activity's intent. The !! throws if the "DEVICE_EXTRA"
        // extra is missing.
        mDevice = activity!!.intent.getParcelableExtra<Device>("DEVICE_EXTRA")!!
        if (!mDevice.isHasPir) {
            mMotionSettingViews.setVisibility(View.GONE)
        }
        if (mDevice.status == 0) {
            val scaleView =
                requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
            scaleView.setDeviceOffline(true)
        }
        // Sizes the zone view from the first element of the returned size. For example, 1080 gives
        // a 432 by 864 view, which is 40% and 80% of it.
        val screenHeight = ScreenUtils.getScreenSize(activity)
        val layoutParams = mZoneView.getLayoutParams() as RelativeLayout.LayoutParams
        layoutParams.width = (screenHeight[0] * 0.4).toInt()
        layoutParams.height = (screenHeight[0] * 0.8).toInt()
        mZoneView.setLayoutParams(layoutParams)


        //是否支持门铃联动按钮
        var hasRingButton = mDevice.isHasRingButton
        val tmpFlag = DoorbellApplication.isBallNotifyDevices(mDevice.getOem())
        if (tmpFlag) {
            val mainNotifyMotionTip =
                requireView().findViewById<TextView>(R.id.main_notify_motion_tip)
            mainNotifyMotionTip.setText(R.string.human_detection_alert)
        }

        //是否显示副开关
        if (mDevice.detetionDeviceEnabled == 1) {
            val switchDetectionViews =
                requireView().findViewById<RelativeLayout>(R.id.switch_detection_views)
            switchDetectionViews.setVisibility(View.VISIBLE)
        }
        if (!hasRingButton) {
            ringDividerTx.setVisibility(View.GONE)
            ringLayout.setVisibility(View.GONE)
        }
        // The receiver is registered here and unregistered in onDestroy, so each created view has
        // exactly one registration.
        registerActionReceiver()
        // The switches get their starting state before any listener is attached, so these
        // setChecked calls send no request.
        notification = mDevice.notification
        if (notification == 1 || notification == 3 || notification == 255) {
            mSwitchRing.setChecked(true)
        } else {
            mSwitchRing.setChecked(false)
        }

        if (notification == 2 || notification == 3 || notification == 255) {
            mSwitchMotion.setChecked(true) //Motion Detection Notify
        } else {
            mSwitchMotion.setChecked(false)
        }
        // Ring toggle on the bitmask: turning it on gives 0→1, 2→3 and 3 or 255→3. Turning it off
        // gives 1→0 and 3 or 255→2. The motion bit is kept, and values outside 0 to 3 and 255 are
        // left unchanged.
        mSwitchRing.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            if (ignoreCheckChange) {
                ignoreCheckChange = false
                return@setOnCheckedChangeListener
            }
            previousNotification = notification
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
            sendNotificationSetting(notification)
        }
        val scaleView = requireView()
            .findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
        // Maps scale positions to distances: 0→1, 1→5, 2→15. Negative positions are treated as 0.
        scaleView.setSetValueCallBack { value: Int ->
            var clamped = value
            if (clamped < 0) {
                clamped = 0
            }
            if (clamped > 2) {
                clamped = 2
            }
            if (clamped == 0) {
                pirDistance = 1
            } else if (value == 1) {
                pirDistance = 5
            } else if (value == 2) {
                pirDistance = 15
            }
            mZoneView.setPIRDistanceValue(pirDistance)
            updateTipText(pirDistance)
            mScrollView.requestDisallowInterceptTouchEvent(true)
            val mainNotifySwitch = requireView().findViewById<Switch>(R.id.main_notify_switch)
            // Picking a distance while detection is off turns the main switch on, which runs its
            // listener to redraw the zone and the tip.
            if (!mainNotifySwitch.isChecked()) {
                detectionOn = true
                mainNotifySwitch.setChecked(true)
            }
        }
        //移动联动开关
        mSwitchMotion.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            if (ignoreCheckChange) {
                ignoreCheckChange = false
                return@setOnCheckedChangeListener
            }
            previousNotification = notification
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
            sendNotificationSetting(notification)
        }

        //主开关
        val mainSwitch = requireView().findViewById<Switch>(R.id.main_notify_switch)
        mainSwitch.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            if (mDevice.status == 0 && startupDone) {
                val switchView1 = requireView().findViewById<Switch>(R.id.main_notify_switch)
                switchView1.setChecked(!isChecked)
                ToastUtils.show(activity, R.string.device_offline, Toast.LENGTH_SHORT)
                return@setOnCheckedChangeListener
            }
            mainNotifyOn = isChecked
            if (isChecked) {
                // Turning the main switch on with no distance chosen defaults to 15, the
                // lowest-sensitivity setting in updateTipText.
                if (pirDistance == 0) {
                    pirDistance = 15
                }
                val scaleView =
                    requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
                scaleView.setShowCursorCircle(true)
                mZoneView.refresh()
                mZoneView.setPIRDistanceValue(pirDistance)
                val scaleView1 =
                    requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
                scaleView1.setValue(pirDistance)
                updateTipText(pirDistance)
            } else {
                // Turning the main switch off also clears the detection switch, through that
                // switch's own listener, so the two cannot be left on alone.
                val detectionSwitch = requireView().findViewById<Switch>(R.id.detection_switch)
                detectionSwitch.setChecked(false)
                val scaleView =
                    requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
                scaleView.setShowCursorCircle(false)
                mZoneView.setPIRDistanceValue(0)
                mZoneView.refresh()
                updateTipText(0)
            }
        }
        //副开关
        val detectionSwitch = requireView().findViewById<Switch>(R.id.detection_switch)
        detectionSwitch.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            if (mDevice.status == 0 && startupDone) {
                val switchView = requireView().findViewById<Switch>(R.id.detection_switch)
                switchView.setChecked(!isChecked)
                ToastUtils.show(activity, R.string.device_offline, Toast.LENGTH_SHORT)
                return@setOnCheckedChangeListener
            }
            detectionOn = isChecked
            // The detection switch depends on the main switch: turning detection on while the main
            // switch is off turns the main switch on as well.
            if (!mainNotifyOn && isChecked) {
                detectionOn = true
                mainSwitch.setChecked(isChecked)
            }
        }
        //如果不是持有人,则关闭按钮
        if (!mDevice.isOwner) {
            val tipsTV = requireView().findViewById<TextView>(R.id.setting_tips)
            tipsTV.setVisibility(View.VISIBLE)
            mainSwitch.setEnabled(false)
            detectionSwitch.setEnabled(false)
            val scaleView =
                requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
            scaleView.setTouchable(false)
            mArcSeekBar.setTouchable(false)
        }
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
                // Keeps the scroll view from taking the drag while the arc is moving. Finishing
                // the drag gives the touch back to the scroll view.
                mScrollView.requestDisallowInterceptTouchEvent(true)
                // Only the label follows the drag. sensitivityValue changes only when the drag
                // ends, through applyArcProgress.
                uiHandler.post(Runnable { updateHumanContentText(progress) })
            }

            override fun onProgressActionUp(bubbleSeekBar: EBubbleSeekBar?, progress: Int, progressFloat: Float) {
                applyArcProgress(bubbleSeekBar!!.getProgress())
                mScrollView.requestDisallowInterceptTouchEvent(false)
            }

            override fun onProgressFinally(
                bubbleSeekBar: EBubbleSeekBar?,
                progress: Int,
                progressFloat: Float,
                fromUser: Boolean
            ) {
                applyArcProgress(bubbleSeekBar!!.getProgress())
                mScrollView.requestDisallowInterceptTouchEvent(false)
            }
        })
        var switchDetectionViews =
            requireView().findViewById<RelativeLayout>(R.id.switch_detection_views)
        switchDetectionViews.setOnClickListener(View.OnClickListener { v: View? -> openLiveView() })
        // Loads the stored state once here, and again on every onResume.
        refreshPirSettings()
        // Posted on delayHandler, so onDestroy cancels it if the view goes away first.
        delayHandler.postDelayed(Runnable { markStartupDone() }, 300)
    }

    /**
     * Sensitivity bands: below 27 is low, 27 to 38 is medium, and 39 or more is high. For example,
     * 30 shows the medium text.
     */
    private fun updateHumanContentText(progress: Int) {
        if (progress < 27) {
            human_content.setText(resources.getText(R.string.human_detection_content_l))
        } else if (progress >= 27 && progress < 39) {
            human_content.setText(resources.getText(R.string.human_detection_content_m))
        } else {
            human_content.setText(resources.getText(R.string.human_detection_content_h))
        }
    }

    private fun markStartupDone() {
        startupDone = true
    }

    /**
     * Sends only when the PIR bitmask or the sensitivity differs from the last known values.
     * savedSensitivity is updated before any reply arrives, while savedPir waits for a
     * set-property success.
     */
    private fun saveSettings() {
        computeValueToSet()
        DebugLog.logDebug(">>>valueToSet", "valueToSet=$valueToSet")
        if (savedPir != valueToSet || savedSensitivity != sensitivityValue) {
            ProgressDialogs.show(activity!!, R.string.loading)
            DeviceCommands.saveTwoIntProperties(
                mDevice.sn,
                "PIR",
                valueToSet,
                "nn_sens",
                sensitivityValue
            )
            savedSensitivity = sensitivityValue
            // The same values are sent again after 5 s unless a result broadcast with data clears
            // uiHandler before then.
            uiHandler.postDelayed(Runnable { resendSensitivity() }, 5000)
        }
    }

    private fun resendSensitivity() {
        DeviceCommands.saveTwoIntProperties(
            mDevice.sn,
            "PIR",
            valueToSet,
            "nn_sens",
            sensitivityValue
        )
    }

    /**
     * The request is sent after a 1 s delay, with the value captured when the switch changed. It
     * waits on delayHandler, which property results do not clear.
     */
    private fun sendNotificationSetting(notification: Int) {
        // The dialog appears at once. It is dismissed by onNotificationResult, or in the callback
        // when the fragment is gone.
        ProgressDialogs.show(activity, R.string.loading)
        delayHandler.postDelayed(
            Runnable { sendNotificationRequest(notification) },
            (1 * 1000).toLong()
        )
    }

    /**
     * If the fragment has no activity when the delay ends, nothing is sent and the dialog stays
     * up.
     */
    private fun sendNotificationRequest(notification: Int) {
        val activity = getActivity()
        if (activity != null) {
            ServerApi.getInstance().setNotification(
                activity,
                mDevice.sn,
                notification,
                object : ValueListener {
                    override fun onChange(errno: Int, result: Any?) {
                        // The listener may be called off the main thread, so the result is handled
                        // on the UI thread, unless the fragment has left by then.
                        activity.runOnUiThread(Runnable {
                            if (getActivity() == null) ProgressDialogs.dismiss() else onNotificationResult(
                                errno
                            )
                        })
                    }
                })
        }
    }

    /**
     * On success, the field's current notification value is broadcast with the serial number under
     * ACTION_SET_NOTIFICATION. This field can differ from the value this request carried if the
     * user toggled again within the delay.
     */
    private fun onNotificationResult(errno: Int) {
        ProgressDialogs.dismiss()
        if (errno == 0) {
            val intent = Intent("ACTION_SET_NOTIFICATION")
            intent.putExtra("sn", mDevice.sn)
            intent.putExtra("notification", notification)
            val context: Context = getActivity()!!
            context.sendBroadcast(intent)
            ToastUtils.show(getActivity(), R.string.device_set_success, Toast.LENGTH_LONG)
        } else {
            this.postNotificationFailed()
        }
    }

    /**
     * Rolls back to the value saved before the change. Both switches are reset here.
     * ignoreCheckChange keeps each reset from sending a new request.
     */
    private fun onNotificationFailed() {
        ProgressDialogs.dismiss()
        ignoreCheckChange = true
        notification = previousNotification
        // The motion switch is set from the motion bit, 2, 3 or 255, of the restored value.
        mSwitchMotion.setChecked(
            previousNotification == 2
                    || previousNotification == 3
                    || previousNotification == 255
        )
        ignoreCheckChange = true
        // The ring switch is set from the ring bit, 1, 3 or 255, of the restored value.
        mSwitchRing.setChecked(
            previousNotification == 1
                    || previousNotification == 3
                    || previousNotification == 255
        )
        ignoreCheckChange = false
        ToastUtils.show(activity, R.string.device_set_failed, Toast.LENGTH_LONG)
    }

    /**
     * The view work is posted to uiHandler so it runs on a later pass of the main loop. A result
     * broadcast with data can cancel it, because it clears uiHandler.
     */
    private fun postApplyPirViews() {
        uiHandler.post(Runnable { applyPirViews() })
    }

    /**
     * Decodes savedPir back onto the views, in the reverse of computeValueToSet. For example, 162
     * (0xA2) has 0x80 set, so detection is on. 162 | 48 = 178 ≠ 162, but 162 | 32 = 162, so the
     * distance is 5.
     */
    private fun applyPirViews() {
        var detectionSwitch = requireView().findViewById<Switch>(R.id.detection_switch)
        detectionSwitch.setChecked(false)
        if (savedPir > 0) {
            detectionSwitch = requireView().findViewById<Switch>(R.id.detection_switch)
            // The test (x or mask) == x is true only when every bit of the mask is already set in
            // x.
            if ((savedPir or 128) == savedPir) {
                DebugLog.logDebug("setUpdatePIRViewsDisplay", "包含0x80")
                detectionSwitch.setChecked(true)
            }

            //包含高
            if ((savedPir or 48) == savedPir) {
                pirDistance = 1
            } else if ((savedPir or 32) == savedPir) {
                pirDistance = 5
            } else if ((savedPir or 16) == savedPir) {
                pirDistance = 15
            }

            val mainSwitch = requireView().findViewById<Switch>(R.id.main_notify_switch)
            // Any nonzero savedPir turns the main switch on, even without bit 2. For example, 128
            // gives main on plus detection. The main listener then sets mainNotifyOn and fills in
            // a default distance if none was decoded.
            mainSwitch.setChecked(true)
            mZoneView.setPIRDistanceValue(pirDistance)
            var scaleView = requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(
                R.id.scale_view
            )
            scaleView.setMin(0)
            scaleView = requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(
                R.id.scale_view
            )
            scaleView.setMax(2)
            scaleView = requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(
                R.id.scale_view
            )
            scaleView.setValue(pirDistance)
        } else {
            pirDistance = 0
            val mainSwitch = requireView().findViewById<Switch>(R.id.main_notify_switch)
            mainSwitch.setChecked(false)
            val scaleView =
                requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
            scaleView.setShowCursorCircle(false)
            val detectionSwitch1 = requireView().findViewById<Switch>(R.id.detection_switch)
            detectionSwitch1.setChecked(false)
            mZoneView.setPIRDistanceValue(0)
            mZoneView.refresh()
        }
        updateTipText(pirDistance)
    }

    /**
     * Cancels pending delayed sends, resends and view posts before the receiver is unregistered.
     */
    override fun onDestroy() {
        super.onDestroy()
        uiHandler.removeCallbacksAndMessages(null)
        delayHandler.removeCallbacksAndMessages(null)
        activity!!.unregisterReceiver(receiver)
    }

    override fun onResume() {
        super.onResume()

        refreshPirSettings()
    }

    /**
     * Called at init, on every onResume, and when a device-update broadcast names this device. The
     * main switch is set again later by applyPirViews.
     */
    private fun refreshPirSettings() {
        // Falls back to the device's motionValue when no bitmask has been stored for this serial
        // number.
        savedPir = PreferenceUtils.getInt(
            activity, "DEVICE_PIR_" + mDevice.sn,
            mDevice.motionValue
        )
        durationCache = PreferenceUtils.getInt(
            activity!!,
            "DEVICE_PIR_DURATION_" + mDevice.sn, 0
        )
        pirDuration = durationCache
        valueToSet = savedPir

        // The sensitivity key is the PIR key with "nn_sens" appended. Its fallback is the current
        // savedSensitivity, which starts at 25.
        savedSensitivity =
            PreferenceUtils.getInt(activity!!, "DEVICE_PIR_" + mDevice.sn + "nn_sens", savedSensitivity)
        sensitivityValue = savedSensitivity
        var setArc = sensitivityValue
        // The arc only shows 15 to 50. A stored 10 shows as 15, while sensitivityValue stays 10
        // until the user releases the arc.
        if (setArc < 15) {
            setArc = 15
        } else if (setArc > 50) {
            setArc = 50
        }
        mArcSeekBar.setProgress(setArc)

        if (savedPir == 0) {
            motionValueCache = mDevice.motionValue
        }
        // mainNotifyOn is set here, before the posted applyPirViews, so computeValueToSet sees the
        // loaded state even if saving happens before the post runs.
        mainNotifyOn = savedPir != 0
        postApplyPirViews()
    }

    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Device-update broadcasts only reload state, and only for this device's serial
            // number. They carry no result to check.
            if (DoorbellApplication.updateDeviceInfoAction == intent.action) {
                val deviceSn = intent.getStringExtra("sn")
                if (!TextUtils.isEmpty(deviceSn) && mDevice.sn == deviceSn) {
                    refreshPirSettings()
                }
                return
            }

            val data = intent.getStringExtra("result")
            // Any property broadcast closes the loading dialog, even one without a result.
            ProgressDialogs.dismiss()
            if (!TextUtils.isEmpty(data)) {
                try {
                    val jsonData = JSONObject(data!!)
                    if (jsonData.has("cmd")) {
                        // A save-property reply sends the same PIR and sensitivity with
                        // setTwoIntProperties. The set-property reply that follows is the one that
                        // commits valueToSet to savedPir and to preferences.
                        if (jsonData.get("cmd") == "set-property") {
                            ProgressDialogs.dismiss()
                            // err_no 0 means success. Only then are the PIR bitmask and duration
                            // stored under the same keys that refreshPirSettings reads.
                            if (jsonData.getInt("err_no") == 0) {
                                savedPir = valueToSet
                                PreferenceUtils.putInt(
                                    activity!!,
                                    "DEVICE_PIR_" + mDevice.sn, valueToSet
                                )
                                PreferenceUtils.putInt(
                                    activity!!,
                                    "DEVICE_PIR_DURATION_" + mDevice.sn, pirDuration
                                )
                                ToastUtils.show(
                                    activity!!,
                                    R.string.device_set_success,
                                    1
                                )
                            } else {
                                ToastUtils.show(
                                    activity!!,
                                    R.string.device_set_failed,
                                    1
                                )
                            }
                        } else if (jsonData.get("cmd") == "save-property") {
                            DeviceCommands.setTwoIntProperties(
                                mDevice.sn,
                                "PIR",
                                valueToSet,
                                "nn_sens",
                                sensitivityValue
                            )
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // Runs for every result that carries data, even unparsable data. It cancels the
                // pending 5 s resend and any queued view updates.
                uiHandler.removeCallbacksAndMessages(null)
            }
        }
    }

    fun registerActionReceiver() {
        val actionFilter = IntentFilter()
        actionFilter.addAction(DoorbellApplication.savePropertyAction)
        actionFilter.addAction(DoorbellApplication.setPropertyAction)
        actionFilter.addAction(DoorbellApplication.updateDeviceInfoAction)
        // The receiver is registered as not exported (below TIRAMISU through ContextCompat), so
        // only this app can deliver these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity!!.registerReceiver(
                receiver, actionFilter,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            ContextCompat.registerReceiver(activity!!, receiver, actionFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    fun postNotificationFailed() {
        // The failure callback may arrive off the main thread, so the rollback is moved onto the
        // UI thread. The !! throws if the fragment has already left its activity.
        activity!!
            .runOnUiThread(Runnable { this.onNotificationFailed() })
    }

    /**
     * Opens the two-detection live view for the same device. It is reached by tapping the
     * detection row.
     */
    fun openLiveView() {
        val intent = Intent()
        intent.setClass(activity!!, LiveViewForTwoDetection::class.java)
        intent.putExtra("DEVICE_EXTRA", mDevice)
        startActivity(intent)
    }

    // Switching the sensitivity on also turns on detection and the main switch
    fun applyArcProgress(progress: Int) {
        // Checking the detection switch here runs its listener, which may already turn the main
        // switch on. The check below covers a main switch that is still off.
        val detectionSwitch = requireView().findViewById<Switch>(R.id.detection_switch)
        if (!detectionSwitch.isChecked()) {
            detectionSwitch.setChecked(true)
        }
        if (!mainNotifyOn && detectionOn) {
            detectionOn = true
            val mainSwitch = requireView().findViewById<Switch>(R.id.main_notify_switch)
            mainSwitch.setChecked(true)
        }
        // The released arc position becomes the sensitivity that saveSettings compares with
        // savedSensitivity and sends.
        sensitivityValue = progress
    }

    // PIR value: 2 = main switch on, 0x10/0x20/0x30 = distance, 0x80 = detection switch on
    fun computeValueToSet() {
        // Worked examples: main on with distance 5 and detection on gives 2|32|128 = 162. Main off
        // with detection on gives 128. Any distance other than 5 or 15, including 1, packs as 48.
        var oldPir = 0
        val motion = if (mainNotifyOn) {
            oldPir = oldPir or 2
            if (pirDistance == 5) {
                32
            } else if (pirDistance == 15) {
                16
            } else {
                48
            }
        } else {
            0
        }
        val detection = run {
            val detectionSwitch = requireView().findViewById<Switch>(R.id.detection_switch)
            detectionSwitch.isChecked
        }
        // detectionOn is read back from the switch, so it matches the bit that was just packed.
        detectionOn = detection
        if (detection) {
            oldPir = oldPir or 128
        }
        valueToSet = oldPir or motion
    }

    /**
     * Takes the distance values 1, 5 and 15 as high, medium and low sensitivity. Any other value,
     * including 0, shows the closed text.
     */
    fun updateTipText(pirDistance: Int) {
        when (pirDistance) {
            1 -> {
                mTipsTV.setText(R.string.param_pir_high_new)
            }

            5 -> {
                mTipsTV.setText(R.string.param_pir_medium_new)
            }

            15 -> {
                mTipsTV.setText(R.string.param_pir_low_new)
            }

            else -> {
                mTipsTV.setText(R.string.param_pir_close)
            }
        }
    }

    companion object
}

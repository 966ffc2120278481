/*
 * Lets the user set a doorbell's PIR motion range, motion alerts and sensitivity, plus its motion
 * notification code. setupView reads the device from the activity intent and the stored PIR
 * bitmask and sensitivity from preferences, then wires the listeners. updatePirViews then decodes
 * the bitmask into the switches and the distance scale. Saving goes through the SaveAction:
 * computePirValue encodes the current state, and it is sent only when it differs from the
 * baseline. The savePropertyAction receiver adopts and stores the value when err_no is 0, while
 * each notification toggle is sent to the server a second later and rolled back on failure.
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
import app.util.DebugLog
import app.util.PreferenceUtils
import app.util.ScreenUtils

import com.dravivia.garmelix.R
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.activity.DeviceSettingActivity
import com.garmelix.doorbell.bean.Device
import com.garmelix.doorbell.widget.ProgressDialogs
import com.garmelix.doorbell.widget.SectorZoneView.MotionDetectionZoneViewByDistanceForDoorbell
import com.garmelix.doorbell.widget.ToastUtils
import com.garmelix.doorbell.widget.VerticalScaleViewByDistanceForPicDoorbell
import com.garmelix.doorbell.widget.mode.ArcSeekBar

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds two separate save paths: the PIR bitmask and sensitivity go to the device through
 * DeviceCommands, and the notification code goes to the server through ServerApi, each with its
 * own Handler so one reply does not cancel the other's pending work.
 */
class SetPIRForHumanDetectionTriangleBostonNewTypeFrag2 : Fragment() {
    lateinit var mSwitchMotion: Switch
    lateinit var mMotionSettingViews: RelativeLayout
    lateinit var mScrollView: ScrollView
    lateinit var mArcSeekBar: ArcSeekBar
    lateinit var mActionViews: LinearLayout
    lateinit var seekBarTx: TextView
    lateinit var mTipsTV: TextView
    lateinit var mDetectLevel1Tv: TextView
    lateinit var mZoneView: MotionDetectionZoneViewByDistanceForDoorbell

    lateinit var mDevice: Device

    /**
     * Mirrors main_notify_switch; when false, computePirValue yields 0.
     */
    private var mMotionEnabled = false
    /**
     * Set by the detection switch; adds 0x80 to the encoded value.
     */
    private var mNotifyEnabled = false
    /**
     * Baseline PIR bitmask, read from preferences and replaced only after the device reports
     * success; sendPirSetting compares against it.
     */
    private var mPirMode = 0
    private var mValueToSet = 0
    private var mSavedMotionValue = 0
    private var mStoredPirValue = 0
    private var mDuration = 0
    /**
     * Range used by the scale, zone view and tips: 1, 5 or 15, or 0 when none is known.
     */
    private var mDistance = 0
    /**
     * Notification code; the switch shows 2, 3 and 255 as on.
     */
    private var mNotification = 0
    /**
     * Value before the last toggle, restored by restoreSwitchAfterFailure.
     */
    private var mPreviousNotification = 0
    private var mPirEnabled = true
    /**
     * Carries only the delayed notification request; the callback returns false, so posted
     * runnables still run.
     */
    private var mHandler = Handler { false }
    /**
     * Carries only the five-second PIR resend.
     */
    private val mDelayHandler = Handler()
    private var mSensitivity = 25      // 灵敏度
    /**
     * Sensitivity the device last accepted; together with mPirMode it decides whether a save sends
     * anything.
     */
    private var mSavedSensitivity = 25
    /**
     * Set before a programmatic rollback so the switch listener skips one change instead of
     * sending it again.
     */
    private var mIgnoreSwitchChange = false
    private var mReceiver = SetPropertyBroadcastReceiver()

    fun getNotification(): Int {
        return mNotification
    }

    /**
     * Returns the candidate value, not mPirMode, so after a successful reply the receiver adopts
     * what was sent.
     */
    fun getPirValue(): Int {
        return mValueToSet
    }

    fun getDuration(): Int {
        return mDuration
    }

    fun getSensitivity(): Int {
        return mSensitivity
    }

    // The settings page saves through this action
    fun getSaveAction() = callback
    val callback = DeviceSettingActivity.SaveAction { sendPirSetting() }

    /**
     * Runs after onCreateView, so the lateinit views are bound and view is non-null; setupView
     * goes first because updatePirViews changes switches whose listeners it attaches.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupView()
        updatePirViews()
    }

    private fun setupView() {
        // Throws if the extra is missing or is not a Device; initPirState needs mDevice.sn.
        mDevice = activity!!.intent.getParcelableExtra<Parcelable>("DEVICE_EXTRA") as Device
        initPirState()

        if (!mDevice.isHasPir) {
            mMotionSettingViews.visibility = View.GONE
        }

        // Both sizes come from screenSize[0]: 40% of it for the width and 80% for the height, e.g.
        // 1080 gives 432 by 864.
        val screenSize = ScreenUtils.getScreenSize(activity)
        val rlLayoutParams = mZoneView.layoutParams as RelativeLayout.LayoutParams
        rlLayoutParams.width = (screenSize[0] * 0.4).toInt()
        rlLayoutParams.height = (screenSize[0] * 0.8).toInt()
        mZoneView.layoutParams = rlLayoutParams

        if (mDevice.isHasRingButton) {
        }

        registerReceiver()

        mNotification = mDevice.notification
        // Set before the listener below is attached, so showing the stored value does not start a
        // server request.
        mSwitchMotion.isChecked = mNotification == 2 || mNotification == 3 || mNotification == 255


        // Integer multiply then divide leaves the value unchanged, e.g. 25 gives 25.
        val progressSeekBar = mSavedSensitivity * 100 / 100
        mArcSeekBar.progress = progressSeekBar
        seekBarTx.text = "" + progressSeekBar


        // Scale positions 0, 1 and 2 map to ranges 1, 5 and 15; values below 0 also give 1, and
        // values above 2 leave mDistance unchanged.
        view!!.findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
            .setSetValueCallBack { value ->
                if (value.coerceIn(0, 2) == 0) {
                    mDistance = 1
                } else if (value == 1) {
                    mDistance = 5
                } else if (value == 2) {
                    mDistance = 15
                }
                mZoneView.setPIRDistanceValue(mDistance)
                updateTipsText(mDistance)
                //这里加滑动协调，点击控制灵敏性时禁止scrollview滑动
                mScrollView.requestDisallowInterceptTouchEvent(true)
                // Moving the scale turns PIR on; checking the main switch runs its listener, which
                // sets mMotionEnabled.
                if (!view!!.findViewById<Switch>(R.id.main_notify_switch).isChecked) {
                    mNotifyEnabled = true
                    view!!.findViewById<Switch>(R.id.main_notify_switch).isChecked = true
                }
            }

        // For codes 0 to 3, turning on sets the 2 bit and turning off clears it (0→2, 1→3, 2→0,
        // 3→1); 255 becomes 3 when on and 1 when off; any other code is sent unchanged.
        mSwitchMotion.setOnCheckedChangeListener { _, isChecked ->
            if (mIgnoreSwitchChange) {
                mIgnoreSwitchChange = false
                return@setOnCheckedChangeListener
            }

            // Saved before the change so a failed request can roll back.
            mPreviousNotification = mNotification

            if (isChecked) {
                if (mNotification == 0) {
                    mNotification = 2
                } else if (mNotification == 1) {
                    mNotification = 3
                } else if (mNotification == 2) {
                    mNotification = 2
                } else if (mNotification == 255) {
                    mNotification = 3
                } else if (mNotification == 3) {
                    mNotification = 3
                }
            } else {
                if (mNotification == 0) {
                    mNotification = 0
                } else if (mNotification == 1) {
                    mNotification = 1
                } else if (mNotification == 2) {
                    mNotification = 0
                } else if (mNotification == 255) {
                    mNotification = 1
                } else if (mNotification == 3) {
                    mNotification = 1
                }
            }
            scheduleNotificationSend(mNotification)
        }

        // If no range is known, turning on picks 15. Turning off only hides the range and keeps
        // mDistance, but computePirValue then yields 0.
        view!!.findViewById<Switch>(R.id.main_notify_switch).setOnCheckedChangeListener { _, isChecked ->
            mMotionEnabled = isChecked
            if (isChecked) {
                if (mDistance == 0) {
                    mDistance = 15
                }
                view!!.findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
                    .setShowCursorCircle(true)
                mZoneView.refresh()
                mZoneView.setPIRDistanceValue(mDistance)
                view!!.findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
                    .setValue(mDistance)
            } else {
                view!!.findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
                    .setShowCursorCircle(false)
                mZoneView.setPIRDistanceValue(0)
                mZoneView.refresh()
                updateTipsText(0)
            }
        }
        // Enabling alerts while the main switch is off turns the main switch on as well.
        view!!.findViewById<Switch>(R.id.detection_switch).setOnCheckedChangeListener { _, isChecked ->
            mNotifyEnabled = isChecked
            if (!mMotionEnabled && isChecked) {
                mNotifyEnabled = true
                view!!.findViewById<Switch>(R.id.main_notify_switch).isChecked = isChecked
            }
        }

        // Non-owners see the tips text and cannot change the PIR switches, scale or sensitivity;
        // the notification switch stays enabled.
        if (!mDevice.isOwner) {
            view!!.findViewById<TextView>(R.id.setting_tips).visibility = View.VISIBLE
            view!!.findViewById<Switch>(R.id.main_notify_switch).isEnabled = false
            view!!.findViewById<Switch>(R.id.detection_switch).isEnabled = false

            view!!.findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
                .setTouchable(false)
            mArcSeekBar.setTouchable(false)
        }

        if (mPirMode == 0) {
            mSavedMotionValue = mDevice.motionValue
        }

        // This follows the main switch, whose listener keeps it in step when updatePirViews
        // checks it.
        mMotionEnabled = view!!.findViewById<Switch>(R.id.main_notify_switch).isChecked

        //灵敏度改变的监听
        mArcSeekBar.setOnProgressChangeListener(object : ArcSeekBar.OnProgressChangeListener {
            // Records the starting progress, so a touch without dragging still counts as a change.
            override fun onStartTrackingTouch(arcSeekBar: ArcSeekBar) {
                //scrollview不能截取Seekbar的触摸事件
                setSensitivity(arcSeekBar.progress)
                mScrollView.requestDisallowInterceptTouchEvent(true)
            }

            // Only updates the label; the value is committed in onStopTrackingTouch.
            override fun onProgressChanged(
                arcSeekBar: ArcSeekBar,
                progress: Int,
                isUser: Boolean
            ) {
                mScrollView.requestDisallowInterceptTouchEvent(true)
                seekBarTx.text = "" + arcSeekBar.progress
            }

            override fun onStopTrackingTouch(arcSeekBar: ArcSeekBar) {
                setSensitivity(arcSeekBar.progress)
                //scrollview恢复截取Seekbar的触摸事件
                mScrollView.requestDisallowInterceptTouchEvent(false)
            }
        })
    }

    /**
     * 从本地存储读取 PIR 设置
     */
    private fun initPirState() {
        // Fallback when no PIR value is stored: motionValue 4, 3, 2, 1 map to 1, 5, 10, 15, which
        // are then shifted left 8 bits. E.g. motionValue 3 gives 5 shl 8 = 1280 (0x500), which has
        // none of the low bits updatePirViews tests, so the screen starts with no range set.
        val pirDistance =
            if (mDevice.motionValue == 4) 1
            else if (mDevice.motionValue == 3) 5
            else if (mDevice.motionValue == 2)  10
            else if (mDevice.motionValue == 1)  15
            else 0
        mPirMode = PreferenceUtils.getInt(activity, "DEVICE_PIR_" + mDevice.sn, pirDistance shl 8)
        // Duration is only read here and written back unchanged on a successful save.
        mDuration = PreferenceUtils.getInt(activity!!, "DEVICE_PIR_DURATION_" + mDevice.sn, 0)
        mStoredPirValue = mDuration
        mValueToSet = mPirMode
        mSavedSensitivity = PreferenceUtils.getInt(
            activity!!,
            "DEVICE_PIR_" + mDevice.sn + "nn_sens",
            mSavedSensitivity
        )
        mSensitivity = mSavedSensitivity
    }

    /**
     * Encodes the screen state as a bitmask: 0x2 marks PIR on, 0x20 is range 5, 0x10 is range 15,
     * both bits (0x30) stand for any other range, and 0x80 marks alerts. E.g. range 5 with alerts
     * gives 0x2+0x20+0x80 = 0xA2 (162), and range 1 without alerts gives 0x32 (50).
     */
    fun computePirValue() {
        if (mMotionEnabled) {
            val notifyEnabledFlag = if (mNotifyEnabled) 0x80 else 0
            val distanceFlag = if (mDistance == 5) 0x20 else if (mDistance == 15) 0x10 else 0x30
            mValueToSet = (0x2 + distanceFlag + notifyEnabledFlag)
        } else {
            mValueToSet = 0
        }
    }

    /**
     * Reverses computePirValue: a bit counts as present when OR-ing it in leaves the value
     * unchanged. The 0x30 test must come before the single-bit tests, or range 1 would read as 5.
     * E.g. 0xA2 checks the detection switch, gives range 5 and calls setPirOn.
     */
    private fun updatePirViews() {
        if (mPirMode or (1 shl 7) == mPirMode) {
            DebugLog.logDebug("setUpdatePIRViewsDisplay", "包含0x80")
            // Its listener runs and may turn the main switch on, which sets mDistance to 15 while
            // it is still 0; the decoding below overwrites that when a range bit is present.
            view!!.findViewById<Switch>(R.id.detection_switch).isChecked = true
        }

        if (mPirMode or (1 shl 5) or (1 shl 4) == mPirMode) {
            mDistance = 1
        } else if (mPirMode or (1 shl 5) == mPirMode) {
            mDistance = 5
        } else if (mPirMode or (1 shl 4) == mPirMode) {
            mDistance = 15
        }
        // When the state changes, the main switch listener runs and syncs mMotionEnabled and the
        // scale cursor.
        view!!.findViewById<Switch>(R.id.main_notify_switch).isChecked = (mDistance != 0)

        // Bit 1 is tested first, so it wins when both bit 1 and bit 0 are set.
        if (mPirMode or (1 shl 1) == mPirMode) {
            setPirOn()
            mPirEnabled = true
        } else if (mPirMode or (1 shl 0) == mPirMode) {
            setPirOff()
            mPirEnabled = false
        }

        mZoneView.setPIRDistanceValue(mDistance)

        // Scale spans positions 0 to 2, matching the three ranges in its callback.
        view!!.findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view).setMin(0)
        view!!.findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view).setMax(2)
        view!!.findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
            .setValue(mDistance)
        if (mDistance == 0) {
            view!!.findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
                .setShowCursorCircle(false)
        }
        updateTipsText(mDistance)
    }


    /**
     * Handles the device's reply to saveTwoIntProperties. A missing or empty result only dismisses
     * the dialog and keeps the resend pending; unparsable JSON leaves errno at -1 and reports
     * failure.
     */
    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val json = intent.getStringExtra("result")
            ProgressDialogs.dismiss()
            if (!TextUtils.isEmpty(json)) {
                var errno = -1
                try {
                    // Throws JSONException when err_no is absent, leaving errno at -1.
                    errno = JSONObject(json).getInt("err_no")
                    if (errno == 0) {
                        // The new values become the baseline only after the device accepts them,
                        // so a failed save is sent again on the next save.
                        setPirMode(getPirValue())
                        mSavedSensitivity = mSensitivity
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // This cancels the five-second resend. A pending notification send waits on
                // mHandler and is kept.
                mDelayHandler.removeCallbacksAndMessages(null)
                // On success the bitmask and duration are stored under the device serial, so
                // initPirState shows them next time, and both properties are also applied with
                // setTwoIntProperties.
                if (errno == 0) {
                    PreferenceUtils.putInt(
                        activity!!,
                        "DEVICE_PIR_" + mDevice.sn,
                        getPirValue()
                    )
                    PreferenceUtils.putInt(
                        activity!!,
                        "DEVICE_PIR_DURATION_" + mDevice.sn,
                        getDuration()
                    )
                    //灵敏度赋值
                    DeviceCommands.setTwoIntProperties(
                        mDevice.sn,
                        "PIR",
                        getPirValue(),
                        "nn_sens",
                        getSensitivity()
                    )
                    ToastUtils.showToast(activity!!, R.string.device_set_success, Toast.LENGTH_LONG)
                } else {
                    ToastUtils.showToast(activity!!, R.string.device_set_failed, Toast.LENGTH_LONG)
                }
            }
        }
    }

    /**
     * Sends nothing and shows no dialog when neither the bitmask nor the sensitivity changed.
     * Otherwise the same request is repeated once after five seconds unless a reply cancels it
     * first.
     */
    private fun sendPirSetting() {
        computePirValue()
        DebugLog.logDebug(">>>valueToSet", "valueToSet=$mValueToSet")
        if (mPirMode != mValueToSet || mSavedSensitivity != mSensitivity) {
            ProgressDialogs.show(activity!!, R.string.loading)
            //灵敏度赋值
            DeviceCommands.saveTwoIntProperties(
                mDevice.sn,
                "PIR",
                mValueToSet,
                "nn_sens",
                mSensitivity
            )
            //5秒后再发送一次
            mDelayHandler.postDelayed({ this.resendPirSetting() }, 5000L)
        }
    }

    /**
     * Sends the fields as they are when it runs, not as they were when it was scheduled.
     */
    private fun resendPirSetting() {
        //灵敏度赋值
        DeviceCommands.saveTwoIntProperties(
            mDevice.sn,
            "PIR",
            mValueToSet,
            "nn_sens",
            mSensitivity
        )
    }

    /**
     * Drops both handlers' pending work so no request fires after the fragment is gone, and
     * unregisters the receiver added in setupView.
     */
    override fun onDestroy() {
        super.onDestroy()
        mDelayHandler.removeCallbacksAndMessages(null)
        mHandler.removeCallbacksAndMessages(null)
        activity!!.unregisterReceiver(mReceiver)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent, so the root's layout parameters from the layout file are not
        // applied.
        val view = inflater.inflate(R.layout.frag_set_pir_for_human_detection_triangle_boston_type_new2, null)
        mSwitchMotion = view.findViewById(R.id.main_notify_motion)
        mMotionSettingViews = view.findViewById(R.id.motion_setting_views)
        mDetectLevel1Tv = view.findViewById(R.id.main_notify_motion_divider)
        mScrollView = view.findViewById(R.id.main_scroll)
        mArcSeekBar = view.findViewById(R.id.arc_seek_bar)
        mActionViews = view.findViewById(R.id.action_views)
        seekBarTx = view.findViewById(R.id.seek_bar_tx)
        mTipsTV = view.findViewById(R.id.detect_level_1_tv)
        mZoneView = view.findViewById(R.id.zone_view)
        return view
    }

    /**
     * Touching sensitivity implies alerts: checking the detection switch runs its listener, which
     * turns the main switch on if needed. The parameter shadows the field, hence
     * this.mSensitivity.
     */
    fun setSensitivity(mSensitivity: Int) {
        if (!view!!.findViewById<Switch>(R.id.detection_switch).isChecked) {
            view!!.findViewById<Switch>(R.id.detection_switch).isChecked = true
        }
        if (!mMotionEnabled && mNotifyEnabled) {
            mNotifyEnabled = true
            view!!.findViewById<Switch>(R.id.main_notify_switch).isChecked = true
        }
        this.mSensitivity = mSensitivity  //get the parameters value
    }

    fun setPirMode(pirMode: Int) {
        mPirMode = pirMode
    }

    fun setPirOn() {
    }

    fun setPirOff() {
    }

    /**
     * Takes a range, not a scale position; any value other than 1, 5 or 15, including 0, shows the
     * closed text.
     */
    fun updateTipsText(i: Int) {
        when (i) {
            1 -> mTipsTV.setText(R.string.param_pir_high_new)
            5 -> mTipsTV.setText(R.string.param_pir_medium_new)
            15 -> mTipsTV.setText(R.string.param_pir_low_new)
            else -> mTipsTV.setText(R.string.param_pir_close)
        }
    }

    /**
     * Setting mIgnoreSwitchChange first makes the listener skip the programmatic change, so the
     * rollback is not sent again.
     */
    fun restoreSwitchAfterFailure() {
        activity?.runOnUiThread {
            ProgressDialogs.dismiss()
            mIgnoreSwitchChange = true
            mNotification = mPreviousNotification
            val notification = mPreviousNotification
            mSwitchMotion.isChecked =
                notification == 2 || notification == 3 || notification == 255
            ToastUtils.showToast(activity, R.string.device_set_failed, Toast.LENGTH_LONG)
        }
    }

    /**
     * The progress dialog shows now and is dismissed when the reply arrives.
     */
    private fun scheduleNotificationSend(newValue: Int) {
        ProgressDialogs.show(activity, R.string.loading)
        // The request goes out one second later on mHandler, which a PIR reply does not clear.
        mHandler.postDelayed({ sendNotificationRequest(newValue) }, 1000L)
    }

    private fun sendNotificationRequest(newValue: Int) {
        val currentActivity = activity
        // Skips the request when the fragment is no longer attached.
        if (currentActivity == null) {
            return
        }
        ServerApi.getInstance().updateNotification(currentActivity, mDevice.sn, newValue, object : ValueListener {
            override fun onChange(code: Int, result: Any?) {
                currentActivity.runOnUiThread {
                    // The fragment may have detached while the request was pending.
                    if (activity == null) return@runOnUiThread
                    ProgressDialogs.dismiss()
                    // Success is announced with ACTION_SET_NOTIFICATION carrying the serial and
                    // the new code; any other code rolls the switch back.
                    if (code == 0) {
                        val broadcast = Intent("ACTION_SET_NOTIFICATION")
                        broadcast.putExtra("sn", mDevice.sn)
                        broadcast.putExtra("notification", getNotification())
                        activity!!.sendBroadcast(broadcast)
                        ToastUtils.showToast(activity, R.string.device_set_success, Toast.LENGTH_LONG)
                    } else {
                        restoreSwitchAfterFailure()
                    }
                }
            }
        })
    }


    fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(DoorbellApplication.savePropertyAction)
        // The receiver is registered as not exported (below API 33 through ContextCompat).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity!!.registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ContextCompat.registerReceiver(activity!!, mReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    companion object
}

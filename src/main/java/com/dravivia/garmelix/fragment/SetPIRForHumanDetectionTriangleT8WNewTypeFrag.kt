/*
 * Shows and edits a device's motion (PIR) detection, human-detection and notification settings.
 * After the view exists, initView binds every listener, and initData loads the stored PIR value
 * and sensitivity, which setUpdatePIRViewsDisplay copies into the switches, scale view and zone
 * view. Ring and motion notification toggles are sent to the server at once through
 * setNotificationDevice, and setNotificationFail puts the switches back if that fails. PIR and
 * sensitivity edits are only collected when the host activity's right-button callback runs, which
 * packs them into valueToSet and sends a save command. A broadcast receiver handles the command
 * results and device-info updates, and the flags isSetRingByCode, isMoveSwitch and isChange keep
 * changes made by code apart from changes made by the user.
 */
package com.dravivia.garmelix.fragment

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
import android.widget.ScrollView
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
import com.dravivia.garmelix.widget.EBubbleSeekBar
import com.dravivia.garmelix.widget.ProgressDialog
import com.dravivia.garmelix.widget.SectorZoneView.MotionDetectionZoneViewByDistanceForDoorbell
import com.dravivia.garmelix.widget.VerticalScaleViewByDistanceForPicDoorbell
import com.dravivia.onlinehelp.net.CommonResult
import com.dravivia.onlinehelp.net.RequestCallBack
import com.dravivia.onlinehelp.net.RequestManager

import org.json.JSONException
import org.json.JSONObject

/**
 * The host activity's intent must carry a Device parcelable under
 * DoorbellApplication.DEVICE_EXTRA, or initView throws on the non-null assertion.
 */
class SetPIRForHumanDetectionTriangleT8WNewTypeFrag : Fragment() {
    lateinit var mScrollView: ScrollView
    lateinit var mZoneView: MotionDetectionZoneViewByDistanceForDoorbell//扇形区域的view
    /**
     * Stays false during the first setup and becomes true 300 ms after initView, so the offline
     * revert-and-toast in the switch listeners does not block the initial state that code applies.
     */
    var isChange = false

    lateinit var mArcSeekBar: EBubbleSeekBar

    lateinit var mTipsTV: TextView

    lateinit var mDevice: Device
    /**
     * Distance code shared by the scale view, zone view and tips text: scale index 0, 1 and 2 map
     * to 1, 5 and 15, and 0 means PIR is off.
     */
    var valueToActionViews = 0
    lateinit var mSwitchRing: Switch //响铃
    lateinit var mSwitchMotion: Switch
    lateinit var actionViews: LinearLayout
    lateinit var ringDividerTx: TextView
    lateinit var ringLayout: LinearLayout
    lateinit var mMotionSettingViews: RelativeLayout
    lateinit var notifyMotionDivider: TextView//Motion下的分条线
    /**
     * Sensitivity that was last loaded or sent. mRightBtnClick compares it with seekbarValus to
     * detect an unsent sensitivity change. It is 25 when nothing is stored.
     */
    var proseekbarValus = 25
    var valueBeforeClosed = 0 //关闭PIR按钮之前的值
    /**
     * Notification code: 0 none, 1 ring only, 2 motion only, 3 both. 0xFF checks both switches and
     * is turned into 3, 2 or 1 on the next toggle.
     */
    var notification = 0
    /**
     * Holds the code from before the latest toggle so setNotificationFail can restore both the
     * field and the switches.
     */
    var notificationBeforeChange = 0
    /**
     * When true, the next ring or motion listener call clears the flag and returns without sending
     * a request. Code sets it before it changes those switches itself.
     */
    var isSetRingByCode = false

    /**
     * Mirrors main_notify_switch. getDeviceSwitchState reads it to decide whether PIR bits go into
     * valueToSet.
     */
    var isMoveSwitch = false//pir
    /**
     * Mirrors detection_switch. When true, getDeviceSwitchState adds 128 to valueToSet.
     */
    var isDetectionSwitch = false//imageDetection

    /**
     * Runs the delayed notification request and the 5 s save resend. It is cleared when a property
     * result arrives and in onDestroy.
     */
    private val mHandler = Handler()//用于执行命令5秒延时的handler
    /**
     * Packed PIR value: distance bits (48, 32 or 16), plus 2 when PIR is on, plus 128 for
     * detection. For example, PIR on at scale index 1 with detection on gives 32 + 2 + 128 = 162.
     */
    var valueToSet = 0
    /**
     * Last PIR value confirmed for the device. It is loaded in initData and replaced only when a
     * set-property result reports err_no 0.
     */
    var mOriginalPIR = 0
    var mOriginalPIRDuration = 0
    var mPIRDurationToSet = 0

    var isPictureNotify = true
    var handler = Handler { false }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent, so the XML root's layout_ attributes are not applied to it.
        val view = inflater.inflate(R.layout.frag_set_pir_for_human_detection_triangle_t8w_new_type, null)
        mSwitchRing = view.findViewById(R.id.main_notify_door)
        mSwitchMotion = view.findViewById(R.id.main_notify_motion)
        mMotionSettingViews = view.findViewById(R.id.motion_setting_views)
        notifyMotionDivider = view.findViewById(R.id.main_notify_motion_divider)
        ringDividerTx = view.findViewById(R.id.ring_divider_tx)
        ringLayout = view.findViewById(R.id.ring_layout)
        mScrollView = view.findViewById(R.id.main_scroll)
        mArcSeekBar = view.findViewById(R.id.arc_seek_bar)
        actionViews = view.findViewById(R.id.action_views)
        mTipsTV = view.findViewById(R.id.detect_level_1_tv)
        mZoneView = view.findViewById(R.id.zone_view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView needs the activity's intent and requireView(), so it runs here rather than in
        // onCreateView.
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Reloads the stored values each time the fragment resumes. Because initView also calls
        // initData, the first display loads twice.
        initData()
    }


    private fun initView() {
        val activity = activity!!
        mDevice = activity.intent.getParcelableExtra(DoorbellApplication.DEVICE_EXTRA)!!

        if (!mDevice.isHasPir) {
            mMotionSettingViews.visibility = View.GONE
        }

        // Status 0 is handled as offline here. The scale view shows its offline state, the seek
        // bar is locked below, and the PIR switches revert with a toast once isChange is true.
        if (mDevice.status == 0) {
            //移动侦测设置--状态
            requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
                .setDeviceOffline(true)
        }

        //自适应屏幕尺寸
        val arr = DensityUtils.getScreenSize(activity)
        // The zone view is sized from the first entry returned by DensityUtils.getScreenSize: 40%
        // of it for width and 80% for height, so 1080 gives 432 by 864.
        var Wight: RelativeLayout.LayoutParams = mZoneView.layoutParams as RelativeLayout.LayoutParams
        Wight.width = (arr[0] * 0.4).toInt()
        Wight.height = (arr[0] * 0.8).toInt()
        mZoneView.layoutParams = Wight

        if (!mDevice.isHasRingButton) {
            ringDividerTx.visibility = View.GONE
            ringLayout.visibility = View.GONE
        }

        // Registered before any request can be sent, so the results of commands issued from this
        // screen can reach the receiver.
        registerReceiver()

        notification = mDevice.notification
        // For example, notification 1 checks only ring, 2 checks only motion, and 3 or 0xFF checks
        // both.
        mSwitchRing.isChecked = notification == 1 || notification == 3 || notification == 0xFF
        mSwitchMotion.isChecked = notification == 2 || notification == 3 || notification == 0xFF
        // Switches the ring part while keeping the motion part. On: 0→1, 2→3, 3 or 0xFF→3, and 1
        // is unchanged. Off: 1→0, 3 or 0xFF→2, and 0 or 2 is unchanged.
        mSwitchRing.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isSetRingByCode) {
                isSetRingByCode = false
                return@setOnCheckedChangeListener
            }
            notificationBeforeChange = notification
            if (isChecked) {
                if (notification == 0) {
                    notification = 1
                } else if (notification != 1) {
                    if (notification == 2) {
                        notification = 3
                    } else if (notification == 0xFF || notification == 3) {
                        notification = 3
                    }
                }
            } else if (notification == 0) {
                notification = 0
            } else if (notification == 1) {
                notification = 0
            } else if (notification == 2) {
                notification = 2
            } else if (notification == 0xFF || notification == 3) {
                notification = 2
            }

            // The new code is sent even when it did not change. The field already holds the new
            // value, and only a failure restores the old one.
            setNotificationDevice(notification)
        }

        //移动侦测设置--scaleView
        requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
            .setSetValueCallBack(object :
                VerticalScaleViewByDistanceForPicDoorbell.getSetValue {
                // Clamps the scale index to 0..2, then maps it to the distance code used by the
                // zone view and tips text.
                override fun getValue(value: Int) {
                    var clampedValue: Int = value
                    if (clampedValue < 0) {
                        clampedValue = 0
                    }
                    if (clampedValue > 2) {
                        clampedValue = 2
                    }
                    if (clampedValue == 0) {
                        valueToActionViews = 1
                    } else if (value == 1) {
                        valueToActionViews = 5
                    } else if (value == 2) {
                        valueToActionViews = 15
                    }

                    requireView().findViewById<MotionDetectionZoneViewByDistanceForDoorbell>(R.id.zone_view)
                        .setPIRDistanceValue(valueToActionViews)
                    updateTipsTextView(valueToActionViews)
                    //移动侦测设置--开启状态
                    mScrollView.requestDisallowInterceptTouchEvent(true)
                    if (!requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked) {
                        // Moving the scale turns PIR on if it is off. Setting the switch runs its
                        // listener, which redraws the views with the chosen distance.
                        isMoveSwitch = true
                        requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = true
                    }
                }
            })


        // The motion counterpart of the ring listener. On: 0→2, 1→3, 3 or 0xFF→3. Off: 2→0, 3 or
        // 0xFF→1, and 0 or 1 is unchanged.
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
                } else if (notification == 0xFF || notification == 3) {
                    notification = 3
                }
            } else if (notification == 0) {
                notification = 0
            } else if (notification == 1) {
                notification = 1
            } else if (notification == 2) {
                notification = 0
            } else if (notification == 0xFF || notification == 3) {
                notification = 1
            }
            setNotificationDevice(notification)
        }

        requireView().findViewById<Switch>(R.id.main_notify_switch)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (mDevice.status == 0 && isChange) {
                    requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = !isChecked
                    Toast.makeText(activity, R.string.device_offline, Toast.LENGTH_SHORT).show()
                } else {
                    isMoveSwitch = isChecked
                    //移动侦测设置--pir开关开启状态
                    if (isChecked) {
                        if (valueToActionViews == 0) {
                            // With no known distance, turning PIR on starts at 15, which
                            // updateTipsTextView shows as the low level.
                            valueToActionViews = 15
                        }
                        requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
                            .setShowCursorCircle(true)
                        mZoneView.refreshView()
                        mZoneView.setPIRDistanceValue(valueToActionViews)
                        requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
                            .setValue(valueToActionViews)
                        updateTipsTextView(valueToActionViews)
                    } else {
                        //移动侦测设置--pir开关：关闭状态
                        requireView().findViewById<Switch>(R.id.detection_switch).isChecked = false
                        requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
                            .setShowCursorCircle(false)
                        mZoneView.setPIRDistanceValue(0)
                        mZoneView.refreshView()
                        updateTipsTextView(0)
                    }
                }
            }


        requireView().findViewById<Switch>(R.id.detection_switch)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (mDevice.status == 0 && isChange) {
                    requireView().findViewById<Switch>(R.id.detection_switch).isChecked = !isChecked
                    Toast.makeText(activity, R.string.device_offline, Toast.LENGTH_SHORT).show()
                } else {
                    isDetectionSwitch = isChecked
                    // Detection needs PIR, so enabling detection while PIR is off also checks the
                    // PIR switch, whose listener sets isMoveSwitch.
                    if (!isMoveSwitch && isChecked) {
                        //如果pir没有开，开启detection，那么pir需要一块开启
                        isDetectionSwitch = true
                        requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = isChecked
                    }
                }
            }

        //如果不是设备主人
        if (!mDevice.isOwner) {
            requireView().findViewById<TextView>(R.id.setting_tips).visibility = View.VISIBLE
            requireView().findViewById<Switch>(R.id.main_notify_switch).isEnabled = false
            requireView().findViewById<Switch>(R.id.detection_switch).isEnabled = false
            requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
                .setTouchable(false)
            mArcSeekBar.setTouchable(false)
        }
        if (mDevice.status == 0) {
            mArcSeekBar.setTouchable(false)
        }

        //拖动刻度更改返回来的信息
        mArcSeekBar.setOnProgressChangedListener(object : EBubbleSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(
                bubbleSeekBar: EBubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean
            ) {
                mScrollView.requestDisallowInterceptTouchEvent(true)
            }

            override fun getProgressOnActionUp(bubbleSeekBar: EBubbleSeekBar, progress: Int, progressFloat: Float) {
                setSeekBarValues(bubbleSeekBar.progress)
                mScrollView.requestDisallowInterceptTouchEvent(false)
            }

            override fun getProgressOnFinally(
                bubbleSeekBar: EBubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean
            ) {
                setSeekBarValues(bubbleSeekBar.progress)
                mScrollView.requestDisallowInterceptTouchEvent(false)
            }
        })
        initData()
        // The 300 ms delay lets the switch states set during initData settle before offline checks
        // start rejecting changes.
        handlerChange.postDelayed({ isChange = true }, 300)

    }

    var seekbarValus = 25
    var handlerChange = Handler()

    //拖动灵敏度时自动开启人形检测
    fun setSeekBarValues(progress: Int) {
        if (!requireView().findViewById<Switch>(R.id.detection_switch).isChecked) {
            requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
        }
        if (!isMoveSwitch && isDetectionSwitch) {
            isDetectionSwitch = true
            requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = true
        }
        seekbarValus = progress
    }

    fun chooseSpeedOrPictureNotify() {
        mHandler.post {
            if (isPictureNotify) {
                chooseSpeedNotifyUI()
                isPictureNotify = false
            } else {
                choosePictureNotifyUI()
                isPictureNotify = true
            }
        }
    }

    fun choosePictureNotifyUI() {

    }

    fun chooseSpeedNotifyUI() {

    }

    /**
     * Posted to the main handler. Detection is first unchecked and then rechecked if bit 128 is
     * set in the stored value.
     */
    private fun setUpdatePIRViewsDisplay() {
        mHandler.post {
            requireView().findViewById<Switch>(R.id.detection_switch).isChecked = false
            if (mOriginalPIR > 0) {
                // The tests check whether the value already contains the bits, reading `v or b ==
                // v` as `(v or b) == v`.
                if (mOriginalPIR or 128 == mOriginalPIR) {
                    //包含Detection
                    LogUtil.d("setUpdatePIRViewsDisplay", "包含0x80")
                    requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
                }

                // Both 16 and 32 set gives 1, only 32 gives 5, and only 16 gives 15. For 162, `162
                // or 48` is 178, which differs from 162, while `162 or 32` is 162, so the result
                // is 5. If neither bit is set, valueToActionViews keeps its previous value.
                if (mOriginalPIR or 48 == mOriginalPIR) {
                    valueToActionViews = 1
                } else if (mOriginalPIR or 32 == mOriginalPIR) {
                    valueToActionViews = 5
                } else if (mOriginalPIR or 16 == mOriginalPIR) {
                    valueToActionViews = 15
                }
                // Checking PIR runs its listener. Because isMoveSwitch was already set in
                // initData, checking detection just before did not force this switch.
                requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = true
                mZoneView.setPIRDistanceValue(valueToActionViews)
                requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view).setMin(0)
                requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view).setMax(2)

                requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
                    .setValue(valueToActionViews)//更新Value
            } else {
                // Stored value 0 means everything is off, so both switches are cleared and the
                // zone view is drawn empty.
                valueToActionViews = 0
                //移动侦测设置--没整个开关的状态，相当于全部没打开
                requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = false
                requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
                    .setShowCursorCircle(false)
                requireView().findViewById<Switch>(R.id.detection_switch).isChecked = false
                mZoneView.setPIRDistanceValue(0)
                mZoneView.refreshView()

            }

            updateTipsTextView(valueToActionViews)
        }
    }

    /**
     * Builds valueToSet from the current switch and scale state, not from the stored value. The
     * local notification shadows the field and is 2 only while PIR is on.
     */
    fun getDeviceSwitchState() {
        val pir: Int
        val notification: Int
        val NN: Int
        if (isMoveSwitch ) {
            //移动侦测设置--开启状态
            notification = 2
            if (valueToActionViews == 5) {
                pir = 32
            } else if (valueToActionViews == 15) {
                pir = 16
            } else {
                // Any distance other than 5 or 15, including 1 and 0, packs as 48. For example,
                // PIR on at 15 with detection off gives 16 + 2 + 0 = 18.
                pir = 48
            }
        } else {
            //移动侦测设置--pir开关：关闭状态
            pir = 0
            notification = 0
        }

        if (isDetectionSwitch ) {
            //移动侦测设置--开启状态
            NN = 128
        } else {
            NN = 0
        }

        valueToSet = pir + notification + NN
    }

    private fun initData() {
        // Keys are built from the device serial. Without a stored entry, the device's motionValue
        // is used.
        mOriginalPIR = PreferencesUtils.getValue(activity, "DEVICE_PIR_" + mDevice.sn, mDevice.motionValue)
        mOriginalPIRDuration = PreferencesUtils.getValue(activity!!, "DEVICE_PIR_DURATION_" + mDevice.sn, MONITORING_PIR_DURATION_DEFAULT)
        // The duration is only carried along, and it is saved under its own key when set-property
        // succeeds.
        mPIRDurationToSet = mOriginalPIRDuration
        valueToSet = mOriginalPIR

        // Sensitivity is stored under "DEVICE_PIR_<sn>nn_sens". Only the bar display is clamped to
        // 15..50. A stored 60 shows as 50, while both fields keep 60.
        var value = PreferencesUtils.getValue(activity!!, "DEVICE_PIR_" + mDevice.sn + "nn_sens", proseekbarValus)
        proseekbarValus = value
        seekbarValus = value
        if (value < 15) {
            value = 15
        } else if (value > 50) {
            value = 50
        }
        mArcSeekBar.setProgress(value)

        if (mOriginalPIR == 0) {
            valueBeforeClosed = mDevice.motionValue
        }
        // Set before setUpdatePIRViewsDisplay so that checking detection there does not force the
        // PIR switch on.
        isMoveSwitch = mOriginalPIR != 0
        setUpdatePIRViewsDisplay()
    }

    var mSetPropertyBroadcastReceiver = SetPropertyBroadcastReceiver()

    /**
     * Device-info updates for this serial reload the stored state. Any other registered action
     * carries a JSON result for a property command.
     */
    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if (DoorbellApplication.ACTION_UPDATE_DEVICE_INFO == intent.action) {
                val sn = intent.getStringExtra("sn")
                if (!TextUtils.isEmpty(sn) && mDevice.sn == sn) {
                    initData()
                }
            } else {
                val result = intent.getStringExtra("result")
                ProgressDialog.closeProgressDialog()
                if (!TextUtils.isEmpty(result)) {
                    try {
                        val object_ = JSONObject(result)
                        if (object_.has("cmd")) {
                            // A successful set-property makes valueToSet the confirmed value and
                            // stores it with the duration. A save-property result triggers the
                            // follow-up set command with the same PIR and sensitivity values.
                            if (object_["cmd"] == "set-property") {
                                ProgressDialog.closeProgressDialog()
                                if (object_.getInt("err_no") == 0) {
                                    mOriginalPIR = valueToSet
                                    PreferencesUtils.saveValue(activity!!, "DEVICE_PIR_" + mDevice.sn, valueToSet)
                                    PreferencesUtils.saveValue(activity!!, "DEVICE_PIR_DURATION_" + mDevice.sn, mPIRDurationToSet)
                                    Toast.makeText(activity, R.string.device_set_success, Toast.LENGTH_LONG).show()
                                } else {
                                    Toast.makeText(activity, R.string.device_set_failed, Toast.LENGTH_LONG).show()
                                }
                            } else if (object_["cmd"] == ("save-property")) {
                                AddCMDUtils.setPropertyPIR(mDevice.sn, "PIR", valueToSet, "nn_sens", seekbarValus)
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // Runs for any non-empty result, including one that fails JSON parsing. It
                    // cancels the pending 5 s resend from mRightBtnClick.
                    mHandler.removeCallbacksAndMessages(null)
                }

            }
        }

    }

    /**
     * Registered as not exported, so broadcasts from other apps are not delivered to it.
     */
    fun registerReceiver() {
        val filter = IntentFilter()
        filter.addAction(DoorbellApplication.ACTION_SAVE_PROPERTY)
        filter.addAction(DoorbellApplication.ACTION_SET_PROPERTY)
        filter.addAction(DoorbellApplication.ACTION_UPDATE_DEVICE_INFO)
        ContextCompat.registerReceiver(activity!!, mSetPropertyBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
        // Pairs with the single registration done in initView.
        activity!!.unregisterReceiver(mSetPropertyBroadcastReceiver)
    }

    /**
     * Can be called from network callbacks, so the UI work runs on the UI thread. The flag is
     * raised before each programmatic switch change so the listeners do not send the restored code
     * again.
     */
    fun setNotificationFail() {
        activity!!.runOnUiThread {
            ProgressDialog.closeProgressDialog()
            isSetRingByCode = true
            notification = notificationBeforeChange
            // Both switches are restored. notification is reset to the previous value
            // either way.
            if (notificationBeforeChange == 2 || notificationBeforeChange == 3 || notificationBeforeChange == 0xFF) {
                mSwitchMotion.isChecked = true
            } else {
                mSwitchMotion.isChecked = false
            }
            isSetRingByCode = true
            mSwitchRing.isChecked = notificationBeforeChange == 1 || notificationBeforeChange == 3 || notificationBeforeChange == 0xFF
            // Setting a switch to its current state does not call its listener, so the flag is
            // cleared here so that it cannot swallow the user's next toggle.
            isSetRingByCode = false
            Toast.makeText(activity, R.string.device_set_failed, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Shows the loading dialog and sends the request after 1 s. If the fragment is no longer
     * attached by then, nothing is sent. Any err_code other than 200, or a failure, goes to
     * setNotificationFail.
     */
    private fun setNotificationDevice(parm: Int) {
        ProgressDialog.showProgressDialog(activity, R.string.loading)
        mHandler.postDelayed({
            val activity = activity
            if (activity != null) {
                RequestManager.getInstance().setNotification(activity, mDevice.sn, parm, object : RequestCallBack<CommonResult<String>> {
                    override fun onBefore() {

                    }

                    override fun onResult(result: CommonResult<String>) {
                        ProgressDialog.closeProgressDialog()
                        val err_code = result.err_code
                        if (err_code != 200) {
                            setNotificationFail()
                        }
                    }

                    override fun onFailure(e: Exception) {
                        setNotificationFail()
                    }
                })
            }
        }, 1000)
    }

    companion object {
        const val MONITORING_PIR_DURATION_DEFAULT = 0
    }

    /**
     * When neither the packed PIR value nor the sensitivity differs from what was last loaded or
     * sent, nothing is sent. Otherwise the save command goes out at once and again after 5 s
     * unless a result broadcast clears mHandler first. mOriginalPIR changes only after
     * set-property succeeds.
     */
    private val mRightBtnClick = DeviceSettingActivity.RightBtnClick {
        getDeviceSwitchState()//获取现在view上的信息，只是开启闭关的时候改变Value
        LogUtil.d(">>>valueToSet", "valueToSet=$valueToSet")

        if (mOriginalPIR == valueToSet && proseekbarValus == seekbarValus) {
            //和之前的设定一样就不进行比较
            return@RightBtnClick
        }
        val activity = activity!!
        ProgressDialog.showProgressDialog(activity, R.string.loading)

        AddCMDUtils.savePropertyPIROrVolume(mDevice.sn, "PIR", valueToSet, "nn_sens", seekbarValus)
        proseekbarValus = seekbarValus
        mHandler.postDelayed({
            AddCMDUtils.savePropertyPIROrVolume(mDevice.sn, "PIR", valueToSet, "nn_sens", seekbarValus)
        }, 5000)

    }

    /**
     * The host activity gets the right-button action from here.
     */
    fun getRightBtnClick(): DeviceSettingActivity.RightBtnClick {
        return mRightBtnClick
    }

    /**
     * The codes 1, 5 and 15 select the high, medium and low texts. Any other value, including 0,
     * selects the closed text.
     */
    fun updateTipsTextView(value: Int) {
        when (value) {
            1 -> mTipsTV.setText(R.string.param_pir_high_new)
            5 -> mTipsTV.setText(R.string.param_pir_medium_new)
            15 -> mTipsTV.setText(R.string.param_pir_low_new)
            else -> mTipsTV.setText(R.string.param_pir_close)

        }
    }
}

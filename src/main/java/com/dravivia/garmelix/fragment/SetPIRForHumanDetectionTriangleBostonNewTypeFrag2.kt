/*
 * Shows and saves a doorbell's PIR motion-detection settings: a detection-distance level, a
 * detection switch, a sensitivity arc and a notification switch. onCreateView binds the views,
 * then onActivityCreated loads the device and stored values through initView and initData, and
 * finally applies them with setUpdatePIRViewsDisplay. Saving goes through rightBtnClick.doSave,
 * which packs the switch state into a PIR bitmask, sends it with the sensitivity, and resends once
 * after 5 s. The result comes back as an ACTION_SAVE_PROPERTY broadcast, whose receiver commits
 * and persists the values. The notification switch is separate and sends its own request after a 1
 * s delay.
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
import android.widget.CompoundButton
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
import com.dravivia.garmelix.widget.ProgressDialog
import com.dravivia.garmelix.widget.SectorZoneView.MotionDetectionZoneViewByDistanceForDoorbell
import com.dravivia.garmelix.widget.VerticalScaleViewByDistanceForPicDoorbell
import com.dravivia.garmelix.widget.mode.ArcSeekBar
import com.dravivia.onlinehelp.net.RequestManager
import org.json.JSONException
import org.json.JSONObject

class SetPIRForHumanDetectionTriangleBostonNewTypeFrag2 : Fragment() {
    lateinit var mSwitchMotion: Switch
    lateinit var mScrollView: ScrollView
    lateinit var mZoneView: MotionDetectionZoneViewByDistanceForDoorbell
    lateinit var mTipsTV: TextView
    lateinit var mMotionSettingViews: RelativeLayout
    lateinit var notifyMotionDivider: TextView
    lateinit var actionViews: LinearLayout
    lateinit var mArcSeekBar: ArcSeekBar
    lateinit var seekBarTx: TextView

    /**
     * Pending PIR bitmask built by getDeviceSwitchState; it is copied into mOriginalPIR only after
     * the device reports err_no 0.
     */
    var valueToSet = 0
    /**
     * Last PIR bitmask known to be applied, read from preferences in initData; doSave compares it
     * with valueToSet to decide whether to send.
     */
    var mOriginalPIR = 0
    /**
     * Distance level shown on the scale and zone views, one of 0 (off), 1, 5 or 15;
     * getDeviceSwitchState maps it to the distance bits of the bitmask.
     */
    var valueToActionViews = 0
    var valueBeforeClosed = 0
    var isMoveSwitch = false
    var isDetectionSwitch = false

    /**
     * Notification code: 0 means ring off and sound alarm off, 1 means ring on and alarm off, 2
     * means ring off and alarm on, and 3 or 255 mean both on; only 2, 3 and 255 show the switch as
     * checked.
     */
    var notification = 0
    var notificationBeforeChange = 0
    /**
     * Set by setNotificationFail so the notification listener skips the revert it makes itself
     * instead of sending another request.
     */
    var isSetRingByCode = false
    lateinit var mDevice: Device
    var mOriginalPIRDuration = 0
    var mPIRDurationToSet = 0
    var isPictureNotify = true

    var handler: Handler = Handler { false }


    companion object {
        /**
         * Used as the stored PIR duration when no preference exists for the device.
         */
        const val MONITORING_PIR_DURATION_DEFAULT: Int = 0
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.frag_set_pir_for_human_detection_triangle_boston_type_new2, null)

        initView(view)

        return view
    }

    private fun initView(view: View) {
        mSwitchMotion = view.findViewById(R.id.main_notify_motion)
        mMotionSettingViews = view.findViewById(R.id.motion_setting_views)
        notifyMotionDivider = view.findViewById(R.id.main_notify_motion_divider)
        mScrollView = view.findViewById(R.id.main_scroll)
        mArcSeekBar = view.findViewById(R.id.arc_seek_bar)
        actionViews = view.findViewById(R.id.action_views)
        seekBarTx = view.findViewById(R.id.seek_bar_tx)
        mTipsTV = view.findViewById(R.id.detect_level_1_tv)
        mZoneView = view.findViewById(R.id.zone_view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initView()
        setUpdatePIRViewsDisplay()
    }

    private fun initView() {
        // The activity must have started this screen with a Device extra, otherwise the !! throws.
        mDevice = activity!!.intent.getParcelableExtra<Device>(DoorbellApplication.DEVICE_EXTRA)!!

        initData()

        if (!mDevice.isHasPir()) {
            mMotionSettingViews.visibility = View.GONE
        }

        val size: IntArray = DensityUtils.getScreenSize(activity)

        // The zone view is sized from screen width only: on a 1080 px wide screen it becomes 432
        // px wide and 864 px tall.
        val layoutParams: RelativeLayout.LayoutParams = mZoneView.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = (size[0] * 0.4).toInt()

        layoutParams.height = (size[0] * 0.8).toInt()

        mZoneView.layoutParams = layoutParams

        mDevice.isHasRingButton()
        registerReceiver()
        notification = mDevice.notification

        // Checked only for codes that include the sound alarm (2, 3 or 255).
        mSwitchMotion.setChecked(notification == 2 || notification == 3|| notification == 255)

        // Integer arithmetic makes this equal to proseekbarValus, so the arc starts at the stored
        // sensitivity (25 if none is stored).
        var process = (proseekbarValus * 100)/100

        mArcSeekBar.progress = process
        seekBarTx.text = "$process"

        val scaleView1 = requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
        // Clamps the scale level to the range 0..2 and converts it to a distance level; for
        // example, level 0 becomes 1.
        scaleView1.setSetValueCallBack { value ->
            var level = value
            if (level < 0) {
                level = 0
            }
            if (level > 2) {
                level = 2
            }
            if (level == 0) {
                valueToActionViews = 1
            } else if (value == 1) {
                valueToActionViews = 5
            } else if (value == 2) {
                valueToActionViews = 15
            }
            mZoneView.setPIRDistanceValue(valueToActionViews)
            this@SetPIRForHumanDetectionTriangleBostonNewTypeFrag2.updateTipsTextView(valueToActionViews)
            // Keeps the scroll view from taking over the drag while the scale is moving.
            mScrollView.requestDisallowInterceptTouchEvent(true)
            // Moving the scale while detection is off switches detection on; that fires the main
            // switch listener, which sets isMoveSwitch.
            if (!requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked()) {
                isDetectionSwitch = true
                requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = true
            }
        }


        mSwitchMotion.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (isSetRingByCode) {
                isSetRingByCode = false
                return@OnCheckedChangeListener
            }

            // Kept so setNotificationFail can restore the code if the request fails.
            notificationBeforeChange = notification
            // Turning the switch on adds the sound alarm while keeping the ring state, so 0
            // becomes 2 and 1 becomes 3.
            if (isChecked) {//开启设备声音
                if (notification == 0) {//原始设备状态：关闭铃声，关闭声音报警
                    notification = 2// 关闭铃声，开启声音报警
                } else if (notification == 1) {//原始设备状态：开启铃声，关闭声音报警
                    notification = 3//开启铃声，开启声音报警
                } else if (notification == 2) {//原始设备状态：关闭铃声，开启声音报警
                    notification = 2//保持不变
                } else if (notification == 255 || notification == 3) {//原始设备状态：开启铃声，开启声音报警
                    notification = 3//保持不变
                }
            } else {
                if (notification == 0) {//原始设备状态：关闭铃声，关闭声音报警
                    notification = 0//关闭铃声，关闭声音报警，保持不变
                } else if (notification == 1) {// 原始设备状态：开启铃声，关闭声音报警
                    notification = 1// 保持不变
                } else if (notification == 2) {// 原始设备状态：关闭铃声，开启声音报警
                    notification = 0// 关闭铃声，关闭声音报警
                } else if (notification == 255 || notification == 3) {// 原始设备状态：开启铃声，开启声音报警
                    notification = 1// 开启铃声，关闭声音报警
                }
            }
            setNotificationDevice(notification)

        })

        val switch = requireView().findViewById<Switch>(R.id.main_notify_switch)
        switch.setOnCheckedChangeListener { buttonView, isChecked ->
            isMoveSwitch = isChecked
            if (isMoveSwitch) {
                //开启移动侦测
                if (valueToActionViews == 0) {
                    valueToActionViews = 15
                }

                requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
                    .setShowCursorCircle(true)

                mZoneView.refreshView()
                mZoneView.setPIRDistanceValue(valueToActionViews)
                requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
                    .value = valueToActionViews
            } else { //把PIR感应距离设置为0
                requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
                    .setShowCursorCircle(false)

                mZoneView.setPIRDistanceValue(0)
                mZoneView.refreshView()
                updateTipsTextView(0)

            }

        }

        requireView().findViewById<Switch>(R.id.detection_switch)
            .setOnCheckedChangeListener { buttonView, isChecked ->
            isDetectionSwitch = isChecked
            // Turning detection on while the main switch is off also turns the main switch on.
            if (!isMoveSwitch && isChecked) {
                isDetectionSwitch = true
                requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = isChecked
            }
        }


        // Non-owners see a hint and cannot change either switch, the scale or the arc.
        if (!mDevice.isOwner()) {
            requireView().findViewById<TextView>(R.id.setting_tips).visibility = View.VISIBLE
            requireView().findViewById<Switch>(R.id.main_notify_switch).isEnabled = false
            requireView().findViewById<Switch>(R.id.detection_switch).isEnabled = false

            requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
                .setTouchable(false)
            mArcSeekBar.setTouchable(false)
        }

        if (this.mOriginalPIR == 0) this.valueBeforeClosed = mDevice.getMotionValue()


        // This listener is attached before setUpdatePIRViewsDisplay runs, so the later setChecked
        // there triggers it and updates isMoveSwitch again.
        isMoveSwitch = requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked

        mArcSeekBar.setOnProgressChangeListener(object : ArcSeekBar.OnProgressChangeListener {
            override fun onProgressChanged(seekBar: ArcSeekBar, progress: Int, isUser: Boolean) {
                mScrollView.requestDisallowInterceptTouchEvent(true)
               seekBarTx.text = "" + seekBar.progress
            }

            override fun onStartTrackingTouch(seekBar: ArcSeekBar) {
                // Both the start and the end of a drag record the progress; the end also lets the
                // scroll view intercept touches again.
                setSeekBarValues(seekBar.progress)
                mScrollView.requestDisallowInterceptTouchEvent(true)
            }

            override fun onStopTrackingTouch(seekBar: ArcSeekBar) {
                setSeekBarValues(seekBar.progress)
                mScrollView.requestDisallowInterceptTouchEvent(false)
            }
        })
    }

    /**
     * Records the sensitivity for saving; touching the arc forces the detection switch on, and
     * through its listener the main switch too.
     */
    fun setSeekBarValues(`val`: Int){
        if(!requireView().findViewById<Switch>(R.id.detection_switch).isChecked){
            requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
        }
        if (!isMoveSwitch && isDetectionSwitch) {
            isDetectionSwitch = true
            requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = true
        }
        seekbarValus = `val`
    }

    private val mHandler: Handler = Handler()
    /**
     * seekbarValus is the pending sensitivity and proseekbarValus is the last confirmed one;
     * doSave sends when they differ.
     */
    var seekbarValus = 25
    var proseekbarValus = 25
    var mSetPropertyBroadcastReceiver = SetPropertyBroadcastReceiver()
     fun chooseSpeedOrPictureNotify() {
        // Posted to the main-thread handler, flipping between the two notify modes on each call.
        mHandler.post(Runnable {
            if (isPictureNotify) {
                chooseSpeedNotifyUI()
                isPictureNotify = false
            } else {
                choosePictureNotifyUI()
                isPictureNotify = true
            }
        })
    }

    fun choosePictureNotifyUI() {
    }

    fun chooseSpeedNotifyUI() {
    }

    private fun setUpdatePIRViewsDisplay() {
        // Each check (x or mask) == x tests whether every bit of mask is set in mOriginalPIR; 0x80
        // is the detection switch.
        if ((mOriginalPIR or 0x80) == mOriginalPIR) {
            LogUtil.d("setUpdatePIRViewsDisplay", "包含0x80")
            requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
        }

        //根据PIR来初始化图片
        if ((mOriginalPIR or 0x30) == mOriginalPIR) {
            this.valueToActionViews = 1
        } else if ((mOriginalPIR or 0x20) == mOriginalPIR) {
            this.valueToActionViews = 5
        } else if ((mOriginalPIR or 0x10) == mOriginalPIR) {
            this.valueToActionViews = 15
        }
        // Turns the main switch on for any recognised distance and off when no distance bits are
        // set.
        requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = valueToActionViews != 0
        // Bit 2 selects picture notify and bit 1 selects speed notify, with 2 taking priority when
        // both are set.
        if ((mOriginalPIR or 2) == mOriginalPIR) {
            choosePictureNotifyUI()
            isPictureNotify = true
        } else if ((mOriginalPIR or 1) == mOriginalPIR) {
            chooseSpeedNotifyUI()
            isPictureNotify = false
        }
        mZoneView.setPIRDistanceValue(this.valueToActionViews)


        // The scale is set to the range 0..2, the same range the callback above clamps to.
        requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view).min = 0

        requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view).max =  2
        requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view).value =  this.valueToActionViews
        if (valueToActionViews == 0) {
            requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view).setShowCursorCircle(
                false
            )
        }

        updateTipsTextView(this.valueToActionViews)
    }

    fun updateTipsTextView(valueToActionViews: Int) {
        // 1, 5 and 15 are the high, medium and low texts; any other value, including 0, shows the
        // closed text.
        when (valueToActionViews) {
            1 -> mTipsTV.setText(R.string.param_pir_high_new)
            5 -> mTipsTV.setText(R.string.param_pir_medium_new)
            15 -> mTipsTV.setText(R.string.param_pir_low_new)
            else -> mTipsTV.setText(R.string.param_pir_close)
        }
    }

    private fun initData() {


        var mOriginalPViewsIR = 0
        // Converts the device motion value from 4..1 into the distance levels 1, 5, 10 and 15; any
        // other value gives 0.
        if ((mDevice.getMotionValue() == 4)) {
            mOriginalPViewsIR = 1
        } else if ((mDevice.getMotionValue() == 3)) {
            mOriginalPViewsIR = 5
        } else if ((mDevice.getMotionValue() == 2)) {
            mOriginalPViewsIR = 10
        } else if ((mDevice.getMotionValue() == 1)) {
            mOriginalPViewsIR = 15
        }
        // The fallback shifts that level left by 8, so motion value 3 gives 5 shl 8 = 0x500; a
        // stored value always takes precedence.
        mOriginalPIR = PreferencesUtils.getValue(
            activity,
            "DEVICE_PIR_" + mDevice.sn,
            mOriginalPViewsIR shl 8
        )
        mOriginalPIRDuration = PreferencesUtils.getValue(
            activity!!,
            "DEVICE_PIR_DURATION_" + mDevice.sn,
            MONITORING_PIR_DURATION_DEFAULT
        )
        mPIRDurationToSet = mOriginalPIRDuration
        valueToSet = mOriginalPIR
        // Sensitivity is stored under the PIR key with the suffix "nn_sens"; it falls back to 25.
        seekbarValus = PreferencesUtils.getValue(activity!!,"DEVICE_PIR_" + mDevice.sn+"nn_sens",proseekbarValus)
        proseekbarValus = seekbarValus
    }

     val rightBtnClick: DeviceSettingActivity.RightBtnClick = object : DeviceSettingActivity.RightBtnClick {
        override fun doSave() {
            getDeviceSwitchState()
            LogUtil.d(">>>valueToSet", "valueToSet=$valueToSet")
            // Sends only when the bitmask or the sensitivity differs from the last confirmed
            // value; otherwise nothing is shown or sent.
            if (mOriginalPIR != valueToSet || proseekbarValus != seekbarValus) {
                ProgressDialog.showProgressDialog(activity!!, R.string.loading)
                AddCMDUtils.savePropertyPIROrVolume(
                    mDevice.sn,
                    "PIR", valueToSet, "nn_sens",seekbarValus
                )
                // The resend is cancelled by the receiver, which clears mHandler on any non-empty
                // result; otherwise it fires once after 5000 ms.
                mHandler.postDelayed({  //5s内无结果则重发
                    AddCMDUtils.savePropertyPIROrVolume(
                        mDevice.sn,
                        "PIR", valueToSet, "nn_sens",seekbarValus
                    )
                }, 5000)
            }
        }
    }

     fun getDeviceSwitchState() {
        if (isMoveSwitch) {
            //0x80: 侦测开关，0x10~0x30: 距离，2: 图片通知
            val detection = if (isDetectionSwitch) 0x80 else 0
            // Distance 5 maps to 0x20 and 15 to 0x10; every other level, including 1, maps to
            // 0x30.
            val distance = if (valueToActionViews == 5) 0x20 else if (valueToActionViews == 15) 0x10 else 0x30
            // For example, detection on with distance 5 gives 0x80 + 0x20 + 2 = 0xA2 (162).
            valueToSet = detection + distance + 2
        } else {
            valueToSet = 0
        }
    }

     fun registerReceiver() {
        val mIntentFilter = IntentFilter()
        mIntentFilter.addAction(DoorbellApplication.ACTION_SAVE_PROPERTY)
        // Registered as not exported, so only broadcasts from this app reach it; onDestroy
        // unregisters it.
        ContextCompat.registerReceiver(activity!!, mSetPropertyBroadcastReceiver, mIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending save resend and any delayed notification request before the receiver is
        // removed.
        mHandler.removeCallbacksAndMessages(null)
        activity!!.unregisterReceiver(mSetPropertyBroadcastReceiver)
    }


    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.getStringExtra("result")
            ProgressDialog.closeProgressDialog()
            // An empty result only closes the dialog, so a scheduled resend stays pending.
            if (!TextUtils.isEmpty(result)) {
                // Stays -1 when the JSON cannot be parsed, which leads to the failure toast.
                var errno = -1
                try {
                    val `object` = JSONObject(result)
                    errno = `object`.getInt("err_no")
                    if (errno == 0) {
                        mOriginalPIR = valueToSet
                        proseekbarValus = seekbarValus
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // Cleared on both success and failure, so a failed reply also cancels the 5 s
                // resend.
                mHandler.removeCallbacksAndMessages(null)
                if (errno == 0) {
                    // On success the bitmask and the duration are persisted under the device's
                    // keys, so initData reads them on the next visit.
                    PreferencesUtils.saveValue(
                        activity!!,
                        "DEVICE_PIR_" + mDevice.sn,
                        valueToSet
                    )
                    PreferencesUtils.saveValue(
                        activity!!,
                        "DEVICE_PIR_DURATION_" + mDevice.sn,
                        mPIRDurationToSet
                    )
                    AddCMDUtils.setPropertyPIR(
                        mDevice.sn,
                        "PIR", valueToSet, "nn_sens",seekbarValus
                    )

                    Toast.makeText(
                        activity!!,
                        R.string.device_set_success,
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    Toast.makeText(
                        activity!!,
                        R.string.device_set_failed,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * Runs on the UI thread, restores the previous notification code and the switch state, and
     * shows the failure toast.
     */
    fun setNotificationFail() {
        activity!!.runOnUiThread {
            ProgressDialog.closeProgressDialog()

            // Set before setChecked so the listener ignores this change.
            isSetRingByCode = true


            notification = notificationBeforeChange
            mSwitchMotion.setChecked(notificationBeforeChange == 2 || notificationBeforeChange == 3 || notificationBeforeChange == 255)
            Toast.makeText(
                activity, R.string.device_set_failed,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun setNotificationDevice(parm: Int) {
        ProgressDialog.showProgressDialog(activity, R.string.loading)
        // The request goes out after 1000 ms and is skipped if the fragment has lost its activity
        // by then; onDestroy clears it if it is still pending.
        mHandler.postDelayed({
            val cx: Context? = activity
            if (cx != null) {
                RequestManager.getInstance().setNotification(
                    cx, mDevice.sn,
                    parm, SetNotificationDeviceCallBack(this@SetPIRForHumanDetectionTriangleBostonNewTypeFrag2)
                )
            }
        }, 1000)
    }

}

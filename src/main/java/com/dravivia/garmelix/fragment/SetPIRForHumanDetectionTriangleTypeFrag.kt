/*
 * Shows and edits a doorbell's motion-sensor (PIR) settings and its two push-notification
 * switches, keeping one packed PIR byte and one notification code in sync with the device. On
 * start, the stored PIR value is loaded, decoded into switches, a distance scale and a zone view,
 * and every control is wired. The host activity's right button packs the current UI state into a
 * new byte and sends it. A broadcast receiver handles the device's reply: it cancels the resend,
 * persists the value and shows a toast. Notification switch changes go to the server after a
 * one-second delay, and setNotificationFail rolls the switches back.
 */
package com.dravivia.garmelix.fragment

import android.app.Activity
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
import com.dravivia.garmelix.widget.SectorZoneView.MotionDetectionZoneViewByDistanceForDoorbell
import com.dravivia.garmelix.widget.VerticalScaleViewByDistanceForDoorbell
import com.dravivia.onlinehelp.net.RequestManager

import org.json.JSONException
import org.json.JSONObject

/**
 * Expects the host activity's intent to carry a Device under "DEVICE_EXTRA"; the fragment cannot
 * start without it.
 */
class SetPIRForHumanDetectionTriangleTypeFrag : Fragment() {
    lateinit var mSwitchRing: Switch
    lateinit var mSwitchMotion: Switch
    lateinit var mMotionSettingViews: RelativeLayout
    lateinit var mNotifyViews: RelativeLayout
    lateinit var notifyTabBg: ImageView
    lateinit var notifyTabImg: ImageView
    lateinit var notifyTabLayout: RelativeLayout
    lateinit var notifyBgLayout: RelativeLayout
    /**
     * True when the notify tab is on the picture side (type bit 2), false for the speed side (type
     * bit 1).
     */
    var isPictureNotify = false
    /**
     * Mirrors the main_notify_switch; when false the packed PIR value becomes 0.
     */
    var isMoveSwitch = false
    var isDetectionSwitch = false
    /**
     * One-shot flag: the next ring or motion switch callback returns early and clears it, so
     * switches changed by code are not sent back to the server.
     */
    var isSetRingByCode = false

    //原始值
    var mOriginalPIR = 0
    lateinit var notifyMotionDivider: TextView
    var valueToSet = 0 //要设置的值
    /**
     * Distance as chosen on the scale: 0x01, 0x05 or 0x0F. getDeviceSwitchState turns it into the
     * 0x30, 0x20 or 0x10 distance bits.
     */
    var valueToActionViews = 0 //拖动刻度对应的值
    var valueBeforeClosed = 0 //关闭时 还原数值  重置数值之前需要备份

    // 监测的时长
    var mOriginalPIRDuration = 0

    //监测的时长 要设置的值
    var mPIRDurationToSet = 0
    lateinit var mDevice: Device
    /**
     * Combined notification code. Ring counts as on for 1, 3 or 255, motion for 2, 3 or 255, and 0
     * turns both off.
     */
    var notification = 0
    /**
     * Code before the last switch change, restored by setNotificationFail.
     */
    var notificationBeforeChange = 0

    companion object {
        const val MONITORING_PIR_DURATION_DEFAULT = 0
    }


    /**
     * Sends the new PIR value once, then again after 5 seconds. The receiver clears mHandler when
     * any reply comes in, which cancels the second send. If nothing changed, no dialog appears and
     * nothing is sent.
     */
    private val mRightBtnClick: DeviceSettingActivity.RightBtnClick = DeviceSettingActivity.RightBtnClick {
        getDeviceSwitchState()
        LogUtil.d(">>>valueToSet", "valueToSet=$valueToSet")
        if (mOriginalPIR != valueToSet) {
            ProgressDialog.showProgressDialog(activity!!, R.string.loading)
            AddCMDUtils.savePropertyPIROrVolume(mDevice.sn, "PIR", valueToSet)
            mHandler.postDelayed(
                { AddCMDUtils.savePropertyPIROrVolume(mDevice.sn, "PIR", valueToSet) },
                5000
            )
        }
    }

    fun getRightBtnClick(): DeviceSettingActivity.RightBtnClick = mRightBtnClick

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.frag_set_pir_for_human_detection_triangle_type, null)
        mSwitchRing = view.findViewById<View>(R.id.main_notify) as Switch
        mSwitchMotion = view.findViewById<View>(R.id.main_notify_motion) as Switch
        mMotionSettingViews = view.findViewById<View>(R.id.motion_setting_views) as RelativeLayout
        notifyMotionDivider = view.findViewById<View>(R.id.main_notify_motion_divider) as TextView
        mNotifyViews = view.findViewById<View>(R.id.main_notify_views) as RelativeLayout
        notifyTabBg = view.findViewById(R.id.notify_tab_bg)
        notifyTabImg = view.findViewById(R.id.notify_tab_img)
        notifyTabLayout = view.findViewById(R.id.notify_tab_layout)
        notifyBgLayout = view.findViewById(R.id.notify_bg_layout)
        return view
    }

    /**
     * initView must run first: it loads mOriginalPIR and attaches the switch listeners that
     * setUpdatePIRViewsDisplay then triggers.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        setUpdatePIRViewsDisplay()
    }

    private fun initView() {
        // mDevice is needed before initData, because the preference keys are built from its sn.
        mDevice = activity!!.intent.getParcelableExtra<Device>("DEVICE_EXTRA")!!
        initData()
        val screenSizes = DensityUtils.getScreenSize(activity)
        val zoneView = requireView().findViewById<MotionDetectionZoneViewByDistanceForDoorbell>(R.id.zone_view)
        val params = zoneView.layoutParams
        // Sizes the zone view from the screen width alone, with height twice the width; a 1080 px
        // wide screen gives 486 × 972.
        params.width = (screenSizes[0] * 0.45).toInt()
        params.height = (screenSizes[0] * 0.9).toInt()
        zoneView.layoutParams = params
        if (!mDevice.isHasPir) {
            mMotionSettingViews.visibility = View.GONE
        }
        if (!mDevice.isHasRingButton) {
            mNotifyViews.visibility = View.GONE
        }

        //添加拖动
        val scaleView = requireView().findViewById<VerticalScaleViewByDistanceForDoorbell>(R.id.scale_view)
        // The scale reports an index that is clamped to 0..2 and mapped to the zone distance. For
        // example, -3 becomes 0 and maps to 0x01, and 5 becomes 2 and maps to 0x0F.
        scaleView.setSetValueCallBack { progress: Int ->
            var clamped = progress
            if (clamped < 0) {
                clamped = 0
            }
            if (clamped > 2) {
                clamped = 2
            }
            if (clamped == 0) { //close
                valueToActionViews = 0x01
            } else if (clamped == 1) {
                valueToActionViews = 0x05
            } else if (clamped == 2) {
                valueToActionViews = 0x0F
            }
            val zonesView = requireView().findViewById<MotionDetectionZoneViewByDistanceForDoorbell>(R.id.zone_view)
            zonesView.setPIRDistanceValue(valueToActionViews)
        }
        // 注册广播接收器
        registerReceiver()


        //主机推送
        notification = mDevice.notification
        // Sets the initial checked state before the listeners are attached, so this sends nothing.
        mSwitchRing!!.isChecked =
            notification == 1 || notification == 3
                    || notification == 255
        mSwitchMotion!!.isChecked =
            notification == 2 || notification == 3
                    || notification == 255
        // Ring on: 0 becomes 1, and 2, 3 or 255 become 3. Ring off: 1 becomes 0, and 3 or 255
        // become 2. Codes outside these cases stay as they are, yet are still sent.
        mSwitchRing!!.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            if (isSetRingByCode) {
                isSetRingByCode = false
                return@setOnCheckedChangeListener
            }
            notificationBeforeChange = notification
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
            setNotificationDevice(notification)
        }
        // Motion on: 0 becomes 2, and 1, 3 or 255 become 3. Motion off: 2 becomes 0, and 3 or 255
        // become 1.
        mSwitchMotion!!.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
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
            setNotificationDevice(notification)
        }
        //快速、图片通知切换
        notifyBgLayout.setOnClickListener {
            if (!isMoveSwitch) {
                if (!isPictureNotify) {
                    isPictureNotify = !isPictureNotify
                }
                (requireView().findViewById(R.id.main_notify_switch) as Switch).isChecked = true
            } else {
                chooseSpeedOrPictureNotify()
            }
        }
        //switch
        (requireView().findViewById(R.id.main_notify_switch) as Switch)
            .setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
                isMoveSwitch = isChecked
                if (isMoveSwitch) {
                    if (isPictureNotify) {
                        choosePictureNotifyUI()
                    } else {
                        chooseSpeedNotifyUI()
                    }
                    (requireView().findViewById(R.id.detection_switch) as Switch).isChecked = isDetectionSwitch
                } else {
                    chooseSpeedNotifyUI()
                    (requireView().findViewById(R.id.detection_switch) as Switch).isChecked = false
                }
            }
        (requireView().findViewById(R.id.detection_switch) as Switch)
            .setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
                if (isMoveSwitch) {
                    isDetectionSwitch = isChecked
                } else {
                    if (isChecked) {
                        isDetectionSwitch = true
                        (requireView().findViewById(R.id.main_notify_switch) as Switch).isChecked = isChecked
                    }
                }
            }
        // Non-owners see a hint, and the main switch, mode tab and detection switch are disabled.
        if (!mDevice.isOwner) {
            (requireView().findViewById(R.id.setting_tips) as TextView).visibility = View.VISIBLE
            (requireView().findViewById(R.id.main_notify_switch) as Switch).isEnabled = false
            notifyBgLayout.isEnabled = false
            (requireView().findViewById(R.id.detection_switch) as Switch).isEnabled = false
        }
        // A zero PIR means motion is off, so the device's motionValue is kept in
        // valueBeforeClosed.
        if (mOriginalPIR == 0) {
            valueBeforeClosed = mDevice.motionValue
        }
        (requireView().findViewById(R.id.main_notify_switch) as Switch).isChecked = mOriginalPIR != 0
        // Set directly too, because the listener only runs when the checked state changes; with
        // PIR 0 the switch is already unchecked.
        isMoveSwitch = mOriginalPIR != 0
    }

    fun chooseSpeedOrPictureNotify() {
        // Posted rather than run inline, so the toggle happens after the current click finishes.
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

    /**
     * Moves the tab to the left edge and colours it blue or grey depending on the main switch.
     */
    fun chooseSpeedNotifyUI() {
        val layoutParams = notifyTabLayout.layoutParams as RelativeLayout.LayoutParams
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        notifyTabLayout.layoutParams = layoutParams
        if (isMoveSwitch) {
            notifyTabBg.setBackgroundResource(R.drawable.btn_blue_bg)
            notifyTabImg.setBackgroundResource(R.mipmap.switch_ziti_selected)
            notifyTabLayout.setBackgroundResource(R.drawable.pic_notify_selected_bg)
        } else {
            notifyTabBg.setBackgroundResource(R.drawable.btn_gray_bg)
            notifyTabImg.setBackgroundResource(R.mipmap.switch_ziti)
            notifyTabLayout.setBackgroundResource(R.drawable.round_white_gray_circle)
        }
    }

    /**
     * Moves the tab to the right edge. Non-owners always get the grey picture style; owners get
     * the blue picture style when the main switch is on, and grey otherwise.
     */
    fun choosePictureNotifyUI() {
        val layoutParams = notifyTabLayout.layoutParams as RelativeLayout.LayoutParams
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        notifyTabLayout.layoutParams = layoutParams
        if (!mDevice.isOwner) {
            notifyTabBg.setBackgroundResource(R.drawable.btn_gray_bg)
            notifyTabImg.setBackgroundResource(R.mipmap.switch_pic)
            notifyTabLayout.setBackgroundResource(R.drawable.round_white_gray_circle)
        } else {
            if (isMoveSwitch) {
                notifyTabBg.setBackgroundResource(R.drawable.btn_blue_bg)
                notifyTabImg.setBackgroundResource(R.mipmap.switch_pic_selected)
                notifyTabLayout.setBackgroundResource(R.drawable.pic_notify_selected_bg)
            } else {
                notifyTabBg.setBackgroundResource(R.drawable.btn_gray_bg)
                notifyTabImg.setBackgroundResource(R.mipmap.switch_ziti)
                notifyTabLayout.setBackgroundResource(R.drawable.round_white_gray_circle)
            }
        }
    }

    /**
     * Decodes mOriginalPIR bit by bit. The test "x or mask == x" is true when every bit of the
     * mask is set. The distance tests run from 0x30 down, because 0x30 contains both 0x20 and
     * 0x10. Example: 0xA2 sets detection, matches 0x20, so the scale becomes 5 and the zone 0x05,
     * then it matches bit 2 and picks the picture tab.
     */
    private fun setUpdatePIRViewsDisplay() {
        if (mOriginalPIR or 0x80 == mOriginalPIR) {
            LogUtil.d("setUpdatePIRViewsDisplay","包含0x80")
            (requireView().findViewById(R.id.detection_switch) as Switch).isChecked = true
        }
        if (mOriginalPIR or 0x30 == mOriginalPIR) {
            LogUtil.d("setUpdatePIRViewsDisplay","包含0x30")
            val scaleView = requireView().findViewById<VerticalScaleViewByDistanceForDoorbell>(R.id.scale_view)
            scaleView.value = 1
            val zoneView = requireView().findViewById<MotionDetectionZoneViewByDistanceForDoorbell>(R.id.zone_view)
            zoneView.setPIRDistanceValue(0x01)
        } else if (mOriginalPIR or 0x20 == mOriginalPIR) {
            LogUtil.d("setUpdatePIRViewsDisplay","包含0x20")
            val scaleView = requireView().findViewById<VerticalScaleViewByDistanceForDoorbell>(R.id.scale_view)
            scaleView.value = 5
            val zoneView = requireView().findViewById<MotionDetectionZoneViewByDistanceForDoorbell >(R.id.zone_view)
            zoneView.setPIRDistanceValue(0x05)
            valueToActionViews = 0x05
        } else if (mOriginalPIR or 0x10 == mOriginalPIR) {
            LogUtil.d("setUpdatePIRViewsDisplay","包含0x10")
            val scaleView = requireView().findViewById<VerticalScaleViewByDistanceForDoorbell>(R.id.scale_view)
            scaleView.value = 15
            val zoneView = requireView().findViewById<MotionDetectionZoneViewByDistanceForDoorbell>(R.id.zone_view)
            zoneView.setPIRDistanceValue(0x0F)
            valueToActionViews = 0x0F
        }
        if (mOriginalPIR or 2 == mOriginalPIR) {
            choosePictureNotifyUI()
            isPictureNotify = true
        } else if (mOriginalPIR or 1 == mOriginalPIR) {
            chooseSpeedNotifyUI()
            isPictureNotify = false
        }
    }

    /**
     * Packs the UI state into valueToSet as detection + distance + type. Example: detection on,
     * distance 0x05, picture mode gives 0x80 + 0x20 + 2 = 0xA2. Any distance other than 0x05 or
     * 0x0F, including the default 0, packs as 0x30. With the main switch off, the result is 0.
     */
    fun getDeviceSwitchState() {
        if (isMoveSwitch) {
            val detect = if (isDetectionSwitch) 0x80 else 0x00
            val distance: Int =
                if (valueToActionViews == 0x05) 0x20 else if (valueToActionViews == 0x0f) 0x10 else 0x30
            val type = if (isPictureNotify) 2 else 1
            valueToSet = detect + distance + type
        } else {
            valueToSet = 0
        }
    }

    private fun initData() {
        // Falls back to the device's motionValue when nothing has been stored for this sn yet; the
        // duration falls back to 0.
        mOriginalPIR = PreferencesUtils.getValue(activity!!, "DEVICE_PIR_" + mDevice.sn, mDevice.motionValue)
        mOriginalPIRDuration = PreferencesUtils.getValue(activity!!, "DEVICE_PIR_DURATION_" + mDevice.sn, MONITORING_PIR_DURATION_DEFAULT)
        mPIRDurationToSet = mOriginalPIRDuration
        // Starting with valueToSet equal to the original means the right button sends nothing
        // until something changes.
        valueToSet = mOriginalPIR
    }

    /**
     * Runs both the 5-second resend and the 1-second notification request. onDestroy and the
     * receiver clear all of its pending tasks.
     */
    private val mHandler = Handler()

    var mSetPropertyBroadcastReceiver = SetPropertyBroadcastReceiver()

    /**
     * 注册广播接收器
     */
    fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(DoorbellApplication.ACTION_SAVE_PROPERTY)
        // Registered as not exported, so only broadcasts from this app's own package reach it.
        ContextCompat.registerReceiver(activity!!, mSetPropertyBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
        // Must pair with the registration in initView; onDestroy assumes initView has run.
        activity!!.unregisterReceiver(mSetPropertyBroadcastReceiver)
    }

    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        /**
         * An empty or missing result only closes the dialog. Otherwise errno stays -1 if the JSON
         * cannot be parsed or has no err_no, which leads to the failure toast.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.getStringExtra("result")
            ProgressDialog.closeProgressDialog()
            if (!TextUtils.isEmpty(result)) {
                var errno = -1
                try {
                    val jsonObject = JSONObject(result)
                    errno = jsonObject.getInt("err_no")
                    if (errno == 0) {
                        mOriginalPIR = valueToSet
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                //到底是成功还是设备端的缓存？？？
                mHandler.removeCallbacksAndMessages(null)
                if (errno == 0) {
                    // 保存最新的PIR
                    PreferencesUtils.saveValue(activity!!, "DEVICE_PIR_" + mDevice.sn, valueToSet)
                    PreferencesUtils.saveValue(activity!!, "DEVICE_PIR_DURATION_" + mDevice.sn, mPIRDurationToSet)
                    AddCMDUtils.setPropertyPIR(mDevice.sn, "PIR", valueToSet)
                    Toast.makeText(activity!!, R.string.device_set_success, Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(activity!!, R.string.device_set_failed, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Runs on the UI thread so it can be called from a background callback. Only one flag is set
     * for two switch updates: the first listener that fires uses it up, so if both switches
     * change, the second one runs normally.
     */
    fun setNotificationFail() {
        activity!!.runOnUiThread {
            ProgressDialog.closeProgressDialog()
            isSetRingByCode = true
            notification = notificationBeforeChange
            mSwitchRing!!.isChecked =
                notificationBeforeChange == 1 || notificationBeforeChange == 3
                        || notificationBeforeChange == 255
            mSwitchMotion!!.isChecked =
                notificationBeforeChange == 2 || notificationBeforeChange == 3
                        || notificationBeforeChange == 255
            Toast.makeText(activity, R.string.device_set_failed, Toast.LENGTH_LONG).show()
        }
    }


    var handler = Handler {
        false
    }

    /**
     * The request starts after one second, and only if the fragment is still attached to an
     * activity; the loading dialog appears straight away.
     */
    private fun setNotificationDevice(i: Int) {
        ProgressDialog.showProgressDialog(activity as Activity?, R.string.loading)
        mHandler.postDelayed(
            {
                activity?.let {
                    RequestManager.getInstance().setNotification(it, mDevice.sn, i, SetNotificationCallBack(this))
                }
            }, 1000)
    }
}

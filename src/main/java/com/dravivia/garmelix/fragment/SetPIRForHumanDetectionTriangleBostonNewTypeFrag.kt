/*
 * Lets the user edit a doorbell's motion-sensor (PIR) settings and its motion notification flag,
 * and sends the changes to the device. onActivityCreated runs initView, which loads the Device
 * from the activity intent and the last stored PIR value from preferences and wires the switches.
 * setUpdatePIRViewsDisplay then sets the switches from that value's bits. When the host's right
 * button is pressed, rightBtnClick packs the switch state into one value with getDeviceSwitchState
 * and sends it; SetPropertyBroadcastReceiver takes the reply, stores the value on success and
 * cancels the pending resend. The motion switch follows a separate path and sends a notification
 * code through RequestManager after a one-second delay.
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
import android.widget.ImageView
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
import com.dravivia.garmelix.widget.VerticalScaleViewByDistanceForDoorbell
import com.dravivia.garmelix.widget.mode.ArcSeekBar
import com.dravivia.onlinehelp.net.RequestCallBack
import com.dravivia.onlinehelp.net.RequestManager

import org.json.JSONException
import org.json.JSONObject

public class SetPIRForHumanDetectionTriangleBostonNewTypeFrag : Fragment() {
    /**
     * Notification code from before the last switch edit, so setNotificationFail can put the
     * switch and the code back.
     */
    var notificationBeforeChange: Int = 0
    lateinit var mZoneView: MotionDetectionZoneViewByDistanceForDoorbell
    lateinit var mMotionSettingViews: RelativeLayout
    lateinit var mDevice: Device
    lateinit var mSwitchMotion: Switch
    /**
     * Last PIR bit value confirmed by the device or loaded from preferences; rightBtnClick sends
     * only when the packed value differs from it.
     */
    var mOriginalPIR = 0
    /**
     * Duration written to preferences on a successful set; here it is only ever the loaded value.
     */
    var mPIRDurationToSet = 0
    var mOriginalPIRDuration = 0
    /**
     * Set before mSwitchMotion is changed from code, so its listener skips that one callback and
     * sends nothing.
     */
    var isSetRingByCode = false
    /**
     * True selects picture mode (bit 0x02 in getDeviceSwitchState); false selects the other mode
     * (bit 0x01).
     */
    var isPictureNotify = false
    /**
     * Mirrors main_notify_switch; when false the packed value is 0 and the mode tab is drawn gray.
     */
    var isMoveSwitch = false
    lateinit var notifyTabBg: ImageView
    lateinit var notifyBgLayout: RelativeLayout
    lateinit var notifyMotionDivider: TextView
    lateinit var picSwitch: ImageView
    lateinit var notifyTabLayout: RelativeLayout
    lateinit var mArcSeekBar: ArcSeekBar
    lateinit var mScrollView: ScrollView
    lateinit var charactersSwitch: ImageView

    companion object {
        /**
         * Duration used when nothing is stored for the device.
         */
        const val MONITORING_PIR_DURATION_DEFAULT = 0
    }

    var handler: Handler = Handler {
        false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val inflate =
            inflater.inflate(R.layout.frag_set_pir_for_human_detection_triangle_boston_type_new, null)
        mSwitchMotion = inflate.findViewById(R.id.main_notify_motion)
        mMotionSettingViews = inflate.findViewById(R.id.motion_setting_views)

        notifyMotionDivider = inflate.findViewById(R.id.main_notify_motion_divider)
        mScrollView = inflate.findViewById(R.id.main_scroll) as ScrollView
        mArcSeekBar = inflate.findViewById(R.id.arc_seek_bar) as ArcSeekBar
        notifyTabBg = inflate.findViewById(R.id.notify_tab_bg) as ImageView
        notifyTabLayout = inflate.findViewById(R.id.notify_tab_layout) as RelativeLayout
        notifyBgLayout = inflate.findViewById(R.id.notify_bg_layout) as RelativeLayout
        picSwitch = inflate.findViewById(R.id.picSwitch) as ImageView
        charactersSwitch = inflate.findViewById(R.id.charactersSwitch) as ImageView
        mZoneView =
            inflate.findViewById(R.id.zone_view) as MotionDetectionZoneViewByDistanceForDoorbell
        return inflate
    }

    /**
     * Runs after onCreateView, so the lateinit views are bound before initView uses them.
     * setUpdatePIRViewsDisplay must come after initView, because it needs mOriginalPIR from
     * initData and relies on the listeners wired there.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        setUpdatePIRViewsDisplay()
    }

    private fun initView() {
        // mDevice must be set before initData, which builds its preference keys from the device
        // sn.
        mDevice = activity!!.intent.getParcelableExtra<Device>(DoorbellApplication.DEVICE_EXTRA)!!
        initData()//初始化数据

        if (!mDevice.isHasPir) {
            mMotionSettingViews.visibility = View.GONE
        }

        // The zone view gets width 40% and height 80% of screenSize[0]; for example, 1080 gives
        // 432 × 864. The cast requires its parent to be a RelativeLayout.
        val screenSize = DensityUtils.getScreenSize(activity)
        val layoutParams = mZoneView.layoutParams as RelativeLayout.LayoutParams
        //设置宽高
        layoutParams.width = (screenSize[0] * 0.4).toInt()
        layoutParams.height = (screenSize[0] * 0.8).toInt()
        mZoneView.layoutParams = layoutParams
        mDevice.isHasRingButton
        // Registered before any save can be sent; onDestroy unregisters it from the same activity.
        registerReceiver()
        notification = mDevice!!.notification
        // Codes 2, 3 and 255 show the switch on, and any other code shows it off. This is set
        // before the listener is attached, so no request is sent here.
        mSwitchMotion!!.isChecked =
            (notification == 2 || notification == 3 || notification == 255)

        val scale =
            requireView().findViewById(R.id.scale_view) as VerticalScaleViewByDistanceForDoorbell
        // Clamps the scale position to 0..2 and maps it to a distance value: 0 (or below) gives 1,
        // 1 gives 5 and 2 gives 15. The result is kept in valueToActionViews and passed to the
        // zone view.
        scale.setSetValueCallBack { parm -> // map the scale position to the detection distance value
            var v = parm
            if (v < 0) {
                v = 0
            }
            if (v > 2) {
                v = 2
            }
            if (v == 0) {
                valueToActionViews = 1
            } else if (parm == 1) {
                valueToActionViews = 5
            } else if (parm == 2) {
                valueToActionViews = 15
            }


            requireView().findViewById<MotionDetectionZoneViewByDistanceForDoorbell>(R.id.zone_view)
                .setPIRDistanceValue(valueToActionViews)
        }


        mSwitchMotion.setOnCheckedChangeListener { _, isChecked ->
            if (isSetRingByCode) {
                isSetRingByCode = false
                return@setOnCheckedChangeListener
            }
            // Kept so setNotificationFail can restore both the code and the switch.
            notificationBeforeChange = notification
            // Checking adds 2 to the code and unchecking removes it (0↔2, 1↔3). 255 becomes 3 when
            // checked and 1 when unchecked.
            if (isChecked) {
                if (notification == 0) {
                    notification = 2
                } else if (notification == 1) {
                    notification = 3
                } else if (notification == 2) {
                    notification = 2
                } else if (notification == 255) {
                    notification = 3
                } else if (notification == 3) {
                    notification = 3
                }
            } else {
                if (notification == 0) {
                    notification = 0
                } else if (notification == 1) {
                    notification = 1
                } else if (notification == 2) {
                    notification = 0
                } else if (notification == 255) {
                    notification = 1
                } else if (notification == 3) {
                    notification = 1
                }
            }
            setNotificationDevice(notification)
        }

        // When the main switch is on, a tap toggles between picture and speed mode. When it is
        // off, a tap selects picture mode and turns the main switch on, whose listener then draws
        // the picture tab.
        notifyBgLayout.setOnClickListener {
            if (isMoveSwitch) {
                chooseSpeedOrPictureNotify()
            } else {
                if (!isPictureNotify) {
                    isPictureNotify = !isPictureNotify
                }
                requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = true
            }
        }

        // Turning the switch on redraws the tab for the current mode and restores the detection
        // switch from isDetectionSwitch. Turning it off grays the tab and unchecks detection; that
        // uncheck reaches the detection listener with the main switch off, so isDetectionSwitch
        // keeps its value for the next time the switch is turned on.
        requireView().findViewById<Switch>(R.id.main_notify_switch)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                isMoveSwitch = isChecked
                if (isMoveSwitch) {
                    if (isPictureNotify) {
                        choosePictureNotifyUI()
                    } else {
                        chooseSpeedNotifyUI()
                    }
                    requireView().findViewById<Switch>(R.id.detection_switch).isChecked =
                        isDetectionSwitch
                } else {
                    chooseSpeedNotifyUI()
                    requireView().findViewById<Switch>(R.id.detection_switch).isChecked = false
                }

            }

        // With the main switch on, this records the detection choice. With it off, checking
        // detection also turns the main switch on, and unchecking is ignored.
        requireView().findViewById<Switch>(R.id.detection_switch)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isMoveSwitch) {
                    isDetectionSwitch = isChecked
                } else {
                    if (isChecked) {
                        isDetectionSwitch = true
                        requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked =
                            isChecked
                    }
                }

            }

        // Non-owners see a tip and cannot change the notify switch, the mode tab or the detection
        // switch.
        if (!mDevice.isOwner) {
            requireView().findViewById<TextView>(R.id.setting_tips).visibility = View.VISIBLE
            requireView().findViewById<Switch>(R.id.main_notify_switch).isEnabled = false
            notifyBgLayout.isEnabled = false
            requireView().findViewById<Switch>(R.id.detection_switch).isEnabled = false
        }

        if (mOriginalPIR == 0) {
            valueBeforeClosed = mDevice!!.motionValue
        }

        // A nonzero stored value means motion notification was on. isMoveSwitch is also set
        // directly, because the listener does not fire when the switch is already in that state.
        requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = mOriginalPIR != 0
        isMoveSwitch = mOriginalPIR != 0

        // While the arc is dragged, the scroll view is kept from taking the touch. Starting or
        // ending a drag turns detection on, and through the detection listener this also turns the
        // main switch on.
        mArcSeekBar.setOnProgressChangeListener(object : ArcSeekBar.OnProgressChangeListener {
            override fun onProgressChanged(seekBar: ArcSeekBar, p: Int, b: Boolean) {
                mScrollView.requestDisallowInterceptTouchEvent(true)
            }

            override fun onStartTrackingTouch(seekBar: ArcSeekBar) {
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
     * Turns the detection switch on if it is off; its listener then updates isDetectionSwitch or
     * the main switch.
     */
    fun setSeekBarValues(progress: Int) {
        if (!requireView().findViewById<Switch>(R.id.detection_switch).isChecked) {
            requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
        }
    }

    /**
     * Runs on mHandler's next turn rather than inside the click, and onDestroy drops it if still
     * pending. The tab is drawn for the new mode before the flag flips.
     */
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

    /**
     * Moves the tab to the left edge. It is yellow with the characters icon selected only when the
     * main switch is on, and gray otherwise.
     */
    fun chooseSpeedNotifyUI() {
        val params = notifyTabLayout.layoutParams as RelativeLayout.LayoutParams
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        notifyTabLayout.layoutParams = params
        if (!isMoveSwitch) {
            notifyTabBg.setBackgroundResource(R.drawable.btn_gray_bg)
            charactersSwitch.setBackgroundResource(R.mipmap.characters_switch)
            picSwitch.setBackgroundResource(R.mipmap.pic_switch)
        } else {
            notifyTabBg.setBackgroundResource(R.drawable.btn_yellow_bg)
            charactersSwitch.setBackgroundResource(R.mipmap.characters_switch_selected)
            picSwitch.setBackgroundResource(R.mipmap.pic_switch)

        }
    }

    /**
     * Moves the tab to the right edge. It is orange with the picture icon selected only for an
     * owner with the main switch on, and gray otherwise.
     */
    fun choosePictureNotifyUI() {
        val params = notifyTabLayout.layoutParams as RelativeLayout.LayoutParams
        params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        notifyTabLayout.layoutParams = params
        if (!mDevice.isOwner) {
            notifyTabBg.setBackgroundResource(R.drawable.btn_gray_bg)
            charactersSwitch.setBackgroundResource(R.mipmap.characters_switch)
            picSwitch.setBackgroundResource(R.mipmap.pic_switch)
        } else
            if (!isMoveSwitch) {
                notifyTabBg.setBackgroundResource(R.drawable.btn_gray_bg)
                charactersSwitch.setBackgroundResource(R.mipmap.characters_switch)
                picSwitch.setBackgroundResource(R.mipmap.pic_switch)
            } else {
                notifyTabBg.setBackgroundResource(R.drawable.btn_orange_bg2)
                charactersSwitch.setBackgroundResource(R.mipmap.characters_switch)
                picSwitch.setBackgroundResource(R.mipmap.pic_switch_selected)

            }
    }

    //更新传感器值所在的UI
    private fun setUpdatePIRViewsDisplay() {
        // (x or mask) == x holds when every mask bit is set in x. 0x80 checks detection, which
        // also goes through its listener; 0x02 picks picture mode, else 0x01 picks speed mode. For
        // example, 0x82 gives detection on in picture mode, and a value with neither low bit
        // leaves the mode as initView drew it.
        if ((mOriginalPIR or 0x80) == mOriginalPIR) {
            LogUtil.d("setUpdatePIRViewsDisplay", "包含0x80")
            requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
        }
        if ((mOriginalPIR or 2) == mOriginalPIR) {
            choosePictureNotifyUI()
            isPictureNotify = true
        } else if ((mOriginalPIR or 1) == mOriginalPIR) {
            chooseSpeedNotifyUI()
            isPictureNotify = false
        }
    }

    var valueToSet: Int = 0
    var isDetectionSwitch = false
    /**
     * Packs the switches into the value sent as PIR: 0 when the main switch is off, otherwise 0x80
     * for detection plus 0x02 for picture or 0x01 for speed mode. For example, detection on in
     * picture mode gives 0x82 (130), and detection off in speed mode gives 0x01.
     */
    fun getDeviceSwitchState() {
        var i = 0
        if (isMoveSwitch) {
            if (isDetectionSwitch) {
                i = 0x80
            }
        } else {
            valueToSet = 0
            return
        }
        if (isPictureNotify) {
            i += 0x02
        } else {
            i += 0x01
        }
        valueToSet = i
    }

    /**
     * Holds the device motionValue when the stored PIR value is 0.
     */
    var valueBeforeClosed = 0//关闭之前的值
    var valueToActionViews = 0//（传感器范围值）通过距离刻度点的值的到的值


    //初始化数据
    private fun initData() {
        // The value stored under the device sn comes first, with the device's motionValue as
        // fallback. valueToSet starts equal to it, so an unchanged screen sends nothing.
        mOriginalPIR =
            PreferencesUtils.getValue(activity!!, "DEVICE_PIR_" + mDevice!!.sn, mDevice!!.motionValue)
        mOriginalPIRDuration = PreferencesUtils.getValue(
            activity!!,
            "DEVICE_PIR_DURATION_" + mDevice!!.sn,
            MONITORING_PIR_DURATION_DEFAULT
        )
        mPIRDurationToSet = mOriginalPIRDuration
        valueToSet = mOriginalPIR
    }

    //注册广播接受者
    fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(DoorbellApplication.ACTION_SAVE_PROPERTY)
        ContextCompat.registerReceiver(activity!!, mSetPropertyBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    //注销广播接受者
    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending resend, mode flip or delayed notification request so none runs after
        // the fragment is gone.
        mHandler.removeCallbacksAndMessages(null)
        activity!!.unregisterReceiver(mSetPropertyBroadcastReceiver)
    }

    private val mHandler = Handler()

    var mSetPropertyBroadcastReceiver = SetPropertyBroadcastReceiver()

    /**
     * Handles the reply to savePropertyPIROrVolume. An empty result only closes the dialog.
     * Otherwise, err_no 0 makes valueToSet the new mOriginalPIR, stores PIR and duration under the
     * device sn, calls setPropertyPIR and shows success. Any other code, or JSON that fails to
     * parse (errNo stays -1), shows failure.
     */
    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val msg = intent.getStringExtra("result")
            ProgressDialog.closeProgressDialog()
            if (!TextUtils.isEmpty(msg)) {
                var errNo = -1
                try {
                    errNo = JSONObject(msg).getInt("err_no")
                    if (errNo == 0) {
                        mOriginalPIR = valueToSet
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // Cancels the 5-second resend from rightBtnClick whether or not the set worked.
                // Because mHandler is shared, it also drops a notification request still inside
                // its 1-second delay.
                mHandler.removeCallbacksAndMessages(null)
                if (errNo == 0) {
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
                    AddCMDUtils.setPropertyPIR(mDevice.sn, "PIR", valueToSet)
                    Toast.makeText(activity, R.string.device_set_success, Toast.LENGTH_LONG)
                        .show()
                } else {
                    Toast.makeText(activity, R.string.device_set_failed, Toast.LENGTH_LONG)
                        .show()
                }
            }
        }
    }


    /**
     * Sends only when the packed value differs from mOriginalPIR, for example 0x01 stored and 0x82
     * chosen. The same command is queued again 5 s later unless a reply reaches the receiver first
     * and cancels it.
     */
    val rightBtnClick = DeviceSettingActivity.RightBtnClick {
        getDeviceSwitchState()
        LogUtil.d(">>>valueToSet", "valueToSet=" + valueToSet)
        if (mOriginalPIR != valueToSet) {
            ProgressDialog.showProgressDialog(activity as Activity, R.string.loading)
            AddCMDUtils.savePropertyPIROrVolume(
                mDevice.sn,
                "PIR",
                valueToSet
            )
            mHandler.postDelayed({

                AddCMDUtils.savePropertyPIROrVolume(
                    mDevice.sn,
                    "PIR",
                    valueToSet
                )
            }, (5 * 1000).toLong())
        }
    }
    /**
     * Device notification code, kept in step with mSwitchMotion by its listener and by
     * setNotificationFail.
     */
    var notification: Int = 0

    /**
     * Posts to the UI thread, so it can be called from another thread. isSetRingByCode makes the
     * motion switch listener skip the revert instead of sending it again.
     */
    fun setNotificationFail() {
        activity!!.runOnUiThread(Runnable {
            ProgressDialog.closeProgressDialog()
            isSetRingByCode = true
            notification = notificationBeforeChange
            mSwitchMotion.isChecked =
                (notificationBeforeChange == 2 || notificationBeforeChange == 3 || notificationBeforeChange == 255)
            Toast.makeText(activity, R.string.device_set_failed, Toast.LENGTH_LONG).show()
        })
    }

    /**
     * Shows the loading dialog and sends the code 1 s later, skipped if the fragment has no
     * activity by then. The onSuccess callback does nothing here.
     */
    private fun setNotificationDevice(parm: Int) {
        ProgressDialog.showProgressDialog(activity as Activity, R.string.loading)
        mHandler.postDelayed({
            var activity = activity
            if (null != activity) {
                RequestManager.getInstance().setNotification(
                    activity, mDevice!!.getSn(), parm,
                    object : RequestCallBack {
                        override fun onSuccess(result: Any?) {
                        }
                    })
            }
        }, 1000)
    }
}

/*
 * Shows and edits a doorbell device's motion-detection (PIR) settings and its ring and motion
 * notification switches. initView reads the Device from the activity intent, and initData loads
 * the last saved PIR value. The switch listeners only update local flags. The host activity's
 * right-button click turns those flags into valueToSet, sends it with AddCMDUtils and schedules
 * one resend after five seconds; a save-property broadcast cancels the resend and saves the value.
 * The notification switches send their own request after a one-second delay and are rolled back
 * from notificationBeforeChange if it fails.
 */
package com.dravivia.garmelix.fragment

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
import com.dravivia.garmelix.sth.LogUtil
import com.dravivia.garmelix.sth.PreferencesUtils
import com.dravivia.garmelix.widget.ProgressDialog
import com.dravivia.onlinehelp.net.RequestCallBack
import com.dravivia.onlinehelp.net.RequestManager

import org.json.JSONException
import org.json.JSONObject

class SetPIRForHumanDetectionTriangleBostonTypeFrag : Fragment() {
    lateinit var mDevice: Device

    lateinit var mMotionSettingViews: RelativeLayout

    lateinit var mNotifyViews: RelativeLayout

    /**
     * PIR value known to be on the device, loaded in initData and replaced by valueToSet when a
     * save broadcast reports err_no 0; the right-button click sends nothing while valueToSet still
     * equals it.
     */
    var mOriginalPIR = 0
    /**
     * Within this fragment it is only copied into mPIRDurationToSet and written back to
     * preferences after a successful PIR save.
     */
    var mOriginalPIRDuration = 0
    var mPIRDurationToSet = 0
    /**
     * Shared by the PIR resend, the delayed notification request and chooseSpeedOrPictureNotify;
     * onDestroy clears every pending post on it.
     */
    private val mHandler = Handler()
    /**
     * Reads valueToSet when it runs, not when it was posted, and does not repost itself, so each
     * click yields at most one resend.
     */
    private val mPIRResend = Runnable {
        AddCMDUtils.savePropertyPIROrVolume(
            mDevice.sn,
            "PIR",
            valueToSet
        )//5秒后再次发送
    }
    var mSetPropertyBroadcastReceiver = SetPropertyBroadcastReceiver()
    /**
     * Handed to the host activity by getRightBtnClick. For example, a stored 0x81 with unchanged
     * switches gives valueToSet 129, so no dialog and no command. The progress dialog opened here
     * is closed by SetPropertyBroadcastReceiver.
     */
    private val mRightBtnClick = DeviceSettingActivity.RightBtnClick() {
            getDeviceSwitchState()
            LogUtil.d(">>>valueToSet", "valueToSet=$valueToSet")
            if (mOriginalPIR != valueToSet) {
                ProgressDialog.showProgressDialog(activity!!, R.string.loading)
                AddCMDUtils.savePropertyPIROrVolume(mDevice.sn, "PIR", valueToSet)
                // If the reply broadcast arrives within five seconds, removeCallbacks in the
                // receiver drops this resend.
                mHandler.postDelayed(mPIRResend, 5000)
            }
    }
    var handler = Handler { false }

    var isMoveSwitch = false  //判断移动侦测开关状态
    var isDetectionSwitch = false  //判断人形侦测开关状态
    var isPictureNotify = false  //判断是否图片通知

    /**
     * Set only in initView, and only when the stored PIR is 0, from the device's motionValue.
     */
    var valueBeforeClosed: Int = 0  //关闭时PIR值为0，记住原来的值

    //要设置的PIR值
    var valueToSet: Int = 0

    lateinit var mSwitchRing: Switch
    lateinit var mSwitchMotion: Switch

    lateinit var notifyTabBg: ImageView
    lateinit var notifyTabImg: ImageView
    lateinit var notifyTabLayout: RelativeLayout
    lateinit var notifyBgLayout: RelativeLayout
    lateinit var notifyMotionDivider: TextView   //按铃和运动的tips


    /**
     * Ring switch counts as on for 1, 3 and 255 and motion switch for 2, 3 and 255; once either
     * listener changes the value, 255 becomes 3 or 2 or 1.
     */
    var notification: Int = 0
    /**
     * Snapshot taken before each listener change; setNotificationFail restores it.
     */
    var notificationBeforeChange = 0
    /**
     * Set before switches are changed from code; a listener that sees it clears it and sends no
     * request.
     */
    var isSetRingByCode = false//通过代码设置按铃的开关属性，做个标记
    /**
     * Binds the lateinit view fields, which initView needs, so this must finish before
     * onActivityCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(
            R.layout.frag_set_pir_for_human_detection_triangle_boston_type,
            null
        )
        mSwitchRing = view.findViewById(R.id.main_notify) as Switch
        mSwitchMotion = view.findViewById(R.id.main_notify_motion) as Switch
        mMotionSettingViews = view.findViewById(R.id.motion_setting_views) as RelativeLayout
        notifyMotionDivider = view.findViewById(R.id.main_notify_motion_divider) as TextView
        mNotifyViews = view.findViewById(R.id.main_notify_views) as RelativeLayout
        notifyTabBg = view.findViewById(R.id.notify_tab_bg) as ImageView
        notifyTabImg = view.findViewById(R.id.notify_tab_img) as ImageView
        notifyTabLayout = view.findViewById(R.id.notify_tab_layout) as RelativeLayout
        notifyBgLayout = view.findViewById(R.id.notify_bg_layout) as RelativeLayout
        return view
    }

    /**
     * initView must come first: its initData call loads mOriginalPIR, which
     * setUpdatePIRViewsDisplay then decodes.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        setUpdatePIRViewsDisplay()//初始化
    }

    private fun initView() {
        // The device extra is required; the !! throws if the intent lacks it.
        mDevice = activity!!.intent.getParcelableExtra<Parcelable>(DoorbellApplication.DEVICE_EXTRA)!! as Device
        initData()
        if (!mDevice.isHasPir) {
            mMotionSettingViews.visibility = View.GONE
        }
        if (!mDevice.isHasRingButton) {
            mNotifyViews.visibility = View.GONE
        }
        //注册广播
        registerReceiver()
        notification = mDevice.notification
        // Initial states are set before the listeners below are attached, so they send no request.
        mSwitchRing.isChecked = notification == 1 || notification == 3 || notification == 255
        mSwitchMotion.isChecked = notification == 2 || notification == 3 || notification == 255
        // Example: with notification 2, turning ring on gives 3; with 255, turning it off gives 2.
        mSwitchRing.setOnCheckedChangeListener { _, isChecked ->
            if (isSetRingByCode) {
                isSetRingByCode = false
            } else {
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
        }
        // Example: with notification 1, turning motion on gives 3; with 3, turning it off gives 1.
        mSwitchMotion.setOnCheckedChangeListener { _, isChecked ->
            if (isSetRingByCode) {
                isSetRingByCode = false
            } else {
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
        }
        // While motion detection is off, a tap forces picture mode and turns the main switch on,
        // whose listener then draws the picture tab; otherwise it toggles between the two styles.
        notifyBgLayout.setOnClickListener {
            if (!isMoveSwitch) {
                if (!isPictureNotify) {
                    isPictureNotify = !isPictureNotify
                }
                //移动侦测检测的状态为关闭时，是否选择图片通知，点击背景直接开启移动侦测
                requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = true
            } else {
                chooseSpeedOrPictureNotify()
            }
        }
        //移动侦测检测开关
        requireView().findViewById<Switch>(R.id.main_notify_switch)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                isMoveSwitch = isChecked
                // Turning the main switch off leaves isDetectionSwitch untouched, so turning it
                // back on restores the earlier human-detection choice.
                if (isMoveSwitch) {
                    if (isPictureNotify) {
                        choosePictureNotifyUI()
                    } else {
                        chooseSpeedNotifyUI()
                    }
                    //恢复人形侦测开关状态
                    requireView().findViewById<Switch>(R.id.detection_switch).isChecked = isDetectionSwitch
                } else {
                    chooseSpeedNotifyUI()
                    // This unchecking calls the detection listener with isMoveSwitch already false
                    // and isChecked false, so it changes nothing.
                    requireView().findViewById<Switch>(R.id.detection_switch).isChecked = false
                }
            }
        // While motion detection is off, checking human detection also turns motion detection on;
        // unchecking it does nothing.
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
        // Non-owners see a tip and cannot change the PIR controls; the ring and motion
        // notification switches stay enabled.
        if (!mDevice.isOwner) {
            requireView().findViewById<TextView>(R.id.setting_tips).visibility = View.VISIBLE
            requireView().findViewById<Switch>(R.id.main_notify_switch).isEnabled = false
            notifyBgLayout.isEnabled = false
            requireView().findViewById<Switch>(R.id.detection_switch).isEnabled = false
        }
        if (0 == mOriginalPIR) {
            valueBeforeClosed = mDevice.motionValue
        }
        // The listener is already attached, so a change here redraws the tab and sets
        // isMoveSwitch; the next line sets it anyway for the case where the switch was already in
        // that state and no listener call is made.
        requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = 0 != mOriginalPIR
        isMoveSwitch = 0 != mOriginalPIR
    }

    /**
     * Posted to mHandler, so the toggle runs after the current click handling returns.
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
     * Moves the tab to the left edge, first removing the right rule so that both rules are not set
     * at once; blue styling only while motion detection is on.
     */
    fun chooseSpeedNotifyUI() {
        val selPicture = notifyTabLayout.layoutParams
        (selPicture as RelativeLayout.LayoutParams).removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        selPicture.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        notifyTabLayout.layoutParams = selPicture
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
     * Moves the tab to the right edge; non-owners always get the gray picture styling.
     */
    fun choosePictureNotifyUI() {
        val selPicture = notifyTabLayout.layoutParams
        (selPicture as RelativeLayout.LayoutParams).removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
        selPicture.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        notifyTabLayout.layoutParams = selPicture

        if (mDevice.isOwner) {
            if (isMoveSwitch) {
                notifyTabBg.setBackgroundResource(R.drawable.btn_blue_bg)
                notifyTabImg.setBackgroundResource(R.mipmap.switch_pic_selected)
                notifyTabLayout.setBackgroundResource(R.drawable.pic_notify_selected_bg)
            } else {
                notifyTabBg.setBackgroundResource(R.drawable.btn_gray_bg)
                notifyTabImg.setBackgroundResource(R.mipmap.switch_ziti)
                notifyTabLayout.setBackgroundResource(R.drawable.round_white_gray_circle)
            }
        } else {
            notifyTabBg.setBackgroundResource(R.drawable.btn_gray_bg)
            notifyTabImg.setBackgroundResource(R.mipmap.switch_pic)
            notifyTabLayout.setBackgroundResource(R.drawable.round_white_gray_circle)
        }
    }

    /**
     * A bit is set when OR-ing it in leaves the value unchanged. Example: 0x82 (130) checks human
     * detection and picks picture; 0x81 picks the other style; 0x80 alone leaves the tab style as
     * is. With 3, picture wins.
     */
    private fun setUpdatePIRViewsDisplay() {
        //人形侦测位0x80可与通知方式位共存
        if ((mOriginalPIR or 0x80) == mOriginalPIR) {
            LogUtil.d("setUpdatePIRViewsDisplay", "包含0x80")
            // The main switch is already on, since the value is non-zero, so the detection
            // listener also stores isDetectionSwitch = true.
            requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
        }
        if ((mOriginalPIR or 2) == mOriginalPIR) {//图片通知
            choosePictureNotifyUI()
            isPictureNotify = true
        } else if ((mOriginalPIR or 1) == mOriginalPIR) {
            chooseSpeedNotifyUI()
            isPictureNotify = false
        }
    }

    //判断开关状态
    fun getDeviceSwitchState() {
        // Example: detection on and picture gives 128 + 2 = 130; detection off with the other
        // style gives 1.
        if (isMoveSwitch) {
            valueToSet = (if (isDetectionSwitch) 128 else 0) + (if (isPictureNotify) 2 else 1)
        } else {
            valueToSet = 0
        }
    }

    private fun initData() {
        // Stored per device serial number; falls back to the device's motionValue when nothing was
        // saved.
        mOriginalPIR = PreferencesUtils.getValue(activity!!, "DEVICE_PIR_" + mDevice.sn, mDevice.motionValue)
        mOriginalPIRDuration = PreferencesUtils.getValue(activity!!, "DEVICE_PIR_DURATION_" + mDevice.sn, MONITORING_PIR_DURATION_DEFAULT)
        mPIRDurationToSet = mOriginalPIRDuration
        valueToSet = mOriginalPIR
    }

    /**
     * 注册广播
     */
    fun registerReceiver() {
        val filter = IntentFilter()
        filter.addAction(DoorbellApplication.ACTION_SAVE_PROPERTY)
        // Not exported, so other apps cannot deliver this action to it; onDestroy unregisters it.
        ContextCompat.registerReceiver(activity!!, mSetPropertyBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }


    /**
     * Runs for every ACTION_SAVE_PROPERTY broadcast. The dialog is closed even for an empty
     * result, but then no toast is shown and any pending resend stays queued.
     */
    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.getStringExtra("result")
            ProgressDialog.closeProgressDialog()
            if (!TextUtils.isEmpty(result)) {
                var erroStatus = -1
                try {
                    // A result without err_no throws, which leaves erroStatus at -1 and reports
                    // failure.
                    erroStatus = JSONObject(result).getInt("err_no")
                    if (0 == erroStatus) {
                        mOriginalPIR = valueToSet//保存的值为处理后的值，如果后面继续使用原值，只能用这个来代替
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // This drops the pending PIR resend; other posts on mHandler stay queued.
                mHandler.removeCallbacks(mPIRResend)
                // On success the value and duration are saved under the same keys initData reads,
                // then passed to AddCMDUtils.setPropertyPIR.
                if (0 == erroStatus) {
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

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending resend or delayed notification request so none runs after destruction.
        mHandler.removeCallbacksAndMessages(null)
        //取消注册广播
        activity!!.unregisterReceiver(mSetPropertyBroadcastReceiver)
    }

    fun getRightBtnClick(): DeviceSettingActivity.RightBtnClick {
        return mRightBtnClick
    }

    /**
     * 网络请求失败，设备铃声操作失败
     */
    fun setNotificationFail(){
        activity?.runOnUiThread {
            ProgressDialog.closeProgressDialog()
            isSetRingByCode = true
            notification = notificationBeforeChange
            mSwitchRing.isChecked =
                (notificationBeforeChange == 1) || (notificationBeforeChange == 3)
                        || (notificationBeforeChange == 255)
            mSwitchMotion.isChecked =
                (notificationBeforeChange == 2) || (notificationBeforeChange == 3)
                        || (notificationBeforeChange == 255)
            Toast.makeText(getActivity(),R.string.device_set_failed,Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Sends after a one-second delay and skips the request if the fragment is no longer attached.
     * Success only closes the dialog, since notification was already updated by the listener.
     */
    private fun setNotificationDevice(parm: Int){
        ProgressDialog.showProgressDialog(getActivity(), R.string.loading)
        mHandler.postDelayed( {
            val context = getActivity()
            if(context != null){
                RequestManager.getInstance().setNotification(context,mDevice.sn,parm,object : RequestCallBack {
                    override fun onSuccess(result: String?) {
                        activity?.runOnUiThread {
                            ProgressDialog.closeProgressDialog()
                        }
                    }

                    override fun onFail(msg: String?) {
                        setNotificationFail()
                    }
                })
            }
        },1*1000)
    }

    companion object {
        const val MONITORING_PIR_DURATION_DEFAULT = 0
    }
}

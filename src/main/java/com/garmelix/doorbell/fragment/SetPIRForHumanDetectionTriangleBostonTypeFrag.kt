/*
 * Edits a doorbell device's PIR motion-detection value and its notification mode, reading the
 * device from the host activity's intent and the last confirmed PIR value from preferences. The
 * ring and motion notification switches each save at once through ServerApi after a one-second
 * delay, and roll back on failure. The PIR value is only composed and sent when the host activity
 * runs the SaveAction from getSaveAction. A broadcast receiver then takes the device's reply,
 * cancels the five-second resend, and stores the value. pirValue holds the confirmed value and
 * pirValuePost the pending one, and both are shared between these paths.
 */
package com.garmelix.doorbell.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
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

import app.api.ServerApi
import app.api.ValueListener
import app.command.DeviceCommands
import app.util.DebugLog
import app.util.PreferenceUtils as PrefsUtil

import com.dravivia.garmelix.R
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.activity.DeviceSettingActivity
import com.garmelix.doorbell.bean.Device
import com.garmelix.doorbell.widget.ProgressDialogs
import com.garmelix.doorbell.widget.ToastUtils


import org.json.JSONException
import org.json.JSONObject

/**
 * 附带人员检测的移动侦测
 */
class SetPIRForHumanDetectionTriangleBostonTypeFrag : Fragment() {
    // Views of frag_set_pir_for_human_detection_triangle_boston_type
    private val detection_switch: Switch get() = requireView().findViewById(R.id.detection_switch)
    /**
     * Like the getter above, these look the view up on every access through requireView, so
     * reading them before onCreateView returns or after the view is destroyed throws.
     */
    private val main_notify_switch: Switch get() = requireView().findViewById(R.id.main_notify_switch)
    private val setting_tips: View get() = requireView().findViewById(R.id.setting_tips)
    lateinit var mSwitchRing: Switch
    lateinit var mSwitchMotion: Switch

    /**
     * 移动侦测所有视图
     */
    lateinit var mMotionSettingViews: RelativeLayout
    lateinit var motionDivider: TextView
    lateinit var mNotifyViews: RelativeLayout
    lateinit var notifyTabBg : ImageView
    lateinit var notifyTabImg : ImageView
    lateinit var notifyTabLayout : RelativeLayout
    lateinit var notifyBgLayout : RelativeLayout
    /**
     * true：自定义
     *false：正常通知
     */
    private var swImageCustom = false
    /**
     * mainNotifyValue mirrors main_notify_switch. humanDetectionValue keeps the user's detection
     * choice while the main switch is off, so turning the main switch back on restores it.
     */
    private var mainNotifyValue = false
    private var humanDetectionValue = false
    /**
     * 设备
     */
    lateinit var mDevice: Device
    /**
     * pir 对应值
     */
    var pirValue: Int = 0
    /**
     * computePirValue sets this. pirValue only takes it over after a reply with err_no 0, so a
     * differing pair means a save is pending or was refused.
     */
    var pirValuePost: Int = 0
    private var motionEnableValue: Int = 0
    var motionTimeDurationValue: Int = 0
    private var notifyTimeDuration = 0
    /**
     * Notification code: 1 means ring, 2 means motion, 3 means both, and 255 is read as both.
     * oldNotification holds the code for rollback, and isSetNot makes the next switch callback
     * skip itself.
     */
    var mNotification:Int = 0
    private var oldNotification:Int = 0
    private var isSetNot:Boolean = false

    /**
     * Runs the delayed notification save, the PIR resend and the tab toggle. onDestroy clears all
     * of them.
     */
    private val handle = Handler()

    companion object {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.frag_set_pir_for_human_detection_triangle_boston_type, null)
        mSwitchRing = view.findViewById(R.id.main_notify)
        mSwitchMotion = view.findViewById(R.id.main_notify_motion)
        mMotionSettingViews = view.findViewById(R.id.motion_setting_views)
        motionDivider = view.findViewById(R.id.main_notify_motion_divider)
        mNotifyViews = view.findViewById(R.id.main_notify_views)
        notifyTabBg = view.findViewById(R.id.notify_tab_bg)
        notifyTabImg = view.findViewById(R.id.notify_tab_img)
        notifyTabLayout = view.findViewById(R.id.notify_tab_layout)
        notifyBgLayout = view.findViewById(R.id.notify_bg_layout)
        return view
    }

    /**
     * setupViews must run first, because it sets mDevice and pirValue, which updatePirViews reads.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViews()
        updatePirViews()
    }

    /**
     * 注册属性接收广播
     */
    fun registerPropertyReceiver() {
        // Replies to the PIR save arrive on this action and are handled by
        // SetPropertyBroadcastReceiver.
        val filter = IntentFilter()
        filter.addAction(DoorbellApplication.savePropertyAction)
        // The receiver is registered as not exported (below API 33 through ContextCompat), so only this app's broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) activity!!.registerReceiver(propertyReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else ContextCompat.registerReceiver(activity!!, propertyReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * 设置视图
     */
    private fun setupViews() {
        // Throws if the activity was started without "DEVICE_EXTRA". Every later method relies on
        // mDevice.
        mDevice = activity!!.intent.getParcelableExtra<Device>("DEVICE_EXTRA")!!
        loadPirSettings()
        if (!mDevice.isHasPir) {//没有PIR功能，隐藏移动侦测
            mMotionSettingViews.visibility = View.GONE
        }
        if(!mDevice.isHasRingButton) //没有门铃，隐藏自定义入口
            mNotifyViews.visibility = View.GONE
        registerPropertyReceiver()
        mNotification = mDevice.notification
        // 门铃按钮通知开关
        mSwitchRing.isChecked = mNotification == 1 || mNotification == 3 || mNotification == 255
        // 移动侦测通知开关
        mSwitchMotion.isChecked = mNotification == 2 || mNotification == 3 || mNotification == 255
        // Each real toggle saves the new code. For example, turning ring on at 2 gives 3, and
        // turning it off at 3 or 255 gives 2. Cases with no change, such as checking while at 1,
        // still resend the same code.
        mSwitchRing.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isSetNot) {
                isSetNot = false
                return@setOnCheckedChangeListener
            }
            oldNotification = mNotification
            if (isChecked) { // 开启门铃通知
                when (mNotification) {
                    0 -> mNotification = 1
                    1 -> { } //不做处理
                    2 -> mNotification = 3
                    255, 3 -> mNotification = 3
                }
            } else { // 关闭门铃通知
                when (mNotification) {
                    0 -> { }
                    1 -> mNotification = 0
                    2 -> { }
                    255, 3 -> mNotification = 2
                }
            }
            saveNotification(mNotification)
        }

        // Mirror of the ring rules for the motion bit. Turning motion on at 1 gives 3, and turning
        // it off at 3 or 255 gives 1.
        mSwitchMotion.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isSetNot) {
                isSetNot = false
                return@setOnCheckedChangeListener
            }
            oldNotification = mNotification
            if (isChecked) { // 开启移动侦测通知
                when (mNotification) {
                    0 -> mNotification = 2
                    1 -> mNotification = 3
                    2 -> { }
                    255, 3 -> mNotification = 3
                }
            } else { // 停止移动侦测通知
                when (mNotification) {
                    0 -> { }
                    1 -> { }
                    2 -> mNotification = 0
                    255, 3 -> mNotification = 1
                }
            }
            saveNotification(mNotification)
        }

        // With the main switch off, a tap selects custom and turns the switch on, and the switch
        // listener then moves the tab right. Otherwise the tap flips the type.
        notifyBgLayout.setOnClickListener {
            if(!mainNotifyValue) {//主推送开关关闭时，选中自定义并打开主推送
                if(!swImageCustom)
                    swImageCustom = true
                main_notify_switch.isChecked = true
            } else {
                //执行动画
                switchImg()
            }
        }
        // mainNotifyValue is set before the tab moves, because moveTabLeft and moveTabRight pick
        // highlighted or gray images from it.
        main_notify_switch.setOnCheckedChangeListener{ _, isChecked ->
            mainNotifyValue = isChecked
            if(isChecked){//开启
                if(swImageCustom)
                    moveTabRight()
                else
                    moveTabLeft()
                detection_switch.isChecked = humanDetectionValue
            }else{
                moveTabLeft()
                detection_switch.isChecked = false
            }
        }
        // Checking detection while the main switch is off also turns the main switch on.
        // Unchecking it then only records false, because mainNotifyValue is already true.
        detection_switch.setOnCheckedChangeListener { _, isChecked ->
            if(mainNotifyValue){
                humanDetectionValue = isChecked
            }else if(isChecked){
                humanDetectionValue = true
                main_notify_switch.isChecked = isChecked
            }
        }
        if(!mDevice.isOwner){//如果不是主人的话，只能显示开关的状态，不能控制
            setting_tips.visibility = View.VISIBLE
            main_notify_switch.isEnabled = false
            notifyBgLayout.isEnabled = false
            detection_switch.isEnabled = false
        }
        // If this check changes the switch, its listener fires, moves the tab and sets detection
        // from humanDetectionValue, which is still false here. updatePirViews runs next and sets
        // detection from the stored bits.
        if(this.pirValue == 0)
            this.motionEnableValue = mDevice.motionValue
        main_notify_switch.isChecked = this.pirValue != 0
        mainNotifyValue = this.pirValue != 0
    }

    /**
     *从配置文件中读取已存配置
     */
    private fun loadPirSettings(){
        // The device's own motionValue is the fallback when nothing has been stored for this
        // serial yet.
        this.pirValue = PrefsUtil.getInt(activity!!, "DEVICE_PIR_" + mDevice.sn, mDevice.motionValue)
        this.notifyTimeDuration = PrefsUtil.getInt(activity!!, "DEVICE_PIR_DURATION_" + mDevice.sn, 0)
        this.motionTimeDurationValue = this.notifyTimeDuration
        pirValuePost = this.pirValue
    }

    /**
     * 刷新pir视图显示
     */
    private fun updatePirViews() {
        //检测inital_value对应的是否有人体检测
        if((this.pirValue or 0x00000080) == this.pirValue){
            // Reached only when bit 0x80 is set: 130 or 128 are unchanged by the OR, while 2
            // becomes 130 and fails.
            DebugLog.logDebug("setUpdatePIRViewsDisplay","包含0x80")
            detection_switch.isChecked = true
        }
        when {
            // Bit 2 is tested before bit 1, so 3 shows as custom. A value with neither bit, such
            // as 0 or 128, leaves the tab where setupViews put it.
            this.pirValue or 0b00000010 == this.pirValue -> {//自定义
                moveTabRight()
                swImageCustom = true
            }
            this.pirValue or 0b00000001 == this.pirValue -> {//正式通知
                moveTabLeft()
                swImageCustom = false
            }
        }
    }

    /**
     * 注销属性接收广播
     */
    override fun onDestroy() {
        super.onDestroy()
        // Drops any queued resend or notification save so none runs after destruction. The
        // unregister pairs with registerPropertyReceiver in setupViews.
        handle.removeCallbacksAndMessages(null)
        activity!!.unregisterReceiver(propertyReceiver)
    }

    private var mHandler = Handler { false }
    /**
     * Sends the same save again once, five seconds after the first, unless a reply removes it
     * first.
     */
    private val resendPir = Runnable { DeviceCommands.saveIntProperty(mDevice.sn,"PIR",pirValuePost) }

    /**
     * 属性接收广播接收器
     */
    private var propertyReceiver = SetPropertyBroadcastReceiver()
    // The settings page saves through this action
    fun getSaveAction() = refreshCallback
    /**
     * Sends only when the composed value differs from the confirmed one. For example, with
     * pirValue 1 and detection newly checked, pirValuePost becomes 129 and is sent. With no
     * change, no dialog or request is made.
     */
    var refreshCallback: DeviceSettingActivity.SaveAction? = DeviceSettingActivity.SaveAction {
        computePirValue()
        DebugLog.logDebug(">>>valueToSet","valueToSet="+pirValuePost)
        if (this.pirValue != pirValuePost) {
            ProgressDialogs.show(activity!!, R.string.loading)
            // 设置到服务器和设备
            DeviceCommands.saveIntProperty(mDevice.sn,"PIR",pirValuePost)
            handle.postDelayed(resendPir,5000)
        }
    }

    /**
     * 广播接收
     */
    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // An empty result only dismisses the dialog. errNo stays -1 when parsing fails or
            // "err_no" is missing, and that leads to the failure toast.
            val jString = intent.getStringExtra("result")
            ProgressDialogs.dismiss()
            if (!TextUtils.isEmpty(jString)) {
                var errNo = -1
                try {
                    val json = JSONObject(jString)
                    errNo = json.getInt("err_no")
                    if(errNo == 0)
                        this@SetPIRForHumanDetectionTriangleBostonTypeFrag.pirValue =
                                this@SetPIRForHumanDetectionTriangleBostonTypeFrag.pirValuePost
                } catch (e: JSONException) {
                    e.printStackTrace()
                }


                // Clears only the PIR retry; a queued saveNotification request still goes out.
                handle.removeCallbacks(resendPir)
                if (errNo == 0) {
                    // The value is cached under the same keys that loadPirSettings reads, and then
                    // it is applied to the device with setIntProperty.
                    PrefsUtil.putInt(activity!!, "DEVICE_PIR_" + mDevice.sn, pirValuePost)
                    PrefsUtil.putInt(activity!!, "DEVICE_PIR_DURATION_" + mDevice.sn, this@SetPIRForHumanDetectionTriangleBostonTypeFrag.motionTimeDurationValue)
                    //通用设备发送保存属性指令
                    DeviceCommands.setIntProperty(mDevice.sn,"PIR",pirValuePost)
                    ToastUtils.showToast(activity!!, R.string.device_set_success, Toast.LENGTH_LONG)
                } else ToastUtils.showToast(activity!!, R.string.device_set_failed, Toast.LENGTH_LONG)
            }
        }
    }

    /**
     * The rule swap moves the tab to the right edge. For a non-owner the gray style is used
     * whatever the switch state, while an owner gets the blue style only when mainNotifyValue is
     * true.
     */
    fun moveTabRight(){
        val lp = notifyTabLayout.layoutParams as RelativeLayout.LayoutParams
        lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        notifyTabLayout.layoutParams = lp //causes layout update
        if(!mDevice.isOwner){ //如果不是主人不能操作
            notifyTabBg.setBackgroundResource(R.drawable.btn_gray_bg)
            notifyTabImg.setBackgroundResource(R.mipmap.switch_pic)
            notifyTabLayout.setBackgroundResource(R.drawable.round_white_gray_circle)
        }else{
            if(mainNotifyValue){
                notifyTabBg.setBackgroundResource(R.drawable.btn_blue_bg)
                notifyTabImg.setBackgroundResource(R.mipmap.switch_pic_selected)
                notifyTabLayout.setBackgroundResource(R.drawable.pic_notify_selected_bg)
            }else{
                notifyTabBg.setBackgroundResource(R.drawable.btn_gray_bg)
                notifyTabImg.setBackgroundResource(R.mipmap.switch_ziti)
                notifyTabLayout.setBackgroundResource(R.drawable.round_white_gray_circle)
            }
        }
    }
    /**
     * Same as moveTabRight but anchored left with the normal-type images. Here only
     * mainNotifyValue picks the style, with no owner check.
     */
    fun moveTabLeft(){
        val lp = notifyTabLayout.layoutParams as RelativeLayout.LayoutParams
        lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        notifyTabLayout.layoutParams = lp //causes layout update
        if(mainNotifyValue){
            notifyTabBg.setBackgroundResource(R.drawable.btn_blue_bg)
            notifyTabImg.setBackgroundResource(R.mipmap.switch_ziti_selected)
            notifyTabLayout.setBackgroundResource(R.drawable.pic_notify_selected_bg)
        }else{
            notifyTabBg.setBackgroundResource(R.drawable.btn_gray_bg)
            notifyTabImg.setBackgroundResource(R.mipmap.switch_ziti)
            notifyTabLayout.setBackgroundResource(R.drawable.round_white_gray_circle)
        }
    }
    //改变推送类型
    fun switchImg() {
        // Posted to the handler, so swImageCustom is read when the runnable runs rather than at
        // the tap.
        handle.post {
            if(swImageCustom) {
                moveTabLeft()
                swImageCustom = false
            } else {
                moveTabRight()
                swImageCustom = true
            }
        }
    }

    /**
     * Type 1 is normal and 2 is custom, with 128 added for human detection. For example, custom
     * with detection gives 130, and normal without detection gives 1. With the main switch off the
     * result is 0 whatever the other choices.
     */
    fun computePirValue(){
        if(this.mainNotifyValue){
            var type = 1
            if(this.swImageCustom)
                type = 2
            if(this.humanDetectionValue)
                pirValuePost = type + 128;
            else
                pirValuePost = type
        }else{
            pirValuePost = 0
        }
    }

    /**
     * Restores the code saved before the toggle and re-derives both switches from it. isSetNot is
     * set first so the listener call this causes does not save again.
     */
    fun failedSetNot() = activity?.runOnUiThread {
        ProgressDialogs.dismiss()
        isSetNot = true
        mNotification = oldNotification
        mSwitchRing.isChecked = mNotification == 1 || mNotification == 3 || mNotification == 255
        mSwitchMotion.isChecked = mNotification == 2 || mNotification == 3 || mNotification == 255
        ToastUtils.showToast(activity, R.string.device_set_failed, Toast.LENGTH_LONG)
    }

    /**
     * The request waits one second and is dropped if the fragment has detached by then. On key 0
     * it broadcasts ACTION_SET_NOTIFICATION with the serial and the current mNotification. Any
     * other key rolls back through failedSetNot.
     */
    private fun saveNotification(notification: Int) {
        ProgressDialogs.show(activity, R.string.loading)
        handle.postDelayed({
            val currentActivity = activity
            if (currentActivity != null) {
                ServerApi.getInstance().updateNotification(currentActivity, mDevice.sn, notification, object :
                    ValueListener {
                    override fun onChange(key: Int, value: Any?) {
                        currentActivity.runOnUiThread {
                            if (activity == null) return@runOnUiThread
                            ProgressDialogs.dismiss()
                            if (key == 0) { // 成功
                                val intent = Intent("ACTION_SET_NOTIFICATION")
                                intent.putExtra("sn", mDevice.sn)
                                intent.putExtra("notification", mNotification)
                                activity!!.sendBroadcast(intent)
                                ToastUtils.showToast(
                                    activity,
                                    R.string.device_set_success,
                                    Toast.LENGTH_LONG
                                )
                            } else {
                                //异常回调
                                failedSetNot()
                            }
                        }
                    }
                })
            }
        }, 1000)
    }
}

/*
 * Shows and edits a doorbell's motion-sensor (PIR) settings and its ring/motion notification mode,
 * and writes both back. onCreateView binds the views; onActivityCreated runs setupViews (device,
 * stored values, listeners, receiver) and then refreshPirViews, which decodes the stored PIR byte
 * into the controls. Toggling either notification switch saves the new mode through ServerApi at
 * once and resets both switches if that fails. The PIR controls are packed into one byte only when
 * the host's SaveAction runs; the byte goes out through DeviceCommands and is confirmed by a
 * broadcast, then stored in preferences keyed by the device serial. onDestroy cancels uiHandler
 * work and unregisters the receiver.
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
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.dravivia.garmelix.R
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.activity.DeviceSettingActivity
import com.garmelix.doorbell.bean.Device
import com.garmelix.doorbell.widget.SectorZoneView.MotionDetectionZoneViewByDistanceForDoorbell
import com.garmelix.doorbell.widget.VerticalScaleViewByDistanceForDoorbell
import com.garmelix.doorbell.widget.ProgressDialogs
import com.garmelix.doorbell.widget.ToastUtils

import app.api.ServerApi
import app.api.ValueListener
import app.command.DeviceCommands
import app.util.DebugLog
import app.util.PreferenceUtils
import app.util.ScreenUtils

import org.json.JSONException
import org.json.JSONObject

class SetPIRForHumanDetectionTriangleTypeFrag : Fragment() {
    lateinit var mSwitchRing: Switch
    lateinit var mSwitchMotion: Switch
    lateinit var mainNotifyMotionDivider: TextView
    lateinit var mMotionSettingViews: RelativeLayout
    lateinit var notifyTabBg : ImageView
    lateinit var notifyTabImg : ImageView
    lateinit var notifyTabLayout : RelativeLayout
    lateinit var notifyBgLayout : RelativeLayout
    lateinit var mNotifyViews : RelativeLayout

    /**
     * Side of the notify tab; computeValueToSet encodes right as 0x02 and left as 0x01.
     */
    private var isNotifyTabOnRight = false
    /**
     * Mirrors the main notify switch; while false, computeValueToSet yields 0 whatever the other
     * controls show.
     */
    private var isNotifySwitch = false
    /**
     * Remembered detection choice; it survives while the detection switch is forced off with
     * notify off.
     */
    private var isDectionSwitch = false


    /**
     * Last PIR byte known to be stored; the save action sends only when valueToSet differs from
     * it.
     */
    private var pirValue = 0
    private var pirDuration = 0
    /**
     * Read when the resend runs and when the reply arrives, so both use the value of the latest
     * computeValueToSet.
     */
    var valueToSet = 0
        private set
    private var savedMotionValue = 0
    /**
     * 1, 5 or 15 from the scale, or 0 if never set; any value other than 5 or 15 encodes as 0x30.
     */
    private var pirDistance = 0

    lateinit var mDevice: Device

    /**
     * Only loaded from preferences and written back unchanged after a successful PIR save.
     */
    var duration = 0
        private set
    // 1 = ring, 2 = motion, 3 or 255 = both
    var notification = 0
        private set
    /**
     * Mode before the last switch toggle, restored by revertOnUiThread when the server rejects the
     * change.
     */
    private var previousNotification = 0
    // Set while the switches are reset after a failed save, so their listeners skip once
    private var reverting = false

    private val mHandler: Handler = Handler(Handler.Callback {
        false
    })

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
         // setupViews must come first: refreshPirViews needs mDevice and the listeners, so
         // checking the detection switch there also records isDectionSwitch.
         setupViews()

        refreshPirViews()
     }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.frag_set_pir_for_human_detection_triangle_type, null)


        mSwitchRing = view.findViewById(R.id.main_notify)
        mSwitchMotion = view.findViewById(R.id.main_notify_motion)

        mMotionSettingViews = view.findViewById(R.id.motion_setting_views)
        mainNotifyMotionDivider = view.findViewById(R.id.main_notify_motion_divider)
        mNotifyViews = view.findViewById(R.id.main_notify_views)

        notifyTabBg = view.findViewById(R.id.notify_tab_bg)
        notifyTabImg = view.findViewById(R.id.notify_tab_img)
        notifyTabLayout = view.findViewById(R.id.notify_tab_layout)
        notifyBgLayout = view.findViewById(R.id.notify_bg_layout)




        return view
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancels a pending notification save, the 5 s PIR resend and any queued tab toggle, so
        // none runs after the fragment is gone; the receiver registered in setupViews is released
        // here.
        uiHandler.removeCallbacksAndMessages(null)
        requireActivity().unregisterReceiver(receiver)
    }


    /**
     * Called by the receiver after a successful reply, so the next save compares against the value
     * now on the device.
     */
    fun setPirValue(pirValue: Int) {
        this.pirValue = pirValue
    }

    private fun loadSettings() {
        // Falls back to the device's motionValue when nothing has been saved yet for this serial.
        pirValue = PreferenceUtils.getInt(
            requireActivity(), "DEVICE_PIR_" + mDevice.sn, mDevice.motionValue
        )

        pirDuration = PreferenceUtils.getInt(
            requireActivity(),
            "DEVICE_PIR_DURATION_" + mDevice.sn,
            0
        )
        duration = pirDuration

        valueToSet = pirValue
    }


    private fun setupViews() {

        // Requires the host activity's intent to carry the Device; a missing extra throws here.
        mDevice = requireActivity().intent.getParcelableExtra<Parcelable>("DEVICE_EXTRA")!! as Device


        loadSettings()

        val screenSize = ScreenUtils.getScreenSize(activity)
        val zoneView=requireView().findViewById<MotionDetectionZoneViewByDistanceForDoorbell>(R.id.zone_view)
        val layoutParams = zoneView.layoutParams
        // Both sizes come from the screen width, e.g. 1080 px wide gives a 486 x 972 px zone view.
        layoutParams.width = (screenSize[0] * 0.45).toInt()
        layoutParams.height = (screenSize[0] * 0.9).toInt()
        zoneView.layoutParams = layoutParams

        if (!mDevice.isHasPir) {
            mMotionSettingViews.visibility = View.GONE
        }
        if (!mDevice.isHasRingButton) {
            mNotifyViews.visibility = View.GONE
        }

        val scaleView=requireView().findViewById<VerticalScaleViewByDistanceForDoorbell>(R.id.scale_view)
        scaleView.setSetValueCallBack(object :VerticalScaleViewByDistanceForDoorbell.SetValueCallBack{
            override fun setValue(value: Int) {
                var newValue=value
                // Scale positions are clamped to 0..2 and mapped to distances: 0 -> 1, 1 -> 5, 2
                // -> 15; e.g. -3 becomes 0 and so distance 1.
                if (newValue<0){
                    newValue=0
                }
                if (newValue>2){
                    newValue=2
                }
                if (newValue==0){
                    pirDistance=1
                }else if (newValue==1){
                    pirDistance=5
                }else if (newValue==2){
                    pirDistance=15
                }
                zoneView.setPIRDistanceValue(pirDistance)
            }

        })
        registerReceiver()



        // The switches are set before their listeners are attached, so the initial state triggers
        // no save.
        notification = mDevice.notification
        mSwitchRing.isChecked =
            notification == 1 || notification == 3 || notification == 255
        mSwitchMotion.isChecked =
            notification == 2 || notification == 3 || notification == 255

        // Ring switch transitions: on turns 0 into 1 and 2, 3 or 255 into 3; off turns 1 into 0
        // and 3 or 255 into 2. Any other value is kept and saved as is.
        mSwitchRing.setOnCheckedChangeListener { buttonView, isChecked ->
            if (reverting) {
                reverting = false
                return@setOnCheckedChangeListener
            }
            previousNotification = notification
            if (isChecked) {
                if (notification == 0) {
                    notification = 1
                } else if (notification == 1) {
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
            saveNotification(notification)
        }
        // Motion switch transitions: on turns 0 into 2 and 1, 3 or 255 into 3; off turns 2 into 0
        // and 3 or 255 into 1.
        mSwitchMotion.setOnCheckedChangeListener { buttonView, isChecked ->
            if (reverting) {
                reverting = false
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
            saveNotification(notification)
        }


        val mainNotifySwitch=requireView().findViewById<Switch>(R.id.main_notify_switch)
        val dectionSwitch=requireView().findViewById<Switch>(R.id.detection_switch)
        val settingTipsText=requireView().findViewById<TextView>(R.id.setting_tips)

        notifyBgLayout.setOnClickListener { v ->

            if (!isNotifySwitch) {
                if (!isNotifyTabOnRight) {
                    isNotifyTabOnRight = !isNotifyTabOnRight
                }
                mainNotifySwitch.isChecked=true
            } else {
                toggleOnUi()
            }
        }


        // Turning notify on restores the tab side and the remembered detection state; turning it
        // off draws the tab on the left in gray.
        mainNotifySwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            isNotifySwitch=isChecked
            if (isChecked){
                if (isNotifyTabOnRight){
                    alignNotifyTabRight()
                }else{
                    alignNotifyTabLeft()
                }
                dectionSwitch.isChecked=isDectionSwitch
            }else{
                alignNotifyTabLeft()
                // This fires the detection listener with isNotifySwitch already false and
                // isChecked false, so isDectionSwitch keeps its value.
                dectionSwitch.isChecked=false
            }
        }
        dectionSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isNotifySwitch){
                isDectionSwitch=isChecked
            }else{
               // Checking detection while notify is off turns notify on; that listener then sets
               // detection to isDectionSwitch, now true, so the state is unchanged and the calls
               // stop.
               if (isChecked){
                   isDectionSwitch=true
                   mainNotifySwitch.isChecked=isChecked
               }
            }
        }
        // Only the owner may change the PIR settings; others see a tip and disabled controls.
        if (!mDevice.isOwner) {
            settingTipsText.visibility=View.VISIBLE
            mainNotifySwitch.isEnabled=false
            notifyBgLayout.isEnabled=false
            dectionSwitch.isEnabled=false
        }


        if (pirValue==0){
            savedMotionValue=mDevice.motionValue
        }

        // If this changes the switch, its listener draws the tab with isNotifyTabOnRight still
        // false; refreshPirViews sets the real side afterwards.
        mainNotifySwitch.isChecked = pirValue != 0
        // Set directly as well, since the listener does not fire when the switch already has this
        // state.
        isNotifySwitch = pirValue != 0
    }

    fun registerReceiver() {
        val filter = IntentFilter()
        filter.addAction(DoorbellApplication.savePropertyAction)
        // The receiver is registered as not exported (below API 33 through ContextCompat), so only
        // this app's broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ContextCompat.registerReceiver(requireActivity(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    private fun saveNotification(notification: Int) {
        // The request waits 1000 ms on uiHandler, so onDestroy can cancel it; a fragment detached
        // by then sends nothing.
        ProgressDialogs.show(activity, R.string.loading)
        uiHandler.postDelayed({
            val activity = activity ?: return@postDelayed
            val serverApi = ServerApi.getInstance()
            serverApi.updateNotification(activity, mDevice.sn,  notification, object :
                ValueListener {
                override fun onChange(code: Int, value: Any?) {
                    activity.runOnUiThread(Runnable {
                        // A reply that arrives after the fragment is removed is dropped and the
                        // dialog stays as it is.
                        if (!isAdded) return@Runnable
                        ProgressDialogs.dismiss()
                        if (code === 0) {
                            val rIntent = Intent("ACTION_SET_NOTIFICATION")
                            rIntent.putExtra("sn", mDevice.sn)
                            // Sends the field, which equals the value just saved unless a later
                            // toggle has changed it.
                            rIntent.putExtra("notification", this@SetPIRForHumanDetectionTriangleTypeFrag.notification)

                            requireActivity().sendBroadcast(rIntent)
                            ToastUtils.showToast(this@SetPIRForHumanDetectionTriangleTypeFrag.activity, R.string.device_set_success, Toast.LENGTH_LONG)
                        } else {
                            // Any non-zero code puts the switches back to the previous mode.
                            revertOnUiThread()
                        }
                    })
                }
            })
        }, 1000)
    }


    fun revertOnUiThread() {
        requireActivity().runOnUiThread(Runnable {
            ProgressDialogs.dismiss()
            // After a single toggle only one switch differs from previousNotification, so only one
            // listener fires and it clears this flag.
            reverting = true
            notification = previousNotification
            mSwitchRing.isChecked =
                previousNotification == 1 || previousNotification == 3 || previousNotification == 255
            mSwitchMotion.isChecked =
                previousNotification == 2 || previousNotification == 3 || previousNotification == 255
            ToastUtils.showToast(activity, R.string.device_set_failed, Toast.LENGTH_LONG)
        })
    }


    private fun refreshPirViews() {

        // An infix `or` binds tighter than `==`, so this is true when every bit of the mask is
        // set, e.g. 0xA2 contains 0x80 and turns detection on.
        if(pirValue or 0x80 == pirValue){
            DebugLog.logDebug("setUpdatePIRViewsDisplay","包含0x80")
            requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
        }


        // 0x30 is tested first because it contains both 0x20 and 0x10; this branch leaves
        // pirDistance as it is, which computeValueToSet still encodes as 0x30.
        if(pirValue or 0x30 == pirValue){
            DebugLog.logDebug("setUpdatePIRViewsDisplay","包含0x30")
            requireView().findViewById<VerticalScaleViewByDistanceForDoorbell>(R.id.scale_view).setValue(1)
            requireView().findViewById<MotionDetectionZoneViewByDistanceForDoorbell>(R.id.zone_view).setPIRDistanceValue(1)
        }else if(pirValue or 0x20 == pirValue){
            DebugLog.logDebug("setUpdatePIRViewsDisplay","包含0x20")
            requireView().findViewById<VerticalScaleViewByDistanceForDoorbell>(R.id.scale_view).setValue(5)
            requireView().findViewById<MotionDetectionZoneViewByDistanceForDoorbell>(R.id.zone_view).setPIRDistanceValue(5)
            pirDistance = 5
        }else if(pirValue or 0x10 == pirValue){
            DebugLog.logDebug("setUpdatePIRViewsDisplay","包含0x10")
            requireView().findViewById<VerticalScaleViewByDistanceForDoorbell>(R.id.scale_view).setValue(15)
            requireView().findViewById<MotionDetectionZoneViewByDistanceForDoorbell>(R.id.zone_view).setPIRDistanceValue(15)
            pirDistance = 15
        }

        // 0x02 wins over 0x01; with neither bit the tab stays where it is, e.g. 0 leaves it on the
        // left.
        if(pirValue or 0x02 == pirValue){
            alignNotifyTabRight()
            isNotifyTabOnRight = true
        }else if(pirValue or 0x01 == pirValue){
            alignNotifyTabLeft()
            isNotifyTabOnRight = false
        }
    }

    // Moves the notify tab to the right side and updates its look
    fun alignNotifyTabRight(){
        // The left rule is removed before the right one is added, so the tab never carries both
        // alignments.
        val layoutParams = notifyTabLayout.layoutParams
        val newLayoutParams = layoutParams as RelativeLayout.LayoutParams
        newLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
        newLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        notifyTabLayout.layoutParams = newLayoutParams

        // Non-owners always get the gray look, even with notify on.
        if (!mDevice.isOwner) {
            notifyTabBg.setBackgroundResource(R.drawable.btn_gray_bg)
            notifyTabImg.setBackgroundResource(R.mipmap.switch_pic)
            notifyTabLayout.setBackgroundResource(R.drawable.round_white_gray_circle)
        } else if (isNotifySwitch){
            notifyTabBg.setBackgroundResource(R.drawable.btn_blue_bg)
            notifyTabImg.setBackgroundResource(R.mipmap.switch_pic_selected)
            notifyTabLayout.setBackgroundResource(R.drawable.pic_notify_selected_bg)
        } else {
            notifyTabBg.setBackgroundResource(R.drawable.btn_gray_bg)
            notifyTabImg.setBackgroundResource(R.mipmap.switch_ziti)
            notifyTabLayout.setBackgroundResource(R.drawable.round_white_gray_circle)
        }

    }

    fun alignNotifyTabLeft(){
        val layoutParams = notifyTabLayout.layoutParams
        val newLayoutParams = layoutParams as RelativeLayout.LayoutParams
        newLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        newLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        notifyTabLayout.layoutParams = newLayoutParams

        // Unlike alignNotifyTabRight, this has no owner case; the look depends only on
        // isNotifySwitch.
        if (isNotifySwitch) {
            notifyTabBg.setBackgroundResource(R.drawable.btn_blue_bg)
            notifyTabImg.setBackgroundResource(R.mipmap.switch_ziti_selected)
            notifyTabLayout.setBackgroundResource(R.drawable.pic_notify_selected_bg)
        } else {
            notifyTabBg.setBackgroundResource(R.drawable.btn_gray_bg)
            notifyTabImg.setBackgroundResource(R.mipmap.switch_ziti)
            notifyTabLayout.setBackgroundResource(R.drawable.round_white_gray_circle)
        }

    }

    fun toggleOnUi() {
        // Posted to uiHandler, so the move runs after the current click handling and onDestroy can
        // cancel it.
        uiHandler.post(Runnable {
            if (isNotifyTabOnRight) {

                alignNotifyTabLeft()
                isNotifyTabOnRight = false
            } else {

                alignNotifyTabRight()

                isNotifyTabOnRight = true
            }
        })
    }

    // PIR value bits: 0x80 detection, 0x10/0x20/0x30 distance, 0x02 right tab / 0x01 left tab
    fun computeValueToSet() {

        // Example: notify on, detection on, distance 5 and tab left give 0x80 + 0x20 + 0x01 =
        // 0xA1; notify off gives 0.
        if(!isNotifySwitch){
            valueToSet = 0
        }else{
            var tempValue = 0
            tempValue+=if(isDectionSwitch){
                0x80
            }else{
                0x00
            }


            // Distances 1 and 0 (never chosen) both become 0x30, matching how refreshPirViews
            // reads 0x30 back.
            when(pirDistance){
                15 ->{
                    tempValue +=0x10
                }
                5->{
                    tempValue += 0x20
                }
                else->{
                    tempValue +=0x30
                }
            }

            tempValue +=if(isNotifyTabOnRight){
                0x02
            }else{
                0x01
            }
            valueToSet = tempValue
        }

    }


    /**
     * Created on the thread that builds the fragment and bound to its looper; it carries the
     * delayed notification save, the PIR resend and tab toggles.
     */
    private val uiHandler = Handler()
    /**
     * Repeats the last PIR write for the same device with valueToSet as it stands when the
     * runnable runs.
     */
    private val resendPir = Runnable { DeviceCommands.saveIntProperty(mDevice.sn,  "PIR", valueToSet); }
    // The settings page saves through this action
    fun getSaveAction() = applyCallback
    /**
     * Runs when the settings page saves: it packs the controls into valueToSet and writes it only
     * if it differs from pirValue. The dialog shown here is closed by the receiver.
     */
    var applyCallback : DeviceSettingActivity.SaveAction? = DeviceSettingActivity.SaveAction {

        computeValueToSet()

        DebugLog.logDebug(">>>valueToSet","valueToSet="+valueToSet)


        // A PIR write is sent only when the computed value differs from the stored one. It is sent
        // once now and again after 5 s. Any reply to the receiver cancels that second send.
        if(pirValue != valueToSet){

            ProgressDialogs.show(requireActivity(),R.string.loading)
            DeviceCommands.saveIntProperty(mDevice.sn,  "PIR", valueToSet);
            uiHandler.postDelayed(resendPir, 5000)
        }

    }
        private set

    /**
     * One instance, so onDestroy unregisters the same object that registerReceiver added.
     */
    private val receiver: SetPropertyBroadcastReceiver = SetPropertyBroadcastReceiver()

    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            // The reply carries a JSON text whose err_no is 0 on success.
            val result = intent.getStringExtra("result")
            // Any broadcast with this action closes the dialog, even one without a result.
            ProgressDialogs.dismiss()

            // An empty result shows no toast and leaves the 5 s resend pending.
            if (!TextUtils.isEmpty(result)) {
                // Stays -1 when the JSON cannot be read, so an unreadable reply counts as a
                // failure.
                var err_no = -1
                try {
                    val json = JSONObject(result)
                    err_no = json.getInt("err_no")
                    if(err_no==0){
                        setPirValue(valueToSet)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // This clears the pending 5 s resend, whether the reply succeeded or failed.
                uiHandler.removeCallbacks(resendPir)
                if (err_no == 0){
                    // Stored under the same keys loadSettings reads, so the next visit starts from
                    // the saved value.
                    PreferenceUtils.putInt(requireActivity(), "DEVICE_PIR_" + mDevice.sn, valueToSet)
                    PreferenceUtils.putInt(requireActivity(), "DEVICE_PIR_DURATION_" + mDevice.sn, duration)
                    DeviceCommands.setIntProperty(mDevice.sn,  "PIR", valueToSet);
                    ToastUtils.showToast(requireActivity(), R.string.device_set_success, Toast.LENGTH_LONG)
                }else  {
                    ToastUtils.showToast(requireActivity(), R.string.device_set_failed, Toast.LENGTH_LONG)
                }

            }
        }
    }

    companion object

}

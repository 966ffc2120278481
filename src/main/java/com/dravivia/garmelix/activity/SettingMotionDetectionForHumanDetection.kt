/*
 * Lets the user view and change a device's motion-detection notification mode, held as a PIR
 * integer where 0 means off and 1, 2, 3, 130 and 131 are the codes the screen's buttons pick. The
 * value stored in preferences under a key built from the device serial seeds both the confirmed
 * value (mOriginalPIR) and the pending one (valueToSet). The switch and the mode buttons then edit
 * only valueToSet and redraw the icons through setViewDisplayByPIRValue. Saving sends the pending
 * value only when it differs from the confirmed one. The receiver registered in onCreate handles
 * the reply: on err_no 0 it adopts the value, writes it back to preferences and passes it to
 * setPropertyPIR.
 */
package com.dravivia.garmelix.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.garmelix.R
import com.dravivia.garmelix.bean.Device
import com.dravivia.garmelix.communication.AddCMDUtils
import com.dravivia.garmelix.sth.BaseActivity
import com.dravivia.garmelix.sth.LogUtil
import com.dravivia.garmelix.sth.PreferencesUtils
import com.dravivia.garmelix.sth.VibratorUtil
import com.dravivia.garmelix.widget.ProgressDialog
import org.json.JSONException
import org.json.JSONObject

class SettingMotionDetectionForHumanDetection : BaseActivity() {

    /**
     * Fallbacks used by initData when nothing was stored for this device serial, so a device never
     * set before reads as PIR 2, not as off.
     */
    companion object {
        // default PIR_DURATION value
        const val MONITORING_PIR_DURATION_DEFAULT = 0
        // default PIR value
        const val MONITORING_PIR_NO_SETTING_DEFAULT = 2
    }

    var mOriginalPIR = 0 // device current PIR value
    lateinit var mDevice: Device
    var mOriginalPIRDuration = 0 // device current PIR_DURATION value
    var mPIRDurationToSet: Int = 0 // device PIR_DURATION value to set
    var valueToSet = 0 // device PIR value to set
    /**
     * onCreate and the switch-on path both replace 0 here with 2, so switching on always lands on
     * a mode code.
     */
    var valueBeforeClosed = 0 // device PIR value before switch off
    /**
     * Registered in onCreate and unregistered in onDestroy, so save results are handled only while
     * this screen exists.
     */
    var mSetPropertyBroadcastReceiver = SetPropertyBroadcastReceiver()

    /**
     * Resolves to the activity itself and gives the receiver an explicit activity Context, because
     * inside the inner class this means the receiver.
     */
    val instance: SettingMotionDetectionForHumanDetection by lazy { this }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_human_motion_detection_settings)
        // The Device extra is required: if it is missing, the !! throws before any view is set up.
        mDevice = intent.getParcelableExtra<Parcelable>(DoorbellApplication.DEVICE_EXTRA)!! as Device
        // initData must run first because the later valueBeforeClosed choice and the switch
        // assignment read the values it loads.
        initData()
        initViews()
        // A device stored as off has no mode to remember, so 2 becomes the mode restored on
        // switch-on; for example, stored 131 restores 131 and stored 0 restores 2.
        if (mOriginalPIR == 0) {
            valueBeforeClosed = 2
        } else {
            valueBeforeClosed = mOriginalPIR
        }
        setViewDisplayByPIRValue(mOriginalPIR)
        (findViewById<Switch>(R.id.main_notify_switch)).isChecked = mOriginalPIR != 0
        registerReceiver()
    }

    /**
     * Copies the stored values into the pending fields too, so an untouched screen has nothing to
     * save.
     */
    private fun initData() {
        mOriginalPIR = PreferencesUtils.getValue(this,
            "DEVICE_PIR_" + mDevice.sn, MONITORING_PIR_NO_SETTING_DEFAULT)
        mOriginalPIRDuration = PreferencesUtils.getValue(this,
            "DEVICE_PIR_DURATION_" + mDevice.sn, MONITORING_PIR_DURATION_DEFAULT)
        valueToSet = mOriginalPIR
        mPIRDurationToSet = mOriginalPIRDuration
    }

    private fun initViews() {
        (findViewById<TextView>(R.id.activity_title)).text = getString(R.string.device_motion_title)
        val saveBtn = findViewById<Button>(R.id.btn_right)
        saveBtn.text = getString(R.string.save)
        (findViewById<ImageButton>(R.id.btn_left)).setOnClickListener {
            finish()
        }
        // Turning off parks the current mode in valueBeforeClosed and sets 0; turning on restores
        // it. For example, 131 switched off gives 0 with 131 remembered, and switched on gives 131
        // again. Only an owner gets the mode buttons re-enabled.
        onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (findViewById<Switch>(R.id.main_notify_switch).id == buttonView.id) {
                if (isChecked) {
                    if (valueBeforeClosed == 0) valueBeforeClosed = 2
                    valueToSet = valueBeforeClosed
                    setNotificationSwitchEnable(mDevice.isOwner)
                } else {
                    valueBeforeClosed = valueToSet
                    valueToSet = 0
                }
                setViewDisplayByPIRValue(valueToSet)
            }
        }
        // Tapping image or video while already in that family (2 or 130, 3 or 131) returns early,
        // with no vibration or redraw, so 130 stays 130. The two human buttons toggle between the
        // plain code and its human variant, for example 3 to 131 and back to 3.
        onModeCheckedListener = View.OnClickListener { v ->
            if ((findViewById<ImageButton>(R.id.notification_text_check)).id == v.id) {
                valueToSet = 1
            } else if ((findViewById<ImageButton>(R.id.notification_img_check)).id == v.id) {
                if (valueToSet == 2 || valueToSet == 130) return@OnClickListener
                valueToSet = 2
            } else if ((findViewById<ImageButton>(R.id.notification_video_check)).id == v.id) {
                if (valueToSet == 3 || valueToSet == 131) return@OnClickListener
                valueToSet = 3
            } else if ((findViewById<ImageButton>(R.id.notification_img_human_check)).id == v.id) {
                valueToSet = if (valueToSet == 130) 2 else 130
            } else if ((findViewById<ImageButton>(R.id.notification_video_human_check)).id == v.id) {
                valueToSet = if (valueToSet == 131) 3 else 131
            }
            // A short vibration confirms each tap that reached this point.
            VibratorUtil.Vibrate(instance, 15)
            setViewDisplayByPIRValue(valueToSet)
        }
        findViewById<Switch>(R.id.main_notify_switch).setOnCheckedChangeListener(onCheckedChangeListener)
        findViewById<ImageButton>(R.id.notification_text_check).setOnClickListener(onModeCheckedListener)
        findViewById<ImageButton>(R.id.notification_img_check).setOnClickListener(onModeCheckedListener)
        findViewById<ImageButton>(R.id.notification_video_check).setOnClickListener(onModeCheckedListener)
        findViewById<ImageButton>(R.id.notification_img_human_check).setOnClickListener(onModeCheckedListener)
        findViewById<ImageButton>(R.id.notification_video_human_check).setOnClickListener(onModeCheckedListener)

        // Sends only when the pending value differs from the last confirmed one; otherwise the tap
        // does nothing. The progress dialog stays up until the receiver gets the result broadcast.
        findViewById<Button>(R.id.btn_right).setOnClickListener { view ->
            LogUtil.d(">>>valueToSet", "valueToSet=$valueToSet")
            if (mOriginalPIR != valueToSet) {
                ProgressDialog.showProgressDialog(this, R.string.loading)
                AddCMDUtils.savePropertyPIROrVolume(
                    mDevice.sn, "PIR", valueToSet
                )
            }
        }
        // Non-owners get a read-only screen: no save button, a tip shown, and both the switch and
        // the mode buttons disabled.
        if (!mDevice.isOwner) {
            findViewById<Button>(R.id.btn_right).visibility = View.GONE
            findViewById<TextView>(R.id.setting_tips).visibility = View.VISIBLE
            findViewById<Switch>(R.id.main_notify_switch).isEnabled = false
            setNotificationSwitchEnable(false)
        }
    }

    /**
     * Sets all five mode buttons together; the main switch is enabled or disabled separately.
     */
    private fun setNotificationSwitchEnable(isEnable: Boolean) {
        findViewById<ImageButton>(R.id.notification_text_check).isEnabled = isEnable
        findViewById<ImageButton>(R.id.notification_img_check).isEnabled = isEnable
        findViewById<ImageButton>(R.id.notification_img_human_check).isEnabled = isEnable
        findViewById<ImageButton>(R.id.notification_video_check).isEnabled = isEnable
        findViewById<ImageButton>(R.id.notification_video_human_check).isEnabled = isEnable
    }

    /**
     * Maps a PIR code to the icons of the five buttons. The chosen base mode gets the check icon,
     * and a human variant also checks its human button. Code 129 draws the same as 1. For 0 the
     * buttons are disabled and only the buttons of valueBeforeClosed get the disabled-check icon,
     * while the other buttons keep their current images. Any other code changes nothing.
     */
    private fun setViewDisplayByPIRValue(intValue: Int) {
        when (intValue) {
            1 -> {
                (findViewById<ImageButton>(R.id.notification_text_check)).setImageResource(R.mipmap.human_detection_notification_check)
                (findViewById<ImageButton>(R.id.notification_img_check)).setImageResource(R.mipmap.his_item_uncheck)
                (findViewById<ImageButton>(R.id.notification_video_check)).setImageResource(R.mipmap.his_item_uncheck)
                (findViewById<ImageButton>(R.id.notification_img_human_check)).setImageResource(R.mipmap.human_detection_uncheck)
                (findViewById<ImageButton>(R.id.notification_video_human_check)).setImageResource(R.mipmap.human_detection_uncheck)
            }
            2 -> {
                (findViewById<ImageButton>(R.id.notification_text_check)).setImageResource(R.mipmap.his_item_uncheck)
                (findViewById<ImageButton>(R.id.notification_img_check)).setImageResource(R.mipmap.human_detection_notification_check)
                (findViewById<ImageButton>(R.id.notification_video_check)).setImageResource(R.mipmap.his_item_uncheck)
                (findViewById<ImageButton>(R.id.notification_img_human_check)).setImageResource(R.mipmap.human_detection_uncheck)
                (findViewById<ImageButton>(R.id.notification_video_human_check)).setImageResource(R.mipmap.human_detection_uncheck)
            }
            3 -> {
                (findViewById<ImageButton>(R.id.notification_text_check)).setImageResource(R.mipmap.his_item_uncheck)
                (findViewById<ImageButton>(R.id.notification_img_check)).setImageResource(R.mipmap.his_item_uncheck)
                (findViewById<ImageButton>(R.id.notification_video_check)).setImageResource(R.mipmap.human_detection_notification_check)
                (findViewById<ImageButton>(R.id.notification_img_human_check)).setImageResource(R.mipmap.human_detection_uncheck)
                (findViewById<ImageButton>(R.id.notification_video_human_check)).setImageResource(R.mipmap.human_detection_uncheck)
            }
            129 -> {
                (findViewById<ImageButton>(R.id.notification_text_check)).setImageResource(R.mipmap.human_detection_notification_check)
                (findViewById<ImageButton>(R.id.notification_img_check)).setImageResource(R.mipmap.his_item_uncheck)
                (findViewById<ImageButton>(R.id.notification_video_check)).setImageResource(R.mipmap.his_item_uncheck)
                (findViewById<ImageButton>(R.id.notification_img_human_check)).setImageResource(R.mipmap.human_detection_uncheck)
                (findViewById<ImageButton>(R.id.notification_video_human_check)).setImageResource(R.mipmap.human_detection_uncheck)
            }
            130 -> {
                (findViewById<ImageButton>(R.id.notification_text_check)).setImageResource(R.mipmap.his_item_uncheck)
                (findViewById<ImageButton>(R.id.notification_img_check)).setImageResource(R.mipmap.human_detection_notification_check)
                (findViewById<ImageButton>(R.id.notification_video_check)).setImageResource(R.mipmap.his_item_uncheck)
                (findViewById<ImageButton>(R.id.notification_img_human_check)).setImageResource(R.mipmap.human_detection_check)
                (findViewById<ImageButton>(R.id.notification_video_human_check)).setImageResource(R.mipmap.human_detection_uncheck)
            }
            131 -> {
                (findViewById<ImageButton>(R.id.notification_text_check)).setImageResource(R.mipmap.his_item_uncheck)
                (findViewById<ImageButton>(R.id.notification_img_check)).setImageResource(R.mipmap.his_item_uncheck)
                (findViewById<ImageButton>(R.id.notification_video_check)).setImageResource(R.mipmap.human_detection_notification_check)
                (findViewById<ImageButton>(R.id.notification_img_human_check)).setImageResource(R.mipmap.human_detection_uncheck)
                (findViewById<ImageButton>(R.id.notification_video_human_check)).setImageResource(R.mipmap.human_detection_check)
            }
            0 -> {
                setNotificationSwitchEnable(false)
                when (valueBeforeClosed) {
                    1 -> (findViewById<ImageButton>(R.id.notification_text_check)).setImageResource(R.mipmap.human_detection_check_disable)
                    2 -> (findViewById<ImageButton>(R.id.notification_img_check)).setImageResource(R.mipmap.human_detection_check_disable)
                    3 -> (findViewById<ImageButton>(R.id.notification_video_check)).setImageResource(R.mipmap.human_detection_check_disable)
                    129 -> (findViewById<ImageButton>(R.id.notification_text_check)).setImageResource(R.mipmap.human_detection_check_disable)
                    130 -> {
                        (findViewById<ImageButton>(R.id.notification_img_check)).setImageResource(R.mipmap.human_detection_check_disable)
                        (findViewById<ImageButton>(R.id.notification_img_human_check)).setImageResource(R.mipmap.human_detection_check_disable)
                    }
                    131 -> {
                        (findViewById<ImageButton>(R.id.notification_video_check)).setImageResource(R.mipmap.human_detection_check_disable)
                        (findViewById<ImageButton>(R.id.notification_video_human_check)).setImageResource(R.mipmap.human_detection_check_disable)
                    }
                }
            }
        }
    }

    /**
     * Listens only for ACTION_SAVE_PROPERTY; RECEIVER_NOT_EXPORTED keeps broadcasts from other
     * apps from reaching it.
     */
    fun registerReceiver() {
        val actionFilter = IntentFilter()
        actionFilter.addAction(DoorbellApplication.ACTION_SAVE_PROPERTY)
        ContextCompat.registerReceiver(this, mSetPropertyBroadcastReceiver, actionFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate.
        unregisterReceiver(mSetPropertyBroadcastReceiver)
    }

    // receives the result of saving the PIR property
    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        /**
         * The progress dialog closes on every result. err starts at -1, so unparseable JSON or a
         * missing err_no (getInt throws JSONException) counts as a failure. An empty result closes
         * the dialog without any toast.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.getStringExtra("result")
            ProgressDialog.closeProgressDialog()
            if (!TextUtils.isEmpty(result)) {
                var err = -1
                try {
                    val jsonObject = JSONObject(result!!)
                    err = jsonObject.getInt("err_no")
                    if (err == 0) {
                        // Adopting the pending value makes a later save of the same value do
                        // nothing.
                        mOriginalPIR = valueToSet
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                if (err == 0) {
                    // save device setting first
                    PreferencesUtils.saveValue(instance, "DEVICE_PIR_" + mDevice.sn, valueToSet)
                    // mPIRDurationToSet is assigned only in initData, so this writes back the
                    // duration that was loaded.
                    PreferencesUtils.saveValue(instance, "DEVICE_PIR_DURATION_" + mDevice.sn, mPIRDurationToSet)
                    // The confirmed value is passed to setPropertyPIR only after both preferences
                    // are written.
                    AddCMDUtils.setPropertyPIR(mDevice.sn, "PIR", valueToSet)
                    Toast.makeText(instance, R.string.device_set_success, Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(instance, R.string.device_set_failed, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Both listeners are assigned in initViews before any view uses them; touching them earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var onCheckedChangeListener: CompoundButton.OnCheckedChangeListener
    lateinit var onModeCheckedListener: View.OnClickListener
}

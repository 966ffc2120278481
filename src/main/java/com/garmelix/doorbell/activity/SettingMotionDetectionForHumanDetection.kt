/*
 * Lets the owner of a doorbell device choose what a motion (PIR) event produces, and sends that
 * choice to the device. The stored mode, keyed by the device serial, is read into outerValue, the
 * last confirmed mode, and copied into valueToSet, the pending choice. The on/off switch and five
 * mode buttons change only valueToSet, and updateModeImages redraws the buttons from it. Save
 * sends valueToSet through DeviceCommands, and the reply arrives as a broadcast to
 * SetPropertyBroadcastReceiver; on err_no 0 it makes that value the confirmed one and writes it
 * back to preferences. onCreate loads the device and settings before building the views, then
 * registers the receiver that onDestroy removes.
 */
package com.garmelix.doorbell.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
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
import app.command.DeviceCommands
import app.util.BaseActivity
import app.util.DebugLog
import app.util.PreferenceUtils
import app.util.SpeakHelper
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.R
import com.garmelix.doorbell.bean.Device
import com.garmelix.doorbell.widget.ProgressDialogs
import com.garmelix.doorbell.widget.ToastUtils
import org.json.JSONException
import org.json.JSONObject

class SettingMotionDetectionForHumanDetection : BaseActivity() {
    /**
     * Device from the launching intent; its sn keys every preference and command, and isOwner
     * decides whether the screen can be edited.
     */
    lateinit var mDevice: Device
    /**
     * Mode last confirmed by the device, or the stored one at start; Save sends nothing while
     * valueToSet equals it.
     */
    var outerValue = 0
    /**
     * Mode currently shown and sent on Save; it is 0 while the switch is off.
     */
    var valueToSet = 0
    /**
     * Mode remembered while the switch is off; it is restored when the switch turns on, and
     * updateModeImages(0) uses it to pick which buttons to grey out.
     */
    private var orignTemp = 0
    /**
     * Stored interval, read only to seed temDurationValue.
     */
    private var outDurationValue = 0
    /**
     * Interval written back with the mode after a successful save; nothing on this screen changes
     * it, so it keeps the loaded value.
     */
    var temDurationValue = 0
    lateinit var onCheckedChangeListener: CompoundButton.OnCheckedChangeListener
    lateinit var onModeCheckedListener: View.OnClickListener

    /**
     * Refers to the activity itself; the inner receiver uses it as the Context for preferences and
     * toasts.
     */
    val instance: SettingMotionDetectionForHumanDetection by lazy { this }

    /**
     * A single receiver instance, so the object registered in onCreate is the same one
     * unregistered in onDestroy.
     */
    private var propertyReceiver: SetPropertyBroadcastReceiver = SetPropertyBroadcastReceiver()

    /**
     * Handles the device's reply to saveIntProperty; while registered, it runs for every broadcast
     * carrying savePropertyAction.
     */
    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.getStringExtra("result")
            // The progress dialog closes for every reply, even an empty one, and an empty reply
            // shows no toast.
            ProgressDialogs.dismiss()
            if (!TextUtils.isEmpty(result)) {
                // Stays -1 when the reply is not valid JSON or has no err_no, so such replies
                // count as failures.
                var errno = -1
                try {
                    errno = JSONObject(result).getInt("err_no")
                    if (errno == 0) {
                        // Makes the sent mode the confirmed one, so pressing Save again without a
                        // change sends nothing.
                        outerValue = valueToSet
                    }
                } catch (e: JSONException) { e.printStackTrace() }
                if (errno == 0) {
                    // Persists the confirmed mode and interval under the same keys loadSettings
                    // reads, so reopening the screen shows them.
                    PreferenceUtils.putInt2(instance, "DEVICE_PIR_" + mDevice.sn, valueToSet)
                    PreferenceUtils.putInt2(instance, "DEVICE_PIR_DURATION_" + mDevice.sn, temDurationValue)
                    DeviceCommands.setIntProperty(mDevice.sn, "PIR", valueToSet)
                    ToastUtils.showToastById(instance, com.dravivia.garmelix.R.string.device_set_success, Toast.LENGTH_LONG)
                } else {
                    ToastUtils.showToastById(instance, com.dravivia.garmelix.R.string.device_set_failed, Toast.LENGTH_LONG)
                }
            }
        }
    }

    /**
     * Registers propertyReceiver as not exported, so other apps cannot deliver to it. From Android
     * 13 (API 33) the platform call takes the flag directly; older versions go through
     * ContextCompat.
     */
    fun registerActionReceiver() {
        val filter = IntentFilter()
        filter.addAction(DoorbellApplication.savePropertyAction)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(propertyReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ContextCompat.registerReceiver(this, propertyReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }

    }

    /**
    * load setting config
    */
    private fun loadSettings() {
        //load PIR mode: 0 nothing; 1 text; 2 picture, 3 video message; 130/131 picture/video with human detection
        outerValue = PreferenceUtils.getInt(this, "DEVICE_PIR_" + mDevice.sn, 2)
        //load interval time
        outDurationValue = PreferenceUtils.getInt(this, "DEVICE_PIR_DURATION_" + mDevice.sn, 0)

        // Pending values start equal to the stored ones, so Save sends nothing until the user
        // changes something.
        temDurationValue = outDurationValue
        valueToSet = outerValue
    }

    /**
     * Sets the title bar, builds the switch and mode-button listeners, wires Save, and locks the
     * controls for non-owners; mDevice must already be set.
     */
    private fun initViews() {
        findViewById<TextView>(R.id.activity_title).text = getString(com.dravivia.garmelix.R.string.device_motion_title)
        findViewById<Button>(R.id.btn_right).text = getString(com.dravivia.garmelix.R.string.save)
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener { finish() }

        // Turning the switch off stashes the pending mode in orignTemp and sets 0; turning it on
        // restores that mode, or 2 if nothing was stashed. Example: at 131, off gives orignTemp
        // 131 and valueToSet 0, and on gives 131 again.
        onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (findViewById<Switch>(R.id.main_notify_switch).id == buttonView.id) {
                if (isChecked) {
                    if (orignTemp == 0) {
                        orignTemp = 2
                    }
                    valueToSet = orignTemp
                    // updateModeImages(0) disables the mode buttons, so they must be enabled again
                    // here, for the owner only.
                    setModeButtonsEnabled(mDevice.isOwner)
                } else {
                    // Has to come before updateModeImages(0), which greys out the buttons that
                    // match orignTemp.
                    orignTemp = valueToSet
                    valueToSet = 0
                }
                updateModeImages(valueToSet)
            }
        }

        // Each mode button sets valueToSet directly. The picture and video buttons choose the
        // plain mode, and their human buttons toggle the human-detection variant.
        onModeCheckedListener = View.OnClickListener { v ->
            if (findViewById<ImageButton>(R.id.notification_text_check).id == v.id) {
                valueToSet = 1
            } else if (findViewById<ImageButton>(R.id.notification_img_check).id == v.id) {
                // Yields 2 from any current value, so pressing picture while at 130 drops human
                // detection.
                valueToSet = if (valueToSet == 2) { if (valueToSet == 130) return@OnClickListener else 2 } else 2
            } else if (findViewById<ImageButton>(R.id.notification_video_check).id == v.id) {
                valueToSet = if (valueToSet == 3) { if (valueToSet == 131) return@OnClickListener else 3 } else 3
            } else if (findViewById<ImageButton>(R.id.notification_img_human_check).id == v.id) {
                // Toggles: 130 goes back to 2, and any other value, e.g. 3, becomes 130, switching
                // to picture at the same time.
                valueToSet = if (valueToSet == 130) 2 else 130
            } else if (findViewById<ImageButton>(R.id.notification_video_human_check).id == v.id) {
                // Same toggle for video: 131 gives 3, and anything else gives 131.
                valueToSet = if (valueToSet == 131) 3 else 131
            }
            // Gives haptic feedback, then redraws from the new value. The buttons are disabled
            // while the switch is off, so this only runs with the switch on.
            SpeakHelper.vibrate(this, 15)
            updateModeImages(valueToSet)
        }

        findViewById<Switch>(R.id.main_notify_switch).setOnCheckedChangeListener(onCheckedChangeListener)
        findViewById<ImageButton>(R.id.notification_text_check).setOnClickListener(onModeCheckedListener)
        findViewById<ImageButton>(R.id.notification_img_check).setOnClickListener(onModeCheckedListener)
        findViewById<ImageButton>(R.id.notification_video_check).setOnClickListener(onModeCheckedListener)
        findViewById<ImageButton>(R.id.notification_img_human_check).setOnClickListener(onModeCheckedListener)
        findViewById<ImageButton>(R.id.notification_video_human_check).setOnClickListener(onModeCheckedListener)

        findViewById<Button>(R.id.btn_right).setOnClickListener {
            DebugLog.logDebug(">>>valueToSet", "valueToSet=" + valueToSet)
            // Only send when the selection differs from the last confirmed value. The reply comes
            // back through propertyReceiver.
            if (outerValue != valueToSet) {
                ProgressDialogs.show(this@SettingMotionDetectionForHumanDetection, com.dravivia.garmelix.R.string.loading)
                DeviceCommands.saveIntProperty(mDevice.sn, "PIR", valueToSet)
            }
        }

        // Non-owners see the settings read-only: no Save button, a visible tip, and every control
        // disabled.
        if (!mDevice.isOwner) {
            findViewById<Button>(R.id.btn_right).visibility = View.GONE
            findViewById<TextView>(R.id.setting_tips).visibility = View.VISIBLE
            findViewById<Switch>(R.id.main_notify_switch).isEnabled = false
            setModeButtonsEnabled(false)
        }
    }

    private fun setModeButtonsEnabled(enabled: Boolean) {
        findViewById<ImageButton>(R.id.notification_text_check).isEnabled = enabled
        findViewById<ImageButton>(R.id.notification_img_check).isEnabled = enabled
        findViewById<ImageButton>(R.id.notification_img_human_check).isEnabled = enabled
        findViewById<ImageButton>(R.id.notification_video_check).isEnabled = enabled
        findViewById<ImageButton>(R.id.notification_video_human_check).isEnabled = enabled
    }

    /**
     * Redraws the five mode buttons for value. For 0 it disables all of them and gives only the
     * buttons of orignTemp the disabled image, leaving the rest as last drawn. Otherwise it sets
     * all five images: the plain mode is checked, and for 130 or 131 its human button is checked
     * too. A value other than 0, 1, 2, 3, 129, 130 or 131 changes nothing. The nonzero branch
     * never re-enables buttons; the switch listener does that.
     */
    private fun updateModeImages(value: Int) {
        if (value == 0) {
            setModeButtonsEnabled(false)
            when (orignTemp) {
                1 -> findViewById<ImageButton>(R.id.notification_text_check).setImageResource(com.dravivia.garmelix.R.mipmap.human_detection_check_disable)
                2 -> findViewById<ImageButton>(R.id.notification_img_check).setImageResource(com.dravivia.garmelix.R.mipmap.human_detection_check_disable)
                // 129 greys only the text button, matching the nonzero branch, which draws 129
                // like 1.
                129 -> findViewById<ImageButton>(R.id.notification_text_check).setImageResource(com.dravivia.garmelix.R.mipmap.human_detection_check_disable)
                130 -> { findViewById<ImageButton>(R.id.notification_img_check).setImageResource(com.dravivia.garmelix.R.mipmap.human_detection_check_disable); findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(com.dravivia.garmelix.R.mipmap.human_detection_check_disable) }
                3 -> findViewById<ImageButton>(R.id.notification_video_check).setImageResource(com.dravivia.garmelix.R.mipmap.human_detection_check_disable)
                131 -> { findViewById<ImageButton>(R.id.notification_video_check).setImageResource(com.dravivia.garmelix.R.mipmap.human_detection_check_disable); findViewById<ImageButton>(R.id.notification_video_human_check).setImageResource(com.dravivia.garmelix.R.mipmap.human_detection_check_disable) }
            }
        } else {
            when (value) {
                1 -> {
                    findViewById<ImageButton>(R.id.notification_text_check).setImageResource(com.dravivia.garmelix.R.mipmap.human_detection_notification_check)
                    findViewById<ImageButton>(R.id.notification_img_check).setImageResource(com.dravivia.garmelix.R.mipmap.his_item_uncheck)
                    findViewById<ImageButton>(R.id.notification_video_check).setImageResource(com.dravivia.garmelix.R.mipmap.his_item_uncheck)
                    findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(com.dravivia.garmelix.R.mipmap.human_detection_uncheck)
                    findViewById<ImageButton>(R.id.notification_video_human_check).setImageResource(com.dravivia.garmelix.R.mipmap.human_detection_uncheck)
                }
                2 -> {
                    findViewById<ImageButton>(R.id.notification_text_check).setImageResource(com.dravivia.garmelix.R.mipmap.his_item_uncheck)
                    findViewById<ImageButton>(R.id.notification_img_check).setImageResource(com.dravivia.garmelix.R.mipmap.human_detection_notification_check)
                    findViewById<ImageButton>(R.id.notification_video_check).setImageResource(com.dravivia.garmelix.R.mipmap.his_item_uncheck)
                    findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(com.dravivia.garmelix.R.mipmap.human_detection_uncheck)
                    findViewById<ImageButton>(R.id.notification_video_human_check).setImageResource(com.dravivia.garmelix.R.mipmap.human_detection_uncheck)
                }
                130 -> {
                    findViewById<ImageButton>(R.id.notification_text_check).setImageResource(com.dravivia.garmelix.R.mipmap.his_item_uncheck)
                    findViewById<ImageButton>(R.id.notification_img_check).setImageResource(com.dravivia.garmelix.R.mipmap.human_detection_notification_check)
                    findViewById<ImageButton>(R.id.notification_video_check).setImageResource(com.dravivia.garmelix.R.mipmap.his_item_uncheck)
                    findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(com.dravivia.garmelix.R.mipmap.human_detection_check)
                    findViewById<ImageButton>(R.id.notification_video_human_check).setImageResource(com.dravivia.garmelix.R.mipmap.human_detection_uncheck)
                }
                3 -> {
                    findViewById<ImageButton>(R.id.notification_text_check).setImageResource(com.dravivia.garmelix.R.mipmap.his_item_uncheck)
                    findViewById<ImageButton>(R.id.notification_img_check).setImageResource(com.dravivia.garmelix.R.mipmap.his_item_uncheck)
                    findViewById<ImageButton>(R.id.notification_video_check).setImageResource(com.dravivia.garmelix.R.mipmap.human_detection_notification_check)
                    findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(com.dravivia.garmelix.R.mipmap.human_detection_uncheck)
                    findViewById<ImageButton>(R.id.notification_video_human_check).setImageResource(com.dravivia.garmelix.R.mipmap.human_detection_uncheck)
                }
                // Drawn the same as 1; no button on this screen sets 129, so it can only come from
                // the stored preference.
                129 -> {
                    findViewById<ImageButton>(R.id.notification_text_check).setImageResource(com.dravivia.garmelix.R.mipmap.human_detection_notification_check)
                    findViewById<ImageButton>(R.id.notification_img_check).setImageResource(com.dravivia.garmelix.R.mipmap.his_item_uncheck)
                    findViewById<ImageButton>(R.id.notification_video_check).setImageResource(com.dravivia.garmelix.R.mipmap.his_item_uncheck)
                    findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(com.dravivia.garmelix.R.mipmap.human_detection_uncheck)
                    findViewById<ImageButton>(R.id.notification_video_human_check).setImageResource(com.dravivia.garmelix.R.mipmap.human_detection_uncheck)
                }
                131 -> {
                    findViewById<ImageButton>(R.id.notification_text_check).setImageResource(com.dravivia.garmelix.R.mipmap.his_item_uncheck)
                    findViewById<ImageButton>(R.id.notification_img_check).setImageResource(com.dravivia.garmelix.R.mipmap.his_item_uncheck)
                    findViewById<ImageButton>(R.id.notification_video_check).setImageResource(com.dravivia.garmelix.R.mipmap.human_detection_notification_check)
                    findViewById<ImageButton>(R.id.notification_img_human_check).setImageResource(com.dravivia.garmelix.R.mipmap.human_detection_uncheck)
                    findViewById<ImageButton>(R.id.notification_video_human_check).setImageResource(com.dravivia.garmelix.R.mipmap.human_detection_check)
                }
            }
        }
    }

    companion object {}

    /**
     * The order matters: the layout must exist before initViews looks up views, and mDevice must
     * be read before loadSettings and initViews use its sn and isOwner.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(com.dravivia.garmelix.R.layout.activity_human_motion_detection_settings)

        // The !! throws when DEVICE_EXTRA is missing, and the cast fails if the extra holds
        // another type.
        mDevice = intent.getParcelableExtra<Parcelable>("DEVICE_EXTRA")!! as Device
        loadSettings()
        initViews()

        // If the stored mode is off, picture (2) is the mode that gets greyed out and later
        // restored when the switch is turned on; otherwise switching on below keeps the stored mode.
        orignTemp = if (outerValue == 0) 2 else outerValue
        // Draws the stored mode; with 0 this greys out the picture button, because orignTemp is 2.
        updateModeImages(outerValue)
        // Assigning isChecked runs the switch listener only when the state changes. For a nonzero
        // mode the listener sets valueToSet to orignTemp, which equals outerValue, so no change is
        // pending.
        findViewById<Switch>(R.id.main_notify_switch).isChecked = outerValue != 0

        // Registered last, after mDevice and the values the receiver uses are in place.
        registerActionReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerActionReceiver, so the receiver does not stay registered after the
        // activity is destroyed.
        unregisterReceiver(propertyReceiver)
    }
}

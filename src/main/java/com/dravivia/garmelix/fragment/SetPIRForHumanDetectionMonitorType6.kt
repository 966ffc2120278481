/*
 * Shows and edits the motion-detection settings of one device, which is read from the hosting
 * activity's intent. It restores the last confirmed values from PreferencesUtils, binds them to
 * switches and a sensitivity seekbar, and sends changes as property commands through AddCMDUtils.
 * Setup runs in this order: onActivityCreated calls initView, which registers the receiver and
 * calls initData, and onResume calls initData again. A PIR save goes from saveData as a
 * save-property command; the receiver answers it with a set-property command and persists the
 * values once set-property reports err_no 0. Mode switches store their pending name and value in
 * modeType and modeValues, which the receiver pushes to the server after a successful
 * set-property. The notification switch goes through RequestManager instead and rolls itself back
 * on failure.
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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.garmelix.R
import com.dravivia.garmelix.activity.DeviceSettingActivity
import com.dravivia.garmelix.activity.LiveViewForTwoDetection
import com.dravivia.garmelix.bean.Device
import com.dravivia.garmelix.communication.AddCMDUtils
import com.dravivia.garmelix.sth.DensityUtils
import com.dravivia.garmelix.sth.LogUtil
import com.dravivia.garmelix.sth.PreferencesUtils
import com.dravivia.garmelix.widget.EBubbleSeekBar
import com.dravivia.garmelix.widget.ProgressDialog
import com.dravivia.onlinehelp.net.RequestCallBack
import com.dravivia.onlinehelp.net.RequestManager

import org.json.JSONException
import org.json.JSONObject

class SetPIRForHumanDetectionMonitorType6: Fragment() {
  lateinit var mDevice: Device

  var isPictureNotify: Boolean = true
  /**
   * Device notification code. The motion switch shows as on for 2, 3 and 255 and as off for 0 and
   * 1.
   */
  var notification = 0
  /**
   * Code held just before the last toggle, so that setNotificationFail can restore it.
   */
  var notificationBeforeChange = 0
  /**
   * Set just before a programmatic change of mSwitchMotion, so that its listener skips that one
   * change and sends no request.
   */
  var isSetRingByCode = false
  /**
   * Follows main_notify_switch. It starts as true whenever mOriginalPIR is nonzero.
   */
  var isMoveSwitch: Boolean = false
  /**
   * Follows detection_switch. getDeviceSwitchState turns it into 1 or 0 in valueToSet.
   */
  var isDetectionSwitch: Boolean = false
  var valueToSet = 0  //要设置成的值
  var valueToActionViews = 1  //记录上一次的值，开启
  /**
   * Last PIR value confirmed by the device or loaded from preferences. saveData sends only when
   * valueToSet differs from it or the sensitivity changed.
   */
  var mOriginalPIR = 0  //原来认值的值
  var mPIRDurationToSet = 0  //要设置成的值
  var mOriginalPIRDuration = 0  //原来认值的值
  /**
   * Cached 0/1 states of the optional mode switches. They are loaded from preference keys of the
   * form "DEVICE_PIR_" + sn + mode name.
   */
  var cNightModes = 0
  var bsTrackModes = 0
  var nnLabels = 0
  /**
   * Value of the most recent mode command. The receiver reads it when it pushes that mode to the
   * server.
   */
  var modeValues = 0
  var motionEnables = 0
  var reverseVideoEnables = 0
  var guardPositionEnables = 0
  /**
   * Name of the mode command still waiting for a result. It is cleared after a successful push or
   * after a failed set-property.
   */
  var modeType = ""

  /**
   * Stays false for the first 300 ms after initData, so programmatic switch changes during setup
   * skip the offline check in the listeners.
   */
  var isChange = false
  lateinit var mSwitchMotion: Switch
  lateinit var mMotionSettingViews: RelativeLayout
  lateinit var mArcSeekBar: EBubbleSeekBar
  lateinit var notifyMotionDivider: TextView

  var handler = Handler { false }

  /**
   * Main-thread handler for the PIR resend and the delayed notification request. onDestroy removes
   * all of its callbacks.
   */
  private val mHandler = Handler()

  /**
   * Repeats the PIR save with the current valueToSet and seekbarValus. It runs only if no result
   * broadcast cancels it first.
   */
  private val mPIRResend = Runnable {
    AddCMDUtils.savePropertyPIROrVolume(mDevice.sn, "PIR", valueToSet, "nn_sens",seekbarValus)
  }

  /**
   * seekbarValus is the sensitivity chosen on the seekbar; proseekbarValus is the last value sent
   * or stored. A difference between the two marks an unsent change.
   */
  var seekbarValus = 25
  var proseekbarValus = 25
  var handlerChange = Handler()
  var mSetPropertyBroadcastReceiver= SetPropertyBroadcastReceiver()

  /**
   * The host activity runs this when its right button is pressed. saveData has already copied
   * seekbarValus into proseekbarValus, so the check below only reacts to a PIR value that differs
   * from mOriginalPIR. When detection is off, the tracking switch has been unchecked by the
   * detection listener, so bsTrackMode sends 0 for a device that supports tracking and had it
   * cached as on.
   */
  private val mRightBtnClick = DeviceSettingActivity.RightBtnClick {
    saveData()
    if (mOriginalPIR != valueToSet || proseekbarValus != seekbarValus) {
        if (view!!.findViewById<Switch>(R.id.detection_switch).isChecked != true
        && mDevice.bsTrackModeEnabled == 1
        && bsTrackModes == 1) {
            bsTrackMode()
        }
    }
  }

  companion object {
    /**
     * Duration used when no preference exists for the device.
     */
    const val MONITORING_PIR_DURATION_DEFAULT = 0
  }

  /**
   * Inflates the layout with no parent and caches the four views that later code uses most.
   */
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.frag_set_pir_for_human_detection_monitor_type_6, null)
    mSwitchMotion = view.findViewById(R.id.main_notify_motion)
    mMotionSettingViews = view.findViewById(R.id.motion_setting_views)
    notifyMotionDivider = view.findViewById(R.id.main_notify_motion_divider)
    mArcSeekBar = view.findViewById(R.id.arc_seek_bar)


    return view
  }

  /**
   * initView runs here because it needs both the activity's intent and the inflated view. Together
   * with onResume, initData runs twice on first display.
   */
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    initView()
  }

  override fun onResume() {
    super.onResume()
    initData()
  }

  
  /**
   * Reads the device, which must be present in the intent. Each feature check shows the shared
   * switch_type_views container only while it is still GONE, then shows its own section.
   */
  private fun initView() {
    mDevice = activity!!.intent.getParcelableExtra(DoorbellApplication.DEVICE_EXTRA)!!

    if(!mDevice.isHasPir){
      mMotionSettingViews.visibility = View.GONE
    }
    DensityUtils.getScreenSize(activity)

    // Registered before any command can be sent, so that no result is missed. onDestroy
    // unregisters it.
    registerReceiver()

    notification = mDevice.notification
    // For example, notification 255 checks the motion switch and 1 leaves it unchecked. No
    // listener is attached yet, so no request goes out.
    mSwitchMotion.isChecked = notification == 2 || notification == 3 || notification == 255

    val owner = mDevice.isOwner
    // Non-owners see a tip, and the switches listed here plus the seekbar stop taking input.
    if (!owner) {
      view!!.findViewById<TextView>(R.id.setting_tips).visibility = View.VISIBLE
      view!!.findViewById<Switch>(R.id.main_notify_switch).isEnabled = false
      view!!.findViewById<Switch>(R.id.detection_switch).isEnabled = false
      view!!.findViewById<Switch>(R.id.c_night_mode).isEnabled = false
      view!!.findViewById<Switch>(R.id.bs_track_mode).isEnabled = false
      view!!.findViewById<Switch>(R.id.nn_mode).isEnabled = false
      mArcSeekBar.setTouchable(false)
    }
    if (DoorbellApplication.isPantiltDevice(mDevice.oem)) {
      view!!.findViewById<LinearLayout>(R.id.switch_views).visibility = View.VISIBLE
    }
    val colorNightVisionDevices = DoorbellApplication.isColorNightVisionDevices(mDevice.oem)
    if (colorNightVisionDevices) {
      if (view!!.findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE)
        view!!.findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
      view!!.findViewById<LinearLayout>(R.id.c_night_mode_switch_views).visibility = View.VISIBLE
    }
    if (mDevice.bsTrackModeEnabled == 1) {
      if (view!!.findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE)
        view!!.findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
      // The tracking divider is shown only while the night-mode section is GONE.
      if (view!!.findViewById<LinearLayout>(R.id.c_night_mode_switch_views).visibility == View.GONE)
        view!!.findViewById<TextView>(R.id.bs_track_mode_divider).visibility = View.VISIBLE
      view!!.findViewById<LinearLayout>(R.id.bs_track_mode_views).visibility = View.VISIBLE
    }
    val humanoidMarkDevices = DoorbellApplication.isHumanoidMarkDevices(mDevice.oem)
    if (humanoidMarkDevices) {
      if (view!!.findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE)
        view!!.findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
      // The neural-label divider is shown when the night-mode section is visible, or when it is
      // not visible but the tracking section is.
      if (view!!.findViewById<LinearLayout>(R.id.c_night_mode_switch_views).visibility != View.VISIBLE) {
        if (view!!.findViewById<LinearLayout>(R.id.bs_track_mode_views).visibility == View.VISIBLE)
          view!!.findViewById<TextView>(R.id.nn_mode_divider).visibility = View.VISIBLE
      } else {
        view!!.findViewById<TextView>(R.id.nn_mode_divider).visibility = View.VISIBLE
      }
      view!!.findViewById<LinearLayout>(R.id.nn_mode_views).visibility = View.VISIBLE
    }
    val motionEnableDevices = DoorbellApplication.isMotionEnableDevices(mDevice.oem)
    if (motionEnableDevices) {
      if (view!!.findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE)
        view!!.findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
    }
    val detetionDevices = DoorbellApplication.isDetetionDevices(mDevice.oem)
    if (detetionDevices) {
      if (view!!.findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE)
        view!!.findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
      view!!.findViewById<RelativeLayout>(R.id.switch_detection_views).visibility = View.VISIBLE
    }
    val reverseVideoDevices = DoorbellApplication.isReverseVideoDevices(mDevice.oem)
    if (reverseVideoDevices) {
      if (view!!.findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE)
        view!!.findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
      view!!.findViewById<TextView>(R.id.reverse_video_divider).visibility = View.VISIBLE
      view!!.findViewById<LinearLayout>(R.id.reverse_video_switch_views).visibility = View.VISIBLE
    }
    val guardPositionDevices = DoorbellApplication.isGuardPositionDevices(mDevice.oem)
    if (guardPositionDevices) {
      if (view!!.findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE)
        view!!.findViewById<LinearLayout>(R.id.switch_type_views).visibility = View.VISIBLE
      view!!.findViewById<TextView>(R.id.guard_position_divider).visibility = View.VISIBLE
      view!!.findViewById<LinearLayout>(R.id.guard_position_switch_views).visibility = View.VISIBLE
    }
    initData()
  }

  /**
   * Posted to mHandler, so the switch updates after the current pass. Pir130 devices count any
   * nonzero PIR as on; other devices count only 1. For example, PIR 2 checks detection_switch on a
   * Pir130 device and unchecks it elsewhere. Setting the switch fires its change listener, which
   * can also turn main_notify_switch on.
   */
  private fun setUpdatePIRViewsDisplay() {
    mHandler.post {
      val pir130Devices = DoorbellApplication.isPir130Devices(mDevice.oem)
      if (pir130Devices) {
        if (mOriginalPIR != 0) {
          view!!.findViewById<Switch>(R.id.detection_switch).isChecked = true
        } else {
          view!!.findViewById<Switch>(R.id.detection_switch).isChecked = false
        }
      } else {
        view!!.findViewById<Switch>(R.id.detection_switch).isChecked = mOriginalPIR == 1
      }
    }
  }

  /**
   * Detection on gives 1 and off gives 0. An original PIR of 2 with detection still on therefore
   * yields 1, which differs from mOriginalPIR and causes saveData to send.
   */
  fun getDeviceSwitchState() {
    valueToSet = if (isDetectionSwitch) {
      1
    } else {
      0
    }
  }

  /**
   * Reloads the confirmed values from preferences, so any unsent edit to valueToSet or
   * seekbarValus is discarded. This happens on every resume and on every device-info broadcast for
   * this device. PIR falls back to mDevice.motionValue. Sensitivity falls back to the current
   * proseekbarValus, which is 25 on first use. The listeners are attached again on each call.
   */
  private fun initData() {

    mOriginalPIR = PreferencesUtils.getValue(activity, "DEVICE_PIR_" + mDevice.sn, mDevice.motionValue)
    val pirDuration = "DEVICE_PIR_DURATION_" + mDevice.sn
    mOriginalPIRDuration = PreferencesUtils.getValue(activity!!, pirDuration, MONITORING_PIR_DURATION_DEFAULT)
    mPIRDurationToSet = mOriginalPIRDuration

    valueToSet = mOriginalPIR

    proseekbarValus = PreferencesUtils.getValue(activity!!, "DEVICE_PIR_" + mDevice.sn+"nn_sens", proseekbarValus)
    seekbarValus = proseekbarValus

    cNightModes = PreferencesUtils.getValue(activity!!, "DEVICE_PIR_" + mDevice.sn+"c_night_mode", 0)
    bsTrackModes = PreferencesUtils.getValue(activity!!, "DEVICE_PIR_" + mDevice.sn+"bs_track_mode", 0)
    nnLabels = PreferencesUtils.getValue(activity!!, "DEVICE_PIR_" + mDevice.sn+"nn_label", 0)

    motionEnables = PreferencesUtils.getValue(activity!!, "DEVICE_PIR_" + mDevice.sn+"motion_enable", 0)
    reverseVideoEnables = PreferencesUtils.getValue(activity!!, "DEVICE_PIR_" + mDevice.sn+"reverse_video", 0)
    guardPositionEnables = PreferencesUtils.getValue(activity!!, "DEVICE_PIR_" + mDevice.sn+"guard_position", 0)

    // These switches react only to click listeners, so setting them here sends nothing.
    if (cNightModes == 1) {
      view!!.findViewById<Switch>(R.id.c_night_mode).isChecked = true
    } else {
      view!!.findViewById<Switch>(R.id.c_night_mode).isChecked = false
    }
    if (bsTrackModes == 1) {
      view!!.findViewById<Switch>(R.id.bs_track_mode).isChecked = true
    } else {
      view!!.findViewById<Switch>(R.id.bs_track_mode).isChecked = false
    }
    if (nnLabels == 1) {
      view!!.findViewById<Switch>(R.id.nn_mode).isChecked = true
    } else {
      view!!.findViewById<Switch>(R.id.nn_mode).isChecked = false
    }
    if (motionEnables == 1) {
      view!!.findViewById<Switch>(R.id.motion_mode).isChecked = true
    } else {
      view!!.findViewById<Switch>(R.id.motion_mode).isChecked = false
    }
    if (reverseVideoEnables == 1) {
      view!!.findViewById<Switch>(R.id.reverse_video_mode).isChecked = true
    } else {
      view!!.findViewById<Switch>(R.id.reverse_video_mode).isChecked = false
    }
    if (guardPositionEnables == 1) {
      view!!.findViewById<Switch>(R.id.guard_position_mode).isChecked = true
    } else {
      view!!.findViewById<Switch>(R.id.guard_position_mode).isChecked = false
    }


    // The seekbar position is clamped to 15..50: a stored 10 shows as 15, 70 shows as 50, and 25
    // is kept. proseekbarValus itself stays unclamped, so releasing the seekbar at 15 after a
    // stored 10 counts as a change.
    var pIRProgress = proseekbarValus *100/100
    if (pIRProgress < 15){
      pIRProgress = 15
    }else if (pIRProgress > 50){
      pIRProgress = 50
    }
    mArcSeekBar.progress = pIRProgress

    // Adds or removes the motion part of the code. Turning on maps 0→2, 1→3 and 255→3; turning off
    // maps 2→0, 3→1 and 255→1. A code outside these values is sent unchanged.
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

    // When the device is offline (status 0) after the setup window, the change is reverted and a
    // toast is shown. Turning this switch off also turns detection off.
    view!!.findViewById<Switch>(R.id.main_notify_switch).setOnCheckedChangeListener { buttonView, isChecked ->
      val status = mDevice.status
      if (status == 0 && isChange) {
        view!!.findViewById<Switch>(R.id.main_notify_switch).isChecked = !isChecked
        Toast.makeText(activity, R.string.device_offline, Toast.LENGTH_SHORT).show()
        return@setOnCheckedChangeListener
      } else {
        isMoveSwitch = isChecked
        if (isMoveSwitch) {
          if (valueToActionViews == 0) {
            valueToActionViews = 15
          }
          valueToActionViews = 1
        } else {
          view!!.findViewById<Switch>(R.id.detection_switch).isChecked = isChecked
        }
      }
    }

    // With the same offline rule, turning detection on forces main_notify_switch on. Turning it
    // off unchecks tracking on devices that support it. That uncheck sends nothing here;
    // mRightBtnClick sends it later.
    view!!.findViewById<Switch>(R.id.detection_switch).setOnCheckedChangeListener { buttonView, isChecked ->
      val status = mDevice.status
      if (status == 0 && isChange) {
        view!!.findViewById<Switch>(R.id.detection_switch).isChecked = !isChecked
        Toast.makeText(activity, R.string.device_offline, Toast.LENGTH_SHORT).show()
        return@setOnCheckedChangeListener
      } else {
        isDetectionSwitch = isChecked
        if (isDetectionSwitch) {
          view!!.findViewById<Switch>(R.id.main_notify_switch).isChecked = isChecked
        } else {
          if (mDevice.bsTrackModeEnabled == 1 ) {
            if (view!!.findViewById<Switch>(R.id.bs_track_mode).isChecked == true) {
              view!!.findViewById<Switch>(R.id.bs_track_mode).isChecked = false
            }
          }
        }
      }
    }
    // An offline device gets a read-only seekbar, and the value shown cannot change.
    if (mDevice.status == 0) {
      mArcSeekBar.setTouchable(false)
    }
    mArcSeekBar.setOnProgressChangedListener(object : EBubbleSeekBar.OnProgressChangedListener {
      override fun onProgressChanged(bubbleSeekBar: EBubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {
      }

      // Release and the final callback both only record the progress. Nothing is sent until
      // saveData.
      override fun getProgressOnActionUp(bubbleSeekBar: EBubbleSeekBar?, progress: Int, progressFloat: Float) {
        setSeekBarValues(bubbleSeekBar!!.progress)
      }

      override fun getProgressOnFinally(bubbleSeekBar: EBubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {
        setSeekBarValues(bubbleSeekBar!!.progress)
      }
    })

    // Click listeners fire only on user taps, so the programmatic isChecked calls in initData
    // never send commands.
    view!!.findViewById<Switch>(R.id.c_night_mode).setOnClickListener {
      cNightMode()
    }

    view!!.findViewById<Switch>(R.id.bs_track_mode).setOnClickListener {
      bsTrackMode()
    }

    view!!.findViewById<Switch>(R.id.nn_mode).setOnClickListener {
      nnMode()
    }

    view!!.findViewById<Switch>(R.id.motion_mode).setOnClickListener {
      motionMode()
    }

    // Opens the detection-area screen and passes the device to it as a Parcelable extra.
    view!!.findViewById<RelativeLayout>(R.id.switch_detection_views).setOnClickListener {
      detetionMode()
    }

    view!!.findViewById<Switch>(R.id.reverse_video_mode).setOnClickListener {
      reverseVideoMode()
    }

    view!!.findViewById<Switch>(R.id.guard_position_mode).setOnClickListener {
      guardPositionMode()
    }

    isMoveSwitch = mOriginalPIR != 0
    setUpdatePIRViewsDisplay()

    // After 300 ms the offline checks in the switch listeners take effect.
    handlerChange.postDelayed({
      isChange = true
    }, 300)

  }

  /**
   * Moving the seekbar implies detection is on. Checking detection_switch also turns
   * main_notify_switch on through its listener, and the second check covers the case where that
   * did not happen. The progress is only stored here.
   */
  fun setSeekBarValues(mProgress: Int) {
    if (view!!.findViewById<Switch>(R.id.detection_switch).isChecked != true) {
      view!!.findViewById<Switch>(R.id.detection_switch).isChecked = true
    }
    if (!isMoveSwitch && isDetectionSwitch) {
      view!!.findViewById<Switch>(R.id.main_notify_switch).isChecked = true
    }
    seekbarValus = mProgress
  }

  /**
   * Not exported, so only broadcasts from this app arrive. The receiver takes save and set results
   * as well as device-info updates.
   */
  fun registerReceiver() {
    val updateFilter = IntentFilter()
    updateFilter.addAction(DoorbellApplication.ACTION_SAVE_PROPERTY)
    updateFilter.addAction(DoorbellApplication.ACTION_SET_PROPERTY)
    updateFilter.addAction(DoorbellApplication.ACTION_UPDATE_DEVICE_INFO)
    ContextCompat.registerReceiver(activity!!, mSetPropertyBroadcastReceiver, updateFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
  }

  /**
   * Removes any pending PIR resend and any notification request that has not left yet before
   * unregistering the receiver.
   */
  override fun onDestroy() {
    super.onDestroy()
    mHandler.removeCallbacksAndMessages(null)

    activity!!.unregisterReceiver(mSetPropertyBroadcastReceiver)
  }

  /**
   * For example, with PIR 1, detection on and sensitivity moved from 25 to 30, this sends PIR 1
   * with nn_sens 30 and sets proseekbarValus to 30 at once. A second call without new edits then
   * sends nothing. If no result arrives within 5 s, the same command is sent again.
   */
  fun saveData() {
    getDeviceSwitchState()
    LogUtil.d(">>>valueToSet", "valueToSet=" + valueToSet)

    if (mOriginalPIR != valueToSet || proseekbarValus != seekbarValus) {
      ProgressDialog.showProgressDialog(activity!!, R.string.loading)
      AddCMDUtils.savePropertyPIROrVolume(mDevice.sn, "PIR", valueToSet, "nn_sens",seekbarValus)
      proseekbarValus = seekbarValus
      // Resend if no response arrives; the receiver clears this callback
      mHandler.postDelayed(mPIRResend, 5000)
    }
  }

  /**
   * The host activity calls this to obtain the save action for its right button.
   */
  fun getRightBtnClick(): DeviceSettingActivity.RightBtnClick {
    return mRightBtnClick
  }

  /**
   * Handles result broadcasts for commands sent from this screen. The "result" extra is JSON
   * carrying "cmd" and, for set-property, "err_no".
   */
  inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      val json = intent.getStringExtra("result")
      // A device-info update for this device's serial reloads the screen values; an update for
      // another device is ignored.
      if (DoorbellApplication.ACTION_UPDATE_DEVICE_INFO == intent.action) {
        val sn = intent.getStringExtra("sn")
        if (!TextUtils.isEmpty(sn) && mDevice.sn == sn) {
          initData()
        }
        return
      }
      if (!TextUtils.isEmpty(json)) {
        try {
          val jsonObject = JSONObject(json!!)
          if (jsonObject.has("cmd")) {
            // cmd is read as Any, so equals compares it with the string by value.
            val cmd = jsonObject.get("cmd")
            if (cmd.equals("set-property")) {
              ProgressDialog.closeProgressDialog()
              val errNo = jsonObject.getInt("err_no")
              // Any successful set-property, including one that answers a mode switch, stores
              // valueToSet, proseekbarValus and mPIRDurationToSet as confirmed values.
              if (errNo == 0) {
                mOriginalPIR = valueToSet
                //灵敏度
                PreferencesUtils.saveValue(activity!!, "DEVICE_PIR_" + mDevice.sn, valueToSet)
                PreferencesUtils.saveValue(activity!!, "DEVICE_PIR_" + mDevice.sn + "nn_sens", proseekbarValus)
                //持续时长
                PreferencesUtils.saveValue(activity!!, "DEVICE_PIR_DURATION_" + mDevice.sn, mPIRDurationToSet)
                Toast.makeText(activity!!, R.string.device_set_success, Toast.LENGTH_LONG).show()
              } else {
                Toast.makeText(activity!!, R.string.device_set_failed, Toast.LENGTH_LONG).show()
                modeType = ""
              }
            } else if (cmd.equals("save-property")) {
              // A successful save-property is followed by a set-property command with the same
              // values. Its result arrives here as well.
              AddCMDUtils.setPropertyPIR(mDevice.sn, "PIR", valueToSet, "nn_sens", seekbarValus)
            }
            // A mode change is pushed only after the device reports success. modeType is cleared
            // before the asynchronous call, so a later result cannot push the same mode twice.
            if (cmd.equals("set-property") && jsonObject.getInt("err_no") == 0 && (modeType == "c_night_mode" || modeType == "bs_track_mode" || modeType == "nn_label" || modeType == "motion_enable" || modeType == "reverse_video" || modeType == "guard_position")) {
              val pushType = modeType
              val pushValue = modeValues
              modeType = ""
              val context = activity
              if (context != null) {
                val requestManager = RequestManager.getInstance()
                val deviceId = mDevice.sn
                requestManager.updateDeviceProperty(context, deviceId, pushType, pushValue.toString(), object : RequestCallBack {
                  override fun onSuccess(result: String?) {
                    val currentActivity = activity
                    if (currentActivity != null) {
                      // Stored under the same key that initData reads, for example "DEVICE_PIR_" +
                      // sn + "nn_label". On failure the preference keeps its old value.
                      PreferencesUtils.saveValue(currentActivity, "DEVICE_PIR_" + mDevice.sn + pushType, pushValue)
                    }
                  }

                  override fun onFailure(error: String?) {
                  }
                })
              }
            }
          }
        } catch (e: JSONException) {
          // Malformed JSON is only logged. The pending resend is still cancelled below.
          e.printStackTrace()
        }
        // Any non-empty result cancels the pending 5 s PIR resend.
        mHandler.removeCallbacks(mPIRResend)
      }
    }
  }

  /**
   * Can be called from the request callback thread, so the work is moved to the UI thread.
   * isSetRingByCode makes the listener ignore the restored switch state.
   */
  fun setNotificationFail() {
    activity!!.runOnUiThread {
      ProgressDialog.closeProgressDialog()
      isSetRingByCode = true
      notification = notificationBeforeChange
      mSwitchMotion.isChecked = notificationBeforeChange == 2 || notificationBeforeChange == 3 || notificationBeforeChange == 255
      Toast.makeText(activity, R.string.device_set_failed, Toast.LENGTH_LONG).show()
    }
  }

  /**
   * The progress dialog shows at once, but the request leaves after 1 s. On success the dialog is
   * closed on the UI thread; on failure the switch and code are restored.
   */
  private fun setNotificationDevice(parm: Int) {
    ProgressDialog.showProgressDialog(activity, R.string.loading)

    // The request leaves after 1 s. onDestroy cancels it if it has not left yet.
    mHandler.postDelayed({
      val context = activity
      if (context != null) {
        val requestManager = RequestManager.getInstance()
        val deviceId = mDevice.sn
        requestManager.setNotification(context, deviceId, parm, object : RequestCallBack {
          override fun onSuccess(result: String?) {
            activity?.runOnUiThread {
              ProgressDialog.closeProgressDialog()
            }
          }

          override fun onFailure(error: String?) {
            setNotificationFail()
          }
        })
      }
    }, 1000)
  }

  /**
   * Reads the switch state after the click and caches it. It then records the pending mode and
   * sends it. The receiver pushes the value to the server once set-property succeeds.
   */
  fun cNightMode() {
    if (view!!.findViewById<Switch>(R.id.c_night_mode).isChecked == true) {
      modeValues = 1
    } else {
      modeValues = 0
    }
    cNightModes = modeValues
    modeType = "c_night_mode"
    ProgressDialog.showProgressDialog(activity!!, R.string.loading)
    AddCMDUtils.setPropertyPIR(mDevice.sn, modeType, modeValues)
  }

  /**
   * Turning tracking on also requires detection. If detection is off or PIR is 0, detection is
   * checked and saveData sends a PIR save first. For example, with mOriginalPIR 0, turning
   * tracking on sends PIR 1 and then bs_track_mode 1. modeType is set after saveData, so the
   * tracking value is the one the receiver pushes.
   */
  fun bsTrackMode() {
    if (view!!.findViewById<Switch>(R.id.bs_track_mode).isChecked == true) {
      modeValues = 1
      if (view!!.findViewById<Switch>(R.id.detection_switch).isChecked != true || mOriginalPIR == 0) {
        view!!.findViewById<Switch>(R.id.detection_switch).isChecked = true
        isDetectionSwitch = true
        saveData()
      }
    } else {
      modeValues = 0
    }
    bsTrackModes = modeValues
    modeType = "bs_track_mode"
    ProgressDialog.showProgressDialog(activity!!, R.string.loading)
    AddCMDUtils.setPropertyPIR(mDevice.sn, modeType, modeValues)
  }

  /**
   * Same flow as cNightMode, for the neural-label switch and the nn_label property.
   */
  fun nnMode() {
    if (view!!.findViewById<Switch>(R.id.nn_mode).isChecked == true) {
      modeValues = 1
    } else {
      modeValues = 0
    }
    nnLabels = modeValues
    modeType = "nn_label"
    ProgressDialog.showProgressDialog(activity!!, R.string.loading)
    AddCMDUtils.setPropertyPIR(mDevice.sn, modeType, modeValues)
  }

  /**
   * Same flow as cNightMode, for the motion_enable property.
   */
  fun motionMode() {
    if (view!!.findViewById<Switch>(R.id.motion_mode).isChecked == true) {
      modeValues = 1
    } else {
      modeValues = 0
    }
    motionEnables = modeValues
    modeType = "motion_enable"
    ProgressDialog.showProgressDialog(activity!!, R.string.loading)
    AddCMDUtils.setPropertyPIR(mDevice.sn, modeType, modeValues)
  }

  /**
   * Opens LiveViewForTwoDetection for this device. No command is sent from here.
   */
  fun detetionMode() {
    val intent = Intent()
    intent.setClass(activity!!, LiveViewForTwoDetection::class.java)
    intent.putExtra(DoorbellApplication.DEVICE_EXTRA, mDevice as Parcelable)
    startActivity(intent)
  }

  /**
   * Same flow as cNightMode, for the reverse_video property.
   */
  fun reverseVideoMode() {
    if (view!!.findViewById<Switch>(R.id.reverse_video_mode).isChecked == true) {
      modeValues = 1
    } else {
      modeValues = 0
    }
    reverseVideoEnables = modeValues
    modeType = "reverse_video"
    ProgressDialog.showProgressDialog(activity!!, R.string.loading)
    AddCMDUtils.setPropertyPIR(mDevice.sn, modeType, modeValues)
  }

  /**
   * Same flow as cNightMode, for the guard_position property.
   */
  fun guardPositionMode() {
    if (view!!.findViewById<Switch>(R.id.guard_position_mode).isChecked == true) {
      modeValues = 1
    } else {
      modeValues = 0
    }
    guardPositionEnables = modeValues
    modeType = "guard_position"
    ProgressDialog.showProgressDialog(activity!!, R.string.loading)
    AddCMDUtils.setPropertyPIR(mDevice.sn, modeType, modeValues)
  }


}

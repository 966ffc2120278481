/*
 * Shows and edits one device's motion (PIR) detection settings. The device comes from the host
 * activity's intent, and only the switch rows that its oem and flags support are made visible.
 * Switch states are restored from per-device preferences keyed "DEVICE_PIR_" + sn, and each mode
 * switch writes its own key as soon as it changes. A save from the host's right button packs the
 * PIR bits and all supported switches into JSON and sends a save-property command, with a 10 s
 * timeout. SetPropertyBroadcastReceiver finishes that exchange, while the motion-notification
 * switch uses its own RequestManager call and rolls back if that call fails.
 */
package com.dravivia.garmelix.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Message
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
import com.dravivia.garmelix.activity.LiveViewForTwoDetection
import com.dravivia.garmelix.bean.Device
import com.dravivia.garmelix.communication.AddCMDUtils
import com.dravivia.garmelix.sth.PreferencesUtils
import com.dravivia.garmelix.widget.EBubbleSeekBar
import com.dravivia.garmelix.widget.ProgressDialog
import com.dravivia.onlinehelp.net.RequestCallBack
import com.dravivia.onlinehelp.net.RequestManager

import org.json.JSONException
import org.json.JSONObject

/**
 * State here is shared by the view listeners, saveData and the broadcast receiver, so a field
 * written by one path is read by the others.
 */
class SetPIRForHumanDetectionMonitorType6New : Fragment() {

	/**
	 * Assigned in initView; initView runs from onActivityCreated, before the first onResume calls
	 * initData, so every later reader finds it set.
	 */
	lateinit var mDevice: Device
	lateinit var mScrollView: ScrollView
	lateinit var mMotionSettingViews: RelativeLayout
	lateinit var mArcSeekBar: EBubbleSeekBar
	/**
	 * Loaded in initData (falling back to mDevice.motionValue) and rebuilt by saveData; it is
	 * written back to preferences only when a matching set-property reply reports err_no 0.
	 */
	var mOriginalPIR: Int = 0
	/**
	 * Each of these mirrors a preference value where 1 means on; initData reloads them and the
	 * mode methods update them.
	 */
	var motionEnables: Int = 0
	var nnLabels: Int = 0
	var bsTrackModes: Int = 0
	var guardPositionEnables: Int = 0
	var reverseVideoEnables: Int = 0
	var cNightModes: Int = 0
	/**
	 * Scratch value shared by the mode methods; each one sets it from its switch just before
	 * saving.
	 */
	var modeValues: Int = 0
	val mHandler = Handler()
	/**
	 * Known values are 0 to 3 and 255; 2, 3 and 255 show main_notify_motion as checked, so bit 2
	 * (value 2) is the motion part.
	 */
	var notification: Int = 0
	/**
	 * Set just before a programmatic change of main_notify_motion so that its listener skips one
	 * event instead of sending a request.
	 */
	var isSetRingByCode = false
	var valueToActionViews: Int = 1
	/**
	 * Defaults to 25 when no preference exists, is clamped to 15..50 in initData and is sent as
	 * nn_sens.
	 */
	var seekbarValus: Int = 25
	/**
	 * False while initData sets switches and for 300 ms after, so programmatic changes neither
	 * trip the offline revert nor clear bs_track_mode.
	 */
	var isChange = false
	var modeType: String = ""
	var handlerChange = Handler()

	var mSetPropertyBroadcastReceiver = SetPropertyBroadcastReceiver()

	// Message 1 is the timeout for a pending property save
	var handler: Handler = object : Handler() {
		override fun handleMessage(msg: Message) {
			super.handleMessage(msg)
			// Fires only when no set-property reply for this device removes message 1 within 10 s
			// of saveData.
			if (msg.what == 1) {
				ProgressDialog.closeProgressDialog()
				Toast.makeText(activity, R.string.device_set_failed, Toast.LENGTH_LONG).show()
			}
		}
	}

	/**
	 * Handed to the host activity through getRightBtnClick, so the host's right button triggers
	 * the save.
	 */
	private val mRightBtnClick = DeviceSettingActivity.RightBtnClick { saveData() }

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
	                          savedInstanceState: Bundle?): View {
		// A null parent is passed, so the root's layout params from XML are not applied to a
		// container.
		val view = inflater.inflate(R.layout.frag_set_pir_for_human_detection_monitor_type_6,
				null)
		mMotionSettingViews = view.findViewById(R.id.motion_setting_views)
		mScrollView = view.findViewById(R.id.main_scroll)
		mArcSeekBar = view.findViewById(R.id.arc_seek_bar)
		return view
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		initView()
	}

	override fun onResume() {
		super.onResume()
		initData()
	}

	private fun initView() {
		mDevice = activity!!.intent.getParcelableExtra<Device>(DoorbellApplication.DEVICE_EXTRA)!!
		// Devices without PIR hide the whole motion settings block.
		if (!mDevice.isHasPir) {
			mMotionSettingViews.visibility = View.GONE
		}

		registerReceiver()
		notification = mDevice.notification
		// The checked state must match the mapping used by the main_notify_motion listener in
		// initData, or the first toggle would send the wrong value.
		requireView().findViewById<Switch>(R.id.main_notify_motion).isChecked =
				(notification == 2 || notification == 3 || notification == 255)
		// Non-owners see a tip and cannot change the listed switches or the sensitivity bar.
		if (!mDevice.isOwner) {
			requireView().findViewById<TextView>(R.id.setting_tips).visibility =
					View.VISIBLE
			requireView().findViewById<Switch>(R.id.main_notify_switch).isEnabled = false
			requireView().findViewById<Switch>(R.id.detection_switch).isEnabled = false
			requireView().findViewById<Switch>(R.id.c_night_mode).isEnabled = false
			requireView().findViewById<Switch>(R.id.bs_track_mode).isEnabled = false
			requireView().findViewById<Switch>(R.id.nn_mode).isEnabled = false
			mArcSeekBar.setTouchable(false)
		}
		// Each capability block below shows its own row and makes sure the shared
		// switch_type_views container is visible; divider choices depend on rows shown by earlier
		// blocks, so the block order matters.
		if (DoorbellApplication.isDetectionMotionDevices(mDevice.oem)) {
			requireView().findViewById<LinearLayout>(R.id.switch_views).visibility =
					View.VISIBLE
			requireView().findViewById<TextView>(R.id.main_notify_motion_divider).visibility =
					View.VISIBLE
		}

		if (DoorbellApplication.isColorNightVisionDevices(mDevice.oem)) {
			if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
				requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility =
						View.VISIBLE
			}
			requireView().findViewById<LinearLayout>(R.id.c_night_mode_switch_views).visibility =
					View.VISIBLE

		}

		if (mDevice.bsTrackModeEnabled == 1) {
			if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
				requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility =
						View.VISIBLE
			}
			// The bs_track divider is shown only while the color night row is hidden.
			if (requireView().findViewById<LinearLayout>(R.id.c_night_mode_switch_views).visibility == View.GONE) {
				requireView().findViewById<TextView>(R.id.bs_track_mode_divider).visibility =
						View.VISIBLE
			}
			requireView().findViewById<LinearLayout>(R.id.bs_track_mode_views).visibility =
					View.VISIBLE
		}

		if (DoorbellApplication.isHumanoidMarkDevices(mDevice.oem)) {
			if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
				requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility =
						View.VISIBLE
			}
			// The nn divider is shown when either the color night row or the bs_track row is
			// already visible, that is, when nn is not the first row shown.
			if (requireView().findViewById<LinearLayout>(R.id.c_night_mode_switch_views).visibility == View.VISIBLE) {
				requireView().findViewById<TextView>(R.id.nn_mode_divider).visibility =
						View.VISIBLE
			} else {
				if (requireView().findViewById<LinearLayout>(R.id.bs_track_mode_views).visibility == View.VISIBLE) {
					requireView().findViewById<TextView>(R.id.nn_mode_divider).visibility =
							View.VISIBLE
				}
			}
			requireView().findViewById<LinearLayout>(R.id.nn_mode_views).visibility =
					View.VISIBLE

		}

		if (DoorbellApplication.isMotionEnableDevices(mDevice.oem)) {
			if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
				requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility =
						View.VISIBLE
			}

		}

		if (DoorbellApplication.isDetetionDevices(mDevice.oem)) {
			if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
				requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility =
						View.VISIBLE
			}
			requireView().findViewById<RelativeLayout>(R.id.switch_detection_views).visibility =
					View.VISIBLE
		}

		if (DoorbellApplication.isReverseVideoDevices(mDevice.oem)) {
			if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
				requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility =
						View.VISIBLE
			}
			requireView().findViewById<TextView>(R.id.reverse_video_divider).visibility =
					View.VISIBLE
			requireView().findViewById<LinearLayout>(R.id.reverse_video_switch_views).visibility =
					View.VISIBLE

		}

		if (DoorbellApplication.isGuardPositionDevices(mDevice.oem)) {
			if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE) {
				requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility =
						View.VISIBLE
			}
			requireView().findViewById<TextView>(R.id.guard_position_divider).visibility =
					View.VISIBLE
			requireView().findViewById<LinearLayout>(R.id.guard_position_switch_views).visibility =
					View.VISIBLE

		}

		// initData runs here and again in onResume, so the first display loads data twice and
		// reassigns every listener.
		initData()
	}

	/**
	 * Called when the sensitivity bar is released. Any sensitivity change turns detection on, and
	 * on devices that are not detection-motion devices it also turns notification on.
	 */
	fun setSeekBarValues(progress: Int) {
		seekbarValus = progress
		if (!requireView().findViewById<Switch>(R.id.detection_switch).isChecked) {
			requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
		}
		if (!DoorbellApplication.isDetectionMotionDevices(mDevice.oem)) {
			if (!requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked) {
				if (requireView().findViewById<Switch>(R.id.detection_switch).isChecked) {
					requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = true
				}
			}
		}

	}

	/**
	 * Posted to mHandler, so it runs after the current pass. Both switches are cleared first and
	 * then derived from mOriginalPIR. Example for a device that is not a detection-motion device:
	 * 130 (0x82) has bit 0x80, so detection is on, and bit 0x2, so notification is on; 128 alone
	 * turns detection on, and notification is then forced on too; 0 leaves both off. A receiver
	 * broadcast with a result cancels this if it is still pending.
	 */
	private fun setUpdatePIRViewsDisplay() {
		mHandler.post {
			requireView().findViewById<Switch>(R.id.detection_switch).isChecked = false
			requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = false
			if (DoorbellApplication.isDetectionMotionDevices(mDevice.oem)) {
				if (motionEnables != 0) {
					requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = true
				}
				if (mOriginalPIR != 0) {
					requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
				}
			} else {
				if (mOriginalPIR or 0x80 == mOriginalPIR) {
					requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
					if (!requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked) {
						if (requireView().findViewById<Switch>(R.id.detection_switch).isChecked) {
							requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked =
									true
						}
					}
				}
				if (mOriginalPIR != 0) {
					if (mOriginalPIR or 0x3 == mOriginalPIR || mOriginalPIR or 0x2 == mOriginalPIR || mOriginalPIR or 0x1 == mOriginalPIR) {
						requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = true
						valueToActionViews = 1
					}
				} else {
					requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = false
				}
			}
		}
	}

	/**
	 * Clearing isChange lets the programmatic switch changes below pass the offline checks in the
	 * listeners.
	 */
	private fun initData() {
		isChange = false

		// Sub-keys append the setting name with no separator, for example "DEVICE_PIR_" + sn +
		// "nn_sens".
		mOriginalPIR = PreferencesUtils.getValue(activity, "DEVICE_PIR_" + mDevice.sn,
				mDevice.motionValue)
		seekbarValus = PreferencesUtils.getValue(activity!!,
				"DEVICE_PIR_" + mDevice.sn + "nn_sens",
				seekbarValus)
		cNightModes = PreferencesUtils.getValue(activity!!,
				"DEVICE_PIR_" + mDevice.sn + "c_night_mode",
				0)
		bsTrackModes = PreferencesUtils.getValue(activity!!,
				"DEVICE_PIR_" + mDevice.sn + "bs_track_mode",
				0)
		nnLabels = PreferencesUtils.getValue(activity!!,
				"DEVICE_PIR_" + mDevice.sn + "nn_label",
				0)
		motionEnables = PreferencesUtils.getValue(activity!!,
				"DEVICE_PIR_" + mDevice.sn + "motion_enable",
				0)
		reverseVideoEnables = PreferencesUtils.getValue(activity!!,
				"DEVICE_PIR_" + mDevice.sn + "reverse_video",
				0)
		guardPositionEnables = PreferencesUtils.getValue(activity!!,
				"DEVICE_PIR_" + mDevice.sn + "guard_position",
				0)

		// On later runs the listeners from the previous pass are still attached, so a state change
		// here calls the matching mode method, which also sets modeType.
		when {
			cNightModes == 1 -> requireView().findViewById<Switch>(R.id.c_night_mode).isChecked =
					true
			else -> requireView().findViewById<Switch>(R.id.c_night_mode).isChecked = false

		}

		when {
			bsTrackModes == 1 -> requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked =
					true
			else -> requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked = false
		}

		when {
			nnLabels == 1 -> requireView().findViewById<Switch>(R.id.nn_mode).isChecked = true
			else -> requireView().findViewById<Switch>(R.id.nn_mode).isChecked = false
		}
		when {
			motionEnables == 1 -> requireView().findViewById<Switch>(R.id.motion_mode).isChecked =
					true
			else -> requireView().findViewById<Switch>(R.id.motion_mode).isChecked = false
		}
		when {
			reverseVideoEnables == 1 -> requireView().findViewById<Switch>(R.id.reverse_video_mode).isChecked =
					true
			else -> requireView().findViewById<Switch>(R.id.reverse_video_mode).isChecked = false
		}
		when {
			guardPositionEnables == 1 -> requireView().findViewById<Switch>(R.id.guard_position_mode).isChecked =
					true
			else -> requireView().findViewById<Switch>(R.id.guard_position_mode).isChecked = false
		}

		when {
			// Example: a stored 10 becomes 15 and 60 becomes 50; values within the range pass
			// unchanged.
			seekbarValus < 15 -> seekbarValus = 15
			seekbarValus > 50 -> seekbarValus = 50
		}
		mArcSeekBar.progress = seekbarValus
		requireView().findViewById<Switch>(R.id.main_notify_motion).setOnCheckedChangeListener { _, isChecked ->
			if (isSetRingByCode) {
				isSetRingByCode = false
			} else {
				when {
					isChecked -> when {
						// Checked maps 0 to 2, 1 to 3, keeps 2, and maps 3 or 255 to 3. Unchecked
						// maps 2 to 0 and 3 or 255 to 1. Any value sent is therefore in 0..3.
						notification == 0 -> notification = 2
						notification == 1 -> notification = 3
						notification == 2 -> notification = 2
						notification == 255 || notification == 3 -> notification = 3
					}
					else -> when {
						notification == 0 -> notification = 0
						notification == 1 -> notification = 1
						notification == 2 -> notification = 0
						notification == 255 || notification == 3 -> notification = 1
					}
				}
				// On failure, setNotificationFail flips bit 2 back and restores the switch.
				setNotificationDevice(notification)
			}


		}

		requireView().findViewById<Switch>(R.id.main_notify_switch).setOnCheckedChangeListener { _, isChecked ->

			if (mDevice.status == 0 && isChange) {
				requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = !isChecked
				Toast.makeText(activity, R.string.device_offline, Toast.LENGTH_SHORT).show()
			} else {
				when {
					// Checking only leaves valueToActionViews at 1. Unchecking notification also
					// unchecks detection.
					isChecked -> {
						if (valueToActionViews == 0) {
							valueToActionViews = 15
						}
						valueToActionViews = 1

					}
					else -> requireView().findViewById<Switch>(R.id.detection_switch).isChecked =
							isChecked
				}
			}


		}

		requireView().findViewById<Switch>(R.id.detection_switch).setOnCheckedChangeListener { _, isChecked ->
			if (mDevice.status == 0 && isChange) {
				requireView().findViewById<Switch>(R.id.detection_switch).isChecked = !isChecked
				Toast.makeText(activity, R.string.device_offline, Toast.LENGTH_SHORT).show()
			} else {

				// Checking detection turns notification on, except on human-motion and
				// detection-motion devices.
				if (isChecked) {
					if (!DoorbellApplication.isHumanMotionDetectionDevice(
									mDevice.oem) && !DoorbellApplication.isDetectionMotionDevices(
									mDevice.oem)) {
						requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked =
								isChecked
					}
				} else {
					// Unchecking detection after the settle window also clears bs_track_mode, the
					// counterpart of bsTrackMode forcing detection on.
					if (mDevice.bsTrackModeEnabled == 1 && isChange) {
						if (requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked) {
							requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked = false
						}
					}
				}
			}
		}
		// Offline devices get every control disabled, so only code can change the switches.
		if (mDevice.status == 0) {
			mArcSeekBar.setTouchable(false)
			requireView().findViewById<Switch>(R.id.main_notify_switch).isEnabled = false
			requireView().findViewById<Switch>(R.id.detection_switch).isEnabled = false
			requireView().findViewById<Switch>(R.id.c_night_mode).isEnabled = false
			requireView().findViewById<Switch>(R.id.bs_track_mode).isEnabled = false
			requireView().findViewById<Switch>(R.id.nn_mode).isEnabled = false
			requireView().findViewById<Switch>(R.id.motion_mode).isEnabled = false
			requireView().findViewById<Switch>(R.id.reverse_video_mode).isEnabled = false
			requireView().findViewById<Switch>(R.id.guard_position_mode).isEnabled = false
		}

		mArcSeekBar.setOnProgressChangedListener(object :
				EBubbleSeekBar.OnProgressChangedListener {
			override fun onProgressChanged(bubbleSeekBar: EBubbleSeekBar?, progress: Int,
			                               progressFloat: Float, fromUser: Boolean) {
				// Stops the scroll view from taking over the drag while the bar moves; the two
				// release callbacks below give touch handling back.
				mScrollView.requestDisallowInterceptTouchEvent(true)
			}

			override fun getProgressOnActionUp(bubbleSeekBar: EBubbleSeekBar?, progress: Int,
			                                   progressFloat: Float) {
				setSeekBarValues(bubbleSeekBar!!.progress)
				mScrollView.requestDisallowInterceptTouchEvent(false)
			}

			override fun getProgressOnFinally(bubbleSeekBar: EBubbleSeekBar?, progress: Int,
			                                  progressFloat: Float, fromUser: Boolean) {
				setSeekBarValues(bubbleSeekBar!!.progress)
				mScrollView.requestDisallowInterceptTouchEvent(false)
			}

		})
		// The display update is posted, and isChange flips to true 300 ms later; after that, user
		// toggles go through the offline and bs_track rules.
		setUpdatePIRViewsDisplay()
		handlerChange.postDelayed({ isChange = true }, 300)
		// These three use checked-change listeners, so programmatic changes also persist. The
		// switches below use click listeners, so only user taps persist.
		requireView().findViewById<Switch>(R.id.c_night_mode).setOnCheckedChangeListener { buttonView, isChecked ->
			cNightMode()
		}
		requireView().findViewById<Switch>(R.id.bs_track_mode).setOnCheckedChangeListener { buttonView, isChecked ->
			bsTrackMode()
		}
		requireView().findViewById<Switch>(R.id.nn_mode).setOnCheckedChangeListener { buttonView, isChecked ->
			nnMode()
		}

		requireView().findViewById<Switch>(R.id.motion_mode).setOnClickListener {
			motionMode()
		}

		// Tapping the detection row opens LiveViewForTwoDetection for the same device.
		requireView().findViewById<RelativeLayout>(R.id.switch_detection_views).setOnClickListener {
			detetionMode()
		}

		requireView().findViewById<Switch>(R.id.reverse_video_mode).setOnClickListener {
			reverseVideoMode()
		}

		requireView().findViewById<Switch>(R.id.guard_position_mode).setOnClickListener {
			guardPositionMode()
		}
	}

	fun registerReceiver() {
		val intentFilter = IntentFilter()
		intentFilter.addAction(DoorbellApplication.ACTION_SAVE_PROPERTY)
		intentFilter.addAction(DoorbellApplication.ACTION_SET_PROPERTY)
		intentFilter.addAction(DoorbellApplication.ACTION_UPDATE_DEVICE_INFO)
		// Registered against the activity as not exported, so only the app's own broadcasts
		// arrive; onDestroy unregisters it.
		ContextCompat.registerReceiver(activity!!, mSetPropertyBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
	}

	override fun onDestroy() {
		super.onDestroy()
		// Clearing both handlers stops the save timeout, any pending switch refresh and any
		// delayed notification request from running after destroy.
		mHandler.removeCallbacksAndMessages(null)
		handler.removeCallbacksAndMessages(null)
		activity!!.unregisterReceiver(mSetPropertyBroadcastReceiver)
	}

	fun saveData() {
		// The timeout is queued before the command is sent, so a reply can never arrive before
		// message 1 exists to be removed.
		handler.sendEmptyMessageDelayed(1, 10000L)
		// Detection-motion devices store 1 or 0 from the detection switch alone. Others combine
		// the bits: notification and detection give 130, notification only gives 2, neither gives
		// 0.
		if (DoorbellApplication.isDetectionMotionDevices(mDevice.oem)) {
			mOriginalPIR =
					if (requireView().findViewById<Switch>(R.id.detection_switch).isChecked)
						1 else 0
		} else {
			// PIR bits: 2 = notification, 128 = detection
			val notifyViewSet = if (
					requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked
			) 2 else 0
			val detectViewSet = if (
					requireView().findViewById<Switch>(R.id.detection_switch).isChecked
			) 128 else 0
			mOriginalPIR = 0 + notifyViewSet + detectViewSet
		}
		val jsonObject = getAllSwitchData()
		ProgressDialog.showProgressDialog(activity!!, R.string.loading)
		// The reply comes back as a broadcast with cmd save-property; the receiver then sends
		// set-property using the same switch data.
		AddCMDUtils.savePropertyPirByJson(mDevice.sn, jsonObject)
	}

	/**
	 * PIR and nn_sens are always included; every other key is added only when the device supports
	 * that row. motion_enable follows the notify switch on detection-motion devices, is always 1
	 * on motion-enable devices, and is otherwise left out. The motion_mode switch is not read
	 * here.
	 */
	fun getAllSwitchData(): JSONObject {
		val jsonObject = JSONObject()
		jsonObject.put("PIR", mOriginalPIR)
		if (DoorbellApplication.isDetectionMotionDevices(mDevice.oem)) {
			if (requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked) {
				jsonObject.put("motion_enable", 1)
			} else {
				jsonObject.put("motion_enable", 0)
			}
		} else {
			if (DoorbellApplication.isMotionEnableDevices(mDevice.oem)) {
				jsonObject.put("motion_enable", 1)
			}
		}
		if (DoorbellApplication.isColorNightVisionDevices(mDevice.oem)) {
			if (requireView().findViewById<Switch>(R.id.c_night_mode).isChecked) {
				jsonObject.put("c_night_mode", 1)
			} else {
				jsonObject.put("c_night_mode", 0)
			}
		}
		jsonObject.put("nn_sens", seekbarValus)
		if (mDevice.bsTrackModeEnabled == 1) {
			if (requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked) {
				jsonObject.put("bs_track_mode", 1)
			} else {
				jsonObject.put("bs_track_mode", 0)
			}
		}

		if (DoorbellApplication.isHumanoidMarkDevices(mDevice.oem)) {
			if (requireView().findViewById<Switch>(R.id.nn_mode).isChecked) {
				jsonObject.put("nn_label", 1)
			} else {
				jsonObject.put("nn_label", 0)
			}
		}

		if (DoorbellApplication.isReverseVideoDevices(mDevice.oem)) {
			if (requireView().findViewById<Switch>(R.id.reverse_video_mode).isChecked) {
				jsonObject.put("reverse_video", 1)
			} else {
				jsonObject.put("reverse_video", 0)
			}
		}

		if (DoorbellApplication.isGuardPositionDevices(mDevice.oem)) {
			if (requireView().findViewById<Switch>(R.id.guard_position_mode).isChecked) {
				jsonObject.put("guard_position", 1)
			} else {
				jsonObject.put("guard_position", 0)
			}
		}

		return jsonObject
	}

	fun getRightBtnClick(): DeviceSettingActivity.RightBtnClick {
		return mRightBtnClick
	}

	fun setNotificationFail() {
		// Runs on the UI thread. XOR with 2 undoes the listener's change, for example 3 back to 1
		// or 0 back to 2. isSetRingByCode is set only when the switch really changes, so the flag
		// is never left set without an event to consume it.
		activity?.runOnUiThread {
			ProgressDialog.closeProgressDialog()
			notification = notification xor 2
			val motionSwitch = requireView().findViewById<Switch>(R.id.main_notify_motion)
			val restored = (notification == 2 || notification == 3 || notification == 255)
			if (motionSwitch.isChecked != restored) {
				isSetRingByCode = true
				motionSwitch.isChecked = restored
			}
			Toast.makeText(activity, R.string.device_set_failed, Toast.LENGTH_LONG).show()
		}
	}

	private fun setNotificationDevice(parm: Int) {
		// The progress dialog opens at once, and the request follows after the 1 s delay.
		ProgressDialog.showProgressDialog(activity, R.string.loading)
		// Sent after 1 s on handler, and only while the fragment is still attached.
		handler.postDelayed({
			activity?.let { act ->
				RequestManager.getInstance().setNotification(act, mDevice.sn, parm,
						object : RequestCallBack {
							override fun onReponse(parm: Any?) {
								// Only an Int response equal to 0 or -49992 counts as success; any
								// other value, including a non-Int, rolls the switch back.
								if (parm is Int && (parm == 0 || parm == -49992)) {
									activity?.runOnUiThread {
										ProgressDialog.closeProgressDialog()
									}
								} else {
									setNotificationFail()
								}
							}

							override fun onFailure(msg: String) {
								setNotificationFail()
							}
						})
			}
		}, 1000)
	}

	/**
	 * Each mode method maps its switch to 1 or 0, updates the matching field, records modeType and
	 * saves the preference "DEVICE_PIR_" + sn + modeType. A recorded modeType makes later result
	 * broadcasts push all switches to the server.
	 */
	fun cNightMode() {
		when {
			requireView().findViewById<Switch>(R.id.c_night_mode).isChecked -> modeValues = 1
			else -> modeValues = 0
		}
		cNightModes = modeValues
		modeType = "c_night_mode"
		PreferencesUtils.saveValue(activity!!,
				"DEVICE_PIR_" + mDevice.sn + modeType, modeValues)

	}

	fun bsTrackMode() {
		when {
			requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked -> {
				modeValues = 1
				// Turning tracking on forces detection on, unless detection is already checked and
				// mOriginalPIR is nonzero. Setting detection runs its listener, which may also
				// turn notification on.
				when {
					requireView().findViewById<Switch>(R.id.detection_switch).isChecked &&
							mOriginalPIR != 0 -> {
						}
					else -> requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
				}

			}
			else -> modeValues = 0
		}
		bsTrackModes = modeValues
		modeType = "bs_track_mode"
		PreferencesUtils.saveValue(activity!!,
				"DEVICE_PIR_" + mDevice.sn + modeType, modeValues)
	}

	fun nnMode() {
		when {
			requireView().findViewById<Switch>(R.id.nn_mode).isChecked -> modeValues = 1
			else -> modeValues = 0
		}
		nnLabels = modeValues
		modeType = "nn_label"
		PreferencesUtils.saveValue(activity!!,
				"DEVICE_PIR_" + mDevice.sn + modeType, modeValues)
	}

	fun motionMode() {
		when {
			requireView().findViewById<Switch>(R.id.motion_mode).isChecked -> modeValues = 1
			else -> modeValues = 0
		}
		motionEnables = modeValues
		modeType = "motion_enable"
		PreferencesUtils.saveValue(activity!!,
				"DEVICE_PIR_" + mDevice.sn + modeType, modeValues)
	}

	fun detetionMode() {
		val intent = Intent()
		intent.setClass(activity!!, LiveViewForTwoDetection::class.java)
		intent.putExtra(DoorbellApplication.DEVICE_EXTRA, mDevice)
		startActivity(intent)
	}

	fun reverseVideoMode() {
		when {
			requireView().findViewById<Switch>(R.id.reverse_video_mode).isChecked -> modeValues = 1
			else -> modeValues = 0
		}
		reverseVideoEnables = modeValues
		modeType = "reverse_video"
		PreferencesUtils.saveValue(activity!!,
				"DEVICE_PIR_" + mDevice.sn + modeType, modeValues)
	}

	fun guardPositionMode() {
		when {
			requireView().findViewById<Switch>(R.id.guard_position_mode).isChecked -> modeValues = 1
			else -> modeValues = 0
		}
		guardPositionEnables = modeValues
		modeType = "guard_position"
		PreferencesUtils.saveValue(activity!!,
				"DEVICE_PIR_" + mDevice.sn + modeType, modeValues)

	}


	inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			// For results, "result" carries a JSON reply that must include "cmd"; replies without
			// cmd are ignored apart from clearing mHandler.
			val message = intent.getStringExtra("result")

			// A device-info update for this sn reloads everything from preferences. Another
			// device's sn, or an empty one, is ignored.
			if (DoorbellApplication.ACTION_UPDATE_DEVICE_INFO == intent.action) {
				val udid = intent.getStringExtra("sn")
				if (!TextUtils.isEmpty(udid) && mDevice.sn == udid) {
					initData()
				}
			} else {
				if (!TextUtils.isEmpty(message)) {
					try {
						val parms = JSONObject(message!!)
						if (parms.has("cmd")) {
							// Set-property results are handled only for this device's udid.
							if (parms.get("cmd") == "set-property") {
								// A missing err_no makes getInt throw, and the catch below handles
								// it.
								if (parms.getInt("err_no") == 0) {
									if (parms.has("udid") && parms.get("udid").toString() == mDevice.sn) {
										handler.removeMessages(1)
										ProgressDialog.closeProgressDialog()
										// Persisting here means a failed or timed-out save leaves
										// the preference at the last value the device accepted.
										PreferencesUtils.saveValue(activity!!,
												"DEVICE_PIR_" + mDevice.sn,
												mOriginalPIR)
										Toast.makeText(activity!!, R.string.device_set_success,
												Toast.LENGTH_LONG).show()
									}
								} else if (parms.has("udid") && parms.get("udid").toString() == mDevice.sn) {
									handler.removeMessages(1)
									ProgressDialog.closeProgressDialog()
									Toast.makeText(activity!!, R.string.device_set_failed,
											Toast.LENGTH_LONG).show()
								}
							} else if (parms.get("cmd") == "save-property") {
								val jsonObject = getAllSwitchData()
								AddCMDUtils.setPropertyPirByJson(mDevice.sn, jsonObject)
								activity?.let { act ->
									val allSwitchData = getAllSwitchData()
									RequestManager.getInstance()
											.updateDevicePropertyByJson(act, mDevice.sn,
													allSwitchData,
													object : RequestCallBack {
														override fun onReponse(parm: Any?) {
														}

														override fun onFailure(msg: String) {
														}
													})
								}
							}
							// modeType is never cleared in this class, so after any mode switch
							// has changed, every later reply with a cmd pushes the switch data to
							// the server again.
							if (modeType.equals("c_night_mode") || modeType.equals(
											"bs_track_mode") || modeType.equals(
											"nn_label") || modeType.equals(
											"motion_enable") || modeType.equals(
											"reverse_video") || modeType.equals(
											"guard_position")) {
								activity?.let { act ->
									val jsonObject = getAllSwitchData()
									RequestManager.getInstance()
											.updateDevicePropertyByJson(act, mDevice.sn,
													jsonObject,
													object : RequestCallBack {
														override fun onReponse(parm: Any?) {
														}

														override fun onFailure(msg: String) {
														}
													})
								}
							}
						}
					} catch (e: JSONException) {
						// Malformed JSON is only logged, and the handler clearing below still
						// runs.
						e.printStackTrace()
					}
					// This drops any posted switch refresh once a broadcast with a result arrives.
					mHandler.removeCallbacksAndMessages(null)
				}
			}
		}
	}

	companion object {
		const val MONITORING_PIR_DURATION_DEFAULT = 0
	}
}

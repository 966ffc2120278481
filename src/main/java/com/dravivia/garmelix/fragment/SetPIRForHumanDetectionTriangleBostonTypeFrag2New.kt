/*
 * Runs a settings screen for a device's motion and human detection: it shows the option rows the
 * device's oem supports, fills switches, a sensitivity seek bar and a zone view from per-device
 * preference values, and sends them when saveData runs. Saving goes in steps: saveData rebuilds
 * the PIR value, arms a ten-second timeout on handler and sends a save-property command; the
 * broadcast receiver answers a save-property result by sending the same switch data as
 * set-property, and a set-property result closes the progress dialog, persists the PIR value and
 * removes the timeout. The two notify switches stay outside that path: each change sends a
 * notification value one second later through RequestManager, and both switches are rolled back if
 * that request fails. initData can run several times (from initView, on every onResume and on
 * update broadcasts), and after each run isChange stays false for 300 ms, so switch changes the
 * code makes while loading skip the offline and tracking checks.
 */
package com.dravivia.garmelix.fragment

import android.annotation.SuppressLint
import android.app.Activity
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
import com.dravivia.garmelix.sth.DensityUtils
import com.dravivia.garmelix.sth.PreferencesUtils
import com.dravivia.garmelix.widget.CenterTextView
import com.dravivia.garmelix.widget.EBubbleSeekBar
import com.dravivia.garmelix.widget.ProgressDialog
import com.dravivia.garmelix.widget.SectorZoneView.MotionDetectionZoneViewByDistanceForDoorbell
import com.dravivia.garmelix.widget.VerticalScaleViewByDistanceForPicDoorbell
import com.dravivia.onlinehelp.net.RequestCallBack
import com.dravivia.onlinehelp.net.RequestManager

import org.json.JSONException
import org.json.JSONObject

/**
 * Expects the host activity's intent to carry a Device under DoorbellApplication.DEVICE_EXTRA;
 * initView throws if it is missing, and every later method reads mDevice.
 */
class SetPIRForHumanDetectionTriangleBostonTypeFrag2New : Fragment() {
    lateinit var mScrollView: ScrollView
    lateinit var mArcSeekBar: EBubbleSeekBar
    lateinit var actionViews: LinearLayout
    /**
     * Copy taken from the launching intent and never replaced here, so status, notification, oem
     * and motionValue keep their launch values even after an update broadcast reloads the screen.
     */
    lateinit var mDevice: Device
    /**
     * PIR bit value: for most devices 0x80 marks detection on and 0x02 the main switch, so both on
     * gives 130, while detection-motion devices use plain 1 or 0. It is loaded from preferences,
     * rebuilt in memory by saveData and written back to preferences only after a successful
     * set-property reply.
     */
    var mOriginalPIR: Int = 0
    /**
     * When true, the next callback of either notify switch is dropped and the flag cleared, so
     * rollbacks made in code do not send a new notification request.
     */
    var isSetRingByCode = false
    lateinit var pirTx: CenterTextView
    /**
     * Scratch value shared by all the mode methods, together with modeType; both only hold the
     * last toggle and are rebuilt on every call.
     */
    var modeValues: Int = 0
    /**
     * Cached 0/1 states of the optional feature switches, loaded in initData and updated by the
     * matching mode method; each mirrors the preference key DEVICE_PIR_ plus serial number plus
     * feature name.
     */
    var cNightModes: Int = 0
    var bsTrackModes: Int = 0
    var nnLabels: Int = 0
    var motionEnables: Int = 0
    var reverseVideoEnables: Int = 0
    var guardPositionEnables: Int = 0
    lateinit var mZoneView: MotionDetectionZoneViewByDistanceForDoorbell
    /**
     * Bound to the looper of the thread that creates the fragment; it runs
     * setUpdatePIRViewsDisplay after initData returns and is cleared by result broadcasts and by
     * onDestroy.
     */
    val mHandler = Handler()
    /**
     * The zone and scale views receive this value when the main switch turns on; they receive 0
     * when it turns off.
     */
    var valueToActionViews: Int = 1
    /**
     * False during each initData run and for 300 ms after it; while false, the offline guards on
     * the main and detection switches and the automatic turning off of human tracking are skipped,
     * so loading can set switches freely.
     */
    var isChange: Boolean = false
    lateinit var mMotionSettingViews: RelativeLayout
    var modeType: String = ""
    /**
     * Sensitivity sent as nn_sens; 25 is only the fallback when nothing is stored, and initData
     * clamps the loaded value to 15..50.
     */
    var seekbarValus: Int = 25

    companion object {
        /**
         * Distance the zone view starts with before stored values are applied; it is the same
         * value the main switch passes when it turns off.
         */
        const val MONITORING_PIR_DURATION_DEFAULT: Int = 0
    }


    /**
     * Timeout for saving: saveData queues message 1 ten seconds ahead and the set-property branch
     * of the receiver removes it, so message 1 is handled only when no set-property reply arrived
     * in time.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    ProgressDialog.closeProgressDialog()
                    // activity?.let skips the toast when the fragment is no longer attached by the
                    // time the timeout fires.
                    activity?.let {
                        Toast.makeText(
                            it, R.string.device_set_failed,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }
    }

    /**
     * Notification value in the scheme the notify switches use: 1 checks the door switch, 2 the
     * motion switch, 3 or 255 both.
     */
    var notification: Int = 0
    /**
     * Last value the server accepted, or the device's value at load; setNotificationFail rolls
     * notification back to it.
     */
    private var confirmedNotification: Int = 0

    /**
     * Carries the delayed isChange flag and the delayed notification requests; result broadcasts
     * leave it alone, onDestroy clears it.
     */
    var handlerChange: Handler = Handler()
    var mSetPropertyBroadcastReceiver: SetPropertyBroadcastReceiver =
        SetPropertyBroadcastReceiver()

    /**
     * Registered once in initView for the save, set and update-info actions and unregistered in
     * onDestroy; it reacts to the command name inside the JSON result extra.
     */
    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            // Read for every action; the update-info branch ignores it, and an empty result makes
            // the other actions do nothing.
            val result = intent.getStringExtra("result")
            // Update-info broadcasts only reload stored values and redraw, and only when their sn
            // extra matches this device; an empty or missing sn is ignored.
            if (DoorbellApplication.ACTION_UPDATE_DEVICE_INFO == intent.action) {
                val udid = intent.getStringExtra("sn")
                if (!TextUtils.isEmpty(udid)) {
                    if (mDevice.sn.equals(udid))
                        initData()
                }
            } else if (!TextUtils.isEmpty(result)) {
                try {
                    val resultBundle = JSONObject(result)
                    // Results without a cmd field, or with any other cmd, fall through to the
                    // mHandler clearing below; malformed JSON is caught and logged, then the
                    // clearing still runs.
                    if (resultBundle.has("cmd")) {
                        val cmd = resultBundle.get("cmd")
                        if (cmd.equals("set-property")) {
                            val err_no = resultBundle.getInt("err_no")
                            // err_no 0 counts as success only when the udid matches this device; a
                            // nonzero err_no is handled as failure with no udid check.
                            if (err_no == 0) {
                                if (resultBundle.has("udid")) {
                                    val udid = resultBundle["udid"].toString()
                                    if (udid.equals(mDevice.sn)) {
                                        handler.removeMessages(1)
                                        ProgressDialog.closeProgressDialog()
                                        // The PIR value reaches preferences only here, so if a
                                        // save is never confirmed, the next initData loads the
                                        // last accepted value again.
                                        PreferencesUtils.saveValue(
                                            requireActivity(), "DEVICE_PIR_${mDevice.sn}",
                                            mOriginalPIR
                                        )
                                        Toast.makeText(
                                            requireActivity(),
                                            R.string.device_set_success,
                                            Toast.LENGTH_LONG
                                        ).show()

                                    }
                                }
                            } else {
                                handler.removeMessages(1)
                                ProgressDialog.closeProgressDialog()
                                Toast.makeText(
                                    requireActivity(),
                                    R.string.device_set_failed,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        } else if (cmd.equals("save-property")) {
                            // A save-property result is answered by sending the same switch data
                            // to the device as set-property and also passing it to
                            // RequestManager.updateDevicePropertyByJson, whose callbacks do
                            // nothing; the progress dialog and timeout stay until the set-property
                            // result.
                            val allSwitchData = getAllSwitchData()
                            AddCMDUtils.setPropertyPirByJson(mDevice.sn, allSwitchData)
                            activity?.let { it1 ->
                                RequestManager.getInstance().updateDevicePropertyByJson(
                                    it1, mDevice.sn,
                                    getAllSwitchData(),
                                    object : RequestCallBack {
                                        override fun onSuccess(result: String?) {
                                        }

                                        override fun onFail(msg: String?) {
                                        }
                                    }
                                )
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // This clears every pending mHandler task. Notification requests wait on
                // handlerChange and are not affected.
                mHandler.removeCallbacksAndMessages(null)
            }
        }
    }

    /**
     * Handed to the host through getRightBtnClick; invoking it runs saveData.
     */
    private var mRightBtnClick: DeviceSettingActivity.RightBtnClick =
        DeviceSettingActivity.RightBtnClick { saveData() }

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent, so the root's XML layout params are not applied at this
        // point; the fragment manager attaches the returned view.
        val view = inflater.inflate(
            R.layout.frag_set_pir_for_human_detection_triangle_boston_new_type,
            null
        )
        mMotionSettingViews = view.findViewById(R.id.motion_setting_views)
        mScrollView = view.findViewById(R.id.main_scroll)
        mArcSeekBar = view.findViewById(R.id.arc_seek_bar)
        actionViews = view.findViewById(R.id.action_views)
        pirTx = view.findViewById(R.id.pir_tx)
        mZoneView = view.findViewById(R.id.zone_view)
        return view
    }

    /**
     * initView uses requireView, which only works once onCreateView has returned the view, so it
     * runs here; it ends by calling initData, and onResume calls initData again, so the first
     * display loads twice.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    /**
     * Reloads stored values on every resume, for example after coming back from the screen that
     * detetionMode opens.
     */
    override fun onResume() {
        super.onResume()
        initData()
    }

    private fun initView() {
        // The !! throws if the intent carries no device extra.
        mDevice = requireActivity().intent.getParcelableExtra(DoorbellApplication.DEVICE_EXTRA)!!
        // Devices without PIR lose the whole motion settings block; the rest of the setup still
        // runs on the hidden views.
        if (!mDevice.isHasPir)
            mMotionSettingViews.visibility = View.GONE
        //根据屏幕像素分辨比例调整zoneView尺寸
        val screenSize = DensityUtils.getScreenSize(activity)
        // Both sides follow the first entry of the screen size: with 1080 the zone view becomes
        // 432 wide and 864 tall, a fixed 1:2 ratio.
        val zoneParams = mZoneView.layoutParams as RelativeLayout.LayoutParams
        zoneParams.width = (screenSize[0] * 0.4).toInt()
        zoneParams.height = (screenSize[0] * 0.8).toInt()

        mZoneView.layoutParams = zoneParams

        mZoneView.setPIRDistanceValue(MONITORING_PIR_DURATION_DEFAULT)
        // Registered here rather than in initData, so the repeated initData runs do not register
        // the receiver more than once.
        registerReceiver()
        notification = mDevice.notification
        // Starting confirmedNotification at the device's value lets a failed first request roll
        // the switches back to it.
        confirmedNotification = notification
        // These switches are set before initData attaches their listeners, so the assignments send
        // no notification request.
        requireView().findViewById<Switch>(R.id.main_notify_motion).isChecked =
            notification == 2 || notification == 3 || notification == 255
        requireView().findViewById<Switch>(R.id.main_notify_door2).isChecked =
            notification == 1 || notification == 3 || notification == 255
        //如果非Owner，禁用设置
        if (!mDevice.isOwner) {
            // Non-owners see the tip and cannot change these switches, the scale view or the seek
            // bar; the motion, reverse video and guard switches stay enabled here and are only
            // disabled by initData when the device is offline.
            requireView().findViewById<TextView>(R.id.setting_tips).visibility = View.VISIBLE
            requireView().findViewById<Switch>(R.id.main_notify_switch).isEnabled = false
            requireView().findViewById<Switch>(R.id.detection_switch).isEnabled = false
            requireView().findViewById<Switch>(R.id.c_night_mode).isEnabled = false
            requireView().findViewById<Switch>(R.id.bs_track_mode).isEnabled = false
            requireView().findViewById<Switch>(R.id.nn_mode).isEnabled = false
            requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view).setTouchable(
                false
            )
            mArcSeekBar.setTouchable(false)
        }


        //是否包含门铃按钮，决定RING显示
        if (mDevice.isHasRingButton) {
            requireView().findViewById<TextView>(R.id.ring_divider_tx2).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ring_layout2).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.ring_divider_tx2).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ring_layout2).visibility = View.GONE
        }
        //隐藏移动周期，判断oem
        if (DoorbellApplication.isHidePensonCycleDevices(mDevice.oem))
            requireView().findViewById<RelativeLayout>(R.id.move_cycle_layout).visibility =
                View.GONE
        else
            requireView().findViewById<RelativeLayout>(R.id.move_cycle_layout).visibility =
                View.VISIBLE

        //是否为彩夜视，决定开关
        if (DoorbellApplication.isColorNightVisionDevices(mDevice.oem)) {
            // Each capability block shows the shared switch_type_views container on first need;
            // the divider checks below read rows shown by earlier blocks, so the order of these
            // blocks decides which dividers appear.
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE)
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility =
                    View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.c_night_mode_switch_views).visibility =
                View.VISIBLE
        }
        //是否为人形追踪，决定开关
        if (DoorbellApplication.isHumanoidTrackingDevices(mDevice.oem)) {
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE)
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility =
                    View.VISIBLE
            if (requireView().findViewById<LinearLayout>(R.id.c_night_mode_switch_views).visibility == View.GONE) {
                // The tracking divider is shown only when the colour night row is still hidden at
                // this point.
                requireView().findViewById<TextView>(R.id.bs_track_mode_divider).visibility =
                    View.VISIBLE
            }
            requireView().findViewById<LinearLayout>(R.id.bs_track_mode_views).visibility =
                View.VISIBLE
        }
        //是否为人形标识，决定开关
        if (DoorbellApplication.isHumanoidMarkDevices(mDevice.oem)) {
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE)
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility =
                    View.VISIBLE
            // The label divider appears when either the colour night row or the tracking row is
            // visible.
            if (requireView().findViewById<LinearLayout>(R.id.c_night_mode_switch_views).visibility == View.VISIBLE)
                requireView().findViewById<TextView>(R.id.nn_mode_divider).visibility = View.VISIBLE
            else if (requireView().findViewById<LinearLayout>(R.id.bs_track_mode_views).visibility == View.VISIBLE)
                requireView().findViewById<TextView>(R.id.nn_mode_divider).visibility = View.VISIBLE

            requireView().findViewById<LinearLayout>(R.id.nn_mode_views).visibility = View.VISIBLE
        }
        //是否使用 motion 检测， 决定开关
        if (DoorbellApplication.isMotionEnableDevices(mDevice.oem)) {
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE)
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility =
                    View.VISIBLE
        }
        //是否为移动检测
        if (DoorbellApplication.isDetetionDevices(mDevice.oem)) {
            // The detection row has no divider and does not touch switch_type_views.
            requireView().findViewById<RelativeLayout>(R.id.switch_detection_views).visibility =
                View.VISIBLE
        }
        //是否为翻转视频
        if (DoorbellApplication.isReverseVideoDevices(mDevice.oem)) {
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE)
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility =
                    View.VISIBLE
            requireView().findViewById<TextView>(R.id.reverse_video_divider).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.reverse_video_switch_views).visibility =
                View.VISIBLE

        }
        //是否为防盗
        if (DoorbellApplication.isGuardPositionDevices(mDevice.oem)) {
            if (requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility == View.GONE)
                requireView().findViewById<LinearLayout>(R.id.switch_type_views).visibility =
                    View.VISIBLE
            requireView().findViewById<TextView>(R.id.guard_position_divider).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.guard_position_switch_views).visibility =
                View.VISIBLE

        }

        initData()
    }

    /**
     * Called when the seek bar is released. Any sensitivity change also checks detection, whose
     * listener may check the main switch; outside the detection-motion list the main switch is
     * then forced on as well. Nothing is sent until saveData.
     */
    fun setSeekBarValues(progress: Int) {
        seekbarValus = progress
        if (!requireView().findViewById<Switch>(R.id.detection_switch).isChecked)
            requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
        if (!DoorbellApplication.isDetectionMotionDevices(mDevice.oem))
            if (!requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked)
                if (requireView().findViewById<Switch>(R.id.detection_switch).isChecked)
                    requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = true

    }

    /**
     * Posted to mHandler, so it runs after initData has attached the listeners and, normally,
     * inside the 300 ms window where isChange is false. Both switches are cleared first, which can
     * fire their listeners and reset the zone view, then rebuilt from mOriginalPIR and
     * motionEnables.
     */
    private fun setUpdatePIRViewsDisplay() {
        mHandler.post {
            requireView().findViewById<Switch>(R.id.detection_switch).isChecked = false
            requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = false
            // For these devices the main switch follows the stored motion_enable flag and
            // detection follows whether PIR is nonzero.
            if (DoorbellApplication.isDetectionMotionDevices(mDevice.oem)) {
                if (motionEnables != 0) {
                    requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = true
                }
                if (mOriginalPIR != 0)
                    requireView().findViewById<Switch>(R.id.detection_switch).isChecked =
                        true
            } else {
                //0x80 位表示检测开关
                if (mOriginalPIR or 0x80 == mOriginalPIR) {
                    requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
                    if (!requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked)
                        if (requireView().findViewById<Switch>(R.id.detection_switch).isChecked)
                            requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked =
                                true
                }
                // x or mask == x tests that every bit of mask is set in x, so the three tests
                // together mean bit 0x01 or 0x02 is set. Example: 0x82 checks both switches and
                // sets distance 1; 0x80 alone checks both switches above but skips this block;
                // 0x02 leaves detection off and checks the main switch. Only a PIR of 0 reaches
                // the else branch.
                if (mOriginalPIR != 0) {
                    if (mOriginalPIR or 0x03 == mOriginalPIR || mOriginalPIR or 0x02 == mOriginalPIR || mOriginalPIR or 0x01 == mOriginalPIR) {
                        requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked =
                            true
                        valueToActionViews = 1

                        mZoneView.setPIRDistanceValue(valueToActionViews)
                        pirTx.setText(R.string.param_pir_open)

                    }
                } else
                    requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked = false
            }
        }

    }

    /**
     * Reads every stored value under keys built from DEVICE_PIR_, the serial number and a feature
     * suffix, the same keys the mode methods and the set-property reply write. PIR falls back to
     * the device's motionValue, sensitivity to the current seekbarValus, all others to 0. It then
     * sets the switches, reattaches every listener and queues the display rebuild.
     */
    private fun initData() {
        isChange = false
        mOriginalPIR = PreferencesUtils.getValue(
            activity,
            "DEVICE_PIR_${mDevice.sn}",
            mDevice.motionValue
        )
        seekbarValus = PreferencesUtils.getValue(
            requireActivity(),
            "DEVICE_PIR_${mDevice.sn}${"nn_sens"}",
            seekbarValus
        )
        cNightModes = PreferencesUtils.getValue(
            requireActivity(),
            "DEVICE_PIR_${mDevice.sn}${"c_night_mode"}",
            0
        )
        bsTrackModes = PreferencesUtils.getValue(
            requireActivity(),
            "DEVICE_PIR_${mDevice.sn}${"bs_track_mode"}",
            0
        )
        nnLabels = PreferencesUtils.getValue(
            requireActivity(),
            "DEVICE_PIR_${mDevice.sn}${"nn_label"}",
            0
        )
        motionEnables = PreferencesUtils.getValue(
            requireActivity(),
            "DEVICE_PIR_${mDevice.sn}${"motion_enable"}",
            0
        )
        reverseVideoEnables = PreferencesUtils.getValue(
            requireActivity(),
            "DEVICE_PIR_${mDevice.sn}${"reverse_video"}",
            0
        )
        guardPositionEnables = PreferencesUtils.getValue(
            requireActivity(),
            "DEVICE_PIR_${mDevice.sn}${"guard_position"}",
            0
        )

        //判断彩夜视开关
        if (cNightModes == 1)
            // On later runs the checked-change listeners attached by an earlier run are still in
            // place, so if the state differs they fire here and write the same value back to
            // preferences.
            requireView().findViewById<Switch>(R.id.c_night_mode).isChecked = true
        else
            requireView().findViewById<Switch>(R.id.c_night_mode).isChecked = false
        //判断人形追踪开关
        if (bsTrackModes == 1)
            requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked = true
        else
            requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked = false
        //判断人形标识开关
        if (nnLabels == 1)
            requireView().findViewById<Switch>(R.id.nn_mode).isChecked = true
        else
            requireView().findViewById<Switch>(R.id.nn_mode).isChecked = false
        //判断motion开关
        if (motionEnables == 1)
            requireView().findViewById<Switch>(R.id.motion_mode).isChecked = true
        else
            requireView().findViewById<Switch>(R.id.motion_mode).isChecked = false
        //判断翻转视频
        if (reverseVideoEnables == 1)
            requireView().findViewById<Switch>(R.id.reverse_video_mode).isChecked = true
        else
            requireView().findViewById<Switch>(R.id.reverse_video_mode).isChecked = false
        //判断防盗
        if (guardPositionEnables == 1)
            requireView().findViewById<Switch>(R.id.guard_position_mode).isChecked = true
        else
            requireView().findViewById<Switch>(R.id.guard_position_mode).isChecked = false

        //灵敏度限制在 15~50
        if (seekbarValus < 15)
            seekbarValus = 15
        else if (seekbarValus > 50)
            seekbarValus = 50
        // A stored 10 is shown as 15 and 60 as 50; the clamped value also replaces seekbarValus,
        // so the next saveData sends it.
        mArcSeekBar.progress = seekbarValus
        requireView().findViewById<Switch>(R.id.main_notify_motion)
            .setOnCheckedChangeListener { p0, isChecked ->
                if (isSetRingByCode) {
                    // Set by setNotificationFail before it moves the switches in code; the first
                    // callback after that is dropped.
                    isSetRingByCode = false
                    return@setOnCheckedChangeListener
                }
                // Turning motion on adds the 2 bit: 0 gives 2, 1 gives 3. Turning it off removes
                // it: 2 gives 0, 3 or 255 give 1. Values other than 0 to 3 and 255 pass through
                // unchanged, and the request is still sent.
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
        requireView().findViewById<Switch>(R.id.main_notify_door2)
            .setOnCheckedChangeListener { p0, isChecked ->
                if (isSetRingByCode) {
                    isSetRingByCode = false
                    return@setOnCheckedChangeListener
                }
                // The door switch works on the 1 bit the same way: on maps 0 to 1 and 2 to 3, off
                // maps 1 to 0 and 3 or 255 to 2, so 255 is always folded into a two-bit value.
                if (isChecked) {
                    if (notification == 0) {
                        notification = 1           //设置第一位为1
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
        //主开关
        requireView().findViewById<Switch>(R.id.main_notify_switch)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (mDevice.status == 0 && isChange) {
                    // Offline guard, active only after loading: the switch is set back and a toast
                    // shown. While isChange is false, changes the code makes go through even for
                    // an offline device.
                    requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked =
                        !isChecked
                    Toast.makeText(
                        activity,
                        R.string.device_offline,
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (isChecked) {
                    if (valueToActionViews == 0)
                        valueToActionViews = 15
                    valueToActionViews = 1

                    // 设置距离范围
                    requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view).setShowCursorCircle(
                        true
                    )
                    // Turning on shows the scale cursor and gives the zone and scale views
                    // valueToActionViews.
                    mZoneView.refreshView()
                    mZoneView.setPIRDistanceValue(valueToActionViews)
                    requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view).setValue(
                        valueToActionViews
                    )
                    pirTx.setText(R.string.param_pir_open)

                } else {
                    // 关闭距离范围
                    requireView().findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view).setShowCursorCircle(
                        false
                    )
                    // Turning off clears the range and also unchecks detection, whose listener may
                    // in turn switch off human tracking, so one tap can change three switches.
                    mZoneView.setPIRDistanceValue(0)
                    mZoneView.refreshView()
                    requireView().findViewById<Switch>(R.id.detection_switch).isChecked =
                        isChecked
                    pirTx.setText(R.string.param_pir_close)
                }

            }
        requireView().findViewById<Switch>(R.id.detection_switch)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (mDevice.status == 0 && isChange) {
                    requireView().findViewById<Switch>(R.id.detection_switch).isChecked =
                        !isChecked
                    Toast.makeText(
                        activity,
                        R.string.device_offline,
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (isChecked) {
                    // Checking detection also checks the main switch, except on
                    // human-motion-detection and detection-motion devices, where the two switches
                    // stay independent.
                    if (!(DoorbellApplication.isHumanMotionDetectionDevice(mDevice.oem) || DoorbellApplication.isDetectionMotionDevices(
                            mDevice.oem
                        ))
                    )
                        requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked =
                            isChecked
                } else {
                    //是否为人形追踪，决定开关
                    if (DoorbellApplication.isHumanoidTrackingDevices(mDevice.oem) && isChange) {
                        // Once loading is over, turning detection off also turns tracking off;
                        // bsTrackMode does the reverse and turns detection on when tracking is
                        // enabled.
                        if (requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked)
                            requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked =
                                false
                    }
                }

            }
        //设备离线不可设置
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
        mArcSeekBar.setOnProgressChangedListener(
            object : EBubbleSeekBar.OnProgressChangedListener {
                override fun onProgressChanged(
                    bubbleSeekBar: EBubbleSeekBar?,
                    progress: Int,
                    progressFloat: Float,
                    fromUser: Boolean
                ) {
                    // While the thumb is dragged the scroll view is told not to take the touch;
                    // the two end callbacks release it again.
                    mScrollView.requestDisallowInterceptTouchEvent(true)
                }

                override fun getProgressOnActionUp(
                    bubbleSeekBar: EBubbleSeekBar?,
                    progress: Int,
                    progressFloat: Float
                ) {
                    // Both end callbacks apply the bar's progress, so one gesture may apply it
                    // twice; a second call with the same progress changes nothing, since both
                    // switches are already checked.
                    setSeekBarValues(bubbleSeekBar!!.progress)
                    mScrollView.requestDisallowInterceptTouchEvent(false)
                }

                override fun getProgressOnFinally(
                    bubbleSeekBar: EBubbleSeekBar?,
                    progress: Int,
                    progressFloat: Float,
                    fromUser: Boolean
                ) {
                    setSeekBarValues(bubbleSeekBar!!.progress)
                    mScrollView.requestDisallowInterceptTouchEvent(false)
                }
            })
        // Queued rather than run now, so its switch changes reach the listeners attached above and
        // below.
        setUpdatePIRViewsDisplay()
        // isChange becomes true 300 ms after loading; callbacks from switch changes made by code
        // before then count as loading.
        handlerChange.postDelayed({
            isChange = true
        }, 300L)
        //彩夜视开关
        requireView().findViewById<Switch>(R.id.c_night_mode).setOnCheckedChangeListener { buttonView, isChecked ->
            cNightMode()
        }
        //人形追踪开关
        requireView().findViewById<Switch>(R.id.bs_track_mode).setOnCheckedChangeListener { buttonView, isChecked ->
            bsTrackMode()
        }
        //人形标识开关
        requireView().findViewById<Switch>(R.id.nn_mode).setOnCheckedChangeListener { buttonView, isChecked ->
            nnMode()
        }
        //移动检测开关
        requireView().findViewById<Switch>(R.id.motion_mode).setOnClickListener {
            // Motion, reverse video and guard use click listeners, so only user taps save them;
            // the checked-change listeners above also fire when code changes their switches.
            motionMode()
        }
        //监测检测开关
        requireView().findViewById<RelativeLayout>(R.id.switch_detection_views)
            .setOnClickListener {
                // The whole detection row opens a separate screen instead of toggling a value
                // here.
                detetionMode()
            }
        //翻转视频开关
        requireView().findViewById<Switch>(R.id.reverse_video_mode).setOnClickListener {
            reverseVideoMode()
        }
        //防盗开关
        requireView().findViewById<Switch>(R.id.guard_position_mode).setOnClickListener {
            guardPositionMode()
        }
    }


    /**
     * Builds the payload sent to the device and the server. PIR and nn_sens are always present;
     * motion_enable follows the main switch on detection-motion devices, is fixed to 1 on
     * motion-enable devices and is absent otherwise; each remaining key is added only for devices
     * with that capability, as 1 or 0 from its switch. The motion_mode switch is not read here.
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
        } else if (DoorbellApplication.isMotionEnableDevices(mDevice.oem)) {
            jsonObject.put("motion_enable", 1)
        }
        if (DoorbellApplication.isColorNightVisionDevices(mDevice.oem))
            if (requireView().findViewById<Switch>(R.id.c_night_mode).isChecked) {
                jsonObject.put("c_night_mode", 1)
            } else {
                jsonObject.put("c_night_mode", 0)
            }
        jsonObject.put("nn_sens", seekbarValus)

        if (DoorbellApplication.isHumanoidTrackingDevices(mDevice.oem))
            if (requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked)
                jsonObject.put("bs_track_mode", 1)
            else
                jsonObject.put("bs_track_mode", 0)
        if (DoorbellApplication.isHumanoidMarkDevices(mDevice.oem))
            if (requireView().findViewById<Switch>(R.id.nn_mode).isChecked)
                jsonObject.put("nn_label", 1)
            else
                jsonObject.put("nn_label", 0)

        if (DoorbellApplication.isReverseVideoDevices(mDevice.oem))
            if (requireView().findViewById<Switch>(R.id.reverse_video_mode).isChecked)
                jsonObject.put("reverse_video", 1)
            else
                jsonObject.put("reverse_video", 0)

        if (DoorbellApplication.isGuardPositionDevices(mDevice.oem))
            if (requireView().findViewById<Switch>(R.id.guard_position_mode).isChecked)
                jsonObject.put("guard_position", 1)
            else
                jsonObject.put("guard_position", 0)
        return jsonObject

    }

    fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(DoorbellApplication.ACTION_SAVE_PROPERTY)
        intentFilter.addAction(DoorbellApplication.ACTION_SET_PROPERTY)
        intentFilter.addAction(DoorbellApplication.ACTION_UPDATE_DEVICE_INFO)
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions; the one
        // registration is matched by the unregister in onDestroy.
        ContextCompat.registerReceiver(requireActivity(), mSetPropertyBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)

    }

    /**
     * Drops queued display rebuilds, the pending isChange post and pending notification requests,
     * so none of them touches the view after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
        handlerChange.removeCallbacksAndMessages(null)
        requireActivity().unregisterReceiver(mSetPropertyBroadcastReceiver)
    }

    /**
     * The timeout is armed first, and the new PIR is computed before getAllSwitchData, so the
     * payload carries it. mOriginalPIR changes in memory at once, while preferences keep the old
     * value until set-property succeeds.
     */
    fun saveData() {
        handler.sendEmptyMessageDelayed(1, 10000L)
        if (DoorbellApplication.isDetectionMotionDevices(mDevice.oem)) {
            mOriginalPIR = if (requireView().findViewById<Switch>(R.id.detection_switch).isChecked) {
                1
            } else
                0
        } else {
            // Example: main and detection both checked give 2 + 0x80 = 130, detection only gives
            // 128, both off give 0; detection-motion devices above get 1 or 0 from the detection
            // switch alone.
            val switch =
                if (requireView().findViewById<Switch>(R.id.main_notify_switch).isChecked) 2 else 0
            val detectionSwitch =
                if (requireView().findViewById<Switch>(R.id.detection_switch).isChecked) 0x80 else 0
            mOriginalPIR = 0 + switch + detectionSwitch
        }
        var allSwitchData = getAllSwitchData()
        ProgressDialog.showProgressDialog(requireActivity() as Activity, R.string.loading)
        AddCMDUtils.savePropertyPirByJson(mDevice.sn, allSwitchData)

    }

    /**
     * Used by the host so its right button triggers saveData.
     */
    fun getRightBtnClick(): DeviceSettingActivity.RightBtnClick {
        return mRightBtnClick
    }

    fun setNotificationFail() {
        // Callbacks may arrive off the main thread, so the view work runs on the UI thread. Both
        // notify switches are set back from the last confirmed notification value.
        requireActivity().runOnUiThread {
            ProgressDialog.closeProgressDialog()
            notification = confirmedNotification
            // The flag is raised before each assignment because a state change fires a callback
            // that clears it; the final reset covers assignments that changed nothing and so fired
            // no callback.
            isSetRingByCode = true
            requireView().findViewById<Switch>(R.id.main_notify_motion).isChecked =
                notification == 2 || notification == 3 || notification == 255
            isSetRingByCode = true
            requireView().findViewById<Switch>(R.id.main_notify_door2).isChecked =
                notification == 1 || notification == 3 || notification == 255
            isSetRingByCode = false

            Toast.makeText(activity, R.string.device_set_failed, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * parm is captured when the switch changes; each toggle queues its own request, a later toggle
     * does not cancel an earlier one, and each success overwrites confirmedNotification with its
     * own value.
     */
    private fun setNotificationDevice(parm: Int) {
        ProgressDialog.showProgressDialog(activity, R.string.loading)
        // The request goes out one second later through handlerChange. It is skipped if the
        // fragment is detached by then.
        handlerChange.postDelayed({
            activity?.let {
                RequestManager.getInstance()
                    .setNotification(it, mDevice.sn, parm, object : RequestCallBack {
                        override fun onSuccess(result: String?) {
                            confirmedNotification = parm
                            ProgressDialog.closeProgressDialog()
                        }

                        override fun onFail(msg: String?) {
                            setNotificationFail()
                        }
                    })
            }
        }, 1000L)

    }

    /**
     * Only records the switch in cNightModes and preferences; nothing is sent until saveData. For
     * an offline device a toast is shown and nothing is stored, though the switch keeps its new
     * state.
     */
    fun cNightMode() {

        if (mDevice.status == 0) {
            Toast.makeText(
                activity,
                R.string.device_offline,
                Toast.LENGTH_SHORT
            ).show()
            return
        } else {

            if (requireView().findViewById<Switch>(R.id.c_night_mode).isChecked) {
                modeValues = 1
            } else {
                modeValues = 0
            }
            cNightModes = modeValues
            modeType = "c_night_mode"


            PreferencesUtils.saveValue(
                requireActivity(),
                "DEVICE_PIR_${mDevice.sn}${modeType}",
                modeValues
            )
        }
    }

    /**
     * Enabling tracking checks detection when that switch is off or the stored PIR is 0; the
     * detection listener may then check the main switch too. Unlike cNightMode there is no offline
     * check.
     */
    fun bsTrackMode() {

        if (requireView().findViewById<Switch>(R.id.bs_track_mode).isChecked) {
            modeValues = 1
            if (!requireView().findViewById<Switch>(R.id.detection_switch).isChecked || mOriginalPIR == 0)
                requireView().findViewById<Switch>(R.id.detection_switch).isChecked = true
        } else {
            modeValues = 0
        }
        bsTrackModes = modeValues
        modeType = "bs_track_mode"


        PreferencesUtils.saveValue(
            requireActivity(),
            "DEVICE_PIR_${mDevice.sn}${modeType}",
            modeValues
        )
    }


    /**
     * Stores the label switch as nn_label; like the other mode methods it only writes the cache
     * field and preferences.
     */
    fun nnMode() {

        if (requireView().findViewById<Switch>(R.id.nn_mode).isChecked) {
            modeValues = 1
        } else {
            modeValues = 0
        }
        nnLabels = modeValues
        modeType = "nn_label"

        PreferencesUtils.saveValue(
            requireActivity(),
            "DEVICE_PIR_${mDevice.sn}${modeType}",
            modeValues
        )
    }

    /**
     * Stored as motion_enable; on detection-motion devices setUpdatePIRViewsDisplay uses this
     * stored value to set the main switch.
     */
    fun motionMode() {

        if (requireView().findViewById<Switch>(R.id.motion_mode).isChecked) {
            modeValues = 1
        } else {
            modeValues = 0
        }
        motionEnables = modeValues
        modeType = "motion_enable"


        PreferencesUtils.saveValue(
            requireActivity(),
            "DEVICE_PIR_${mDevice.sn}${modeType}",
            modeValues
        )
    }

    /**
     * Passes the same Device to LiveViewForTwoDetection; onResume reloads stored values when this
     * screen shows again.
     */
    fun detetionMode() {
        val intent = Intent()
        intent.setClass(requireActivity(), LiveViewForTwoDetection::class.java)
        intent.putExtra(DoorbellApplication.DEVICE_EXTRA, mDevice)
        startActivity(intent)
    }

    /**
     * Stored as reverse_video; getAllSwitchData sends it only for reverse-video devices.
     */
    fun reverseVideoMode() {

        if (requireView().findViewById<Switch>(R.id.reverse_video_mode).isChecked) {
            modeValues = 1
        } else {
            modeValues = 0
        }
        reverseVideoEnables = modeValues
        modeType = "reverse_video"


        PreferencesUtils.saveValue(
            requireActivity(),
            "DEVICE_PIR_${mDevice.sn}${modeType}",
            modeValues
        )
    }

    /**
     * Stored as guard_position; getAllSwitchData sends it only for guard-position devices.
     */
    fun guardPositionMode() {

        if (requireView().findViewById<Switch>(R.id.guard_position_mode).isChecked) {
            modeValues = 1
        } else {
            modeValues = 0
        }
        guardPositionEnables = modeValues
        modeType = "guard_position"


        PreferencesUtils.saveValue(
            requireActivity(),
            "DEVICE_PIR_${mDevice.sn}${modeType}",
            modeValues
        )
    }


}

/*
 * Shows one of ten doorbell setting screens, picked by the SETTING_TYPE intent extra, and sends
 * the chosen values to the device or the server. Each init method reveals its own section of one
 * shared layout and fills it from the Device parcel and per-device preferences. It then binds the
 * title bar's right button to a matching save method. Most save methods put their values into
 * requestJson and pass it to DeviceCommands.saveJsonProperties. Replies arrive as broadcasts at
 * ResultOfShareReceiver, which reuses requestJson to update device and server state, so
 * requestJson must keep the last request until its reply is handled. The receiver is registered in
 * onCreate and unregistered in onDestroy, and it also handles share results, light level pushes,
 * ring volume replies and time zone changes.
 */
package com.garmelix.doorbell.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.adapter.ShareEmailListAdapter
import app.api.ServerApi
import app.api.ValueListener
import app.command.DeviceCommands
import app.util.ActivityStack
import app.util.ApiUrls
import app.util.BaseActivity
import app.util.DebugLog
import app.util.DeviceInfoStore
import app.util.MediaFileUtils
import app.util.PreferenceUtils
import app.util.QRCodeEncoder
import app.util.ScreenUtils
import butterknife.ButterKnife
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dravivia.garmelix.R
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.bean.Device
import com.garmelix.doorbell.bean.ShareEmail
import com.garmelix.doorbell.fragment.MainDeviceListFrag
import com.garmelix.doorbell.widget.ELightSensSeekNew2Bar
import com.garmelix.doorbell.widget.ProgressDialogs
import com.garmelix.doorbell.widget.SpaceItemDecoration
import com.garmelix.doorbell.widget.ToastUtils
import java.io.File
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * All state belongs to the one device read from the intent in onCreate; the title, the sections
 * and the receiver's filters all compare against or read that device.
 */
class DeviceSettingInfoActivity : BaseActivity() {

    /**
     * Refers to the activity itself and is captured when the activity is constructed.
     */
    private val context: Context = this

    /**
     * Assigned from DEVICE_EXTRA in onCreate before any init method or the receiver runs, and
     * every one of them reads it, so nothing may touch it earlier.
     */
    private lateinit var device: Device

    /**
     * Chooses which section onCreate builds (0 to 9); onResume and the non-owner tip logic read it
     * again.
     */
    private var settingType = 0
    /**
     * Starts from the PIR_SWITCH extra (default 0); saveMotionDetection sets it to 1 when it sends
     * PIR 130 and reads it to choose between PIR 2 and PIR 0 when detection is turned off.
     */
    private var PIR_switch = 0
    /**
     * Latest ring volume seek bar value; saveRingVolume sends this field, not the bar's current
     * progress.
     */
    private var ringVolume = 0


    /**
     * Backing list handed to the adapter, replaced as a whole by loadShareEmails, and passed as an
     * extra to TransferDeviceActivity.
     */
    private val shareEmails = ArrayList<ShareEmail>()
    /**
     * Holds the single entry chosen in onShareEmailChecked; shareDevice removes exactly these
     * entries from the adapter once the server confirms.
     */
    val selectedEmails = mutableListOf<ShareEmail>()
    /**
     * Only initShareAccount initialises this, so loadShareEmails and shareDevice depend on the
     * share screen having been built first.
     */
    private lateinit var shareEmailAdapter: ShareEmailListAdapter
    /**
     * The same instance must be passed to both registerReceiver and unregisterReceiver, so it is
     * created once with the activity.
     */
    private var shareResultReceiver: ResultOfShareReceiver = ResultOfShareReceiver()
    /**
     * Created with no looper argument while the activity is constructed, so it posts to the main
     * thread; SaveQrImageThread posts its results here, and the ring volume reply branch clears
     * every pending post.
     */
    val handler: Handler = Handler()



    /**
     * Copies cname, the same value initDeviceInfo shows as the device number, to the clipboard as
     * plain text and confirms with a toast.
     */
    fun copyDeviceSN() {
        val deviceNO: String = device.cname
        val clip = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        clip.setPrimaryClip(ClipData.newPlainText("text/plain", deviceNO))
        ToastUtils.showToast(this, R.string.copy_device_sn_success, Toast.LENGTH_LONG)
    }

    /**
     * Inner so it can read device, requestJson and the views; one receiver serves all six actions
     * added in registerActionReceiver, and each branch handles one action.
     */
    inner class ResultOfShareReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("share_result_action" == intent.action) {
                // A missing result extra gives -1, which falls to the net_error message like any
                // other unknown code.
                when (intent.getIntExtra("result", -1)) {
                    0 -> {
                        showShareResultDialog(R.string.share_success)
                        // Reloads the share list after success, though pressing OK on the success
                        // dialog finishes the activity.
                        runOnUiThread { refreshShareList() }

                    }

                    1 -> showShareResultDialog(R.string.param_share_owned)
                    10034 -> showShareResultDialog(R.string.scan_invalid_qr)
                    else -> showShareResultDialog(R.string.net_error)
                }
            } else if (DoorbellApplication.savePropertyAction == intent.action) {
                val jsonStr = intent.getStringExtra("result")
                val json = JSONObject(jsonStr!!)
                // A save-property reply pushes the same requestJson the last save method built,
                // then mirrors it to the server; for example, saveNightMode builds
                // {"c_night_mode":1}, and this branch sends that object to setJsonProperties and
                // updateDeviceSettings.
                if (json["cmd"] == "save-property") {
                    DeviceCommands.setJsonProperties(device.sn, requestJson)
                    runOnUiThread {
                        updateDeviceSettings()
                    }
                }
            } else if (DoorbellApplication.setPropertyAction == intent.action) {
                val jsonStr = intent.getStringExtra("result")
                val json = JSONObject(jsonStr!!)
                // Set-property replies only produce a toast, shown on the UI thread through
                // handleSetPropertyResult.
                if (json["cmd"] == "set-property") {
                    runOnUiThread { handleSetPropertyResult(json) }
                }
            } else if (DoorbellApplication.lightLevelAction == intent.action) {
                val deviceSN = intent.getStringExtra("sn")
                // Light level pushes for other devices are ignored by comparing the sn extra with
                // this device.
                if (deviceSN != null && deviceSN == device.sn) {
                    // The level is applied only when the OEM supports mobile-triggered light and
                    // the device has it enabled; the raw light_leve extra (default 0) goes through
                    // lightLevelToValue before it becomes the bar's cycle progress.
                    if (DoorbellApplication.supportsMobileTriggerLight(device.oem)) {
                        if (device.mobileTriggerLightEnabled == 1) {
                            val lightLevel =
                                ToastUtils.lightLevelToValue(intent.getIntExtra("light_leve", 0))
                            findViewById<ELightSensSeekNew2Bar>(R.id.light_sens_bar).setCycleProgress(
                                lightLevel
                            )
                        }
                    }
                }
            } else if (DoorbellApplication.setPropertyFromDeviceAction == intent.action) {
                // Closes the dialog saveRingVolume opened and removes every pending callback and
                // message on handler before the reply is parsed.
                ProgressDialogs.dismiss()
                handler.removeCallbacksAndMessages(null)
                val result: String? = intent.getStringExtra("result")
                if (result != null) {
                    handleRingVolumeResult(result)
                }
            } else if (DoorbellApplication.changeTimeZoneAction == intent.action) {
                val timeZone: String? = intent.getStringExtra("timezone")
                // Updates the in-memory device as well as the label, so a later intent carrying
                // DEVICE_EXTRA includes the new zone.
                device.timezone = timeZone
                runOnUiThread { showTimezone(timeZone) }
            }
        }

        /**
         * Reloads the share list through loadShareEmails, which needs the share screen's adapter.
         */
        private fun refreshShareList() {
            loadShareEmails()
        }

        /**
         * Sends the current requestJson to the server; the listener ignores the result, so a
         * failure is not reported.
         */
        private fun updateDeviceSettings() {
            ServerApi.getInstance()
                .updateDeviceSettings(this@DeviceSettingInfoActivity,
                    device.sn,
                    requestJson, object : ValueListener {
                        override fun onChange(code: Int, message: Any?) {
                        }
                    })
        }

        /**
         * When skipResult is set, one reply is swallowed without a toast; the flag is cleared
         * after every reply, skipped or not. Success is toasted only when udid is present and
         * equals this device's sn, while any nonzero err_no gives the failure toast whatever the
         * udid.
         */
        private fun handleSetPropertyResult(obj: JSONObject) {
            if (!isSkipResult()) {
                if (obj.getInt("err_no") == 0) {
                    if (obj.has("udid")) {
                        val deviceSN = obj.get("udid").toString()
                        if (deviceSN == device.sn) {
                            ToastUtils.showToast(this@DeviceSettingInfoActivity,
                                R.string.device_set_success, Toast.LENGTH_LONG)
                        }
                    }
                } else {
                    ToastUtils.showToast(this@DeviceSettingInfoActivity, R.string.device_set_failed, Toast.LENGTH_LONG)
                }
            }
            setSkipResult(false)
        }

        private fun showTimezone(timezone: String?) {
            val tvTimezone = findViewById<TextView>(R.id.pro_timezone_value)
            tvTimezone.text = timezone
        }

    }

    /**
     * Set by initLightSensing right after its own light_leve write so the reply to that write
     * shows no toast.
     */
    private var skipResult = false

    fun isSkipResult(): Boolean {
        return skipResult
    }

    fun setSkipResult(skipResult: Boolean) {
        this.skipResult = skipResult
    }


    /**
     * Default 25 is used only when no stored value exists; initDetectionSettings clamps it to
     * 15..80, and releasing the seek bar updates it.
     */
    private var motionSensitivity = 25

    fun setMotionSensitivity(motionSensitivity: Int) {
        this.motionSensitivity = motionSensitivity
    }

    /**
     * Called at start-up and on every seek bar change, so ringVolume always follows the bar.
     */
    fun setRingVolume2(ringVolume: Int) {
        this.ringVolume = ringVolume
    }


    /**
     * Shown to non-owners instead of the delete screen; a successful deleteDevice closes this
     * activity and DeviceSettingNewActivity, and any other code shows net_error.
     */
    fun showIgnoreDeviceDialog() {
        val dialog = AlertDialog.Builder(this)
            .create()
        dialog.setTitle(resources.getString(R.string.ignore_device))
        // The progress dialog opens before the request, and the callback closes it on the UI
        // thread for both outcomes.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK)) { _: DialogInterface?, _: Int ->
            ProgressDialogs.show(this, R.string.loading)
            ServerApi.getInstance().deleteDevice(this, device, object : ValueListener {
                override fun onChange(code: Int, message: Any?) {
                    runOnUiThread {
                        ProgressDialogs.dismiss()
                        if (code == 0) {
                            ToastUtils.showToast(this@DeviceSettingInfoActivity, R.string.device_delete_succ, Toast.LENGTH_LONG)
                            finish()
                            ActivityStack.getInstance().finishActivity(DeviceSettingNewActivity::class.java)
                        } else {
                            ToastUtils.showToast(this@DeviceSettingInfoActivity, R.string.net_error, Toast.LENGTH_LONG)
                        }
                    }
                }
            })
        }
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel)) { _: DialogInterface?, _: Int ->
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * With share true the title reads delete:email and OK removes that shared user through
     * shareDevice; with false OK transfers the device to that email. Both open a progress dialog
     * that the request's callback closes.
     */
    fun showTransferDialog(share: Boolean, email: String) {
        val dialog = AlertDialog.Builder(this)
            .create()
        if (share) {
            dialog.setTitle(resources.getString(R.string.delete) + ":" + email)
        } else {
            dialog.setTitle(resources.getString(R.string.param_transfer_to) + ":" + email)
        }
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK)) { _: DialogInterface?, _: Int ->
            ProgressDialogs.show(this, R.string.loading)
            if (share) {
                shareDevice(email)
            } else {
                transferDevice(email)
            }
        }
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel)) { _: DialogInterface?, _: Int ->
            dialog.dismiss()
        }
        dialog.show()
    }


    private fun onBackClick(view: View) {
        finish()
    }



    /**
     * The layout and ButterKnife binding come first, then registration in ActivityStack so other
     * screens can close this one, then the device extra, which every init method reads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_info)
        ButterKnife.bind(this)
        ActivityStack.getInstance().addActivity(this)

        val btnLeft = findViewById<ImageButton>(R.id.btn_left)

        btnLeft.setOnClickListener(this::onBackClick)
        // Requires DEVICE_EXTRA to hold a Device parcel; the cast throws otherwise.
        device = intent.getParcelableExtra<Parcelable>("DEVICE_EXTRA") as Device
        settingType = intent.getIntExtra("SETTING_TYPE", 0)
        PIR_switch = intent.getIntExtra("PIR_SWITCH", 0)

        // A type outside 0..9 leaves every section hidden.
        when (settingType) {
            0 -> initDeviceInfo()
            1 -> initShareAccount()
            2 -> initRingVolume()
            3 -> initDetectionSettings()
            4 -> initLightSensing()
            5 -> initCloudStorage()
            6 -> initReverseVideo()
            7 -> initGuardPosition()
            8 -> initBsTrackModeSettings()
            9 -> initNightModeSettings()
        }

        // Non-owners lose the right button, so the save handlers bound by the init methods cannot
        // be reached; only the editable sections 2, 3, 4, 6, 7, 8 and 9 show the read-only tip.
        if (!device.isOwner) {
            val btnRight = findViewById<Button>(R.id.btn_right)
            btnRight.visibility = View.GONE
            when(settingType){
                2,3,4,6,7,8,9 ->{
                    findViewById<TextView>(R.id.setting_tips).visibility = View.VISIBLE
                }
            }

        }


        // Registered after device is set, because every branch of the receiver reads it.
        registerActionReceiver()
    }

    /**
     * Pairs with registerActionReceiver in onCreate; the receiver is unregistered only here.
     */
    protected override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(shareResultReceiver)
    }

    /**
     * For type 0 the Wi-Fi name is refreshed from DeviceInfoStore, and a null result keeps the
     * existing text. For type 1 the share list reloads, so coming back from the share-by-email or
     * transfer screens shows the current list.
     */
    protected override fun onResume() {
        super.onResume()
        if (settingType == 0) {
            val deviceInfo = DeviceInfoStore.getDeviceInfo(this, device.sn)
            if (deviceInfo != null) {
                val tvWifiName = findViewById<TextView>(R.id.wifi_name_tv)
                tvWifiName.text = deviceInfo.ssid
            }
        } else if (settingType == 1) {
            loadShareEmails()
        }
    }

    /**
     * Only the share_success message finishes the activity when OK is pressed; every other result
     * just closes the dialog.
     */
    fun showShareResultDialog(message: Int) {
        val dialog = AlertDialog.Builder(this)
            .create()
        dialog.setTitle(R.string.param_share_device)
        dialog.setMessage(getString(message))
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK)) { _: DialogInterface?, _: Int ->
            dialog.dismiss()
            if (R.string.share_success == message) {
                finish()
            }
        }
        dialog.show()
    }


    /**
     * Only owners may open the time zone screen; the new zone comes back through
     * changeTimeZoneAction.
     */
    fun seTimeZone() {
        if (device.isOwner) {
            val intent = Intent(this, SettingDeviceTimeZone::class.java)
            intent.putExtra("DEVICE_EXTRA", device)
            startActivity(intent)
        } else {
            ToastUtils.showToast(this, R.string.param_no_operator, Toast.LENGTH_LONG)
        }
    }


    /**
     * On success it broadcasts transferDeviceAction, then closes DeviceSettingNewActivity and this
     * activity before showing the toast; failures show net_error.
     */
    fun transferDevice(email: String) {
        ServerApi.getInstance().transferByEmail(this, device.sn, email, object : ValueListener {
            override fun onChange(code: Int, message: Any?) {
                runOnUiThread {
                    ProgressDialogs.dismiss()
                    if (code == 0) {
                        sendBroadcast(Intent(DoorbellApplication.transferDeviceAction))
                        ActivityStack.getInstance().finishActivity(DeviceSettingNewActivity::class.java)
                        this@DeviceSettingInfoActivity.finish()
                        ToastUtils.showToast(this@DeviceSettingInfoActivity, R.string.param_transfer_succ, Toast.LENGTH_LONG)
                    } else {
                        ToastUtils.showToast(this@DeviceSettingInfoActivity, R.string.net_error, Toast.LENGTH_LONG)
                    }
                }
            }
        })
    }

    /**
     * Removes the given shared user through removeShareUser. On success the adapter drops
     * selectedEmails and the list is hidden once shareEmails is empty; a failure only closes the
     * progress dialog.
     */
    fun shareDevice(users: String) {
        ServerApi.getInstance().removeShareUser(this, users, device.sn, object : ValueListener {
            override fun onChange(code: Int, message: Any?) {
                runOnUiThread {
                    ProgressDialogs.dismiss()
                    if (code == 0) {
                        shareEmailAdapter.removeItems(selectedEmails)
                        if (shareEmails.size == 0) {
                            findViewById<RecyclerView>(R.id.share_list).visibility = View.GONE
                        }
                    }
                }
            }
        })
    }

    /**
     * Owners go to the delete screen with the device attached, and everyone else gets the ignore
     * dialog.
     */
    fun openDeleteDevice() {
        if (device.isOwner) {
            val intent = Intent(this, DeleteDeviceActivity::class.java)
            intent.putExtra("DEVICE_EXTRA", device)
            startActivity(intent)
        } else {
            showIgnoreDeviceDialog()
        }

    }



    /**
     * The right button is made INVISIBLE rather than GONE, so it keeps its space in the title bar.
     */
    fun initCloudStorage() {
        val titleText: TextView = findViewById(R.id.activity_title)
        titleText.text = device.name

        val rightBtn: Button = findViewById(R.id.btn_right)
        rightBtn.visibility = View.INVISIBLE

        ServerApi.getInstance().getDeviceLiveStatus(this, device.sn, object : ValueListener {
            @SuppressLint("SuspiciousIndentation")
            override fun onChange(message: Int, `object`: Any?) {
            runOnUiThread{
                    try{
                        val jsonObject = (`object` as JSONObject)
                        // The history layout appears only when the response carries is_family.
                        if (jsonObject.has("is_family")) {
                            findViewById<RelativeLayout>(R.id.icloud_history_layout).visibility = View.VISIBLE
                             // The comparison is against the boxed integer 0, so any other value
                             // or type, such as the string "0", selects the Plus layout.
                             if (jsonObject["is_family"] == 0) {
                                 findViewById<TextView>(R.id.icloud_titlte_txt1).text = "Cloud Storage Basic"

                                 // The Basic layout hides the fifth feature row and uses the img11
                                 // to img14 icons with the single background.
                                 findViewById<RelativeLayout>(R.id.icloud_cycle_vip_layout5).visibility = View.GONE

                                  val layoutParams = findViewById<RelativeLayout>(R.id.icloud_all_layout)
                                  layoutParams.setBackgroundResource(R.mipmap.device_info_round_cloud_sig_img)

                                  var drawable = ContextCompat.getDrawable(this@DeviceSettingInfoActivity, R.mipmap.device_info_cloud_img11)
                                  findViewById<TextView>(R.id.icloud_cycle_vip_txt1).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
                                  drawable = ContextCompat.getDrawable(this@DeviceSettingInfoActivity, R.mipmap.device_info_cloud_img12)
                                  findViewById<TextView>(R.id.icloud_cycle_vip_txt2).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
                                  drawable = ContextCompat.getDrawable(this@DeviceSettingInfoActivity, R.mipmap.device_info_cloud_img13)
                                  findViewById<TextView>(R.id.icloud_cycle_vip_txt3).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
                                  drawable = ContextCompat.getDrawable(this@DeviceSettingInfoActivity, R.mipmap.device_info_cloud_img14)
                                  findViewById<TextView>(R.id.icloud_cycle_vip_txt4).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)

                                  findViewById<TextView>(R.id.icloud_cycle_vip_txt).text = "BASIC SERVICE"

                                  findViewById<TextView>(R.id.icloud_titlte_txt1).setTextColor(
                                      resources.getColor(R.color.device_purchase_color5))
                                  findViewById<TextView>(R.id.icloud_titlte_txt2).setTextColor(
                                      resources.getColor(R.color.device_purchase_color5))
                             } else {
                                 findViewById<TextView>(R.id.icloud_titlte_txt1).text = "Cloud Storage Plus"

                                 findViewById<RelativeLayout>(R.id.icloud_cycle_vip_layout5).visibility = View.VISIBLE

                                 val layoutParams = findViewById<RelativeLayout>(R.id.icloud_all_layout)
                                 layoutParams.setBackgroundResource(R.mipmap.device_info_round_cloud_all_img)

                                 var drawable = ContextCompat.getDrawable(this@DeviceSettingInfoActivity, R.mipmap.device_info_cloud_img1)
                                 findViewById<TextView>(R.id.icloud_cycle_vip_txt1).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
                                 drawable = ContextCompat.getDrawable(this@DeviceSettingInfoActivity, R.mipmap.device_info_cloud_img2)
                                 findViewById<TextView>(R.id.icloud_cycle_vip_txt2).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
                                 drawable = ContextCompat.getDrawable(this@DeviceSettingInfoActivity, R.mipmap.device_info_cloud_img3)
                                 findViewById<TextView>(R.id.icloud_cycle_vip_txt3).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
                                 drawable = ContextCompat.getDrawable(this@DeviceSettingInfoActivity, R.mipmap.device_info_cloud_img4)
                                 findViewById<TextView>(R.id.icloud_cycle_vip_txt4).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)

                                 findViewById<TextView>(R.id.icloud_cycle_vip_txt).text = "PLUS SERVICE"

                                 findViewById<TextView>(R.id.icloud_titlte_txt1).setTextColor(
                                     resources.getColor(R.color.white_color))
                                 findViewById<TextView>(R.id.icloud_titlte_txt2).setTextColor(
                                     resources.getColor(R.color.white_color))
                             }
                        }
                        // For example, cycle_days 30 gives "30 days of playback records".
                        if (jsonObject.has("cycle_days")) {
                            val daysToString = jsonObject.getInt("cycle_days").toString()
                            val cycleDaysStr = "$daysToString days of playback records"
                            findViewById<TextView>(R.id.icloud_cycle_txt).text = cycleDaysStr
                        }
                        if (jsonObject.has("left_days")) {
                            jsonObject.getInt("left_days")
                        }

                    }catch (e : JSONException){
                    }
            }
            }
        })
    }





    /**
     * Adds all six actions this receiver handles. API 33 and above use the platform overload and
     * older versions use ContextCompat, both with the not-exported flag.
     */
    fun registerActionReceiver() {
        val filter = IntentFilter()
        filter.addAction("share_result_action")
        filter.addAction(DoorbellApplication.savePropertyAction)
        filter.addAction(DoorbellApplication.setPropertyAction)
        filter.addAction(DoorbellApplication.lightLevelAction)
        filter.addAction(DoorbellApplication.setPropertyFromDeviceAction)
        filter.addAction(DoorbellApplication.changeTimeZoneAction)
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(shareResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ContextCompat.registerReceiver(this, shareResultReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    /**
     * Builds the adapter and list here, so the first loadShareEmails from onResume finds
     * shareEmailAdapter ready.
     */
    fun initShareAccount() {
        val titleText: TextView = findViewById<TextView>(R.id.activity_title)
        titleText.text = device.name

        findViewById<LinearLayout>(R.id.share_account_layout).visibility = View.VISIBLE
        // Called on the main thread, so the tip text is set at once.
        runOnUiThread { updateQrTips() }



        // The adapter reports the tapped position, and onShareEmailChecked decides between removal
        // and transfer.
        shareEmailAdapter = ShareEmailListAdapter(this, shareEmails)
        { position ->
            onShareEmailChecked(position)
        }

        val shareList = findViewById<RecyclerView>(R.id.share_list)
        (shareList.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        shareList.adapter = shareEmailAdapter

        // Adds 8 dp of item spacing, converted to pixels for this screen.
        val itemDecoration = SpaceItemDecoration(ScreenUtils.dp2px(this, 8f))
        shareList.addItemDecoration(itemDecoration)
        loadShareQrCode()

        val btnShareEmail = findViewById<RelativeLayout>(R.id.share_email_btn)
        btnShareEmail.setOnClickListener(this::openShareEmail)

        val btnTransfer = findViewById<RelativeLayout>(R.id.share_transfer_btn)
        btnTransfer.setOnClickListener(this::openTransfer)

        val btnRight = findViewById<Button>(R.id.btn_right)
        // The right button saves the rendered QR area as an image.
        btnRight.setOnClickListener(this::onShareQrClick)
    }

    fun initDeviceInfo() {
        val titleText: TextView = findViewById<TextView>(R.id.activity_title)
        titleText.text = device.name

        findViewById<LinearLayout>(R.id.device_info_lt).visibility = View.VISIBLE

        // An empty or null time zone keeps the layout's default text.
        if (!TextUtils.isEmpty(device.timezone)) {
            val tvTimezone = findViewById<TextView>(R.id.pro_timezone_value)
            tvTimezone.text = device.timezone
        }

        val btnRight = findViewById<Button>(R.id.btn_right)
        btnRight.visibility = View.GONE

        // The difference is treated as seconds and rounded up to whole days; for example 90000 /
        // 86400 = 1.04, which shows 2 days. A zero or negative value hides the row.
        if (device.lastChargingDiffTime > 0) {
            try {
                val days: Double =
                    Math.ceil((device.lastChargingDiffTime / (24.0f * 60.0f * 60.0f)).toDouble())
                val last_charge_tv = findViewById<TextView>(R.id.last_charge_tv)
                last_charge_tv.text =
                    days.toInt().toString() + " " + getString(R.string.online_purchase_service_day)
                val last_charge_layout = findViewById<LinearLayout>(R.id.last_charge_layout)
                last_charge_layout.visibility = View.VISIBLE
            } catch (ignored: Exception) {
            }
        } else {
            val last_charge_layout = findViewById<LinearLayout>(R.id.last_charge_layout)
            last_charge_layout.visibility = View.GONE
        }


        // cname is shown as the device number, the same value copyDeviceSN copies.
        val pro_device_num_value = findViewById<TextView>(R.id.pro_device_num_value)
        pro_device_num_value.text = device.cname

        val net_info_wifi_address_value = findViewById<TextView>(R.id.net_info_wifi_address_value)
        net_info_wifi_address_value.text = device.mac

        val pro_firmware_value = findViewById<TextView>(R.id.pro_firmware_value)
        pro_firmware_value.text = device.currentFirmwareVer

        val pro_mcu_value = findViewById<TextView>(R.id.pro_mcu_value)
        pro_mcu_value.text = device.currentMCUVer

        val pro_app_value = findViewById<TextView>(R.id.pro_app_value)
        pro_app_value.text = DoorbellApplication.appVersionName


        val btnDelete = findViewById<LinearLayout>(R.id.delete_layout)
        // The delete row either opens the delete screen for owners or the ignore dialog for
        // others, through openDeleteDevice.
        btnDelete.setOnClickListener { openDeleteDevice() }

        val deviceSN = findViewById<RelativeLayout>(R.id.pro_device_sn_views)
        deviceSN.setOnClickListener { copyDeviceSN() }

        val timezoneRl = findViewById<RelativeLayout>(R.id.timezone_rl)
        timezoneRl.setOnClickListener { seTimeZone() }

    }

    /**
     * Requests a share key and renders it as a QR code. A nonzero transport code shows net_error,
     * and server result codes other than 0 lead to re-login, the server's msg, the share-limit
     * message or net_error.
     */
    fun loadShareQrCode() {
        ServerApi.getInstance().getShareQrKey(this, device.sn, object : ValueListener {
            override fun onChange(message: Int, `object`: Any?) {
                runOnUiThread {
                    ProgressDialogs.dismiss()
                    if (message == 0) {
                        val jsonObject = (`object` as JSONObject)
                        // All three conditions are needed for the QR path; otherwise resultCode is
                        // read again in the else-if chain below.
                        if (jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 0 && jsonObject.has("content")) {
                            try {
                                val contentObj = jsonObject.getJSONObject("content")
                                val qrKey = contentObj.getString("qrKey")
                                // The encoded text is a JSON object such as
                                // {"qrkey":"<key>","app_id":"<uuid>"}, passed to createQrCode with
                                // 500 as its second argument.
                                val deviceData = JSONObject()
                                deviceData.put("qrkey", qrKey)
                                deviceData.put("app_id", DoorbellApplication.getUuid())
                                val qrCodeBitmap =
                                    QRCodeEncoder.createQrCode(deviceData.toString(), 500)
                                val qrImageView = findViewById<ImageView>(R.id.qr_to_doorbell_img)
                                qrImageView.setImageBitmap(qrCodeBitmap)
                            } catch (ignored: Exception) {

                            }
                        } else if (jsonObject.getInt("resultCode") == 10006) {
                            // Asks the rest of the app, through a broadcast, to send the user to
                            // log in again.
                            sendBroadcast(Intent().setAction("TO_RELOGIN_ACTION"))
                        } else if (jsonObject.getInt("resultCode") == -1) {
                            ToastUtils.showToastText(
                                this@DeviceSettingInfoActivity,
                                jsonObject.getString("msg"),
                                Toast.LENGTH_LONG
                            )
                        } else if (jsonObject.getInt("resultCode") == 10024) {
                            ToastUtils.showToast(
                                this@DeviceSettingInfoActivity,
                                R.string.device_share_max,
                                Toast.LENGTH_LONG
                            )
                        } else {
                            ToastUtils.showToast(
                                this@DeviceSettingInfoActivity,
                                R.string.net_error,
                                Toast.LENGTH_LONG
                            )
                        }
                    } else {
                        ToastUtils.showToast(
                            this@DeviceSettingInfoActivity,
                            R.string.net_error,
                            Toast.LENGTH_LONG
                        )
                    }
                }
            }
        })
    }

    /**
     * Parses the list on the callback's thread and applies it on the UI thread, so shareEmails is
     * changed only on the main thread.
     */
    fun loadShareEmails() {
        ServerApi.getInstance().getEmailShareList(device.sn, this, object : ValueListener {
            override fun onChange(code: Int, message: Any?) {
                val loadedEmails = ArrayList<ShareEmail>()
                if (code == 0 && message != null) {
                    try {
                        val deviceArray = message as JSONArray
                        // Each entry's email and day are copied, and isCheck is set to true for
                        // every one. A malformed entry stops the loop, but entries parsed before
                        // it are kept.
                        if (deviceArray.length() > 0) {
                            for (i in 0 until deviceArray.length()) {
                                val deviceShareEmail = deviceArray.getJSONObject(i)
                                val email = ShareEmail()
                                email.email = deviceShareEmail.getString("email")
                                email.time = deviceShareEmail.getString("day")
                                email.isCheck = true
                                loadedEmails.add(email)
                            }
                        }
                    } catch (ignored: Exception) {
                    }
                }

                // shareEmails is replaced as a whole, and setItems runs only when at least one
                // entry was loaded.
                runOnUiThread {
                    ProgressDialogs.dismiss()
                    shareEmails.clear()
                    shareEmails.addAll(loadedEmails)
                    if (!shareEmails.isEmpty()) {
                        shareEmailAdapter.setItems(shareEmails)
                    }
                }
            }
        })
    }

    /**
     * A checked entry makes selectedEmails exactly that one entry and asks to remove it; an
     * unchecked entry asks to transfer the device to it.
     */
    private fun onShareEmailChecked(position: Int) {
        if (shareEmails[position].isCheck) {
            selectedEmails.clear()
            selectedEmails.add(shareEmails[position])
            val email: String = shareEmails[position].email
            showTransferDialog(true, email)
        } else {
            val email: String = shareEmails[position].email
            showTransferDialog(false, email)
        }
    }

    private fun openShareEmail(view: View) {
        val intent = Intent(this, ShareDeviceByEmail::class.java)
        intent.putExtra("DEVICE_EXTRA", device)
        startActivity(intent)
    }

    /**
     * Passes the current share list so the transfer screen can offer those emails.
     */
    private fun openTransfer(view: View) {
        val intent = Intent(this, TransferDeviceActivity::class.java)
        intent.putExtra("DEVICE_EXTRA", device)
        intent.putExtra("EXTRA_SHARE_EMAIL_LIST", shareEmails)
        startActivity(intent)
    }

    private fun onShareQrClick(view: View?) {
        saveQrImage()
    }

    /**
     * Captures the current drawing of qr_main, QR code included, as a bitmap; the background
     * thread saves it and closes the progress dialog through handler.
     */
    private fun saveQrImage() {
        ProgressDialogs.show(this, 0)
        val qrMain = findViewById<RelativeLayout>(R.id.qr_main)
        qrMain.isDrawingCacheEnabled = true
        qrMain.buildDrawingCache()
        val drawingCache: Bitmap = qrMain.drawingCache
        // Stores the rendered QR layout off the main thread
        SaveQrImageThread(drawingCache, this).start()
    }

    /**
     * Inserts the app name into the scan_doorbell_tips format string.
     */
    private fun updateQrTips() {
        val tipsTv = findViewById<TextView>(R.id.qr_to_doorbell_tips_tv)
        var format = resources.getString(R.string.scan_doorbell_tips)
        format = String.format(
            format,
            resources.getString(R.string.app_name)
        )
        tipsTv.setText(format)
    }

    /**
     * Reads the preference key DEVICE_PIR_<sn>reverse_video, for example
     * DEVICE_PIR_ABCreverse_video for sn ABC; only the value 1 checks the switch.
     */
    fun initReverseVideo() {
        val titleText: TextView = findViewById<TextView>(R.id.activity_title)
        titleText.text = device.name

        findViewById<RelativeLayout>(R.id.reverse_video_switch_views).visibility = View.VISIBLE

        val reverseVideoKey = ("DEVICE_PIR_" + device.sn + "reverse_video")
        val reverse_video = PreferenceUtils.getInt(this, reverseVideoKey, 0)
        if (reverse_video == 1) {
            val reverseVideoSwitch = findViewById<SwitchCompat>(R.id.reverse_video_switch)
            reverseVideoSwitch.isChecked = true
        }


        // Non-owners, and owners whose device status is 0, get a disabled switch dimmed to 40 %.
        if (device.isOwner) {
            if (device.status == 0) {
                val reverseVideoSwitch = findViewById<SwitchCompat>(R.id.reverse_video_switch)
                reverseVideoSwitch.isEnabled = false
                reverseVideoSwitch.alpha = 0.4f
            }
        } else {
            val reverseVideoSwitch = findViewById<SwitchCompat>(R.id.reverse_video_switch)
            reverseVideoSwitch.isEnabled = false
            reverseVideoSwitch.alpha = 0.4f
        }


        val btnRight = findViewById<Button>(R.id.btn_right)
        btnRight.setOnClickListener(this::saveReverseVideo)
    }


    /**
     * Returns with an offline toast when status is 0; otherwise it sends {"reverse_video":0 or 1},
     * and the save-property broadcast later reuses this requestJson.
     */
    private fun saveReverseVideo(view: View) {
        if (device.status == 0) {
            ToastUtils.showToast(this, R.string.device_offline, Toast.LENGTH_SHORT)
            return
        }
        val isOpenReverse: Boolean =
            findViewById<SwitchCompat>(R.id.reverse_video_switch).isChecked

        val reverse_value = if (isOpenReverse) 1 else 0

        requestJson = JSONObject()
        requestJson.put("reverse_video", reverse_value)

        ProgressDialogs.show(this, R.string.loading)

        DeviceCommands.saveJsonProperties(device.sn, requestJson)

    }

    /**
     * Same pattern as the reverse video screen, using the DEVICE_PIR_<sn>guard_position
     * preference.
     */
    fun initGuardPosition() {
        val titleText: TextView = findViewById<TextView>(R.id.activity_title)
        titleText.text = device.name

        findViewById<RelativeLayout>(R.id.guard_position_views).visibility = View.VISIBLE

        val guardPositionKey = ("DEVICE_PIR_" + device.sn + "guard_position")
        val guard_position = PreferenceUtils.getInt(this, guardPositionKey, 0)
        if (guard_position == 1) {
            val guardPositionSwitch = findViewById<SwitchCompat>(R.id.guard_position_switch)
            guardPositionSwitch.isChecked = true
        }


        if (device.isOwner) {
            if (device.status == 0) {
                val guardPositionSwitch = findViewById<SwitchCompat>(R.id.guard_position_switch)
                guardPositionSwitch.isEnabled = false
                guardPositionSwitch.alpha = 0.4f
            }
        } else {
            val guardPositionSwitch = findViewById<SwitchCompat>(R.id.guard_position_switch)
            guardPositionSwitch.isEnabled = false
            guardPositionSwitch.alpha = 0.4f
        }


        val btnRight = findViewById<Button>(R.id.btn_right)
        btnRight.setOnClickListener(this::saveGuardPosition)
    }

    /**
     * Sends {"guard_position":0 or 1} unless the device is offline; completion goes through the
     * save-property branch of the receiver.
     */
    private fun saveGuardPosition(view: View) {
        if (device.status == 0) {
            ToastUtils.showToast(this, R.string.device_offline, Toast.LENGTH_SHORT)
            return
        }
        val isOpenGuardPosition: Boolean =
            findViewById<SwitchCompat>(R.id.guard_position_switch).isChecked

        val guard_position_value = if (isOpenGuardPosition) 1 else 0

        requestJson = JSONObject()
        requestJson.put("guard_position", guard_position_value)

        ProgressDialogs.show(this, R.string.loading)

        DeviceCommands.saveJsonProperties(device.sn, requestJson)
    }

    /**
     * Both default to 1 when no preference is stored, and set the bar's progress and cycle
     * progress.
     */
    private var bulbSensor = 1
    private var lightLevel = 1

    /**
     * Holds the auto-sensor switch state, read from preferences for matching models and rewritten
     * on save.
     */
    private var bulbAutoSensor = 1

    fun initLightSensing() {
        val titleText: TextView = findViewById<TextView>(R.id.activity_title)
        titleText.text = device.name

        findViewById<RelativeLayout>(R.id.light_sensing_layout).visibility = View.VISIBLE




        val bulb_sensor_key = ("DEVICE_PIR_" + device.sn + "bulb_sensor")
        bulbSensor = PreferenceUtils.getInt(this, bulb_sensor_key, 1)

        val light_level_key = ("DEVICE_PIR_" + device.sn + "light_leve")
        lightLevel = PreferenceUtils.getInt(this, light_level_key, 1)

        val lightSensBar = findViewById<ELightSensSeekNew2Bar>(R.id.light_sens_bar)
        lightSensBar.setProgress(bulbSensor)
        lightSensBar.setCycleProgress(lightLevel)

        var isShowBulbAutoSensor = false
        try {
            // The switch is handled only for HT80 or HT100v OEMs with a known MCU version;
            // otherwise it keeps its layout visibility and isShowBulbAutoSensor stays false.
            if (!TextUtils.isEmpty(device.currentMCUVer)) {
                if (DoorbellApplication.isHt80OrHt100v(device.oem)) {
                    val bulb_auto_sensor_key = ("DEVICE_PIR_" + device.sn + "bulb_auto_sensor")
                    bulbAutoSensor =
                        PreferenceUtils.getInt(this, bulb_auto_sensor_key, 0)
                    val currentMCUVer: String = device.currentMCUVer
                    // Dots are removed before parsing, so "2.6.5" becomes 265, which is below 266
                    // and shows the switch only on the HT100v model, while "2.7.0" becomes 270 and
                    // always shows it. A non-numeric version throws and is swallowed here.
                    val mcuVerInt: Int = currentMCUVer.replace(".", "").toInt()
                    if (mcuVerInt < 266) {
                        val isHt100v: Boolean = DoorbellApplication.isHt100vModel(device.oem)
                        if (isHt100v) {
                            findViewById<SwitchCompat>(R.id.light_sensing_switch).visibility = View.VISIBLE
                            isShowBulbAutoSensor = true
                        } else {
                            findViewById<SwitchCompat>(R.id.light_sensing_switch).visibility = View.GONE
                        }
                    } else {
                        findViewById<SwitchCompat>(R.id.light_sensing_switch).visibility = View.VISIBLE
                        isShowBulbAutoSensor = true
                    }
                    // The stored value 1 checks the switch only on this model path.
                    if (bulbAutoSensor == 1) {
                        val lightSensingSwitch = findViewById<SwitchCompat>(R.id.light_sensing_switch)
                        lightSensingSwitch.isChecked = true
                    }
                }
            }
        } catch (e: Exception) {
        }
        // Non-owners cannot drag the bar, and their switch is disabled and dimmed.
        if (!device.isOwner) {
            val lightSensBarBar = findViewById<ELightSensSeekNew2Bar>(R.id.light_sens_bar)
            lightSensBarBar.setTouchable(false)

            val lightSensingSwitch = findViewById<SwitchCompat>(R.id.light_sensing_switch)
            lightSensingSwitch.isEnabled = false
            lightSensingSwitch.alpha = 0.4f

        } else {
            val lightSensBarBar = findViewById<ELightSensSeekNew2Bar>(R.id.light_sens_bar)
            lightSensBarBar.setTouchable(true)

            val lightSensingSwitch = findViewById<SwitchCompat>(R.id.light_sensing_switch)
            lightSensingSwitch.isEnabled = true
        }


        // Writes light_leve 1 to the device, then sets skipResult; the reply comes as a broadcast
        // handled on the main thread after this method returns, so its toast is suppressed.
        DeviceCommands.setIntProperty(device.sn, "light_leve", 1)

        setSkipResult(true)


        val btnRight = findViewById<Button>(R.id.btn_right)

        // Captures whether the switch was shown, so the save includes bulb_auto_sensor only in
        // that case.
        btnRight.setOnClickListener { view -> saveLightSensing(isShowBulbAutoSensor, view) }

        val lightSensingLayoutRotation = findViewById<LinearLayout>(R.id.light_sensing_rotation_layout)
        // Posted so the parent has been measured before the layout is resized.
        lightSensingLayoutRotation.post { adjustLightSensingLayout() }


    }

    /**
     * Shared between the save methods, which replace it, and the receiver, which resends it after
     * a save-property reply; only this class can reassign it.
     */
    var requestJson: JSONObject = JSONObject()
        private set

    /**
     * Returns with an offline toast when status is 0; otherwise it builds bulb_sensor from the bar
     * and, when the switch is shown, bulb_auto_sensor from its checked state.
     */
    private fun saveLightSensing(isShowBulbAutoSensor: Boolean, view: View) {
        if (device.status == 0) {
            ToastUtils.showToast(this, R.string.device_offline, Toast.LENGTH_SHORT)
            return
        }
        requestJson = JSONObject()
        // The bar's raw progress is converted by progressToValue before sending.
        val sensValue =
            ToastUtils.progressToValue(findViewById<ELightSensSeekNew2Bar>(R.id.light_sens_bar).progress)
        requestJson.put("bulb_sensor", sensValue)
        if (isShowBulbAutoSensor) {
            bulbAutoSensor = if (findViewById<SwitchCompat>(R.id.light_sensing_switch).isChecked) 1 else 0
            requestJson.put("bulb_auto_sensor", bulbAutoSensor)
        }

        ProgressDialogs.show(this, R.string.loading)

        DeviceCommands.saveJsonProperties(device.sn, requestJson)
    }

    /**
     * Makes the layout a square with the parent's width as its side, then rotates it 270 degrees;
     * with a parent 1080 wide the layout becomes 1080 by 1080. Assigning layoutParams back makes
     * the view lay out again.
     */
    private fun adjustLightSensingLayout() {
        val lightSensingLayoutRotation = findViewById<LinearLayout>(R.id.light_sensing_rotation_layout)
        var current_width = (lightSensingLayoutRotation.parent as View).width
        val current_height = (lightSensingLayoutRotation.parent as View).height

        lightSensingLayoutRotation.layoutParams.width = current_width
        lightSensingLayoutRotation.layoutParams.height = current_width
        lightSensingLayoutRotation.layoutParams = lightSensingLayoutRotation.layoutParams

        lightSensingLayoutRotation.rotation = 270f
    }







    /**
     * Fills the ring volume screen from device.ringVolume; the bar is usable only for owners whose
     * device status is not 0.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun initRingVolume() {
        val titleText: TextView = findViewById<TextView>(R.id.activity_title)
        titleText.text = device.name


        val doorbellVolumeTv = findViewById<TextView>(R.id.tv_doorbell_volume)
        doorbellVolumeTv.text = device.ringVolume.toString()

        findViewById<LinearLayout>(R.id.ring_volume_lt).visibility = View.VISIBLE
        val ringVolumeSb = findViewById<SeekBar>(R.id.ring_volume_sb)
        ringVolumeSb.progress = device.ringVolume
        // Syncs ringVolume so saving without moving the bar sends the shown value.
        setRingVolume2(ringVolumeSb.progress)

        val isEnable = (device.isOwner && device.status != 0)

        ringVolumeSb.isClickable = isEnable
        ringVolumeSb.isEnabled = isEnable
        ringVolumeSb.isFocusable = isEnable
        DebugLog.logError("nice", "isOwner :" + device.isOwner + " status :" + device.status)

        // Posted so the bar has its measured size before adjustRingVolumeSeekBar swaps it.
        ringVolumeSb.post { adjustRingVolumeSeekBar() }

        // The preview loads only when doorbellDiagram is non-empty, and the default preview serves
        // as placeholder, fallback and error image.
        if (!TextUtils.isEmpty(device.doorbellDiagram)) {
            val diskCacheStrategy =
                RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.ic_def_doorbell_preview)
                    .fallback(R.mipmap.ic_def_doorbell_preview).error(R.mipmap.ic_def_doorbell_preview)
            Glide.with(this@DeviceSettingInfoActivity)
                .load(device.doorbellDiagram)
                .apply(diskCacheStrategy)
                .fitCenter()
                .into(findViewById<ImageView>(R.id.iv_def_doorbell))
        }



        // Stops parent views from taking over the drag; returning false lets the SeekBar still
        // handle the touch.
        ringVolumeSb.setOnTouchListener { v: View?, _: MotionEvent? ->
            if (v != null) {
                val parent = v.parent
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            false
        }

        ringVolumeSb.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                setRingVolume2(progress)
                val probeRingVolumeTV = findViewById<TextView>(R.id.tv_doorbell_volume)
                probeRingVolumeTV.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Releasing the bar while device status is 1 shows the device_busy toast; the value is
            // still kept.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (device.status == 1) {
                    ToastUtils.showToast(this@DeviceSettingInfoActivity, R.string.device_busy, Toast.LENGTH_LONG)
                }
            }
        })
        val btnRight = findViewById<Button>(R.id.btn_right)
        btnRight.setOnClickListener(this::saveRingVolume)
    }

    /**
     * Returns with an offline toast when status is 0; the dialog opened here is closed by the
     * setPropertyFromDeviceAction branch of the receiver.
     */
    private fun saveRingVolume(view: View) {
        if (device.status == 0) {
            ToastUtils.showToast(this, R.string.device_offline, Toast.LENGTH_SHORT)
            return
        }
        ProgressDialogs.showWithTouchOutside(this, true)
        DeviceCommands.setRingVolume(device.sn, ringVolume)
    }

    /**
     * Swaps width and height for the rotated bar; a bar measured 600 by 40 becomes 40 wide and 600
     * high.
     */
    private fun adjustRingVolumeSeekBar() {
        val ringVolumeSb = findViewById<SeekBar>(R.id.ring_volume_sb)
        val current_width = ringVolumeSb.width
        val current_height = ringVolumeSb.height
        ringVolumeSb.layoutParams.width = current_height
        ringVolumeSb.layoutParams.height = current_width
        ringVolumeSb.layoutParams = ringVolumeSb.layoutParams
    }

    /**
     * Applies a ring volume reported in a set-property reply, saving it on the device, locally, on
     * the server and in both device lists.
     */
    fun handleRingVolumeResult(result: String) {
        if (TextUtils.isEmpty(result)) {
            return
        }
        try {
            val jsonObject = JSONObject(result)
            // err_no is read before the other checks, so a reply without it throws and is
            // swallowed by the outer catch.
            val errNo = jsonObject.getInt("err_no")
            if (!jsonObject.has("cmd") || !jsonObject.has("properties") || jsonObject.get("cmd") != "set-property"
                || errNo != 0
            ) {
                return
            }
            // This local Device holds only the sn and serves as a lookup key, so matches depend on
            // how Device compares instances.
            val device = Device()
            val sn: String = jsonObject.getString("udid")
            device.sn = sn
            if (MainDeviceListFrag.deviceList.indexOf(device) < 0) {
                return
            }
            // Replies for devices this user does not own are ignored.
            if (!MainDeviceListFrag.deviceList[MainDeviceListFrag.deviceList.indexOf(device)].isOwner) {
                return
            }
            var hasRingVolume = false
            var volume = 0
            try {
                val properties = jsonObject.getJSONArray("properties")
                if (properties != null && properties.length() > 0) {
                    // Only the first ring_volume entry counts; if its value cannot be read as an
                    // int, volume stays 0 but the entry still counts as found.
                    for (i in 0 until properties.length()) {
                        val property = properties.getJSONObject(i)
                        if (property.has("category") && property.has("value")
                            && property.getString("category") == "ring_volume"
                        ) {
                            hasRingVolume = true
                            try {
                                volume = property.getInt("value")
                            } catch (ignored: Exception) {
                            }
                            break
                        }
                    }
                }
            } catch (ignored: Exception) {
            }
            if (hasRingVolume) {
                // Sends standby to the device, then stores the volume locally and on the server,
                // then updates both in-memory device lists.
                DeviceCommands.sendStandby(sn)
                DeviceInfoStore.saveRingVolume(this, sn, volume)
                ServerApi.getInstance().updateRingVolume(this, sn, "" + volume)
                val devices = DoorbellApplication.deviceList
                devices[devices.indexOf(device)].ringVolume = volume
                val deviceList = MainDeviceListFrag.deviceList
                deviceList[deviceList.indexOf(device)].ringVolume = volume
            }
        } catch (e: JSONException) {
        }
    }

    /**
     * Sets up the motion detection switch and sensitivity arc; non-owners and offline devices get
     * both disabled.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun initDetectionSettings() {
        if (!device.isOwner || device.status == 0) {
            val switch_x: SwitchCompat = findViewById(R.id.detection_switch)
            switch_x.isEnabled = false
            switch_x.alpha = 0.4f
            val bar: SeekBar = findViewById(R.id.arc_seek_bar)
            bar.isEnabled = false
        }


        val titleText: TextView = findViewById<TextView>(R.id.activity_title)
        titleText.text = device.name

        findViewById<RelativeLayout>(R.id.detection_switch_views).visibility = View.VISIBLE

        val key: String = "DEVICE_PIR_" + device.sn
        // With no stored value, device.motionValue is used.
        val value: Int = PreferenceUtils.getInt(this, key, device.motionValue)
        val swMDetection: SwitchCompat = findViewById(R.id.detection_switch)
        swMDetection.isChecked = false

        // When motionBtnEnable is 1 only the stored value 130 checks the switch, so a stored 2
        // leaves it off; otherwise any nonzero value checks it.
        if (device.motionBtnEnable == 1) {
            if (value != 0) {
                if (value == 130) {
                    swMDetection.isChecked = true
                }
            }
        } else {
            if (value != 0) {
                swMDetection.isChecked = true
            }
        }

        val btnRight = findViewById<Button>(R.id.btn_right)
        btnRight.setOnClickListener(this::saveMotionDetection)
        val sensKey: String = "DEVICE_PIR_" + device.sn + "nn_sens"
        val sens: Int = PreferenceUtils.getInt(this, sensKey, motionSensitivity)
        motionSensitivity = sens
        // Keeps sensitivity within 15..80; a stored 90 becomes 80 and 10 becomes 15.
        if (motionSensitivity < 15) motionSensitivity = 15
        else if (motionSensitivity > 80) motionSensitivity = 80

        val seekChange: TextView = findViewById(R.id.human_content)
        var contentId: Int = R.string.human_detection_content_l
        // Labels: below 36 is low, 36 to 58 is medium, and above 58 is high; for example 40 shows
        // the medium text.
        when {
            motionSensitivity < 36 -> contentId = R.string.human_detection_content_l
            motionSensitivity in 36..58 -> contentId = R.string.human_detection_content_m
            else -> contentId = R.string.human_detection_content_h
        }
        seekChange.text = resources.getText(contentId)

        val arcSeekBar: SeekBar = findViewById(R.id.arc_seek_bar)
        // Stops parent views from taking over the drag, as on the ring volume bar.
        arcSeekBar.setOnTouchListener { v: View?, _: MotionEvent? ->
            v?.parent?.requestDisallowInterceptTouchEvent(true)
            false
        }
        arcSeekBar.progress = motionSensitivity
        arcSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val humanContentText: TextView = findViewById(R.id.human_content)
                var resId: Int = R.string.human_detection_content_l
                when {
                    progress < 36 -> resId = R.string.human_detection_content_l
                    progress in 36..58 -> resId = R.string.human_detection_content_m
                    else -> resId = R.string.human_detection_content_h
                }
                humanContentText.text = resources.getText(resId)

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            // Releasing the bar turns detection on and stores the progress; a null seekBar stores
            // 15.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val switchX: SwitchCompat = findViewById(R.id.detection_switch)
                if (!switchX.isChecked)
                    switchX.isChecked = true
                setMotionSensitivity(seekBar?.progress ?: 15)
            }
        })
    }


    /**
     * Reads DEVICE_PIR_<sn>c_night_mode, and any nonzero value checks the switch.
     */
    private fun initNightModeSettings() {
        val titleText: TextView = findViewById<TextView>(R.id.activity_title)
        titleText.text = device.name

        findViewById<RelativeLayout>(R.id.c_night_mode_switch_views).visibility = View.VISIBLE

        val cNightModeKey = ("DEVICE_PIR_" + device.sn + "c_night_mode")
        val cNightMode = PreferenceUtils.getInt(this, cNightModeKey, 0)
        val cNightModeSwitch = findViewById<SwitchCompat>(R.id.c_night_mode)
        cNightModeSwitch.isChecked = (cNightMode != 0)

        val colorMatrix = ColorMatrix()

        // Saturation 0 makes the filter render cnight_img2 in grey.
        colorMatrix.setSaturation(0.toFloat())

        val colorFilter = ColorMatrixColorFilter(colorMatrix)
        val cNightImg2 = findViewById<ImageView>(R.id.cnight_img2)
        cNightImg2.colorFilter = colorFilter

        if (device.isOwner) {
            if (device.status == 0) {
                cNightModeSwitch.isEnabled = false
                cNightModeSwitch.alpha = 0.4f
            }
        } else {
            cNightModeSwitch.isEnabled = false
            cNightModeSwitch.alpha = 0.4f
        }


        val btnRight = findViewById<Button>(R.id.btn_right)
        btnRight.setOnClickListener(this::saveNightMode)
    }


    /**
     * Sends {"c_night_mode":0 or 1} unless the device is offline; putOpt behaves like put for this
     * non-null value.
     */
    private fun saveNightMode(view: View) {
        if (device.status == 0) {
            ToastUtils.showToast(this, R.string.device_offline, Toast.LENGTH_SHORT)
            return
        }
        val isOpenCNightMode: Boolean =
            findViewById<SwitchCompat>(R.id.c_night_mode).isChecked

        val c_night_mode_value = if (isOpenCNightMode) 1 else 0

        requestJson = JSONObject()
        requestJson.putOpt("c_night_mode", c_night_mode_value)

        ProgressDialogs.showWithTouchOutside(this, true)

        DeviceCommands.saveJsonProperties(device.sn, requestJson)
    }


    /**
     * Reads DEVICE_PIR_<sn>bs_track_mode, and any nonzero value checks the switch; non-owners and
     * offline devices get it disabled and dimmed.
     */
    private fun initBsTrackModeSettings() {
        val titleText: TextView = findViewById<TextView>(R.id.activity_title)
        titleText.text = device.name

        findViewById<LinearLayout>(R.id.bs_track_mode_views).visibility = View.VISIBLE

        val bsTrackModeKey = ("DEVICE_PIR_" + device.sn + "bs_track_mode")
        val bs_track_mode = PreferenceUtils.getInt(this, bsTrackModeKey, 0)
        findViewById<SwitchCompat>(R.id.bs_track_mode).isChecked = (bs_track_mode != 0)

        if (device.isOwner) {
            if (device.status == 0) {
                findViewById<SwitchCompat>(R.id.bs_track_mode).isEnabled = false
                findViewById<SwitchCompat>(R.id.bs_track_mode).alpha = 0.4f
            }
        } else {
            findViewById<SwitchCompat>(R.id.bs_track_mode).isEnabled = false
            findViewById<SwitchCompat>(R.id.bs_track_mode).alpha = 0.4f
        }

        findViewById<Button>(R.id.btn_right).setOnClickListener(this::saveBsTrackMode)
    }

    /**
     * Sends {"bs_track_mode":0 or 1} unless the device is offline; the reply is handled by the
     * save-property branch.
     */
    private fun saveBsTrackMode(view: View) {
        if (device.status == 0) {
            ToastUtils.showToast(this, R.string.device_offline, Toast.LENGTH_SHORT)
            return
        }
        val isOpenBsTrackMode: Boolean =
            findViewById<SwitchCompat>(R.id.bs_track_mode).isChecked

        val bs_track_mode_value = if (isOpenBsTrackMode) 1 else 0

        requestJson = JSONObject()
        requestJson.putOpt("bs_track_mode", bs_track_mode_value)

        ProgressDialogs.showWithTouchOutside(this, true)

        DeviceCommands.saveJsonProperties(device.sn, requestJson)
    }

    /**
     * With the switch on it sends PIR 130 when motionBtnEnable is 1 (and sets PIR_switch to 1),
     * otherwise PIR 1, plus nn_sens and motion_enable 1. With the switch off it sends PIR 2 when
     * motionBtnEnable is 1 and PIR_switch is 1, otherwise PIR 0, with motion_enable 0.
     */
    private fun saveMotionDetection(view: View) {
        if (device.status == 0) {
            ToastUtils.showToast(this, R.string.device_offline, Toast.LENGTH_SHORT)
            return
        }
        requestJson = JSONObject()
        var pirValue = 0
        val swMDetection: SwitchCompat = findViewById(R.id.detection_switch)
        if (swMDetection.isChecked) {
            if (device.motionBtnEnable == 1) {
                PIR_switch = 1
                requestJson.put("PIR", 130)
                pirValue = 130
            } else {
                requestJson.put("PIR", 1)
                pirValue = 1
            }
            requestJson.put("nn_sens", motionSensitivity)
            requestJson.put("motion_enable", 1)
        } else {
            if (device.motionBtnEnable == 1 && PIR_switch == 1) {
                requestJson.put("PIR", 2)
                requestJson.put("motion_enable", 0)
                pirValue = 2
            } else {
                requestJson.put("PIR", 0)
                requestJson.put("motion_enable", 0)
            }
        }
        // Stores the PIR value under the key initDetectionSettings reads; this happens before the
        // device replies, so it records the request even if the device rejects it.
        val key: String = "DEVICE_PIR_" + device.sn
        PreferenceUtils.putInt(this, key, pirValue)
        ProgressDialogs.show(this, R.string.loading)
        DeviceCommands.saveJsonProperties(device.sn, requestJson)
    }

    /**
     * Saves the rendered QR layout to the media directory off the main thread. The result toast is
     * posted back through the activity's handler.
     */
    class SaveQrImageThread(private val bitmap: Bitmap, private val activity: DeviceSettingInfoActivity) : Thread() {
        /**
         * Runs off the main thread and reports through activity.handler, so both toasts run on the
         * main thread.
         */
        override fun run() {
            try {
                val file = File(ApiUrls.mediaDir)
                if (!file.exists()) {
                    // mkdir creates only the last element of the path.
                    file.mkdir()
                }
                // Names the file after the current time in milliseconds, as <millis>.jpg inside
                // mediaDir.
                val imageFullPath = ApiUrls.mediaDir + File.separator + System.currentTimeMillis() + ".jpg"
                MediaFileUtils.saveBitmap(activity, bitmap, imageFullPath)
                activity.handler.post {
                    ProgressDialogs.dismiss()
                    ToastUtils.showToast(activity, R.string.save_success, Toast.LENGTH_LONG)
                }
            } catch (exception: Exception) {
                activity.handler.post {
                    ProgressDialogs.dismiss()
                    ToastUtils.showToast(activity, R.string.save_failed, Toast.LENGTH_LONG)
                }
            }
        }
    }
}

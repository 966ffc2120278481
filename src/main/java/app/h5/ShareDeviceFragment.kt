/*
 * Shows one device's picture and owner name, lists the email accounts the device is shared with,
 * and lets the user delete shares, transfer the device to another account, or open the email and
 * QR-code sharing screens. initViews runs from onActivityCreated, before onResume, because it sets
 * mDevice from the host intent and builds the adapter that onResume's callbacks use. Each resume
 * starts two ServerApi requests, one for the share list and one for device properties; the
 * properties are saved through DeviceInfoStore and copied into per-device preference keys.
 * mEmailList backs the adapter, and selectedEmails holds the entries that a delete removes from it
 * once the server returns code 0.
 */
package app.h5

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.BaseRequestOptions
import com.bumptech.glide.request.RequestOptions
import com.dravivia.garmelix.R
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.activity.ShareDeviceByEmail
import com.garmelix.doorbell.activity.ShareDeviceByQRCode
import com.garmelix.doorbell.activity.TransferDeviceActivity
import com.garmelix.doorbell.bean.Device
import com.garmelix.doorbell.bean.ShareEmail
import com.garmelix.doorbell.widget.BackFinishProgressDialog
import com.garmelix.doorbell.widget.ProgressDialogs
import com.garmelix.doorbell.widget.SpaceItemDecoration
import com.garmelix.doorbell.widget.ToastUtils
import app.adapter.ShareEmailListAdapter
import app.api.ServerApi
import app.api.ValueListener
import app.util.AppUtils
import app.util.DeviceInfoStore
import app.util.PreferenceUtils
import app.util.ScreenUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ShareDeviceFragment : Fragment() {

    /**
     * Created in initViews and handed to the share RecyclerView; null until then.
     */
    private var layoutManager: LinearLayoutManager? = null

    /**
     * Backing list for the adapter: refilled by the share-list callback on each resume, trimmed
     * after a successful delete, and passed whole to TransferDeviceActivity.
     */
    val mEmailList = ArrayList<ShareEmail>()
    /**
     * Entries the pending delete will drop. onEmailItemClick or onDeleteClick fills it before
     * deleteShares runs, and the success callback removes these objects from mEmailList.
     */
    val selectedEmails = mutableListOf<ShareEmail>()
    /**
     * Read from the host intent's "DEVICE_EXTRA" in initViews; any read before that throws
     * UninitializedPropertyAccessException. Its sn keys every server call and preference written
     * here.
     */
    lateinit var mDevice: Device
    lateinit var mShareEmailListAdapter: ShareEmailListAdapter
    lateinit var topViewsParams: RelativeLayout.LayoutParams

    /**
     * requireView throws once the view is destroyed, so this and showShareList must only run while
     * the fragment's view exists.
     */
    fun showEmptyView() {
        requireView().findViewById<RelativeLayout>(R.id.share_empty_layout).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.share_list).visibility = View.GONE
    }

    fun showShareList() {
        requireView().findViewById<RelativeLayout>(R.id.share_empty_layout).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.share_list).visibility = View.VISIBLE
    }

    /**
     * onActivityCreated comes after onCreateView, so requireView() inside initViews finds the
     * inflated layout, and it comes before onResume, which needs mDevice and the adapter.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent, so the container's layout params are not applied to the root
        // view.
        return inflater.inflate(R.layout.frag_share_device, null)
    }

    @SuppressLint("UseRequireInsteadOfGet")
    override fun onResume() {
        super.onResume()

        // The loading dialog appears on every resume and is dismissed in the share-list callback
        // whatever the result code. Both requests start at once, and their callbacks can arrive in
        // either order.
        ProgressDialogs.show(activity!!, R.string.loading)
        ServerApi.getInstance().getEmailShareList(mDevice.sn, requireActivity(), object : ValueListener {
            override fun onChange(code: Int, value: Any?) {
                // UI work is posted to the main thread and skipped entirely if the fragment has
                // detached, in which case the dialog is not dismissed here.
                activity?.runOnUiThread {
                    ProgressDialogs.dismiss()
                    // The empty view is shown first and replaced only when parsing adds at least
                    // one entry. An error code, a null value or a parse exception leaves the empty
                    // view in place.
                    showEmptyView()
                    if (code == 0 && value != null) {
                        try {
                            // If the value is not a JSONArray, the cast throws before the clear
                            // below; the catch then leaves mEmailList holding its previous entries
                            // while the empty view shows.
                            val array = value as JSONArray
                            // The list is cleared before parsing, so an empty response leaves no
                            // previous emails in memory.
                            mEmailList.clear()
                            // Passing the now-empty list to the adapter keeps it in step even when
                            // the array has no elements.
                            mShareEmailListAdapter.setItems(mEmailList)
                            if (array.length() > 0) {
                                for (i in 0 until array.length()) {
                                    val jsonObject = array.getJSONObject(i)
                                    val shareEmail = ShareEmail()
                                    // "email" and "day" are required. A missing key throws
                                    // JSONException, which ends parsing: entries already added
                                    // stay in mEmailList, but showShareList is never reached.
                                    shareEmail.email = jsonObject.getString("email")
                                    shareEmail.time = jsonObject.getString("day")
                                    // uid is optional and stays at the ShareEmail default when the
                                    // key is absent.
                                    if (jsonObject.has("uid")) {
                                        shareEmail.uid = jsonObject.getString("uid")
                                    }
                                    // Every loaded entry starts checked. So an unchanged list
                                    // makes onDeleteClick select all entries, and onEmailItemClick
                                    // takes its delete branch for an entry until its isCheck flag
                                    // is changed.
                                    shareEmail.isCheck = true
                                    mEmailList.add(shareEmail)
                                }
                                showShareList()
                                mShareEmailListAdapter.setItems(mEmailList)
                            }
                        } catch (e: Exception) {
                        }
                    }

                }
            }
        })
        // Only the dialog dismissal is posted to the main thread; the preference writes below run
        // on whichever thread delivers the callback.
        ServerApi.getInstance().getDeviceInfoByUdid(requireActivity(), mDevice.sn, object : ValueListener {
            override fun onChange(code: Int, value: Any?) {
                if (activity != null) {
                    activity!!.runOnUiThread { BackFinishProgressDialog.dismiss() }
                }
                // A null value returns before any preference is touched.
                val jsonObj: JSONObject = value as JSONObject? ?: return
                try {
                    // Without a "properties" object, no key is saved or removed, so values from
                    // earlier loads remain.
                    if (jsonObj.has("properties") && jsonObj.getJSONObject("properties") != null) {
                        val props = jsonObj.getJSONObject("properties")
                        // A response that arrives after the fragment has detached stops here,
                        // before anything is written.
                        val currentActivity = activity ?: return
                        DeviceInfoStore.save(currentActivity, mDevice.sn, props)
                        // Each property follows the same mirror rule: if present, it is stored as
                        // an int under "DEVICE_PIR_" + sn + name; if absent, that key is removed
                        // so a stale value cannot survive. For sn "A1" and nn_sens 3, the key
                        // "DEVICE_PIR_A1nn_sens" becomes 3. A value getInt cannot read throws
                        // JSONException, which skips every later key.
                        if (props.has("nn_sens")) {
                            val nn_sens = props.getInt("nn_sens")
                            PreferenceUtils.putInt(this@ShareDeviceFragment.activity, "DEVICE_PIR_" + mDevice.sn + "nn_sens", nn_sens)
                        } else {
                            PreferenceUtils.remove(this@ShareDeviceFragment.activity, "DEVICE_PIR_" + mDevice.sn + "nn_sens")
                        }
                        // PIR is stored under "DEVICE_PIR_" + sn with no suffix. When PIR is
                        // absent, the "DEVICE_PIR_DURATION_" key for this sn is removed along with
                        // it.
                        if (props.has("PIR")) {
                            val devicePirStatus = props.getInt("PIR")
                            PreferenceUtils.putInt(this@ShareDeviceFragment.activity, "DEVICE_PIR_" + mDevice.sn, devicePirStatus)
                        } else {
                            PreferenceUtils.remove(this@ShareDeviceFragment.activity, "DEVICE_PIR_" + mDevice.sn)
                            PreferenceUtils.remove(this@ShareDeviceFragment.activity, "DEVICE_PIR_DURATION_" + mDevice.sn)
                        }
                        if (props.has("nn_sens")) {
                            val nn_sens = props.getInt("nn_sens")
                            PreferenceUtils.putInt(this@ShareDeviceFragment.activity, "DEVICE_PIR_" + mDevice.sn + "nn_sens", nn_sens)
                        } else {
                            PreferenceUtils.remove(this@ShareDeviceFragment.activity, "DEVICE_PIR_" + mDevice.sn + "nn_sens")
                        }
                        if (props.has("c_night_mode")) {
                            val c_night_mode = props.getInt("c_night_mode")
                            PreferenceUtils.putInt(this@ShareDeviceFragment.activity, "DEVICE_PIR_" + mDevice.sn + "c_night_mode", c_night_mode)
                        } else {
                            PreferenceUtils.remove(this@ShareDeviceFragment.activity, "DEVICE_PIR_" + mDevice.sn + "c_night_mode")
                        }

                        if (props.has("bs_track_mode")) {
                            val bs_track_mode = props.getInt("bs_track_mode")
                            PreferenceUtils.putInt(this@ShareDeviceFragment.activity, "DEVICE_PIR_" + mDevice.sn + "bs_track_mode", bs_track_mode)
                        } else {
                            PreferenceUtils.remove(this@ShareDeviceFragment.activity, "DEVICE_PIR_" + mDevice.sn + "bs_track_mode")
                        }
                        if (props.has("nn_label")) {
                            val nn_label = props.getInt("nn_label")
                            PreferenceUtils.putInt(this@ShareDeviceFragment.activity, "DEVICE_PIR_" + mDevice.sn + "nn_label", nn_label)
                        } else {
                            PreferenceUtils.remove(this@ShareDeviceFragment.activity, "DEVICE_PIR_" + mDevice.sn + "nn_label")
                        }
                        // Unlike the other properties, a missing motion_enable becomes 1 for
                        // devices whose oem DoorbellApplication.isDetectionMotionDevices accepts,
                        // and is removed for all other devices.
                        if (props.has("motion_enable")) {
                            val motion_enable = props.getInt("motion_enable")
                            PreferenceUtils.putInt(this@ShareDeviceFragment.activity, "DEVICE_PIR_" + mDevice.sn + "motion_enable", motion_enable)
                        } else {
                            if (DoorbellApplication.isDetectionMotionDevices(mDevice.oem)) {
                                PreferenceUtils.putInt(this@ShareDeviceFragment.activity, "DEVICE_PIR_" + mDevice.sn + "motion_enable", 1)
                            } else {
                                PreferenceUtils.remove(this@ShareDeviceFragment.activity, "DEVICE_PIR_" + mDevice.sn + "motion_enable")
                            }
                        }
                        if (props.has("reverse_video")) {
                            val reverse_video = props.getInt("reverse_video")
                            PreferenceUtils.putInt(this@ShareDeviceFragment.activity, "DEVICE_PIR_" + mDevice.sn + "reverse_video", reverse_video)
                        } else {
                            PreferenceUtils.remove(this@ShareDeviceFragment.activity, "DEVICE_PIR_" + mDevice.sn + "reverse_video")
                        }
                        if (props.has("guard_position")) {
                            val guard_position = props.getInt("guard_position")
                            PreferenceUtils.putInt(this@ShareDeviceFragment.activity, "DEVICE_PIR_" + mDevice.sn + "guard_position", guard_position)
                        } else {
                            PreferenceUtils.remove(this@ShareDeviceFragment.activity, "DEVICE_PIR_" + mDevice.sn + "guard_position")
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    fun initViews() {
        val activity = requireActivity()
        // The !! throws NullPointerException if the host activity was started without
        // "DEVICE_EXTRA".
        mDevice = activity.intent.getParcelableExtra("DEVICE_EXTRA")!!
        val options: BaseRequestOptions<RequestOptions> = RequestOptions()
        // The oem's default image serves as both the placeholder while productImg loads and the
        // fallback if that load fails.
        options.placeholder(DoorbellApplication.getDefaultDeviceImage(mDevice.oem, false))
        options.error(DoorbellApplication.getDefaultDeviceImage(mDevice.oem, false))
        Glide.with(activity).load(mDevice.productImg).apply(options).into(requireView().findViewById<ImageView>(R.id.main_device_img))
        // The adapter shares mEmailList and reports the tapped position to onEmailItemClick.
        mShareEmailListAdapter = ShareEmailListAdapter(activity, mEmailList) { index: Int ->
            onEmailItemClick(index)
        }
        layoutManager = LinearLayoutManager(activity)
        val cvLoShare: RecyclerView = requireView().findViewById(R.id.share_list)
        cvLoShare.setLayoutManager(layoutManager!!)
        cvLoShare.setAdapter(mShareEmailListAdapter)
        // Adds 8dp of spacing between rows, converted to pixels for the current screen.
        cvLoShare.addItemDecoration(SpaceItemDecoration(ScreenUtils.dp2px(activity, 8f)))
        // The owner name shows the saved login username and keeps the layout's text when none is
        // stored.
        val userAccount = PreferenceUtils.getString(activity, "login_username", "")
        if (!TextUtils.isEmpty(userAccount)) {
            requireView().findViewById<TextView>(R.id.share_device_owner_name).text = userAccount
        }
        requireView().findViewById<ImageButton>(R.id.btn_delete).setOnClickListener { onDeleteClick(it) }
        requireView().findViewById<ImageButton>(R.id.share_qrcode_btn).setOnClickListener { onQrCodeClick(it) };
        requireView().findViewById<ImageButton>(R.id.share_email_btn).setOnClickListener { onEmailShareClick(it) };
        topViewsParams = requireView().findViewById<RelativeLayout>(R.id.top_views).layoutParams as RelativeLayout.LayoutParams;
        requireView().findViewById<ImageButton>(R.id.device_manage_transfer_views).setOnClickListener { onTransferDeviceClick(it) };
        requireView().findViewById<Button>(R.id.transfer).setOnClickListener { onTransferClick(it) };
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Sends mEmailList as it stood after the last share-list load or delete, along with the
     * device.
     */
    private fun onTransferDeviceClick(view: View) {
        val intent = Intent(activity, TransferDeviceActivity::class.java)
        intent.putExtra("DEVICE_EXTRA", mDevice)
        intent.putExtra("EXTRA_SHARE_EMAIL_LIST", mEmailList)
        startActivity(intent)
    }

    private fun onTransferClick(view: View) {
        val account: String = requireView().findViewById<EditText>(R.id.transfer_et).text.toString().trim()
        if (TextUtils.isEmpty(account)) {
            ToastUtils.show(activity, R.string.account_input_accout, Toast.LENGTH_LONG)
            return
        } else if (!AppUtils.isValidEmail(account)) {
            ToastUtils.show(activity, R.string.account_illegal, Toast.LENGTH_LONG)
            return
        }
        val user = PreferenceUtils.getString(activity, "login_username", "")
        if (!TextUtils.isEmpty(user) && account.equals(user, ignoreCase = true)) {
            ToastUtils.show(activity, R.string.param_share_owned, Toast.LENGTH_LONG)
            return
        }
        ProgressDialogs.show(activity, R.string.loading)
        transferDevice(account)
    }

    private fun showTransferConfirmDialog(isDelete: Boolean, email: String) {
        val confirmDialog = AlertDialog.Builder(activity).create()
        // The title reads as the delete or transfer-to string, a colon, then the email.
        val title = if (isDelete) resources.getString(R.string.delete) + ":" + email else resources.getString(R.string.param_transfer_to) + ":" + email
        confirmDialog.setTitle(title)
        // OK passes the same isDelete flag and email on to onConfirmDialogClick; Cancel only
        // dismisses.
        confirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK)) { dialog: DialogInterface?, which: Int ->
            onConfirmDialogClick(isDelete, email, dialog,
                    which)
        }
        confirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel)) { dialog: DialogInterface?, which: Int -> dismissDialog(confirmDialog, dialog, which) }
        confirmDialog.show()
    }

    private fun dismissDialog(confirmDialog: AlertDialog, dialog: DialogInterface?, which: Int) {
        confirmDialog.dismiss()
    }

    /**
     * The loading dialog shown here is dismissed by the callback of whichever request runs next.
     */
    private fun onConfirmDialogClick(isDelete: Boolean, email: String, dialog: DialogInterface?, which: Int) {
        ProgressDialogs.show(activity, R.string.loading)
        if (isDelete) {
            deleteShares(email)
        } else {
            transferDevice(email)
        }
    }

    /**
     * When the fragment has detached, no request is sent. Code 0 broadcasts
     * DEVICE_TRANSFERRED_ACTION and shows a success toast; any other code shows net_error.
     */
    private fun transferDevice(email: String) {
        val hostActivity = activity

        if (hostActivity != null) {
            ServerApi.getInstance().transferByEmail(hostActivity, mDevice.sn, email, object : ValueListener {
                override fun onChange(code: Int, value: Any?) {
                    activity?.runOnUiThread {
                        ProgressDialogs.dismiss()
                        if (code == 0) { // 成功
                            activity?.sendBroadcast(Intent(DoorbellApplication.DEVICE_TRANSFERRED_ACTION))
                            ToastUtils.show(activity, R.string.param_transfer_succ, Toast.LENGTH_LONG)
                        } else {
                            ToastUtils.show(activity, R.string.net_error, Toast.LENGTH_LONG)
                        }
                    }
                }
            })
        }
    }

    /**
     * email may be a single address or a comma-joined list from onDeleteClick. On code 0, entries
     * are removed by matching selectedEmails, not by reading email, so selectedEmails must be set
     * before this call. A failure leaves the list unchanged and shows no message.
     */
    private fun deleteShares(email: String) {
        val hostActivity = activity
        if (hostActivity != null) {
            ServerApi.getInstance().deleteShareByEmail(hostActivity, email, mDevice.sn, object : ValueListener {
                override fun onChange(code: Int, value: Any?) {
                    activity?.runOnUiThread {
                        ProgressDialogs.dismiss()
                        if (code == 0) {
                            mEmailList.removeAll(selectedEmails)
                            mShareEmailListAdapter.setItems(mEmailList)
                            if (mEmailList.size == 0) {
                                showEmptyView()
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * udid is the device sn. The callback checks the outer resultCode first and then the
     * "resultCode" field inside the response: 0 with content opens the QR screen, 10006 broadcasts
     * TO_RELOGIN_ACTION, -1 shows the server's "msg", 10024 shows device_share_max, and anything
     * else shows net_error. For example, outer 0 with inner 10024 shows the share-limit toast.
     */
    private fun generateQrCode(udid: String) {
        val hostActivity = activity
        if (hostActivity != null) {
            ServerApi.getInstance().getShareQrKey(hostActivity, udid, object : ValueListener {
                override fun onChange(resultCode: Int, value: Any?) {
                    // A response that arrives after the fragment has detached is ignored here.
                    activity?.runOnUiThread {
                        ProgressDialogs.dismiss()
                        if (resultCode == 0) { //成功
                            // On outer code 0, the value is cast to JSONObject with no type check.
                            val response = value as JSONObject
                            if (response.has("resultCode") && response.getInt("resultCode") == 0 && response.has("content")) {
                                try {
                                    // A missing content object or qrKey throws inside the try, so
                                    // no screen opens and no message appears.
                                    val qrKey = response.getJSONObject("content").getString("qrKey")
                                    val json = JSONObject()
                                    // The QR payload bundles the server qrKey with this app's uuid;
                                    // the session id stays out, as anyone who sees the code reads it.
                                    json.put("qrkey", qrKey)
                                    json.put("app_id", DoorbellApplication.getUuid())
                                    val intent = Intent(activity, ShareDeviceByQRCode::class.java)
                                    // The QR screen receives the JSON string under "content"
                                    // together with the device.
                                    intent.putExtra("content", json.toString())
                                    intent.putExtra("DEVICE_EXTRA", mDevice)
                                    activity?.startActivity(intent)
                                } catch (e: Exception) {

                                }
                            } else if (response.optInt("resultCode") == 10006) {
                                activity?.sendBroadcast(Intent().setAction("TO_RELOGIN_ACTION"))
                            } else if (response.optInt("resultCode") == -1) {
                                ToastUtils.showText(activity, response.getString("msg"), Toast.LENGTH_LONG)
                            } else if (response.optInt("resultCode") == 10024) {
                                ToastUtils.show(activity, R.string.device_share_max, Toast.LENGTH_LONG)
                            } else {
                                ToastUtils.show(activity, R.string.net_error, Toast.LENGTH_LONG)
                            }
                        } else {
                            ToastUtils.show(activity, R.string.net_error, Toast.LENGTH_LONG)
                        }
                    }
                }
            })
        }
    }

    /**
     * id is an adapter position used to index mEmailList directly, so the adapter and the list
     * must hold the same items in the same order. A checked entry becomes the only selected email
     * and opens the delete confirmation; an unchecked entry opens the transfer confirmation for
     * its email.
     */
    private fun onEmailItemClick(id: Int) {
        if (mEmailList[id].isCheck) {
            selectedEmails.clear()
            selectedEmails.add(mEmailList[id])
            val email = mEmailList[id].email
            showTransferConfirmDialog(true, email)
        } else {
            val email = mEmailList[id].email
            showTransferConfirmDialog(false, email)
        }
    }

    /**
     * Collects the checked items from the adapter's list; if none are checked, nothing happens.
     * Unlike a single-item delete, this path asks for no confirmation.
     */
    private fun onDeleteClick(view: View) {
        val emails = mShareEmailListAdapter.getItems()

        selectedEmails.clear()
        if (emails != null && emails.size > 0) {
            for (i in emails.indices) {
                if (emails[i].isCheck) {
                    selectedEmails.add(emails[i])
                }
            }
        }
        if (selectedEmails.size > 0) {
            var delEmails = StringBuilder()
            val selectSize = selectedEmails.size
            for (i in 0 until selectSize) {
                // Joins the addresses with commas and no trailing comma: a, b and c become
                // "a,b,c".
                delEmails.append((if (i != selectedEmails.size - 1) selectedEmails[i].email + "," else selectedEmails[i].email))
            }
            ProgressDialogs.show(activity, R.string.loading)
            deleteShares(delEmails.toString())
        }
    }

    private fun onQrCodeClick(view: View) {
        // Uses the device sn as the udid for the QR key request.
        generateQrCode(mDevice.sn)
    }

    private fun onEmailShareClick(view: View) {
        // Only the device is passed on; the email-share screen gets none of the current share
        // list.
        val intent = Intent(activity, ShareDeviceByEmail::class.java)
        intent.putExtra("DEVICE_EXTRA", mDevice)
        startActivity(intent)
    }

}

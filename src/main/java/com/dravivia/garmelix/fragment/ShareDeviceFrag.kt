/*
 * Shows who one device is shared with, lets the user remove those shares, share it again by email
 * or QR code, and transfer it to another account. Android calls onActivityCreated before onResume,
 * so initView sets mDevice and the adapter before onResume reads them. onResume loads the share
 * list into mEmailList, which the adapter displays, and copies the device's server-side properties
 * into preferences. Every network call goes through the RequestManager singleton, and each
 * callback switches to the UI thread, closes the progress dialog and updates the view. Before
 * deleteShareByEmail runs, emailsForDelete must hold the entries being deleted, because its
 * success callback removes exactly those from mEmailList.
 */
package com.dravivia.garmelix.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.garmelix.R
import com.dravivia.garmelix.activity.ShareDeviceByEmail
import com.dravivia.garmelix.activity.ShareDeviceByQRCode
import com.dravivia.garmelix.activity.TransferDeviceActivity
import com.dravivia.garmelix.adapter.ShareDeviceAdapter
import com.dravivia.garmelix.bean.Device
import com.dravivia.garmelix.bean.ShareEmail
import com.dravivia.garmelix.sth.CommentUtils
import com.dravivia.garmelix.sth.DensityUtils
import com.dravivia.garmelix.sth.PlayJSONAndObject
import com.dravivia.garmelix.sth.PreferencesUtils
import com.dravivia.garmelix.widget.ProgressDialog
import com.dravivia.garmelix.widget.ProgressDialogForHisSDcard
import com.dravivia.garmelix.widget.VerticalSpacesItemDecoration
import com.dravivia.onlinehelp.net.RequestCallBack
import com.dravivia.onlinehelp.net.RequestManager

import java.io.Serializable

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Fragment for the share screen. The fields are filled in initView, and onResume, the button
 * listeners and the request callbacks share them.
 */
class ShareDeviceFrag : Fragment() {
    lateinit var mDevice: Device
    var mLinearLayoutManagerForAll: LinearLayoutManager? = null
    lateinit var mShareEmailListAdapter: ShareDeviceAdapter
    /**
     * The adapter gets this same list object, so the code changes it in place and then calls
     * notifyDataChanged. It is never replaced with a new list.
     */
    var mEmailList = ArrayList<ShareEmail>()
    /**
     * Holds the entries chosen for deletion, either from a row click or from the delete button.
     * The delete callback removes exactly these from mEmailList.
     */
    var emailsForDelete: MutableList<ShareEmail> = ArrayList()
    lateinit var layoutP: RelativeLayout.LayoutParams

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null root, the container's layout parameters are not applied to the inflated
        // layout's root view.
        return inflater.inflate(R.layout.frag_share_device, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs here, after onCreateView, because initView uses view!! and would throw if the view
        // did not exist yet.
        initView()
    }

    fun initView() {
        // The host activity must supply the device under "DEVICE_EXTRA". If it does not, the !!
        // throws and the screen cannot open.
        mDevice = activity!!.intent.getParcelableExtra("DEVICE_EXTRA")!!
        // If the product image URL is null or fails to load, the image is chosen from the device's
        // oem value instead.
        val options = RequestOptions().fallback(
            DoorbellApplication.getImageByDeviceCategoryForDisplay(
                mDevice!!.oem,
                false
            )
        )
            .error(DoorbellApplication.getImageByDeviceCategoryForDisplay(mDevice!!.oem, false))
        Glide.with(activity!!).load(mDevice!!.getProductImg()).apply(options)
            .into(view!!.findViewById<View>(R.id.main_device_img) as ImageView)
        // The lambda gets the clicked row's index in mEmailList. The adapter and this lambda must
        // index the same list.
        mShareEmailListAdapter = ShareDeviceAdapter(
            activity as Context,
            mEmailList
        ) { position ->
            // A checked entry is an existing share and can be removed; otherwise offer a transfer
            if (mEmailList.get(position).isCheck()) {
                // Leaves exactly one entry in the set, so a confirmed delete removes only the
                // clicked row from the list.
                emailsForDelete.clear()
                emailsForDelete.add(mEmailList.get(position))
                val email: String = mEmailList.get(position).getEmail()
                showDialog(true, email)
            } else {
                // Rows that are not checked are not added to emailsForDelete. Confirming the
                // dialog transfers the device to this address instead.
                val email: String = mEmailList.get(position).getEmail()
                showDialog(false, email)
            }
        }
        mLinearLayoutManagerForAll = LinearLayoutManager(activity as Context)
        (view!!.findViewById<View>(R.id.share_list)!! as RecyclerView).layoutManager = mLinearLayoutManagerForAll!!
        (view!!.findViewById<View>(R.id.share_list)!! as RecyclerView).adapter = mShareEmailListAdapter
        (view!!.findViewById<View>(R.id.share_list)!! as RecyclerView)
            .addItemDecoration(
                VerticalSpacesItemDecoration(
                    DensityUtils.dip2px((activity as Context)!!, 8f)
                )
            )
        val loginAccount: String =
            PreferencesUtils.getValue((activity as Context), "login_username", "")
        // If no login name is stored, the owner label keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(loginAccount)) {
            (view!!.findViewById<View>(R.id.share_device_owner_name) as TextView).text = loginAccount
        }
        view!!.findViewById<View>(R.id.btn_delete).setOnClickListener {
            // Reads the adapter's own list, so any check states the adapter changed are counted.
            val emailList: List<ShareEmail?>? = mShareEmailListAdapter.getEmailList()
            var size: Int
            emailsForDelete.clear()
            // A null or empty list leaves emailsForDelete empty, and the click then does nothing:
            // no dialog, no request.
            if (emailList != null && emailList.size > 0) {
                size = emailList.size
                for (i in 0 until size) {
                    if (emailList.get(i)!!.isCheck()) {
                        emailsForDelete.add(emailList.get(i)!!)
                    }
                }
            }
            if (emailsForDelete.size > 0) {
                var dels: String = ""
                size = emailsForDelete.size
                for (j in 0 until size) {
                    dels = if (j != emailsForDelete.size - 1) {
                        dels + emailsForDelete.get(j).getEmail() + ","
                    } else {
                        dels + emailsForDelete.get(j).getEmail()
                    }
                }
                // The progress dialog shown here is closed in the deleteShareByEmail callback.
                ProgressDialog.showProgressDialog(activity as Activity, R.string.loading)
                deleteShareByEmail(dels)
            }
        }
        view!!.findViewById<View>(R.id.share_qrcode_btn).setOnClickListener {
            // Sharing by QR code is keyed on the device's sn. If sn is null, the !! throws.
            val uuid: String = mDevice.sn!!
            getQrCodeToShareDevice(uuid)
        }
        view!!.findViewById<View>(R.id.share_email_btn).setOnClickListener {
            val intent  = Intent(activity as Context, ShareDeviceByEmail::class.java)
            intent.putExtra("DEVICE_EXTRA", mDevice)
            startActivity(intent)
        }

        layoutP = view!!.findViewById<View>(R.id.top_views).layoutParams as RelativeLayout.LayoutParams

        view!!.findViewById<View>(R.id.device_manage_transfer_views)
            .setOnClickListener {
                val intent5 = Intent(activity as Context, TransferDeviceActivity::class.java)
                intent5.putExtra("DEVICE_EXTRA", mDevice)
                // ArrayList implements Serializable, so this cast succeeds and the whole list goes
                // to the transfer screen.
                intent5.putExtra("EXTRA_SHARE_EMAIL_LIST", mEmailList as Serializable)
                startActivity(intent5)
            }
        view!!.findViewById<Button>(R.id.transfer).setOnClickListener(View.OnClickListener {
            val email = view!!.findViewById<EditText>(R.id.transfer_et).getText().toString()
            // Removes spaces around the typed address before the empty and email-format checks.
            val username = email.trim()
            if (!TextUtils.isEmpty(username)) {
                if (CommentUtils.isEmail(username)) {
                    val account = PreferencesUtils.getValue(
                        (activity as Context),
                        "login_username",
                        ""
                    )
                    // The comparison ignores case, so the logged-in account cannot be the transfer
                    // target in any letter case.
                    if (!TextUtils.isEmpty(account) && username.equals(account, true)) {
                        Toast.makeText(
                            (activity as Context), R.string.param_share_owned,
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        ProgressDialog.showProgressDialog(activity as Activity, R.string.loading)
                        transferByEmail(username)
                    }
                } else {
                    Toast.makeText((activity as Context), R.string.account_illegal, Toast.LENGTH_LONG)
                        .show()
                }
            } else {
                Toast.makeText((activity as Context), R.string.account_input_accout, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Sets every entry's check flag to the same value. With true, a later delete-button press
     * selects all rows.
     */
    fun updateList(isShare: Boolean) {
        var size: Int
        size = mEmailList.size
        if (size > 0) {
            for (i in 0 until size) {
                mEmailList[i].setCheck(isShare)
            }
        }
        mShareEmailListAdapter.notifyDataChanged()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the list is fetched again when the user returns from the
        // email-share or transfer screens.
        RequestManager.getInstance().getShareByEmailList(mDevice!!.sn, activity!!, object : RequestCallBack {
            override fun onResult(res: Int, data: Any?) {
                // If the fragment is no longer attached, activity is null and the whole result is
                // ignored.
                activity?.runOnUiThread{
                    ProgressDialog.closeProgressDialog()
                    // The empty layout is shown first. Only a non-empty parsed array switches back
                    // to the list. An error result or an empty array leaves the empty layout
                    // showing.
                    showEmplyView()
                    if (res == 0 && data != null) {
                        var obj: JSONArray? = null
                        try {
                            // If the payload is not a JSONArray, the cast throws before the clear.
                            // The catch then keeps the old entries, but the empty layout stays
                            // visible.
                            obj = data as JSONArray
                            mEmailList.clear()
                            mShareEmailListAdapter.notifyDataChanged()
                            if (obj != null && obj.length() > 0) {
                                mEmailList.clear()
                                var i = 0
                                val length: Int = obj.length()
                                while (i < length) {
                                    val json: JSONObject = obj.getJSONObject(i)
                                    val email = ShareEmail()
                                    email.setEmail(json.getString("email"))
                                    email.setTime(json.getString("day"))
                                    // Every entry from the server is marked checked as an existing
                                    // share. This sends clicks on it to the delete branch and lets
                                    // the delete button select it.
                                    email.setCheck(true)
                                    mEmailList.add(email)
                                    i += 1
                                }
                                showListView()
                                mShareEmailListAdapter.notifyDataChanged()
                            }
                        } catch (e: Exception) {

                        }
                    }
                }

            }
        })
        // Cache the device properties reported by the server in the local preferences
        RequestManager.getInstance().getPropertiesFromHttp(activity as Context, mDevice!!.sn,
            object : RequestCallBack {
                override fun onResult(res: Int, data: Any?) {
                    if (activity != null) {
                        // Closes ProgressDialogForHisSDcard, a different dialog from the one the
                        // share-list callback closes.
                        activity!!.runOnUiThread { ProgressDialogForHisSDcard.closeProgressDialog() }
                    }
                    // A null payload skips all the preference updates below.
                    val obj = data as JSONObject?
                    if (obj != null) {
                        try {
                            if (obj.has("properties") && obj.getJSONObject("properties") != null) {
                                val brand = obj.getJSONObject("properties")
                                // The check comes after the dialog has been queued to close, so a
                                // detached fragment still closes it but writes no preferences.
                                if (activity == null) {
                                    return
                                }
                                // Hands the whole properties object to PlayJSONAndObject, then
                                // also stores selected keys one by one below.
                                PlayJSONAndObject.saveDeviceInfoFromHttp(
                                    activity as Context,
                                    mDevice!!.getSn(),
                                    brand
                                )
                                // Each key follows one rule: if present, store its integer under
                                // "DEVICE_PIR_" + sn + key name; if absent, remove that key so no
                                // stale value is left. For sn "S1" the key here is
                                // "DEVICE_PIR_S1nn_sens".
                                if (brand.has("nn_sens")) {
                                    // getInt throws JSONException if the value is not a number.
                                    // The catch below then skips every key after this one.
                                    val nn_sens = brand.getInt("nn_sens")
                                    PreferencesUtils.saveValue(
                                        activity as Context,
                                        "DEVICE_PIR_" + mDevice!!.getSn() + "nn_sens",
                                        nn_sens
                                    )
                                } else {
                                    PreferencesUtils.removeKey(
                                        activity as Context,
                                        "DEVICE_PIR_" + mDevice!!.getSn() + "nn_sens"
                                    )
                                }
                                // The PIR value is stored under the bare "DEVICE_PIR_" + sn key,
                                // with no suffix.
                                if (brand.has("PIR")) {
                                    val motion = brand.getInt("PIR")
                                    PreferencesUtils.saveValue(
                                        activity as Context,
                                        "DEVICE_PIR_" + mDevice!!.getSn(),
                                        motion
                                    )
                                } else {
                                    // When PIR is absent, the matching "DEVICE_PIR_DURATION_" + sn
                                    // key is removed as well.
                                    PreferencesUtils.removeKey(
                                        activity as Context,
                                        "DEVICE_PIR_" + mDevice!!.getSn()
                                    )
                                    PreferencesUtils.removeKey(
                                        activity as Context,
                                        "DEVICE_PIR_DURATION_" + mDevice!!.getSn()
                                    )
                                }
                                if (brand.has("nn_sens")) {
                                    val nn_sens = brand.getInt("nn_sens")
                                    PreferencesUtils.saveValue(
                                        activity as Context,
                                        "DEVICE_PIR_" + mDevice!!.getSn() + "nn_sens",
                                        nn_sens
                                    )
                                } else {
                                    PreferencesUtils.removeKey(
                                        activity as Context,
                                        "DEVICE_PIR_" + mDevice!!.getSn() + "nn_sens"
                                    )
                                }
                                if (brand.has("c_night_mode")) {
                                    val c_night_mode = brand.getInt("c_night_mode")
                                    PreferencesUtils.saveValue(
                                        activity as Context,
                                        "DEVICE_PIR_" + mDevice!!.getSn() + "c_night_mode",
                                        c_night_mode
                                    )
                                } else {
                                    PreferencesUtils.removeKey(
                                        activity as Context,
                                        "DEVICE_PIR_" + mDevice!!.getSn() + "c_night_mode"
                                    )
                                }
                                if (brand.has("bs_track_mode")) {
                                    val bs_track_mode = brand.getInt("bs_track_mode")
                                    PreferencesUtils.saveValue(
                                        activity as Context,
                                        "DEVICE_PIR_" + mDevice!!.getSn() + "bs_track_mode",
                                        bs_track_mode
                                    )
                                } else {
                                    PreferencesUtils.removeKey(
                                        activity as Context,
                                        "DEVICE_PIR_" + mDevice!!.getSn() + "bs_track_mode"
                                    )
                                }
                                if (brand.has("nn_label")) {
                                    val nn_label = brand.getInt("nn_label")
                                    PreferencesUtils.saveValue(
                                        activity as Context,
                                        "DEVICE_PIR_" + mDevice!!.getSn() + "nn_label",
                                        nn_label
                                    )
                                } else {
                                    PreferencesUtils.removeKey(
                                        activity as Context,
                                        "DEVICE_PIR_" + mDevice!!.getSn() + "nn_label"
                                    )
                                }
                                if (brand.has("motion_enable")) {
                                    val motion_ebale = brand.getInt("motion_enable")
                                    PreferencesUtils.saveValue(
                                        activity as Context,
                                        "DEVICE_PIR_" + mDevice!!.getSn() + "motion_enable",
                                        motion_ebale
                                    )
                                } else {
                                    // If the server sends no motion_enable, devices whose oem
                                    // counts as motion-detection get a default of 1 stored. For
                                    // all other devices the key is removed.
                                    if (DoorbellApplication.isDetectionMotionDevices(mDevice!!.oem)) {
                                        PreferencesUtils.saveValue(
                                            activity as Context,
                                            "DEVICE_PIR_" + mDevice!!.getSn() + "motion_enable",
                                            1
                                        )
                                    } else {
                                        PreferencesUtils.removeKey(
                                            activity as Context,
                                            "DEVICE_PIR_" + mDevice!!.getSn() + "motion_enable"
                                        )
                                    }
                                }
                                if (brand.has("reverse_video")) {
                                    val reverse_video = brand.getInt("reverse_video")
                                    PreferencesUtils.saveValue(
                                        activity as Context,
                                        "DEVICE_PIR_" + mDevice!!.getSn() + "reverse_video",
                                        reverse_video
                                    )
                                } else {
                                    PreferencesUtils.removeKey(
                                        activity as Context,
                                        "DEVICE_PIR_" + mDevice!!.getSn() + "reverse_video"
                                    )
                                }
                                if (brand.has("guard_position")) {
                                    val guard_position = brand.getInt("guard_position")
                                    PreferencesUtils.saveValue(
                                        activity as Context,
                                        "DEVICE_PIR_" + mDevice!!.getSn() + "guard_position",
                                        guard_position
                                    )
                                } else {
                                    PreferencesUtils.removeKey(
                                        activity as Context,
                                        "DEVICE_PIR_" + mDevice!!.getSn() + "guard_position"
                                    )
                                }
                            }
                        } catch (e: JSONException) {
                            // Only JSON errors are caught here. They end processing part way, so
                            // the keys already handled keep their new values.
                            e.printStackTrace()
                        }
                    }
                }
            })
    }

    fun showListView() {
        // showListView and showEmplyView always set the two views to opposite visibility, so only
        // one of them is ever shown.
        view!!.findViewById<View>(R.id.share_empty_layout)!!.visibility = View.GONE
        view!!.findViewById<View>(R.id.share_list)!!.visibility = View.VISIBLE
    }

    fun showEmplyView() {
        view!!.findViewById<View>(R.id.share_empty_layout)!!.visibility = View.VISIBLE
        view!!.findViewById<View>(R.id.share_list)!!.visibility = View.GONE
    }

    private fun deleteShareByEmail(users: String) {
        // Returns at once if the fragment is detached. The progress dialog the caller opened is
        // then not closed here.
        val mActivity = activity ?: return
        // users may hold one address or several joined by commas. mDevice.sn is sent as the device
        // key.
        RequestManager.getInstance().deleteShareByEmail(
            mActivity as Context, users, mDevice.sn!!,
            object : RequestCallBack {
                override fun onResult(res: Int, data: Any?) {
                    activity?.runOnUiThread {
                        ProgressDialog.closeProgressDialog()
                        if (res == 0) {
                            // Removes the entries in emailsForDelete, matched by ShareEmail
                            // equality. On failure the list and emailsForDelete are left as they
                            // were.
                            mEmailList.removeAll(emailsForDelete)
                            mShareEmailListAdapter.notifyDataChanged()
                            // The list view stays visible while any entry remains. Only an empty
                            // list switches to the empty layout.
                            if (mEmailList.size == 0) {
                                showEmplyView()
                            }
                        }
                    }

                }
            })
    }

    private fun getQrCodeToShareDevice(sn: String) {
        // Without an attached activity no request is sent and nothing is shown.
        if (activity == null) {
            return
        }
        RequestManager.getInstance().getQrCodeToShareDevice(activity as Context, sn, object : RequestCallBack {
            override fun onResult(res: Int, data: Any?) {
                activity?.runOnUiThread(Runnable {
                    ProgressDialog.closeProgressDialog()
                    if (res == 0) {
                        val obj = data  as JSONObject?
                        if (obj!!.has("resultCode") && obj.getInt("resultCode") == 0 && obj.has("content")) {
                            try {
                                val content = obj.getJSONObject("content")
                                val qrKey = content.getString("qrKey")
                                // The QR screen gets a small JSON string holding the server's
                                // qrKey and this app install's id from getUuidApk.
                                val shareJson = JSONObject()
                                shareJson.put("qrkey", qrKey)
                                shareJson.put("app_id", DoorbellApplication.getUuidApk())
                                val intent  = Intent(
                                    (getActivity() as Context?),
                                    ShareDeviceByQRCode::class.java
                                )
                                intent.putExtra("content", shareJson.toString())
                                intent.putExtra("DEVICE_EXTRA", mDevice)
                                // Rechecked because the activity may have been detached after the
                                // earlier null check at the start of the callback.
                                if (getActivity() != null) {
                                    getActivity()!!.startActivity(intent)
                                }
                            } catch (e: Exception) {
                            }
                        } else if (obj.getInt("resultCode") == 10006) {
                            if (getActivity() != null) {
                                // Result code 10006 does not show a message. It broadcasts
                                // TO_RELOGIN_ACTION for another part of the app to handle.
                                getActivity()!!.sendBroadcast(Intent().setAction("TO_RELOGIN_ACTION"))
                            }
                        } else if (obj.getInt("resultCode") == -1) {
                            // Result code -1 shows the server's own "msg" text as the toast.
                            Toast.makeText(
                                getActivity() as Context, obj.getString("msg"),
                                Toast.LENGTH_LONG
                            ).show()
                        } else if (obj.getInt("resultCode") == 10024) {
                            // Result code 10024 shows the device_share_max message. Any other code
                            // shows the generic network error.
                            Toast.makeText(
                                getActivity() as Context,
                                R.string.device_share_max,
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            Toast.makeText(
                                getActivity() as Context,
                                R.string.net_error,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        // A non-zero res from the request layer is treated as a network error
                        // whatever data holds.
                        Toast.makeText(
                            getActivity() as Context, R.string.net_error,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                })
            }
        })
    }

    private fun transferByEmail(username: String) {
        // If the fragment is detached, no transfer request is sent.
        val parentActivity = activity ?: return
        RequestManager.getInstance().transferByEmail(
            parentActivity as Context,
            mDevice.sn!!,
            username,
            object : RequestCallBack {
                override fun onResult(res: Int, data: Any?) {
                    activity?.runOnUiThread {
                        ProgressDialog.closeProgressDialog()
                        if (res == 0) {
                            // On success, broadcasts ACTION_TRANSFER_DEVICE so that other
                            // components listening for it can react to the device leaving this
                            // account.
                            activity?.sendBroadcast(Intent(DoorbellApplication.ACTION_TRANSFER_DEVICE))
                            Toast.makeText((activity as Context), R.string.param_transfer_succ, Toast.LENGTH_LONG).show()
                        } else {
                            Toast.makeText((activity as Context), R.string.net_error, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            })
    }

    private fun showDialog(isShare: Boolean, content: String) {
        val alertDialog = AlertDialog.Builder((activity as Context)).create()
        alertDialog.setTitle(if (isShare) "" + resources.getString(R.string.delete) + ":" + content else "" + resources.getString(
            R.string.param_transfer_to
        ) + ":" + content)
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK)) {
                dialog, which ->
            run {
                // Shows the progress dialog before the request starts. The callback of
                // deleteShareByEmail or transferByEmail closes it.
                ProgressDialog.showProgressDialog(activity as Activity, R.string.loading)
                if (isShare) {
                    // Deletes only the one address shown in the title. The row click put that same
                    // entry into emailsForDelete beforehand.
                    deleteShareByEmail(content)
                } else {
                    transferByEmail(content)
                }
            }
        }
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel)) {
                dialog, which -> alertDialog.dismiss()
        }
        alertDialog.show()
    }
}

/*
 * Shows one device's share list and lets the owner unshare emails, share by QR code or by email,
 * or transfer the device. The device arrives as the DEVICE_EXTRA parcelable. onResume fetches the
 * shared emails by serial number into mEmailList, which the adapter displays. The delete button,
 * item dialog, QR button and transfer form each send a RequestManager call keyed by that same
 * serial. Each callback switches to the UI thread and closes the progress dialog before updating
 * the list or showing a toast, and emailsForDelete carries the entries a delete request covers so
 * that success can remove exactly those.
 */
package com.dravivia.garmelix.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.garmelix.R
import com.dravivia.garmelix.adapter.ShareEmailListAdapter
import com.dravivia.garmelix.bean.Device
import com.dravivia.garmelix.bean.ShareEmail
import com.dravivia.garmelix.sth.BaseActivity
import com.dravivia.garmelix.sth.CommentUtils
import com.dravivia.garmelix.sth.DensityUtils
import com.dravivia.garmelix.sth.PreferencesUtils
import com.dravivia.garmelix.widget.ProgressDialog
import com.dravivia.garmelix.widget.VerticalSpacesItemDecoration
import com.dravivia.onlinehelp.net.RequestCallBack
import com.dravivia.onlinehelp.net.RequestManager

import org.json.JSONArray
import org.json.JSONObject

class ShareDeviceActivity : BaseActivity() {

    /**
     * Assigned in onCreate from the intent, and its sn is the key for every request this screen
     * sends.
     */
    lateinit var mDevice: Device
    /**
     * Mutated in place (clear, add, removeAll, flag changes), with each change followed by
     * notifyDataSetChanged on the adapter built from it; it is also sent as-is to
     * TransferDeviceActivity.
     */
    var mEmailList = java.util.ArrayList<ShareEmail>()
    /**
     * Staging list for a delete: the delete button fills it with every checked row, and a click on
     * a checked row replaces it with that one row; deleteShareByEmail removes these from
     * mEmailList only after the server reports success.
     */
    var emailsForDelete = mutableListOf<ShareEmail>()
    lateinit var mShareEmailListAdapter: ShareEmailListAdapter

    var mLinearLayoutManagerForAll: LinearLayoutManager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_share_device)
        // The !! makes a missing DEVICE_EXTRA throw here, before any view is wired, so every later
        // use of mDevice can assume it is set.
        mDevice = intent.getParcelableExtra("DEVICE_EXTRA")!!
        val options = RequestOptions()
        // fallback covers a null productImg and error covers a failed load; both resolve to the
        // same oem-based drawable.
        options.fallback(DoorbellApplication.getImageByDeviceCategoryForDisplay(mDevice.oem, false))
        options.error(DoorbellApplication.getImageByDeviceCategoryForDisplay(mDevice.oem, false))
        Glide.with(this).load(mDevice.productImg).apply(options).into(findViewById<ImageView>(R.id.main_device_img))
        findViewById<TextView>(R.id.activity_title).setText(getString(R.string.param_share_device))
        findViewById<Button>(R.id.btn_right).visibility=View.INVISIBLE
        // A tap on a checked row asks to delete that single email, while a tap on an unchecked row
        // asks to transfer the device to it; onResume and updateList(true) mark rows checked, so
        // fetched rows lead to the delete path.
        mShareEmailListAdapter = ShareEmailListAdapter(this, mEmailList, object : ShareEmailListAdapter.ItemChecked {
            override fun onClick(position: Int) {
                if (mEmailList.get(position).isCheck) {
                    emailsForDelete.clear()
                    emailsForDelete.add(mEmailList.get(position))

                    showDialog(true, mEmailList.get(position).email)
                }else{
                    showDialog(false, mEmailList.get(position).email)
                }
            }
        })
        mLinearLayoutManagerForAll = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.share_list).layoutManager = mLinearLayoutManagerForAll
        findViewById<RecyclerView>(R.id.share_list).adapter = mShareEmailListAdapter
        // 8 dp is converted to pixels for this device's density before becoming the gap between
        // rows.
        findViewById<RecyclerView>(R.id.share_list).addItemDecoration(VerticalSpacesItemDecoration(DensityUtils.dip2px(this@ShareDeviceActivity, 8f)))

        // With no stored login the empty default leaves the layout's own owner text in place.
        var username= PreferencesUtils.getValue(this@ShareDeviceActivity,"login_username","")
        if(!TextUtils.isEmpty(username)){
            findViewById<TextView>(R.id.share_device_owner_name).setText(username)
        }
        findViewById<ImageButton>(R.id.btn_delete).setOnClickListener {
            var emailList = mShareEmailListAdapter.emailList
            emailsForDelete.clear()
            if (emailList != null && emailList.size > 0)
                emailList!!.forEach { emailModel ->
                    if (emailModel.isCheck) {
                        emailsForDelete.add(emailModel)
                    }
                }
            if (emailsForDelete.size > 0) {
                // comma-separated list of the emails to unshare
                var email = ""
                var size = emailsForDelete.size
                if (size > 0) {
                    // A comma follows every email except the last, so a single email is sent with
                    // no separator.
                    for (i in 0..size - 1) {
                        email += if (i != emailsForDelete.size - 1) {
                            emailsForDelete.get(i).email + ","
                        } else {
                            emailsForDelete.get(i).email
                        }
                    }
                }

                // Shown before the request; the request callback closes it whether or not the call
                // succeeded.
                ProgressDialog.showProgressDialog(this@ShareDeviceActivity, R.string.loading)
                deleteShareByEmail(email)
            }
        }
        findViewById<Button>(R.id.share_qrcode_btn).setOnClickListener {
            var sn = mDevice.sn
            getQrCodeToShareDevice(sn)

        }

        // Returning from this screen triggers onResume, which refetches the list and picks up any
        // new share.
        findViewById<Button>(R.id.share_email_btn).setOnClickListener {
            val intent = Intent(this@ShareDeviceActivity, ShareDeviceByEmail::class.java)
            intent.putExtra("DEVICE_EXTRA", mDevice)
            startActivity(intent)
        }

        findViewById<ImageButton>(R.id.btn_left).setOnClickListener {

            finish()
        }
        // Captured once so the animator below can resize the same params object on every frame;
        // layoutP is lateinit and must be set here before the btn_right click can run.
        layoutP = findViewById<RelativeLayout>(R.id.top_views).getLayoutParams() as RelativeLayout.LayoutParams;
        findViewById<Button>(R.id.btn_right).setOnClickListener {
            // Grows top_views from 0 to 220 dp over 200 ms by reassigning its layout params each
            // frame to force a relayout. At the end it hides transfer_views and checks every row.
            // The button hides itself at once, so the animation cannot start twice.
            val animator = ValueAnimator.ofInt(0, DensityUtils.dip2px(this@ShareDeviceActivity, 220f))

            animator.addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                layoutP.height = value

                findViewById<RelativeLayout>(R.id.top_views).setLayoutParams(layoutP);
            }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    findViewById<RelativeLayout>(R.id.transfer_views).visibility = View.GONE
                    updateList(true)
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }

            })
            animator.duration = 200
            animator.start()
            findViewById<Button>(R.id.btn_right).visibility = View.GONE
        }

        // The transfer screen receives both the device and the current share list.
        findViewById<ImageButton>(R.id.device_manage_transfer_views).setOnClickListener {
            val intent = Intent(this@ShareDeviceActivity, TransferDeviceActivity::class.java)
            intent.putExtra("DEVICE_EXTRA", mDevice)
            intent.putExtra("EXTRA_SHARE_EMAIL_LIST",mEmailList)
            this@ShareDeviceActivity.startActivity(intent)
        }

        findViewById<Button>(R.id.transfer).setOnClickListener { v ->


            var emailTransfer =
                findViewById<EditText>(R.id.transfer_et).getText().toString();
            var email = emailTransfer.trim()
            if (!TextUtils.isEmpty(email)) {

                if (!CommentUtils.isEmail(email)) {
                    Toast.makeText(this@ShareDeviceActivity, R.string.account_illegal, Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                } else {
                    var username = PreferencesUtils.getValue(this@ShareDeviceActivity, "login_username", "")
                    if (!TextUtils.isEmpty(username) && email.equals(username, true)) {
                        Toast.makeText(this@ShareDeviceActivity, R.string.param_share_owned, Toast.LENGTH_LONG).show()
                        return@setOnClickListener
                    } else {
                        ProgressDialog.showProgressDialog(this@ShareDeviceActivity, R.string.loading)
                        transferByEmail(email)
                    }
                }

            } else {
                Toast.makeText(this@ShareDeviceActivity, R.string.account_input_accout, Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

        }

    }

    /**
     * Sets the same flag on every entry and then redraws; an empty list only triggers the redraw.
     */
    fun updateList(isShare: Boolean) {

        val size = mEmailList.size
        if (size > 0) {
            for (i in 0..size - 1) {
                mEmailList[i].isCheck = isShare
            }
        }
        mShareEmailListAdapter.notifyDataSetChanged()
    }

    /**
     * Runs on every return to the screen, so the list is refetched after the email-share or
     * transfer screens close; a non-zero result or null data leaves the current list untouched.
     */
    override fun onResume() {
        super.onResume()
        RequestManager.getInstance().getShareByEmailList(mDevice.sn, this@ShareDeviceActivity, object : RequestCallBack {
            override fun onResult(res: Int, data: Any?) {
                runOnUiThread {
                    ProgressDialog.closeProgressDialog()
                    if (res == 0 && data != null) {
                        try {
                            var jsonArray = data as JSONArray
                            // The fetched array, even an empty one, replaces the current list.
                            if (jsonArray != null) {
                                mEmailList.clear()
                                var length = jsonArray.length()
                                if (length > 0) {
                                    for (i in 0..length - 1) {
                                        var emailJSONObject = jsonArray.getJSONObject(i)
                                        var emailModel = ShareEmail()
                                        // Each array element must carry "email" and "day" keys,
                                        // since getString throws without them; "day" becomes the
                                        // row's time, and every row starts checked.
                                        emailModel.email = emailJSONObject.getString("email")
                                        emailModel.time = emailJSONObject.getString("day")
                                        emailModel.isCheck = true
                                        mEmailList.add(emailModel)
                                    }
                                }

                                mShareEmailListAdapter.notifyDataSetChanged()
                            }
                        } catch (e: Exception) {
                        }

                    }
                }
            }
        })
    }

    /**
     * Takes one email or a comma-joined list. On success, removeAll drops every staged entry equal
     * to an element of emailsForDelete. On failure the list stays as it is and no message appears.
     */
    private fun deleteShareByEmail(users: String) {
        RequestManager.getInstance().deleteShareByEmail(this@ShareDeviceActivity, users, mDevice.sn, object : RequestCallBack {
            override fun onResult(res: Int, data: Any?) {
                runOnUiThread {
                    ProgressDialog.closeProgressDialog()
                    if (res == 0) {
                        mEmailList.removeAll(emailsForDelete)
                        mShareEmailListAdapter.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    /**
     * Only a zero res whose JSON has resultCode 0 and a content object opens the QR screen.
     * Otherwise resultCode 10006 broadcasts TO_RELOGIN_ACTION, -1 shows the server's msg, 10024
     * shows device_share_max, and any other case shows net_error.
     */
    private fun getQrCodeToShareDevice(sn: String) {
        RequestManager.getInstance().getQrCodeToShareDevice(this@ShareDeviceActivity, sn, object : RequestCallBack {
            override fun onResult(res: Int, data: Any?) {
                runOnUiThread {
                    ProgressDialog.closeProgressDialog()
                    if (res == 0) {
                        var json = data as JSONObject

                        if (json == null || !json.has("resultCode")|| json.getInt("resultCode")!=0|| !json.has("content")) {
                            if (json.optInt("resultCode") == 10006) {
                                sendBroadcast(Intent().setAction("TO_RELOGIN_ACTION"))
                                return@runOnUiThread
                            } else if (json.optInt("resultCode") == -1) {
                                Toast.makeText(this@ShareDeviceActivity, json.getString("msg"), Toast.LENGTH_LONG).show()
                                return@runOnUiThread
                            }else if (json.optInt("resultCode") == 10024) {
                                Toast.makeText(this@ShareDeviceActivity, R.string.device_share_max, Toast.LENGTH_LONG).show()
                                return@runOnUiThread
                            }
                            //it happens error
                            Toast.makeText(this@ShareDeviceActivity, R.string.net_error, Toast.LENGTH_LONG).show()
                            return@runOnUiThread

                        }
                        try {
                            // This builds the QR payload as a JSON string with qrkey and app_id
                            // (no session_id: anyone who sees the code reads it). A missing
                            // content.qrKey throws into the empty catch, and then no screen opens.
                            var qrKey = json.getJSONObject("content").getString("qrKey")
                            var qrkey = JSONObject()
                            qrkey.put("qrkey", qrKey)
                            qrkey.put("app_id", DoorbellApplication.getUuidApk())
                            val intent = Intent(this@ShareDeviceActivity, ShareDeviceByQRCode::class.java)
                            intent.putExtra("content", qrkey.toString())
                            intent.putExtra("DEVICE_EXTRA", mDevice)
                            startActivity(intent)
                        } catch (e: Exception) {

                        }


                    } else {
                        Toast.makeText(this@ShareDeviceActivity, R.string.net_error, Toast.LENGTH_LONG).show()
                    }
                }
            }
        })

    }

    /**
     * On success this broadcasts ACTION_TRANSFER_DEVICE and confirms with a toast while this
     * screen stays open; any non-zero res shows net_error.
     */
    private fun transferByEmail(username: String) {
        RequestManager.getInstance().transferByEmail(this@ShareDeviceActivity, mDevice.sn, username, object : RequestCallBack {
            override fun onResult(res: Int, data: Any?) {
                runOnUiThread {
                    ProgressDialog.closeProgressDialog()
                    if (res == 0) {
                        sendBroadcast(Intent(DoorbellApplication.ACTION_TRANSFER_DEVICE))
                        Toast.makeText(this@ShareDeviceActivity, R.string.param_transfer_succ,
                            Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(this@ShareDeviceActivity, R.string.net_error, Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
    }

    /**
     * The title reads "delete:<email>" or "transfer_to:<email>" from resources. OK shows the
     * progress dialog and sends the matching request with the same email, and Cancel only
     * dismisses.
     */
    private fun showDialog(isShare: Boolean, content: String) {
        var dialog = AlertDialog.Builder(this).create()
        dialog.setTitle(if (isShare) resources.getString(R.string.delete) + ":" + content else resources.getString(
            R.string.param_transfer_to) +
            ":" + content)
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), DialogInterface.OnClickListener { dialog, which ->
            ProgressDialog.showProgressDialog(this@ShareDeviceActivity, R.string.loading)
            if (isShare)
                deleteShareByEmail(content)
            else
                transferByEmail(content)
        })
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
        })
        dialog.show()
    }

    /**
     * Holds top_views' params from onCreate onward so each animation frame can change its height
     * and reapply it.
     */
    lateinit var layoutP: RelativeLayout.LayoutParams
}

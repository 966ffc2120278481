/*
 * Shows one device's shares: the device image, the owner's name and a list of the emails it is
 * shared with. The list is fetched on every resume into emailList, which the adapter displays.
 * Tapping a row or the delete button fills selectedEmails and asks the server to delete those
 * shares, and on success they are removed from emailList. The same dialog can instead transfer the
 * device to the tapped email. Other buttons open QR-code sharing, email sharing or the transfer
 * screen, each receiving the device as DEVICE_EXTRA. Every server callback dismisses the shared
 * ProgressDialogs and changes views and lists only inside runOnUiThread.
 */
package com.garmelix.doorbell.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.AlertDialog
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
import app.adapter.ShareEmailAdapter
import app.api.ServerApi
import app.api.ValueListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.util.AppUtils
import app.util.BaseActivity
import app.util.PreferenceUtils
import app.util.ScreenUtils
import com.dravivia.garmelix.R
import com.garmelix.doorbell.R as DoorbellR
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.bean.Device
import com.garmelix.doorbell.bean.ShareEmail
import com.garmelix.doorbell.widget.ProgressDialogs
import com.garmelix.doorbell.widget.SpaceItemDecoration
import com.garmelix.doorbell.widget.ToastUtils
import org.json.JSONArray
import org.json.JSONObject

class ShareDeviceActivity : BaseActivity() {

	private var layoutManager: LinearLayoutManager? = null
	/**
	 * The height of top_views is animated by rewriting this object and assigning it back in
	 * onToggleAnimationUpdate. It is set in onCreate, before any click can reach that code.
	 */
	lateinit var layoutParams: RelativeLayout.LayoutParams
	/**
	 * Backing list shared with shareEmailListAdapter. It is only changed on the UI thread, and
	 * each change is followed by an adapter notify.
	 */
	val emailList = ArrayList<ShareEmail>()
	/**
	 * Entries the last delete targets: either all checked rows (delete button) or the single
	 * tapped row. On success, shareToEmails removes exactly these from emailList.
	 */
	val selectedEmails: MutableList<ShareEmail> = ArrayList()
	lateinit var shareEmailListAdapter: ShareEmailAdapter
	lateinit var device: Device

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
		setContentView(R.layout.activity_share_device)
		// The !! makes a missing DEVICE_EXTRA throw here, before any view is bound. Every later
		// server call reads device.sn.
		device = intent.getParcelableExtra("DEVICE_EXTRA")!!

		// The OEM default image is shown both while productImg loads and when loading it fails.
		val options = RequestOptions()
			.placeholder(DoorbellApplication.getDeviceImageRes(device.oem, false))
			.error( DoorbellApplication.getDeviceImageRes(device.oem, false))
		Glide.with(this)
			.load(device.productImg)
			.apply(options)
			.into(findViewById<ImageView>(DoorbellR.id.main_device_img))

		findViewById<TextView>(DoorbellR.id.activity_title).text = getString(R.string.param_share_device)
		findViewById<Button>(DoorbellR.id.btn_right).visibility = View.INVISIBLE
		// The adapter reports a tapped row's position, and onEmailCheckChanged looks that position
		// up in emailList, so both must index the same list.
		shareEmailListAdapter = ShareEmailAdapter(this@ShareDeviceActivity, emailList)
		{ position: Int -> this.onEmailCheckChanged(this@ShareDeviceActivity, position) }
		layoutManager = LinearLayoutManager(this@ShareDeviceActivity)
		findViewById<RecyclerView>(DoorbellR.id.share_list).layoutManager = layoutManager
		findViewById<RecyclerView>(DoorbellR.id.share_list).adapter = shareEmailListAdapter
		val space = ScreenUtils.dpToPx(this, 8f)
		findViewById<RecyclerView>(DoorbellR.id.share_list).addItemDecoration(SpaceItemDecoration(space))

		// When no username is stored, the owner label keeps its layout text.
		val email = PreferenceUtils.getString(this, "login_username", "")
		if (!TextUtils.isEmpty(email)) {
			findViewById<TextView>(DoorbellR.id.share_device_owner_name).text = email
		}

		findViewById<ImageButton>(DoorbellR.id.btn_delete).setOnClickListener { onDeleteClick(this@ShareDeviceActivity, it) }
		findViewById<Button>(DoorbellR.id.share_qrcode_btn).setOnClickListener { onQrCodeClick(this@ShareDeviceActivity, it) }
		findViewById<Button>(DoorbellR.id.share_email_btn).setOnClickListener { onEmailClick(this@ShareDeviceActivity, it) }
		findViewById<ImageButton>(DoorbellR.id.btn_left).setOnClickListener { onBackClick(this@ShareDeviceActivity, it) }

		layoutParams = findViewById<RelativeLayout>(DoorbellR.id.top_views).layoutParams as RelativeLayout.LayoutParams
		findViewById<Button>(DoorbellR.id.btn_right).setOnClickListener { onTransferViewsToggle(this@ShareDeviceActivity, it) }
		findViewById<ImageButton>(DoorbellR.id.device_manage_transfer_views).setOnClickListener { onTransferClick(this@ShareDeviceActivity, it) }
		findViewById<Button>(DoorbellR.id.transfer).setOnClickListener { onTransferConfirm(this@ShareDeviceActivity, it) }
	}

	override fun onResume() {
		super.onResume()
		// Runs on every resume. The fetched entries, even none, replace emailList, each as a
		// checked ShareEmail. A non-array content keeps the list, and an entry lacking "email" or
		// "day" stops parsing there and keeps the entries already read.
		ServerApi.getInstance().getEmailShareList(device.sn, this, object : ValueListener {
			override fun onChange(resultCode: Int, content: Any?) {
				val fetched = ArrayList<ShareEmail>()
				var listed = false
				// A non-zero code or null content leaves listed false, so the visible list is not
				// touched.
				if (resultCode == 0 && content != null) {
					try {
						val userList = content as JSONArray
						listed = true
						if (userList.length() > 0) {
							for (i in 0 until userList.length()) {
								val map = userList.getJSONObject(i)
								val shareEmail = ShareEmail()
								shareEmail.email = map.getString("email")
								shareEmail.time = map.getString("day")
								shareEmail.isCheck = true
								fetched.add(shareEmail)
							}
						}
					} catch (e: Exception) {
						e.printStackTrace()
					}
				}
				// The progress dialog is dismissed whatever the result. The list is replaced on the UI
				// thread, where the adapter reads it.
				runOnUiThread {
					ProgressDialogs.dismiss()

					if (listed) {
						emailList.clear()
						emailList.addAll(fetched)
						shareEmailListAdapter.notifyDataSetChanged()
					}
				}
			}
		})
	}

	/**
	 * Sends emails (one address or a comma-joined list) to deleteShareByEmail for this device's
	 * serial. On success it removes selectedEmails from emailList, not the addresses in the
	 * string, so callers must fill selectedEmails first.
	 */
	private fun shareToEmails(emails: String) {
		ServerApi.getInstance().deleteShareByEmail(this, emails, device.sn, object : ValueListener {
			override fun onChange(resultCode: Int, content: Any?) {
				runOnUiThread {
					ProgressDialogs.dismiss()
					if (resultCode == 0) {
						emailList.removeAll(selectedEmails)
						shareEmailListAdapter.notifyDataSetChanged()
					}
				}
			}
		})
	}

	/**
	 * A tap on a checked row targets that row alone for deletion. A tap on an unchecked row offers
	 * a transfer to that email instead.
	 */
	private fun onEmailCheckChanged(activity: ShareDeviceActivity, position: Int) {
		if (activity.emailList[position].isCheck) {
			activity.selectedEmails.clear()
			activity.selectedEmails.add(activity.emailList[position])
			activity.showTransferDialog(true, activity.emailList[position].email)
		} else {
			activity.showTransferDialog(false, activity.emailList[position].email)
		}
	}

	/**
	 * Gathers every checked item and joins their emails with commas, e.g. a@x and b@y give
	 * "a@x,b@y". With nothing checked, no request starts.
	 */
	private fun onDeleteClick(activity: ShareDeviceActivity, v: View) {
		val adapter = activity.shareEmailListAdapter
		val items: List<ShareEmail>? = adapter.getItems()
		activity.selectedEmails.clear()
		if (items != null && items.isNotEmpty()) {
			for (map: ShareEmail? in items) {
				if (map!!.isCheck) {
					activity.selectedEmails.add(map)
				}
			}
		}
		if (activity.selectedEmails.size > 0) {
			var emails = ""
			for (i in 0 until activity.selectedEmails.size) {
				emails += if (i == activity.selectedEmails.size - 1) {
					activity.selectedEmails[i].email
				} else {
					activity.selectedEmails[i].email + ","
				}
			}
			ProgressDialogs.show(activity, R.string.loading)
			activity.shareToEmails(emails)
		}
	}

	private fun onQrCodeClick(activity: ShareDeviceActivity, v: View) {
		val sn: String = activity.device.sn
		activity.requestQrCode(sn)
	}

	private fun requestQrCode(sn: String) {
		//请求二维码
		ServerApi.getInstance().getShareQrKey(this@ShareDeviceActivity, sn, object : ValueListener {
			override fun onChange(resultCode: Int, content: Any?) {
				runOnUiThread {
					ProgressDialogs.dismiss()
					if (resultCode == 0) {
						val response = content as JSONObject
						// The resultCode inside the body picks the branch: 0 with content opens
						// the QR screen, 10006 broadcasts TO_RELOGIN_ACTION, -1 shows the server's
						// msg text, 10024 shows device_share_max, and any other value shows
						// net_error.
						if (response.has("resultCode") && response.getInt("resultCode") == 0 && response.has("content")) {
							try {
								val jsonObj = response.getJSONObject("content")
								val qrKey: String = jsonObj.getString("qrKey")

								// Payload handed to ShareDeviceByQRCode as a JSON string: the key
								// and the app id (not the session id, which anyone who sees the
								// code reads). A JSON error is swallowed, so nothing opens.
								val json = JSONObject()
								json.put("qrkey", qrKey)
								json.put("app_id", DoorbellApplication.getUuid())

								val intent = Intent(this@ShareDeviceActivity, ShareDeviceByQRCode::class.java)
								intent.putExtra("content", json.toString())
								intent.putExtra("DEVICE_EXTRA", device)
								startActivity(intent)
							} catch (e: Exception) {
							}
						} else if (response.optInt("resultCode") == 10006) {
							sendBroadcast(Intent().setAction("TO_RELOGIN_ACTION"))
						} else if (response.optInt("resultCode") == -1) {
							val error = response.getString("msg")
							ToastUtils.showToastText(this@ShareDeviceActivity, error, Toast.LENGTH_LONG)
						} else if (response.optInt("resultCode") == 10024) {
							ToastUtils.showToastById(this@ShareDeviceActivity, R.string.device_share_max, Toast.LENGTH_LONG)
						} else {
							ToastUtils.showToastById(this@ShareDeviceActivity, R.string.net_error, Toast.LENGTH_LONG)
						}
					} else {
						// A non-zero outer resultCode is reported the same way as a network
						// failure.
						ToastUtils.showToastById(this@ShareDeviceActivity, R.string.net_error, Toast.LENGTH_LONG)
					}
				}
			}
		})
	}

	private fun onEmailClick(activity: ShareDeviceActivity, v: View) {
		val intent = Intent(this@ShareDeviceActivity, ShareDeviceByEmail::class.java)
		intent.putExtra("DEVICE_EXTRA", activity.device)
		activity.startActivity(intent)
	}

	private fun onBackClick(activity: ShareDeviceActivity, v: View) {
		activity.finish()
	}

	/**
	 * Grows top_views from 0 to 220 dp over 200 ms, then hides transfer_views and checks every
	 * row. btn_right is hidden as soon as the animation starts, and nothing in this class shows it
	 * again.
	 */
	private fun onTransferViewsToggle(activity: ShareDeviceActivity, v: View) {
		val animator = ValueAnimator.ofInt(0, ScreenUtils.dpToPx(activity, 220f))
		animator.addUpdateListener { animation -> activity.onToggleAnimationUpdate(activity, animation) }
		animator.addListener(object : Animator.AnimatorListener {
			override fun onAnimationStart(animation: Animator) {}

			override fun onAnimationEnd(animation: Animator) {
				activity.findViewById<RelativeLayout>(DoorbellR.id.transfer_views).visibility = View.GONE
				activity.setAllChecked(true)
			}

			override fun onAnimationCancel(animation: Animator) {}

			override fun onAnimationRepeat(animation: Animator) {}
		})
		animator.duration = 200
		animator.start()
		activity.findViewById<Button>(DoorbellR.id.btn_right).visibility = View.GONE
	}

	private fun onToggleAnimationUpdate(activity: ShareDeviceActivity, animation: ValueAnimator) {
		// ofInt yields Int values, so the cast holds. Assigning layoutParams back is what makes
		// the view lay out with the new height.
		val animatedValue = animation.animatedValue as Int
		activity.layoutParams.height = animatedValue
		activity.findViewById<RelativeLayout>(DoorbellR.id.top_views).layoutParams = activity.layoutParams
	}

	/**
	 * Sets every row's check state and redraws the list. The toggle animation calls it with true
	 * when it ends.
	 */
	fun setAllChecked(isCheck: Boolean) {
		for (item in emailList) {
			item.isCheck = isCheck
		}
		shareEmailListAdapter.notifyDataSetChanged()
	}

	/**
	 * Passes the current list, including each entry's check state, as EXTRA_SHARE_EMAIL_LIST.
	 */
	private fun onTransferClick(activity: ShareDeviceActivity, v: View) {
		val intent = Intent(this@ShareDeviceActivity, TransferDeviceActivity::class.java)
		intent.putExtra("DEVICE_EXTRA", activity.device)
		intent.putExtra("EXTRA_SHARE_EMAIL_LIST", activity.emailList)
		activity.startActivity(intent)
	}

	private fun onTransferConfirm(activity: ShareDeviceActivity, v: View) {
		val emails = activity.findViewById<EditText>(DoorbellR.id.transfer_et).text.toString().trim()
		if (!TextUtils.isEmpty(emails)) {
			if (AppUtils.isValidEmail(emails)) {
				val owner = PreferenceUtils.getString(activity, "login_username", "")
				if (!TextUtils.isEmpty(owner) && emails.equals(owner, ignoreCase = true)) {
					ToastUtils.showToastById(activity, R.string.param_share_owned, Toast.LENGTH_LONG)
				} else {
					ProgressDialogs.show(activity, R.string.loading)
					activity.transferDevice(emails)
				}
			} else {
				ToastUtils.showToastById(activity, R.string.account_illegal, Toast.LENGTH_LONG)
			}
		} else {
			ToastUtils.showToastById(activity, R.string.account_input_accout, Toast.LENGTH_LONG)
		}
	}

	/**
	 * With true, the title reads delete:<email> and OK deletes that share. With false, the title
	 * uses param_transfer_to and OK transfers the device to that email. Cancel only closes the
	 * dialog.
	 */
	private fun showTransferDialog(isShareOrTransfer: Boolean, content: String) {
		val dialog = AlertDialog.Builder(this@ShareDeviceActivity).create()
		val title = if (isShareOrTransfer) {
			resources.getString(R.string.delete) + ":" + content
		} else {
			resources.getString(R.string.param_transfer_to) + ":" + content
		}
		dialog.setTitle(title)
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK))
		{ _, _ -> onTransferDialogOk(this@ShareDeviceActivity,isShareOrTransfer ,content) }

		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel))
		{ _, _ -> dismissDialog(dialog) }

		dialog.show()
	}

	private fun dismissDialog(dialog: AlertDialog) {
		dialog.dismiss()
	}

	/**
	 * The spinner is shown before either request starts, and that request's callback dismisses it.
	 */
	private fun onTransferDialogOk(activity: ShareDeviceActivity, isShareOrTransfer: Boolean, content: String) {
		ProgressDialogs.show(activity, R.string.loading)
		if (isShareOrTransfer) {
			activity.shareToEmails(content)
		} else {
			activity.transferDevice(content)
		}
	}

	/**
	 * Success broadcasts transferDeviceAction and shows a toast, but this screen stays open. Any
	 * non-zero code shows net_error.
	 */
	private fun transferDevice(email: String) {
		ServerApi.getInstance().transferByEmail(this@ShareDeviceActivity, device.sn, email, object : ValueListener {
			override fun onChange(resultCode: Int, content: Any?) {
				runOnUiThread {
					ProgressDialogs.dismiss()
					if (resultCode == 0) {
						sendBroadcast(Intent(DoorbellApplication.transferDeviceAction))
						ToastUtils.showToastById(this@ShareDeviceActivity, R.string.param_transfer_succ,Toast.LENGTH_LONG)

					} else {
						ToastUtils.showToastById(this@ShareDeviceActivity, R.string.net_error, Toast.LENGTH_LONG)
					}
				}
			}
		})
	}
}

/*
 * Shows the add-device screen as a two-pane menu: device groups as tabs on the left, and a
 * three-column grid of that group's device types on the right, loaded from the server as JSON.
 * Tapping a tab filters the full child list down to that group, and tapping a device opens
 * AddDeviceOpenNewWiFi with the chosen ChildNote. Both scan buttons start ScanQRCode, and a valid
 * qrkey from its result is sent to the server, with the outcome shown in a dialog. mLeftData,
 * mRightData and mRightAllData are shared between the parser and both click handlers, and
 * mRightData always holds a filtered subset of mRightAllData.
 */
package com.dravivia.garmelix.activity

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.garmelix.R
import com.dravivia.garmelix.bean.ChildNote
import com.dravivia.garmelix.sth.BaseActivity
import com.dravivia.garmelix.sth.DensityUtils
import com.dravivia.garmelix.sth.PermissionUtil
import com.dravivia.garmelix.widget.CenterLayoutManager
import com.dravivia.garmelix.widget.EUtils
import com.dravivia.garmelix.widget.LoadingMediaDataDialog
import com.dravivia.onlinehelp.net.RequestCallBack
import com.dravivia.onlinehelp.net.RequestManager
import com.google.zxing.integration.android.IntentIntegrator
import com.ellelin.meituandemo.bean.MenuChildBean
import com.ellelin.meituandemo.bean.MenuTabBean
import com.ellelin.meituandemo.ui.store.adapter.MenuLeftAdapter
import com.ellelin.meituandemo.ui.store.adapter.MenuRightAdapter

import java.io.Serializable
import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AddDevicesMenu : BaseActivity() {

  /**
   * Set to true when a tab is clicked.
   */
  private var isScroll = false

  /**
   * One MenuTabBean per group object in the server's content array, in server order; the index
   * here is the tab position used by the click handlers.
   */
  private val mLeftData: MutableList<MenuTabBean> = ArrayList()
  /**
   * The children of the currently selected group only; the right adapter is built on this list, so
   * it is cleared and refilled in place rather than replaced.
   */
  private val mRightData: MutableList<MenuChildBean> = ArrayList()
  /**
   * Every child of every group, including padding cells, each tagged with its group name; used as
   * the source when a tab is filtered.
   */
  private val mRightAllData: MutableList<MenuChildBean> = ArrayList()

  private lateinit var mLeftAdapter: MenuLeftAdapter
  private lateinit var mLeftLayoutManager: CenterLayoutManager
  private var mRvState: RecyclerView.State = RecyclerView.State()

  /**
   * Taken from the launching intent and forwarded unchanged to AddDeviceOpenNewWiFi.
   */
  var from_type:String = ""

  private fun titleBarSetting() {
    window.statusBarColor = Color.WHITE
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // A light-status-bar flag gives dark status icons, which stay readable on the white status bar
    // set just after.
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    titleBarSetting()
    setContentView(R.layout.fragment_shop_details_menu)
    findViewById<TextView>(R.id.activity_title).setText(R.string.add_device_type)
    findViewById<ImageButton>(R.id.btn_right).visibility = View.VISIBLE
    findViewById<ImageButton>(R.id.btn_left).visibility = View.VISIBLE

    findViewById<ImageButton>(R.id.btn_right).setImageDrawable(getDrawable(R.mipmap.devices_add_v_scan_blue))
    findViewById<Toolbar>(R.id.my_toolbar).setBackgroundColor(resources.getColor(R.color.white_color))
    // Resizes the right scan button to a 32dp square with a 15dp right margin; the changed params
    // only take effect once they are assigned back to the view.
    val params = findViewById<ImageButton>(R.id.btn_right).layoutParams as RelativeLayout.LayoutParams
    params.height = DensityUtils.dip2px(this, 32f)
    params.width = DensityUtils.dip2px(this, 32f)
    params.rightMargin = DensityUtils.dip2px(this, 15f)

    findViewById<ImageButton>(R.id.btn_right).layoutParams = params

    // toString on a missing extra yields the text "null" rather than a Kotlin null.
    from_type = intent.getStringExtra(DoorbellApplication.AP_MODE_FROM_TYPE).toString()
    findViewById<ImageButton>(R.id.btn_left).setOnClickListener { finish() }

    findViewById<ImageButton>(R.id.btn_right).setOnClickListener {
      devicesAddShareByScan()
    }

    findViewById<ImageButton>(R.id.btn_left_scan).setOnClickListener {
      devicesAddShareByScan()
    }


    mLeftAdapter = MenuLeftAdapter(mLeftData)
    mLeftLayoutManager = CenterLayoutManager(this)
    findViewById<RecyclerView>(R.id.rv_left).layoutManager = mLeftLayoutManager
    findViewById<RecyclerView>(R.id.rv_left).adapter = mLeftAdapter

    val mRightAdapter = MenuRightAdapter(mRightData)
    // Three columns here match the padding in parserJsonGetAllDevices, which fills the child list
    // to a multiple of 3.
    findViewById<RecyclerView>(R.id.rv_right).layoutManager = GridLayoutManager(this@AddDevicesMenu, 3, RecyclerView.VERTICAL, false)
    findViewById<RecyclerView>(R.id.rv_right).adapter = mRightAdapter

    mLeftAdapter.setCallback(object : MenuLeftAdapter.Callback {
      // Rebuilds mRightData by keeping only the children of mRightAllData whose groupName equals
      // the clicked tab's groupName, then refreshes both lists and the group title.
      override fun onClickItem(position: Int) {
        isScroll = true
        mRightData.clear()
        var i = 0
        val size = mRightAllData.size
        if (size > 0) {
          do {
            if (mLeftData.get(position).groupName == mRightAllData.get(i).groupName) {
              mRightData.add(mRightAllData.get(i))
            }

            mLeftAdapter.currentPosition = position
            runOnUiThread {
              // Move the group title down to line up with the selected tab
              var top = 0
              // Each step is 52dp per tab, with extra offsets for tabs 2 and 3: for position 2 the
              // margin is 52*2+36 = 140dp, and for position 4 it is 52*4 = 208dp, each converted
              // to pixels.
              when (position) {
                0 -> top = 0
                1 -> top = DensityUtils.dip2px(this@AddDevicesMenu, 52f) * position
                2 -> top = DensityUtils.dip2px(this@AddDevicesMenu, 52f) * position + DensityUtils.dip2px(this@AddDevicesMenu, 36f)
                3 -> top = DensityUtils.dip2px(this@AddDevicesMenu, 52f) * position + DensityUtils.dip2px(this@AddDevicesMenu, 70f)
                else -> top = DensityUtils.dip2px(this@AddDevicesMenu, 52f) * position
              }
              val params = findViewById<LinearLayout>(R.id.right_layout).layoutParams as LinearLayout.LayoutParams
              params.topMargin = top
              findViewById<LinearLayout>(R.id.right_layout).layoutParams = params

              findViewById<TextView>(R.id.tv_group_name).text = EUtils.getTitleName(this@AddDevicesMenu, mLeftData.get(position).groupName)

              findViewById<RecyclerView>(R.id.rv_left).adapter?.notifyDataSetChanged()
              findViewById<RecyclerView>(R.id.rv_right).adapter?.notifyDataSetChanged()
            }
            i++
          } while (i < size)
        }
      }

    })

    mRightAdapter.setOnItemClick(object : MenuRightAdapter.ClickDeviceCallBack {
      override fun clickCallBack(position: Int) {
        // Position indexes the filtered mRightData, not mRightAllData.
        val childBean = mRightData.get(position)
        // Children whose group name contains "Sport" do nothing when tapped.
        if(!childBean.groupName.contains("Sport")) {
          val childNote = childBean.childNote
          // Tabs 0 and 1 map to type 0 and every later tab to type 1; for example, tab 3 sends 1.
          val currentPosition = if (mLeftAdapter.currentPosition > 1) 1 else 0
          if (childNote.isBluetooth == 1) {
            val intent = Intent(this@AddDevicesMenu, AddDeviceOpenNewWiFi::class.java)
            intent.putExtra(DoorbellApplication.AP_MODE_FROM_TYPE, from_type)
            intent.putExtra(DoorbellApplication.ADD_DEVICE_TYPE, currentPosition)
            intent.putExtra("CHILDNOTE_EXTRA", childNote as Serializable)
            startActivity(intent)
          } else {
            val intent = Intent(this@AddDevicesMenu, AddDeviceOpenNewWiFi::class.java)
            intent.putExtra(DoorbellApplication.AP_MODE_FROM_TYPE, from_type)
            intent.putExtra(DoorbellApplication.ADD_DEVICE_TYPE, currentPosition)
            intent.putExtra("CHILDNOTE_EXTRA", childNote as Serializable)
            startActivity(intent)
          }
        }
      }

    })

    getServiceAllDevices()

  }

  /**
   * Shows a loading dialog, fetches the device catalogue and parses it. Any parse exception is
   * swallowed, and the dialog is closed on every callback, including when data is null.
   */
  private fun getServiceAllDevices() {
    LoadingMediaDataDialog.showProgressDialog(
      this,
      R.string.loading
    )
    RequestManager.getInstance().getAllDevicesFromServer(
      this,
      object :
        RequestCallBack {
        override fun onResult(result: Int, data: Any?) {
          if (null != data) {
            try {
              parserJsonGetAllDevices(data as JSONObject)
            } catch (e: Exception) {
            }
          }
          LoadingMediaDataDialog.closeProgressDialog()
        }
      })
  }

  /**
   * Expects an object whose content array holds groups, each with name, selected_img, default_img
   * and an optional child_note array. Groups become tabs and children become MenuChildBeans tagged
   * with the group name; afterwards the first group is shown. All exceptions are swallowed, so a
   * malformed entry stops parsing with whatever was already added.
   */
  private fun parserJsonGetAllDevices(jsonObject: JSONObject?) {
    try {
      if (null != jsonObject) {
        if (jsonObject.has("content")) {
          val jsonArray: JSONArray? = jsonObject.getJSONArray("content")
          jsonArray?.let { array ->
            if (array.length() > 0) {
              // name is declared outside the group loop, so a group without a name key reuses the
              // previous group's name.
              var name = ""
              var selected_img: String? = null
              var default_img: String? = null
              // After the child loop this still holds the group's last ChildNote, which the
              // padding cells below reuse.
              var childNote = ChildNote()
              for (i in 0..array.length() - 1) {
                val obj = array.get(i) as JSONObject
                if (obj.has("name")) {
                  name = obj.get("name").toString()
                }
                selected_img = if (obj.has("selected_img")) {
                  obj.get("selected_img").toString()
                } else {
                  ""
                }

                default_img = if (obj.has("default_img")) {
                  obj.get("default_img").toString()
                } else {
                  ""
                }
                mLeftData.add(MenuTabBean(name, selected_img, default_img))

                if (obj.has("child_note")) {
                  val jsonArrayChildNote: JSONArray? = obj.getJSONArray("child_note")
                  jsonArrayChildNote?.let { array ->
                    if (array.length() > 0) {
                      // These holders are reset for each child, so a child missing a key gets
                      // the default value rather than the previous child's.
                      for (childIndex in 0..array.length() - 1) {
                        var name1 = ""
                        var menu_img = ""
                        var static_img = ""
                        var gif_img = ""
                        var is_bluetooth = 0
                        var is_reset = 0
                        var is_redled_display = 1
                        childNote = ChildNote()
                        val objChildNote = array.get(childIndex) as JSONObject
                        if (objChildNote.has("name")) {
                          name1 = objChildNote.get("name").toString()
                          childNote.name = name1
                        }
                        if (objChildNote.has("menu_img")) {
                          menu_img = objChildNote.get("menu_img").toString()
                          childNote.menuImg = menu_img
                        }
                        if (objChildNote.has("static_img")) {
                          static_img = objChildNote.get("static_img").toString()
                          childNote.staticImg = static_img
                        }
                        if (objChildNote.has("gif_img")) {
                          gif_img = objChildNote.get("gif_img").toString()
                          childNote.gifImg = gif_img
                        }
                        if (objChildNote.has("bluetooth")) {
                          // getInt throws JSONException when the value is not a number, which ends
                          // parsing through the outer catch.
                          is_bluetooth = objChildNote.getInt("bluetooth")
                          childNote.isBluetooth = is_bluetooth
                        }
                        if (objChildNote.has("is_reset")) {
                          is_reset = objChildNote.getInt("is_reset")
                          childNote.isReset = is_reset
                        }
                        if (objChildNote.has("is_redled_display")) {
                          is_redled_display = objChildNote.getInt("is_redled_display")
                          childNote.isRedledDisplay = is_redled_display
                        }
                        mRightAllData.add(
                          MenuChildBean(name, name1, menu_img, static_img, gif_img, is_bluetooth, is_reset, is_redled_display, childNote)
                        )

                      }
                      // Pad with empty cells so the 3-column grid rows stay complete
                      if (mRightAllData.size % 3 != 0) {
                        // Padding works on the cumulative size of mRightAllData, not the group's
                        // own count. Example: at size 7, one cell brings it to 8 and another to 9,
                        // then 9 % 3 == 0 stops it. Padded cells carry the group name, empty text
                        // and images, and the last ChildNote.
                        var j = 0
                        do {
                          j++
                          mRightAllData.add(
                            MenuChildBean(name, "", "", "", "", 0, 0, 1, childNote)
                          )
                        } while (!(mRightAllData.size % 3 == 0) && !(j >= 3))
                      }
                    }
                  }
                }
              }

              // Selects tab 0 by default, using the same filter as a tab click.
              if (mRightAllData.size > 0) {
                if (mLeftData.size > 0) {
                  mRightData.clear()
                  var i = 0
                  val size = mRightAllData.size
                  if (size > 0) {
                    do {
                      if (mLeftData.get(0).groupName == mRightAllData.get(i).groupName) {
                        mRightData.add(mRightAllData.get(i))
                      }
                      i++
                    } while (i < size)
                  }
                  runOnUiThread {
                    findViewById<TextView>(R.id.tv_group_name).text = EUtils.getTitleName(this@AddDevicesMenu, mLeftData.get(0).groupName)

                    findViewById<RecyclerView>(R.id.rv_left).adapter?.notifyDataSetChanged()
                    findViewById<RecyclerView>(R.id.rv_right).adapter?.notifyDataSetChanged()

                  }
                }
              }
            }
          }
        }
      }
    } catch (e: Exception) {
    }
  }

  /**
   * When checkOnePermission returns true, a toast is shown and the camera permission is requested
   * without scanning; otherwise ScanQRCode starts. Its request code must match the one checked in
   * onActivityResult.
   */
  fun devicesAddShareByScan() {
    if (PermissionUtil.checkOnePermission(this, Manifest.permission.CAMERA)) {
      Toast.makeText(this, R.string.scan_authority, Toast.LENGTH_LONG).show()
      PermissionUtil.requestOnePermission(this, Manifest.permission.CAMERA)
    } else {
      startActivityForResult(Intent(this, ScanQRCode::class.java), 49374)
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (requestCode == 49374 && data != null) {
      // A REQ_CODE_FOR_PHOTO_EXTRA extra takes priority. Otherwise the result is decoded by
      // IntentIntegrator, and any failure there gives an empty string.
      val qrCodeData = if (data.hasExtra(ScanQRCode.REQ_CODE_FOR_PHOTO_EXTRA)) {
        data.getStringExtra(ScanQRCode.REQ_CODE_FOR_PHOTO_EXTRA)
      } else {
        var decodedData = ""
        try {
          val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
          decodedData = result?.contents ?: ""
        } catch (e: Exception) {

        }
        decodedData
      }
      // An empty result shows a generic error toast.
      if (TextUtils.isEmpty(qrCodeData)) {
        Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show()
      } else {
        try {
          // Payload must be JSON with a qrkey field. Text that is not JSON shows the invalid-QR
          // toast, and JSON without qrkey shows nothing.
          val json = JSONObject(qrCodeData)
          if (json.has("qrkey")) {
            val qrKey = json.getString("qrkey")
            // Only keys of 1 to 64 characters are sent to the server.
            if (!TextUtils.isEmpty(qrKey) && qrKey.length <= 64) {
              addDeviceFromScanQRCode(qrKey)
            } else {
              runOnUiThread {
                Toast.makeText(this, R.string.scan_invalid_qr, Toast.LENGTH_LONG).show()
              }
            }
          }
        } catch (e: JSONException) {
          e.printStackTrace()
          Toast.makeText(this, R.string.scan_invalid_qr, Toast.LENGTH_LONG).show()
        }

      }
    }
  }

  /**
   * Sends the key to the server and turns the reply into a message. The message stays net_error
   * unless result is 0 and the body holds a resultCode. Codes other than those listed, and JSON
   * errors, also end as net_error.
   */
  private fun addDeviceFromScanQRCode(qrKey: String) {
    RequestManager.getInstance().addDeviceFromScanQRCode(this, qrKey, object : RequestCallBack {
      override fun onResult(result: Int, data: Any?) {
        runOnUiThread {
          var id = R.string.net_error
          if (result == 0) {
            try {
              val jsonObject: JSONObject = data as JSONObject
              val resultCode = jsonObject.getInt("resultCode")
              id = when (resultCode) {
                0 -> {
                  // On success, the TO_UPDATE_DEVICES_LIST broadcast is sent before the dialog is
                  // shown.
                  sendBroadcast(Intent("TO_UPDATE_DEVICES_LIST"))
                  R.string.share_success
                }
                10031 -> {
                  R.string.param_share_owned
                }
                10006 -> {
                  // This code also broadcasts TO_RELOGIN_ACTION and shows the network-error
                  // message.
                  sendBroadcast(Intent().setAction("TO_RELOGIN_ACTION"))
                  R.string.net_error
                }
                10082 -> {
                  R.string.qrcode_used
                }
                else -> {
                  R.string.net_error
                }
              }

            } catch (e: JSONException) {
              e.printStackTrace()
            }
          }
          showDialogForTips(id)
        }
      }
    })
  }

  /**
   * The dialog's title is the message. Pressing OK dismisses it, and after share_success it also
   * finishes this activity; it can be called from any thread because it posts to the UI thread.
   */
  private fun showDialogForTips(strID: Int) {
    runOnUiThread {
      val dialog = AlertDialog.Builder(this@AddDevicesMenu).create()
      dialog.setTitle(strID)
      dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK)) { dialog, which ->
        dialog.dismiss()
        if (R.string.share_success == strID) {
          finish()
        }
      }
      dialog.show()
    }
  }
}

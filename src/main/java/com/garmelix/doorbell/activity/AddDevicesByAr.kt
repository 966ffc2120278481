/*
 * Shows a two-pane picker of device types to add: a left list of groups and a right three-column
 * grid with the children of the selected group. Both panes are filled from the server reply that
 * loadDevices fetches. parseDeviceJson appends to groupList and childList and copies the first
 * group's children into selectedChildList. The adapters read these same list objects, so a refresh
 * only needs notifyDataSetChanged. Tapping a group rebuilds selectedChildList, and tapping a child
 * starts AddDeviceOpenNewWiFi with the device id, a group position and that child's ChildNote. A
 * scan button opens ScanQRCode, and onActivityResult takes a qrkey from the scanned JSON and sends
 * it through sendShareRequest, whose outcome is shown in a dialog.
 */
package com.garmelix.doorbell.activity

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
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
import app.api.ServerApi
import app.api.ValueListener
import app.util.ActivityStack
import app.util.BaseActivity
import app.util.PermissionUtils
import app.util.ScreenUtils
import com.dravivia.garmelix.R
import com.google.zxing.integration.android.IntentIntegrator
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.R.id
import com.garmelix.doorbell.bean.ChildNote
import com.garmelix.doorbell.widget.CenterLayoutManager
import com.garmelix.doorbell.widget.LoadingHelper
import com.garmelix.doorbell.widget.ToastUtils
import org.json.JSONException
import org.json.JSONObject
import shop.adapter.LeftMenuAdapter
import shop.adapter.RightMenuAdapter
import model.ChildItem
import model.GroupItem

class AddDevicesByAr : BaseActivity() {
    /**
     * Lookup cache for findCachedView, keyed by view id. It fills lazily and is never cleared, so
     * it keeps the views for the life of the activity.
     */
    val cachedViews: MutableMap<Int, View> = mutableMapOf()
    private lateinit var leftAdapter: LeftMenuAdapter
    private lateinit var leftLayoutManager: CenterLayoutManager
    private var groupSelected = false
    /**
     * These lists are shared with the adapters and with parseDeviceJson. groupList feeds
     * LeftMenuAdapter and selectedChildList feeds RightMenuAdapter. childList holds every child of
     * every group, plus blank padding items.
     */
    private val groupList: MutableList<GroupItem> = mutableListOf()
    private val selectedChildList: MutableList<ChildItem> = mutableListOf()
    private val childList: MutableList<ChildItem> = mutableListOf()
    /**
     * Set in onCreate from DEVICE_ID_EXTRA through toString, so a missing extra becomes the text
     * "null" rather than a Kotlin null. It is passed on unchanged to AddDeviceOpenNewWiFi.
     */
    var deviceId: String = ""
        private set
    private val recycledViewPool: RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool()

    /**
     * BleDataHandler posts the doorbell's Bluetooth setup states ("s:" and "p:" codes) here:
     * bleCheckWhat polls the link again a second later, the other codes report progress or the
     * reason the Wi-Fi setup failed; a reason is shown on the setup screen if it is on top.
     */
    val bleCheckHandler = Handler(Looper.getMainLooper())
    val wifiErrorHandler = Handler(Looper.getMainLooper()) { msg ->
        val reason = when (msg.what) {
            wifiPswIncorrectWhat -> R.string.incorrect_wifi_password
            wifiConnectFailWhat -> R.string.wifi_connection_failed
            wifiNameIncorrectWhat -> R.string.incorrect_wifi_name
            authErrorWhat -> R.string.authentication_error
            connectTimeoutWhat -> R.string.connection_timeout
            else -> 0
        }
        val screen = ActivityStack.getInstance().topActivity
        if (reason != 0 && screen is AddDeviceConfigBlutooth) screen.showRefusal(reason)
        true
    }
    val bleCheckWhat = 1
    val resetProgressWhat = 2
    val wifiRetryWhat = 3
    val wifiPswIncorrectWhat = 4
    val wifiConnectFailWhat = 5
    val wifiNameIncorrectWhat = 6
    val authErrorWhat = 7
    val connectTimeoutWhat = 8
    val registerStartWhat = 9

    /**
     * Drops the pending link poll and connect timeout once the doorbell has answered with a final
     * state, so no late timeout follows it.
     */
    fun clearTimeoutMessages() {
        bleCheckHandler.removeMessages(bleCheckWhat)
        wifiErrorHandler.removeMessages(connectTimeoutWhat)
    }

    /**
     * 设置状态栏为白色背景
     */
    private fun setStatusBarWhite() {
        val window = window
        window.statusBarColor = Color.WHITE
    }

    /**
     * 开启扫描二维码界面
     */
    fun devicesAddShareByScan() {
        // The branch depends on what lacksPermission returns: true shows the scan_authority toast
        // and requests CAMERA, and false starts the scanner.
        val isNeedSDCard = PermissionUtils.lacksPermission(this, Manifest.permission.CAMERA)
        if (isNeedSDCard) {
            ToastUtils.showToastById(this, R.string.scan_authority, Toast.LENGTH_LONG)
            PermissionUtils.requestPermission(this, Manifest.permission.CAMERA)
        } else {
            val intent = Intent(this@AddDevicesByAr, ScanQRCode::class.java)
            // Both scanner outcomes, a photoExtraKey string from ScanQRCode or a zxing result,
            // come back to onActivityResult under this request code.
            startActivityForResult(intent, IntentIntegrator.REQUEST_CODE)
        }
    }

    /**
     * 发送扫码后获取的二维码分享Key
     * @param qrKey key
     */
    private fun sendShareRequest(qrKey: String) {
        // The reply is moved onto the UI thread before any toast, broadcast or dialog is produced.
        ServerApi.getInstance().bindByQrCode(this, qrKey, object : ValueListener {
            override fun onChange(type: Int, data: Any?) {
                runOnUiThread {
                    // Defaults to net_error, so a non-zero type, a JSONException, or an unlisted
                    // resultCode all end in the net_error dialog. Code 10006 also keeps net_error
                    // while it broadcasts TO_RELOGIN_ACTION.
                    var showMsg = R.string.net_error
                    if (type == 0) {
                        try {
                            val json = data as JSONObject
                            val resultCode = json.getInt("resultCode")
                            when (resultCode) {
                                0 -> {
                                    showMsg = R.string.share_success
                                    // Receivers of TO_UPDATE_DEVICES_LIST can reload devices. The
                                    // share_success dialog then finishes this activity when OK is
                                    // pressed.
                                    sendBroadcast(Intent("TO_UPDATE_DEVICES_LIST"))
                                }

                                10006 -> sendBroadcast(Intent().setAction("TO_RELOGIN_ACTION"))
                                10082 -> showMsg = R.string.qrcode_used
                                10031 -> showMsg = R.string.param_share_owned
                                else -> {}
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                    showResultDialog(showMsg)
                }
            }
        })
    }

    /**
     * 加载设备类型列表
     */
    private fun loadDevices() {
        // The loading dialog is dismissed in the callback whatever happens, because any parse
        // exception is swallowed before that line. A null data leaves both panes empty.
        LoadingHelper.show(this, R.string.loading)
        ServerApi.getInstance().getProjectConfig(this, object : ValueListener {
            override fun onChange(type: Int, data: Any?) {
                try {
                    var json: JSONObject?
                    if (data != null) {
                        json = data as JSONObject
                        parseDeviceJson(json)
                    }
                } catch (_: Exception) {}
                LoadingHelper.dismissDialog()
            }
        })
    }

    /**
     * 解析返回的数据
     * @param json JSONObject
     */
    private fun parseDeviceJson(json: JSONObject?) {
        try {
            // Each element of content adds one GroupItem and, from its child_note array, one
            // ChildItem per child. Every ChildItem gets the group's name as its first argument.
            // The lists are only appended to, and onCreate is the only caller of the load.
            if (json != null && json.has("content") && json.getJSONArray("content") != null) {
                val jsonArrayContent = json.getJSONArray("content")
                if (jsonArrayContent != null && jsonArrayContent.length() > 0) {
                    // Replaced for every child. After the inner loop it still refers to the last
                    // child's note, which the blank padding items reuse.
                    var childNote = ChildNote()
                    // Declared outside the group loop, so a group without a name keeps the
                    // previous group's name.
                    var groupName = ""
                    for (i in 0 until jsonArrayContent.length()) {
                        val groupObj = jsonArrayContent[i] as JSONObject
                        if (groupObj.has("name")) groupName = groupObj["name"].toString()
                        groupList.add(
                            GroupItem(
                                groupName,
                                if (groupObj.has("selected_img")) groupObj["selected_img"].toString() else "",
                                if (groupObj.has("default_img")) groupObj["default_img"].toString() else ""
                            )
                        )

                        // 解析子项
                        if (groupObj.has("child_note")) {
                            val jsonArrayChildList = groupObj.getJSONArray("child_note")
                            if (jsonArrayChildList != null && jsonArrayChildList.length() > 0) {
                                for (j in 0 until jsonArrayChildList.length()) {
                                    // These locals are fresh for each child, so a child missing a
                                    // key gets the default, not the previous child's value.
                                    var name = ""
                                    var menuImg = ""
                                    var staticImg = ""
                                    var gifImg = ""
                                    // Values used when a child lacks the key: red LED display 1,
                                    // reset 0 and bluetooth 0.
                                    var isRedLedDisplay = 1
                                    var isReset = 0
                                    var isBluetooth = 0
                                    val childNoteObj = jsonArrayChildList[j] as JSONObject
                                    childNote = ChildNote()
                                    if (childNoteObj.has("name")) {
                                        name = childNoteObj["name"].toString()
                                        childNote.setName(name)
                                    }
                                    if (childNoteObj.has("menu_img")) {
                                        menuImg = childNoteObj["menu_img"].toString()
                                        childNote.setMenuImg(menuImg)
                                    }
                                    if (childNoteObj.has("static_img")) {
                                        staticImg = childNoteObj["static_img"].toString()
                                        childNote.setStaticImg(staticImg)
                                    }
                                    if (childNoteObj.has("gif_img")) {
                                        gifImg = childNoteObj["gif_img"].toString()
                                        childNote.setGifImg(gifImg)
                                    }
                                    if (childNoteObj.has("bluetooth")) {
                                        isBluetooth = childNoteObj.getInt("bluetooth")
                                        childNote.setIsBluetooth(isBluetooth)
                                    }
                                    if (childNoteObj.has("is_reset")) {
                                        isReset = childNoteObj.getInt("is_reset")
                                        childNote.setIsReset(isReset)
                                    }
                                    if (childNoteObj.has("is_redled_display")) {
                                        isRedLedDisplay = childNoteObj.getInt("is_redled_display")
                                        childNote.setIsRedledDisplay(isRedLedDisplay)
                                    }
                                    childList.add(
                                        ChildItem(
                                            groupName,
                                            name,
                                            menuImg,
                                            staticImg,
                                            gifImg,
                                            isBluetooth,
                                            isReset,
                                            isRedLedDisplay,
                                            childNote
                                        )
                                    )
                                }

                                // 不足三个补空
                                if (childList.size % 3 != 0) {
                                    for (j in 0..2) {
                                        childList.add(
                                            ChildItem(
                                                groupName,
                                                "",
                                                "",
                                                "",
                                                "",
                                                0,
                                                0,
                                                1,
                                                childNote
                                            )
                                        )
                                        if (childList.size % 3 == 0) {
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Shows the first group by default. Its children are copied into
                    // selectedChildList, and the title and both lists are refreshed on the UI
                    // thread.
                    if (childList != null && childList.size > 0 && groupList != null && groupList.size > 0) {
                        selectedChildList.clear()
                        for (i in childList.indices) {
                            if (groupList[0].type == childList[i].type) {
                                selectedChildList.add(childList[i])
                            }
                        }
                        runOnUiThread {
                            (findCachedView(id.tv_group_name) as TextView).text =
                                ToastUtils.getDeviceTypeName(this, groupList[0].type)
                            (findCachedView(id.rv_left) as RecyclerView).adapter?.notifyDataSetChanged()
                            (findCachedView(id.rv_right) as RecyclerView).adapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * 显示分享结果dialog
     * @param msgId 提示语ID
     */
    private fun showResultDialog(msgId: Int) {
        // Title-only dialog. OK dismisses it, and for share_success it also finishes the activity.
        runOnUiThread {
            val dialog = AlertDialog.Builder(this@AddDevicesByAr).create()
            dialog.setTitle(msgId)
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK)) { _, _ ->
                dialog.dismiss()
                if (R.string.share_success == msgId) {
                    finish()
                }
            }
            dialog.show()
        }
    }

    /**
     * Two result shapes are accepted: a string under ScanQRCode.photoExtraKey, or a zxing result
     * parsed by IntentIntegrator. A null intent is ignored, and an empty result shows the error
     * toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            if (data == null) return
            var result: String? = ""
            if (data.hasExtra(ScanQRCode.photoExtraKey)) {
                result = data.getStringExtra(ScanQRCode.photoExtraKey)
            } else {
                try { // zxing scan
                    val scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
                    result = scanResult?.contents ?: ""
                } catch (_: Exception) {
                }
            }
            if (TextUtils.isEmpty(result)) {
                ToastUtils.showToastById(this, R.string.error, Toast.LENGTH_LONG)
                return
            }

            // The scanned text must be JSON with a qrkey field. A non-empty key of up to 64
            // characters is sent. A 65-character or empty key, or text that is not JSON, shows
            // scan_invalid_qr. JSON without a qrkey gives no visible response.
            try { // 二维码返回key
                val json = JSONObject(result!!)
                if (json.has("qrkey")) {
                    val qrKey = json.getString("qrkey")
                    if (!TextUtils.isEmpty(qrKey) && qrKey.length <= 64) {
                        sendShareRequest(qrKey)
                    } else {
                        runOnUiThread { ToastUtils.showToastById(this, R.string.scan_invalid_qr, Toast.LENGTH_LONG) }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                ToastUtils.showToastById(this, R.string.scan_invalid_qr, Toast.LENGTH_LONG)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        current = this
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // The white status bar goes with the SYSTEM_UI_FLAG_LIGHT_STATUS_BAR set just above, which
        // draws dark status bar icons.
        setStatusBarWhite()
        setContentView(R.layout.fragment_shop_details_menu)

        (findCachedView(id.activity_title) as TextView).setText(R.string.add_device_type)
        (findCachedView(id.btn_right) as ImageButton).visibility = View.VISIBLE
        (findCachedView(id.btn_left) as ImageButton).visibility = View.VISIBLE
        (findCachedView(id.btn_right) as ImageButton).setImageDrawable(getDrawable(R.mipmap.devices_add_v_scan_blue))
        (findCachedView(id.my_toolbar) as Toolbar).setBackgroundColor(resources.getColor(R.color.white_color))
        // Sizes the scan button to 32 by 32 dp with a 15 dp right margin. The cast requires the
        // button's parent to be a RelativeLayout.
        val scanButtonParams = (findCachedView(id.btn_right) as ImageButton).layoutParams as RelativeLayout.LayoutParams
        scanButtonParams.height = ScreenUtils.dpToPx(this, 32f)
        scanButtonParams.width = ScreenUtils.dpToPx(this, 32f)
        scanButtonParams.rightMargin = ScreenUtils.dpToPx(this, 15f)
        (findCachedView(id.btn_right) as ImageButton).layoutParams = scanButtonParams
        deviceId = intent.getStringExtra(DoorbellApplication.DEVICE_ID_EXTRA).toString()

        (findCachedView(id.btn_left) as ImageButton).setOnClickListener { finish() }
        (findCachedView(id.btn_right) as ImageButton).setOnClickListener { devicesAddShareByScan() }
        (findCachedView(id.btn_left_scan) as ImageButton).setOnClickListener { devicesAddShareByScan() }

        // left menu
        leftAdapter = LeftMenuAdapter(groupList)
        // The adapters wrap the same list objects that parseDeviceJson and the click handlers
        // mutate, so they must exist before loadDevices runs.
        leftLayoutManager = CenterLayoutManager(this)
        (findCachedView(id.rv_left) as RecyclerView).layoutManager = leftLayoutManager
        (findCachedView(id.rv_left) as RecyclerView).adapter = leftAdapter

        // right menu
        val rightAdapter = RightMenuAdapter(selectedChildList)
        (findCachedView(id.rv_right) as RecyclerView).layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        (findCachedView(id.rv_right) as RecyclerView).adapter = rightAdapter

        // Rebuilds selectedChildList from childList for the tapped group and marks that position
        // in the left adapter. Then, on the UI thread, it shifts the right pane, updates the title
        // and refreshes both lists.
        leftAdapter.setOnItemClickListener(object : LeftMenuAdapter.LeftMenuItemListener {
            override fun onItemSelected(pos: Int) {
                groupSelected = true
                selectedChildList.clear()
                for (i in childList.indices) {
                    if (groupList[pos].type == childList[i].type) {
                        selectedChildList.add(childList[i])
                    }
                    leftAdapter.selectedPosition = pos
                    // 调整右侧列表对齐
                    runOnUiThread {
                        // The right pane's top margin is 52 dp per position, plus 36 dp at
                        // position 2 or 70 dp at position 3. Position 3 gives dpToPx(52)*3 +
                        // dpToPx(70), about 226 dp.
                        var offset = ScreenUtils.dpToPx(this@AddDevicesByAr, 52f) * pos
                        when (pos) {
                            2 -> offset += ScreenUtils.dpToPx(this@AddDevicesByAr, 36f)
                            3 -> offset += ScreenUtils.dpToPx(this@AddDevicesByAr, 70f)
                        }
                        // The cast requires right_layout's parent to be a LinearLayout.
                        val rightParam = (findCachedView(id.right_layout) as LinearLayout).layoutParams as LinearLayout.LayoutParams
                        rightParam.topMargin = offset
                        (findCachedView(id.right_layout) as LinearLayout).layoutParams = rightParam
                        // 更改标题
                        (findCachedView(id.tv_group_name) as TextView).text = ToastUtils.getDeviceTypeName(this@AddDevicesByAr, groupList[pos].type)
                        // 列表刷新
                        (findCachedView(id.rv_left) as RecyclerView).adapter?.notifyDataSetChanged()
                        (findCachedView(id.rv_right) as RecyclerView).adapter?.notifyDataSetChanged()
                    }
                }
            }
        })
        rightAdapter.setOnItemClickListener(object : RightMenuAdapter.RightMenuItemListener {
            override fun onItemSelected(pos: Int) {
                // Items whose type contains "Sport" do nothing when tapped.
                val item: ChildItem = selectedChildList[pos]
                if (!item.type.contains("Sport")) {
                    val childNote = item.note
                    // Collapses the left selection: positions 0 and 1 give 0, and anything above 1
                    // gives 1.
                    val groupPosition = if (leftAdapter.selectedPosition > 1) 1 else 0
                    // Both branches build the same intent, so the bluetooth flag does not change
                    // the target screen here.
                    if (childNote.getIsBluetooth() == 1) { // 蓝牙配网支持
                        val intent = Intent(this@AddDevicesByAr, AddDeviceOpenNewWiFi::class.java)
                        intent.putExtra(DoorbellApplication.DEVICE_ID_EXTRA, deviceId)
                        intent.putExtra(DoorbellApplication.GROUP_POSITION_EXTRA, groupPosition)
                        // putExtra takes the ChildNote directly, which requires ChildNote to be
                        // Serializable or Parcelable.
                        intent.putExtra("CHILDNOTE_EXTRA", childNote)
                        this@AddDevicesByAr.startActivity(intent)
                    } else {
                        val intent = Intent(this@AddDevicesByAr, AddDeviceOpenNewWiFi::class.java)
                        intent.putExtra(DoorbellApplication.DEVICE_ID_EXTRA, deviceId)
                        intent.putExtra(DoorbellApplication.GROUP_POSITION_EXTRA, groupPosition)
                        intent.putExtra("CHILDNOTE_EXTRA", childNote)
                        this@AddDevicesByAr.startActivity(intent)
                    }
                }
            }
        })
        // Runs last, so the adapters and listeners are in place when parseDeviceJson first
        // refreshes them.
        loadDevices()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (current === this) current = null
    }

    companion object {
        /** The open menu, which the Bluetooth setup screen hands to BleDataHandler for the doorbell's states. */
        @JvmField
        var current: AddDevicesByAr? = null
    }

    /**
     * Returns the cached view, or looks it up once with findViewById. A missing id returns null
     * and is not cached, so it is searched again each time, and the callers' casts throw on that
     * null.
     */
    fun findCachedView(viewId: Int): View? {
        val cache = cachedViews
        var view = cache[viewId]
        if (view == null) {
            view = findViewById<View>(viewId)
            if (view != null) {
                cache[viewId] = view
            }
        }
        return view
    }
}

/*
 * Shows a two-pane catalogue of device types loaded from the server, with groups in a left list
 * and their children in a right three-column grid, and opens the add-device flow for the chosen
 * type. Both panes read from two lists that the parser fills once, and each right item carries its
 * group's name, which links it to a left tab. Tapping a tab scrolls the grid to that group's first
 * item and raises isScroll for 200 ms, so the grid's scroll listener does not move the selection
 * back while the grid moves. Otherwise scrolling the grid selects the tab of the last visible
 * item. The scan buttons start a QR scanner, and a valid qrkey from its result is sent to the
 * server, with a dialog showing the outcome.
 */
package com.dravivia.garmelix.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.garmelix.R
import com.dravivia.garmelix.bean.ChildNote
import com.dravivia.garmelix.sth.BaseActivity
import com.dravivia.garmelix.sth.DensityUtils
import com.dravivia.garmelix.sth.LogUtil
import com.dravivia.garmelix.sth.PermissionUtil
import com.dravivia.garmelix.widget.CenterLayoutManager
import com.dravivia.garmelix.widget.EUtils
import com.dravivia.garmelix.widget.LoadingMediaDataDialog
import com.dravivia.onlinehelp.net.RequestCallBack
import com.dravivia.onlinehelp.net.RequestManager
import com.google.zxing.integration.android.IntentIntegrator
import com.ellelin.meituan_detail.ui.shop.adapter.FloatDecoration
import com.ellelin.meituandemo.bean.MenuChildBean
import com.ellelin.meituandemo.bean.MenuTabBean
import com.ellelin.meituandemo.ui.store.adapter.MenuLeftAdapter
import com.ellelin.meituandemo.ui.store.adapter.MenuRightAdapter
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

/**
 * Left positions index mLeftData and right positions index mRightData, and the two lists are
 * related only through equal groupName strings.
 */
class AddDevicesMenuOld : BaseActivity() {
    /**
     * Assigned in onCreate before any callback that reads it is registered.
     */
    private lateinit var mLeftAdapter: MenuLeftAdapter
    private lateinit var mLeftLayoutManager: CenterLayoutManager
    /**
     * One tab per server group, in server order; a tab's index is both its left-list position and
     * the value used to derive the add-device type.
     */
    private val mLeftData = mutableListOf<MenuTabBean>()
    /**
     * Children of all groups in one flat list, each group contiguous and padded with filler
     * entries so the total size is a multiple of three and the next group starts on a new grid
     * row.
     */
    private val mRightData = mutableListOf<MenuChildBean>()

    private var isScroll = false //点击左侧分类引起右侧滚动期间为true，此时不根据右侧滚动更新左侧选中

    /**
     * One State object is reused for every smooth scroll of the left list.
     */
    private var mRvState = RecyclerView.State()

    /**
     * If the launching intent lacks the extra, toString() on null gives the text "null", and that
     * text is forwarded to the next screen.
     */
    var from_type = ""

    /**
     * The order matters: views and adapters are wired first, then the click and scroll callbacks,
     * then a posted height fix, and the server load comes last so its data lands in adapters that
     * already exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The light status bar flag makes the status bar icons dark.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.fragment_shop_details_menu)

        findViewById<TextView>(R.id.activity_title).setText(R.string.add_device_type)
        findViewById<ImageButton>(R.id.btn_right).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.btn_left).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.btn_right).setImageDrawable(getDrawable(R.mipmap.devices_add_v_scan_blue))

        // The cast requires the right button's parent to be a RelativeLayout; the button becomes a
        // 38 dp square with a 15 dp right margin.
        var params = findViewById<ImageButton>(R.id.btn_right).getLayoutParams() as RelativeLayout.LayoutParams
        params.height = DensityUtils.dip2px(this@AddDevicesMenuOld, 38.0f)
        params.width = DensityUtils.dip2px(this@AddDevicesMenuOld, 38.0f)
        params.rightMargin = DensityUtils.dip2px(this@AddDevicesMenuOld, 15.0f)
        findViewById<ImageButton>(R.id.btn_right).setLayoutParams(params)

        var mContext = this@AddDevicesMenuOld

        from_type = intent.getStringExtra(DoorbellApplication.AP_MODE_FROM_TYPE).toString()
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener {
            finish()
        }

        // Both scan buttons go through the same permission check and scanner launch.
        findViewById<ImageButton>(R.id.btn_right).setOnClickListener {
            devicesAddShareByScan()
        }

        findViewById<ImageButton>(R.id.btn_left_scan).setOnClickListener {
            devicesAddShareByScan()
        }

        // The adapters hold the same list instances that the parser later fills, so
        // notifyDataSetChanged is enough to show the loaded data.
        mLeftAdapter = MenuLeftAdapter(mLeftData)
        mLeftLayoutManager = CenterLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.rv_left).layoutManager = mLeftLayoutManager
        findViewById<RecyclerView>(R.id.rv_left).setAdapter(mLeftAdapter)

        val mRightAdapter = MenuRightAdapter(mRightData)
        // GridLayoutManager extends LinearLayoutManager, which is why the later casts to
        // LinearLayoutManager succeed.
        findViewById<RecyclerView>(R.id.rv_right).layoutManager = GridLayoutManager(mContext, 3, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_right).adapter = mRightAdapter

        mLeftAdapter.setCallback(object : MenuLeftAdapter.Callback {
            override fun onClickItem(position: Int) {
                // Raised before any scroll, so that onScrolled ignores the scroll that this click
                // causes.
                isScroll = true

                var mRightSize = 0
                val totalCount = mRightData.size
                if (totalCount > 0) {
                    //  因为右侧和左侧的数据类型有区别，所以判断那个位置等于这个值的时候，就获取它的位置。
                    run loop@{
                        // Finds the first right item of the tapped group; because a group's items
                        // are contiguous, that is its start. Example: group A has 2 children plus
                        // 1 filler, so tapping B finds i = 3.
                        for (i in 0..totalCount - 1) {
                            if (mLeftData[position].groupName == mRightData[i].groupName) {
                                // The heights are reset here too, in case the scrollView height
                                // has changed since the posted fix at startup.
                                if (findViewById<RecyclerView>(R.id.rv_right).layoutParams.height != findViewById<LinearLayout>(R.id.scrollView).height) { //重新设置左右列表的高度为scrollView的高度
                                    findViewById<RecyclerView>(R.id.rv_right).layoutParams.height = findViewById<LinearLayout>(R.id.scrollView).height
                                    findViewById<RecyclerView>(R.id.rv_left).layoutParams.height = findViewById<LinearLayout>(R.id.scrollView).height
                                    findViewById<RecyclerView>(R.id.rv_right).setLayoutParams(findViewById<RecyclerView>(R.id.rv_right).layoutParams)
                                    findViewById<RecyclerView>(R.id.rv_left).setLayoutParams(findViewById<RecyclerView>(R.id.rv_left).layoutParams)
                                }
                                mRightSize = i    //右侧列表中该分类第一个item的位置，将其滚动到顶部
                                val layoutManager = findViewById<RecyclerView>(R.id.rv_right).layoutManager as LinearLayoutManager
                                // An offset of 0 puts the group's first item at the top of the
                                // grid.
                                layoutManager.scrollToPositionWithOffset(mRightSize, 0)
                                // The selection changes only when a match is found, so a tab with
                                // no children leaves both panes as they were.
                                mLeftAdapter.setCurrentPosition(position)    //设置Select
                                mLeftAdapter.notifyDataSetChanged()
                                break@loop
                            }
                        }
                    }
                }

                //延时200ms后恢复isScroll，之后右侧滚动才会再次更新左侧选中
                findViewById<RecyclerView>(R.id.rv_right).postDelayed(
                    Runnable {
                        isScroll = false
                    }, 200
                )
            }
        })

        // A position here indexes mRightData directly, so filler entries also reach this callback.
        mRightAdapter.setOnItemClick(object : MenuRightAdapter.ClickDeviceCallBack{
            override fun clickCallBack(position: Int) {
                var mData = mRightData[position]
                // The check is case-sensitive, and items of any group whose name contains "Sport"
                // do nothing when tapped.
                if (!mData.groupName.contains("Sport")) {
                    var mChildNote = mData.getChildNote()

                    // The type comes from the tab of the clicked item's group: tabs 0 and 1 give
                    // 0, and later tabs give 1.
                    var type = if (mLeftData.indexOfFirst { it.groupName == mData.groupName } > 1) 1 else 0

                    if (mChildNote.isBluetooth == 1) {
                        val intent = Intent(this@AddDevicesMenuOld, AddDeviceOpenNewWiFi::class.java)
                        intent.putExtra(DoorbellApplication.AP_MODE_FROM_TYPE, from_type)
                        intent.putExtra(DoorbellApplication.ADD_DEVICE_TYPE, type)
                        // ChildNote is passed as a Serializable under this literal key, so the
                        // receiving screen must read the same key.
                        intent.putExtra("CHILDNOTE_EXTRA", mChildNote as Serializable)
                        startActivity(intent)
                    } else {
                        val intent = Intent(this@AddDevicesMenuOld, AddDeviceOpenNewWiFi::class.java)
                        intent.putExtra(DoorbellApplication.AP_MODE_FROM_TYPE, from_type)
                        intent.putExtra(DoorbellApplication.ADD_DEVICE_TYPE, type)
                        intent.putExtra("CHILDNOTE_EXTRA", mChildNote as Serializable)
                        startActivity(intent)
                    }
                }
            }
        })

        // Both callbacks build the header text from the groupName of the item at position, so the
        // flag and the displayed title always agree.
        findViewById<RecyclerView>(R.id.rv_right).addItemDecoration(FloatDecoration(mContext, findViewById<RecyclerView>(R.id.rv_right), R.layout.item_shop_details_menu_right_group, object : FloatDecoration.DecorationCallback{
            override fun getDecorationFlag(position: Int): String {
                return EUtils.getTitleName(this@AddDevicesMenuOld, mRightData[position].groupName)
            }

            override fun onBindView(decorationView: View, position: Int) {
                val titleTextView = decorationView.findViewById<TextView>(R.id.tv_group_name)
                titleTextView.text = EUtils.getTitleName(this@AddDevicesMenuOld, mRightData[position].groupName)
            }
        }))

        findViewById<RecyclerView>(R.id.rv_right).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Logs every scroll event, including small ones.
                LogUtil.d(">>><","dx=" + dx + "_dy=" + dy + "_recyclerView.scrollState=" + recyclerView.scrollState)
                /**
                 * 右侧列表发生滑动，改变左侧的选中状态
                 */
                if (recyclerView.canScrollVertically(-1)) {

                    LogUtil.d(">>><","没有滑动到顶部")
                    //不在顶部时，按右侧最后一个可见item的分类选中左侧

                    val layoutManager = findViewById<RecyclerView>(R.id.rv_right).layoutManager as LinearLayoutManager

                    // The last visible item decides the tab. Example: if the grid shows the tail
                    // of A and the head of B, then B is selected.
                    val position = layoutManager.findLastVisibleItemPosition()

                    var mLeftSize = 0


                    // Does nothing if the selected tab already matches, which avoids repeated
                    // refreshes, or while isScroll is set during a tap-driven scroll.
                    if (mLeftData[mLeftAdapter.getCurrentPosition()].groupName != mRightData[position].groupName && isScroll == false) {    //如果滑动的位置为的左侧分类与右侧显示的分类不一致时执行，防止触发回调。
                        val totalCount = mLeftData.size
                        if (totalCount > 0) {
                            run loop@{
                                for (i in 0..totalCount - 1) {
                                    if (mLeftData[i].groupName == mRightData[position].groupName) {
                                        mLeftSize = i
                                        mLeftAdapter.setCurrentPosition(i)
                                        mLeftAdapter.notifyDataSetChanged()
                                        // The left list then scrolls so that the newly selected
                                        // tab comes into view.
                                        mLeftLayoutManager.smoothScrollToPosition(findViewById<RecyclerView>(R.id.rv_left), mRvState, mLeftAdapter.getCurrentPosition())

                                        break@loop
                                    }
                                }
                            }
                        }
                    }
                } else {
                    LogUtil.d(">>><","滑动到顶部")
                    // At the top, tab 0 is selected without checking isScroll, so this also
                    // happens during a tap-driven scroll that reaches the top.
                    mLeftAdapter.setCurrentPosition(0)
                    mLeftAdapter.notifyDataSetChanged()

                    //滚动到顶部时，选中左侧第一个分类
                    mLeftLayoutManager.smoothScrollToPosition(findViewById<RecyclerView>(R.id.rv_left), mRvState, mLeftAdapter.getCurrentPosition())
                }
            }
        })

        //布局完成后，将左右列表的高度设为scrollView的高度
        findViewById<LinearLayout>(R.id.scrollView).post {
            // Posting defers this until after layout, when the scrollView has a measured height;
            // both lists are given that height.
            findViewById<RecyclerView>(R.id.rv_right).layoutParams.height = findViewById<LinearLayout>(R.id.scrollView).height
            findViewById<RecyclerView>(R.id.rv_left).layoutParams.height = findViewById<LinearLayout>(R.id.scrollView).height
            findViewById<RecyclerView>(R.id.rv_right).setLayoutParams(findViewById<RecyclerView>(R.id.rv_right).layoutParams)
            findViewById<RecyclerView>(R.id.rv_left).setLayoutParams(findViewById<RecyclerView>(R.id.rv_left).layoutParams)
        }

        getServiceAllDevices()
    }


    /**
     * Shows a progress dialog and loads the catalogue. If data is not a JSONObject, the cast
     * fails, the exception is swallowed and the lists stay empty; the dialog is closed in every
     * path through the callback.
     */
    private fun getServiceAllDevices() {
        LoadingMediaDataDialog.showProgressDialog(this@AddDevicesMenuOld, R.string.loading)
        RequestManager.getInstance().getAllDevicesFromServer(this@AddDevicesMenuOld, object : RequestCallBack {
            override fun onResult(res: Int, data: Any?) {
                if (data != null) {
                    try {
                        val jObj = data as JSONObject
                        parserJsonGetAllDevices(jObj)
                    } catch (e: Exception) {
                    }
                }
                LoadingMediaDataDialog.closeProgressDialog()
            }
        })
    }


    /**
     * Appends to mLeftData and mRightData without clearing them, so a second call would duplicate
     * every tab and item. Any JSONException or bad cast ends the whole parse through the outer
     * catch.
     */
    private fun parserJsonGetAllDevices(jsonObject: JSONObject?) {
        try {
            // getJSONArray throws when "content" is not an array, and the outer catch turns that
            // into a silent return.
            if (jsonObject == null || !jsonObject.has("content") || jsonObject.getJSONArray("content") == null)
                return

            val contentArray = jsonObject.getJSONArray("content")
            if (contentArray == null || contentArray.length() <= 0)
                return

            // These are declared outside the loop, so a group with no "name" takes the previous
            // group's name, or "" for the first group.
            var name = ""
            var selected_img = ""
            var default_img = ""

            // Declared outside the loop, so the filler entries and the final trailing entry carry
            // the last child parsed.
            var childNote = ChildNote()

            var length = contentArray.length()
            if (length > 0) {
                for (i in 0..length - 1) {
                    val `object` = contentArray[i] as JSONObject
                    if (`object`.has("name")) {
                        name = `object`["name"].toString()
                    }
                    selected_img = if (`object`.has("selected_img")) `object`["selected_img"].toString() else ""
                    default_img = if (`object`.has("default_img")) `object`["default_img"].toString() else ""

                    // A tab is added even when its group has no children, which gives a tab that a
                    // tap cannot scroll to.
                    mLeftData.add(MenuTabBean(name, selected_img, default_img))

                    //child_note
                    if (`object`.has("child_note")) {
                        val jsonArray = `object`.getJSONArray("child_note")
                        // Skipping here also skips the padding for this group.
                        if (jsonArray == null || jsonArray.length() <= 0)
                        //解析接口数值，判断是否为空
                            continue//如果为空，结束这次循环

                        // This reassigns the outer length, but the outer range 0..length - 1 was
                        // evaluated once, so the number of groups visited is unchanged.
                        length = jsonArray.length()
                        if (length > 0) {
                            //判断数组是否为空
                            // The child_note_* and is* values are declared for each child, so a
                            // child lacking a key gets the default, not the previous child's value.
                            for (j in 0..length - 1) {
                                var child_note_name = ""
                                var child_note_menu_img = ""
                                var child_note_static_img = ""
                                var child_note_gif_img = ""
                                var isBluetooth = 0
                                var isReset = 0
                                var isRedledDisplay = 0
                                // A fresh ChildNote for each child, so no two real items share one
                                // object.
                                childNote = ChildNote()//重新加载该实体类

                                val childObject = jsonArray[j] as JSONObject
                                if (childObject.has("name")) {
                                    child_note_name = childObject["name"].toString()
                                    childNote.name = child_note_name
                                }
                                if (childObject.has("menu_img")) {
                                    child_note_menu_img = childObject["menu_img"].toString()
                                    childNote.menuImg = child_note_menu_img
                                }
                                if (childObject.has("static_img")) {
                                    child_note_static_img = childObject["static_img"].toString()
                                    childNote.staticImg = child_note_static_img
                                }
                                if (childObject.has("gif_img")) {
                                    child_note_gif_img = childObject["gif_img"].toString()
                                    childNote.gifImg = child_note_gif_img
                                }
                                if (childObject.has("bluetooth")) {
                                    // getInt throws when the value is not numeric, which ends the
                                    // whole parse.
                                    isBluetooth = childObject.getInt("bluetooth")
                                    childNote.isBluetooth = isBluetooth
                                }
                                if (childObject.has("is_reset")) {
                                    isReset = childObject.getInt("is_reset")
                                    childNote.isReset = isReset
                                }
                                if (childObject.has("is_redled_display")) {
                                    isRedledDisplay = childObject.getInt("is_redled_display")
                                    childNote.isRedledDisplay = isRedledDisplay
                                }

                                // The group name comes first and is what tab matching and headers
                                // use.
                                mRightData.add(MenuChildBean(name, child_note_name, child_note_menu_img, child_note_static_img, child_note_gif_img, isBluetooth, isReset, isRedledDisplay, childNote))
                            }
                            //设备分三列，用空条目将列表补齐为3的倍数
                            if (mRightData.size % 3 != 0) {
                                var index: Int

                                index = 0
                                while (index < 3) {
                                    // Filler entries carry the group's name, so tab matching and
                                    // headers treat them as part of that group.
                                    mRightData.add(MenuChildBean(name, "", "", "", "", 0, 0, 1, childNote))
                                    if (mRightData.size % 3 == 0) {
                                        break
                                    }
                                    index++
                                }
                            }
                        }
                    }
                }
            }

            // Only when both lists have content, one more entry named after the last group is
            // appended. The adapters are then refreshed on the UI thread, because the callback's
            // thread is not known here.
            if (mRightData != null && mRightData.size > 0 && (mLeftData != null && mLeftData.size > 0)) {
                mRightData.add(MenuChildBean(name, "", "", "", "", 0, 0, 1, childNote))
                runOnUiThread {
                    findViewById<RecyclerView>(R.id.rv_left).getAdapter()?.notifyDataSetChanged()
                    findViewById<RecyclerView>(R.id.rv_right).getAdapter()?.notifyDataSetChanged()
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * When checkOnePermission returns true, a toast is shown and the camera permission is
     * requested; otherwise ScanQRCode starts for a result with request code 49374, which
     * onActivityResult must match.
     */
    fun devicesAddShareByScan() {
        if (PermissionUtil.checkOnePermission(this@AddDevicesMenuOld, Manifest.permission.CAMERA)) {
            Toast.makeText(this@AddDevicesMenuOld, R.string.scan_authority, Toast.LENGTH_LONG).show()
            PermissionUtil.requestOnePermission(this@AddDevicesMenuOld, Manifest.permission.CAMERA)
        } else {
            val scanQRCodeIntent = Intent(this@AddDevicesMenuOld, ScanQRCode::class.java)
            startActivityForResult(scanQRCodeIntent, 49374)
        }
    }

    /**
     * The scanned text comes from the ScanQRCode photo extra if present, or else from ZXing's
     * parse of the result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and results with no intent are ignored.
        if (requestCode == 49374 && data != null) {
            var str: String? = null
            if (data.hasExtra(ScanQRCode.REQ_CODE_FOR_PHOTO_EXTRA)) {
                str = data.getStringExtra(ScanQRCode.REQ_CODE_FOR_PHOTO_EXTRA)
            } else {
                try {
                    val scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
                    if (null != scanResult) {
                        str = scanResult.contents
                    }
                } catch (e: Exception) {
                    // A parse failure leaves an empty string, which leads to the generic error
                    // toast below.
                    str = ""
                }

            }

            // TextUtils.isEmpty treats null and "" alike, so a missing result and an empty result
            // both lead to this toast.
            if (TextUtils.isEmpty(str)) {
                Toast.makeText(this@AddDevicesMenuOld, R.string.error, Toast.LENGTH_LONG).show()
            } else {
                try {
                    // Text that is not JSON is caught here with the invalid QR toast, and JSON
                    // without "qrkey" is ignored silently.
                    val jObj = JSONObject(str)
                    if (jObj.has("qrkey")) {
                        val tmpKey = jObj.getString("qrkey")
                        // Keys must be 1 to 64 characters; a 65-character key gets the invalid QR
                        // toast and is not sent.
                        if (TextUtils.isEmpty(tmpKey) || tmpKey.length > 64) {
                            runOnUiThread { Toast.makeText(this, R.string.scan_invalid_qr, Toast.LENGTH_LONG).show() }
                            return
                        } else {
                            addDeviceFromScanQRCode(tmpKey)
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
     * errID starts as the network error and changes only when res is 0 and resultCode is 0 or
     * 10031. Code 10006 sends a relogin broadcast but keeps the network error text, and any other
     * code also keeps it. A dialog is shown in every case.
     */
    private fun addDeviceFromScanQRCode(qrKey: String) {
        RequestManager.getInstance().addDeviceFromScanQRCode(this, qrKey,
            object : RequestCallBack {
                override fun onResult(res: Int, data: Any?) {
                    runOnUiThread {
                        var errID = R.string.net_error
                        if (res == 0) {
                            try {
                                val jObj = data as JSONObject
                                val resultCode = jObj.getInt("resultCode")
                                when (resultCode) {
                                    0 //add success
                                    -> {
                                        errID = R.string.share_success
                                        // Receivers registered for this action string are told to
                                        // refresh the device list.
                                        sendBroadcast(Intent("TO_UPDATE_DEVICES_LIST"))
                                    }

                                    // Only a broadcast is sent here; the dialog that follows still
                                    // shows the network error.
                                    10006 -> sendBroadcast(Intent().setAction("TO_RELOGIN_ACTION"))

                                    10031 -> {
                                        errID = R.string.param_share_owned
                                    }
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }

                        }

                        showDialogForTips(errID)
                    }
                }
            })
    }

    /**
     * The OK button dismisses the dialog and closes this screen only when the message is the share
     * success string.
     */
    private fun showDialogForTips(strID: Int) {
        runOnUiThread {
            val builder = android.app.AlertDialog.Builder(
                this@AddDevicesMenuOld)

            val alertDialog = builder.create()
            alertDialog.setTitle(strID)
            alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE,
                getString(R.string.OK)
            ) { _, _ ->
                alertDialog.dismiss()
                if (R.string.share_success == strID) {
                    val activity = this@AddDevicesMenuOld
                    activity.finish()
                }
            }
            alertDialog.show()
        }
    }
}

/*
 * Lets the user reorder the devices passed in through the intent by dragging, then sends the new
 * order to the server. The intent's devices are copied into mDevices, which is handed to
 * DevicesSortAdapter. The activity also passes itself to the adapter as the drag listener. An
 * ItemTouchHelper built on DBItemTouchCallback performs the drags that OnDragViewClick starts.
 * Tapping save turns mDevices into a JSON array of position and id pairs, in its current order. It
 * then posts that array through RequestManager. A result of 0 broadcasts a device change and
 * closes the screen.
 */
package com.dravivia.garmelix.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.garmelix.R
import com.dravivia.garmelix.adapter.DevicesSortAdapter
import com.dravivia.garmelix.bean.Device
import com.dravivia.garmelix.sth.BaseActivity
import com.dravivia.garmelix.sth.VibratorUtil
import com.dravivia.garmelix.widget.DBItemTouchCallback
import com.dravivia.garmelix.widget.DBOnRecyclerItemClickListener
import com.dravivia.garmelix.widget.ProgressDialog
import com.dravivia.onlinehelp.net.RequestCallBack
import com.dravivia.onlinehelp.net.RequestManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SortDevicesActivity : BaseActivity(), DevicesSortAdapter.OnDragViewClick {

    /**
     * The same list object is given to the adapter, and save reads from it, so the order sent is
     * this list's order when save is tapped.
     */
    var mDevices: MutableList<Device> = ArrayList()
    var mDevicesSortAdapter: DevicesSortAdapter? = null
    var itemTouchHelper: ItemTouchHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_sort_device)
        val devices = intent.getParcelableArrayListExtra<Device?>(
                DoorbellApplication.ACTION_INTENT_DEVICES
        )
        // A missing or empty extra leaves the list empty, and saving then sends "[]".
        if (devices != null && devices.size > 0) {
            mDevices.addAll(devices)
        }
        findViewById<TextView>(R.id.activity_title).setText(R.string.device_sort)
        findViewById<Button>(R.id.btn_right).text = getString(R.string.save)
        findViewById<Button>(R.id.btn_right).setOnClickListener {
            try {
                val arry = JSONArray()
                // Each order is the list position, so devices A, B, C give
                // [{"order":0,"deviceId":A.id},{"order":1,...},{"order":2,...}].
                for (index in 0 until mDevices.size) {
                    val object_json = JSONObject()
                    object_json.put("order", index)
                    object_json.put("deviceId", mDevices[index].id)
                    arry.put(object_json)
                }
                setSortDevices(arry.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
                Toast.makeText(this, R.string.save_failed, Toast.LENGTH_LONG).show()
            }
        }
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener {
            finish()
        }
        // The adapter is built after mDevices is filled, so it starts with every device from the
        // intent.
        mDevicesSortAdapter = DevicesSortAdapter(mDevices, this)
        findViewById<RecyclerView>(R.id.recycle_view).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recycle_view).adapter = mDevicesSortAdapter
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = LinearLayoutManager(this)
        val callback: ItemTouchHelper.Callback = DBItemTouchCallback(mDevicesSortAdapter)
        itemTouchHelper = ItemTouchHelper(callback)
        // itemTouchHelper must be set here before any drag is started, because OnDragViewClick
        // dereferences it with !!.
        itemTouchHelper!!.attachToRecyclerView(findViewById<RecyclerView>(R.id.recycle_view))
        findViewById<RecyclerView>(R.id.recycle_view).addOnItemTouchListener(
                DBOnRecyclerItemClickListener(findViewById<RecyclerView>(R.id.recycle_view))
        )
    }

    /**
     * Starts dragging the given item and gives a short vibration as feedback.
     * @param viewHolder the item to drag
     */
    override fun OnDragViewClick(viewHolder: RecyclerView.ViewHolder) {
        itemTouchHelper!!.startDrag(viewHolder)
        VibratorUtil.Vibrate(this, 10)
    }

    /**
     * Sends the new device order to the server.
     */
    private fun setSortDevices(data: String) {

        ProgressDialog.showProgressDialog(this, R.string.loading)
        // The request's callback may arrive off the main thread, so dialog and toast work is
        // posted with runOnUiThread.
        RequestManager.getInstance().setSortDevices(this, data, object : RequestCallBack {

            override fun onResult(res: Int, o: Any?) {
                runOnUiThread {
                    ProgressDialog.closeProgressDialog()
                    // Only 0 counts as success; any other code shows a failure toast and keeps the
                    // screen open for another try.
                    if (res == 0) {
                        // save success
                        Toast.makeText(this@SortDevicesActivity, R.string.save_success,
                                Toast.LENGTH_LONG
                        ).show()
                        // sendBroadcast to change device;
                        sendBroadcast(Intent(DoorbellApplication.ACTION_DEVICES_CHANGE_MSG))
                        // The broadcast is sent before finishing, so other screens can reload the
                        // devices in their new order.
                        finish()
                    } else {
                        Toast.makeText(this@SortDevicesActivity, R.string.save_failed,
                                Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }

        })

    }

    /**
     * Applies the same result handling as the callback in setSortDevices to a given code, on the
     * UI thread: it closes the dialog, then on 0 toasts, broadcasts and finishes.
     */
    private fun displayResult(result: Int) {
        runOnUiThread {
            ProgressDialog.closeProgressDialog()
            if (result == 0) {
                // save success
                Toast.makeText(this@SortDevicesActivity, R.string.save_success,
                        Toast.LENGTH_LONG
                ).show()
                // sendBroadcast to change device;
                sendBroadcast(Intent(DoorbellApplication.ACTION_DEVICES_CHANGE_MSG))
                finish()
            } else {
                Toast.makeText(this@SortDevicesActivity, R.string.save_failed, Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}

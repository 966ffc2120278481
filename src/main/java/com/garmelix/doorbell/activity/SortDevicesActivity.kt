/*
 * Lets the user reorder devices by dragging and saves the order to the server. The device list
 * arrives in the intent and is handed to DeviceSortAdapter. The adapter calls onStartDrag through
 * DragStartListener, which starts the drag on the ItemTouchHelper built around DragHelper. Save
 * turns devices, in their current order, into a JSON array for setDeviceOrder. On success it
 * broadcasts devicesChangeAction and closes the screen.
 */
package com.garmelix.doorbell.activity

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
import app.adapter.DeviceSortAdapter
import app.api.ServerApi
import app.api.ValueListener
import app.util.BaseActivity
import app.util.SpeakHelper
import com.dravivia.garmelix.R
import com.garmelix.doorbell.R as DoorbellR
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.bean.Device
import com.garmelix.doorbell.widget.DragHelper
import com.garmelix.doorbell.widget.ItemTouchHandler
import com.garmelix.doorbell.widget.ProgressDialogs
import com.garmelix.doorbell.widget.ToastUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SortDevicesActivity : BaseActivity(), DeviceSortAdapter.DragStartListener {
	private var adapter: DeviceSortAdapter? = null
	private var itemTouchHelper: ItemTouchHelper? = null
	/**
	 * The same list instance the adapter holds, so onSaveClick reads whatever order the list has
	 * at click time.
	 */
	private val devices: MutableList<Device> = ArrayList()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
		setContentView(R.layout.activity_sort_device)

		// A missing or empty extra leaves devices empty, and no rows are shown.
		intent.getParcelableArrayListExtra<Device>(DoorbellApplication.intentDevicesAction)?.let {
			if (it.isNotEmpty()) {
				devices.addAll(it)
			}
		}

		val activity = this
		findViewById<TextView>(DoorbellR.id.activity_title).setText(R.string.device_sort)
		findViewById<Button>(DoorbellR.id.btn_right).text = getString(R.string.save)
		findViewById<Button>(DoorbellR.id.btn_right).setOnClickListener { onSaveClick(activity, it) }
		findViewById<ImageButton>(DoorbellR.id.btn_left).setOnClickListener { onBackClick(activity, it) }

		adapter = DeviceSortAdapter(devices, activity)

		findViewById<RecyclerView>(DoorbellR.id.recycle_view).setHasFixedSize(true)
		findViewById<RecyclerView>(DoorbellR.id.recycle_view).adapter = adapter
		findViewById<RecyclerView>(DoorbellR.id.recycle_view).layoutManager = LinearLayoutManager(this)

		// itemTouchHelper is set here, before any row can start a drag, which the !! in
		// onStartDrag relies on.
		itemTouchHelper = ItemTouchHelper(DragHelper(adapter!!))
		itemTouchHelper!!.attachToRecyclerView(findViewById(DoorbellR.id.recycle_view))
		findViewById<RecyclerView>(DoorbellR.id.recycle_view).addOnItemTouchListener(ItemTouchHandler(findViewById(DoorbellR.id.recycle_view)))
	}

	/**
	 * Each device's list index becomes its order. For example, ids 7 then 3 give
	 * [{"order":0,"deviceId":7},{"order":1,"deviceId":3}]. An empty list still sends [].
	 */
	private fun onSaveClick(activity: SortDevicesActivity, v: View) {
		try {
			val array = JSONArray()
			for (i in activity.devices.indices) {
				val json = JSONObject()
				json.put("order", i)
				json.put("deviceId", activity.devices[i].id)
				array.put(json)
			}
			val content = array.toString()
			activity.saveOrder(content)
		} catch (e: JSONException) {
			e.printStackTrace()
			ToastUtils.showToastById(activity, R.string.save_failed, Toast.LENGTH_LONG)
		}
	}

	private fun onBackClick(activity: SortDevicesActivity, v: View) {
		activity.finish()
	}

	/**
	 * On failure the screen stays open with the same order, so saving can be tried again.
	 */
	private fun saveOrder(content: String) {
		ProgressDialogs.show(this, R.string.loading)
		ServerApi.getInstance().setDeviceOrder(this, content, object : ValueListener {
			override fun onChange(resultCode: Int, content: Any?) {
				runOnUiThread {
					ProgressDialogs.dismiss()
					if (resultCode == 0) {
						ToastUtils.showToastById(this@SortDevicesActivity, R.string.save_success, Toast.LENGTH_LONG)
						sendBroadcast(Intent(DoorbellApplication.devicesChangeAction))
						finish()
					} else {
						ToastUtils.showToastById(this@SortDevicesActivity, R.string.save_failed, Toast.LENGTH_LONG)
					}
				}
			}
		})
	}

	/**
	 * Each drag start also calls SpeakHelper.vibrate with 10.
	 */
	override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
		itemTouchHelper!!.startDrag(viewHolder)
		SpeakHelper.vibrate(this, 10)
	}
}

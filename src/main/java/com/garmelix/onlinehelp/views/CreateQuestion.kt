/*
 * Collects a help question (title, category, description, device) and submits it to the server,
 * closing the screen when the server replies with code 0. onCreate binds the layout's controls to
 * handlers and preselects the first known device. The two pickers write deviceIndex, mDevice and
 * categoryIndex. onPublishClick checks those fields and the text inputs before buildParams turns
 * them into request parameters. View lookups go through findCachedView, which remembers each view
 * it finds by id.
 */
package com.garmelix.onlinehelp.views

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import adapter.OptionAdapter
import app.api.ServerApi
import app.api.ValueListener
import app.util.BaseActivity
import app.util.PreferenceUtils as PrefsUtil
import widget.OptionPicker
import com.dravivia.garmelix.R
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.R as DoorbellR
import com.garmelix.doorbell.bean.Device
import com.garmelix.doorbell.widget.ToastUtils
import java.util.HashMap

/**
 * 发起问题
 */
class CreateQuestion : BaseActivity() {
    /**
     * Position of the chosen device in DoorbellApplication.deviceList, passed to the picker as the
     * preselected row; -1 means none. The default to device 0 in onCreate does not change it, so
     * the first picker opens with -1.
     */
    private var deviceIndex: Int = -1
    /**
     * The device the question is filed against. onCreate sets it to the first listed device when
     * any exist; otherwise it is set only by the picker. For that reason onPublishClick checks
     * isInitialized before buildParams reads it.
     */
    lateinit var mDevice: Device
    /**
     * Row chosen in the category picker, sent as the type parameter (bugs 0, issue 1, feedback 2);
     * -1 blocks publishing.
     */
    private var categoryIndex: Int = -1
    /**
     * Builds the request body for saveHelpQuestion. It reads mDevice.sn, so it must run only after
     * mDevice is initialized, or the lateinit access throws.
     */
    private fun buildParams(title: String, content: String): HashMap<String, String> {
        // Falls back to the empty string when no session id is stored, so the request still goes
        // out with an empty session_id.
        val sessionID = PrefsUtil.getString(this@CreateQuestion, "session_id", "")

        val params = HashMap<String, String>()
        params["session_id"] = sessionID
        params["title"] = title
        params["content"] = content
        params["device_sn"] = mDevice.sn
        // os is sent as the fixed code 2 for every request from this screen.
        params["os"] = "2"
        params["type"] = categoryIndex.toString()
        params["app_version"] = DoorbellApplication.mCurrentAPKVersionName

        return params;
    }

    private fun onBackClick(view: View?) {
        this@CreateQuestion.finish()
    }

    /**
     * Checks in this order and stops with a toast at the first failure: non-empty title, a chosen
     * category, a description of at least 10 characters, then a device. Example: a title, a
     * category and a 9-character description show the describe-your-problem toast and never
     * contact the server.
     */
    private fun onPublishClick(view: View?) {
        val title = (findCachedView(DoorbellR.id.title_input) as EditText).text.toString()
        val desc = (findCachedView(DoorbellR.id.content_input) as EditText).text.toString()
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showToastText(this@CreateQuestion, "请出入标题", Toast.LENGTH_LONG)
            return
        }
        if (categoryIndex < 0) {
            ToastUtils.showToastText(this@CreateQuestion, "请选择问题类型", Toast.LENGTH_LONG)
            return
        }
        if (TextUtils.isEmpty(desc) || desc.length < 10) {
            ToastUtils.showToastText(this@CreateQuestion, "请描述你的问题", Toast.LENGTH_LONG)
            return
        }
        // Must come before buildParams, which reads mDevice.
        if (!this::mDevice.isInitialized) {
            ToastUtils.showToastText(this@CreateQuestion, "请选择设备", Toast.LENGTH_LONG)
            return
        }

        val params = buildParams(title, desc)
        ServerApi.getInstance().saveHelpQuestion(
            this@CreateQuestion,
            params,
            object : ValueListener {
                // Code 0 closes the screen; any other code leaves the form as typed, and this
                // listener shows no message.
                override fun onChange(code: Int, obj: Any?) {
                    if (code == 0) {
                        this@CreateQuestion.finish()
                    }
                }
            })

    }

    /**
     * Cache of view lookups for this activity, keyed by resource id.
     */
    private val views = mutableMapOf<Int, View?>()

    /**
     * Returns the cached view or looks it up. Only non-null results are stored, so an id missing
     * from the layout is searched again on every call.
     */
    fun findCachedView(viewId: Int): View? {
        var view = views[viewId]
        if (view == null) {
            view = findViewById(viewId)
            if (view != null) {
                views[viewId] = view
            }
        }
        return view
    }

    /**
     * Does nothing when the device list is null or empty. Otherwise it shows the device names in
     * list order, so the picker index maps straight back into deviceList.
     */
    private fun onDeviceSelectClick(view: View?) {
        if (DoorbellApplication.deviceList != null) {
            if (DoorbellApplication.deviceList.size > 0) {
                val array = Array<String>(DoorbellApplication.deviceList.size, { "" });
                for (i in 0 until array.size) {
                    array[i] =
                        DoorbellApplication.deviceList.get(i).getName()
                }
                OptionPicker.getInstance()
                    .show(
                        this@CreateQuestion,
                        "选择设备",
                        array,
                        deviceIndex,
                        object : OptionAdapter.Listener {
                            override fun onSelected(index: Int) {
                                OptionPicker.getInstance().dismiss();
                                // The index points into deviceList because the name array was
                                // filled in the same order.
                                mDevice = DoorbellApplication.deviceList.get(index);
                                setDeviceIndex(index);
                                println(">>>###:" + this@CreateQuestion.mDevice.getName());
                                (findCachedView(DoorbellR.id.device_select) as TextView).setText(
                                    this@CreateQuestion.mDevice.getName()
                                );
                            }

                        }
                    )
            }
        }
    }

    /**
     * The three labels are fixed. The selected row index becomes categoryIndex and is later sent
     * as type; for example, picking feedback stores 2.
     */
    private fun onCategorySelectClick(view: View?) {
        val array = arrayOf("bugs", "issue", "feedback");
        OptionPicker.getInstance()
            .show(
                this@CreateQuestion,
                "选择类型",
                array,
                categoryIndex,
                object : OptionAdapter.Listener {
                    override fun onSelected(index: Int) {
                        OptionPicker.getInstance().dismiss();
                        setCategoryIndex(index);
                        (findCachedView(DoorbellR.id.category_select) as TextView).setText(array[index]);
                    }

                }
            )
    }

    fun setDeviceIndex(deviceIndex: Int) {
        this.deviceIndex = deviceIndex
    }

    fun setCategoryIndex(categoryIndex: Int) {
        this.categoryIndex = categoryIndex
    }

    /**
     * Inflates the form, preselects the first device when the list has entries, and wires the
     * back, publish, device and category controls. The handlers rely on the views this layout
     * provides.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_help_create_question)
        // The light status bar flag makes the system draw dark status bar icons.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

        (findCachedView(DoorbellR.id.activity_title) as TextView).setText("我的问题")
        if(DoorbellApplication.deviceList!=null){
            if(DoorbellApplication.deviceList.size>0){
                mDevice = DoorbellApplication.deviceList.get(0)
                (findCachedView(DoorbellR.id.device_select) as TextView).setText(mDevice.getName())
            }
        }
        (findCachedView(DoorbellR.id.btn_left) as ImageButton).setOnClickListener(this::onBackClick)
        (findCachedView(DoorbellR.id.btn_right) as Button).setText("发布")
        (findCachedView(DoorbellR.id.btn_right) as Button).setOnClickListener(this::onPublishClick)
        (findCachedView(DoorbellR.id.device_select_views) as RelativeLayout).setOnClickListener(this::onDeviceSelectClick)
        (findCachedView(DoorbellR.id.category_select_views) as RelativeLayout).setOnClickListener(this::onCategorySelectClick)

    }
}

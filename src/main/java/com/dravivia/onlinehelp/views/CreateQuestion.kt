/*
 * Screen for posting a new support question: the user enters a title and content, picks a device
 * and a category in selection dialogs, and publishes. The device defaults to the first entry of
 * DoorbellApplication.mDevices. The chosen indices are kept in deviceSelectPos and
 * categorySelectPos so the dialogs can show the current choice. Publishing validates the inputs,
 * builds the request map from them, and closes the screen only when the server returns 0.
 */
package com.dravivia.onlinehelp.views

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.garmelix.R
import com.dravivia.garmelix.bean.Device
import com.dravivia.garmelix.sth.BaseActivity
import com.dravivia.garmelix.sth.PreferencesUtils
import com.dravivia.onlinehelp.adapter.DeviceSelectAdapter
import com.dravivia.onlinehelp.net.RequestCallBack
import com.dravivia.onlinehelp.net.RequestManager
import com.dravivia.onlinehelp.widget.DialogForSelect

class CreateQuestion : BaseActivity() {
    /**
     * -1 means nothing has been picked in the dialog yet; the default device set in onCreate
     * leaves this at -1.
     */
    var deviceSelectPos: Int = -1
    var categorySelectPos: Int = -1
    /**
     * Stays uninitialized when the device list is null or empty, which the publish check detects
     * with isInitialized.
     */
    lateinit var mDevice: Device
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_help_create_question)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        findViewById<TextView>(R.id.activity_title).setText("我的问题")
        if(DoorbellApplication.mDevices!=null && DoorbellApplication.mDevices.size>0){
            mDevice = DoorbellApplication.mDevices[0]
            findViewById<TextView>(R.id.device_select).setText(mDevice.getName())
        }
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener{
            finish()
        }
        findViewById<Button>(R.id.btn_right).setText("发布")
        findViewById<Button>(R.id.btn_right).setOnClickListener{
            var title = findViewById<EditText>(R.id.title_input).getText().toString()
            var content = findViewById<EditText>(R.id.content_input).getText().toString()
            // Checks run in this order and stop at the first failure: title, category, content of
            // at least 10 characters, then device.
            if(TextUtils.isEmpty(title)){
                Toast.makeText(this,"请出入标题",Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if(categorySelectPos<0){
                Toast.makeText(this,"请选择问题类型",Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if(TextUtils.isEmpty(content) || content.length<10){
                Toast.makeText(this,"请描述你的问题",Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if(!this::mDevice.isInitialized){
                Toast.makeText(this,"请选择设备",Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            val params = getRequestParm(title,content)
            RequestManager.instance.createQuestion(this,params,object : RequestCallBack{
                override fun onResult(res: Int, data: Any?) {
                    // Any nonzero result leaves the screen open and shows no message.
                    if(res == 0){
                        finish()
                    }
                }
            })
        }
        findViewById<RelativeLayout>(R.id.device_select_views).setOnClickListener {
            if(DoorbellApplication.mDevices!=null && DoorbellApplication.mDevices.size>0){
                // Names are collected in list order, so the index the dialog returns maps straight
                // back to mDevices.
                var clicks = arrayOfNulls<String>(DoorbellApplication.mDevices.size)
                for(i in 0..(DoorbellApplication.mDevices.size-1)){
                    clicks[i] = DoorbellApplication.mDevices[i].getName()
                }
                DialogForSelect.instance.showSelectDialog(this,"选择设备",clicks,deviceSelectPos,object : DeviceSelectAdapter.OnItemClick{
                    override fun onResult(res: Int) {
                        DialogForSelect.instance.closeSelectDialog()
                        mDevice = DoorbellApplication.mDevices[res]
                        deviceSelectPos = res
                        System.out.println(">>>###:" + mDevice.getName())
                        findViewById<TextView>(R.id.device_select).setText(mDevice.getName())
                    }
                })
            }
        }
        findViewById<RelativeLayout>(R.id.category_select_views).setOnClickListener {
            // The category labels are fixed, and the picked position (0 to 2) is what
            // getRequestParm sends as the question type.
            var clicks = arrayOf("bugs","issue","feedback")
            DialogForSelect.instance.showSelectDialog(this,"选择类型",clicks,categorySelectPos, object : DeviceSelectAdapter.OnItemClick{
                override fun onResult(res: Int) {
                    DialogForSelect.instance.closeSelectDialog()
                    categorySelectPos = res
                    findViewById<TextView>(R.id.category_select).setText(clicks.get(categorySelectPos))
                }
            })
        }
    }
    /**
     * Must only be called after the publish checks have passed, because mDevice is read directly
     * and throws if it was never set.
     */
    private fun getRequestParm(title: String, content: String): HashMap<String,String> {
        val sessionID = PreferencesUtils.getValue(this, "session_id", "") as String
        var params = HashMap<String, String>()
        params.put("session_id",sessionID)
        params.put("title",title)
        params.put("content",content)
        params.put("device_sn",mDevice.getSn())
        params.put("os","2")
        // the selected category index is sent as the question type
        params.put("type",categorySelectPos.toString())
        params.put("app_version",DoorbellApplication.mCurrentAPKVersionName)
        return params
    }
}

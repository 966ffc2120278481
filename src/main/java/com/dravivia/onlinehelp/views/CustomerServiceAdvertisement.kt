/*
 * An Android screen that, on creation, reads the Device and an unread-talk flag from its launching
 * intent and shows a loading progress dialog. It sets the application-wide
 * DoorbellApplication.isDialogueActivityOnTopNow flag in onCreate and clears it in onDestroy, so
 * the flag stays true for this activity's whole lifetime.
 */
package com.dravivia.onlinehelp.views

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.garmelix.R
import com.dravivia.garmelix.bean.Device
import com.dravivia.garmelix.sth.BaseActivity
import com.dravivia.garmelix.widget.ProgressDialog
import com.dravivia.onlinehelp.adapter.MessageAdapter
import com.dravivia.onlinehelp.bean.Message
import com.dravivia.onlinehelp.presenter.CustomerServiceCenterPresenter
import com.dravivia.onlinehelp.widget.EPSoftKeyBoardListener

class CustomerServiceAdvertisement : BaseActivity() {


    var mAdvertiseUnReadCount: Int = 0
    var hasGetAdvertiseChatList: Boolean = false
    private var mLinearLayoutManagerForAdvertise: LinearLayoutManager? = null
    private var messageForAdvertiseAdapter: MessageAdapter? = null
    var mMessagesForAdvertise: ArrayList<Message> = arrayListOf()

    //判断是否有已接入未读对话
    var hasUnreadTalk: Boolean = false

    lateinit var mDevice: Device
    lateinit var serviceCenterPresenter: CustomerServiceCenterPresenter
    lateinit var mEPSoftKeyBoardListener: EPSoftKeyBoardListener
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_service_center)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // The !! throws a NullPointerException if the intent carries no Device under DEVICE_EXTRA,
        // so every caller must put one there.
        mDevice = intent.getParcelableExtra<Device>(DoorbellApplication.DEVICE_EXTRA)!!
        // Defaults to false when the launching intent lacks this extra.
        hasUnreadTalk = intent.getBooleanExtra("has_new_unread_talk",false)
        DoorbellApplication.isDialogueActivityOnTopNow = true

        //设置进度弹窗
        ProgressDialog.showProgressDialog(this, R.string.loading)
    }

    override fun onDestroy() {
        // Cleared before super.onDestroy so the shared flag is reset even when the teardown that
        // follows does more work.
        DoorbellApplication.isDialogueActivityOnTopNow = false
        super.onDestroy()
    }


}

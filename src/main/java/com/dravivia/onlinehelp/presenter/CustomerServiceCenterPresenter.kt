/*
 * Links one device's customer-service chat to the UI through three paths: live broadcasts, a paged
 * history request and outgoing commands. The constructor stores the callback, passes it to the
 * CommunicationUtil singleton and registers a receiver. The receiver turns "message" and
 * "screen_say" broadcasts into Message objects and pushes them to the callback. The two history
 * queries parse JSON arrays into a list and return it through getTalksByScreenType. Every outgoing
 * command, including read marks, goes through AddCMDUtil and is addressed by the device serial.
 * mCurrentScreenType is shared state: the queries and setTalksScreenType write it, and the
 * receiver reads it to decide whether a live message is marked read at once.
 */
package com.dravivia.onlinehelp.presenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import androidx.core.content.ContextCompat
import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.garmelix.bean.Device
import com.dravivia.garmelix.sth.LogUtil
import com.dravivia.onlinehelp.Config
import com.dravivia.onlinehelp.bean.Message
import com.dravivia.onlinehelp.net.RequestCallBack
import com.dravivia.onlinehelp.net.RequestManager
import com.dravivia.onlinehelp.net.dialogue.AddCMDUtil
import com.dravivia.onlinehelp.net.dialogue.CommunicationUtil
import com.dravivia.onlinehelp.widget.TalkCloudStorageCard
import com.dravivia.onlinehelp.widget.TalkRichText
import com.dravivia.onlinehelp.widget.TalkSurvey
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * mDevice supplies the serial used to address every command and to filter incoming broadcasts, and
 * its subscriptionStatus drives isBuy and expiry handling. isFromAdvertisement lets expiry times
 * through even for devices whose subscriptionStatus is not 0.
 */
class CustomerServiceCenterPresenter(var mDevice: Device, var mContext: Context, dialoguePresenterCallback: CustomerServicePresenterCallback
,var isFromAdvertisement:Boolean) {
    /**
     * The receiver and both history queries deliver all their results here; init assigns it from
     * the constructor argument.
     */
    var customerServicePresenterCallback: CustomerServicePresenterCallback
    /**
     * Starts at 0 and is compared with Message.screen for each live message, so only messages for
     * the current screen are acknowledged as read straight away.
     */
    var mCurrentScreenType = 0
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the presenter, so
     * construction must happen on a thread that has one. Its only use is the delayed
     * sendScreenReady call.
     */
    var mHandler: Handler = object : Handler() {}

    /**
     * Within this class only receiveMessage and getTalksByScreenType are invoked; the same
     * callback object is also handed to CommunicationUtil in init.
     */
    interface CustomerServicePresenterCallback {
        fun hasSendChat(talkItemData: Message?)
        /**
         * isScreenSayBackMsg is false for "message" broadcasts and true for successful
         * "screen_say" acknowledgements.
         */
        fun receiveMessage(talkItemData: Message?, isScreenSayBackMsg: Boolean)
        fun deleteChat(talkItemData: Message?)
        fun deleteSelectedChat(mList: List<Message?>?)
        fun getNewerChatForList(talkItemDataList: List<Message?>?)
        /**
         * This class always passes 0 for isEnabled.
         */
        fun getTalksByScreenType(screenType: Int, talkItemDataList: List<Message?>?, isEnabled: Int)

    }

    /**
     * The callback is assigned before the receiver is registered, so a broadcast that arrives
     * right after registration already has somewhere to go. The property initialisers declared
     * above, such as mHandler, have already run by this point.
     */
    init {
        customerServicePresenterCallback = dialoguePresenterCallback
        CommunicationUtil.getInstance(mContext)!!.setPresenter(dialoguePresenterCallback)
        registerBroadcastReceiver()
    }

    /**
     * Fetches the CommunicationUtil singleton for mContext and lets AddCMDUtil build the command
     * for this device's serial. How content is encoded for a given type is decided there.
     */
    fun sendMessage(type: Int, content: Any) {
        AddCMDUtil.getInstance().sendScreenMessage(CommunicationUtil.getInstance(mContext),
                mDevice!!.sn, type, content)
    }

    /**
     * Unlike sendMessage, this declares InterruptedException and JSONException, so Java callers
     * must catch them and Kotlin callers should expect them.
     */
    @Throws(InterruptedException::class, JSONException::class)
    fun sendScreenSurveyMessage(type: Int, content: Any) {
        AddCMDUtil.getInstance().sendScreenSurveyMessage(CommunicationUtil.getInstance(mContext),
                mDevice!!.sn, type, content)
    }

    /**
     * Besides direct calls, this also runs 1600 ms after each "TO_GET_TALK_NEW" broadcast, through
     * mHandler.
     */
    fun sendScreenReady() {
        AddCMDUtil.getInstance().screenReady(CommunicationUtil.getInstance(mContext),
                mDevice!!.sn)
    }

    /**
     * Each call creates and registers a new receiver and overwrites myBroadcastReceiver, so
     * unregisterBroadcastReceiver only removes the latest one. init already calls this once.
     */
    fun registerBroadcastReceiver() {
        myBroadcastReceiver = MyBroadcastReceiver()
        //实例化过滤器并设置要过滤的广播
        val intentFilter = IntentFilter()
        // Parsed chat traffic arrives under this action as a JSON string in the "extra_data"
        // extra.
        intentFilter.addAction("action_receive_data")
        // Carries no payload; it only triggers a delayed sendScreenReady.
        intentFilter.addAction("TO_GET_TALK_NEW")
        // On API 33 and above the platform overload with the flag is used; older releases go
        // through ContextCompat with the same not-exported flag. Either way, broadcasts from other
        // apps are not delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(myBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ContextCompat.registerReceiver(mContext, myBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    //消除广播
    fun unregisterBroadcastReceiver() {
        if (myBroadcastReceiver != null) {
            // The owner must call this once when done with the presenter. Unregistering a receiver
            // that is no longer registered makes unregisterReceiver throw
            // IllegalArgumentException.
            mContext.unregisterReceiver(myBroadcastReceiver)
        }
    }

    /**
     * Always initialised, because init calls registerBroadcastReceiver.
     */
    lateinit var myBroadcastReceiver: MyBroadcastReceiver

    /**
     * Inner so it can read mDevice, isFromAdvertisement, mCurrentScreenType and the callback of
     * its presenter.
     */
    inner class MyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ("action_receive_data" == intent!!.action) {
                // The whole parse sits inside one try, so any required key that is missing or
                // mistyped (getString, getLong, getInt and getJSONObject throw JSONException)
                // drops the broadcast silently and nothing reaches the callback.
                try {
                    val data = intent.getStringExtra("extra_data")
                    val object2 = JSONObject(data)
                    if (object2.getString("cmd") == "login") {
                        object2.getInt("resultCode")
                    } else if (object2.has("cmd") && object2.getString("cmd") == "message") {
                        val deviceSN = object2.getString("device_sn")
                        // Broadcasts for other device serials are ignored, so several presenters
                        // for different devices can share the same action.
                        if (mDevice!!.sn == deviceSN) {
                            LogUtil.e("CustomerServiceCenterPresenter", object2.toString() + "")
                            val datas = Message()
                            datas.msgID = object2.getLong("msg_id")
                            datas.questionID = object2.getLong("question_id")
                            datas.deviceSN = object2.getString("device_sn")
                            datas.fromName = object2.getString("from")
                            datas.screen = object2.getInt("screen")
                            datas.role = object2.getInt("role")
                            // expiryTime is set only when the value is positive and either the
                            // device's subscriptionStatus is 0 or the presenter is for
                            // advertisements. For example, 3600 is stored as 3600000. Otherwise
                            // the Message default is kept.
                            if (object2.has("expiry_time")) {
                                val expiry_time = object2.getLong("expiry_time")
                                if (expiry_time > 0 && (mDevice!!
                                                .subscriptionStatus == 0  || isFromAdvertisement)) {
                                    datas.expiryTime = expiry_time * 1000
                                }
                            }
                            // isBuy is simply subscriptionStatus != 0.
                            if (mDevice!!.subscriptionStatus == 0) {
                                datas.isBuy = false
                            } else {
                                datas.isBuy = true
                            }
                            // The shared Config formatter gets UTC set each time before parsing.
                            // If parsing fails, the raw ctime string is kept as datas.time
                            // unchanged.
                            var time = object2.getString("ctime")
                            try {
                                Config.mSimpleDateFormatForRec.timeZone = TimeZone.getTimeZone("UTC")
                                val date = Config.mSimpleDateFormatForRec.parse(time)
                                time = Config.mSimpleDateFormat.format(date)
                            } catch (e: Exception) {
                            }
                            datas.time = time
                            // "content" is required. Only the first matching key is used, in the
                            // order txt, cloud_storage_txt, rich_txt,
                            // service_satisfaction_survey_txt, so a txt key hides all others.
                            // Content with none of these keys still yields a Message with no body
                            // fields set.
                            val content = object2.getJSONObject("content")
                            if (content.has("txt")) {
                                val contentTXT = content.getString("txt")
                                datas.contentTXT = contentTXT
                                if (contentTXT != null) {
                                    // The prefix test ignores case, so "codeSN:AB12" also matches.
                                    // That message keeps its text and also gets a card whose
                                    // cardId is the whole text, prefix included, with isRedeem
                                    // false.
                                    if (contentTXT.uppercase(Locale.US)
                                                    .startsWith("CODESN:", true)) {
                                        val talkCloudStorageCard =
                                                TalkCloudStorageCard()
                                        talkCloudStorageCard.cardId = contentTXT
                                        talkCloudStorageCard.isRedeem = false
                                        datas.cloudStorageCard = talkCloudStorageCard
                                    }
                                }
                            } else if (content.has("cloud_storage_txt")) {
                                // cycle_days, service_days, trial_days and is_trial are required;
                                // os_pay_id and price are optional and stay at their defaults when
                                // absent.
                                val cloud_storage_txt = content.getJSONObject("cloud_storage_txt")
                                val cloudStorage =
                                        com.dravivia.onlinehelp.bean.CloudStorage()
                                cloudStorage.cycleDays = cloud_storage_txt.getInt("cycle_days")
                                cloudStorage.serviceDay = cloud_storage_txt.getInt(
                                        "service_days")
                                cloudStorage.trialDays = cloud_storage_txt.getInt("trial_days")
                                cloudStorage.trial = cloud_storage_txt.getInt("is_trial")
                                if (cloud_storage_txt.has("os_pay_id")) {
                                    cloudStorage.productID = cloud_storage_txt.getString("os_pay_id")
                                }
                                if (cloud_storage_txt.has("price")) {
                                    cloudStorage.price = cloud_storage_txt.getString("price")
                                }
                                datas.cloudStorage = cloudStorage
                            } else if (content.has("rich_txt")) {
                                // All four keys (title, brief, img, jump_url) are required; any
                                // missing one drops the whole broadcast.
                                val richText = content.getJSONObject("rich_txt")
                                val talkRichText =
                                        TalkRichText()
                                talkRichText.richTextTitle = richText.getString("title")
                                talkRichText.richTextBrief = richText.getString("brief")
                                talkRichText.richTextImg1 = richText.getString("img")
                                talkRichText.richTextJumpUrl = richText.getString("jump_url")
                                datas.talkRichText = talkRichText
                            } else if (content.has("service_satisfaction_survey_txt")) {
                                // Here the survey's msg_id is read from inside content; the
                                // history queries read it from the top-level item instead.
                                val textObj2 = content.getJSONObject("service_satisfaction_survey_txt")
                                val surveys =
                                        TalkSurvey()
                                surveys.serviceUid = textObj2.getLong("service_uid")
                                surveys.star = textObj2.getInt("star")
                                surveys.solved = textObj2.getInt("solved")
                                surveys.msg_id = content.getLong("msg_id")
                                try {
                                    // A pattern without an explicit Locale uses the device default
                                    // locale and time zone. timeMillis is parsed from the already
                                    // converted datas.time; if that string does not fit the
                                    // pattern (for example when the ctime conversion failed),
                                    // timeMillis is left unset.
                                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                    datas.timeMillis = format.parse(datas.time).time
                                } catch (e: Exception) {
                                }
                                datas.talkSurvey = surveys
                            }
                            // The message is delivered first, then acknowledged only when it
                            // belongs to the screen currently shown. The read mark is one message
                            // ID sent under that message's screen.
                            customerServicePresenterCallback.receiveMessage(datas,false)
                            if (mCurrentScreenType == datas.screen) {
                                setTalksHasReadToServerOneMessage(datas)
                            }
                        }
                    } else if (object2.has("cmd") && object2.getString("cmd") == "screen_say") {
                        // Only acknowledgements with resultCode 0 produce a Message; a missing
                        // resultCode or any other value is ignored.
                        if (object2.has("resultCode")) {
                            val resultCode = object2.getInt("resultCode")
                            if (resultCode == 0) {
                                val datas = Message()
                                // The serial and sender name come from local state, not from the
                                // payload, because this message is the user's own.
                                datas.deviceSN = mDevice!!.sn
                                datas.fromName = DoorbellApplication.mUserName
                                datas.role = object2.getInt("role")
                                var time = object2.getString("ctime")
                                try {
                                    Config.mSimpleDateFormatForRec.timeZone = TimeZone.getTimeZone("UTC")
                                    val date = Config.mSimpleDateFormatForRec.parse(time)
                                    time = Config.mSimpleDateFormat.format(date)
                                } catch (e: Exception) {
                                }
                                datas.time = time
                                val content = object2.getJSONObject("content")
                                // msg_id and screen come from inside content here, whereas the
                                // "message" branch reads them from the top level.
                                datas.msgID = content.getLong("msg_id")
                                datas.screen = content.getInt("screen")
                                // A survey body replaces text; otherwise "txt" is required, and a
                                // missing one drops the broadcast.
                                if (content.has("service_satisfaction_survey_txt")) {
                                    val textObj2 = content.getJSONObject("service_satisfaction_survey_txt")
                                    val surveys =
                                            TalkSurvey()
                                    surveys.serviceUid = textObj2.getLong("service_uid")
                                    surveys.star = textObj2.getInt("star")
                                    surveys.solved = textObj2.getInt("solved")
                                    surveys.msg_id = content.getLong("msg_id")
                                    try {
                                        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                        datas.timeMillis = format.parse(time).time
                                    } catch (e: Exception) {
                                    }
                                    datas.talkSurvey = surveys
                                } else {
                                    datas.contentTXT = content.getString("txt")
                                }
                                // Passes true and sends no read mark, so the user's own messages
                                // are never acknowledged from this path.
                                customerServicePresenterCallback.receiveMessage(datas,true)
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            } else if ("TO_GET_TALK_NEW" == intent.action) {
                // Each such broadcast queues its own delayed call, so several broadcasts within
                // 1600 ms lead to several ready commands.
                mHandler!!.postDelayed(Runnable { sendScreenReady() },1600)

            }
        }
    }

    /**
     * Sends a read mark for exactly one message, under that message's own screen.
     */
    fun setTalksHasReadToServerOneMessage(messagesBean: Message) {
        //设置该消息已读
        val addCMDUtil = AddCMDUtil.getInstance()
        val communicationUtil = CommunicationUtil.getInstance(mContext)
        val deviceSn = mDevice!!.sn
        val screen = messagesBean.screen
        val msgIds = LongArray(1)
        msgIds[0] = messagesBean.msgID
        addCMDUtil.sendScreenReadMsgTag(communicationUtil, deviceSn, screen, msgIds)
    }

    /**
     * The list must not be empty: the screen is taken from element 0 and all IDs are sent under
     * it, so mixed-screen lists are reported against the first message's screen.
     */
    fun setTalksHasReadToServer(messagesBeans: List<Message>) {
        //设置该消息已读
        val addCMDUtil = AddCMDUtil.getInstance()
        val communicationUtil = CommunicationUtil.getInstance(
                mContext)
        val deviceSn = mDevice!!.sn
        val screen = messagesBeans[0].screen
        // Copies IDs in list order, e.g. messages with IDs 7, 9, 12 produce [7, 9, 12].
        val array = LongArray(messagesBeans.size)
        var i = 0
        while (i < messagesBeans.size) {
            array[i] = messagesBeans[i].msgID
            i++
        }
        addCMDUtil.sendScreenReadMsgTag(communicationUtil, deviceSn, screen, array)
    }

    //对应消息标记为已读
    fun sendScreenMessageReady(fistPos: Int, lastPos: Int,
                               talkBeans: List<Message>): ArrayList<Message> {
        // Scans fistPos..lastPos inclusive (both must be valid indices) and collects messages that
        // are unread and have role 1. It sends their IDs under the screen of element 0 of the
        // whole list. The messages' isRead flags are not changed here; the returned list lets the
        // caller do that. Example: items 2..4 where 2 is unread with role 1, 3 is read and 4 has
        // role 0 give one ID sent and [item 2] returned.
        val addCMDUtil = AddCMDUtil.getInstance()
        val communicationUtil = CommunicationUtil.getInstance(
                mContext)
        val deviceSn: String = mDevice.sn
        val screen: Int = talkBeans.get(0).getScreen()
        val msgIDs = ArrayList<Long>()
        var isReadList: ArrayList<Message> = ArrayList()
        var i: Int = fistPos
        while (i <= lastPos) {
            if (!talkBeans.get(i).isRead && talkBeans.get(i).getRole() == 1) {
                msgIDs.add(talkBeans.get(i).getMsgID())
                isReadList.add(talkBeans.get(i))
                LogUtil.d("onScrollStateChanged",
                  talkBeans.get(i).getContentTXT() + "__" + talkBeans.get(i).getMsgID())
            }
            i++
        }
        // When nothing qualifies, no command is sent and an empty list is returned.
        if (msgIDs.size > 0) {
            //设置该消息已读
            var sendList: LongArray = LongArray(msgIDs.size)
            var i2 = 0
            while (i2 < msgIDs.size) {
                sendList[i2] = msgIDs.get(i2)
                i2++
            }
            addCMDUtil.sendScreenReadMsgTag(communicationUtil, deviceSn, screen, sendList)
            LogUtil.d("onScrollStateChanged", sendList.toString()+"")
        } else {
            LogUtil.d("onScrollStateChanged","暂无")
        }
        return isReadList
    }

    /**
     * Changes only which screen's live messages get read marks on arrival; no request is made.
     */
    fun setTalksScreenType(screenType: Int) {
        mCurrentScreenType = screenType
    }

    /**
     * mCurrentScreenType is set before the request, so live messages for this screen are
     * acknowledged even while the history is loading. The callback's getTalksByScreenType runs on
     * every result: with an empty list for a non-zero code, null data or a bad cast. If parsing
     * fails partway, the list holds only the items parsed before the failure.
     */
    fun getTalksByServiceType(screenType: Int, msgID: Long, pageNo: Int) {
        mCurrentScreenType = screenType
        val messagesBeans = ArrayList<Message>()

        RequestManager.getInstance()
                .queryTalksByServiceType(mContext, mDevice!!.sn, screenType, pageNo, msgID, object : RequestCallBack {
                    override fun onResult(resultCode: Int, data: Any?) {
                        if (resultCode == 0) {
                            if (data != null) {
                                try {
                                    // A payload that is not a JSONArray throws ClassCastException
                                    // here, which the surrounding catch absorbs.
                                    val array = data as JSONArray
                                    LogUtil.d(">>>getTalksByServiceType", array.toString() + "")
                                    if (array != null && array.length() > 0) {
                                        var datas =Message()
                                        for (i in 0 .. array.length()) {
                                            // A new Message is built on each pass, so list entries
                                            // never share an object.
                                            datas = Message()
                                            val object2 = array.getJSONObject(i)
                                            datas.msgID = object2.getLong("msg_id")
                                            datas.questionID = object2.getLong("question_id")
                                            // ctime is optional on this path: if it is missing,
                                            // time stays unset and the item is still kept, unlike
                                            // the advertisement query, where ctime is required.
                                            try {
                                                var time = object2.getString("ctime")
                                                try {
                                                    Config.mSimpleDateFormatForRec.timeZone = TimeZone.getTimeZone("UTC")
                                                    val date = Config.mSimpleDateFormatForRec.parse(time)
                                                    time = Config.mSimpleDateFormat.format(date)
                                                } catch (e: Exception) {
                                                }
                                                datas.time = time
                                            } catch (e: Exception) {
                                            }
                                            datas.role = object2.getInt("role")
                                            // Only 1 counts as read; 0 or any other number leaves
                                            // the message unread, which makes it eligible for
                                            // sendScreenMessageReady.
                                            datas.isRead = object2.getInt("is_read") == 1
                                            datas.screen = object2.getInt("screen")
                                            datas.msgType = object2.getInt("msg_type")
                                            datas.fromName = object2.getString("from_name")
                                            // Same expiry rule as the live path: the value must be
                                            // positive and the device must have subscriptionStatus
                                            // 0 or the presenter must be for advertisements, and
                                            // it is multiplied by 1000.
                                            if (object2.has("expiry_time")) {
                                                val expiry_time = object2.getLong("expiry_time")
                                                if (expiry_time > 0 && (mDevice!!
                                                                .subscriptionStatus == 0 ||isFromAdvertisement)) {
                                                    datas.expiryTime = expiry_time * 1000
                                                }
                                            }
                                            if (object2.has("uid")) {
                                                val expiry_time = object2.getLong("uid")

                                            } else{
                                                datas.uid =0L
                                            }
                                            if (mDevice!!.subscriptionStatus == 0) {
                                                datas.isBuy = false
                                            } else {
                                                datas.isBuy = true

                                            }
                                            // Same body priority as the live path: txt, then
                                            // cloud_storage_txt, then rich_txt, then survey.
                                            val content = object2.getJSONObject("content")
                                            if (content.has("txt")) {
                                                val contentTXT = content.getString("txt")
                                                datas.contentTXT = contentTXT
                                                if (contentTXT != null) {
                                                    if (contentTXT.uppercase(Locale.US).startsWith("CODESN:",true)) {
                                                        val talkCloudStorageCard =
                                                                TalkCloudStorageCard()
                                                        talkCloudStorageCard.cardId = contentTXT
                                                        talkCloudStorageCard.isRedeem = false
                                                        datas.cloudStorageCard = talkCloudStorageCard
                                                    }
                                                }
                                            } else if (content.has("cloud_storage_txt")) {
                                                val cloud_storage_txt = content.getJSONObject("cloud_storage_txt")
                                                val cloudStorage =
                                                        com.dravivia.onlinehelp.bean.CloudStorage()
                                                cloudStorage.cycleDays = cloud_storage_txt.getInt("cycle_days")
                                                cloudStorage.serviceDay = cloud_storage_txt.getInt(
                                                        "service_days")
                                                cloudStorage.trialDays = cloud_storage_txt.getInt("trial_days")
                                                cloudStorage.trial = cloud_storage_txt.getInt("is_trial")
                                                if (cloud_storage_txt.has("os_pay_id")) {
                                                    cloudStorage.productID = cloud_storage_txt.getString("os_pay_id")
                                                }
                                                if (cloud_storage_txt.has("price")) {
                                                    cloudStorage.price = cloud_storage_txt.getString("price")
                                                }
                                                datas.cloudStorage = cloudStorage
                                            } else if (content.has("rich_txt")) {
                                                val richText = content.getJSONObject("rich_txt")
                                                val talkRichText = TalkRichText()
                                                talkRichText.richTextTitle = richText.getString("title")
                                                talkRichText.richTextBrief = richText.getString("brief")
                                                talkRichText.richTextImg1 = richText.getString("img")
                                                talkRichText.richTextJumpUrl = richText.getString("jump_url")
                                                datas.talkRichText = talkRichText
                                            } else if (content.has("service_satisfaction_survey_txt")) {
                                                val textObj2 = content.getJSONObject("service_satisfaction_survey_txt")
                                                val surveys = TalkSurvey()
                                                surveys.serviceUid = textObj2.getLong("service_uid")
                                                surveys.star = textObj2.getInt("star")
                                                surveys.solved = textObj2.getInt("solved")
                                                // For history items the survey's uid and msg_id come
                                                // from the top-level item, and each is set only when
                                                // present.
                                                if (object2.has("uid")){
                                                    surveys.uid = object2.getLong("uid")
                                                }
                                                if (object2.has("msg_id")){
                                                    surveys.msg_id = object2.getLong("msg_id")
                                                }
                                                // The survey time comes from first_survey_time, not
                                                // ctime: it is converted from UTC with the Config
                                                // formatters and then parsed with the local pattern.
                                                // Any failure along the way leaves timeMillis unset
                                                // but keeps the item.
                                                if (object2.has("first_survey_time")) {
                                                    val time = object2.getString("first_survey_time")
                                                    try {
                                                        Config.mSimpleDateFormatForRec.timeZone = TimeZone.getTimeZone("UTC")
                                                        val date = Config.mSimpleDateFormatForRec.parse(time)
                                                        var FirstTime = Config.mSimpleDateFormat.format(date)
                                                        try {
                                                            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                                            datas.timeMillis = format.parse(FirstTime).time
                                                        } catch (e: Exception) {
                                                        }
                                                    } catch (e: Exception) {
                                                    }
                                                }
                                                datas.talkSurvey = surveys
                                            }
                                            // An item is added only after all its required fields
                                            // have parsed; an exception discards that item and
                                            // every later one through the outer catch.
                                            messagesBeans.add(datas)

                                        }
                                    }
                                } catch (e: Exception) {
                                }
                            }
                        }
                        // Always called, even for failures, so the UI can stop waiting; isEnabled
                        // is fixed at 0.
                        customerServicePresenterCallback.getTalksByScreenType(screenType, messagesBeans,0)

                    }
                })
    }


    /**
     * Only the serial and page number go to the request; screenType is stored as the current
     * screen and passed back unchanged in the callback.
     */
    fun getTalksByAdvertisementType(screenType: Int, msgID: Long, pageNo: Int) {
        mCurrentScreenType = screenType
        val messagesBeans = ArrayList<Message>()

        RequestManager.getInstance()
                .queryTalksByAdvertisementType(mContext, mDevice!!.sn, pageNo, object : RequestCallBack {
                    override fun onResult(resultCode: Int, data: Any?) {
                        if (resultCode == 0) {
                            if (data != null) {
                                try {
                                    val tempListGroups = data as JSONArray
                                    LogUtil.d(">>>getTalksAdver", tempListGroups.toString() + "")
                                    if (tempListGroups != null && tempListGroups.length() > 0) {
                                        var datas = Message()
                                        for (i in 0 .. tempListGroups.length()) {
                                            datas = Message()
                                            val object2 = tempListGroups.getJSONObject(i)
                                            datas.msgID = object2.getLong("msg_id")
                                            datas.questionID = object2.getLong("question_id")
                                            // Here ctime is required: if it is missing, the outer
                                            // catch ends parsing, and only the items before it are
                                            // returned.
                                            var time = object2.getString("ctime")
                                            try {
                                                Config.mSimpleDateFormatForRec.timeZone = TimeZone.getTimeZone("UTC")
                                                val date = Config.mSimpleDateFormatForRec.parse(time)
                                                time = Config.mSimpleDateFormat.format(date)
                                            } catch (e: Exception) {
                                            }
                                            datas.time = time
                                            datas.role = object2.getInt("role")
                                            datas.isRead = object2.getInt("is_read") == 1
                                            datas.screen = object2.getInt("screen")
                                            datas.msgType = object2.getInt("msg_type")
                                            datas.fromName = object2.getString("from_name")
                                            if (object2.has("expiry_time")) {
                                                val expiry_time = object2.getLong("expiry_time")
                                                if (expiry_time > 0 && (mDevice!!
                                                                .subscriptionStatus == 0 ||isFromAdvertisement)) {
                                                    datas.expiryTime = expiry_time * 1000
                                                }
                                            }
                                            // Unlike the service query, uid is copied when present
                                            // and otherwise left at the Message default.
                                            if (object2.has("uid")) {
                                                datas.uid = object2.getLong("uid")
                                            }
                                            if (mDevice!!.subscriptionStatus == 0) {
                                                datas.isBuy = false
                                            } else {
                                                datas.isBuy = true
                                            }
                                            // Body parsing matches the service query, with the
                                            // same key priority and required fields.
                                            val content = object2.getJSONObject("content")
                                            if (content.has("txt")) {
                                                val contentTXT = content.getString("txt")
                                                datas.contentTXT = contentTXT
                                                if (contentTXT != null) {
                                                    if (contentTXT.uppercase(Locale.US).startsWith("CODESN:",true)) {
                                                        val talkCloudStorageCard =
                                                                TalkCloudStorageCard()
                                                        talkCloudStorageCard.cardId = contentTXT
                                                        talkCloudStorageCard.isRedeem = false
                                                        datas.cloudStorageCard = talkCloudStorageCard
                                                    }
                                                }
                                            } else if (content.has("cloud_storage_txt")) {
                                                val cloud_storage_txt = content.getJSONObject("cloud_storage_txt")
                                                val cloudStorage = com.dravivia.onlinehelp.bean.CloudStorage()
                                                cloudStorage.cycleDays = cloud_storage_txt.getInt("cycle_days")
                                                cloudStorage.serviceDay = cloud_storage_txt.getInt(
                                                        "service_days")
                                                cloudStorage.trialDays = cloud_storage_txt.getInt("trial_days")
                                                cloudStorage.trial = cloud_storage_txt.getInt("is_trial")
                                                if (cloud_storage_txt.has("os_pay_id")) {
                                                    cloudStorage.productID = cloud_storage_txt.getString("os_pay_id")
                                                }
                                                if (cloud_storage_txt.has("price")) {
                                                    cloudStorage.price = cloud_storage_txt.getString("price")
                                                }
                                                datas.cloudStorage = cloudStorage
                                            } else if (content.has("rich_txt")) {
                                                val richText = content.getJSONObject("rich_txt")
                                                val talkRichText = TalkRichText()
                                                talkRichText.richTextTitle = richText.getString("title")
                                                talkRichText.richTextBrief = richText.getString("brief")
                                                talkRichText.richTextImg1 = richText.getString("img")
                                                talkRichText.richTextJumpUrl = richText.getString("jump_url")
                                                datas.talkRichText = talkRichText
                                            } else if (content.has("service_satisfaction_survey_txt")) {
                                                val textObj2 = content.getJSONObject("service_satisfaction_survey_txt")
                                                val surveys = TalkSurvey()
                                                surveys.serviceUid =

                                                        textObj2.getLong("service_uid")
                                                surveys.star = textObj2.getInt("star")
                                                surveys.solved = textObj2.getInt("solved")
                                                if (object2.has("uid")){
                                                    surveys.uid = object2.getLong("uid")
                                                }
                                                if (object2.has("msg_id")){
                                                    surveys.msg_id = object2.getLong("msg_id")
                                                }
                                                // If the UTC conversion fails, the raw
                                                // first_survey_time string is still tried against
                                                // the local pattern; if that also fails, timeMillis
                                                // stays unset.
                                                if (object2.has("first_survey_time")) {
                                                    try {
                                                        var firstTime = object2.getString("first_survey_time")
                                                        try {
                                                            Config.mSimpleDateFormatForRec.timeZone = TimeZone.getTimeZone("UTC")
                                                            val date = Config.mSimpleDateFormatForRec.parse(firstTime)
                                                            firstTime = Config.mSimpleDateFormat.format(date)
                                                        } catch (e: Exception) {
                                                        }
                                                        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                                        datas.timeMillis = format.parse(firstTime).time
                                                    } catch (e: Exception) {
                                                    }
                                                }

                                                datas.talkSurvey = surveys
                                            }
                                            // Same rule as the service query: an item that fails
                                            // partway is dropped together with the rest of the
                                            // array.
                                            messagesBeans.add(datas)
                                        }
                                    }
                                } catch (e: Exception) {
                                }
                            }
                        }
                        // Delivered through the same callback as the service query, so the UI
                        // tells the two apart only by screenType.
                        customerServicePresenterCallback.getTalksByScreenType(screenType, messagesBeans,0)

                    }
                })
    }
}

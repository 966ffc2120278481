/*
 * Presenter for a device's customer-service chat. It loads chat records from the server and turns
 * each JSON record into a Message. It listens for in-app broadcasts that carry pushed messages and
 * the results of the user's own sends. It forwards send and mark-read requests through
 * CommunicationApi, using the CommunicationUtil instance for this context. Construction sets the
 * dialogue callback on CommunicationUtil and registers a broadcast receiver, so
 * unregisterMessageReceiver must be called when the chat is closed. currentScreen is state shared
 * by the two paths: the fetch methods set it, and the receiver compares it with a pushed message's
 * screen to decide whether that message is marked read at once.
 */
package com.garmelix.onlinehelp.presenter

import account.AccountManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import androidx.core.content.ContextCompat
import app.api.ServerApi
import app.api.ValueListener
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.bean.Device
import com.garmelix.onlinehelp.bean.CloudStorage
import com.garmelix.onlinehelp.bean.Message
import com.garmelix.onlinehelp.net.dialogue.CommunicationUtil
import app.chat.CommunicationApi
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import talk.CloudStorageCard
import talk.TalkRichText
import talk.TalkSurvey
import app.util.DebugLog
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * device supplies the serial number used in every request and the subscriptionStatus that sets
 * isBuy; together with isVipEnabled it also decides whether an expiry time is kept on a message.
 */
class CustomerServiceCenterPresenter(
    private val device: Device,
    private val context: Context,
    private val dialoguePresenterCallback: DialoguePresenterCallback,
    private val isVipEnabled: Boolean
)
{
    fun getDevice(): Device = device
    fun getDialoguePresenterCallback(): DialoguePresenterCallback = dialoguePresenterCallback
    fun isVipEnabled(): Boolean = isVipEnabled

    companion object {
        private const val TAG = "CustomerServiceCenterPresenter"
    }

    /**
     * Assigned in registerMessageReceiver, which init calls, so it is set once construction
     * finishes.
     */
    lateinit var myBroadcastReceiver: MyBroadcastReceiver
    /**
     * Used only to post the delayed mark-all-read that follows a TO_GET_TALK_NEW broadcast.
     */
    val handler: Handler = CallbackHandler()
    /**
     * The screen the user is viewing. It stays 0 until a fetch runs, and a pushed message with the
     * same screen value is marked read as soon as it arrives.
     */
    var currentScreen: Int = 0

    /**
     * The callback is handed to CommunicationUtil before the receiver starts listening, so
     * CommunicationUtil has a presenter before any broadcast is handled.
     */
    init {
        CommunicationUtil.getInstance(context).setPresenter(dialoguePresenterCallback)
        registerMessageReceiver()
    }

    // 历史记录加载完成：screen, messages, total
    interface DialoguePresenterCallback {
        /**
         * fetchTalkHistory calls this once per request and always passes 0 for total. An empty
         * list means the request failed or the first record could not be parsed. A failure
         * part-way keeps the records parsed before it.
         */
        fun onHistoryLoaded(screen: Int, messages: List<Message>?, total: Int)
        // A page of the talk list arrives the same way as the history
        fun onTalkListResult(screen: Int, messages: List<Message>?, total: Int) = onHistoryLoaded(screen, messages, total)
        /**
         * The receiver passes false for pushed "message" commands and true for successful
         * "screen_say" send results.
         */
        fun onMessageReceived(message: Message, isIncoming: Boolean)
    }

    /**
     * Records the screen, requests up to pageSize records for this device and parses them inside
     * the listener. The callback therefore runs later, on whatever thread ServerApi uses for the
     * listener.
     */
    fun fetchTalkHistory(screen: Int, pageIndex: Long, pageSize: Int) {
        currentScreen = screen
        val messages = ArrayList<Message>()
        ServerApi.getInstance().getChatHomeAds(context, device.sn, pageSize, object : ValueListener {
            override fun onChange(errorCode: Int, value: Any?) {
                // When errorCode is nonzero, parsing is skipped and the callback still runs with
                // an empty list.
                if (errorCode == 0) {
                    try {
                        // If value is not a JSONArray, the cast throws and the outer catch ends
                        // parsing with the list still empty.
                        val json = value as JSONArray
                        DebugLog.logDebug(">>>getTalksAdver", json.toString())
                        if (json.length() > 0) {
                            var message = Message()
                            // The range 0..<length covers indices 0 through length-1, so a
                            // 3-element array gives i = 0, 1 and 2.
                            for (i in 0..<json.length()) {
                                message = Message()
                                val jo = json.getJSONObject(i)
                                message.msgID = jo.getLong("msg_id")
                                message.questionID = jo.getLong("question_id")
                                // 历史消息时间：按 UTC 解析后重新格式化
                                var timeStr = jo.getString("ctime")
                                try {
                                    val originalSdf = AccountManager.parser()
                                    originalSdf.timeZone = TimeZone.getTimeZone("UTC")
                                    var originalDate = AccountManager.parser().parse(timeStr)
                                    timeStr = AccountManager.formatter().format(originalDate)
                                } catch (e: Exception) {
                                    // 解析失败时保留原始时间字符串
                                }
                                message.time = timeStr

                                message.role = jo.getInt("role")
                                message.isRead = jo.getInt("is_read") == 1
                                message.screen = jo.getInt("screen")
                                message.setMsgType(jo.getInt("msg_type"))
                                message.setFromName(jo.getString("from_name"))
                                // Server expiry is in seconds and is stored in milliseconds; for
                                // example, 120 becomes 120000. It is kept only when it is positive
                                // and the device has subscriptionStatus 0 or VIP is enabled;
                                // otherwise expiryTime keeps its default.
                                if (jo.has("expiry_time") && jo.getLong("expiry_time") > 0 && (device.subscriptionStatus == 0 || isVipEnabled)) {
                                    message.expiryTime = jo.getLong("expiry_time")*1000
                                }
                                if (jo.has("uid")) {
                                    message.uid = jo.getLong("uid")
                                }
                                // Any subscriptionStatus other than 0 counts as bought.
                                if (device.subscriptionStatus == 0) {
                                    message.isBuy = false
                                } else {
                                    message.isBuy = true
                                }
                                // content is required. If it is missing, getJSONObject throws and
                                // the outer catch stops the loop, dropping this record and all
                                // later ones.
                                val content = jo.getJSONObject("content")

                                // Only the first key found, checked in the order txt,
                                // cloud_storage_txt, rich_txt and survey, shapes the message. A
                                // record with none of them keeps only its header fields.
                                if (content.has("txt")) {
                                    val text = content.getString("txt")
                                    message.setContentTXT(text)
                                    
                                    // Text starting with CODESN: also carries a cloud storage card
                                    if (text != null && text.uppercase(Locale.US).startsWith("CODESN:", true)) {
                                        // The card keeps the whole raw text with details hidden.
                                        // Because the prefix check ignores case, a lowercase
                                        // "codesn:" prefix also gets a card.
                                        val codeCard = CloudStorageCard()
                                        codeCard.rawText = text
                                        codeCard.isShowDetail = false
                                        
                                        message.setCloudStorageCard(codeCard)
                                    }
                                }else if (content.has("cloud_storage_txt")) {
                                    val serviceObj = content.getJSONObject("cloud_storage_txt")
                                    val cloudStorage = CloudStorage()
                                    // These four integers are required, so a missing one throws
                                    // and aborts the remaining records. os_pay_id and price are
                                    // optional and keep their defaults when absent.
                                    cloudStorage.cycleDays = serviceObj.getInt("cycle_days")
                                    cloudStorage.serviceDay = serviceObj.getInt("service_days")
                                    cloudStorage.trialDays = serviceObj.getInt("trial_days")
                                    cloudStorage.isTrial = serviceObj.getInt("is_trial")
                                    if (serviceObj.has("os_pay_id")) {
                                        cloudStorage.productID = serviceObj.getString("os_pay_id")
                                    }
                                    if (serviceObj.has("price")) {
                                        cloudStorage.price = serviceObj.getString("price")
                                    }
                                    message.setCloudStorage(cloudStorage)
                                }else if (content.has("rich_txt")) { // 图文消息
                                    val richObj = content.getJSONObject("rich_txt")
                                    val talkRichText = TalkRichText()
                                    // All four rich-text fields are required strings.
                                    talkRichText.title = richObj.getString("title")
                                    talkRichText.brief = richObj.getString("brief")
                                    talkRichText.image = richObj.getString("img")
                                    talkRichText.jumpUrl = richObj.getString("jump_url")
                                    message.setTalkRichText(talkRichText)
                                }else if (content.has("service_satisfaction_survey_txt")) { // 出现客服满意度调查卡片
                                    val tsObj = content.getJSONObject("service_satisfaction_survey_txt")
                                    val talkSurvey = TalkSurvey()
                                    // service_uid, star and solved come from the survey object,
                                    // while uid and msg_id are read from the outer record.
                                    talkSurvey.serviceUid = tsObj.getLong("service_uid")
                                    talkSurvey.star = tsObj.getInt("star")
                                    talkSurvey.solved = tsObj.getInt("solved")
                                    if (jo.has("uid")) {
                                        talkSurvey.uid = jo.getLong("uid")
                                    }
                                    if (jo.has("msg_id")) {
                                        talkSurvey.msgId = jo.getLong("msg_id")
                                    }
                                    // first_survey_time is optional. When present, it is
                                    // reformatted and then read back with a fixed pattern to fill
                                    // timeMillis. If either step fails, only the time is skipped
                                    // and the survey is still attached.
                                    try {
                                        if (jo.has("first_survey_time")) {
                                            var firstSurveyTimeStr = jo.getString("first_survey_time")
                                            try {
                                                val originalSdf = AccountManager.parser()
                                                originalSdf.timeZone = TimeZone.getTimeZone("UTC")
                                                var originalDate = AccountManager.parser().parse(firstSurveyTimeStr)
                                                firstSurveyTimeStr = AccountManager.formatter().format(originalDate)
                                            } catch (e: Exception) {
                                                // 解析失败时保留原始时间字符串
                                            }
                                            try {
                                                // This SimpleDateFormat has no zone set, so the text
                                                // is read in the device's default time zone, and
                                                // parsing succeeds only if the formatted string
                                                // matches yyyy-MM-dd HH:mm:ss.
                                                val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                                val parsedDate = fmt.parse(firstSurveyTimeStr)
                                                message.setTimeMillis(parsedDate.time)
                                            } catch (pe: Exception) {
                                                // ignore parse failure for first_survey_time
                                            }
                                        }
                                    } catch (ex: Exception) {
                                        // ignore
                                    }
                                    message.setTalkSurvey(talkSurvey)
                                }
                                messages.add(message)
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
                // Runs on every path, success or failure, so the view always receives exactly one
                // result per fetch.
                dialoguePresenterCallback.onHistoryLoaded(screen, messages, 0)
            }
        })
    }

    /**
     * Records the screen and hands the request to TalkListCallback. The callback gets mutable
     * holders for the list (starting empty) and the total (starting at 0), plus this presenter and
     * the screen.
     */
    fun fetchTalkPage(screen: Int, uid: Long, page: Int, pageSize: Int) {
        currentScreen = screen
        val messages = Ref.ObjectRef<ArrayList<Message>>()
        messages.element = ArrayList()
        val total = Ref.IntRef()
        ServerApi.getInstance().getRecordPage(context, device.sn, screen, page, pageSize, uid, TalkListCallback(total, this, messages, screen))
    }

    /**
     * Listens for two actions. action_receive_data carries a JSON string in extra_data, and
     * TO_GET_TALK_NEW triggers a delayed mark-all-read.
     */
    fun registerMessageReceiver() {
        myBroadcastReceiver = MyBroadcastReceiver()
        val filter = IntentFilter()
        filter.addAction("action_receive_data")
        filter.addAction("TO_GET_TALK_NEW")
        // The receiver is registered as not exported on every version (below TIRAMISU through
        // ContextCompat), so only broadcasts from inside this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(myBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ContextCompat.registerReceiver(context, myBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    /**
     * An inner class, so it reads the outer device, isVipEnabled, currentScreen, handler and
     * callback directly.
     */
    inner class MyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ("action_receive_data" == intent!!.action) {
                // Any exception while reading the JSON drops the broadcast silently, and no
                // callback is made.
                try {
                    val extraData = intent.getStringExtra("extra_data")
                    val jo = JSONObject(extraData)
                    // cmd is read before any has() check, so a payload without cmd throws and is
                    // dropped here. For login, resultCode is only read.
                    if (jo.getString("cmd") == "login") {
                        jo.getInt("resultCode")
                    } else if (jo.has("cmd") && jo.getString("cmd") == "message") {
                        val deviceSn = jo.getString("device_sn")
                        // Pushed messages for other devices are ignored.
                        if (device.sn.equals(deviceSn)) {
                            DebugLog.logError(TAG, jo.toString())
                            val message = Message()
                            message.msgID = jo.getLong("msg_id")
                            message.questionID = jo.getLong("question_id")
                            message.setDeviceSN(jo.getString("device_sn"))
                            message.setFromName(jo.getString("from"))
                            message.screen = jo.getInt("screen")
                            message.role = jo.getInt("role")
                            // Uses the same expiry and isBuy rules as the history parser, so live
                            // and loaded messages match.
                            if (jo.has("expiry_time") && jo.getLong("expiry_time") > 0 && (device.subscriptionStatus == 0 || isVipEnabled)) {
                                message.expiryTime = jo.getLong("expiry_time")*1000
                            }
                            if (device.subscriptionStatus == 0) {
                                message.isBuy = false
                            } else {
                                message.isBuy = true
                            }
                            // 推送消息时间：按 UTC 解析后重新格式化
                            var timeStr = jo.getString("ctime")
                            try {
                                AccountManager.parser().timeZone = TimeZone.getTimeZone("UTC")
                                var originalDate = AccountManager.parser().parse(timeStr)
                                timeStr = AccountManager.formatter().format(originalDate)
                            } catch (e: Exception) {
                                // 解析失败时保留原始时间字符串
                            }
                            message.time = timeStr
                            val content = jo.getJSONObject("content")

                            // Content branches mirror the history parser, with two differences for
                            // surveys: msgId comes from content.msg_id, and timeMillis comes from
                            // the reformatted ctime.
                            if (content.has("txt")) {
                                val text = content.getString("txt")
                                message.setContentTXT(text)
                                
                                // Text starting with CODESN: also carries a cloud storage card
                                if (text != null && text.uppercase(Locale.US).startsWith("CODESN:", true)) {
                                    val codeCard = CloudStorageCard()
                                    codeCard.rawText = text
                                    codeCard.isShowDetail = false
                                    
                                    message.setCloudStorageCard(codeCard)
                                }
                            }else if (content.has("cloud_storage_txt")) {
                                val serviceObj = content.getJSONObject("cloud_storage_txt")
                                val cloudStorage = CloudStorage()
                                cloudStorage.cycleDays = serviceObj.getInt("cycle_days")
                                cloudStorage.serviceDay = serviceObj.getInt("service_days")
                                cloudStorage.trialDays = serviceObj.getInt("trial_days")
                                cloudStorage.isTrial = serviceObj.getInt("is_trial")
                                if (serviceObj.has("os_pay_id")) {
                                    cloudStorage.productID = serviceObj.getString("os_pay_id")
                                }
                                if (serviceObj.has("price")) {
                                    cloudStorage.price = serviceObj.getString("price")
                                }
                                message.setCloudStorage(cloudStorage)
                            }else if (content.has("rich_txt")) { // 图文消息
                                val richObj = content.getJSONObject("rich_txt")
                                val talkRichText = TalkRichText()
                                talkRichText.title = richObj.getString("title")
                                talkRichText.brief = richObj.getString("brief")
                                talkRichText.image = richObj.getString("img")
                                talkRichText.jumpUrl = richObj.getString("jump_url")
                                message.setTalkRichText(talkRichText)
                            }else if (content.has("service_satisfaction_survey_txt")) { // 出现客服满意度调查卡片
                                val tsObj = content.getJSONObject("service_satisfaction_survey_txt")
                                val talkSurvey = TalkSurvey()
                                talkSurvey.serviceUid = tsObj.getLong("service_uid")
                                talkSurvey.star = tsObj.getInt("star")
                                talkSurvey.solved = tsObj.getInt("solved")
                                talkSurvey.msgId = content.getLong("msg_id")
                                try {
                                    // Parsed in the default time zone with a fixed pattern. If it
                                    // fails, the survey is still attached without timeMillis.
                                    val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                    val parsedDate = fmt.parse(timeStr)
                                    message.setTimeMillis(parsedDate.time)

                                } catch (pe: Exception) {
                                    // ignore parse failure for ctime
                                }
                                message.setTalkSurvey(talkSurvey)
                            }
                            // The message is delivered before the read receipt is sent, so the
                            // view sees it even if marking fails.
                            dialoguePresenterCallback.onMessageReceived(message, false)

                            // Only a message on the screen currently shown is marked read right
                            // away. Messages for other screens stay unread until scrolled into
                            // view or marked all at once.
                            if (currentScreen == message.screen) {
                                markMessageRead(message)
                            }
                        }
                    } else if (jo.has("cmd") && jo.getString("cmd") == "screen_say") {
                        // Echo of the user's own send. Only resultCode 0 produces a message, with
                        // this device's serial and the logged-in user as sender. msg_id and screen
                        // come from content, not from the top level.
                        if (jo.has("resultCode") && jo.getInt("resultCode") == 0) {
                            val message = Message()
                            message.setDeviceSN(device.sn)
                            message.setFromName(DoorbellApplication.loginUsername)

                            message.role = jo.getInt("role")
                            var timeStr = jo.getString("ctime")
                            try {
                                AccountManager.parser().timeZone = TimeZone.getTimeZone("UTC")
                                val originalDate = AccountManager.parser().parse(timeStr)
                                timeStr = AccountManager.formatter().format(originalDate)
                            } catch (e: Exception) {
                                // 解析失败时保留原始时间字符串
                            }
                            message.time = timeStr
                            val content = jo.getJSONObject("content")
                            message.msgID = content.getLong("msg_id")
                            message.screen = content.getInt("screen")
                            // Either a survey card or plain text. Without a survey, txt is
                            // required, or the whole broadcast is dropped.
                            if (content.has("service_satisfaction_survey_txt")) { // 出现客服满意度调查卡片
                                val tsObj = content.getJSONObject("service_satisfaction_survey_txt")
                                val talkSurvey = TalkSurvey()
                                talkSurvey.serviceUid = tsObj.getLong("service_uid")
                                talkSurvey.star = tsObj.getInt("star")
                                talkSurvey.solved = tsObj.getInt("solved")
                                talkSurvey.msgId = content.getLong("msg_id")
                                try {
                                    val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                    val parsedDate = fmt.parse(timeStr)
                                    message.setTimeMillis(parsedDate.time)

                                } catch (pe: Exception) {
                                    // ignore parse failure for ctime
                                }
                                message.setTalkSurvey(talkSurvey)
                            } else {
                                message.setContentTXT(content.getString("txt"))
                            }
                            dialoguePresenterCallback.onMessageReceived(message, true)
                        }
                    }
                } catch (e: Exception) {
                }
            }else if ("TO_GET_TALK_NEW" == intent.action) {
                // The 1600 ms delay means new talk is marked read only after a pause, and every
                // post adds its own delayed call.
                handler.postDelayed({
                    refreshAfterDelay(this@CustomerServiceCenterPresenter)
                }, 1600) // 延时已读，不是实时已读
            }
        }

        // 延时后将全部消息标记为已读
        private fun refreshAfterDelay(presenter: CustomerServiceCenterPresenter) {
            presenter.markAllMessagesRead()
        }
    }

    /**
     * Forwards text with the shared CommunicationUtil and this device's serial. chatType and txt
     * are passed through unchanged.
     */
    fun sendMessage(chatType: Int, txt: Any) {
        CommunicationApi.getInstance().sendMessage(
            CommunicationUtil.getInstance(context), device.sn, chatType, txt
        )
    }

    /**
     * Marks as read the unread messages with role 1 between two visible positions, both ends
     * inclusive. dataList must be non-empty and last_position must be a valid index. All ids are
     * sent under the screen of dataList[0]. Example: for positions 2..4 where only item 3 is
     * unread with role 1, one id is sent and a one-item list is returned.
     */
    fun markMessagesRead(currentFirstVisibleItem: Int, last_position: Int, dataList: List<Message>): ArrayList<Message> {
        val scr = dataList[0].screen
        val unReadList = java.util.ArrayList<Long>()
        val unReadMessages = java.util.ArrayList<Message>()
        for (i in currentFirstVisibleItem..last_position) { // 可见item
            if (!dataList[i].isRead && (dataList[i].role == 1) ) { // 当前屏可见消息
                unReadList.add(dataList[i].msgID)
                unReadMessages.add(dataList[i])
                DebugLog.logDebug("onScrollStateChanged",dataList[i].contentTXT+"__"+dataList[i].msgID)
            }
        }
        // Nothing is sent when the visible range has no unread role-1 messages, and an empty list
        // is returned.
        if (unReadList.size > 0) {
            val result = unReadList.toLongArray()
            CommunicationApi.getInstance().markMessagesRead(CommunicationUtil.getInstance(context), device.sn, scr, result)
            DebugLog.logDebug("onScrollStateChanged",result.toString())
        } else {
            DebugLog.logDebug("onScrollStateChanged","暂无")
        }
        return unReadMessages;
    }
    /**
     * Marks every message of this device read in one call, without a screen or id list.
     */
    fun markAllMessagesRead() {
        CommunicationApi.getInstance().markAllMessagesRead(CommunicationUtil.getInstance(context), device.sn)
    }

    /**
     * The annotation exposes these checked exceptions to Java callers. The content is forwarded as
     * given along with talkType.
     */
    @Throws(InterruptedException::class, JSONException::class)
    fun sendRichContent(talkType: Int, content: Any) {
        CommunicationApi.getInstance().sendRichContent(
            CommunicationUtil.getInstance(context), device.sn, talkType, content
        )
    }

    /**
     * Sends a single id under the message's own screen. The receiver uses it for pushed messages
     * on the current screen.
     */
    fun markMessageRead(message: Message) {
        CommunicationApi.getInstance().markMessagesRead(
            CommunicationUtil.getInstance(context), device.sn, message.screen, longArrayOf(message.msgID)
        )
    }

    /**
     * Pairs with the registration done in init. Android's unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so this should run once.
     */
    fun unregisterMessageReceiver() {
        if (myBroadcastReceiver != null) {
            context.unregisterReceiver(myBroadcastReceiver)
        }
    }
}

/*
 * Shows the chat for one help question. It fetches the message history from the server as JSON and
 * turns each entry into a Talk. It sends the user's messages and read receipts through
 * CommunicationApi, and turns broadcasts from the app into Talk events for
 * DialoguePresenterCallback. Server replies and broadcasts both end at the callback. talkQueue
 * pairs each sent talk with its later "say" confirmation, and msgType picks the channel for
 * sending and joining. The constructor registers the receiver, so release() must follow, and
 * setMsgType should come before sendMessage or reportAppInfo.
 */
package com.garmelix.onlinehelp.presenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import androidx.core.content.ContextCompat
import app.api.ServerApi
import app.api.ValueListener
import app.chat.CommunicationApi
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.onlinehelp.bean.Question
import com.garmelix.onlinehelp.bean.Talk
import com.garmelix.onlinehelp.net.dialogue.CommunicationUtil
import config.Config
import org.json.JSONArray
import org.json.JSONObject
import app.util.AppUtils
import app.util.DebugLog
import java.util.ArrayList
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.LinkedBlockingQueue

/**
 * Building an instance registers its receiver with the given context at once, so every instance
 * needs a matching release().
 */
class DialogueNewPresenter(question: Question, val context: Context, val callback: DialoguePresenterCallback)    {

    /**
     * Assigned by registerReceiver during init, so it is set before any other member can be
     * called.
     */
    lateinit var receiver: MyBroadcastReceiver
    lateinit var question: Question
    /**
     * Chooses the channel: 1 sends as "develop", 2 as "feedback" and any other value, including
     * the default 0, as "service".
     */
    private var msgType: Int = 0
    fun setMsgType(type: Int) {
        msgType = type
    }
    /**
     * Used only to delay the re-join that follows a TO_GET_TALK_NEW broadcast by one second.
     */
    val handler: Handler = MessageHandler()
    /**
     * Holds sent talks in send order until a "say" reply confirms them. It is unbounded, so put
     * never blocks.
     */
    val talkQueue: LinkedBlockingQueue<Talk> = LinkedBlockingQueue()

    init {
        this.question = question
        registerReceiver()
    }

    /**
     * One call can deliver several onTalksLoaded batches, one per reply. For example, if the first
     * reply holds chat ids 5, 7 and 9, the next request uses 9; if that reply is empty, the
     * callback gets an empty list and the paging stops. A null reply delivers nothing.
     */
    fun loadTalks(latestId: Int = 0) {
        ServerApi.getInstance().getChatList(context, question.getQuestionId(), latestId, object : ValueListener {
            override fun onChange(type: Int, value: Any?) {
                if (value != null) {
                    val array = value as JSONArray
                    val list = ArrayList<Talk>()
                    for (i in 0 until array.length()) {
                        val jsonObj = array.getJSONObject(i)
                        val talk = Talk()
                        // user is always the logged-in name, whoever sent the talk; from holds the
                        // actual sender.
                        talk.user = DoorbellApplication.loginUsername
                        talk.from = jsonObj.getString("from")
                        talk.questionId = jsonObj.getInt("question_id")
                        val serverTime = jsonObj.getString("ctime")
                        // The current time is the fallback; it stays if ctime fails to parse.
                        var time = Config.displayDateFormat.format(Date())
                        try {
                            // The formatter is shared through Config, so the UTC zone is set again
                            // before each parse to read ctime as UTC.
                            Config.mSimpleDateFormatForRec.setTimeZone(TimeZone.getTimeZone("UTC"))
                            val date = Config.mSimpleDateFormatForRec.parse(serverTime)
                            time = Config.displayDateFormat.format(date)
                        } catch (e: Exception) {
                        }

                        talk.ctime = time
                        talk.chatID = jsonObj.getInt("id")
                        // History is loaded as unread, so its chat ids can later be passed to
                        // markTalksRead.
                        talk.setIsRead(false)
                        if (jsonObj.has("role")) {
                            talk.role = jsonObj.getInt("role")
                        }
                        // The first key found decides the type, in this order: service gives 0,
                        // develop gives 1, feedback gives 2. An entry with none of them keeps
                        // Talk's default type and content.
                        if (jsonObj.has("service")) {
                            val content = jsonObj.getJSONObject("service").getJSONObject("content")
                            if (content != null) {
                                talk.content = content.getString("txt")
                                if (jsonObj.has("msg_type")) {
                                    talk.setReserveA(jsonObj.getInt("msg_type"))
                                }
                                if (content.has("rich_text")) {
                                    val reserveB = content.getString("rich_text")
                                    if (reserveB != null && reserveB.isNotEmpty()) {
                                        talk.setReserveB(reserveB)
                                    }
                                }
                                // If both rich_text and cloud_storage_card are present,
                                // cloud_storage_card wins, since it is written to reserveB second.
                                if (content.has("cloud_storage_card")) {
                                    val reserveB = content.getString("cloud_storage_card")
                                    reserveB?.let {
                                        if (it.isNotEmpty()) {
                                            talk.setReserveB(it)
                                        }
                                    }

                                }
                            }
                            talk.msgType = (0)
                        } else if (jsonObj.has("develop")) {
                            talk.content = (jsonObj.getJSONObject("develop").getJSONObject("content").getString("txt"))
                            talk.msgType = (1)
                        } else if (jsonObj.has("feedback")) {
                            talk.content = (jsonObj.getJSONObject("feedback").getJSONObject("content").getString("txt"))
                            talk.msgType = (2)
                        }
                        list.add(talk)
                    }
                    callback.onTalksLoaded(list)
                    // Keep requesting while the server still returns messages
                    if (array.length() > 0) {
                        // Each pass asks for the talks after the newest one received. Recursion
                        // ends when the server returns an empty array or null.
                        loadTalks(list.maxOf { it.chatID })
                    }
                }
            }
        })
    }

    /**
     * Makes a single request with 0 and does no paging, unlike loadTalks. Only a top-level
     * "content" object is read, and every talk that has one is typed 2.
     */
    fun loadOlderTalks() {
        ServerApi.getInstance().queryChatForQuestion(context, question.getQuestionId(), 0, object : ValueListener {
            override fun onChange(type: Int, value: Any?) {
                if (value != null) {
                    val array = value as JSONArray
                    val list: MutableList<Talk> = java.util.ArrayList()
                    for (i in 0 until array.length()) {
                        val jsonObj = array.getJSONObject(i)
                        val talk = Talk()
                        talk.user = (DoorbellApplication.loginUsername)
                        talk.from = (jsonObj.getString("from"))
                        talk.questionId = (jsonObj.getInt("question_id"))
                        val serverTime = jsonObj.getString("ctime")
                        var time = Config.displayDateFormat.format(Date())
                        try {
                            Config.mSimpleDateFormatForRec.setTimeZone(TimeZone.getTimeZone("UTC"))
                            val date: Date = Config.mSimpleDateFormatForRec.parse(serverTime)
                            time = Config.displayDateFormat.format(date)
                        } catch (e: Exception) {

                        }

                        talk.ctime = time
                        talk.chatID = jsonObj.getInt("id")
                        talk.setIsRead(false)
                        if (jsonObj.has("role")) {
                            talk.role = (jsonObj.getInt("role"))
                        }
                        if (jsonObj.has("content")) {
                            talk.content = (jsonObj.getJSONObject("content").getString("txt"))
                            talk.msgType = (2)
                        }
                        list.add(talk)
                    }
                    callback.onTalksLoaded(list)
                }
            }
        })
    }

    /**
     * action_receive_data carries a JSON command in its extras, and TO_GET_TALK_NEW triggers a
     * re-join and a reload.
     */
    fun registerReceiver() {
        receiver = MyBroadcastReceiver()
        val filter = IntentFilter()
        filter.addAction("action_receive_data")
        filter.addAction("TO_GET_TALK_NEW")
        // The receiver is registered as not exported on every API level (below 33 through
        // ContextCompat), so only broadcasts from this app reach it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }

    }

    /**
     * Joins the group for this question. isDialog is 1 only when msgType is 2 (feedback).
     */
    fun reportAppInfo() {
        val isDialog = if (msgType == 2) 1 else 0
        val brandName = DoorbellApplication.brandName
        val appVersion = AppUtils.getVersionName(context)
        CommunicationApi.getInstance().sendJoinGroup(CommunicationUtil.getUtil(context), question.getQuestionId(), isDialog, brandName, appVersion)
    }

    /**
     * Sends first, then builds the local Talk. chatID and role stay unset until the matching "say"
     * reply fills them in. The Talk given to onTalkSent is the same object that reply later
     * updates.
     */
    fun sendMessage(msgContent: String) {
        val talk = Talk()
        talk.msgType = (msgType)
        val msgTypeName = if (msgType == 1) "develop" else if (msgType == 2) "feedback" else "service"
        val nowTime = Date()
        // The send time goes out in UTC using the same format that server ctime values are parsed
        // with, while the local Talk shows that instant in the display format.
        Config.mSimpleDateFormatForRec.setTimeZone(TimeZone.getTimeZone("UTC"))
        CommunicationApi.getInstance().sendSay(CommunicationUtil.getUtil(context), DoorbellApplication.mCurrentAPKVersionName, msgTypeName, question.getQuestionId(), msgContent, Config.mSimpleDateFormatForRec.format(nowTime))
        talk.user = DoorbellApplication.loginUsername
        talk.from = DoorbellApplication.loginUsername
        talk.content = msgContent
        talk.questionId = question.getQuestionId()
        talk.ctime = Config.displayDateFormat.format(nowTime)
        // Talks are queued in send order, because "say" replies are matched to them first in,
        // first out.
        talkQueue.put(talk)
        callback.onTalkSent(talk)
    }

    /**
     * An empty list sends nothing. Otherwise the chat ids are sent in the order of the list.
     */
    fun markTalksRead(talks: List<Talk>) {
        if (talks.isNotEmpty()) {
            val ids = IntArray(talks.size)
            for (i in talks.indices) {
                ids[i] = talks[i].chatID
            }
            CommunicationApi.getInstance().sendReadMsg(CommunicationUtil.getUtil(context), question.getQuestionId(), ids)
        }
    }

    /**
     * Calling this a second time makes unregisterReceiver throw IllegalArgumentException, because
     * the receiver is no longer registered.
     */
    fun release() {
        if (receiver != null) {
            context.unregisterReceiver(receiver)
        }
    }

    /**
     * An inner class, so it can read the presenter's msgType, talkQueue, handler and callback.
     */
    inner class MyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ("action_receive_data" == intent!!.action) {
                try {
                    // Any missing key or bad JSON in this block lands in the catch below. The
                    // broadcast is then dropped with only a debug log.
                    val dataJson = intent.getStringExtra("extra_data")
                    val jsonObj = JSONObject(dataJson)
                    val cmd = jsonObj.getString("cmd")
                    when (cmd) {
                        "login" -> {
                            val loginCode = jsonObj.getInt("resultCode")
                        }
                        "message" -> {
                            // Live messages are marked read, unlike loaded history.
                            val talk = Talk()
                            talk.user = DoorbellApplication.loginUsername
                            talk.from = (jsonObj.getString("from"))
                            if (jsonObj.has("service")) {
                                val content = jsonObj.getJSONObject("service").getJSONObject("content")
                                talk.msgType = (0)
                                talk.questionId = (jsonObj.getInt("question_id"))
                                if (jsonObj.has("msg_type")) {
                                    talk.setReserveA(jsonObj.getInt("msg_type"))
                                }
                                if (content != null && content.toString().isNotEmpty()) {
                                    talk.content = (content.getString("txt"))
                                    if (content.has("rich_text")) {
                                        val reserve = content.getString("rich_text")
                                        if (reserve != null && reserve.isNotEmpty()) {
                                            talk.setReserveB(reserve)
                                        }
                                    }
                                    if (content.has("cloud_storage_card")) {
                                        val reserve = content.getString("cloud_storage_card")
                                        if (reserve != null && reserve.isNotEmpty()) {
                                            talk.setReserveB(reserve)
                                        }
                                    }
                                }
                            } else if (jsonObj.has("develop")) {
                                talk.msgType = (1)
                                talk.questionId = (jsonObj.getInt("question_id"))
                                talk.content = (jsonObj.getJSONObject("develop").getJSONObject("content").getString("txt"))
                            } else if (jsonObj.has("feedback")) {
                                talk.msgType = (2)
                                talk.content = (jsonObj.getJSONObject("feedback").getJSONObject("content").getString("txt"))
                                // Incoming feedback talks get question id 0, not the question_id
                                // in the JSON.
                                talk.questionId = (0)
                            }
                            val serverTime = jsonObj.getString("ctime")
                            var time = Config.displayDateFormat.format(Date())
                            try {
                                Config.mSimpleDateFormatForRec.setTimeZone(TimeZone.getTimeZone("UTC"))
                                val date: Date = Config.mSimpleDateFormatForRec.parse(serverTime)
                                time = Config.displayDateFormat.format(date)
                            } catch (e: Exception) {
                                DebugLog.logDebug("", e.message)
                            }

                            talk.ctime = time
                            // Live messages carry their id under chat_id, while history entries
                            // use id.
                            talk.chatID = jsonObj.getInt("chat_id")
                            talk.setIsRead(true)
                            if (jsonObj.has("role")) {
                                talk.role = (jsonObj.getInt("role"))
                            }
                            // Feedback messages with role 0 never reach the callback.
                            if (talk.msgType == 2 && talk.role == 0) {
                                return
                            }
                            callback.onTalkReceived(talk)
                        }
                        "repeal" -> {
                            // The callback fires only when both ids are positive. For example,
                            // question_id 12 with service.id 40 repeals chat 40, while 0 in either
                            // id suppresses it.
                            if (jsonObj.has("question_id")) {
                                val talkRemoved = Talk()
                                talkRemoved.questionId = (jsonObj.getInt("question_id"))
                                when {
                                    jsonObj.has("service") -> talkRemoved.chatID = (jsonObj.getJSONObject("service").getInt("id"))
                                    jsonObj.has("develop") -> talkRemoved.chatID = (jsonObj.getJSONObject("develop").getInt("id"))
                                    jsonObj.has("feedback") -> talkRemoved.chatID = (jsonObj.getJSONObject("feedback").getInt("id"))
                                }
                                if (talkRemoved.questionId > 0 && talkRemoved.chatID > 0) {
                                    callback.onTalkRepealed(talkRemoved)
                                }
                            }
                        }
                        "say" -> {
                            val resultCode = jsonObj.getInt("resultCode")
                            // Only a successful reply (resultCode 0) that carries content assigns
                            // a chat id. A failed one still removes the oldest queued talk, so
                            // later confirmations pair with the right one.
                            if (resultCode == 0 && jsonObj.has("content")) {
                                // Reached only when resultCode is 0. A 0 reply without content
                                // polls nothing, so the oldest talk stays queued and pairs with
                                // the next reply: with A and B queued, the next chat_id goes to A.
                                val content = jsonObj.getJSONObject("content")
                                val chatId = content.getInt("chat_id")
                                val serverTime = jsonObj.getString("ctime")
                                var sendTime = Config.displayDateFormat.format(Date())
                                try {
                                    Config.mSimpleDateFormatForRec.setTimeZone(TimeZone.getTimeZone("UTC"))
                                    val date: Date = Config.mSimpleDateFormatForRec.parse(serverTime)
                                    sendTime = Config.displayDateFormat.format(date)
                                } catch (e: Exception) {
                                }

                                // The server confirms the oldest talk still waiting in the send queue
                                val talk = talkQueue.poll()
                                // If nothing is queued, the confirmation is ignored.
                                if (talk != null) {
                                    talk.chatID = chatId
                                    talk.setIsRead(true)
                                    talk.ctime = sendTime
                                    talk.role = DoorbellApplication.loginRole
                                    // In feedback mode the confirmed talk gets question id 0,
                                    // matching how incoming feedback talks are built.
                                    if (msgType == 2) {
                                        talk.questionId = (0)
                                    }
                                }
                            } else if (resultCode != 0) {
                                talkQueue.poll()
                            }
                        }
                    }
                } catch (e: Exception) {
                    DebugLog.logDebug("", e.message)
                }

            } else if ("TO_GET_TALK_NEW" == intent.action) {
                DebugLog.logInfo("CommunicationUtil", "从后台推到前台后取最新消息去")
                // The re-join runs one second later on the handler's thread, while the reload
                // starts at once from id 0.
                handler.postDelayed({ reportAppInfo(this@DialogueNewPresenter) }, 1000L)
                loadTalks()
            }
        }

        /**
         * Sends the same join request as the outer reportAppInfo, reading the fields through the
         * passed presenter.
         */
        private fun reportAppInfo(presenter: DialogueNewPresenter) {
            val isDialog = if (presenter.msgType == 2) 1 else 0
            val brandName = DoorbellApplication.brandName
            val appVersion = AppUtils.getVersionName(presenter.context)
            CommunicationApi.getInstance().sendJoinGroup(CommunicationUtil.getUtil(presenter.context), presenter.question.getQuestionId(), isDialog, brandName, appVersion)
        }


    }

    /**
     * onTalksLoaded comes from both load methods, possibly several times per loadTalks call.
     * onTalkSent comes before any server confirmation. onTalkRepealed receives a Talk that holds
     * only questionId and chatID.
     */
    interface DialoguePresenterCallback {
        fun onTalksLoaded(talks: List<Talk>?)
        fun onTalkSent(talk: Talk)
        fun onTalkReceived(talk: Talk)
        fun onTalkRepealed(talk: Talk?)
    }

    companion object {

    }
}

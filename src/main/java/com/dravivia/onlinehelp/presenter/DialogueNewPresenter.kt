/*
 * Runs the chat for one question. It joins the question's chat group, sends text through
 * AddCMDUtil over the CommunicationUtil channel, loads history through RequestManager, and reports
 * each result to the screen through DialoguePresenterCallback. Each sent text Talk waits in
 * mTalkSHasSend until a "say" receipt arrives by broadcast, and that receipt gives the oldest
 * waiting Talk its server chat id and time. The same receiver takes pushed messages, "repeal"
 * deletions and a signal to rejoin and refetch. The constructor registers the receiver, so
 * unregisterBroadcastReceiver should be called once when the screen is torn down.
 */
package com.dravivia.onlinehelp.presenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.garmelix.sth.CommentUtils
import com.dravivia.garmelix.sth.LogUtil
import com.dravivia.onlinehelp.Config
import com.dravivia.onlinehelp.bean.Question
import com.dravivia.onlinehelp.bean.Talk
import com.dravivia.onlinehelp.net.RequestCallBack
import com.dravivia.onlinehelp.net.RequestManager
import com.dravivia.onlinehelp.net.dialogue.AddCMDUtil
import com.dravivia.onlinehelp.net.dialogue.CommunicationUtil
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.LinkedBlockingQueue

/**
 * 聊天界面的 Presenter：加入聊天组、发送消息、拉取聊天记录、上报已读消息
 */
class DialogueNewPresenter(
    question: Question, context: Context,
    dialoguePresenterCallback: DialoguePresenterCallback
) {
    /**
     * Its only use here is to post the delayed rejoin when "TO_GET_TALK_NEW" arrives. That
     * Runnable runs on the Looper the handler was created on.
     */
    var mHandler: Handler = DialogueHandler()

    /**
     * 当前收、发的消息类型
     * 0:客服 1:开发者 2:用户反馈，默认是0
     */
    var mMsgType: Int = 0

    /**
     * Its questionId scopes every join, send, history fetch, delete and read report made by this
     * presenter.
     */
    lateinit var mQuestion: Question
    /**
     * Used to register the receiver, to get the CommunicationUtil instance and to run
     * RequestManager calls.
     */
    var mContext: Context
    /**
     * 已发送、等待服务器回执的消息队列
     */
    var mTalkSHasSend: LinkedBlockingQueue<Talk> = LinkedBlockingQueue()

    /**
     * Created by registerBroadcastReceiver, which the constructor calls, so it is always set
     * before unregisterBroadcastReceiver can run.
     */
    lateinit var myBroadcastReceiver: MyBroadcastReceiver
    /**
     * Receives every result: sent and pushed Talks, history pages and deletions.
     */
    var mDialoguePresenterCallback: DialoguePresenterCallback

    companion object {
        const val WHAT_SEND_HEARTBEAT = 1 // 发送心跳消息
    }

    /**
     * The receiver is registered last, after the question and callback are assigned. A broadcast
     * that arrives at once therefore finds mQuestion and mDialoguePresenterCallback already set.
     */
    init {
        mContext = context
        mDialoguePresenterCallback = dialoguePresenterCallback
        mQuestion = question
        registerBroadcastReceiver()
    }

    /**
     * 加入当前问题的聊天组
     */
    fun sendJoinInGroup() {
        // The join carries only two values. User-feedback mode (2) joins with 1, and both service
        // (0) and developer (1) join with 0.
        var msgType = if (mMsgType == 2) 1 else 0
        // The app name and version name are sent with the join, together with the question id and
        // the mapped type.
        AddCMDUtil.getInstance()
            .joinIn(
                CommunicationUtil.getInstance(mContext),
                mQuestion.questionId,
                msgType, DoorbellApplication.APP_NAME, CommentUtils.getVersionName(mContext)
            )
    }

    /**
     * 注册广播接收器
     */
    fun registerBroadcastReceiver() {
        myBroadcastReceiver = MyBroadcastReceiver()
        val intentFilter = IntentFilter()
        // "action_receive_data" carries command results and pushed messages as JSON in the
        // "extra_data" extra. "TO_GET_TALK_NEW" triggers a rejoin and a history reload.
        intentFilter.addAction("action_receive_data")
        intentFilter.addAction("TO_GET_TALK_NEW")
        // On API 33 and later, the platform call takes the RECEIVER_NOT_EXPORTED flag directly.
        // Older versions go through ContextCompat, which applies the same flag. In both cases
        // other apps cannot deliver to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(myBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ContextCompat.registerReceiver(mContext, myBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    fun unregisterBroadcastReceiver() {
        if (myBroadcastReceiver != null) {
            // Android throws IllegalArgumentException if a receiver that is no longer registered
            // is unregistered, so this should run only once per presenter.
            mContext.unregisterReceiver(myBroadcastReceiver)
        }
    }

    /**
     * 发送消息
     */
    fun sendMessage(msgContent: String) {
        val talk = Talk()
        talk.setMsgType(mMsgType)
        val msgType: String
        // Maps mMsgType to the channel name the server expects. 1 becomes "develop", 2 becomes
        // "feedback", and any other value becomes "service".
        msgType = if (mMsgType == 1) {
            "develop"
        } else if (mMsgType == 2) {
            "feedback"
        } else {
            "service"
        }
        // One Date is used for the UTC timestamp sent to the server and for the local display time
        // on the Talk, so both describe the same instant.
        val date = Date()
        // The formatter is shared through Config, and other code here also sets its zone. It is
        // forced to UTC before each format so the wire time is always UTC.
        Config.mSimpleDateFormatForRec.timeZone = TimeZone.getTimeZone("UTC")
        AddCMDUtil.getInstance().sendMessage(
            CommunicationUtil.getInstance(mContext),
            DoorbellApplication.mCurrentAPKVersionName,
            msgType,
            mQuestion.questionId,
            msgContent,
            Config.mSimpleDateFormatForRec.format(date)
        )
        talk.setUser(DoorbellApplication.mUserName)
        talk.from = DoorbellApplication.mUserName
        talk.content = msgContent
        talk.setQuestionId(mQuestion.questionId)
        talk.setCtime(Config.mSimpleDateFormat.format(date))
        // Queued so the next "say" receipt can attach the server chat id. The queue is unbounded,
        // so put does not wait.
        mTalkSHasSend.put(talk)
        // The screen shows the message right away. Its chat id stays unset until the receipt fills
        // it in on this same object.
        mDialoguePresenterCallback.hasSendChat(talk)
    }

    /**
     * 显示图片消息
     */
    fun sendPicMessage(msgContent: String) {
        val talk = Talk()
        talk.setMsgType(mMsgType)
        val date = Date()
        Config.mSimpleDateFormatForRec.timeZone = TimeZone.getTimeZone("UTC")
        talk.setUser(DoorbellApplication.mUserName)
        talk.from = DoorbellApplication.mUserName
        talk.content = msgContent
        talk.setQuestionId(mQuestion.questionId)
        talk.setCtime(Config.mSimpleDateFormat.format(date))
        // Nothing is sent to the server here, and the Talk is not queued. It is only handed to
        // hasSendChat, so no "say" receipt is ever matched to it.
        mDialoguePresenterCallback.hasSendChat(talk)
    }

    /**
     * 发送消息
     */
    fun sendPicSaveMessage(msgContent: String) {
        val talk = Talk()
        talk.setMsgType(mMsgType)
        var msgType = ""
        msgType = if (mMsgType == 1) {
            "develop"
        } else if (mMsgType == 2) {
            "feedback"
        } else {
            "service"
        }
        val date = Date()
        Config.mSimpleDateFormatForRec.timeZone = TimeZone.getTimeZone("UTC")
        // Sends and queues exactly like sendMessage but never calls hasSendChat. The screen is not
        // told, yet the queued Talk still takes part in receipt matching.
        AddCMDUtil.getInstance().sendMessage(
            CommunicationUtil.getInstance(mContext),
            DoorbellApplication.mCurrentAPKVersionName,
            msgType,
            mQuestion.questionId,
            msgContent,
            Config.mSimpleDateFormatForRec.format(date)
        )
        talk.setUser(DoorbellApplication.mUserName)
        talk.from = DoorbellApplication.mUserName
        talk.content = msgContent
        talk.setQuestionId(mQuestion.questionId)
        talk.setCtime(Config.mSimpleDateFormat.format(date))
        mTalkSHasSend.put(talk)
    }

    /**
     * 删除已选聊天
     */
    fun deleteSelectedChart(talks: List<Talk>?) {
        val selectedTalks = ArrayList<Talk>()
        // The flag is true once any id has been written, so commas go only between ids. For
        // example, selected chat ids 7 and 9 build "7,9".
        var isFirst = false
        val querySelect = StringBuffer()
        // A null list throws here. A list with nothing selected still sends the request, with an
        // empty id string.
        for (talk in talks!!) {
            if (talk.isSelected()) {
                if (isFirst) {
                    querySelect.append(",")
                }
                querySelect.append(talk.getChatID().toString())
                isFirst = true
                selectedTalks.add(talk)
            }
        }
        RequestManager.getInstance().deleteChatForQuestion(
            mContext,
            mQuestion.getQuestionId().toString(),
            querySelect.toString(),
            object : RequestCallBack {
                override fun onResult(res: Int, data: Any?) {
                    // A non-null data counts as success and passes talks on to the callback. A
                    // null data passes null.
                    if (data != null) {
                        mDialoguePresenterCallback.deleteSelectedChat(talks)

                    } else {
                        mDialoguePresenterCallback.deleteSelectedChat(null)

                    }
                }
            })
    }

    /**
     * Question ID->指定ID聊天
     */
    fun getChatListForQuestion(lastChatId: Int = 0) {
        // The default of 0 is what the first request and the "TO_GET_TALK_NEW" reload use. Later
        // calls pass the largest chat id already received.
        RequestManager.getInstance().queryChatForQuestion(
            mContext, mQuestion.getQuestionId(), lastChatId,
            object : RequestCallBack {
                override fun onResult(res: Int, data: Any?) {
                    if (data != null) {
                        // The response is expected to be a JSONArray. A missing key or a wrong
                        // type throws inside onResult, and nothing here catches it.
                        val arrDatas = data as JSONArray
                        var i = 0
                        val chatList = ArrayList<Talk?>()
                        val size = arrDatas.length()
                        if (size > 0) {
                            do {
                                val jsonobject = arrDatas.getJSONObject(i)
                                val chat = Talk()
                                chat.setUser(DoorbellApplication.mUserName)
                                chat.setFrom(jsonobject.getString("from"))
                                chat.setQuestionId(jsonobject.getInt("question_id"))
                                val ctime = jsonobject.getString("ctime")
                                // The current time is the fallback when ctime can't be parsed, so
                                // a bad timestamp never drops the entry.
                                var result = Config.mSimpleDateFormat.format(Date())
                                try {
                                    // The server time is parsed as UTC and then re-rendered with
                                    // the display formatter, which converts it into that
                                    // formatter's zone.
                                    Config.mSimpleDateFormatForRec.timeZone =
                                        TimeZone.getTimeZone("UTC")
                                    val toTime = Config.mSimpleDateFormatForRec.parse(ctime)
                                    result = Config.mSimpleDateFormat.format(toTime)
                                } catch (e: Exception) {
                                }
                                chat.setCtime(result)
                                chat.setChatID(jsonobject.getInt("id"))
                                chat.setIsRead(false)
                                if (jsonobject.has("role")) {
                                    chat.setRole(jsonobject.getInt("role"))
                                }
                                // The first key found decides the type: "service" gives 0,
                                // "develop" gives 1 and "feedback" gives 2. An entry with none of
                                // these keys keeps its default type and content.
                                if (jsonobject.has("service")) {
                                    val service = jsonobject.getJSONObject("service")
                                    val feedback = service.getJSONObject("content")
                                    if (feedback != null) {
                                        chat.content = feedback.getString("txt")
                                        if (jsonobject.has("msg_type")) {
                                            chat.setReserveA(jsonobject.getInt("msg_type"))
                                        }
                                        if (feedback.has("rich_text")) {
                                            val rich_text = feedback.getString("rich_text")
                                            if (null != rich_text && !TextUtils.isEmpty(rich_text)) {
                                                chat.setReserveB(rich_text)
                                            }
                                        }
                                        // When both are present, cloud_storage_card is read after
                                        // rich_text and overwrites it in ReserveB.
                                        if (feedback.has("cloud_storage_card")) {
                                            val cloudStoryCard =
                                                feedback.getString("cloud_storage_card")
                                            if (null != cloudStoryCard && !TextUtils.isEmpty(
                                                    cloudStoryCard
                                                )
                                            ) {
                                                chat.setReserveB(cloudStoryCard)
                                            }
                                        }
                                    }
                                    chat.setMsgType(0)
                                } else if (jsonobject.has("develop")) {
                                    val develop = jsonobject.getJSONObject("develop")
                                    chat.content =
                                        develop.getJSONObject("content").getString("txt")
                                    chat.setMsgType(1)
                                } else if (jsonobject.has("feedback")) {
                                    val feedback = jsonobject.getJSONObject("feedback")
                                    chat.content =
                                        feedback.getJSONObject("content").getString("txt")
                                    chat.setMsgType(2)
                                }
                                chatList.add(chat)
                                i++
                            } while (i < size)
                        }
                        val talkList2: List<Talk?>? = chatList
                        // The callback gets one call per page, so a long history reaches the
                        // screen in several batches.
                        mDialoguePresenterCallback.getNewerChatForList(talkList2)
                        // Requests again, after the newest entry, whenever the last response had
                        // at least one entry. An empty array ends the chain.
                        if (arrDatas.length() > 0 ) {
                            // The next page starts after the largest id in this page, not the last
                            // one. For example, ids 12, 15 and 13 lead to a request with 15. The
                            // !! cannot fail, because every element added was a new Talk.
                            getChatListForQuestion(chatList.maxOf { it!!.chatID })
                        }

                    }
                }
            })
    }

    /**
     * 用户反馈
     */
    fun getChatListForUserFeedback() {
        // Makes a single request from id 0 with no paging, so one response is all that is loaded.
        RequestManager.getInstance()
            .queryChatForUserFeedback(mContext,mQuestion.getQuestionId(),0,
                object : RequestCallBack {
                override fun onResult(code: Int, data: Any?) {
                    if (data != null) {
                        val arrDatas = data as JSONArray
                        val talkList: MutableList<Talk> = java.util.ArrayList<Talk>()
                        var i = 0
                        val size = arrDatas.length()
                        if (size > 0) {
                            do {
                                val jsonobject = arrDatas.getJSONObject(i)
                                val chat = Talk()
                                chat.setUser(DoorbellApplication.mUserName)
                                chat.setFrom(jsonobject.getString("from"))
                                chat.setQuestionId(jsonobject.getInt("question_id"))
                                val ctime = jsonobject.getString("ctime")
                                var result = Config.mSimpleDateFormat.format(Date())
                                try {
                                    Config.mSimpleDateFormatForRec.setTimeZone(TimeZone.getTimeZone("UTC"))
                                    val toTime = Config.mSimpleDateFormatForRec.parse(ctime)
                                    result = Config.mSimpleDateFormat.format(toTime)
                                } catch (e: Exception) {
                                }
                                chat.setCtime(result)
                                chat.setChatID(jsonobject.getInt("id"))
                                chat.setIsRead(false)
                                if (jsonobject.has("role")) {
                                    chat.setRole(jsonobject.getInt("role"))
                                }
                                // Feedback entries carry "content" at the top level, with no
                                // "service", "develop" or "feedback" wrapper. Only such entries
                                // are marked type 2.
                                if (jsonobject.has("content")) {
                                    val content = jsonobject.getJSONObject("content")
                                    chat.content = content.getString("txt")
                                    chat.setMsgType(2)
                                }
                                talkList.add(chat)
                                i++
                            } while (i < size)
                        }
                        // This is the same callback the question history uses, so the screen
                        // handles both kinds of list the same way.
                        mDialoguePresenterCallback.getNewerChatForList(talkList)

                    }
                }
            })
    }

    /**
     * 上报已读消息
     */
    fun setTalksHasReadToServer(talks: List<Talk>) {
        if (talks.size > 0) {
            // Chat ids are copied in list order. For example, Talks with ids 5 and 8 give [5, 8].
            // An empty list sends nothing.
            val querySelect = IntArray(talks.size)
            var i = 0
            val len = talks.size - 1
            if (len >= 0) {
                do {
                    querySelect[i] = talks[i].getChatID()
                    i++
                } while (i <= len)
            }
            AddCMDUtil.getInstance().sendReadMsgTagByZeroDevice(
                CommunicationUtil.getInstance(mContext), mQuestion.getQuestionId(),
                querySelect
            )
        }
    }

    /**
     * 发送和收到消息的广播
     */
    inner class MyBroadcastReceiver : BroadcastReceiver() {

        /**
         * A null intent throws at once. After that, every JSON error in the "action_receive_data"
         * branch is caught and logged at the end.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            if ("action_receive_data" == intent!!.action) {
                try {
                    val data = intent.getStringExtra("extra_data")
                    val jsonObject = JSONObject(data)
                    val command = jsonObject.getString("cmd")
                    if (command == "login") {
                        // The login result code is read, but nothing depends on it. A missing key
                        // only lands in the catch below.
                        jsonObject.getInt("resultCode")
                    } else if (command == "say") {
                        val resultCode = jsonObject.getInt("resultCode")
                        if (resultCode == 0 && jsonObject.has("content")) {
                            val content = jsonObject.getJSONObject("content")
                            val chatId = content.getInt("chat_id")
                            // The confirmed chat id sits inside "content", while ctime sits at the
                            // top level of the receipt.
                            val ctime = jsonObject.getString("ctime")
                            var result = Config.mSimpleDateFormat.format(Date())
                            try {
                                Config.mSimpleDateFormatForRec.timeZone = TimeZone.getTimeZone("UTC")
                                val toTime = Config.mSimpleDateFormatForRec.parse(ctime)
                                result = Config.mSimpleDateFormat.format(toTime)
                            } catch (e: Exception) {
                            }
                            /* 我自己发的消息从后台返回后填充数据 */
                            val talk = mTalkSHasSend.poll()
                            // The receipt is matched to the oldest pending Talk, so this relies on
                            // the server answering "say" commands in the order they were sent.
                            // A failed receipt (resultCode not 0) removes its entry below. poll()
                            // returns null when nothing is pending, and then the receipt is
                            // ignored.
                            if (talk != null) {
                                // The receipt changes the same Talk object that hasSendChat
                                // already handed to the screen. The screen sees these fields on
                                // its next redraw.
                                talk.setChatID(chatId)
                                talk.setIsRead(true)
                                talk.setCtime(result)
                                talk.setRole(DoorbellApplication.mUserChatRole)
                                // In feedback mode the confirmed Talk gets question id 0, which
                                // matches how pushed feedback messages are stored below.
                                if (mMsgType == 2) {
                                    talk.setQuestionId(0)
                                }
                            }
                        } else if (resultCode != 0) {
                            mTalkSHasSend.poll()
                        }
                    } else if (command == "message") {
                        // Pushed messages use the same three keys as history, but question_id is
                        // read only for service and developer messages.
                        val chat = Talk()
                        chat.setUser(DoorbellApplication.mUserName)
                        chat.setFrom(jsonObject.getString("from"))
                        if (jsonObject.has("service")) {
                            val service = jsonObject.getJSONObject("service")
                            val feedback = service.getJSONObject("content")
                            chat.setMsgType(0)
                            chat.setQuestionId(jsonObject.getInt("question_id"))
                            if (jsonObject.has("msg_type")) {
                                chat.setReserveA(jsonObject.getInt("msg_type"))
                            }
                            // Content is read only when the object's text is non-empty. An empty
                            // payload leaves the Talk without text while still setting its type.
                            if (feedback != null && feedback.toString().isNotEmpty()) {
                                chat.content = feedback.getString("txt")
                                if (feedback.has("rich_text")) {
                                    val rich_text = feedback.getString("rich_text")
                                    if (null != rich_text && !TextUtils.isEmpty(rich_text)) {
                                        chat.setReserveB(rich_text)
                                    }
                                }
                                if (feedback.has("cloud_storage_card")) {
                                    val cloudStoryCard = feedback.getString("cloud_storage_card")
                                    if (null != cloudStoryCard && !TextUtils.isEmpty(cloudStoryCard)) {
                                        chat.setReserveB(cloudStoryCard)
                                    }
                                }
                            }
                        } else if (jsonObject.has("develop")) {
                            chat.setMsgType(1)
                            chat.setQuestionId(jsonObject.getInt("question_id"))
                            val develop = jsonObject.getJSONObject("develop")
                            chat.content =
                                develop.getJSONObject("content").getString("txt")
                        } else if (jsonObject.has("feedback")) {
                            chat.setMsgType(2)
                            val feedback = jsonObject.getJSONObject("feedback")
                            chat.content =
                                feedback.getJSONObject("content").getString("txt")
                            // Feedback messages get question id 0 whatever the push contains, so
                            // they are not tied to the current question.
                            chat.setQuestionId(0)
                        }

                        val ctime = jsonObject.getString("ctime")
                        var result = Config.mSimpleDateFormat.format(Date())
                        try {
                            Config.mSimpleDateFormatForRec.timeZone = TimeZone.getTimeZone("UTC")
                            val toTime = Config.mSimpleDateFormatForRec.parse(ctime)
                            result = Config.mSimpleDateFormat.format(toTime)
                        } catch (e: Exception) {
                            // If parsing fails, the message keeps the current time, and only the
                            // error text is logged.
                            LogUtil.d("", e.message)
                        }
                        chat.setCtime(result)
                        chat.setChatID(jsonObject.getInt("chat_id"))
                        // Pushed messages are marked read. History loaded through
                        // getChatListForQuestion is marked unread, which leaves
                        // setTalksHasReadToServer to report it.
                        chat.setIsRead(true)
                        if (jsonObject.has("role")) {
                            chat.setRole(jsonObject.getInt("role"))
                        }
                        /*
                         * 忽略角色为0的用户反馈消息
                         */if (chat.getMsgType() == 2 && chat.getRole() == 0) {
                            // This return leaves onReceive entirely, so a filtered message reaches
                            // neither receiveChat nor anything after it.
                            return
                        }
                        mDialoguePresenterCallback.receiveChat(chat)

                    } else if (command == "repeal") {
                        // Only the chat id and question id are filled in. That is enough for the
                        // screen to find and remove the entry.
                        if (jsonObject.has("question_id")) {
                            val chat = Talk()
                            chat.setQuestionId(jsonObject.getInt("question_id"))
                            if (jsonObject.has("service")) {
                                chat.setChatID(jsonObject.getJSONObject("service").getInt("id"))
                            } else if (jsonObject.has("develop")) {
                                chat.setChatID(jsonObject.getJSONObject("develop").getInt("id"))
                            } else if (jsonObject.has("feedback")) {
                                chat.setChatID(jsonObject.getJSONObject("feedback").getInt("id"))
                            }
                            // Both ids must be positive. A repeal with question id 0, or with none
                            // of the three keys, is dropped without reaching deleteChat.
                            if (chat.getQuestionId() > 0 && chat.getChatID() > 0) {
                                /*
                                 * 删除消息
                                 */mDialoguePresenterCallback.deleteChat(chat)

                            }
                        }
                    }
                } catch (e: Exception) {
                    LogUtil.d("", e.message)
                }

            } else if ("TO_GET_TALK_NEW" == intent.action) {
                // Sent when the app returns to the foreground, so that anything missed while in
                // the background is fetched again.
                LogUtil.i(
                    "CommunicationUtil",
                    "从后台推到前台后取最新消息去"
                )
                /*
                 * 延迟一秒重新加入聊天组
                 */
                mHandler.postDelayed(Runnable {
                    // Uses the same type mapping as sendJoinInGroup.
                    var msgType = if (mMsgType == 2) 1 else 0
                    AddCMDUtil.getInstance().joinIn(
                        CommunicationUtil.getInstance(mContext), mQuestion.questionId,
                        msgType, DoorbellApplication.APP_NAME, CommentUtils.getVersionName(mContext)
                    )
                }, 1000)

                // Starts at once from id 0, before the delayed rejoin runs. All history is fetched
                // again page by page, and each page goes to getNewerChatForList.
                getChatListForQuestion()

            }
        }
    }

    interface DialoguePresenterCallback {
        /*
         * 重新刷新一次聊天界面
         */
        fun getNewerChatForList(talkList2: List<Talk?>?)

        /*
		 * 删除聊天
		 */
        fun deleteSelectedChat(talks: List<Talk?>?)

        /*
		 * 删除聊天
		 */
        fun deleteChat(talk: Talk?)

        /**
         * Called by sendMessage and sendPicMessage before any server receipt, so the Talk has no
         * chat id yet.
         */
        fun hasSendChat(talk: Talk)

        /**
         * Gets pushed messages, except feedback messages whose role is 0.
         */
        fun receiveChat(talk: Talk)
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates it and
     * throws when that thread has none. The presenter therefore has to be built on a Looper thread
     * such as the main thread.
     */
    private class DialogueHandler : Handler()

}

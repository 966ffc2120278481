/*
 * Runs a help chat for one Question: it sends messages with AddCMDUtil over CommunicationUtil,
 * fetches history with RequestManager into a local DbController store, and passes the results to a
 * DialoguePresenterCallback. Talks sent from sendMessage and sendPicSaveMessage wait in
 * mTalkSHasSend until a "say" reply reaches the broadcast receiver, which then fills in the server
 * chat id and stores them. History fetches start after the newest stored chat id, repeat while the
 * server returns rows, and hand the callback the stored rows newer than the starting id. The
 * constructor registers the receiver, so unregisterBroadcastReceiver must be called when the owner
 * is done. mMsgType picks the service channel; in feedback mode (2) local rows use question id 0.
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
import com.dravivia.garmelix.sth.CommentUtils
import com.dravivia.garmelix.sth.LogUtil
import com.dravivia.onlinehelp.Config
import com.dravivia.onlinehelp.bean.Question
import com.dravivia.onlinehelp.bean.Talk
import com.dravivia.onlinehelp.dao.DbController
import com.dravivia.onlinehelp.net.RequestCallBack
import com.dravivia.onlinehelp.net.RequestManager
import com.dravivia.onlinehelp.net.dialogue.AddCMDUtil
import com.dravivia.onlinehelp.net.dialogue.CommunicationUtil
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.LinkedBlockingQueue
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * All three constructor arguments are kept in fields. Building an instance registers a broadcast
 * receiver on the given context straight away.
 */
class DialoguePresenter(
    question: Question,
    context: Context,
    dialoguePresenterCallback: DialoguePresenterCallback
 ) {

    companion object {
        const val WHAT_SEND_HEARTBEAT = 1
    }

    /**
     * The anonymous Handler does not override handleMessage. It is only used to post the delayed
     * rejoin in the receiver. A Handler built with no Looper argument binds to the Looper of the
     * constructing thread, so the presenter must be created on a thread that has one.
     */
    var mHandler: Handler = object : Handler() {}

    /**
     * Assigned in init. Its questionId is the group joined, the key for server requests and,
     * outside feedback mode, the key for database queries.
     */
    lateinit var mQuestion: Question

    /**
     * Created as the last step of init, after the receiver has already been registered.
     */
    lateinit var mDbController: DbController

    /**
     * A FIFO of outgoing talks that have no server chat id yet. The queue has no capacity limit,
     * so put does not wait in practice. Entries leave the queue only through poll in the "say"
     * branch of the receiver.
     */
    var mTalkSHasSend: LinkedBlockingQueue<Talk> = LinkedBlockingQueue()

    var mContext: Context
    /**
     * Every result goes out through this callback: sent talks, pushed talks, fetched lists and
     * deletions.
     */
    var mDialoguePresenterCallback: DialoguePresenterCallback

    /**
     * This is a public var that defaults to 0. Set it before the first send or fetch so that the
     * service name, the joinIn flag and the query key all match the channel.
     */
    var mMsgType: Int = 0 // 0:咨询客服消息列表  1：咨询开发消息列表（反馈问题） 2：用户反馈列表

    // Highest chat id fetched but not stored (feedback rows with role 0).
    private var mLastSkippedChatId: Int = 0

    /**
     * Fields declared above init, such as mTalkSHasSend and mLastSkippedChatId, are already set up
     * when this block runs. mDbController is only assigned after the receiver is registered.
     */
    init {
        mContext = context
        mQuestion = question
        mDialoguePresenterCallback = dialoguePresenterCallback
        registerBroadcastReceiver()

        mDbController = DbController(context)
    }

    /**
     * Joins the chat group for this question. The flag is 1 in feedback mode and 0 otherwise, and
     * the app name and version name go with the request. The receiver sends the same call again,
     * delayed, on TO_GET_TALK_NEW.
     */
    fun sendJoinInGroup(){
        AddCMDUtil.getInstance().joinIn(
            CommunicationUtil.getInstance(
                mContext
            ),
            mQuestion!!.questionId,
            if (mMsgType == 2) 1 else 0,
            DoorbellApplication.APP_NAME, CommentUtils.getVersionName(mContext)
        )
    }

    /**
     * Listens for two in-app actions. "action_receive_data" carries socket replies and pushes, and
     * "TO_GET_TALK_NEW" triggers a rejoin and refetch. On API 33 and above the platform overload
     * takes RECEIVER_NOT_EXPORTED directly; below that, ContextCompat applies the same flag in a
     * form older versions accept.
     */
    fun registerBroadcastReceiver() {
        myBroadcastReceiver = MyBroadcastReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("action_receive_data")
        intentFilter.addAction("TO_GET_TALK_NEW")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(myBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ContextCompat.registerReceiver(mContext, myBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }


    /**
     * Must be called once when the owner is finished with the presenter. Calling
     * unregisterReceiver a second time for the same receiver throws IllegalArgumentException.
     */
    fun unregisterBroadcastReceiver() {
        if (myBroadcastReceiver != null) {
            mContext.unregisterReceiver(myBroadcastReceiver)
        }
    }

    /**
     * Sends text on the channel chosen by mMsgType and shows it at once through hasSendChat. The
     * server's chat id is added later, when the matching "say" reply is taken from the queue.
     * Example: with mMsgType = 2, "feedback" is sent, and the joinIn flag is 1 for the same mode.
     */
    fun sendMessage(msgContent: String){
        val talk = Talk()
        talk.msgType = mMsgType
        // Maps 1 to "develop" and 2 to "feedback". Every other value, including the default 0,
        // maps to "service".
        var service = if (mMsgType == 1)
            "develop"
        else {
            if (mMsgType == 2)
                "feedback"
            else
                "service"
        }
        var date = Date()
        // Sets the shared receive formatter to UTC on every call, so the timestamp sent to the
        // server is UTC. The talk's local ctime comes from the same Date but uses
        // mSimpleDateFormat in whatever zone that formatter has.
        Config.mSimpleDateFormatForRec.timeZone = TimeZone.getTimeZone("UTC")
        AddCMDUtil.getInstance().sendMessage(CommunicationUtil.getInstance(
            mContext
        ),DoorbellApplication.mCurrentAPKVersionName
            ,service, mQuestion!!.questionId,msgContent,Config.mSimpleDateFormatForRec.format( date ))
        talk.user = DoorbellApplication.mUserName
        talk.from =  DoorbellApplication.mUserName
        talk.content = msgContent
        talk.questionId = mQuestion!!.questionId
        talk.ctime =  Config.mSimpleDateFormat.format(date)

        // The queue is filled in send order, and acks are matched in that same order. Queuing
        // happens before the callback, so the talk is already waiting when the UI receives it.
        mTalkSHasSend.put(talk)
        mDialoguePresenterCallback.hasSendChat(talk)
    }

    fun sendDefaultMessage(msgContent: String){
    }

    //发送图片聊天
    fun sendPicMessage(msgContent: String) {
        // Shows a picture message locally only. Nothing is sent and nothing is queued here; the
        // network send and queuing are done by sendPicSaveMessage.
        val talk = Talk()
        talk.msgType = mMsgType
        var date = Date()
        Config.mSimpleDateFormatForRec.timeZone = TimeZone.getTimeZone("UTC")

        talk.user = DoorbellApplication.mUserName
        talk.from =  DoorbellApplication.mUserName
        talk.content = msgContent
        talk.questionId = mQuestion!!.questionId
        talk.ctime =  Config.mSimpleDateFormat.format(date)
        mDialoguePresenterCallback.hasSendChat(talk)
    }

    //发送图片聊天,保存到本地，不写数据到mDialoguePresenterCallback
    @Throws(InterruptedException::class, JSONException::class)
    fun sendPicSaveMessage(msgContent: String){
        // Same send and queuing as sendMessage, but the callback is not told. put is declared to
        // throw InterruptedException, which this method passes to its caller.
        val talk = Talk()
        talk.msgType = mMsgType
        var service = if (mMsgType == 1)
            "develop"
        else {
            if (mMsgType == 2)
                "feedback"
            else
                "service"
        }
        var date = Date()
        Config.mSimpleDateFormatForRec.timeZone = TimeZone.getTimeZone("UTC")
        AddCMDUtil.getInstance().sendMessage(CommunicationUtil.getInstance(
            mContext
        ),DoorbellApplication.mCurrentAPKVersionName
            ,service, mQuestion!!.questionId,msgContent,Config.mSimpleDateFormatForRec.format( date ))
        talk.user = DoorbellApplication.mUserName
        talk.from =  DoorbellApplication.mUserName
        talk.content = msgContent
        talk.questionId = mQuestion!!.questionId
        talk.ctime =  Config.mSimpleDateFormat.format(date)

        // Once the "say" reply arrives, the receiver stores this talk; no UI callback is made for
        // it.
        mTalkSHasSend.put(talk)
    }

    /**
     * In feedback mode the lookup key is question id 0, because feedback rows are stored under 0
     * (see the "say" and "message" branches). Otherwise it uses this question's id. msgType is
     * passed to the database unchanged.
     */
    fun getAllChatForTheQuestion(msgType: Int): List<Talk> {
        if (mMsgType == 2)//用户反馈全部设置为0
            return mDbController.searchByQuestionIDAndType(0, msgType)
        return mDbController.searchByQuestionIDAndType(mQuestion!!.questionId !!,msgType)
    }

    /**
     * Gives rows older than chatID. The key is chosen the same way as in getAllChatForTheQuestion.
     */
    fun getTheOlderChatByChatID(msgType: Int, chatID: Int): List<Talk> {
        if (mMsgType == 2)//用户反馈全部设置为0
            return mDbController.getTalkInfos(0, chatID, msgType)
        return mDbController.getTalkInfos(mQuestion!!.questionId !!, chatID, msgType)
    }

    /**
     * Gives rows newer than chatID. History fetches use this to return only what a round added.
     */
    fun getTheNewerChatByChatID(msgType: Int, chatID: Int): List<Talk> {
        if (mMsgType == 2)//用户反馈全部设置为0
            return mDbController.getTheNewestTalkInfo(0, chatID, msgType)
        return mDbController.getTheNewestTalkInfo(mQuestion!!.questionId !!, chatID, msgType)
    }

    /**
     * Deletes on the server first and locally only after success. Success means data is non-null;
     * res is not checked. On failure deleteChat gets null and the local row stays.
     */
    fun deleteSigleChart(talk: Talk){
        RequestManager.getInstance().deleteChatForQuestion(
            mContext,
            "" + mQuestion!!.questionId, "" + talk.chatID,
            object : RequestCallBack {
                override fun onResult(res: Int, data: Any?) {
                    if (data != null) {
                        mDbController.deleteTalk(talk)
                        mDialoguePresenterCallback.deleteChat(talk)
                    } else {
                        mDialoguePresenterCallback.deleteChat(null)
                    }
                }

            })
    }

    /**
     * Joins the chat ids of the selected talks with commas and deletes them in one request.
     * Example: selected ids 12 and 15 produce "12,15". A null list throws at talks!!. If nothing
     * is selected, an empty id string is still sent.
     */
    fun deleteSelectedChart(talks: List<Talk>?){
        var listDelete = ArrayList<Talk>()
        val sb = StringBuffer()
        var hasData = false
        for (talk in talks!!) {
            if (talk.isSelected) {
                // hasData makes sure a comma goes only between ids, never before the first one.
                if (hasData) {
                    sb.append(",")
                }
                sb.append("" + talk.chatID)
                hasData = true
                listDelete.add(talk)
            }
        }

        RequestManager.getInstance().deleteChatForQuestion(
            mContext,
            "" + mQuestion!!.questionId,
            "" + sb.toString(),
            object : RequestCallBack {
                override fun onResult(res: Int, data: Any?) {
                    // Local rows are removed only after the server reports success. On failure
                    // deleteSelectedChat gets null and nothing is removed.
                    if (data != null) {
                        for (talk in listDelete) {
                            mDbController.deleteTalk(talk)
                        }
                        mDialoguePresenterCallback.deleteSelectedChat(listDelete)
                    } else {
                        mDialoguePresenterCallback.deleteSelectedChat(null)
                    }
                }
            })
    }

    /**
     * 首次进来获取的聊天，会把
     * type(0:咨询客服消息列表  1：咨询开发消息列表（反馈问题） 2：用户反馈列表） 隐藏设置为0进行查询。
     */
    fun getChatListForQuestion() {
        // The fetch starts after the newest locally stored chat id for this question, or at 0 when
        // nothing is stored yet, in which case the full history is requested.
        var lastChatId = 0
        var latesTalk =
            mDbController.getTheLatestTalkInfo(mQuestion.questionId)
        if (latesTalk != null) {//如果已有消息获取最后一条
            lastChatId = latesTalk.chatID
        }
        // Skipped feedback rows with role 0 are never stored, so the database alone would ask for
        // them again. Example: newest stored id 40 and mLastSkippedChatId 55 give a request from
        // 55.
        if (mLastSkippedChatId > lastChatId) lastChatId = mLastSkippedChatId
        RequestManager.getInstance().queryChatForQuestion(
            mContext,
            mQuestion.questionId,
            lastChatId,
            object : RequestCallBack {
                override fun onResult(res: Int, data: Any?) {
                    if ( null != data ) {
                        // The callback's data is expected to be a JSONArray. Any other type throws
                        // ClassCastException here.
                        val arrayChat = data as JSONArray
                        var length = arrayChat.length()
                        if (length > 0) {
                            for (i in 0..length - 1) {
                                var chatData = arrayChat.getJSONObject(i)

                                var talk = Talk()
                                talk.user = DoorbellApplication.mUserName
                                talk.from = chatData.getString("from")
                                talk.questionId = chatData.getInt("question_id")
                                var strCtime = chatData.getString("ctime")
                                // The current time is the fallback. If ctime cannot be parsed as
                                // UTC in the receive format, the row keeps this value instead of
                                // failing.
                                var ctime = Config.mSimpleDateFormat.format(Date())
                                try {
                                    Config.mSimpleDateFormatForRec.timeZone = TimeZone.getTimeZone("UTC")
                                    var dateTmp = Config.mSimpleDateFormatForRec.parse(strCtime)
                                    ctime = Config.mSimpleDateFormat.format(dateTmp)
                                } catch (e: Exception) {
                                }
                                talk.ctime = ctime
                                talk.chatID = chatData.getInt("id")
                                talk.isRead = false
                                // When "role" is missing, talk.role keeps the default from Talk.
                                if (chatData.has("role")) talk.role =
                                    chatData.getInt("role")

                                // The channel key decides msgType: "service" gives 0, "develop"
                                // gives 1 and "feedback" gives 2. If none of them is present,
                                // msgType stays at the default from Talk and content stays unset.
                                if (chatData.has("service")) {
                                    var contentData =
                                        chatData.getJSONObject("service")
                                            .getJSONObject("content")
                                    if (contentData != null) {
                                        talk.content = contentData.getString("txt")
                                        if (chatData.has("msg_type"))
                                            // The optional msg_type goes into reserveA, only for
                                            // service rows.
                                            talk.reserveA = chatData.getInt("msg_type")
                                        if (contentData.has("rich_text")) {//富文本path
                                            var strRichText =
                                                contentData.getString("rich_text")
                                            if (strRichText != null && strRichText.isNotEmpty())
                                                talk.reserveB = strRichText;
                                        }
                                        // This check runs after rich_text, so when both are
                                        // present and non-empty, reserveB ends up holding
                                        // cloud_storage_card.
                                        if (contentData.has("cloud_storage_card")) {//云存卡显示contents
                                            var strRichText =
                                                contentData.getString("cloud_storage_card")
                                            if (strRichText != null && !strRichText.isEmpty())
                                                talk.reserveB = strRichText;
                                        }
                                    }
                                    talk.msgType = 0
                                } else if (chatData.has("develop")) {
                                    var contentData =
                                        chatData.getJSONObject("develop")
                                            .getJSONObject("content")

                                    talk.content = contentData.getString("txt")
                                    talk.msgType = 1

                                } else if (chatData.has("feedback")) {
                                    var contentData =
                                        chatData.getJSONObject("feedback")
                                            .getJSONObject("content")

                                    talk.content = contentData.getString("txt")
                                    talk.msgType = 2
                                }

                                //反馈消息且角色为0时不进行存储
                                if (
                                    talk.msgType != 2 ||
                                    talk.role != 0
                                ) {
                                    // Every row is stored unless it is feedback with role 0. Such
                                    // rows only raise mLastSkippedChatId. Example: a feedback row
                                    // with role 0 and id 60, with the skipped id at 55, is not
                                    // inserted, and the skipped id becomes 60.
                                    mDbController.insert(talk)
                                } else if (talk.chatID > mLastSkippedChatId) {
                                    mLastSkippedChatId = talk.chatID
                                }
                            }
                        }

                        // The first round, starting at 0, passes every stored row for the key to
                        // the callback; type 0 asks for all types. Later rounds pass only rows
                        // newer than lastChatId.
                        var listTalk = if (lastChatId == 0)
                            getAllChatForTheQuestion(0)
                        else
                            getTheNewerChatByChatID(0, lastChatId)

                        mDialoguePresenterCallback.getNewerChatForList(listTalk)

                        // The method repeats while the server returns any rows, and each round
                        // reads its start id again. Example: a round from 0 gets ids 1 to 20, so
                        // the next starts at 20, and an empty reply stops it. A null reply stops
                        // the loop without calling the callback.
                        if (arrayChat.length() > 0) {//还有消息时继续拉取
                            getChatListForQuestion()
                        }
                    }
                }
            })
    }
    /**
     * 首次进来获取的用户反馈聊天，会把
     * type(0:咨询客服消息列表  1：咨询开发消息列表（反馈问题） 2：用户反馈列表） 隐藏设置为0进行查询。
     */
    fun getChatListForUserFeedback() {
        // The feedback version. It starts from the newest row stored under question id 0 and does
        // not take mLastSkippedChatId into account. The request still carries this question's id.
        var lastChatId = 0
        var latesTalk =
            mDbController.getTheLatestTalkInfo(0)//用户反馈不区分问题,所以传0
        if (latesTalk != null) {//如果已有消息获取最后一条
            lastChatId = latesTalk.chatID
        }
        RequestManager.getInstance().queryChatForUserFeedback(
            mContext,
            mQuestion.questionId,
            lastChatId,
            object : RequestCallBack {
                override fun onResult(res: Int, data: Any?) {
                    if ( null != data ) {
                        val arrayChat = data as JSONArray
                        var length = arrayChat.length()
                        if (length > 0) {
                            for (i in 0..length - 1) {
                                var chatData = arrayChat.getJSONObject(i)

                                var talk = Talk()
                                talk.user = DoorbellApplication.mUserName
                                talk.from = chatData.getString("from")
                                talk.questionId = chatData.getInt("question_id")
                                var strCtime = chatData.getString("ctime")
                                var ctime = Config.mSimpleDateFormat.format(Date())
                                try {
                                    Config.mSimpleDateFormatForRec.timeZone = TimeZone.getTimeZone("UTC")
                                    var dateTmp = Config.mSimpleDateFormatForRec.parse(strCtime)
                                    ctime = Config.mSimpleDateFormat.format(dateTmp)
                                } catch (e: Exception) {
                                }
                                talk.ctime = ctime
                                talk.chatID = chatData.getInt("id")
                                talk.isRead = false
                                if (chatData.has("role")) talk.role =
                                    chatData.getInt("role")

                                // Feedback rows keep their text under a top-level "content" key.
                                // Without it, msgType and content stay at the defaults from Talk.
                                if (chatData.has("content")) {
                                    var contentData =
                                        chatData.getJSONObject("content")
                                    talk.content = contentData.getString("txt")
                                    talk.msgType = 2
                                }
                                // Every fetched row is inserted, whatever its role, unlike the
                                // role filter in getChatListForQuestion.
                                mDbController.insert(talk)
                            }
                        }

                        // Starting from 0 returns all rows; otherwise only rows newer than
                        // lastChatId are returned. In feedback mode, type 2 is passed together
                        // with the question id 0 key.
                        var listTalk = if (lastChatId == 0)
                            if (mMsgType == 2) getAllChatForTheQuestion(2)
                             else getAllChatForTheQuestion(0)//type传0查询全部数据
                            else {
                                if (mMsgType == 2)
                                    getTheNewerChatByChatID(2, lastChatId)
                                else
                                    getTheNewerChatByChatID(0, lastChatId)//type传0查询大于lastChatId数值的数据
                            }
                        mDialoguePresenterCallback.getNewerChatForList(listTalk)

                        // Repeats until the server returns an empty array. Each round again starts
                        // from the newest row stored under question id 0.
                        if (arrayChat.length() > 0) {
                            getChatListForUserFeedback()
                        }
                    }
                }

            })
    }

    //表示可见的时候清除未读红点
    fun setTalkHasRead(talk: Talk) {
        // Marks a single talk read in the database only. Nothing is reported to the server here.
        mDbController.updateChatHasRead(talk)
    }

    //查询有可见位置的已读
    fun getTalkListForUnreadByIDs(talks: List<Int>) {
        // Looks up the rows for the given ids under this question and marks each one read locally.
        // It then reports all of them to the server in one message. A null or empty result sends
        // nothing.
        var list = mDbController.getChatListForUnread(talks,mQuestion.questionId)
        if (list != null && list.size > 0) {
            for (i in 0..list.size - 1) {
                list.get(i).isRead = true
                //清除其他地方的未读信息
                mDbController.updateChatHasRead(list.get(i))
            }
            //在上面把本地未读在本地数据库清除了，以下把清除未读信息的结果同步到后台
            setTalksHasReadToServer(list)
        }
    }

    fun setTalksHasReadToServer(talks: List<Talk>) {
        // Copies the chat ids in list order. Example: talks with ids 7 and 9 give [7, 9], sent
        // together with this question's id. An empty list sends an empty array.
        var chatId = IntArray(talks.size)
        for (i in 0..chatId.size - 1) {
            chatId[i] = talks.get(i).chatID
        }
        AddCMDUtil.getInstance().sendReadMsgTag(
            CommunicationUtil.getInstance(
                mContext
            ),mQuestion!!.questionId, chatId
        )
    }

    /**
     * Assigned by registerBroadcastReceiver, which runs from init.
     */
    lateinit var myBroadcastReceiver: MyBroadcastReceiver

    /**
     * An inner class, so it reads and writes the presenter's queue, database, callback and
     * mMsgType directly.
     */
    inner class MyBroadcastReceiver : BroadcastReceiver() {

        /**
         * Handles socket traffic from the "extra_data" JSON by cmd: "say" acknowledges a send,
         * "message" is an incoming chat and "repeal" withdraws one. Any exception inside the try
         * block is swallowed, so a bad payload is dropped silently.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            if ("action_receive_data" == intent!!.action) {
                try {
                    val jsonstr = intent.getStringExtra("extra_data")
                    var jsonObj = JSONObject(jsonstr)
                    if (jsonObj.getString("cmd").equals("login")) {

                        jsonObj.getInt("resultCode")

                    } else if (jsonObj.getString("cmd").equals("say")) {

                        // resultCode 0 means the server accepted the oldest queued send. Any other
                        // code drops that send.
                        var code = jsonObj.getInt("resultCode")
                        if (code == 0) {
                            if (jsonObj.has("content")) {
                                var jsonContent = jsonObj.getJSONObject("content")
                                // chat_id comes from the nested content object, while ctime is
                                // read from the top level.
                                var chatID = jsonContent.getInt("chat_id")
                                var strCtime = jsonObj.getString("ctime")
                                var ctime = Config.mSimpleDateFormat.format(Date())
                                try {
                                    Config.mSimpleDateFormatForRec.timeZone =
                                        TimeZone.getTimeZone("UTC")
                                    var dateTmp = Config.mSimpleDateFormatForRec.parse(strCtime)
                                    ctime = Config.mSimpleDateFormat.format(dateTmp)
                                } catch (e: Exception) {
                                }
                                // Server acknowledgements are matched to sent messages purely by
                                // order: each successful "say" reply takes the oldest queued talk,
                                // so acks must arrive in the same order the messages were queued.
                                // When the queue is empty, the ack is dropped. A failed send
                                // removes its talk below.
                                var talkTmp = mTalkSHasSend.poll()
                                // The queued talk gets the server id, the converted time and the
                                // user's chat role, and is marked read. In feedback mode it is
                                // stored under question id 0 so that the feedback queries find it.
                                if (talkTmp != null) {
                                    talkTmp.chatID = chatID
                                    talkTmp.isRead = true
                                    talkTmp.ctime = ctime
                                    talkTmp.role = DoorbellApplication.mUserChatRole
                                    if (mMsgType == 2)
                                        talkTmp.questionId = 0
                                    mDbController.insert(talkTmp)
                                }
                            }
                        } else {
                            // Nothing is stored and the callback is not told when a send fails.
                            mTalkSHasSend.poll()
                        }

                    } else if (jsonObj.getString("cmd").equals("message")) {

                        // Builds a talk from a pushed message and decides its channel by key, the
                        // same way history rows are parsed. Feedback pushes get question id 0.
                        var talk = Talk()
                        talk.user = DoorbellApplication.mUserName
                        talk.from = jsonObj.getString("from")
                        if (jsonObj.has("service")) {
                            var jsonContent =
                                jsonObj.getJSONObject("service").getJSONObject("content")
                            talk.msgType = 0
                            talk.questionId = jsonObj.getInt("question_id");
                            if (jsonObj.has("msg_type"))
                                // As with history rows, msg_type is read only for the service
                                // channel.
                                talk.reserveA = jsonObj.getInt("msg_type")
                            if (jsonContent != null && !jsonContent.toString().isEmpty()) {
                                talk.content = jsonContent.getString("txt")
                                if (jsonContent.has("rich_text")) {//富文本path
                                    var strRichText = jsonContent.getString("rich_text")
                                    if (strRichText != null && !strRichText.isEmpty())
                                        talk.reserveB = strRichText;
                                }
                                // Checked after rich_text, so a non-empty cloud_storage_card
                                // replaces it in reserveB.
                                if (jsonContent.has("cloud_storage_card")) {//云存卡显示contents
                                    var strRichText = jsonContent.getString("cloud_storage_card")
                                    if (strRichText != null && !strRichText.isEmpty())
                                        talk.reserveB = strRichText;
                                }
                            }
                        } else if (jsonObj.has("develop")) {
                            talk.msgType = 1
                            talk.questionId = jsonObj.getInt("question_id");
                            talk.content =
                                jsonObj.getJSONObject("develop").getJSONObject("content")
                                    .getString("txt")
                        } else if (jsonObj.has("feedback")) {
                            talk.msgType = 2
                            talk.content =
                                jsonObj.getJSONObject("feedback").getJSONObject("content")
                                    .getString("txt")
                            talk.questionId = 0;//用户反馈不保存questionId
                        }
                        var strCtime = jsonObj.getString("ctime")
                        var ctime = Config.mSimpleDateFormat.format(Date())
                        try {
                            Config.mSimpleDateFormatForRec.timeZone = TimeZone.getTimeZone("UTC")
                            var dateTmp = Config.mSimpleDateFormatForRec.parse(strCtime)
                            ctime = Config.mSimpleDateFormat.format(dateTmp)
                        } catch (e: Exception) {
                            // Only this parse failure is logged; the talk keeps the current-time
                            // fallback.
                            LogUtil.d("", e.message)
                        }
                        talk.ctime = ctime
                        talk.chatID = jsonObj.getInt("chat_id")
                        // Pushed talks are marked read and passed only to receiveChat. This branch
                        // does not insert them into the database.
                        talk.isRead = true
                        if (jsonObj.has("role")) talk.role =
                            jsonObj.getInt("role")

                        //反馈消息且角色为0时不通知
                        if (talk.msgType == 2 && talk.role == 0)
                            // Feedback pushes with role 0 are dropped here. Unlike history rows,
                            // they do not update mLastSkippedChatId.
                            return

                        mDialoguePresenterCallback.receiveChat(talk)

                    } else if (jsonObj.getString("cmd").equals("repeal")) {

                        // A withdrawal is passed on only when question_id is present. The chat id
                        // comes from whichever channel object is present.
                        if (jsonObj.has("question_id")) {
                            var questionID = jsonObj.getInt("question_id")
                            var talk = Talk()
                            talk.questionId = questionID
                            if (jsonObj.has("service")) {
                                talk.chatID = jsonObj.getJSONObject("service").getInt("id")
                            } else if (jsonObj.has("develop")) {
                                talk.chatID = jsonObj.getJSONObject("develop").getInt("id")
                            } else if (jsonObj.has("feedback")) {
                                talk.chatID = jsonObj.getJSONObject("feedback").getInt("id")
                            }
                            // Both ids must be positive. Example: question_id 0, as used for
                            // feedback, is ignored. The local database is not changed here, only
                            // the callback.
                            if (talk.questionId > 0 && talk.chatID > 0) {
                                mDialoguePresenterCallback.deleteChat(talk)
                            }
                        }
                    }//if

                } catch (e: Exception) {

                }
            } else if ("TO_GET_TALK_NEW" == intent.action) {
                // Brought to the foreground again: rejoin the group after a delay and fetch new
                // messages now. The fetch here is always getChatListForQuestion, whatever mMsgType
                // is.
                LogUtil.i("CommunicationUtil", "从后台推到前台后取最新消息去")
                // Runs on mHandler's Looper after 1000 ms, while the fetch below starts at once.
                mHandler.postDelayed({
                    AddCMDUtil.getInstance().joinIn(
                        CommunicationUtil.getInstance(
                            mContext
                        ), mQuestion.questionId,
                        if (mMsgType == 2) 1 else 0,
                        DoorbellApplication.APP_NAME, CommentUtils.getVersionName(mContext)
                    )

                }, 1000)
                getChatListForQuestion()
            }
        }//onReceive
    }//inner class MyBroadcastReceiver


    /**
     * Receives every result of the presenter.
     */
    interface DialoguePresenterCallback {
        /**
         * Called before the server replies, so the talk has no chatID yet.
         */
        fun hasSendChat(talk: Talk)
        fun receiveChat(talk: Talk)
        /**
         * null means deleteSigleChart failed. A withdrawal passes a talk with only questionId and
         * chatID set.
         */
        fun deleteChat(talk: Talk?)
        /**
         * Called after every fetch round, and the list can be empty.
         */
        fun getNewerChatForList(talks: List<Talk>)
        /**
         * null means the batch delete failed; otherwise it gives the talks that were removed
         * locally.
         */
        fun deleteSelectedChat(talks: List<Talk>?)
    }


}

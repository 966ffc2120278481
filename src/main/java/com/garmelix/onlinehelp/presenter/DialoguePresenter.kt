/*
 * Runs one help-desk conversation for a Question. It sends messages through CommunicationApi,
 * keeps a local copy of the chat in DbController and reports every outcome through
 * DialogueCallback. Construction registers a broadcast receiver for server pushes (send
 * acknowledgements, incoming messages, retractions) and for a resume action that rejoins the group
 * and refetches history; unregisterReceiver detaches it. Sent talks wait in pendingTalks until a
 * "say" acknowledgement gives them a chat id and stores them. fetchHistory pages server records
 * into the database, skipping feedback rows with role 0, and hands the refreshed list to the
 * callback.
 */
package com.garmelix.onlinehelp.presenter

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Message
import androidx.core.content.ContextCompat
import app.api.ServerApi
import app.api.ValueListener
import app.util.DebugLog as AppLog
import app.util.AppUtils
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.onlinehelp.bean.Question
import com.garmelix.onlinehelp.bean.Talk
import com.garmelix.onlinehelp.dao.DbController
import com.garmelix.onlinehelp.net.dialogue.CommunicationUtil
import config.Config
import org.json.JSONArray
import org.json.JSONObject
import app.chat.CommunicationApi
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.LinkedBlockingQueue

/**
 * The constructor's question is kept as mQuestion, whose questionId scopes every server call and,
 * outside mode 2, every database query.
 */
class DialoguePresenter(
    question: Question,
    val context: Context,
    val callback: DialogueCallback
) {

    /**
     * Implemented by the screen. onMessageRepealed and onMessagesDeleted receive null when the
     * server call returned no result, and a value on success.
     */
    interface DialogueCallback {
        fun onMessageSent(talk: Talk)
        fun onMessageReceived(talk: Talk)
        fun onMessageRepealed(talk: Talk?)
        fun onMessagesDeleted(talks: List<Talk>?)
        fun onHistoryLoaded(talks: List<Talk>?)
    }

    /**
     * Used only to delay the group rejoin by 1000 ms after a resume broadcast. The no-argument
     * Handler constructor binds to the calling thread's Looper, so the presenter must be created
     * on a thread that has one.
     */
    val handler: Handler = MessageHandler()
    lateinit var mDbController: DbController
    lateinit var myBroadcastReceiver: MyBroadcastReceiver
    /**
     * Selects the channel: 1 sends as "develop", 2 as "feedback" and any other value as "service".
     * Mode 2 also makes database reads and acknowledged talks use question id 0.
     */
    var mode: Int = 0
    /**
     * FIFO of sent talks awaiting acknowledgement. The queue is unbounded, so put never blocks the
     * caller.
     */
    val pendingTalks = LinkedBlockingQueue<Talk>()
    lateinit var mQuestion: Question

    // Highest chat id fetched but not stored (feedback rows with role 0).
    private var lastSkippedChatId = 0

    /**
     * The receiver is registered before mDbController is assigned, so the database controller is
     * created last.
     */
    init {
        mQuestion = question
        registerReceiver()
        mDbController = DbController(context)
    }

    fun reportAppInfo() {
        // The join mode sent to the server is 1 only for feedback mode; for example mode 1
        // (develop) reports 0.
        val mode = if (this.mode == 2) 1 else 0
        val brand = DoorbellApplication.brandName
        val versionName = AppUtils.getVersionName(context)
        CommunicationApi.getInstance().sendJoinGroup(
            CommunicationUtil.obtain(context),
            mQuestion.questionId, mode, brand, versionName
        )
    }

    fun sendMessage(msgContent: String) {
        val talk = Talk()
        talk.msgType = mode

        val cmd = when (mode) {
            1 -> "develop"
            2 -> "feedback"
            else -> "service"
        }

        val ctime = Date()
        // The same Date is formatted twice: in UTC with the "Rec" formatter for the server, and
        // with mSimpleDateFormat for the talk's local ctime.
        Config.mSimpleDateFormatForRec.timeZone = TimeZone.getTimeZone("UTC")

        CommunicationApi.getInstance().sendSay(
            CommunicationUtil.obtain(context),
            DoorbellApplication.mCurrentAPKVersionName,
            cmd, mQuestion.questionId, msgContent,
            Config.mSimpleDateFormatForRec.format(ctime)
        )

        // The talk is not written to the database here. It has no chat id until the
        // acknowledgement handler takes it from pendingTalks.
        talk.setUser(DoorbellApplication.loginUsername)
        talk.setFrom(DoorbellApplication.loginUsername)
        talk.setContent(msgContent)
        talk.questionId = mQuestion.questionId
        talk.setCtime(Config.mSimpleDateFormat.format(ctime))
        // Talks must be queued in send order, because acknowledgements are matched to the queue
        // head only.
        pendingTalks.put(talk)

        // The UI is told about the message right away, before the server has confirmed it.
        callback.onMessageSent(talk)
    }

    /**
     * The given ints are passed to getChatListForUnread together with the question id. Each
     * returned talk is marked read and saved locally, and then all their chat ids go to the server
     * in one call. If none are returned, nothing is sent.
     */
    fun markTalksRead(talks: List<Int>) {
        val chatListForUnread = mDbController.getChatListForUnread(talks, mQuestion.questionId)
        if (chatListForUnread != null && chatListForUnread.isNotEmpty()) {
            for (talk in chatListForUnread) {
                talk.setIsRead(true)
                mDbController.updateChatHasRead(talk)
            }
            markReadOnServer(chatListForUnread)
        }
    }

    /**
     * Only saves the talk's current read state locally; the caller must set it first. Nothing is
     * sent to the server.
     */
    fun markTalkRead(talk: Talk) {
        mDbController.updateChatHasRead(talk)
    }

    /**
     * Collects the selected talks and joins their chat ids with commas, for example selected ids 5
     * and 9 give "5,9". A null list throws at the !! below.
     */
    fun deleteSelectedTalks(talksForDisplay: List<Talk>?) {
        val deleteList = ArrayList<Talk>()
        val ids = StringBuffer()
        var first = true
        for (t in talksForDisplay!!) {
            if (t.isSelected) {
                if (first) {
                    first = false
                } else {
                    ids.append(",")
                }
                ids.append(t.chatID.toString())
                deleteList.add(t)
            }
        }

        // Local rows are deleted only in DeleteSelectedCallback, after the server returns a
        // non-null result.
        ServerApi.getInstance().removeChatRecord(
            context, mQuestion.questionId.toString(), ids.toString(),
            DeleteSelectedCallback(deleteList, this, talksForDisplay)
        )
    }

    fun deleteTalk(talk: Talk) {
        ServerApi.getInstance().removeChatRecord(
            context, mQuestion.questionId.toString(), talk.chatID.toString(),
            object : ValueListener {
                // A non-null result counts as success: the local row is removed and the talk is
                // reported. Otherwise null is reported and the row is kept.
                override fun onChange(i: Int, o: Any?) {
                    if (o != null) {
                        mDbController.deleteTalk(talk)
                        callback.onMessageRepealed(talk)
                    } else {
                        callback.onMessageRepealed(null)
                    }
                }
            }
        )
    }

    /**
     * In mode 2 the lookup uses question id 0, matching how feedback talks are stored in the
     * acknowledgement handler.
     */
    fun getTalksByType(type: Int): List<Talk>? {
        return if (mode == 2) {
            mDbController.searchByQuestionIDAndType(0, type)
        } else {
            mDbController.searchByQuestionIDAndType(mQuestion.questionId, type)
        }
    }

    /**
     * The starting id is the larger of the newest stored chat id and lastSkippedChatId. For
     * example, stored 40 and skipped 45 give 45, so skipped feedback rows are not requested again.
     * With neither present it stays 0.
     */
    fun fetchHistory() {
        var latestId = 0
        val latestTalk = mDbController.getTheLatestTalkInfo(mQuestion.questionId)
        if (latestTalk != null) latestId = latestTalk.chatID
        if (lastSkippedChatId > latestId) latestId = lastSkippedChatId

        ServerApi.getInstance().getChatList(
            context, mQuestion.questionId, latestId,
            object : ValueListener {
                override fun onChange(i: Int, o: Any?) {
                    if (o != null) {
                        // Each element becomes a Talk that is unread and attributed to the
                        // logged-in user.
                        val jsonArray = o as JSONArray
                        val size = jsonArray.length()
                        for (j in 0 until size) {
                            val json = jsonArray.getJSONObject(j)
                            val talk = Talk()
                            talk.setUser(DoorbellApplication.loginUsername)
                            talk.setFrom(json.getString("from"))
                            talk.questionId = json.getInt("question_id")
                            val ctime = json.getString("ctime")

                            // Falls back to the current local time when the server ctime cannot be
                            // parsed in UTC.
                            var mydatestr = Config.mSimpleDateFormat.format(Date())
                            try {
                                Config.mSimpleDateFormatForRec.timeZone = TimeZone.getTimeZone("UTC")
                                val mydate = Config.mSimpleDateFormatForRec.parse(ctime)
                                mydatestr = Config.mSimpleDateFormat.format(mydate)
                            } catch (ignored: Exception) {
                            }

                            talk.setCtime(mydatestr)

                            talk.chatID = json.getInt("id")
                            talk.setIsRead(false)

                            // Without a "role" key the talk keeps Talk's own default role, which
                            // the storage filter below then checks.
                            if (json.has("role")) {
                                talk.role = json.getInt("role")
                            }

                            // Only service records carry msg_type and rich content. When both
                            // rich_text and cloud_storage_card are non-empty, the card is read
                            // second and overwrites reserveB.
                            if (json.has("service")) {
                                val content = json.getJSONObject("service").getJSONObject("content")
                                if (content != null) {
                                    talk.setContent(content.getString("txt"))
                                    if (json.has("msg_type")) {
                                        talk.reserveA = json.getInt("msg_type")
                                    }
                                    if (content.has("rich_text")) {
                                        val richText = content.getString("rich_text")
                                        if (richText != null && richText.isNotEmpty()) {
                                            talk.reserveB = richText
                                        }
                                    }
                                    if (content.has("cloud_storage_card")) {
                                        val cloudCard = content.getString("cloud_storage_card")
                                        if (cloudCard != null && cloudCard.isNotEmpty()) {
                                            talk.reserveB = cloudCard
                                        }
                                    }
                                }
                                talk.msgType = 0
                            } else if (json.has("develop")) {
                                talk.setContent(json.getJSONObject("develop").getJSONObject("content").getString("txt"))
                                talk.msgType = 1
                            } else if (json.has("feedback")) {
                                talk.setContent(json.getJSONObject("feedback").getJSONObject("content").getString("txt"))
                                talk.msgType = 2
                            }

                            // Feedback rows with role 0 are not stored, only their highest id is
                            // remembered. For example, msgType 2 with role 0 and id 50 sets
                            // lastSkippedChatId to 50 when it was below that. Any other type or
                            // role is inserted.
                            if (talk.msgType != 2 || talk.role != 0) {
                                mDbController.insert(talk)
                            } else if (talk.chatID > lastSkippedChatId) {
                                lastSkippedChatId = talk.chatID
                            }
                        }

                        // latestId is the value captured when this call started. 0 means a first
                        // load, so the whole type-0 list is returned; otherwise only talks newer
                        // than that id are returned.
                        val talksForDisplay = if (latestId == 0) {
                            getTalksByType(0)
                        } else {
                            getNewestTalks(0, latestId)
                        }

                        // Runs once per page, including the final empty page that ends the
                        // recursion.
                        callback.onHistoryLoaded(talksForDisplay)

                        // Keep fetching while the server still returns new records
                        if (jsonArray.length() > 0) {
                            // Recurses until the server returns an empty page. Each round reads
                            // the newest stored chatID again, or the newest skipped feedback
                            // record's if that is higher.
                            fetchHistory()
                        }
                    }
                }
            }
        )
    }

    /**
     * Same mode-2 question-id rule as getTalksByType. Returns talks for the type relative to
     * talkID as defined by getTheNewestTalkInfo.
     */
    fun getNewestTalks(type: Int, talkID: Int): List<Talk>? {
        return if (mode == 2) {
            mDbController.getTheNewestTalkInfo(0, talkID, type)
        } else {
            mDbController.getTheNewestTalkInfo(mQuestion.questionId, talkID, type)
        }
    }

    /**
     * Same question-id rule, delegating to getTalkInfos for the given type and talkID.
     */
    fun loadTalks(type: Int, talkID: Int): List<Talk>? {
        return if (mode == 2) {
            mDbController.getTalkInfos(0, talkID, type)
        } else {
            mDbController.getTalkInfos(mQuestion.questionId, talkID, type)
        }
    }

    fun onMessageEcho(msgContent: String) {
        // Intentionally does nothing
    }

    // ==================== 内部消息处理器 ====================
    @SuppressLint("HandlerLeak")
    private class MessageHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
        }
    }

    /**
     * Dispatches on the intent action and then on the JSON "cmd". Any parse error in the data
     * branch is swallowed by the outer catch, so a malformed push changes nothing.
     */
    inner class MyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent throws here, outside the try block.
            if ("action_receive_data" == intent!!.action) {
                try {
                    val content = intent.getStringExtra("extra_data")
                    val json = JSONObject(content)
                    if (json.getString("cmd") == "login") {
                        json.getInt("resultCode")
                    } else if (json.getString("cmd") == "say") {
                        // Server acknowledgement of a sent message: store the oldest pending talk
                        val result = json.getInt("resultCode")
                        // Only a successful result that carries content consumes a pending talk
                        // with a server id.
                        if (result == 0 && json.has("content")) {
                            val chatID = json.getJSONObject("content").getInt("chat_id")
                            val ctime = json.getString("ctime")

                            var mydatestr = Config.mSimpleDateFormat.format(Date())
                            try {
                                Config.mSimpleDateFormatForRec.timeZone = TimeZone.getTimeZone("UTC")
                                val mydate = Config.mSimpleDateFormatForRec.parse(ctime)
                                mydatestr = Config.mSimpleDateFormat.format(mydate)
                            } catch (ignored: Exception) {
                            }

                            // Acknowledgements carry no link to the talk they confirm; they are
                            // matched to sent talks purely by order, so the oldest pending talk
                            // gets this chat_id. If an acknowledgement is lost or arrives out of
                            // order, every later talk is stored under the wrong id. A failed send
                            // (resultCode not 0) removes its talk from the queue.
                            val talk = pendingTalks.poll()
                            if (talk != null) {
                                talk.chatID = chatID
                                talk.setIsRead(true)
                                talk.setCtime(mydatestr)
                                talk.role = DoorbellApplication.loginRole
                                // Feedback talks are stored under question id 0, which matches the
                                // mode-2 reads.
                                if (mode == 2) {
                                    talk.questionId = 0
                                }
                                mDbController.insert(talk)
                            }
                        } else if (result != 0) {
                            pendingTalks.poll()
                        }
                    } else if (json.getString("cmd") == "message") {
                        // Incoming messages are only handed to the callback here. Unlike
                        // fetchHistory, this branch does not insert them into the database.
                        val talk = Talk()
                        talk.setUser(DoorbellApplication.loginUsername)
                        talk.setFrom(json.getString("from"))

                        if (json.has("service")) {
                            val content = json.getJSONObject("service").getJSONObject("content")
                            talk.msgType = 0
                            talk.questionId = json.getInt("question_id")

                            if (json.has("msg_type")) {
                                talk.reserveA = json.getInt("msg_type")
                            }
                            // Same content rules as history: txt is the text, and a non-empty
                            // cloud_storage_card overrides rich_text in reserveB.
                            if (content != null && content.toString().isNotEmpty()) {
                                talk.setContent(content.getString("txt"))

                                if (content.has("rich_text")) {
                                    val richText = content.getString("rich_text")
                                    if (richText != null && richText.isNotEmpty()) {
                                        talk.reserveB = richText
                                    }
                                }
                                if (content.has("cloud_storage_card")) {
                                    val richText = content.getString("cloud_storage_card")
                                    if (richText != null && richText.isNotEmpty()) {
                                        talk.reserveB = richText
                                    }
                                }
                            }
                        } else if (json.has("develop")) {
                            talk.msgType = 1
                            talk.questionId = json.getInt("question_id")
                            val content = json.getJSONObject("develop").getJSONObject("content")
                            talk.setContent(content.getString("txt"))
                        } else if (json.has("feedback")) {
                            talk.msgType = 2
                            val content = json.getJSONObject("feedback").getJSONObject("content")
                            talk.setContent(content.getString("txt"))
                            // Feedback pushes are stored under question id 0 no matter what
                            // question_id the JSON holds.
                            talk.questionId = 0
                        }

                        val ctime = json.getString("ctime")
                        var mydatestr = Config.mSimpleDateFormat.format(Date())
                        try {
                            Config.mSimpleDateFormatForRec.timeZone = TimeZone.getTimeZone("UTC")
                            val mydate = Config.mSimpleDateFormatForRec.parse(ctime)
                            mydatestr = Config.mSimpleDateFormat.format(mydate)
                        } catch (e: Exception) {
                            AppLog.logDebug("", e.message)
                        }
                        talk.setCtime(mydatestr)
                        talk.chatID = json.getInt("chat_id")
                        // Pushed messages count as read because they arrive while the conversation
                        // is open.
                        talk.setIsRead(true)

                        if (json.has("role")) {
                            talk.role = json.getInt("role")
                        }

                        // Uses the same filter as fetchHistory, so feedback with role 0 never
                        // reaches the UI.
                        if (talk.msgType != 2 || talk.role != 0) {
                            callback.onMessageReceived(talk)
                        }
                    } else if (json.getString("cmd") == "repeal" && json.has("question_id")) {
                        val chatItem = Talk()
                        chatItem.questionId = json.getInt("question_id")
                        if (json.has("service")) {
                            chatItem.chatID = json.getJSONObject("service").getInt("id")
                        } else if (json.has("develop")) {
                            chatItem.chatID = json.getJSONObject("develop").getInt("id")
                        } else if (json.has("feedback")) {
                            chatItem.chatID = json.getJSONObject("feedback").getInt("id")
                        }
                        if (chatItem.questionId > 0 && chatItem.chatID > 0) {
                            callback.onMessageRepealed(chatItem)
                        }
                    }
                } catch (ignored: Exception) {
                }
            } else if ("TO_GET_TALK_NEW" == intent.action) {
                AppLog.logInfo("CommunicationUtil", "从后台推到前台后取最新消息去")

                // The rejoin is delayed by 1000 ms, while fetchHistory below starts immediately
                // and does not wait for it.
                handler.postDelayed({
                    val mode = if (this@DialoguePresenter.mode == 2) 1 else 0
                    val brand = DoorbellApplication.brandName
                    val versionName = AppUtils.getVersionName(this@DialoguePresenter.context)
                    CommunicationApi.getInstance().sendJoinGroup(
                        CommunicationUtil.obtain(this@DialoguePresenter.context),
                        mQuestion.questionId, mode, brand, versionName
                    )
                }, 1000)

                fetchHistory()
            }
        }
    }

    // ==================== 工具方法 ====================
    fun registerReceiver() {
        // Both actions share one receiver, which is stored so unregisterReceiver can remove the
        // same instance.
        myBroadcastReceiver = MyBroadcastReceiver()
        val filter = IntentFilter()
        filter.addAction("action_receive_data")
        filter.addAction("TO_GET_TALK_NEW")
        // The receiver is registered as not exported on every version (below Android 13 through
        // ContextCompat) so other apps cannot send it these actions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(myBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ContextCompat.registerReceiver(context, myBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    /**
     * Copies chat ids in list order into an array and sends them in one read receipt for the
     * current question.
     */
    fun markReadOnServer(talks: List<Talk>) {
        val chatIds = IntArray(talks.size)
        for (j in talks.indices) {
            chatIds[j] = talks[j].chatID
        }
        CommunicationApi.getInstance().sendReadMsg(
            CommunicationUtil.obtain(context),
            mQuestion.questionId, chatIds
        )
    }

    /**
     * Must be called when the conversation closes, because the receiver was registered on the
     * constructor's context.
     */
    fun unregisterReceiver() {
        if (myBroadcastReceiver != null) {
            context.unregisterReceiver(myBroadcastReceiver)
        }
    }

    /**
     * Holds the talks chosen for deletion and the caller's full display list until the server
     * replies.
     */
    private class DeleteSelectedCallback(
        private val deleteList: ArrayList<Talk>,
        private val presenter: DialoguePresenter,
        private val talksForDisplay: List<Talk>?
    ) : ValueListener {
        /**
         * On a non-null result each selected talk is deleted locally. The whole display list,
         * still including the deleted items, is then passed on, and the callback must remove them
         * itself.
         */
        override fun onChange(ret: Int, o: Any?) {
            if (o != null) {
                for (talk in deleteList) {
                    presenter.mDbController.deleteTalk(talk)
                }
                presenter.callback.onMessagesDeleted(talksForDisplay)
            } else {
                presenter.callback.onMessagesDeleted(null)
            }
        }
    }

    companion object
}

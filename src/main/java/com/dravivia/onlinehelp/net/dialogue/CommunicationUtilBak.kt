/*
 * Keeps one newline-delimited JSON conversation over a TCP socket, with one instance per process
 * from getInstance. createCommunicationThread starts a background thread that connects with
 * retries and then loops: it writes the head of cmdMsgInfoQueue (filled by addCMD), sleeps 10 ms,
 * and reads whatever bytes are available. Received bytes are joined with any leftover fragment in
 * unProcessStr, split into JSON objects and passed to parserJSON. parserJSON broadcasts each
 * command and turns chat messages into Talk records, which are stored through mDbController or
 * announced as unread. A Handler reposts a heartbeat every 15 seconds, and destroyThread cancels
 * it, empties the queue, closes the streams and socket, and ends the loop.
 */
package com.dravivia.onlinehelp.net.dialogue

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.garmelix.sth.LogUtil
import com.dravivia.garmelix.sth.PreferencesUtils
import com.dravivia.onlinehelp.Config
import com.dravivia.onlinehelp.bean.Talk
import com.dravivia.onlinehelp.dao.DbController
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.net.InetSocketAddress
import java.net.Socket
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.thread
import org.json.JSONException
import org.json.JSONObject

class CommunicationUtilBak private constructor(context: Context) {
    var tag = "CommunicationUtil"
    var mContext = context
    /**
     * Prevents a second worker from starting; it is set before the thread starts and cleared when
     * connecting fails, when an exception ends the loop, or when destroyThread runs.
     */
    var mCommThreadRunning = false
    var mSocket: Socket? = null
    /**
     * Holds outgoing messages; a message leaves the queue only after it has been written and
     * flushed, so a write that throws leaves it for the next loop pass.
     */
    var cmdMsgInfoQueue: BlockingQueue<MsgInfo> = LinkedBlockingQueue()
    var writer: BufferedWriter? = null
    var inputStream: InputStream? = null

    /**
     * A Handler built without a Looper argument binds to the Looper of the thread that constructs
     * the singleton, so heartbeats run there and not on the socket thread.
     */
    var mHandler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (WHAT_SEND_HEARTBEAT == msg.what) {
                sendHeartbeat()
            }
        }
    }

    var mDbController: DbController? = null

    private val mCreateLock = ReentrantLock()

    /**
     * Holds received text that has not parsed as JSON yet; it is prefixed to the next chunk so
     * that an object split across reads can be completed.
     */
    var unProcessStr: String? = null

    /**
     * Reschedules itself 15000 ms later, so once started it repeats every 15 s until destroyThread
     * removes pending messages.
     */
    private fun sendHeartbeat() {
        PreferencesUtils.getValue(mContext, "session_id", "")
        mHandler.sendEmptyMessageDelayed(WHAT_SEND_HEARTBEAT, 15000)
    }

    fun setDbControllerValue(dbController: DbController) {
        mDbController = dbController
    }

    /**
     * Starts the socket worker only if none is marked running; the lock makes the check and set of
     * mCommThreadRunning atomic across callers. Connecting happens on the new thread, so this
     * returns without waiting for the connection.
     */
    fun createCommunicationThread(address: String, port: Int) {
        val lock = mCreateLock
        lock.lock()
        if (mCommThreadRunning) {
            lock.unlock()
            return
        }
        mCommThreadRunning = true
        thread(start = false) {
            mSocket = getSocketInstance(address, port)
            // getSocketInstance returns null after ten failed connects; clearing the flag lets a
            // later call try again.
            if (mSocket == null || mSocket!!.isClosed) {
                mCommThreadRunning = false
                return@thread
            }
            val outputStream: OutputStream?
            try {
                mCommThreadRunning = true
                outputStream = mSocket!!.getOutputStream()
                val outputStreamWriter = OutputStreamWriter(outputStream)
                writer = BufferedWriter(outputStreamWriter)
                inputStream = mSocket!!.getInputStream()
                // The first heartbeat is posted 15 s after the streams are ready, and from then on
                // sendHeartbeat keeps the cycle going.
                mHandler.postDelayed(Runnable { sendHeartbeat() }, 15000)
                // Each pass sends at most one queued message and makes at most one read, with a 10
                // ms pause between them; the loop stops when destroyThread clears the flag or an
                // exception escapes.
                while (mCommThreadRunning) {
                    sendMessage()
                    Thread.sleep(10)
                    receiveMessage()
                }
            } catch (e: Exception) {
                // An exception thrown out of the loop ends the worker and closes the socket;
                // resetting the flag allows a new createCommunicationThread call.
                mCommThreadRunning = false
                try {
                    mSocket?.close()
                } catch (e1: Exception) {
                }
            }
        }.start()
        lock.unlock()
    }

    //发送消息
    private fun sendMessage() {
        // Does nothing until the writer exists and a message is waiting.
        if (cmdMsgInfoQueue.isEmpty() || writer == null) {
            return
        }
        var msg = ""
        try {
            // Uses peek rather than a take so the entry is removed only after write and flush
            // succeed; the appended newline marks the end of the message on the wire.
            msg = cmdMsgInfoQueue.peek().mMsgContent + "\n"
            writer!!.write(msg)
            writer!!.flush()
            cmdMsgInfoQueue.poll()
            LogUtil.i(tag, "send:$msg")
        } catch (e: Exception) {
        }
    }

    /**
     * Joins each character's code as lowercase hex with no padding, so "Ab" gives "41" + "62" =
     * "4162" and "\n" gives "a"; an empty input returns "".
     */
    fun strTo16(s: String): String {
        val strLen = s.length
        var strRet = ""
        if (strLen > 0) {
            var i = 0
            while (i < strLen) {
                val ch = s[i].toInt()
                strRet += java.lang.Integer.toHexString(ch) //获取字符串对应得16进制数字
                i++
            }
        }
        return strRet
    }

    //不断的读需要使用多线程
    private fun receiveMessage() {
        if (inputStream == null) {
            return
        }
        try {
            // Checking available() means read is called only when bytes are already waiting, so an
            // idle connection does not stall the sending side of the loop.
            val available = inputStream!!.available()
            if (available <= 0) {
                return
            }
            // A single read takes at most 10240 bytes; longer data arrives over several passes and
            // is stitched together through unProcessStr.
            val buffer = ByteArray(1024 * 10)
            val len = inputStream!!.read(buffer)
            if (len != -1) {
                parserReceiverDataToJson(buffer.copyOf(len))
            }
        } catch (e: Exception) {
        }
    }

    private fun parserReceiverDataToJson(data: ByteArray) {
        var dataStr = String(data)
        if (!TextUtils.isEmpty(unProcessStr)) {
            dataStr = unProcessStr + dataStr
        }
        //收到的数据可能有粘包情况出现
        if (dataStr.contains("}\n{")) {
            val dataArr = dataStr.split("}\n{").toTypedArray()
            if (dataArr.isNotEmpty()) {
                for (i in dataArr.indices) {
                    var dataNew = ""
                    // For example, {"a":1}\n{"b":2}\n{"c" splits into {"a":1, "b":2 and "c", which
                    // are rebuilt as {"a":1}, {"b":2} and {"c"; the last part fails to parse and
                    // is kept for the next read.
                    dataNew = if (i == 0) {
                        dataArr[i] + "}"
                    } else if (i == dataArr.size - 1) {
                        "{" + dataArr[i]
                    } else {
                        "{" + dataArr[i] + "}"
                    }
                    try {
                        parserJSON(JSONObject(dataNew))
                        // The last part decides unProcessStr: a leftover is kept only if that
                        // final part fails to parse, because any later part that parses clears it.
                        unProcessStr = null
                    } catch (e: JSONException) {
                        unProcessStr = dataNew
                        LogUtil.i(tag, "parserReceiverDataToJson: unProcessStr1=$dataNew")
                    }
                }
            }
        } else {
            try {
                // A chunk that does not parse as a whole, such as the first half of an object, is
                // held in unProcessStr and prefixed to the next read.
                val jsonData = JSONObject(dataStr)
                unProcessStr = null
                parserJSON(jsonData)
            } catch (e: JSONException) {
                unProcessStr = dataStr
                LogUtil.i(tag, "parserReceiverDataToJson: unProcessStr2=$unProcessStr${e.printStackTrace()}")
            }
        }
    }

    /**
     * Every object with a cmd field is broadcast whole as action_receive_data before
     * command-specific handling, and objects without cmd are ignored. Any exception, such as from
     * a missing required field, is logged and stops handling of that object after the broadcast.
     */
    private fun parserJSON(jsonData: JSONObject?) {
        try {
            if (jsonData != null && jsonData.has("cmd")) {
                LogUtil.i(tag, "receive data：$jsonData")
                val intent = Intent("action_receive_data")
                intent.putExtra("extra_data", jsonData.toString())
                mContext.sendBroadcast(intent)
                if (jsonData.has("cmd") && jsonData.getString("cmd") == "message") {
                    // A message becomes a Talk whose msgType is 0 for service, 1 for develop or 2
                    // for feedback, chosen by which section is present, checked in that order;
                    // msg_type goes to reserveA.
                    val talk = Talk()
                    talk.setUser(DoorbellApplication.mUserName)
                    talk.setFrom(jsonData.getString("from"))
                    var msgType = 0
                    if (jsonData.has("msg_type")) {
                        msgType = jsonData.getInt("msg_type")
                        talk.setReserveA(msgType)
                    }
                    if (jsonData.has("service")) {
                        talk.setContent(jsonData.getJSONObject("service").getJSONObject("content").getString("txt"))
                        // A non-zero msg_type marks a card; when both rich_text and
                        // cloud_storage_card are present, the cloud storage value wins because it
                        // is set last. Card errors are swallowed so the text is still kept.
                        if (msgType != 0) {
                            // 多种类型的卡片
                            try {
                                // rich_text
                                if (jsonData.getJSONObject("service").getJSONObject("content").has("rich_text")) {
                                    val cardString = jsonData.getJSONObject("service").getJSONObject("content").getString("rich_text")
                                    if (cardString != null && !cardString.isEmpty()) {
                                        talk.setReserveB(cardString)
                                    }
                                }
                                // 云存储
                                if (jsonData.getJSONObject("service").getJSONObject("content").has("cloud_storage_card")) {
                                    val cardString = jsonData.getJSONObject("service").getJSONObject("content").getString("cloud_storage_card")
                                    if (cardString != null && !cardString.isEmpty()) {
                                        talk.setReserveB(cardString)
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }
                        talk.setMsgType(0)
                        talk.setQuestionId(jsonData.getInt("question_id"))
                    } else if (jsonData.has("develop")) {
                        talk.setMsgType(1)
                        talk.setQuestionId(jsonData.getInt("question_id"))
                        talk.setContent(jsonData.getJSONObject("develop").getJSONObject("content").getString("txt"))
                    } else if (jsonData.has("feedback")) {
                        talk.setMsgType(2)
                        talk.setQuestionId(0)
                        talk.setContent(jsonData.getJSONObject("feedback").getJSONObject("content").getString("txt"))
                    }
                    // ctime is parsed as UTC and reformatted with mSimpleDateFormat; if parsing
                    // fails, the current time is used instead.
                    val utcDate = jsonData.getString("ctime")
                    var localDate = Config.mSimpleDateFormat.format(Date())
                    try {
                        // Changes the time zone on the formatter object held in Config, which
                        // every other user of that formatter also sees.
                        Config.mSimpleDateFormatForRec.timeZone = TimeZone.getTimeZone("UTC")
                        val date = Config.mSimpleDateFormatForRec.parse(utcDate)
                        localDate = Config.mSimpleDateFormat.format(date)
                    } catch (e: Exception) {
                    }
                    talk.setCtime(localDate)
                    talk.setChatID(jsonData.getInt("chat_id"))
                    talk.setIsRead(true)
                    if (jsonData.has("role")) {
                        talk.setRole(jsonData.getInt("role"))
                    }
                    // Feedback messages are not inserted here; they only raise an unread notice
                    // when role is non-zero and the feedback screen is not in front.
                    if (talk.getMsgType() == 2) {
                        // 反馈界面的聊天信息
                        // 用户无在线反馈界面时显示未读数量
                        if (talk.getRole() != 0 && !DoorbellApplication.isFeedbackOnlineActivityOnTopNow) {
                            // 收到反馈组信息，且用户无在线反馈界面
                            val unReadIntent = Intent("action_refresh_unread_count_feedback")
                            mContext.sendBroadcast(unReadIntent)
                        }
                    } else { // 用户聊天界面
                        // Other messages are inserted only when a DbController is set and the
                        // dialogue screen is in front; otherwise the raw JSON is broadcast for the
                        // unread count.
                        if (mDbController != null && DoorbellApplication.isDialogueActivityOnTopNow) {
                            // 刷新聊天交互界面
                            mDbController!!.insert(talk)
                        } else {
                            // 刷新未读数量
                            val unReadIntent = Intent("action_refresh_unread_count")
                            unReadIntent.putExtra("extra_data", jsonData.toString())
                            mContext.sendBroadcast(unReadIntent)
                        }
                    }
                } else if (jsonData.has("cmd") && jsonData.getString("cmd") == "repeal") {
                    // A repeal deletes the Talk matching question_id and the id inside its
                    // service, develop or feedback section; both values must be above zero before
                    // deleteTalk is called.
                    if (jsonData.has("question_id")) {
                        val talk = Talk()
                        talk.setQuestionId(jsonData.getInt("question_id"))
                        if (jsonData.has("service")) {
                            talk.setChatID(jsonData.getJSONObject("service").getInt("id"))
                        } else if (jsonData.has("develop")) {
                            talk.setChatID(jsonData.getJSONObject("develop").getInt("id"))
                        } else if (jsonData.has("feedback")) {
                            talk.setChatID(jsonData.getJSONObject("feedback").getInt("id"))
                        }
                        if (talk.getQuestionId() > 0 && talk.getChatID() > 0) {
                            mDbController?.deleteTalk(talk)
                        }
                    }
                } else if (jsonData.has("cmd") && jsonData.getString("cmd") == "login") {
                    // 上线
                    val resultCode = jsonData.getInt("resultCode")
                    // Only a success code sets the connected flag, and nothing in this class
                    // clears it.
                    if (resultCode == 0) { // 0=成功
                        DoorbellApplication.isOnlineHelpConnected = true
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.i(tag, "receive data：" + e.message)
        }
    }

    //关闭线程
    @Throws(IOException::class)
    fun destroyThread() {
        // Removing every message and callback stops the heartbeat cycle, including the first
        // delayed post.
        mHandler.removeCallbacksAndMessages(null)
        cmdMsgInfoQueue.clear()
        // Clearing the flag ends the worker loop after its current pass. An IOException from
        // closing writer or inputStream reaches the caller before the later steps run.
        mCommThreadRunning = false
        if (writer != null) {
            writer!!.close()
            writer = null
        }
        if (inputStream != null) {
            inputStream!!.close()
            inputStream = null
        }
        if (mSocket != null) {
            try {
                mSocket!!.close()
                mSocket = null
            } catch (e: Exception) {
            }
        }
        LogUtil.i(tag, "线程退出，连接结束了")
    }

    /**
     * Tries up to ten connects one second apart, each with a new Socket; on success it turns on
     * keepAlive and sets a 10 s read timeout.
     */
    private fun getSocketInstance(address: String, port: Int): Socket? {
        var socket: Socket? = null
        var retryNumber = 10
        while (retryNumber > 0) {
            try {
                socket = Socket()
                socket.connect(InetSocketAddress(address, port))
                socket.keepAlive = true
                socket.soTimeout = 10 * 1000
                retryNumber = 0
            } catch (e: Exception) {
                retryNumber--
                try {
                    Thread.sleep(1000)
                } catch (e1: InterruptedException) {
                }
            }
        }
        // If no connected socket is left after all tries, the last socket is closed and null is
        // returned.
        if (socket?.isConnected != true) {
            try {
                socket?.close()
            } catch (e: Exception) {
            }
            return null
        }
        return socket
    }

    @Throws(InterruptedException::class)
    fun addCMD(msg: MsgInfo) {
        // put on this LinkedBlockingQueue, created without a capacity, does not wait for space;
        // the worker sends the message on a later pass.
        cmdMsgInfoQueue.put(msg)
    }

    companion object {
        @Volatile
        var instance: CommunicationUtilBak? = null
        const val WHAT_SEND_HEARTBEAT = 1
        /**
         * Uses double-checked locking on the volatile instance; the Context from the first call is
         * kept, and contexts passed in later calls are ignored.
         */
        fun getInstance(c: Context): CommunicationUtilBak {
            if (null == instance) {
                synchronized(CommunicationUtilBak::class) {
                    if (null == instance) {
                        instance = CommunicationUtilBak(c)
                    }
                }
            }
            return instance!!
        }
    }
}

/*
 * Keeps a single socket connection to an online-help server for the process, sends queued commands
 * over it and turns the text it receives into JSON broadcasts. getInstance builds the shared
 * instance, and createCommunicationThread connects with retries, logs in, schedules heartbeats on
 * the Handler, then runs one loop that alternates sendMessage and receiveMessage. addCMD feeds the
 * shared queue while that loop runs and otherwise falls back to HTTP through sendMessageByHttp,
 * which also takes over when a socket write fails. unProcessStr carries unparsed text from one
 * read to the next, and destroyThread stops the loop and closes the streams and socket, including
 * after a failed read.
 */
package com.dravivia.onlinehelp.net.dialogue

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.garmelix.sth.LogUtil
import com.dravivia.garmelix.sth.PreferencesUtils
import com.dravivia.onlinehelp.Config
import com.dravivia.onlinehelp.dao.DbController
import com.dravivia.onlinehelp.net.RequestCallBack
import com.dravivia.onlinehelp.net.RequestManager
import com.dravivia.onlinehelp.presenter.CustomerServiceCenterPresenter
import com.dravivia.onlinehelp.widget.TalkSurvey
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedWriter
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStreamWriter
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.thread

class CommunicationUtil private constructor(c: Context) {
    var tag = "Communl"
    var mContext: Context
    var mHandler: Handler
    /**
     * Filled by addCMD on callers' threads and drained one item per loop pass by sendMessage on
     * the communication thread; LinkedBlockingQueue() is unbounded, so put does not wait for
     * space.
     */
    var cmdMsgInfoQueue: BlockingQueue<MsgInfo>

    var mSocket: Socket? = null
    var writer: BufferedWriter? = null
    var inputStream: InputStream? = null

    /**
     * Guards createCommunicationThread against a second thread and is the loop condition, so
     * setting it false ends the loop after the current pass.
     */
    var mCommThreadRunning = false
    /**
     * Text from earlier reads that did not parse as JSON; it is put in front of the next read's
     * data.
     */
    var unProcessStr: String? = null

    //for call back to update UI
    var presenterCallback: CustomerServiceCenterPresenter.CustomerServicePresenterCallback? =
        null

    /**
     * Receives messages built from HTTP "screen_say" replies; while this is null those replies are
     * ignored.
     */
    fun setPresenter(presenter: CustomerServiceCenterPresenter.CustomerServicePresenterCallback) {
        presenterCallback = presenter
    }

    /**
     * Handler() with no Looper argument binds to the constructing thread's Looper and throws if
     * that thread has none, so the heartbeats run on the thread that first calls getInstance.
     */
    init {
        mContext = c
        cmdMsgInfoQueue = LinkedBlockingQueue()
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // Only sendHeartbeat itself queues this message, so the chain is started by the
                // delayed runnable posted in createCommunicationThread.
                if (WHAT_SEND_HEARTBEAT == msg.what) {
                    sendHeartbeat()
                }
            }
        }
    }

    /**
     * Reads the stored session id (empty when none is stored), hands a heartbeat to AddCMDUtil,
     * then requeues itself, so a heartbeat repeats every 15000 ms until destroyThread clears the
     * Handler.
     */
    private fun sendHeartbeat() {
        val sessionID: String = PreferencesUtils.getValue(mContext, "session_id", "")
        AddCMDUtil.getInstance().heartbeat(this, sessionID)
        mHandler.sendEmptyMessageDelayed(WHAT_SEND_HEARTBEAT, 15 * 1000.toLong())
    }

    var mDbController: DbController? = null
    fun setDbControllerValue(dbController: DbController) {
        mDbController = dbController
    }

    /**
     * Makes checking and setting mCommThreadRunning one step across callers.
     */
    private val commThreadLock = ReentrantLock()

    /**
     * Returns at once; connecting, login and the send/receive loop all run on a new thread, and
     * calls made while a thread runs do nothing.
     */
    fun createCommunicationThread(address: String, port: Int) {
        val lock = commThreadLock
        lock.lock()
        if (mCommThreadRunning) {
            lock.unlock()
            return
        }
        // mCommThreadRunning is set true before the thread starts, so a second call returns early,
        // and it is set false again if no usable socket comes back.
        mCommThreadRunning = true
        // Created unstarted and started at the end, so the lock is held until the thread is
        // running.
        thread(false) {
            // Can take about ten seconds of retries when the server is unreachable; this blocks
            // only the new thread.
            mSocket = getSocketInstance(address, port)
            if (mSocket == null || mSocket!!.isClosed || !mSocket!!.isConnected) {
                mCommThreadRunning = false
                return@thread
            }
            try {
                mCommThreadRunning = true
                writer = BufferedWriter(OutputStreamWriter(mSocket!!.getOutputStream()))
                inputStream = mSocket!!.getInputStream()
                // Login is requested before the first loop pass; the first heartbeat follows 15 s
                // later.
                AddCMDUtil.getInstance().login(this@CommunicationUtil, mContext)
                // The first heartbeat is a posted runnable and later ones are WHAT_SEND_HEARTBEAT
                // messages; removeCallbacksAndMessages(null) in destroyThread clears both kinds.
                mHandler.postDelayed({
                    sendHeartbeat()
                }, 15 * 1000.toLong())
                // Sending and receiving share this one loop, so neither step may block: sending
                // checks first whether there is work, and a read waits at most 1 ms.
                while (mCommThreadRunning) {
                    sendMessage()
                    // Each pass sends at most one queued message, so with this 10 ms pause plus a
                    // read of up to 1 ms the queue drains at roughly 90 messages per second at
                    // most.
                    Thread.sleep(10)
                    receiveMessage()
                }
            } catch (e: Exception) {
                // Any exception, including an interrupted sleep, ends the loop and closes the
                // socket.
                LogUtil.e(tag, "communication thread stopped: " + e.message)
                mCommThreadRunning = false
                try {
                    mSocket?.close()
                } catch (e1: Exception) {
                }
            }
        }.start()
        lock.unlock()
    }

    /**
     * send the msg in queue
     */
    private fun sendMessage() {
        // Checked first so the blocking take() below is reached only when an item is waiting.
        if (cmdMsgInfoQueue.isEmpty()) {
            // do nothing
        } else {
            if (writer != null) {
                // If take() itself throws, the HTTP fallback receives this fresh MsgInfo instead
                // of a queued one.
                var msgBean = MsgInfo()
                try {
                    msgBean = cmdMsgInfoQueue.take()
                    // The newline ends each command, so one line carries one command.
                    val sendMsg = msgBean.mMsgContent + "\n"
                    writer!!.write(sendMsg)
                    writer!!.flush()
                    LogUtil.i(tag, "send:$sendMsg")
                } catch (e: Exception) {
                    // A failed write resends the same message over HTTP; the socket is left as it
                    // is.
                    sendMessageByHttp(msgBean)
                }
            }
        }
    }

    /**
     * Only "screen_read_msg" and "screen_say" have an HTTP route; any other command is dropped
     * here, and the read-message result is ignored.
     */
    private fun sendMessageByHttp(msg: MsgInfo) {
        val msgContent = msg.mMsgContent
        val cmd = msg.cmd
        if ("screen_read_msg" == cmd) {
            RequestManager.getInstance().readMessage(mContext, msgContent, object : RequestCallBack {
                override fun onResult(res: Int, data: Any) {
                }
            })
        } else if ("screen_say" == cmd) {
            RequestManager.getInstance()
                .publishMessage(mContext, msgContent, object : RequestCallBack {
                    override fun onResult(res: Int, data: Any) {
                        if (res == 0 && presenterCallback != null) {
                            // Reply shape read below: content holds optional from, role, ctime and
                            // a nested content with msg_id, screen and either txt or
                            // service_satisfaction_survey_txt; a missing required key makes a get
                            // call throw JSONException out of onResult.
                            val jsonData = JSONObject("$data")
                            if (jsonData.has("content")) {
                                val dataContent = jsonData.getJSONObject("content")
                                val mMessage = com.dravivia.onlinehelp.bean.Message()
                                var sVal: String
                                if (dataContent.has("from")) {
                                    sVal = dataContent.getString("from")
                                    mMessage.fromName = sVal
                                } else {
                                    // With no sender in the reply, the message is attributed to
                                    // the current user.
                                    mMessage.fromName = DoorbellApplication.mUserName
                                }
                                val tVal = dataContent.getInt("role")
                                mMessage.role = tVal
                                sVal = dataContent.getString("ctime")
                                try {
                                    // ctime is read as UTC with the receive format and rewritten
                                    // with the display format; if parsing fails the raw ctime
                                    // string is kept.
                                    Config.mSimpleDateFormatForRec
                                        .setTimeZone(TimeZone.getTimeZone("UTC"))
                                    val webDate: Date =
                                        Config.mSimpleDateFormatForRec.parse(sVal)
                                    sVal = Config.mSimpleDateFormat.format(webDate)
                                } catch (e: Exception) {
                                }
                                mMessage.time = sVal
                                val dataContents = dataContent.getJSONObject("content")
                                val lVal = dataContents.getLong("msg_id")
                                mMessage.msgID = lVal
                                mMessage.screen = dataContents.getInt("screen")
                                // A message carries either a satisfaction survey or text, never
                                // both.
                                if (dataContents.has("service_satisfaction_survey_txt")) {
                                    val surveyContent =
                                        dataContents.getJSONObject("service_satisfaction_survey_txt")
                                    val survey = TalkSurvey()
                                    survey.serviceUid = surveyContent.getLong("service_uid")
                                    survey.star = surveyContent.getInt("star")
                                    survey.solved = surveyContent.getInt("solved")
                                    mMessage.talkSurvey = survey
                                } else {
                                    val sVals = dataContents.getString("txt")
                                    mMessage.setContentTXT(sVals)
                                }
                                presenterCallback!!.receiveMessage(mMessage, true)
                            }
                        }
                    }
                })
        }
    }

    /**
     * Joins the hex code of each UTF-16 char with no padding or separator, so "Hi" gives "48" +
     * "69" = "4869" and '\n' gives a single "a".
     */
    fun strTo16(s: String): String {
        var str: String? = ""
        for (i in 0 until s.length - 0) {
            val s4 = Integer.toHexString(s[i].toInt())
            str += s4
        }
        return str.toString()
    }

    companion object {
        const val WHAT_SEND_HEARTBEAT = 1

        @Volatile
        var instance: CommunicationUtil? = null
        fun getInstance(c: Context): CommunicationUtil { // 双重检查锁机制
            if (instance == null) {
                synchronized(CommunicationUtil::class) {
                    if (instance == null) {
                        instance =
                            CommunicationUtil(c)
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * receive daya from server
     */
    private fun receiveMessage() {
        // Null before a connection opens and after destroyThread.
        if (this.inputStream == null) {
            return
        }
        try {
            // available() is 0 at end of stream too, so the read is made with nothing buffered as
            // well: the socket's 1 ms read timeout keeps it from blocking the shared send/receive
            // loop, and -1 means the server closed the connection.
            val bytes = ByteArray(10240)
            // Reads at most 10240 bytes; a 15000-byte object arrives over two or more reads, and
            // the first part fails to parse and waits in unProcessStr for the rest.
            val count = this.inputStream!!.read(bytes)
            if (count != -1) {
                parserReceiverDataToJson(bytes.copyOf(count))
            } else {
                throw EOFException()
            }
        } catch (e: SocketTimeoutException) {
        } catch (e: IOException) {
            // A closed or broken connection is ended, so a later createCommunicationThread opens
            // a new one.
            DoorbellApplication.isOnlineHelpConnected = false
            // destroyThread sets mCommThreadRunning to false, which ends the loop after this pass.
            destroyThread()
        } catch (e: Exception) {
        }
    }

    private fun parserReceiverDataToJson(bytes: ByteArray) {
        // Decodes with the platform default charset, UTF-8 on Android.
        val dataStr = String(bytes)
        var s: String
        //parser the pending data
        if (!TextUtils.isEmpty(unProcessStr)) {
            s = unProcessStr + dataStr
        } else {
            s = dataStr
        }
        // Example: s = {"a":1}\n{"b":2}\n{"c":3} splits into {"a":1, "b":2 and "c":3}, which the
        // branches below restore to {"a":1}, {"b":2} and {"c":3}.
        if (s.contains("}\n{")) {
            //need to clip string
            val arr = s.split("}\n{").toTypedArray()
            if (arr != null && arr.size > 0) {
                for (i in arr.indices) {
                    //the first array has only a "}" at the end
                    val jsonStr: String =
                        if (i == 0) {
                            arr[i] + "}"
                        } else if (i == arr.size - 1) {
                            //the last array has only a "{" at the begin
                            "{" + arr[i]
                        } else {
                            //the others array has a "{" at the begin and a "}" at the end
                            "{" + arr[i] + "}"
                        }
                    // Each success clears unProcessStr and each failure overwrites it, so only the
                    // last failing piece is kept, usually the incomplete tail that the next read
                    // completes.
                    try {
                        val jsonObject = JSONObject(jsonStr)
                        parserJSON(jsonObject)
                        unProcessStr = null
                    } catch (e: JSONException) {
                        unProcessStr = jsonStr
                        LogUtil.i(tag, "parserReceiverDataToJson: unProcessStr1=$jsonStr")
                    }
                }
            }
        } else {
            // No separator: the whole text is one object or an incomplete one kept for the next
            // read.
            try {
                val jsonObject = JSONObject(s)
                unProcessStr = null
                parserJSON(jsonObject)
            } catch (e: JSONException) {
                unProcessStr = s
                LogUtil.i(tag, "parserReceiverDataToJson: unProcessStr2=$unProcessStr${e.printStackTrace()}")
            }
        }
    }

    /**
     * Every object with a "cmd" key goes out as a string extra on an action_receive_data broadcast
     * limited to this package; objects without one are dropped.
     */
    private fun parserJSON(jsonObject: JSONObject?) {
        try {
            if (jsonObject != null && jsonObject.has("cmd")) {
                LogUtil.i(tag, "receive data：$jsonObject")
                val intent = Intent("action_receive_data")
                intent.setPackage(mContext.packageName)
                intent.putExtra("extra_data", jsonObject.toString())
                mContext.sendBroadcast(intent)

                //if the messg need to go to dialogue activity
                if (jsonObject.has("cmd") && jsonObject.getString("cmd") == "message") {
                    // The unread count is refreshed only when the dialogue screen is not showing;
                    // a missing device_sn or screen throws into the catch below after the first
                    // broadcast has already gone.
                    if (!DoorbellApplication.isDialogueActivityOnTopNow) {
                        val sn = jsonObject.getString("device_sn")
                        val screen = jsonObject.getInt("screen")
                        val refreshIntent = Intent("action_refresh_unread_count")
                        refreshIntent.setPackage(mContext.packageName)
                        refreshIntent.putExtra("deviceSN", sn)
                        refreshIntent.putExtra("screen", screen)
                        mContext.sendBroadcast(refreshIntent)
                    }
                } else if (jsonObject.has("cmd") && jsonObject.getString("cmd") == "login") {
                    if (jsonObject.getInt("resultCode") == 0) {
                        // Only a login result of 0 marks the help service as connected; other
                        // results leave the flag unchanged.
                        DoorbellApplication.isOnlineHelpConnected = true
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.i(tag, "receive data：" + e.message)
        }
    }

    fun destroyThread() {
        // Clears pending heartbeats and queued commands; commands still queued are discarded, not
        // sent over HTTP.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null)
        if (cmdMsgInfoQueue != null) cmdMsgInfoQueue.clear()
        // Ends the send/receive loop; a later createCommunicationThread then starts a new one.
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
     * Makes up to 10 connect attempts one second apart; connect() has no timeout of its own here,
     * so each attempt waits as long as the system allows.
     */
    private fun getSocketInstance(address: String, port: Int): Socket? {
        var socket: Socket? = null
        var tryConnectCount = 10
        while (tryConnectCount > 0) {
            try {
                socket = Socket()
                socket.connect(InetSocketAddress(address, port))
                socket.keepAlive = true
                // A read with nothing buffered gives up after 1 ms, so it does not hold the loop.
                socket.soTimeout = 1
                // Zeroing the counter leaves the retry loop after a successful connect.
                tryConnectCount = 0
            } catch (e: Exception) {
                LogUtil.e(tag, "address=" + address + "_port=" + port + "_" + e.message)
                tryConnectCount--
                try {
                    Thread.sleep(1000)
                } catch (e1: InterruptedException) {
                }
            }
        }
        // After ten failures this is the last unconnected Socket, not null, which is why the
        // caller also checks isConnected.
        return socket
    }

    /**
     * 添加向服务器发送cmd
     */
    @Throws(InterruptedException::class)
    fun addCMD(msg: MsgInfo) {
        // While no connection is live the command goes straight to HTTP, so only the two
        // HTTP-routed commands get through.
        if (!mCommThreadRunning || mSocket == null || mSocket!!.isClosed) {
            sendMessageByHttp(msg)
        } else {
            // put never waits on the unbounded queue; sendMessage sends the command on a later
            // loop pass.
            cmdMsgInfoQueue.put(msg)
        }
    }
}

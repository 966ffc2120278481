/*
 * Keeps one TCP connection to a server, writing newline-terminated JSON commands and reading JSON
 * replies on a background thread. createCommunicationThread connects with retries, queues a login
 * message, starts a five-second heartbeat through the Handler, then loops: write one queued
 * message, sleep 10 ms, try one read. Outgoing messages pass through cmdMsgInfoQueue via addCMD.
 * Incoming bytes are held back at an unfinished UTF-8 tail, joined with any text that has not
 * parsed yet, and turned into JSON. A successful "account-activate" reply for the current userName
 * goes to the presenter and ends the session through destroyThread.
 */
package com.dravivia.onlinehelp.net.dialogue

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.garmelix.sth.CommentUtils
import com.dravivia.garmelix.sth.LogUtil
import com.dravivia.onlinehelp.presenter.CustomerRegisterPresenter
import java.io.BufferedWriter
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStreamWriter
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.thread
import org.json.JSONException
import org.json.JSONObject

class CommunicationRegisterUtil {
    /**
     * Set just before the thread starts and cleared by destroyThread or a failure; the loop runs
     * while it is true, and createCommunicationThread returns early while it is set.
     */
    var mCommThreadRunning = false
    var mSocket: Socket? = null
    var inputStream: InputStream? = null
    var writer: BufferedWriter? = null
    var tag = "Communl"
    /**
     * Filled by addCMD from any thread; the communication loop takes at most one message per pass.
     */
    var cmdMsgInfoQueue: BlockingQueue<MsgInfo> = LinkedBlockingQueue<MsgInfo>()
    /**
     * Text from earlier reads that did not yet parse as a JSON object; it is put in front of the
     * next decoded chunk.
     */
    var unProcessStr: String? = null
    var presenterCallback: CustomerRegisterPresenter? = null
    private val mLock = ReentrantLock()
    /**
     * Bytes of an unfinished UTF-8 character left from the last read, put in front of the next
     * read so that no character is split.
     */
    private var pendingBytes = ByteArray(0)

    // 心跳包发送
    fun heartBeatData() {
        // The message is queued, not written, so it goes out on the loop's next pass.
        val msgInfo = MsgInfo()
        msgInfo.cmd = "heartbeat"
        //消息体
        val heartBeatJson = JSONObject()
        heartBeatJson.put("cmd", "heartbeat")
        heartBeatJson.put("username", userName)
        msgInfo.mMsgContent = heartBeatJson.toString()
        addCMD(msgInfo)
    }
    var userName = ""
    fun login(){
        val msgInfo = MsgInfo()
        msgInfo.cmd = "login"
        val loginDataJson = JSONObject()
        loginDataJson.put("cmd", "login")
        loginDataJson.put("app_id", DoorbellApplication.getUuidApk())
        // The sign is CommentUtils.getMD5 of a query-style string holding the same app id, the cmd
        // and a key.
        loginDataJson.put("sign", CommentUtils.getMD5("app_id=${DoorbellApplication.getUuidApk()}&cmd=login&key=SIGN_KEY_PLACEHOLDER",32))
        msgInfo.mMsgContent = loginDataJson.toString()
        addCMD(msgInfo)
    }


    /**
     * Each message this Handler gets queues a heartbeat, and sendHeartbeat posts what=1 again five
     * seconds later, so the cycle repeats until removeMessages(1) is called.
     */
    var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            sendHeartbeat()
        }
    }

    private fun sendHeartbeat() {
        heartBeatData()
        // 1000 * 5 gives a 5000 ms delay.
        mHandler.sendEmptyMessageDelayed(1, 1000 * 5.toLong())
    }


    fun setPresenter(presenter: CustomerRegisterPresenter) {
        presenterCallback = presenter
    }


    /**
     * 创建监听数据在通信线程
     */
    fun createCommunicationThread(address: String,port :Int,uName:String) {
        userName = uName
        val lock = mLock
        // Holding the lock makes the running check and the flag set one step, so two concurrent
        // calls cannot both start a thread.
        lock!!.lock()
        if (mCommThreadRunning) {
            lock!!.unlock()
            return
        }
        // The thread is built without starting, so the flag can be set before it runs.
        val run = thread(start = false) {
            mSocket = getSocketInstance(address,port)
            // getSocketInstance returns null after ten failed attempts; the thread then ends
            // before any heartbeat is scheduled.
            if (null == mSocket || mSocket!!.isClosed) {
                mCommThreadRunning = false
                return@thread
            }
            try {
                mCommThreadRunning = true
                writer = BufferedWriter(OutputStreamWriter(mSocket!!.getOutputStream()))
                inputStream = mSocket!!.getInputStream()
                // Login is queued before the loop starts, so it is the first message written.
                login()
                mHandler.sendEmptyMessageDelayed(1, 1000 * 5.toLong())
                // Each read waits at most 1 ms because of setSoTimeout(1), so queued messages are
                // not held up by a silent server.
                while (mCommThreadRunning) {
                    sendMessage()
                    Thread.sleep(10)
                    receiveMessage()
                }
            } catch (e: Exception) {
                // Any exception ends the loop, stops the heartbeat and closes the socket.
                mCommThreadRunning = false
                mHandler.removeMessages(1)
                try {
                    mSocket?.close()
                } catch (ignored: Exception) {
                }
                return@thread
            }
        }
        mCommThreadRunning = true
        run.start()
        lock!!.unlock()
    }


    /**
     * 发送消息
     */
    private fun sendMessage() {
        // Checking isEmpty first keeps take() from blocking the loop when nothing is queued.
        if (!cmdMsgInfoQueue.isEmpty()) {
            if (writer != null) {
                val msgInfo = MsgInfo()
                try {
                    val info = cmdMsgInfoQueue.take()
                    val msgJson = (info as MsgInfo).mMsgContent + "\n"
                    writer!!.write(msgJson)
                    writer!!.flush()
                    LogUtil.i(tag, "send:$msgJson")
                } catch (exception: Exception) {
                    // A write failure tears the connection down; destroyThread clears the flag, so
                    // the loop exits.
                    destroyThread()
                }
            }
        }
    }

    /**
     * 接收消息
     */
    private fun receiveMessage() {
        if (null == inputStream) {
            return
        }
        try {
            // available() is 0 at end of stream too, so the read is made with nothing buffered as
            // well (the socket's 1 ms read timeout keeps the loop going); -1 means the server
            // closed the connection.
            try {
                val bytes = ByteArray(10240)
                val n = inputStream!!.read(bytes)
                if (n != -1) {
                    // Example: if the data ends with 0xE4 0xB8, utf8CompleteLength returns two
                    // less than its size, so those two bytes wait in pendingBytes for the rest of
                    // the character.
                    val data = pendingBytes + bytes.copyOf(n)
                    val end = utf8CompleteLength(data)
                    pendingBytes = data.copyOfRange(end, data.size)
                    parserReceiverDataToJson(data.copyOf(end))
                } else {
                    throw EOFException()
                }
            } catch (e: SocketTimeoutException) {
            } catch (e: IOException) {
                // Any other IOException, including the EOFException for n == -1, ends the
                // connection.
                destroyThread()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Walks back over up to three continuation bytes (10xxxxxx), reads the sequence length from
     * the lead byte (4, 3, 2 or 1) and returns the lead byte's index when fewer bytes than that
     * follow it. Otherwise it returns the full size. If every byte is a continuation byte, the
     * full size is returned.
     */
    private fun utf8CompleteLength(data: ByteArray): Int {
        var i = data.size - 1
        var back = 0
        while (i >= 0 && back < 3 && (data[i].toInt() and 0xC0) == 0x80) {
            i--
            back++
        }
        if (i < 0) return data.size
        val lead = data[i].toInt() and 0xFF
        val need = when {
            lead >= 0xF0 -> 4
            lead >= 0xE0 -> 3
            lead >= 0xC0 -> 2
            else -> 1
        }
        return if (data.size - i < need) i else data.size
    }

    /**
     * 解析服务器返回的字符串
     */
    private fun parserReceiverDataToJson(bytes: ByteArray) {
        // String(bytes) decodes with the platform default charset, which is UTF-8 on Android.
        var jsonStr = String(bytes)
        if (!TextUtils.isEmpty(unProcessStr)) {
            jsonStr = "$unProcessStr$jsonStr"
        }
        // Several newline-separated objects: each line is parsed alone. A failing line is kept in
        // unProcessStr, and a later line that parses resets it to null.
        if (jsonStr.contains("}\n{")) {
            val jsonStrs = jsonStr.split("\n")
            for (str in jsonStrs) {
                try {
                    parserJSON(JSONObject(str))
                    unProcessStr = null
                } catch (e: JSONException) {
                    unProcessStr = str
                    LogUtil.i(tag, "parserReceiverDataToJson: unProcessStr1=${str}")
                }
            }
        } else {
            // A single object or a fragment; if it fails, the whole text is kept for the next
            // read.
            try {
                val json = JSONObject(jsonStr)
                unProcessStr = null
                parserJSON(json)
            } catch (e: JSONException) {
                unProcessStr = jsonStr
                LogUtil.i(tag, "parserReceiverDataToJson: unProcessStr2=${unProcessStr.toString()}${e.printStackTrace()}")
            }
        }
    }

    private fun parserJSON(jsonObject: JSONObject?) {
        try {
            jsonObject?.let {
                // Messages without cmd, or received before setPresenter, are ignored.
                if (it.has("cmd") && presenterCallback != null) {
                    LogUtil.i(tag, "receive data：${it}")
                    when (it.getString("cmd")) {
                        //注册回复
                        "account-activate" -> {
                            //账号激活成功
                            if (it.has("cmd") && it.has("username") && it.getInt("resultCode") == 0 && it.getString("username") == userName) {
                                presenterCallback?.receiveMessage(it.toString(),userName)
                                destroyThread()
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.i(tag, "receive data：${e.message}")
        }
    }

    /**
     * Fields are set to null after closing, so a repeated call skips those steps.
     */
    fun destroyThread() {
        mCommThreadRunning = false

        if (null != mHandler) {
            mHandler.removeMessages(1)
        }
        if (null != cmdMsgInfoQueue) {
            cmdMsgInfoQueue.clear()
        }
        if (null != writer) {
            writer!!.close()
            writer = null
        }
        if (null != inputStream) {
            inputStream!!.close()
            inputStream = null
        }
        if (null != mSocket) {
            try {
                mSocket!!.close()
                mSocket = null
            } catch (e: Exception) {
            }
        }
        LogUtil.i(tag, "线程退出，连接结束了")
    }

    /**
     * Socket初始化连接
     */
    private fun getSocketInstance(address: String,port:Int): Socket? {
        var socket: Socket? = null
        // Up to ten attempts one second apart; a success sets i to 0 to leave the loop.
        var i = 10
        while (i > 0) {
            try {
                socket = Socket()
                socket.connect(InetSocketAddress(address, port))
                socket.setKeepAlive(true)
                // The 1 ms read timeout makes receiveMessage's read end with
                // SocketTimeoutException when no data has come, which it ignores.
                socket.setSoTimeout(1)
                i = 0
            } catch (e: Exception) {
                LogUtil.e(tag, "address=$address" + "_port=$port" + "_" + e.message.toString())
                --i
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                }
            }
        }
        // After ten failures, socket holds the last unconnected instance, so null is returned.
        return if (socket?.isConnected == true) socket else null
    }

    fun addCMD(msg: MsgInfo) {
        // put on this unbounded LinkedBlockingQueue does not wait for space.
        cmdMsgInfoQueue.put(msg)
    }

}

/*
 * Keeps one socket session with a registration server until an account-activate reply for the
 * current user arrives. connect starts a background thread that opens the socket, queues a login,
 * and loops: write one queued command, sleep 10 ms, read whatever arrived. Replies go through
 * parseReceived to handleJson. A Handler queues a heartbeat every 5 s. The connected flag, socket,
 * streams and queue are shared by that thread, the handler and callers, and disconnect resets them
 * all, which ends the loop.
 */
package com.garmelix.onlinehelp.net.dialogue

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import app.util.AppUtils
import app.util.DebugLog
import com.garmelix.doorbell.DoorbellApplication
import org.json.JSONException
import org.json.JSONObject
import app.chat.CommandMessage
import presenter.RegisterPresenter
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

class CommunicationRegisterUtil {
    private val TAG = "Communl"

    private var presenter: RegisterPresenter? = null
    private var connected = false
    private var socket: Socket? = null
    private var inputStream: InputStream? = null
    private var writer: BufferedWriter? = null

    /**
     * enqueue and the heartbeat fill this queue, and sendQueued takes from it one command per loop
     * pass.
     */
    private val cmdMsgInfoQueue: BlockingQueue<CommandMessage> = LinkedBlockingQueue()
    private val connectLock = ReentrantLock()
    /**
     * Holds the trailing bytes of an incomplete UTF-8 character from the last read, which go in
     * front of the next read's bytes.
     */
    private var pendingBytes = ByteArray(0)

    private fun connectSocket(address: String, port: Int): Socket? {
        var s: Socket? = null
        // retry 10 times, 1 second every time
        var retry = 10
        // Gives up after ten failed attempts about one second apart and then returns null.
        while (retry > 0) {
            try {
                s = Socket()
                s.connect(InetSocketAddress(address, port))
                s.keepAlive = true
                // A read with nothing buffered gives up after 1 ms, so it does not hold the loop.
                s.soTimeout = 1
                retry = 0
            } catch (e: Exception) {
                DebugLog.logError(TAG, "address=$address" + "_port=" + port + "_" + e.message)
                retry--
                try {
                    Thread.sleep(1000)
                } catch (interrupt: InterruptedException) {
                }
            }
        }
        // After ten failures s is the last unconnected Socket, so this check turns it into null.
        return if (s?.isConnected == true) s else null
    }

    /**
     * Acts only on account-activate replies with resultCode 0 and the username given to connect. A
     * missing resultCode throws JSONException, which is logged. Replies are ignored until
     * setPresenter is called. A match informs the presenter and ends the connection.
     */
    private fun handleJson(jo: JSONObject?) {
        try {
            if (jo == null || !jo.has("cmd"))
                return

            if (presenter == null)
                return

            DebugLog.logInfo(TAG, "receive data：$jo")

            when (jo.getString("cmd")) {
                "account-activate" -> {
                    if (jo.has("cmd") && jo.has("username") && jo.getInt("resultCode") == 0 && jo.getString("username") == userName) {
                        presenter?.onAccountActivated(jo.toString(), userName)
                        disconnect()
                    }
                }
                else -> {}
            }
        } catch (e: Exception) {
            DebugLog.logInfo(TAG, "receive data：" + e.message)
        }
    }

    /**
     * Holds text that did not parse as a whole JSON object; it is prefixed to the next chunk.
     */
    private var unprocessedData: String? = null
    private fun parseReceived(bytes: ByteArray) {
        val data = String(bytes, Charsets.UTF_8)
        // Text is split on newlines only if it contains a closing brace, newline and opening brace
        // in a row; otherwise it is tried whole.
        val jsons: Array<String?> = when {
            TextUtils.isEmpty(unprocessedData) -> {
                if (data.contains("}\n{"))
                    data.split("\n").toTypedArray()
                else
                    arrayOf(data)
            }
            else -> {
                val str = unprocessedData + data
                if (str.contains("}\n{"))
                    str.split("\n").toTypedArray()
                else
                    arrayOf(str)
            }
        }

        if (jsons.isNullOrEmpty()) {
            return
        }

        if (jsons.size == 1) {
            try {
                val jp = JSONObject(jsons[0])
                unprocessedData = null
                handleJson(jp)
            } catch (e: JSONException) {
                // keep the incomplete fragment until more data arrives
                unprocessedData = jsons[0]
                e.printStackTrace()
                DebugLog.logInfo(TAG, "parserReceiverDataToJson: unProcessStr2=$unprocessedData" + Unit)
            }
        } else {
            // Each piece is parsed in order. For example, {"cmd":"x"}\n{"cmd":"acc gives two
            // pieces: the first is handled, and the second fails and is kept for the next read.
            jsons.forEach {
                try {
                    val jp = JSONObject(it)
                    handleJson(jp)
                    unprocessedData = null
                } catch (e: JSONException) {
                    unprocessedData = it
                    DebugLog.logInfo(TAG, "parserReceiverDataToJson: unProcessStr1=$unprocessedData")
                }
            }
        }
    }

    private fun readData() {
        inputStream?.also {
            try {
                // available() is 0 at end of stream too, so the read is made with nothing buffered
                // as well: the socket's 1 ms read timeout keeps the send loop from being held, and
                // -1 means the server closed the connection.
                // Only the bytes read are decoded; a character split across reads waits for the
                // next one.
                val buf = ByteArray(10240)
                try {
                    val n = inputStream!!.read(buf)
                    if (n != -1) {
                        val data = pendingBytes + buf.copyOf(n)
                        val end = utf8CompleteLength(data)
                        pendingBytes = data.copyOfRange(end, data.size)
                        parseReceived(data.copyOf(end))
                    } else {
                        throw EOFException()
                    }
                } catch (e: SocketTimeoutException) {
                } catch (e: IOException) {
                    // A closed or broken connection is ended, so a later connect starts anew.
                    disconnect()
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Returns how many leading bytes end on a whole UTF-8 character. It steps back over up to
     * three continuation bytes (10xxxxxx) to the lead byte, whose high bits give the character's
     * length. For bytes ending E4 B8, one continuation byte is skipped and lead E4 needs 3 bytes,
     * but only 2 are there. So it returns the lead's index, and readData keeps E4 B8.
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
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * that thread must have a looper; heartbeats are queued there.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            heartbeatTick()
        }
    }

    private var userName = ""

    /**
     * Reschedules itself, so heartbeats repeat until disconnect or the loop's failure path removes
     * HEARTBEAT_MSG_ID.
     */
    private fun heartbeatTick() {
        sendHeartbeat()
        handler.sendEmptyMessageDelayed(HEARTBEAT_MSG_ID, 5000)
    }

    private fun sendQueued() {
        // Returning early keeps take from waiting on an empty queue, so readData still runs every
        // pass.
        if (cmdMsgInfoQueue.isEmpty() || writer == null)
            return

        val cmd = CommandMessage()
        try {
            val c = cmdMsgInfoQueue.take()
            val cmdStr = "${c.body}\n"
            writer!!.write(cmdStr)
            writer!!.flush()
            DebugLog.logInfo(TAG, "send:$cmdStr")
        } catch (e: Exception) {
            // A failed write means the connection broke: end it, so a later connect starts anew.
            disconnect()
        }
    }

    /**
     * Commands queued before the loop starts are sent once it runs, unless disconnect clears them
     * first.
     */
    fun enqueue(msg: CommandMessage) {
        cmdMsgInfoQueue.put(msg)
    }

    /**
     * Later heartbeats use userName, and so does the username check in handleJson.
     */
    fun connect(address: String, port: Int, uName: String) {
        userName = uName

        val lock = connectLock
        lock.lock()
        // Starts a connection thread only when not already connected or connecting; the lock is
        // shared, so it serializes separate calls.
        if (!connected) {
            val run = thread(start = false) {
                socket = connectSocket(address, port)
                // Resetting connected lets a later connect call start a new attempt.
                if (socket == null || socket!!.isClosed) {
                    connected = false
                    return@thread
                }
                try {
                    connected = true
                    writer = BufferedWriter(OutputStreamWriter(socket!!.getOutputStream()))
                    inputStream = socket!!.getInputStream()
                    // Login is queued before the first heartbeat, so it is written ahead of every
                    // heartbeat.
                    sendLogin()
                    handler.sendEmptyMessageDelayed(HEARTBEAT_MSG_ID, 5000)

                    // The loop ends when connected is cleared by disconnect, which runs after an
                    // activation match or an I/O failure.
                    while (connected) {
                        sendQueued()
                        Thread.sleep(10)
                        readData()
                    }
                } catch (t: Exception) {
                    connected = false
                    handler.removeMessages(HEARTBEAT_MSG_ID)
                    try {
                        socket?.close()
                    } catch (ignored: Exception) {
                    }
                }
            }
            // Set before the thread starts, so a connect call that arrives while the socket is
            // still opening starts nothing.
            connected = true
            run.start()
        }
        lock.unlock()
    }

    /**
     * Runs on the loop thread or from callers. Clearing connected first stops the loop after its
     * current pass, and any commands still queued are dropped.
     */
    fun disconnect() {
        connected = false

        handler.removeMessages(HEARTBEAT_MSG_ID)
        cmdMsgInfoQueue.clear()
        writer?.apply {
            close()
            writer = null
        }
        inputStream?.apply {
            close()
            inputStream = null
        }

        socket?.apply {
            try {
                close()
                socket = null
            } catch (e: Exception) {
            }
        }

        DebugLog.logInfo(TAG, "线程退出，连接结束了")
    }

    fun isConnected(): Boolean {
        return connected
    }

    companion object {
        private const val HEARTBEAT_MSG_ID = 1
    }

    fun getHandler(): Handler {
        return handler
    }

    fun getSocket(): Socket? {
        return socket
    }

    fun sendHeartbeat() {
        val cmdMsg = CommandMessage()
        cmdMsg.cmd = "heartbeat"

        val jo = JSONObject()
        jo.put("cmd", "heartbeat")
        jo.put("username", userName)
        cmdMsg.body = jo.toString()

        enqueue(cmdMsg)
    }

    /**
     * The sign comes from AppUtils.md5Prefix over app_id, cmd and key joined as &-separated pairs.
     * The login carries no username.
     */
    fun sendLogin() {
        val cmdMsg = CommandMessage()
        cmdMsg.cmd = "login"

        val jo = JSONObject()
        jo.put("cmd", "login")
        val appId = DoorbellApplication.getUuid()
        jo.put("app_id", appId)
        val str = "app_id=$appId&cmd=login&key=YOUR_SIGN_KEY"
        jo.put("sign", AppUtils.md5Prefix(str, 32))
        cmdMsg.body = jo.toString()

        enqueue(cmdMsg)
    }

    fun setInputStream(f: InputStream?) {
        this.inputStream = f
    }

    fun setConnected(b: Boolean) {
        this.connected = b
    }

    fun setSocket(c: Socket?) {
        this.socket = c
    }

    fun setPresenter(presenter: RegisterPresenter) {
        this.presenter = presenter
    }

    fun setWriter(e: BufferedWriter?) {
        this.writer = e
    }
}

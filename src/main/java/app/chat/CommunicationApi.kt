package app.chat

import android.content.Context
import app.util.DebugLog
import app.util.AppUtils
import app.util.PreferenceUtils
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.onlinehelp.net.dialogue.CommunicationUtil
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds each socket command as JSON and sends it through the given CommunicationUtil; one shared
 * instance.
 */
class CommunicationApi private constructor() {
    companion object {
        /**
         * The holder object creates the instance lazily and thread-safely on first access.
         */
        private val instance: CommunicationApi = SharedChat.sharedChat
        fun getInstance(): CommunicationApi {
            return instance
        }
    }

    //心跳包
    fun sendHeartbeat(
        comm: CommunicationUtil,
        sessionId: String
    ) {
        val communication = CommandMessage()
        communication.cmd = "heartbeat"
        val communicationSocket = JSONObject()
        communicationSocket.put("cmd", "heartbeat")
        communicationSocket.put("token", sessionId)
        // Every frame repeats cmd inside the JSON body as well as on the CommandMessage.
        communication.body = communicationSocket.toString()
        comm.sendMessage(communication)
    }

    fun sendJoinGroup(
        comm: CommunicationUtil,
        device: Int,
        from: Int,
        appName: String,
        appVersion: String
    ) {
        val communication = CommandMessage()
        communication.cmd = "join_group"
        val communicationSocket = JSONObject()
        communicationSocket.put("cmd", "join_group")
        communicationSocket.put("question_id", device)
        communicationSocket.put("type", from)
        communicationSocket.put("appName", appName)
        communicationSocket.put("appVersion", appVersion)
        communication.body = communicationSocket.toString()
        comm.sendMessage(communication)
    }

    fun sendLogin(comm: CommunicationUtil, context: Context) {
        // With no saved session the token is sent as an empty string.
        val token: String? =
            PreferenceUtils.getString(context, "session_id", "")
        val communication = CommandMessage()
        communication.cmd = "login"
        val communicationSocket = JSONObject()
        communicationSocket.put("cmd", "login")
        communicationSocket.put("lang", AppUtils.getCountryCode())
        communicationSocket.put("AppName", DoorbellApplication.brandName)
        communicationSocket.put("token", token)
        communication.body = communicationSocket.toString()
        comm.sendMessage(communication)
    }

    fun markAllMessagesRead(comm: CommunicationUtil, devicesSN: String) {
        val communication = CommandMessage()
        communication.cmd = "screen_ready"
        val communicationSocket = JSONObject()
        communicationSocket.put("cmd", "screen_ready")
        communicationSocket.put("device_sn", devicesSN)
        communication.body = communicationSocket.toString()
        comm.sendMessage(communication)
    }

    fun sendSay(
        comm: CommunicationUtil,
        appVersion: String,
        role: String,
        question_id: Int,
        content: String,
        ctime: String
    ) {
        val communication = CommandMessage()
        communication.cmd = "say"
        val communicationSocket = JSONObject()
        // Unlike the other commands, "say" also carries client and app version.
        communicationSocket.put("client", "android")
        communicationSocket.put("app_version", appVersion)
        communicationSocket.put("cmd", "say")
        communicationSocket.put("from", DoorbellApplication.loginUsername)

        communicationSocket.put("question_id", question_id)
        communicationSocket.put("ctime", ctime)
        // The role field comes from the logged-in user, independent of the role argument.
        communicationSocket.put("role", DoorbellApplication.loginRole)
        val contentM = JSONObject()
        val contentType = JSONObject()
        contentType.put("txt", content)
        contentM.put("content", contentType)
        // The payload key is the caller's role value, so the text sits under a role-named field,
        // e.g. {"role-value":{"content":{"txt":"hi"}}}.
        communicationSocket.put(role, contentM)
        communication.body = communicationSocket.toString()
        comm.sendMessage(communication)
    }

    fun sendReadMsg(
        comm: CommunicationUtil,
        askQuestionID: Int,
        chatIDs: IntArray
    ) {
        val communication = CommandMessage()
        communication.cmd = "read_msg"
        val communicationSocket = JSONObject()
        communicationSocket.put("cmd", "read_msg")
        communicationSocket.put("question_id", askQuestionID)
        val jsonArray_icon = JSONArray()
        for (s in chatIDs) {
            // IDs go out as strings, e.g. [3, 7] becomes ["3","7"]; an empty array still sends
            // "chat_id":[].
            jsonArray_icon.put("" + s)
        }
        communicationSocket.put("chat_id", jsonArray_icon)
        communication.body = communicationSocket.toString()
        comm.sendMessage(communication)
    }

    fun sendFeedbackReadMsg(
        comm: CommunicationUtil,
        askQuestionID: Int,
        chatIDs: IntArray
    ) {
        val communication = CommandMessage()
        communication.cmd = "read_msg"
        val communicationSocket = JSONObject()
        communicationSocket.put("cmd", "read_msg")
        communicationSocket.put("question_id", askQuestionID)
        // Same command as sendReadMsg; only the "type":"feedback" field tells them apart.
        communicationSocket.put("type", "feedback")
        val jsonArray_icon = JSONArray()
        for (s in chatIDs) {
            jsonArray_icon.put("" + s)
        }
        communicationSocket.put("chat_id", jsonArray_icon)
        communication.body = communicationSocket.toString()
        comm.sendMessage(communication)
    }

    fun sendMessage(
        comm: CommunicationUtil,
        deviceSN: String,
        slaveID: Int,
        content: Any
    ) {
        val communication = CommandMessage()
        communication.cmd = "screen_say"
        val communicationSocket = JSONObject()
        communicationSocket.put("device_sn", deviceSN)
        communicationSocket.put("cmd", "screen_say")
        communicationSocket.put("from", DoorbellApplication.loginUsername)
        communicationSocket.put("screen", slaveID)
        val contentType = JSONObject()
        contentType.put("txt", content)
        communicationSocket.put("content", contentType)
        communication.body = communicationSocket.toString()
        comm.sendMessage(communication)
    }

    fun markMessagesRead(
        comm: CommunicationUtil,
        deviceSN: String,
        slaveID: Int,
        msgIDs: LongArray
    ) {
        val communication = CommandMessage()
        communication.cmd = "screen_read_msg"
        val communicationSocket = JSONObject()
        communicationSocket.put("cmd", "screen_read_msg")
        communicationSocket.put("device_sn", deviceSN)
        communicationSocket.put("screen", slaveID)
        val jsonArray_icon = JSONArray()
        for (l in msgIDs) {
            // Message IDs stay numeric here, unlike the string IDs in read_msg.
            jsonArray_icon.put(l)
        }
        communicationSocket.put("msg_id", jsonArray_icon)
        communication.body = communicationSocket.toString()
        // Logs the full frame at error level before sending.
        DebugLog.logError("screen_read_msg", communicationSocket.toString())
        comm.sendMessage(communication)
    }

    fun sendRichContent(
        comm: CommunicationUtil,
        deviceSN: String,
        slaveID: Int,
        content: Any
    ) {
        val communication = CommandMessage()
        // Sent as screen_say too; the receiver must tell surveys apart by the content key.
        communication.cmd = "screen_say"
        val communicationSocket = JSONObject()
        communicationSocket.put("device_sn", deviceSN)
        communicationSocket.put("cmd", "screen_say")
        communicationSocket.put("from", DoorbellApplication.loginUsername)
        communicationSocket.put("screen", slaveID)
        val contentType = JSONObject()
        contentType.put("service_satisfaction_survey_txt", content)
        communicationSocket.put("content", contentType)
        communication.body = communicationSocket.toString()
        comm.sendMessage(communication)
    }

    private object SharedChat {
        val sharedChat: CommunicationApi = CommunicationApi()
    }
}

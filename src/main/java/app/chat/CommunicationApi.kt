/*
 * Builds chat protocol commands and sends them through a CommunicationUtil that the caller passes
 * in. Each public method fills a new CommandMessage, builds a JSONObject whose "cmd" field repeats
 * message.cmd, stores the serialized JSON as the body, and calls sendMessage once. The class keeps
 * no fields of its own. Sender and role values are read from DoorbellApplication's login fields at
 * call time, and sendLogin reads the saved session_id from preferences. One shared instance is
 * created in the nested SharedChat object.
 */
package app.chat

import android.content.Context
import app.util.DebugLog
import app.util.AppUtils
import app.util.PreferenceUtils
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.onlinehelp.net.dialogue.CommunicationUtil
import org.json.JSONArray
import org.json.JSONObject

class CommunicationApi private constructor() {
    companion object {
        /**
         * The companion and SharedChat refer to the same object, so getInstance always returns
         * that one instance.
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
        val message = CommandMessage()
        message.cmd = "heartbeat"
        val json = JSONObject()
        // The command name is written both to message.cmd and into the body, and the two must stay
        // equal.
        json.put("cmd", "heartbeat")
        json.put("token", sessionId)
        message.body = json.toString()
        comm.sendMessage(message)
    }

    fun sendJoinGroup(
        comm: CommunicationUtil,
        questionId: Int,
        type: Int,
        appName: String,
        appVersion: String
    ) {
        val message = CommandMessage()
        message.cmd = "join_group"
        val json = JSONObject()
        json.put("cmd", "join_group")
        // question_id and type go into the body as JSON numbers, not as strings.
        json.put("question_id", questionId)
        json.put("type", type)
        json.put("appName", appName)
        json.put("appVersion", appVersion)
        message.body = json.toString()
        comm.sendMessage(message)
    }

    fun sendLogin(comm: CommunicationUtil, context: Context) {
        // The token is nullable. org.json's put removes the key when the value is null, so a null
        // token leaves "token" out of the body entirely.
        val token: String? =
            PreferenceUtils.getString(context, "session_id", "")
        val message = CommandMessage()
        message.cmd = "login"
        val json = JSONObject()
        json.put("cmd", "login")
        json.put("lang", AppUtils.getCountryCode())
        json.put("AppName", DoorbellApplication.brandName)
        json.put("token", token)
        message.body = json.toString()
        comm.sendMessage(message)
    }

    /**
     * This sends the screen_ready command, which carries only the device serial number.
     */
    fun markAllMessagesRead(comm: CommunicationUtil, devicesSN: String) {
        val message = CommandMessage()
        message.cmd = "screen_ready"
        val json = JSONObject()
        json.put("cmd", "screen_ready")
        json.put("device_sn", devicesSN)
        message.body = json.toString()
        comm.sendMessage(message)
    }

    fun sendSay(
        comm: CommunicationUtil,
        appVersion: String,
        role: String,
        question_id: Int,
        content: String,
        ctime: String
    ) {
        val message = CommandMessage()
        message.cmd = "say"
        val json = JSONObject()
        json.put("client", "android")
        json.put("app_version", appVersion)
        json.put("cmd", "say")
        json.put("from", DoorbellApplication.loginUsername)

        json.put("question_id", question_id)
        json.put("ctime", ctime)
        // The "role" field comes from loginRole, not from the role parameter.
        json.put("role", DoorbellApplication.loginRole)
        val roleJson = JSONObject()
        val contentJson = JSONObject()
        contentJson.put("txt", content)
        roleJson.put("content", contentJson)
        // The role argument becomes the key of the nested object. For example, role "user" with
        // content "hi" adds {"user":{"content":{"txt":"hi"}}}.
        json.put(role, roleJson)
        message.body = json.toString()
        comm.sendMessage(message)
    }

    fun sendReadMsg(
        comm: CommunicationUtil,
        askQuestionID: Int,
        chatIDs: IntArray
    ) {
        val message = CommandMessage()
        message.cmd = "read_msg"
        val json = JSONObject()
        json.put("cmd", "read_msg")
        json.put("question_id", askQuestionID)
        val chatIdArray = JSONArray()
        for (s in chatIDs) {
            // Each chat id is sent as a string, so 42 becomes "42" in the chat_id array.
            chatIdArray.put("" + s)
        }
        json.put("chat_id", chatIdArray)
        message.body = json.toString()
        comm.sendMessage(message)
    }

    fun sendFeedbackReadMsg(
        comm: CommunicationUtil,
        askQuestionID: Int,
        chatIDs: IntArray
    ) {
        val message = CommandMessage()
        message.cmd = "read_msg"
        val json = JSONObject()
        json.put("cmd", "read_msg")
        json.put("question_id", askQuestionID)
        // This "type":"feedback" field is the only difference from sendReadMsg.
        json.put("type", "feedback")
        val chatIdArray = JSONArray()
        for (s in chatIDs) {
            chatIdArray.put("" + s)
        }
        json.put("chat_id", chatIdArray)
        message.body = json.toString()
        comm.sendMessage(message)
    }

    fun sendMessage(
        comm: CommunicationUtil,
        deviceSN: String,
        slaveID: Int,
        content: Any
    ) {
        val message = CommandMessage()
        message.cmd = "screen_say"
        val json = JSONObject()
        json.put("device_sn", deviceSN)
        json.put("cmd", "screen_say")
        json.put("from", DoorbellApplication.loginUsername)
        json.put("screen", slaveID)
        val contentJson = JSONObject()
        // content is typed Any and is stored unchanged under txt. A JSONObject or JSONArray
        // therefore nests as structure rather than as text.
        contentJson.put("txt", content)
        json.put("content", contentJson)
        message.body = json.toString()
        comm.sendMessage(message)
    }

    fun markMessagesRead(
        comm: CommunicationUtil,
        deviceSN: String,
        slaveID: Int,
        msgIDs: LongArray
    ) {
        val message = CommandMessage()
        message.cmd = "screen_read_msg"
        val json = JSONObject()
        json.put("cmd", "screen_read_msg")
        json.put("device_sn", deviceSN)
        json.put("screen", slaveID)
        val msgIdArray = JSONArray()
        for (l in msgIDs) {
            // Message ids are put as longs, unlike the string chat ids that sendReadMsg sends.
            msgIdArray.put(l)
        }
        json.put("msg_id", msgIdArray)
        message.body = json.toString()
        // The full body is logged at error level before it is sent.
        DebugLog.logError("screen_read_msg", json.toString())
        comm.sendMessage(message)
    }

    fun sendRichContent(
        comm: CommunicationUtil,
        deviceSN: String,
        slaveID: Int,
        content: Any
    ) {
        val message = CommandMessage()
        message.cmd = "screen_say"
        val json = JSONObject()
        json.put("device_sn", deviceSN)
        json.put("cmd", "screen_say")
        json.put("from", DoorbellApplication.loginUsername)
        json.put("screen", slaveID)
        val contentJson = JSONObject()
        // The envelope matches sendMessage. Only the content key differs, using
        // service_satisfaction_survey_txt instead of txt.
        contentJson.put("service_satisfaction_survey_txt", content)
        json.put("content", contentJson)
        message.body = json.toString()
        comm.sendMessage(message)
    }

    /**
     * This holds the single CommunicationApi that the private constructor allows, and the
     * companion's instance field reads it.
     */
    private object SharedChat {
        val sharedChat: CommunicationApi = CommunicationApi()
    }
}

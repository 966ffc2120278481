/*
 * Builds JSON commands for the help chat and the screen session, then queues each one with
 * CommunicationUtil.addCMD. Every method wraps the JSON text in a new MsgInfo whose cmd matches
 * the JSON "cmd" value. The class keeps no state of its own. Some commands also read global
 * values: the session token from preferences, and the user name and chat role from
 * DoorbellApplication. All callers share one instance through instance.
 */
package com.dravivia.onlinehelp.net.dialogue

import android.content.Context

import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.garmelix.sth.CommentUtils
import com.dravivia.garmelix.sth.LogUtil
import com.dravivia.garmelix.sth.PreferencesUtils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AddCMDUtil {


    @Throws(InterruptedException::class, JSONException::class)
    fun login(comm: CommunicationUtil, context: Context) {
        val token = PreferencesUtils.getValue(context, "session_id", "")
        val msgInfo = MsgInfo()
        msgInfo.cmd = "login"
        val jsonObject = JSONObject()
        jsonObject.put("cmd", "login")
        jsonObject.put("lang", CommentUtils.language)
        jsonObject.put("token", token)
        msgInfo.mMsgContent = jsonObject.toString()
        comm.addCMD(msgInfo)
    }

    /**
     * Unlike login, the token here is the sessionId the caller passes, not the stored preference.
     */
    fun heartbeat(comm: CommunicationUtil, sessionId: String) {
        val msgInfo = MsgInfo()
        msgInfo.cmd = "heartbeat"
        val jsonObject = JSONObject()
        jsonObject.put("cmd", "heartbeat")
        jsonObject.put("token", sessionId)
        msgInfo.mMsgContent = jsonObject.toString()
        comm.addCMD(msgInfo)
    }

    fun joinIn(comm: CommunicationUtil, questionID: Int, type: Int, appName: String, appVersion: String) {
        val msgInfo = MsgInfo()
        msgInfo.cmd = "join_group"
        val jsonObject = JSONObject()
        jsonObject.put("cmd", "join_group")
        jsonObject.put("question_id", questionID)
        jsonObject.put("type", type)
        jsonObject.put("appName", appName)
        jsonObject.put("appVersion", appVersion)
        msgInfo.mMsgContent = jsonObject.toString()
        comm.addCMD(msgInfo)
    }

    @Throws(InterruptedException::class, JSONException::class)
    fun sendMessage(comm: CommunicationUtil, appVersion: String, role: String, questionID: Int, content: String, ctime: String) {
        val msgInfo = MsgInfo()
        msgInfo.cmd = "say"
        val jsonObject = JSONObject()
        jsonObject.put("client", "android")
        jsonObject.put("app_version", appVersion)
        jsonObject.put("cmd", "say")
        jsonObject.put("from", DoorbellApplication.mUserName)
        jsonObject.put("question_id", questionID)
        jsonObject.put("ctime", ctime)
        jsonObject.put("role", DoorbellApplication.mUserChatRole)
        val contentJs = JSONObject()
        val txtjs = JSONObject()
        txtjs.put("txt", content)
        contentJs.put("content", txtjs)
        // Adds the message text under the key named by the caller's role.
        jsonObject.put(role, contentJs)
        msgInfo.mMsgContent = jsonObject.toString()
        comm.addCMD(msgInfo)
    }

    /**
     * Each chat id is sent as a string, so [3, 7] becomes ["3","7"]. An empty array sends
     * "chat_id":[].
     */
    fun sendReadMsgTag(comm: CommunicationUtil, questionID: Int, chatIDs: IntArray) {
        val msgInfo = MsgInfo()
        msgInfo.cmd = "read_msg"
        val jsonObject = JSONObject()
        jsonObject.put("cmd", "read_msg")
        jsonObject.put("question_id", questionID)
        val jsonArray = JSONArray()
        for (element in chatIDs) {
            jsonArray.put("" + element)
        }
        jsonObject.put("chat_id", jsonArray)
        msgInfo.mMsgContent = jsonObject.toString()
        comm.addCMD(msgInfo)
    }

    /**
     * Same as sendReadMsgTag, but the payload also carries "type":"feedback".
     */
    fun sendReadMsgTagByZeroDevice(comm: CommunicationUtil, questionID: Int, chatIDs: IntArray) {
        val msgInfo = MsgInfo()
        msgInfo.cmd = "read_msg"
        val jsonObject = JSONObject()
        jsonObject.put("cmd", "read_msg")
        jsonObject.put("question_id", questionID)
        jsonObject.put("type", "feedback")
        val jsonArray = JSONArray()
        for (element in chatIDs) {
            jsonArray.put("" + element)
        }
        jsonObject.put("chat_id", jsonArray)
        msgInfo.mMsgContent = jsonObject.toString()
        comm.addCMD(msgInfo)
    }

    /**
     * The content value goes under "content":{"txt":...}, so JSONObject rules apply: a value it
     * cannot accept makes put throw JSONException.
     */
    fun sendScreenMessage(comm: CommunicationUtil, deviceSN: String, screen: Int, content: Any) {
        val msgInfo = MsgInfo()
        msgInfo.cmd = "screen_say"
        val jsonObject = JSONObject()
        jsonObject.put("device_sn", deviceSN)
        jsonObject.put("cmd", "screen_say")
        jsonObject.put("from", DoorbellApplication.mUserName)
        jsonObject.put("screen", screen)
        val contentJs = JSONObject()
        val txtjs = JSONObject()
        txtjs.put("txt", content)
        // The text object is placed directly under "content".
        jsonObject.put("content", txtjs)
        msgInfo.mMsgContent = jsonObject.toString()
        comm.addCMD(msgInfo)
    }

    /**
     * content: {"service_satisfaction_survey_txt": content}
     */
    @Throws(InterruptedException::class, JSONException::class)
    fun sendScreenSurveyMessage(comm: CommunicationUtil, deviceSN: String, screen: Int, content: Any) {
        val msgInfo = MsgInfo()
        msgInfo.cmd = "screen_say"
        val jsonObject = JSONObject()
        jsonObject.put("device_sn", deviceSN)
        jsonObject.put("cmd", "screen_say")
        jsonObject.put("from", DoorbellApplication.mUserName)
        jsonObject.put("screen", screen)
        val contentJs = JSONObject()
        contentJs.put("service_satisfaction_survey_txt", content)
        jsonObject.put("content", contentJs)
        msgInfo.mMsgContent = jsonObject.toString()
        comm.addCMD(msgInfo)
    }

    /**
     * Message ids stay numbers here, unlike the string ids in sendReadMsgTag. The payload is
     * logged before it is queued.
     */
    fun sendScreenReadMsgTag(comm: CommunicationUtil, deviceSN: String, screen: Int, msgIDs: LongArray) {
        val msgInfo = MsgInfo()
        msgInfo.cmd = "screen_read_msg"
        val jsonObject = JSONObject()
        jsonObject.put("cmd", "screen_read_msg")
        jsonObject.put("device_sn", deviceSN)
        jsonObject.put("screen", screen)
        val jsonArray = JSONArray()
        for (element in msgIDs) {
            jsonArray.put(element)
        }
        jsonObject.put("msg_id", jsonArray)
        msgInfo.mMsgContent = jsonObject.toString()
        LogUtil.e("screen_read_msg", jsonObject.toString())
        comm.addCMD(msgInfo)
    }

    /**
     * Only the command and the device serial number are sent.
     */
    fun screenReady(comm: CommunicationUtil, devicesSN: String) {
        val msgInfo = MsgInfo()
        msgInfo.cmd = "screen_ready"
        val jsonObject = JSONObject()
        jsonObject.put("cmd", "screen_ready")
        jsonObject.put("device_sn", devicesSN)
        msgInfo.mMsgContent = jsonObject.toString()
        comm.addCMD(msgInfo)
    }

    /**
     * The holder object is created on first access, so HOLDER is built once, the first time
     * instance is read.
     */
    private object AddCMDUtilHolder {
        val HOLDER = AddCMDUtil()
    }

    companion object {
        /**
         * Every read returns the same AddCMDUtil.
         */
        val instance: AddCMDUtil
            get() = AddCMDUtilHolder.HOLDER
    }
}

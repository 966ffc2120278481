/*
 * Turns a talk-list JSON response into Message objects and reports the collected list to the
 * presenter's dialogue callback. For type 0 with a "list" array, each entry first gets its common
 * fields: ids, time, role, read state, expiry and purchase flags. It then branches on which
 * content key is present: plain text (with an optional cloud storage card), a cloud storage offer,
 * rich text, or a satisfaction survey. Messages are appended to the list in the caller's ObjectRef
 * and the survey flag is written to the caller's IntRef, so the caller sees the results. Any
 * exception ends parsing silently, but the final callback still fires with whatever was collected.
 */
package com.garmelix.onlinehelp.presenter

import account.AccountManager
import app.api.ValueListener
import app.util.DebugLog
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.onlinehelp.bean.CloudStorage
import com.garmelix.onlinehelp.bean.Message
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import talk.CloudStorageCard
import talk.TalkRichText
import talk.TalkSurvey

/**
 * The Ref wrappers let the caller read the updated list and survey flag; requestType is handed
 * back unchanged in the result callback.
 */
class TalkListCallback(
    private val surveyEnable: Ref.IntRef,
    private val presenter: CustomerServiceCenterPresenter,
    private val messages: Ref.ObjectRef<ArrayList<Message>>,
    private val requestType: Int
) :
    ValueListener {
    /**
     * Only type 0 is parsed; for any other type the callback fires with the list as it already
     * stood.
     */
    override fun onChange(type: Int, value: Any?) {
        try {
            if (type == 0) {
                val jsonObject = value as JSONObject
                if (jsonObject.has("list")) {
                    val jsonArray = jsonObject.getJSONArray("list")
                    //添加字段
                    if (jsonObject.has("service_satisfaction_survey_enable")) {
                        // The flag changes only when the key is present; otherwise the earlier
                        // value is reported.
                        surveyEnable.element = jsonObject.getInt("service_satisfaction_survey_enable")
                    }
                    DebugLog.logDebug(">>>getTalks", jsonArray.toString())
                    // An empty array adds nothing, but the result callback below still runs.
                    if (jsonArray.length() > 0) {
                        var msg = Message()
                        for (i in 0 until jsonArray.length()) {
                            // Each entry gets a fresh Message, so entries in the list never share
                            // one instance.
                            msg = Message()
                            val talk = jsonArray.getJSONObject(i)
                            // A missing required key throws here, which skips every remaining
                            // entry; messages already added stay in the list.
                            msg.setMsgID(talk.getLong("msg_id"))
                            msg.setQuestionID(talk.getLong("question_id"))
                            var ctime = talk.getString("ctime")
                            try {
                                // The shared parser reads the server time as UTC before the
                                // formatter rewrites it; if parsing fails, the raw string is kept.
                                AccountManager.parser().timeZone = TimeZone.getTimeZone("UTC")
                                val date = AccountManager.parser().parse(ctime)
                                ctime = AccountManager.formatter().format(date)
                            } catch (e: Exception) {
                            }
                            msg.setTime(ctime)
                            msg.setRole(talk.getInt("role"))
                            msg.setRead(talk.getInt("is_read") == 1)
                            msg.setScreen(talk.getInt("screen"))
                            msg.setMsgType(talk.getInt("msg_type"))
                            msg.setFromName(talk.getString("from_name"))

                            // Expiry is stored in milliseconds (e.g. 60 becomes 60000), and only
                            // when the subscription status is 0 or VIP is enabled.
                            if (talk.has("expiry_time") && talk.getLong("expiry_time") > 0) {
                                if (presenter.getDevice().getSubscriptionStatus() == 0 || presenter.isVipEnabled()) {
                                    msg.setExpiryTime(talk.getLong("expiry_time") * 1000)
                                }
                            }
                            // The buy flag is false only for subscription status 0; every other
                            // status sets it to true.
                            if (presenter.getDevice().getSubscriptionStatus() == 0) {
                                msg.setBuy(false)
                            } else {
                                msg.setBuy(true)
                            }
                            if (talk.has("uid")) {
                                msg.setUid(talk.getLong("uid"))
                            }
                            //message content
                            val content = talk.getJSONObject("content")
                            if (content.has("txt")) {
                                val txt = content.getString("txt")
                                msg.setContentTXT(txt)
                                // With ignoreCase set, any casing of the prefix matches, e.g.
                                // "codesn:" gets a card too.
                                if (txt != null && txt.uppercase(Locale.US).startsWith("CODESN:", true)) {
                                    val card = CloudStorageCard()
                                    card.setContent(txt)
                                    card.setSelected(false)
                                    msg.setCloudStorageCard(card)
                                }
                                if (talk.has("show_button")) {
                                    msg.setShowButton(talk.getInt("show_button"))
                                }
                                messages.element.add(msg)
                                continue
                            } else if (content.has("cloud_storage_txt") && !DoorbellApplication.isWifiConnected) {
                                val cloudStorageTxt = content.getJSONObject("cloud_storage_txt")
                                val cloudStorage = CloudStorage()
                                // The cycle, service and trial values are required; a missing one
                                // throws and stops the whole parse.
                                cloudStorage.setCycleDays(
                                    cloudStorageTxt.getInt("cycle_days")
                                )
                                cloudStorage.setServiceDay(
                                    cloudStorageTxt.getInt("service_days")
                                )
                                cloudStorage.setTrialDays(
                                    cloudStorageTxt.getInt("trial_days")
                                )
                                cloudStorage.setTrial(cloudStorageTxt.getInt("is_trial"))
                                // The product id and the two prices are optional and stay unset
                                // when absent.
                                if (cloudStorageTxt.has("os_pay_id")) {
                                    cloudStorage.setProductID(cloudStorageTxt.getString("os_pay_id"))
                                }
                                if (cloudStorageTxt.has("price")) {
                                    cloudStorage.setPrice(cloudStorageTxt.getString("price"))
                                }
                                if (cloudStorageTxt.has("first_price_usd")) {
                                    cloudStorage.setFirstPrice(cloudStorageTxt.getString("first_price_usd"))
                                }
                                msg.setCloudStorage(cloudStorage)
                                messages.element.add(msg)
                                continue
                            } else if (content.has("rich_txt")) {
                                // Title, brief, image and jump URL are all required, so a rich_txt
                                // object missing any of them aborts the parse.
                                val cloudStorageTxt = content.getJSONObject("rich_txt")
                                val richText = TalkRichText()
                                richText.setTitle(cloudStorageTxt.getString("title"))
                                richText.setBrief(cloudStorageTxt.getString("brief"))
                                richText.setImg(cloudStorageTxt.getString("img"))
                                richText.setJumpUrl(cloudStorageTxt.getString("jump_url"))
                                msg.setTalkRichText(richText)
                                messages.element.add(msg)
                                continue
                            } else if (content.has("service_satisfaction_survey_txt")) {
                                val cloudStorageTxt =
                                    content.getJSONObject("service_satisfaction_survey_txt")
                                val survey = TalkSurvey()
                                // Service uid, star and solved are required keys of the survey
                                // object.
                                survey.setServiceUid(
                                    cloudStorageTxt.getLong("service_uid")
                                )
                                survey.setStar(
                                    cloudStorageTxt.getInt("star")
                                )
                                survey.setSolved(cloudStorageTxt.getInt("solved"))
                                // The survey carries the uid and msg_id of its enclosing entry so
                                // the reply can be tied to this message.
                                if (talk.has("uid")) {
                                    survey.setUid(
                                        talk.getLong("uid")
                                    )
                                }
                                if (talk.has("msg_id")) {
                                    survey.setMsgId(talk.getLong("msg_id"))
                                }
                                //添加首次调研时间
                                if (talk.has("first_survey_time")) {
                                    try {
                                        var ctime: String =
                                            talk.getString("first_survey_time")
                                        try {
                                            // The first survey time gets the same UTC-to-formatter
                                            // conversion as ctime before being turned into
                                            // milliseconds.
                                            AccountManager.parser().timeZone = TimeZone.getTimeZone("UTC")
                                            val date = AccountManager.parser().parse(ctime)
                                            ctime = AccountManager.formatter().format(date)
                                        } catch (e: Exception) {
                                        }
                                        //添加第一次调研时间
                                        try {
                                            // This pattern uses the default time zone and must
                                            // match the formatter's output; on a mismatch the
                                            // parse throws and the time in milliseconds stays
                                            // unset.
                                            val format =
                                                SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                            val date = format.parse(ctime)
                                            msg.setTimeMillis(date.time)
                                        } catch (e: java.lang.Exception) {
                                        }
                                    } catch (e1: Exception) {
                                    }
                                }
                                msg.setTalkSurvey(survey)
                                // An entry whose content has none of the four handled keys never
                                // reaches an add call and is dropped.
                                messages.element.add(msg)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        // This sits outside the try, so it runs after success, after a non-zero type and after any
        // exception, always with the current list and flag.
        presenter.getDialoguePresenterCallback().onTalkListResult(requestType, messages.element, surveyEnable.element)
    }
}

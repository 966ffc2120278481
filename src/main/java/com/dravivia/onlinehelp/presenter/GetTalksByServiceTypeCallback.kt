/*
 * Parses a server reply that lists chat messages for one screen type into Message objects and
 * hands them to the presenter's callback. List entries are read in order. Each entry becomes a
 * text, cloud storage offer, rich text or survey message, depending on which key its content
 * object holds, and entries with none of these keys are dropped. The survey flag and the message
 * list live in Ref holders shared with whoever created this callback, so values already in them
 * survive and are passed on even when the reply fails or parsing throws. The presenter's device
 * subscription status and its advertisement flag decide the buy and expiry fields.
 */
package com.dravivia.onlinehelp.presenter

import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.garmelix.sth.LogUtil
import com.dravivia.onlinehelp.Config
import com.dravivia.onlinehelp.bean.CloudStorage
import com.dravivia.onlinehelp.bean.Message
import com.dravivia.onlinehelp.net.RequestCallBack
import com.dravivia.onlinehelp.widget.TalkCloudStorageCard
import com.dravivia.onlinehelp.widget.TalkRichText
import com.dravivia.onlinehelp.widget.TalkSurvey
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class GetTalksByServiceTypeCallback(
    private val surveyEnable: Ref.IntRef,
    private val presenter: CustomerServiceCenterPresenter,
    private val messages: Ref.ObjectRef<ArrayList<Message>>,
    private val screenType: Int
) : RequestCallBack {
    /**
     * A nonzero res skips parsing entirely, but the callback at the end still runs with whatever
     * the refs already hold.
     */
    override fun onResult(res: Int, data: Any?) {
        if (res == 0) {
            // One try covers the whole list, so a missing required key or a wrong type in any
            // entry stops parsing there. Messages added before the failing entry are kept and are
            // still delivered.
            try {
                var jobj = data as JSONObject
                if (jobj.has("list")) {
                    var list = jobj.getJSONArray("list")
                    // The flag is only overwritten when the key is present; otherwise the value
                    // the caller put in surveyEnable is passed on.
                    if (jobj.has("service_satisfaction_survey_enable")) {
                        surveyEnable.element =
                            jobj.getInt("service_satisfaction_survey_enable")
                    }
                    LogUtil.d(">>>getTalks", list.toString())
                    if (list.length() > 0) {
                        var msg = com.dravivia.onlinehelp.bean.Message()
                        for (i in 0 until list.length()) {
                            // A fresh Message is made per entry, so every added object is
                            // distinct.
                            msg = com.dravivia.onlinehelp.bean.Message()
                            // From here on jobj is the current entry, so later has and get calls
                            // read the entry and not the top-level reply.
                            jobj = list.getJSONObject(i)
                            msg.setMsgID(jobj.getLong("msg_id"))
                            msg.setQuestionID(jobj.getLong("question_id"))
                            var time: String = jobj.getString("ctime")
                            // ctime is parsed as UTC with the receive format and reformatted with
                            // the display format; if parsing fails, the raw string is kept.
                            // Setting the time zone mutates the formatter held by Config, so other
                            // users of it see the change.
                            try {
                                Config.mSimpleDateFormatForRec.timeZone =
                                    TimeZone.getTimeZone("UTC")
                                time = Config.mSimpleDateFormatForRec.parse(time)
                                    .let { Config.mSimpleDateFormat.format(it) }
                            } catch (e: Exception) { }
                            msg.setTime(time)
                            msg.setRole(jobj.getInt("role"))
                            // Only an is_read value of exactly 1 counts as read; any other value,
                            // such as 0 or 2, counts as unread.
                            var isRead = jobj.getInt("is_read") == 1
                            msg.setRead(isRead == true)
                            msg.setScreen(jobj.getInt("screen"))
                            msg.setMsgType(jobj.getInt("msg_type"))
                            msg.setFromName(jobj.getString("from_name"))
                            // Expiry is set only when expiry_time is positive and the device's
                            // subscription status is 0 or the presenter reports coming from an
                            // advertisement. The value is multiplied by 1000, so 120 becomes
                            // 120000.
                            if (jobj.has("expiry_time") && jobj.getLong("expiry_time") > 0 && (presenter.mDevice
                                    .getSubscriptionStatus() == 0 || presenter.isFromAdvertisement()
                                        )
                            ) {
                                msg.setExpiryTime(
                                    (jobj.getLong("expiry_time") * 1000)
                                )
                            }
                            // Subscription status 0 marks the message as not bought; any other
                            // status marks it as bought.
                            if (presenter.mDevice
                                    .getSubscriptionStatus() == 0
                            ) {
                                msg.setBuy(false)
                            } else {
                                msg.setBuy(true)
                            }
                            if (jobj.has("uid")) {
                                msg.setUid(jobj.getLong("uid"))
                            }
                            var obj = jobj.getJSONObject("content")
                            // Content keys are checked in this order, and the first one present
                            // decides the kind of message. An entry with none of these keys is
                            // never added.
                            if (obj.has("txt")) {
                                var str: String = obj.getString("txt")
                                msg.setContentTXT(str)
                                if (str != null) {
                                    // The text is uppercased and also compared ignoring case, so
                                    // "codesn:ABC" matches. The whole text, prefix included,
                                    // becomes the card id, and the card starts unredeemed.
                                    if (str.uppercase(Locale.US).startsWith("CODESN:", true)) {
                                        var cloudStorageCard = TalkCloudStorageCard()
                                        cloudStorageCard.setCardId(str)
                                        cloudStorageCard.setRedeem(false)
                                        msg.setCloudStorageCard(cloudStorageCard)
                                    }
                                }
                                // show_button is read from the entry itself, not from its content
                                // object.
                                if (jobj.has("show_button")) {
                                    msg.setShowButton(jobj.getInt("show_button"))
                                }
                                messages.element.add(msg)
                            } else if (obj.has("cloud_storage_txt") && DoorbellApplication.isWx == false) {
                                // obj now points at the nested object. cycle_days, service_days,
                                // trial_days and is_trial are required and throw if missing, while
                                // the product id and both prices are optional.
                                obj = obj.getJSONObject("cloud_storage_txt")
                                var cloudStorage = CloudStorage()
                                cloudStorage.setCycleDays(obj.getInt("cycle_days"))
                                cloudStorage.setServiceDay(obj.getInt("service_days"))
                                cloudStorage.setTrialDays(obj.getInt("trial_days"))
                                cloudStorage.setTrial(obj.getInt("is_trial"))
                                if (obj.has("os_pay_id")) {
                                    cloudStorage.setProductID(obj.getString("os_pay_id"))
                                }
                                if (obj.has("price")) {
                                    cloudStorage.setPrice(obj.getString("price"))
                                }
                                if (obj.has("first_price_usd")) {
                                    cloudStorage.setFirstPrice(obj.getString("first_price_usd"))
                                }
                                msg.setCloudStorage(cloudStorage)
                                messages.element.add(msg)
                            } else if (obj.has("rich_txt")) {
                                // All four rich text fields are required; a missing one throws and
                                // ends parsing of the rest of the list.
                                obj = obj.getJSONObject("rich_txt")
                                var talkRichText = TalkRichText()
                                talkRichText.setRichTextTitle(obj.getString("title"))
                                talkRichText.setRichTextBrief(obj.getString("brief"))
                                talkRichText.setRichTextImg1(obj.getString("img"))
                                talkRichText.setRichTextJumpUrl(obj.getString("jump_url"))
                                msg.setTalkRichText(talkRichText)
                                messages.element.add(msg)
                            } else if (obj.has("service_satisfaction_survey_txt")) {
                                obj = obj.getJSONObject("service_satisfaction_survey_txt")
                                var talkSurvey = TalkSurvey()
                                talkSurvey.setServiceUid(obj.getLong("service_uid"))
                                talkSurvey.setStar(obj.getInt("star"))
                                talkSurvey.setSolved(obj.getInt("solved"))
                                // The survey's uid and msg_id come from the entry (jobj), not from
                                // the nested survey object.
                                if (jobj.has("uid")) {
                                    talkSurvey.setUid(jobj.getLong("uid"))
                                }
                                if (jobj.has("msg_id")) {
                                    talkSurvey.setMsg_id(jobj.getLong("msg_id"))
                                }
                                // first_survey_time is converted the same way as ctime and then
                                // parsed with a local yyyy-MM-dd HH:mm:ss format in the device's
                                // default time zone to get millis. If that parse fails, timeMillis
                                // stays unset but the survey message is still added.
                                try {
                                    if (jobj.has("first_survey_time")) {
                                        var time = jobj.getString("first_survey_time")
                                        try {
                                            time = Config.mSimpleDateFormatForRec
                                                .also {
                                                    it.timeZone = TimeZone.getTimeZone("UTC")
                                                }.parse(time).let {
                                                    Config.mSimpleDateFormat.format(
                                                        it
                                                    )
                                                }
                                        } catch (e: Exception) {
                                        }
                                        var sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                        var date = sdf.parse(time)
                                        msg.setTimeMillis(date.time)
                                    }
                                } catch (e: Exception) {}
                                msg.setTalkSurvey(talkSurvey)
                                messages.element.add(msg)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
        // This runs on every path (success, error code or parse failure), so the caller always
        // gets an answer for the screen type it asked for.
        presenter.customerServicePresenterCallback.getTalksByScreenType(
            screenType,
            messages.element,
            surveyEnable.element
        )
    }
}

/*
 * Sends the app's server requests and turns each reply into a listener call. Each request method
 * posts a form to one endpoint through enqueue, with the stored session id first and then the
 * method's own fields. enqueue picks an OkHttp client and queues the call. An OkHttp Callback
 * parses the JSON body and calls either onResponse2 or onComplete on a ResponseListener. Most
 * request methods wrap the caller's ValueListener in a nested forwarder, which turns those two
 * calls into onChange(0, json) or onChange(-1, null). On success the two Callback classes shown
 * here also store the server clock through updateServerTime, and some refusals broadcast
 * TO_RELOGIN_ACTION; getInstance hands every caller the same stateless instance.
 */
package app.api

import android.content.Context
import android.content.Intent
import app.util.ApiUrls
import app.util.DebugLog
import app.util.FileLogger
import app.util.PreferenceUtils
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.bean.Device
import com.garmelix.onlinehelp.bean.CloudStorage
import java.io.IOException
import java.util.concurrent.atomic.AtomicReference
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Has no fields, so sharing one instance carries no state between requests; the callbacks receive
 * it only to call updateServerTime.
 */
class ServerApi {

    companion object {
        /**
         * Created eagerly the first time the companion object is used, so every getInstance call
         * returns this one object.
         */
        private val instance = ServerApi()

        @JvmStatic
        fun getInstance(): ServerApi {
            return instance
        }
    }

    /**
     * Every request is a form POST that carries the stored session id; the reply is routed by the
     * given callback, which hands the listener exactly one outcome.
     */
    private fun enqueue(context: Context, url: String, callback: Callback, fields: Array<out Pair<String, Any?>>, retry: Boolean = false, headers: Request.Builder = ApiUrls.buildHeaders()) {
        // Fields go out in this order: session_id first, then the fields in the order given.
        // FormBody.Builder appends, so a repeated key, or a field that is also named session_id,
        // is sent twice.
        val form = FormBody.Builder()
        // With no stored id the empty default is sent, so requests made before sign-in still carry
        // a session_id field, only an empty one.
        form.add("session_id", PreferenceUtils.getString(context, "session_id", ""))
        for ((key, value) in fields) {
            // A null value becomes an empty string and any other value goes through toString. The
            // Int 14 becomes "14", and a JSONObject holding ring_volume "5" becomes the JSON text
            // {"ring_volume":"5"}.
            form.add(key, value?.toString() ?: "")
        }
        // The default headers argument is evaluated on every call, so each request starts from a
        // fresh builder unless the caller passes one, as getUserDevices does.
        val request = headers.url(url).post(form.build()).build()
        DebugLog.logDebug("http request", url)
        // Only getUserDevices passes retry = true; post, postAccount and postSupport always take
        // the plain client.
        val client = if (retry) ApiUrls.createClientWithRetry(context) else ApiUrls.createClient(context)
        // enqueue returns at once, and the callback runs later on an OkHttp worker thread, so
        // every listener is called off the main thread.
        client.newCall(request).enqueue(callback)
    }

    // Replies whose resultCode is not 0 fail, except on the paths ServerResponseCallback lists.
    private fun post(context: Context, url: String, listener: ResponseListener, vararg fields: Pair<String, Any?>) {
        // postAccount and postSupport use the callback classes at the end of this file instead,
        // which wrap the url in an AtomicReference that is read only for log lines.
        enqueue(context, url, ServerResponseCallback(url, context, listener, url), fields)
    }

    // Account requests: login, register and password replies reach the listener with any resultCode.
    private fun postAccount(context: Context, url: String, listener: ResponseListener, vararg fields: Pair<String, Any?>) {
        // In ApiResponseCallback a reply with a nonzero resultCode reaches the listener whole only
        // when the url contains one of the paths it lists; any other refusal becomes onComplete.
        enqueue(context, url, ApiResponseCallback(AtomicReference(url), context, listener, this, url), fields)
    }

    // Feedback and chat record replies likewise reach the listener with any resultCode.
    private fun postSupport(context: Context, url: String, listener: ResponseListener, vararg fields: Pair<String, Any?>) {
        // SecondApiResponseCallback checks the same path list as ApiResponseCallback, so the two
        // helpers behave alike and only the url decides whether a refusal is passed on.
        enqueue(context, url, SecondApiResponseCallback(AtomicReference(url), context, listener, this, url), fields)
    }

    /**
     * Keeps the server's clock (the reply's Date header, in seconds) so screens can compare it
     * with the phone's.
     */
    fun updateServerTime(response: Response) {
        // getDate returns null when the header is missing or cannot be parsed; the stored time
        // then keeps its previous value.
        val date = response.headers.getDate("Date") ?: return
        // Integer division drops the milliseconds, so 1_700_000_000_999 ms is stored as
        // 1_700_000_000.
        DoorbellApplication.serverTime = date.time / 1000
    }

    // ---------------------------------------------------------------- account

    fun loginUser(context: Context, username: String, password: String, listener: ValueListener) {
        // Goes through postAccount, so a refused login can reach ForwardJsonListener with its
        // resultCode instead of as a bare failure, provided the url matches the listed paths.
        postAccount(context, ApiUrls.loginV2Url, ForwardJsonListener(listener), "email" to username, "password" to password, "app_id" to DoorbellApplication.getUuid())
    }

    fun registerAccount(context: Context, username: String, password: String, listener: ValueListener) {
        postAccount(context, ApiUrls.registerV4Url, ForwardJsonListener2(listener), "email" to username, "password" to password, "app_id" to DoorbellApplication.getUuid())
    }

    // Resends the activation mail; content.emails names the sender, 10033 means already active.
    fun resendActivateEmail(context: Context, email: String, listener: ValueListener) {
        post(context, ApiUrls.emailResendActivateUrl, ForwardJsonListener3(listener), "email" to email)
    }

    fun sendActivateEmail(context: Context, username: String, listener: ValueListener) {
        // Sends the same endpoint and field as resendActivateEmail; only the listener that reads
        // the reply differs.
        post(context, ApiUrls.emailResendActivateUrl, ReplyForwardCallback(listener), "email" to username)
    }

    // Mails an activation code to the account.
    fun getMailCode(context: Context, username: String, listener: ValueListener) {
        post(context, ApiUrls.mailVerifyUrl, NullResultListener2(listener), "email" to username)
    }

    fun startActivateAccount(context: Context, username: String, mailCode: String, listener: ValueListener) {
        // The code is passed through unchanged; the reply is read by ForwardJsonListener4.
        post(context, ApiUrls.verifyCodeUrl, ForwardJsonListener4(listener), "email" to username, "code" to mailCode)
    }

    // Mails a password reset code.
    fun getMailCodeForLostPassword(context: Context, email: String, listener: ValueListener) {
        post(context, ApiUrls.sendMailPwdUrl, ForwardJsonListener5(listener), "email" to email)
    }

    // Sets a new password with the mailed code.
    fun startResetPassword(context: Context, username: String, password: String, code: String, listener: ValueListener) {
        // Goes through postAccount, so a wrong code can come back as a reply with its resultCode
        // rather than as onComplete.
        postAccount(context, ApiUrls.resetPasswordV2Url, ForwardJsonListener6(listener), "email" to username, "password" to password, "code" to code)
    }

    fun changePassword(context: Context, username: String, oldPassword: String, newPassword: String, listener: ValueListener) {
        // Both passwords travel in the same form, as old_password and password.
        postAccount(context, ApiUrls.modifyPwdV2Url, ForwardJsonListener7(listener), "email" to username, "old_password" to oldPassword, "password" to newPassword)
    }

    // Closes the account after the password is confirmed.
    fun cancelAccount(context: Context, password: String, listener: ValueListener) {
        post(context, ApiUrls.accountCancelV2Url, ForwardJsonListener8(listener), "password" to password)
    }

    fun logout(context: Context, listener: ValueListener) {
        // Only session_id is sent, and nothing in this method clears the stored session_id.
        post(context, ApiUrls.logoutUrl, ResultForwarderAlpha(listener))
    }

    // content.is_show asks for a store review.
    fun getUserAppStatus(context: Context, listener: ValueListener) {
        post(context, ApiUrls.appScoreUrl, ResultForwarderBeta(listener))
    }

    // Reports the stored push token and the app's name.
    fun uploadPushToken(context: Context, listener: ValueListener) {
        // A push token that was never stored is sent as an empty string; the request is not
        // skipped.
        post(context, ApiUrls.setAppTokenUrl, ResultForwarderGamma(listener), "token" to PreferenceUtils.getString(context, "PUSH_TOKEN", ""), "app_name" to DoorbellApplication.brandName, "app_id" to DoorbellApplication.getUuid())
    }

    // The newest app version: content holds version, content, is_toast and is_force.
    fun queryAppUpgrade(context: Context, listener: ValueListener) {
        post(context, ApiUrls.appUpgradeUrl, UnwrapContentObjectListener5(listener))
    }

    // content lists the kinds of device that can be added, in groups with their children.
    fun getProjectConfig(context: Context, listener: ValueListener) {
        post(context, ApiUrls.projectConfigV5Url, ForwardJsonListener11(listener))
    }

    // Address of the socket that reports an account's activation.
    fun getActivateIp(context: Context, listener: ValueListener) {
        post(context, ApiUrls.webimIndexUrl, ResultForwarderDelta(listener))
    }

    // ---------------------------------------------------------------- support before sign-in

    fun getSupportUnreadCount(context: Context, listener: ValueListener) {
        post(context, ApiUrls.supUnreadCountUrl, ResultForwarderEpsilon(listener), "app_id" to DoorbellApplication.getUuid())
    }

    fun getSupportChatList(context: Context, page: String, listener: ValueListener) {
        post(context, ApiUrls.supChatListUrl, ResultForwarderZeta(listener), "app_id" to DoorbellApplication.getUuid(), "page" to page)
    }

    fun sendChatText(context: Context, message: String?, listener: ValueListener) {
        post(context, ApiUrls.supChatPublishUrl, ResultForwarderEta(listener), "app_id" to DoorbellApplication.getUuid(), "content" to message)
    }

    fun markMessageRead(context: Context, ids: String, listener: ValueListener) {
        post(context, ApiUrls.supReadMessageUrl, ResultForwarderTheta(listener), "app_id" to DoorbellApplication.getUuid(), "ids" to ids)
    }

    // ---------------------------------------------------------------- devices

    // Sent with the phone's time zone, first-launch flag and battery level.
    fun getUserDevices(context: Context, listener: ValueListener) {
        // Calls enqueue directly so it can choose the retrying client and the device headers. The
        // fields array is empty, so the form holds only session_id.
        enqueue(context, ApiUrls.listV6Url, RetryingServerResponseCallback(ApiUrls.listV6Url, context, ResultForwarderIota(listener), ApiUrls.listV6Url), arrayOf(), true, ApiUrls.buildHeadersWithDevice())
    }

    fun renameDevice(context: Context, name: String, deviceId: Int, listener: ValueListener) {
        // deviceId goes out as its decimal text. updateDeviceTimezone uses the same endpoint but
        // keys the device by device_sn.
        post(context, ApiUrls.deviceEditUrl, NullResultListener(listener), "device_id" to deviceId, "name" to name)
    }

    fun updateDeviceTimezone(context: Context, sn: String, timezone: String, listener: ValueListener) {
        post(context, ApiUrls.deviceEditUrl, ObjectForwardCallback(listener), "device_sn" to sn, "timezone" to timezone)
    }

    // The order list is a JSON array of {order, deviceId}.
    fun setDeviceOrder(context: Context, orderList: String, listener: ValueListener) {
        // The string is sent as it is, so the caller must already have built the JSON text.
        post(context, ApiUrls.deviceSetOrderUrl, PassThroughCallback(listener), "order_list" to orderList)
    }

    // Removes the device from the account; other screens hear of it by broadcast.
    fun deleteDevice(context: Context, device: Device, listener: ValueListener) {
        post(context, ApiUrls.deviceRemoveV2Url, BroadcastResultListener(listener, context), "device_sn" to device.sn)
    }

    fun deleteDeviceWithRemark(context: Context, device: Device, remark: String, options: String, listener: ValueListener) {
        post(context, ApiUrls.deviceRemoveV3Url, OwnedDeviceRefreshCallback(listener, device), "device_sn" to device.sn, "remark" to remark, "options" to options)
    }

    fun deleteDeviceRetainingFiles(context: Context, device: Device, remark: String, retainFiles: Int, options: String, listener: ValueListener) {
        // retainFiles goes out as decimal text; remark and options are passed through unchanged.
        post(context, ApiUrls.deviceRemoveV3Url, ReplyPassCallback(listener), "device_sn" to device.sn, "remark" to remark, "retain_files" to retainFiles, "options" to options)
    }

    // content.properties holds the device's stored properties.
    fun getDeviceInfoByUdid(context: Context, sn: String, listener: ValueListener) {
        post(context, ApiUrls.devicePropertyUrl, ContentCallback(listener), "device_sn" to sn)
    }

    fun updateDeviceProperty(context: Context, sn: String, key: String, value: String, listener: ValueListener) {
        // The single pair is wrapped in a JSONObject and sent as its JSON text: key "rssi" with
        // value "-60" gives {"rssi":"-60"}.
        post(context, ApiUrls.appUpdatePropertyUrl, ReplyRelayCallback(listener), "device_sn" to sn, "properties" to JSONObject().put(key, value))
    }

    fun updateDeviceSettings(context: Context?, sn: String, properties: JSONObject, listener: ValueListener) {
        // context!! throws NullPointerException for a null context before any request is built.
        post(context!!, ApiUrls.appUpdatePropertyUrl, ResultForwardCallback(listener), "device_sn" to sn, "properties" to properties)
    }

    fun updateRingVolume(context: Context, sn: String, volume: String) {
        // NoOpResultListener ignores both outcomes, so a failed volume change is never reported to
        // anyone.
        post(context, ApiUrls.appUpdatePropertyUrl, NoOpResultListener(), "device_sn" to sn, "properties" to JSONObject().put("ring_volume", volume))
    }

    fun updateWifiSettings(context: Context, sn: String, rssi: String) {
        // The rssi value is wrapped the same way as in updateRingVolume, and its outcome is
        // ignored the same way.
        post(context, ApiUrls.appUpdatePropertyUrl, NoOpResultListenerOne(), "device_sn" to sn, "properties" to JSONObject().put("rssi", rssi))
    }

    // Reads one field kept for the device at url (for example the detection zones).
    fun fetchUrlForDevice(context: Context, url: String, sn: String, listener: ValueListener) {
        // The caller picks the endpoint; the request still gets session_id and the same reply
        // handling as every other post.
        post(context, url, ResultForwarderKappa(listener), "device_sn" to sn)
    }

    fun setDeviceField(context: Context, url: String, sn: String, key: String, value: String, listener: ValueListener) {
        // key becomes the form field name, so the caller chooses both the endpoint and the field
        // it sets.
        post(context, url, ResultForwarderMu(listener), "device_sn" to sn, key to value)
    }

    fun updateNotification(context: Context?, sn: String, notification: Int, listener: ValueListener) {
        // Sends exactly the same request as setNotification; context!! throws for a null context.
        post(context!!, ApiUrls.setNotificationUrl, ResultForwarderNu(listener), "device_sn" to sn, "notification" to notification)
    }

    fun setNotification(context: Context?, sn: String, notification: Int, listener: ValueListener) {
        post(context!!, ApiUrls.setNotificationUrl, ResultForwarderXi(listener), "device_sn" to sn, "notification" to notification)
    }

    // Keeps the fill light on for the given seconds.
    fun setLedTime(context: Context, sn: String, seconds: Int, listener: ValueListener) {
        post(context, ApiUrls.setLedTimeUrl, ForwardCallback2(listener), "device_sn" to sn, "time" to seconds)
    }

    fun closeFamily(context: Context, listener: ValueListener) {
        post(context, ApiUrls.closeFamilyUrl, ForwardCallback1(listener))
    }

    fun closeDeviceWelcome(context: Context, listener: ValueListener) {
        // ResultForwarderNoFailure says nothing on failure, so the caller hears only of success.
        post(context, ApiUrls.closeDeviceWelcomeUrl, ResultForwarderNoFailure(listener))
    }

    // ---------------------------------------------------------------- firmware

    // content lists {device_sn, mcu_ver, firmware_ver, download_url, is_force} for the given serials.
    fun getOtaInfo(context: Context, sns: String, listener: ValueListener) {
        // All serials travel as one string under device_sns. ContentArrayForwarder only passes on
        // a reply whose content is an array.
        post(context, ApiUrls.otaUpgradeUrl, ContentArrayForwarder(listener), "device_sns" to sns)
    }

    // Reports the upgraded version; with the pending cloud upgrade data when asked.
    fun updateDeviceVersion(context: Context, sn: String, withUpgradeData: Boolean) {
        // When withUpgradeData is false an empty data field is sent, and ClearStoredTokenListener
        // still empties pendingToken on success.
        post(context, ApiUrls.deviceUpdateVersionV2Url, ClearStoredTokenListener(), "device_sn" to sn, "data" to if (withUpgradeData) DoorbellApplication.pendingToken else "")
    }

    // Marks the device as upgrading (1) or done (0).
    fun otaFlagUpgrading(context: Context, device: Device, upgrading: Int, listener: ValueListener) {
        post(context, ApiUrls.otaFlagUpgradingUrl, OwnedDeviceCallback(listener, device), "device_sn" to device.sn, "flag" to upgrading)
    }

    // content.firmware_ver is present while a newer firmware is still offered.
    fun checkUpgrade(context: Context, sn: String, listener: ValueListener) {
        post(context, ApiUrls.checkUpgradeUrl, ForwardCallback5(listener), "device_sn" to sn)
    }

    fun getUpgradeState(context: Context, sn: String, listener: ValueListener) {
        post(context, ApiUrls.otaGetStateUrl, AckForwardCallback(listener), "device_sn" to sn)
    }

    fun getDeviceStatusBySn(context: Context, sn: String, listener: ValueListener) {
        post(context, ApiUrls.deviceApplyUpgradeCloudUrl, AckPassCallback(listener), "device_sn" to sn)
    }

    // ---------------------------------------------------------------- adding and sharing devices

    // Asks for the key that a new doorbell brings back when it registers.
    fun getRegisterQrKey(context: Context, name: String, uid: String, key: String, listener: ValueListener) {
        post(context, ApiUrls.deviceRegisterUrl, AckRelayCallback(listener), "name" to name, "uid" to uid, "key" to key)
    }

    // resultCode 0 once the doorbell has registered with the key, 99 while it has not yet.
    fun getDeviceRegisterResult(context: Context, key: String, listener: ValueListener) {
        post(context, ApiUrls.deviceWifiResultV2Url, ForwardCallback3(listener), "qrkey" to key)
    }

    // Accepts a device shared by QR code.
    fun bindByQrCode(context: Context, qrKey: String, listener: ValueListener) {
        // Only the scanned key is sent; the account comes from session_id.
        post(context, ApiUrls.deviceShareReplenishUrl, RetryRelayCallback(listener), "qrkey" to qrKey)
    }

    // content.qrKey is the key a second account scans to share the device.
    fun getShareQrKey(context: Context, sn: String, listener: ValueListener) {
        post(context, ApiUrls.shareRecordUrl, RetryPassCallback(listener), "device_sn" to sn)
    }

    fun sendDeviceShareEmail(context: Context, sn: String, email: String, listener: ValueListener) {
        post(context, ApiUrls.emailDeviceShareUrl, ServerPassCallback(listener), "device_sn" to sn, "email" to email)
    }

    // content lists {email, day, uid} of the accounts the device is shared with.
    fun getEmailShareList(sn: String, context: Context, listener: ValueListener) {
        // The parameter order differs here: sn comes before context, unlike the neighbouring
        // methods.
        post(context, ApiUrls.emailShareListUrl, UnwrapContentArrayListener(listener), "device_sn" to sn)
    }

    fun deleteShareByEmail(context: Context, emails: String, sn: String, listener: ValueListener) {
        post(context, ApiUrls.emailShareDelUrl, ServerRelayCallback(listener), "device_sn" to sn, "emails" to emails)
    }

    fun removeShareUser(context: Context, emails: String, sn: String, listener: ValueListener) {
        // Sends the same request as deleteShareByEmail; only the listener differs.
        post(context, ApiUrls.emailShareDelUrl, StatusForwardCallback(listener), "device_sn" to sn, "emails" to emails)
    }

    // Moves the device to the account with this e-mail.
    fun transferByEmail(context: Context, sn: String, email: String, listener: ValueListener) {
        post(context, ApiUrls.deviceTransferV2Url, ResultForwarderOmicron(listener), "device_sn" to sn, "email" to email)
    }

    // ---------------------------------------------------------------- events

    fun getPlaybackUrlV2(context: Context, date: String, sns: String, page: Int, type: Int, listener: ValueListener) {
        post(context, ApiUrls.ossFilesV8AndroidUrl, ResultForwarderPi(listener), "date" to date, "device_sns" to sns, "page" to page, "type" to type)
    }

    fun getPlaybackUrl(context: Context, date: String, sn: String, page: Int, channel: Int, listener: ValueListener) {
        // Unlike getPlaybackUrlV2, this one sends a single serial and a channel in place of a
        // type, to another endpoint.
        post(context, ApiUrls.ossFilesV9Url, ResultForwarderRho(listener), "date" to date, "device_sns" to sn, "page" to page, "channel" to channel)
    }

    fun getDeliveredFiles(context: Context, date: String, sn: String, page: Int, listener: ValueListener) {
        post(context, ApiUrls.ossFilesDeliveredUrl, ResultForwarderSigma(listener), "date" to date, "device_sns" to sn, "page" to page)
    }

    fun getVisitorFiles(context: Context, date: String, sn: String, page: Int, listener: ValueListener) {
        post(context, ApiUrls.ossFilesVisitorsUrl, ResultForwarderTau(listener), "date" to date, "device_sns" to sn, "page" to page)
    }

    // content.normal lists the days with events in the month, content.exp the expired ones.
    fun getVideoRecordsByDate(context: Context, month: String, sn: String, listener: ValueListener) {
        post(context, ApiUrls.ossMonthDatesV2Url, ResultForwarderUpsilon(listener), "date" to month, "device_sns" to sn)
    }

    fun getDayRecords(context: Context, month: String, sns: String, listener: ValueListener) {
        post(context, ApiUrls.ossMonthDatesV3Url, ResultForwarderPhi(listener), "date" to month, "device_sns" to sns)
    }

    fun getMonthMarks(context: Context, month: String, sns: String, listener: ValueListener) {
        post(context, ApiUrls.ossMonthDatesV4Url, ForwardJsonListener9(listener), "date" to month, "device_sns" to sns)
    }

    // content holds one "[date,count,expired]" entry for each of the last 14 days.
    fun getLast14DaysEvents(context: Context, sn: String, listener: ValueListener) {
        // days is fixed at 14 here and at 7 in getLast7DaysEvents, each on its own endpoint.
        post(context, ApiUrls.ossLastV3Url, ContentArrayForwarderCopy(listener), "device_sn" to sn, "days" to 14)
    }

    fun getLast7DaysEvents(context: Context, sn: String, listener: ValueListener) {
        post(context, ApiUrls.ossLastV2Url, ForwardCallback4(listener), "device_sn" to sn, "days" to 7)
    }

    // One event by its file name.
    fun getNotificationDetail(context: Context, fileName: String, listener: ValueListener) {
        post(context, ApiUrls.ossFindUrl, ForwardJsonListener12(listener), "file_name" to fileName)
    }

    fun deleteFiles(context: Context, fileNames: String, listener: ValueListener) {
        post(context, ApiUrls.ossDelFileUrl, ForwardJsonListener13(listener), "file_names" to fileNames)
    }

    // content.oss_config names where the device's recordings are stored.
    fun getDeviceOssConfig(context: Context, fileName: String, sn: String, listener: ValueListener) {
        post(context, ApiUrls.ossFilesV10Url, ForwardJsonListener14(listener), "file_name" to fileName, "device_sn" to sn)
    }

    fun cleanUnreadEvents(context: Context, sn: String) {
        // There is no listener parameter, so the caller never learns whether the unread events
        // were cleared.
        post(context, ApiUrls.unreadEventsCleanUrl, EmptyCallback(), "device_sn" to sn)
    }

    // content holds the temporary object-storage credentials for a recording's store.
    fun getStsToken(context: Context, endpoint: String, ossFromId: String, listener: ValueListener) {
        post(context, ApiUrls.stsTokenUrl, ForwardJsonListener15(listener), "endpoint" to endpoint, "oss_from_id" to ossFromId)
    }

    fun getGuestStsToken(context: Context, bucket: String, endpoint: String, ossFromId: String, listener: ValueListener) {
        // Unlike getStsToken, this one also names the bucket and sends app_id.
        post(context, ApiUrls.stsGuestTokenUrl, ForwardJsonListener16(listener), "app_id" to DoorbellApplication.getUuid(), "bucket" to bucket, "endpoint" to endpoint, "oss_from_id" to ossFromId)
    }

    // ---------------------------------------------------------------- cloud storage and orders

    fun getDeviceCloudStatus(context: Context, sn: String, listener: ValueListener) {
        post(context, ApiUrls.cloudProductListV4Url, ForwardJsonListener17(listener), "device_sn" to sn)
    }

    fun getDeviceTrialInfo(context: Context, sn: String, listener: ValueListener) {
        post(context, ApiUrls.cloudSubscribeListV2Url, ForwardJsonListener18(listener), "device_sn" to sn)
    }

    fun getDeviceVersion(context: Context, sn: String, listener: ValueListener) {
        post(context, ApiUrls.cloudProductListV3Url, ForwardJsonListener19(listener), "device_sn" to sn)
    }

    fun getCloudProductDetail(context: Context, sn: String, cloudProductId: String, cycleDays: Int, event: Int, listener: ValueListener) {
        post(context, ApiUrls.expandItemClickUrl, ForwardJsonListener20(listener), "device_sn" to sn, "cloud_product_id" to cloudProductId, "cycle_days" to cycleDays, "event" to event)
    }

    // content lists the plans that go with the chosen one.
    fun purchaseCloudStorage(context: Context, sn: String, cloudStorage: CloudStorage, listener: ValueListener) {
        // Only productID and cycleDays are read from cloudStorage.
        post(context, ApiUrls.cloudSubscribeWithCondV2Url, UnwrapContentArrayListener2(listener), "device_sn" to sn, "cloud_product_id" to cloudStorage.productID, "cycle_days" to cloudStorage.cycleDays)
    }

    // content is the plan in use: info, is_free, left_days, cycle_days, service_days, queue.
    fun getDeviceLiveStatus(context: Context, sn: String, listener: ValueListener) {
        post(context, ApiUrls.currentCloudStorageUrl, UnwrapContentObjectListener3(listener), "device_sn" to sn)
    }

    fun getDeviceHistoryByDeviceId(context: Context, sn: String, listener: ValueListener) {
        post(context, ApiUrls.cloudStorageOrderStatusUrl, ForwardJsonListener21(listener), "device_sn" to sn)
    }

    fun getCloudStorageStatus(context: Context, sn: String, listener: ValueListener) {
        post(context, ApiUrls.codeSnInfoUrl, ForwardJsonListener10(listener), "device_sn" to sn)
    }

    // Redeems a code for the device's cloud plan; the reply's resultCode and msg tell the outcome.
    fun redeemCode(context: Context, code: String, sn: String, listener: ValueListener) {
        post(context, ApiUrls.redeemCodeUrl, ResultForwarderChi(listener), "code" to code, "device_sn" to sn)
    }

    fun reportCloudPayResult(context: Context, sn: String, orderId: String, purchaseToken: String, packageName: String, sku: String, listener: ValueListener) {
        post(context, ApiUrls.googleVerifyReceiptV2Url, ForwardJsonListener23(listener), "device_sn" to sn, "order_id" to orderId, "purchase_token" to purchaseToken, "package_name" to packageName, "sku" to sku)
    }

    fun reportSubscriptionPayment(context: Context, sn: String, orderId: String, purchaseToken: String, packageName: String, sku: String, priceType: Int, googlePrice: String, charPrice: String, listener: ValueListener) {
        // priceType goes out as decimal text; the price strings are sent unchanged.
        post(context, ApiUrls.googleReportedOrderUrl, ForwardJsonListener24(listener), "device_sn" to sn, "order_id" to orderId, "purchase_token" to purchaseToken, "package_name" to packageName, "sku" to sku, "price_type" to priceType, "price" to googlePrice, "char_price" to charPrice)
    }

    fun reportSubscriptionLog(context: Context, sn: String, purchaseToken: String, sku: String, googlePrice: String, charPrice: String, listener: ValueListener) {
        post(context, ApiUrls.googleSubscribeReplenishLogUrl, ForwardJsonListener25(listener), "device_sn" to sn, "purchase_token" to purchaseToken, "sku" to sku, "price" to googlePrice, "char_price" to charPrice)
    }

    // content.status is 0 when the server holds the order.
    fun getProductOrderInfo(context: Context, sn: String, sku: String, listener: ValueListener) {
        post(context, ApiUrls.checkOrderUrl, UnwrapContentObjectListener4(listener), "device_sn" to sn, "sku" to sku)
    }

    // content.ad is the launch advert configuration.
    fun getScreenAd(context: Context, listener: ValueListener) {
        post(context, ApiUrls.screenAdUrl, UnwrapContentObjectListener(listener))
    }

    // ---------------------------------------------------------------- do not disturb

    // content.mute_time_diff is the muted time left, in seconds.
    fun getMuteTime(context: Context, listener: ValueListener) {
        post(context, ApiUrls.getMuteUrl, ForwardJsonListener26(listener))
    }

    fun setMuteTime(context: Context, minutes: Int, listener: ValueListener) {
        post(context, ApiUrls.muteUrl, ConstantResultListener(listener), "minutes" to minutes)
    }

    fun incrementMuteTime(context: Context, minutes: Int, listener: ValueListener) {
        // ContentObjectForwarder hands on only the content object, not the whole reply.
        post(context, ApiUrls.incrementMuteUrl, ContentObjectForwarder(listener), "minutes" to minutes)
    }

    // The promotion switch of the service chat; the config then reports it as mute_tgmsg.
    fun muteTgMsg(context: Context, mute: Int, listener: ValueListener) {
        // Shares ConstantResultListener with setMuteTime; mute goes out as decimal text.
        post(context, ApiUrls.muteTgMsgUrl, ConstantResultListener(listener), "mute" to mute)
    }

    // ---------------------------------------------------------------- customer service and feedback

    // content lists the talks of a question after latestId.
    fun getChatList(context: Context, questionId: Int, latestId: Int, listener: ValueListener) {
        post(context, ApiUrls.chatListUrl, ArrayContentCallback(listener), "question_id" to questionId, "latest_id" to latestId)
    }

    fun queryChatForQuestion(context: Context, questionId: Int, latestId: Int, listener: ValueListener) {
        // Sends the same request as getChatList; only the listener differs.
        post(context, ApiUrls.chatListUrl, RetryArrayCallback(listener), "question_id" to questionId, "latest_id" to latestId)
    }

    fun removeChatRecord(context: Context, questionId: String, ids: String, listener: ValueListener) {
        postSupport(context, ApiUrls.removeRecordUrl, ForwardJsonListener27(listener), "question_id" to questionId, "ids" to ids)
    }

    fun saveHelpQuestion(context: Context, params: HashMap<String, String>, listener: ValueListener) {
        // Each map entry becomes one form field. HashMap order is not defined, so field order may
        // vary, and a key named session_id would be sent as well as the stored one.
        post(context, ApiUrls.questionCreateUrl, ReplyContentCallback(listener), *params.map { it.key to it.value }.toTypedArray())
    }

    fun submitFeedback(context: Context, text: String, listener: ValueListener) {
        // Goes through postSupport, so a refused feedback reply can still reach the listener
        // whole.
        postSupport(context, ApiUrls.appFeedbackUrl, ForwardJsonListener28(listener), "content" to text)
    }

    // The chat socket's screen_read_msg and screen_say frames, sent over HTTP when the socket cannot.
    fun readMessage(context: Context, frame: String, listener: ValueListener) {
        post(context, ApiUrls.readMessageV2Url, ForwardJsonListener22(listener), "content" to frame)
    }

    fun publishMessage(context: Context, frame: String, listener: ValueListener) {
        post(context, ApiUrls.publishMessageV2Url, ReplyForwardCallback(listener), "content" to frame)
    }

    // content lists the unread counts of each device's chat.
    fun getChatUnreadCount(context: Context, sns: String, listener: ValueListener) {
        post(context, ApiUrls.chatQuestionCountV4Url, ServerArrayCallback(listener), "device_sns" to sns)
    }

    // content.count is the number of unread feedback replies.
    fun getFeedbackUnreadCount(context: Context, type: Int, listener: ValueListener) {
        post(context, ApiUrls.chatFeedbackCountUrl, UnwrapContentObjectListener6(listener), "type" to type)
    }

    // content lists the service's notices for the device.
    fun getChatHomeAds(context: Context, sn: String, pageSize: Int, listener: ValueListener) {
        post(context, ApiUrls.chatHomeAdUrl, AckArrayCallback(listener), "device_sn" to sn, "page_size" to pageSize)
    }

    // content.list holds one page of the device's chat for the screen.
    fun getRecordPage(context: Context, sn: String, screen: Int, page: Int, pageSize: Int, uid: Long, listener: ValueListener) {
        // uid is a Long and goes out as its decimal text.
        post(context, ApiUrls.chatListWithScreenV4Url, UnwrapContentObjectListener7(listener), "device_sn" to sn, "screen" to screen, "page" to page, "page_size" to pageSize, "uid" to uid)
    }


    /**
     * On success empties DoorbellApplication.pendingToken. onComplete does nothing, so after a
     * failure the token stays set.
     */
    class ClearStoredTokenListener : ResponseListener {
        override fun onResponse2(jsonObject: JSONObject) {
            DoorbellApplication.pendingToken = ""
        }

        override fun onComplete() {
        }
    }

    /**
     * Hands on the whole reply with 0, not the array alone, but only after getJSONArray has
     * confirmed that content is an array. A failure reports -1 with null.
     */
    class ContentArrayForwarder(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            // Throws JSONException when "content" is not an array
            val jsonArray = jsonObject.getJSONArray("content")
            // Reached only when the array check passed. Under ApiResponseCallback or
            // SecondApiResponseCallback that exception would be caught, and the resulting
            // onComplete sends onChange(-1, null).
            valueListener.onChange(0, jsonObject )
        }
    }

    /**
     * Behaves exactly like ContentArrayForwarder; getLast14DaysEvents uses this class.
     */
    class ContentArrayForwarderCopy(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            // Throws JSONException when "content" is not an array
            val jsonArray = jsonObject.getJSONArray("content")
            valueListener.onChange(0, jsonObject )
        }
    }

    /**
     * Success passes the content object itself, and failure reports -1 with null.
     */
    class ContentObjectForwarder(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            // getJSONObject throws JSONException when content is missing or is not an object, and
            // then onChange is not called from here.
            val contentObj = jsonObject.getJSONObject("content")
            valueListener.onChange(0, contentObj )
        }
    }

    /**
     * Passes the whole reply with 0 and leaves all parsing to the ValueListener; failure reports
     * -1 with null. Every forwarder from here through ResultForwarderPhi does exactly the same and
     * differs only in which request uses it.
     */
    class ResultForwarderAlpha(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderBeta(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderGamma(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderDelta(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderEpsilon(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderZeta(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderEta(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderTheta(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    /**
     * Receives the getUserDevices reply, which comes through RetryingServerResponseCallback rather
     * than the post path.
     */
    class ResultForwarderIota(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    /**
     * Shared by whatever endpoint the caller passes to fetchUrlForDevice, so the ValueListener
     * must know that endpoint's reply shape.
     */
    class ResultForwarderKappa(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderMu(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderNu(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderXi(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderOmicron(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderPi(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderRho(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderSigma(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderTau(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderUpsilon(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderPhi(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    /**
     * Hands the whole reply on with 0, so a refusal that reaches onResponse2 keeps its resultCode
     * and msg; failure reports -1 with null.
     */
    class ResultForwarderChi(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    /**
     * Ignores both outcomes; it serves requests whose caller supplies no listener, such as
     * updateRingVolume.
     */
    class NoOpResultListener : ResponseListener {
        override fun onComplete() { }
        override fun onResponse2(jsonObject: JSONObject) { }
    }

    /**
     * Identical to NoOpResultListener; both outcomes are dropped.
     */
    class NoOpResultListenerTwo : ResponseListener {
        override fun onComplete() { }
        override fun onResponse2(jsonObject: JSONObject) { }
    }

    /**
     * Used by updateWifiSettings; both outcomes are dropped.
     */
    class NoOpResultListenerOne : ResponseListener {
        override fun onComplete() { }
        override fun onResponse2(jsonObject: JSONObject) { }
    }

    /**
     * Calls the ValueListener only on success; a failure produces no call at all, so a caller must
     * not wait for one.
     */
    class ResultForwarderNoFailure(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() { }
        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    /**
     * OkHttp callback used by postSupport. It normally ends each exchange with one call:
     * onResponse2 for a reply with resultCode 0 and a content key, or for any parseable reply on a
     * listed path. Network errors, bodies that cannot be parsed and other refusals end in
     * onComplete.
     */
    class SecondApiResponseCallback(
        private val urlRef: AtomicReference<String?>,
        private val context: Context,
        private val listener: ResponseListener,
        private val serverApi: ServerApi,
        private val requestUrl: String
    ) : Callback {
        /**
         * OkHttp calls onFailure on connection errors, timeouts and cancellation. With no HTTP
         * status available, the log line records code 0.
         */
        override fun onFailure(call: Call, e: IOException) {
            DebugLog.logDebug("http response", urlRef.get() + "message:" + e.message)
            FileLogger.writeLog(
                context,
                FileLogger.formatLogLine(urlRef.get() ?: "", 0, e.message)
            )
            listener.onComplete()
        }

        override fun onResponse(call: Call, response: Response) {
            val responseBody = response.body!!
            // string() reads the whole body and can be called only once, so the text is kept here
            // for both logging and parsing.
            val responseString = responseBody.string()
            try {
                DebugLog.logDebug("http response", urlRef.get() + "->" + responseString)
                // A body that is not a JSON object throws JSONException here and ends in the catch
                // below.
                val json = JSONObject(responseString)
                // All three checks must hold: the key is present, its value is 0 and content
                // exists. {"resultCode":0} without content falls into the else branch.
                if (json.has("resultCode") && json.getInt("resultCode") == 0 && json.has("content")) {
                    listener.onResponse2(json)
                    // Runs after the listener, so a listener that throws JSONException skips the
                    // clock update.
                    serverApi.updateServerTime(response)
                } else {
                    // Matched by substring on the request url. Any url containing one of these
                    // paths passes the reply on whatever its resultCode, so a login reply with
                    // resultCode 1 still reaches onResponse2.
                    if (requestUrl.contains(ApiUrls.SERVER_LOGIN) ||
                        requestUrl.contains(ApiUrls.SERVER_REGISTER_V3) ||
                        requestUrl.contains(ApiUrls.SERVER_REGISTER_V4) ||
                        requestUrl.contains(ApiUrls.SERVER_MODIFY_PWD) ||
                        requestUrl.contains(ApiUrls.SERVER_MODIFY_PWD_V2) ||
                        requestUrl.contains(ApiUrls.APP_FEEDBACK) ||
                        requestUrl.contains(ApiUrls.ONLINE_HELP_REMOVE_RECORD) ||
                        requestUrl.contains(ApiUrls.SERVER_RESET_PASSWORD) ||
                        requestUrl.contains(ApiUrls.SERVER_RESET_PASSWORD_V2)) {
                        listener.onResponse2(json)
                    } else {
                        // Logs the HTTP status and the raw body before reporting failure.
                        FileLogger.writeLog(context, FileLogger.formatLogLine(urlRef.get() ?: "", response.code, responseString))
                        listener.onComplete()
                        // After onComplete, a resultCode of 10006 or 10010 also sends a
                        // TO_RELOGIN_ACTION broadcast for receivers elsewhere in the app.
                        if (json.has("resultCode") && (json.getInt("resultCode") == 10006 || json.getInt("resultCode") == 10010)) {
                            val intent = Intent()
                            context.sendBroadcast(intent.setAction("TO_RELOGIN_ACTION"))
                        }
                        return
                    }
                }
            } catch (e: JSONException) {
                // The result of comparing the stored apiHost with the reply's token header goes
                // only into the log line; it does not change the outcome.
                val isVendorResponse = DoorbellApplication.apiHost == response.header("token")
                FileLogger.writeLog(context, FileLogger.formatLogLine(urlRef.get() ?: "", response.code, "isAcmeResponse=$isVendorResponse|$responseString"))
                // Also reached when the listener's onResponse2 throws JSONException, so a
                // forwarder that rejects the content still ends as onComplete.
                listener.onComplete()
            }
        }
    }

    /**
     * Same logic as SecondApiResponseCallback; postAccount uses this class for login, register and
     * password requests.
     */
    class ApiResponseCallback(
        private val urlRef: AtomicReference<String?>,
        private val context: Context,
        private val listener: ResponseListener,
        private val serverApi: ServerApi,
        private val requestUrl: String
    ) : Callback {
        /**
         * Network failure, timeout or cancellation: logged with code 0, then reported as
         * onComplete.
         */
        override fun onFailure(call: Call, e: IOException) {
            DebugLog.logDebug("http response", urlRef.get() + "message:" + e.message)
            FileLogger.writeLog(
                context,
                FileLogger.formatLogLine(urlRef.get() ?: "", 0, e.message)
            )
            listener.onComplete()
        }

        override fun onResponse(call: Call, response: Response) {
            val responseBody = response.body!!
            // The body is read once and reused below.
            val responseString = responseBody.string()
            try {
                DebugLog.logDebug("http response", urlRef.get() + "->" + responseString)
                val json = JSONObject(responseString)
                // Success needs resultCode 0 and a content key; anything else goes to the path
                // check.
                if (json.has("resultCode") && json.getInt("resultCode") == 0 && json.has("content")) {
                    listener.onResponse2(json)
                    serverApi.updateServerTime(response)
                } else {
                    // A substring match on requestUrl, not urlRef, decides whether a refusal is
                    // passed on whole.
                    if (requestUrl.contains(ApiUrls.SERVER_LOGIN) ||
                        requestUrl.contains(ApiUrls.SERVER_REGISTER_V3) ||
                        requestUrl.contains(ApiUrls.SERVER_REGISTER_V4) ||
                        requestUrl.contains(ApiUrls.SERVER_MODIFY_PWD) ||
                        requestUrl.contains(ApiUrls.SERVER_MODIFY_PWD_V2) ||
                        requestUrl.contains(ApiUrls.APP_FEEDBACK) ||
                        requestUrl.contains(ApiUrls.ONLINE_HELP_REMOVE_RECORD) ||
                        requestUrl.contains(ApiUrls.SERVER_RESET_PASSWORD) ||
                        requestUrl.contains(ApiUrls.SERVER_RESET_PASSWORD_V2)) {
                        listener.onResponse2(json)
                    } else {
                        FileLogger.writeLog(context, FileLogger.formatLogLine(urlRef.get() ?: "", response.code, responseString))
                        listener.onComplete()
                        // The relogin broadcast follows onComplete only for these two codes.
                        if (json.has("resultCode") && (json.getInt("resultCode") == 10006 || json.getInt("resultCode") == 10010)) {
                            val intent = Intent()
                            context.sendBroadcast(intent.setAction("TO_RELOGIN_ACTION"))
                        }
                        return
                    }
                }
            } catch (e: JSONException) {
                // Bodies that cannot be parsed are logged with the token header comparison, then
                // reported as onComplete.
                val isVendorResponse = DoorbellApplication.apiHost == response.header("token")
                FileLogger.writeLog(context, FileLogger.formatLogLine(urlRef.get() ?: "", response.code, "isAcmeResponse=$isVendorResponse|$responseString"))
                listener.onComplete()
            }
        }
    }
}

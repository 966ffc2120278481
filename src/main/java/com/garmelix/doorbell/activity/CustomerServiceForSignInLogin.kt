/*
 * Runs a support chat screen that can be used before sign-in: it loads message history from the
 * server, sends text and image messages, and reports which support replies the user has seen.
 * History and sent messages come back through ValueListener callbacks, are filtered and appended
 * to the shared messages list, and are then shown by notifying the adapter on the UI thread.
 * Images go from the camera or the gallery, through onActivityResult, to an upload on a worker
 * thread, and are then sent as an img[url] text message. Temporary storage credentials are either
 * reused from preferences or fetched again, and are published into ApiUrls fields. Read receipts
 * are sent for the newest messages after the first load and for the range the user scrolls back
 * over.
 */
package com.garmelix.doorbell.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import account.AccountManager
import adapter.MessagesAdapter
import app.api.ServerApi
import app.api.ValueListener
import app.util.ApiUrls
import app.util.AppUtils
import app.util.DebugLog
import app.util.ImageUploader
import app.util.MediaFileUtils
import app.util.PreferenceUtils

import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.bean.BeforeLoginMessage
import com.garmelix.doorbell.bean.HistoricalMsg
import com.garmelix.doorbell.widget.ColorSpaceDecoration
import com.garmelix.doorbell.widget.ToastUtils

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.TimeZone

import kotlin.concurrent.thread


import org.json.JSONException
import org.json.JSONObject

/**
 * Chat activity: onCreate sets the layout and then calls initViews, which wires every listener,
 * starts the history request and fetches credentials.
 */
class CustomerServiceForSignInLogin : AppCompatActivity() {
    private lateinit var mLinearLayoutManager: LinearLayoutManager
    lateinit var messagesAdapter: MessagesAdapter

    // Views of activity_customer_service_for_sl
    private val send_image: View get() = findViewById(com.dravivia.garmelix.R.id.send_image)
    /**
     * Each view getter calls findViewById on every access, so these are only valid after
     * setContentView in onCreate; this one is the image-source panel that is shown and hidden.
     */
    private val send_image_views: View get() = findViewById(com.dravivia.garmelix.R.id.send_image_views)
    private val select_video_views: View get() = findViewById(com.dravivia.garmelix.R.id.select_video_views)
    private val cancel: View get() = findViewById(com.dravivia.garmelix.R.id.cancel)
    private val take_picture_img: View get() = findViewById(com.dravivia.garmelix.R.id.take_picture_img)
    private val select_picture_img: View get() = findViewById(com.dravivia.garmelix.R.id.select_picture_img)
    private val recycle_view: RecyclerView get() = findViewById(com.dravivia.garmelix.R.id.recycle_view)
    private val send: View get() = findViewById(com.dravivia.garmelix.R.id.send)
    private val edit_text: EditText get() = findViewById(com.dravivia.garmelix.R.id.edit_text)
    private val btn_left: View get() = findViewById(com.dravivia.garmelix.R.id.btn_left)
    private val btn_right: View get() = findViewById(com.dravivia.garmelix.R.id.btn_right)
    private val activity_title: TextView get() = findViewById(com.dravivia.garmelix.R.id.activity_title)

    // Fields
    lateinit var endlessRecyclerOnScrollListenerEvaluation: EndlessRecyclerOnScrollListener
    /**
     * Set by launchCamera and read when the camera result arrives with request code 1;
     * onActivityResult checks isInitialized because the result can arrive before any capture was
     * started.
     */
    lateinit var mTempPhotoPath: String
    /**
     * Content or file Uri that the camera writes into; it is also handed to ImageUploader for
     * camera uploads.
     */
    lateinit var imageUri: Uri
    val imageUploading: Boolean = false
    val isImageUploading get() = imageUploading
    /**
     * Makes the first-load read receipt in the history callback run only once.
     */
    var initialLoadDone: Boolean = false
    /**
     * Backing list shared with MessagesAdapter; history and send callbacks append to it, and
     * markMessagesRead indexes into it by adapter position.
     */
    val messages: ArrayList<BeforeLoginMessage> = ArrayList()
    /**
     * Produces the eight-digit year-month-day folder that prefixes each uploaded image key.
     */
    val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)

    // =========================================================
    // OSS / STS credentials
    // =========================================================

    private fun fetchOssCredentials() {
        // Describes the chat image bucket; deviceSn, endpoint and ossFromId together also form the
        // preference key for the cached credentials.
        val historicalMsg = HistoricalMsg().apply {
            bucket = ApiUrls.ossBucket
            this.ossFromId = 9
            endpoint = ApiUrls.ossEndpoint
            deviceSn = "online"
        }

        // Picks between fetching new credentials and reusing the cached set, using the decision
        // made by ToastUtils.needsStsRefresh.
        if (ToastUtils.needsStsRefresh(historicalMsg, this)) {
            ServerApi.getInstance().getGuestStsToken(
                this, historicalMsg.bucket, historicalMsg.endpoint, "" + historicalMsg.ossFromId,
                object : ValueListener {
                    // Type 0 is the success case; any other type leaves the ApiUrls credential
                    // fields as they were.
                    override fun onChange(type: Int, `object`: Any?) {
                        if (type == 0) {
                            try {
                                // A null result makes the !! throw, and a missing "content" makes
                                // getJSONObject throw; the catch below swallows both, so nothing
                                // is cached or published.
                                val content = (`object` as JSONObject?)!!.getJSONObject("content")
                                if (content != null) {
                                    // Missing fields become empty strings instead of failing the
                                    // whole parse.
                                    val accessKeyId = if (content.has("AccessKeyId")) content["AccessKeyId"].toString() else ""
                                    val accessKeySecret = if (content.has("AccessKeySecret")) content["AccessKeySecret"].toString() else ""
                                    val expirationStr = if (content.has("Expiration")) content["Expiration"].toString() else ""
                                    val securityToken = if (content.has("SecurityToken")) content["SecurityToken"].toString() else ""

                                    // The ISO UTC expiry string is turned into milliseconds before
                                    // caching, so the stored JSON holds a number rather than the
                                    // server's text.
                                    val expirationMillis = ToastUtils.parseDateToMillis(
                                        expirationStr, "yyyy-MM-dd'T'HH:mm:ss'Z'"
                                    )
                                    val stsJSON = JSONObject()
                                    stsJSON.put("AccessKeyId", accessKeyId)
                                    stsJSON.put("AccessKeySecret", accessKeySecret)
                                    stsJSON.put("Expiration", expirationMillis)
                                    stsJSON.put("SecurityToken", securityToken)
                                    // The cache key is the plain concatenation, for example
                                    // "online" + endpoint + "9", and it must match the key read
                                    // back in the else branch below.
                                    PreferenceUtils.putString(
                                        this@CustomerServiceForSignInLogin,
                                        historicalMsg.deviceSn + historicalMsg.endpoint + historicalMsg.ossFromId,
                                        stsJSON.toString()
                                    )

                                    // Published to the shared ApiUrls fields so that other code
                                    // reading them gets the fresh values.
                                    ApiUrls.chatAccessKeyId = accessKeyId
                                    ApiUrls.chatAccessKeySecret = accessKeySecret
                                    ApiUrls.chatSecurityToken = securityToken
                                }
                            } catch (ignored: Exception) {}
                        }
                    }
                }
            )
        } else {
            // Same key composition as the writer in the fetch callback; if either one changes, the
            // cache no longer matches.
            val key = historicalMsg.deviceSn + historicalMsg.endpoint + historicalMsg.ossFromId
            val cachedJson = PreferenceUtils.getString(this, key, "")
            try {
                // An empty or absent cache makes the JSONObject constructor throw JSONException,
                // which is caught, leaving the ApiUrls fields untouched.
                val credentials = JSONObject(cachedJson)
                val accessKeyId = if (credentials.has("AccessKeyId")) credentials.getString("AccessKeyId") else ""
                val accessKeySecret = if (credentials.has("AccessKeySecret")) credentials.getString("AccessKeySecret") else ""
                val securityToken = if (credentials.has("SecurityToken")) credentials.getString("SecurityToken") else ""

                ApiUrls.chatAccessKeyId = accessKeyId
                ApiUrls.chatAccessKeySecret = accessKeySecret
                ApiUrls.chatSecurityToken = securityToken
            } catch (ignored: JSONException) {}
        }
    }

    // =========================================================
    // View initialization
    // =========================================================

    private fun initViews() {
        // Makes sure the media directory exists before any capture or upload uses it.
        val dir = File(ApiUrls.mediaDir)
        if (!dir.isDirectory) dir.mkdirs()

        // Send image toggle
        send_image.setOnClickListener {
            // Toggles the image-source panel and hides the soft keyboard so the panel is not
            // covered.
            if (send_image_views.visibility == View.GONE) {
                send_image_views.visibility = View.VISIBLE
            } else {
                send_image_views.visibility = View.GONE
            }
            ToastUtils.hideKeyboardForActivity(this)
        }
        // The video option is hidden on this screen; only pictures can be sent.
        select_video_views.visibility = View.GONE
        cancel.setOnClickListener {
            if (send_image_views.visibility == View.VISIBLE) {
                send_image_views.visibility = View.GONE
            }
        }
        // The camera needs CAMERA plus READ_MEDIA_IMAGES on API 33 and later, or storage
        // read/write plus CAMERA on older versions; when any of them is missing, the permissions
        // are requested with code 1 and the camera is not started by this click.
        take_picture_img.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(
                        this, Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                        this, Manifest.permission.READ_MEDIA_IMAGES
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    launchCamera()
                } else {
                    val permissions = arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_MEDIA_IMAGES
                    )
                    ActivityCompat.requestPermissions(this, permissions, 1)
                }
            } else if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    this, Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                launchCamera()
            } else {
                val permissions = arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )
                ActivityCompat.requestPermissions(this, permissions, 1)
            }
        }

        // The gallery needs READ_MEDIA_IMAGES on API 33 and later (requested with code 4) or
        // storage read/write on older versions (requested with code 2); once granted, the picker
        // opens directly.
        select_picture_img.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(
                        this, Manifest.permission.READ_MEDIA_IMAGES
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    val permissions = arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
                    ActivityCompat.requestPermissions(this, permissions, 4)
                } else {
                    pickImageFromGallery()
                }
            } else if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                pickImageFromGallery()
            } else {
                val permissions = arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                ActivityCompat.requestPermissions(this, permissions, 2)
            }
        }

        // RecyclerView setup
        messagesAdapter = MessagesAdapter(messages, this)
        // The list is built with the adapter over the shared messages list, a vertical layout
        // manager, 15-unit spacing and the scroll listener that drives read receipts.
        mLinearLayoutManager = LinearLayoutManager(this)
        endlessRecyclerOnScrollListenerEvaluation = EndlessRecyclerOnScrollListener()
        // The item count changes often, but the RecyclerView's own size does not depend on its
        // content, so it does not need a layout pass for each change.
        recycle_view.setHasFixedSize(true)
        recycle_view.layoutManager = mLinearLayoutManager
        recycle_view.addItemDecoration(
            ColorSpaceDecoration(this, com.dravivia.garmelix.R.color.trans_color, 15)
        )
        recycle_view.adapter = messagesAdapter
        // The listener reports the messages the user scrolls back over as read; see
        // EndlessRecyclerOnScrollListener.
        recycle_view.addOnScrollListener(endlessRecyclerOnScrollListenerEvaluation)

        // Send button
        send.setOnClickListener {
            // Whitespace-only input such as "   " trims to empty and is ignored, so no request is
            // made.
            val message = edit_text.text.toString()
            if (TextUtils.isEmpty(message) || message.trim().isEmpty()) {
                return@setOnClickListener
            }
            sendTextMessage(message)
            // The field is cleared right away, before the server answers; the message appears in
            // the list only after the server echoes it back.
            edit_text.setText("")
        }

        // Load message history via API
        ServerApi.getInstance().getSupportChatList(this, "0", object : ValueListener {
            // Loads history with the "0" argument; each valid item is appended to messages, and
            // the UI refresh runs only if parsing finishes without an exception.
            override fun onChange(type: Int, `object`: Any?) {
                if (type == 0) {
                    try {
                        val result = `object` as JSONObject
                        // An absent or empty content array adds nothing, but the UI refresh below
                        // still runs.
                        if (result.has("content") && result.getJSONArray("content").length() > 0) {
                            val contentArr = result.getJSONArray("content")
                            for (i in 0 until contentArr.length()) {
                                val beforeLoginMsg = BeforeLoginMessage()
                                val msgInfo = contentArr.getJSONObject(i)
                                if (msgInfo != null) {
                                    // getLong, getString and getInt throw on missing fields; the
                                    // outer catch then stops the loop, keeps the messages already
                                    // added and skips the UI refresh.
                                    beforeLoginMsg.msgID = msgInfo.getLong("msg_id")
                                    beforeLoginMsg.appID = msgInfo.getString("app_id")
                                    var ctime = msgInfo.getString("ctime")
                                    try {
                                        // Parses ctime as UTC and reformats it with
                                        // AccountManager's formatter; if parsing fails, the raw
                                        // server string is kept as the send time.
                                        AccountManager.parser().timeZone = TimeZone.getTimeZone("UTC")
                                        val utcZoneDate = AccountManager.parser().parse(ctime)
                                        ctime = AccountManager.formatter().format(utcZoneDate)
                                    } catch (ignored: Exception) {}
                                    beforeLoginMsg.sendTime = ctime

                                    beforeLoginMsg.role = msgInfo.getInt("role")
                                    beforeLoginMsg.isRead = msgInfo.getInt("is_read")
                                    // The message text comes from content.txt; items without it
                                    // keep an empty msgContent and are dropped by the filter
                                    // below.
                                    if (msgInfo.has("content") && msgInfo.getJSONObject("content") != null) {
                                        beforeLoginMsg.msgContent = msgInfo.getJSONObject("content").getString("txt")
                                    }
                                }
                                // Only items with a positive id and non-empty text are shown, so
                                // placeholder or non-text entries are skipped.
                                if (beforeLoginMsg.msgID > 0L && !TextUtils.isEmpty(beforeLoginMsg.msgContent)) {
                                    messages.add(beforeLoginMsg)
                                }
                            }
                        }
                        // Adapter notification and scrolling are posted to the main thread,
                        // because views may only be changed there.
                        runOnUiThread {
                            messagesAdapter.notifyDataSetChanged()
                            recycle_view.scrollToPosition(messages.size - 1)
                            // On the first successful load only, the newest messages are reported
                            // as read through scrollToLatest.
                            if (!initialLoadDone) {
                                scrollToLatest()
                                initialLoadDone = true
                            }
                        }
                    } catch (e: Exception) {
                        DebugLog.logDebug("before login", e.message)
                    }
                }
            }
        })

        // The credential lookup is started after the history request has been issued.
        fetchOssCredentials()
    }

    /**
     * Opens the system image picker on the external images collection; request code 2 routes the
     * result to the gallery branch of onActivityResult.
     */
    private fun pickImageFromGallery() {
        val intent = Intent(Intent.ACTION_PICK, null)
        intent.setDataAndNormalize(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, 2)
    }

    /**
     * Public entry point that sends text through the same server path as the send button.
     */
    fun postSendMessage(message: String) = sendTextMessage(message)

    /**
     * Sends the text and appends it to the list only when the server reply contains the stored
     * message with a positive msg_id and text; empty or null input sends nothing.
     */
    private fun sendTextMessage(`in`: String?) {
        if (!TextUtils.isEmpty(`in`)) {
            val message = `in`
            ServerApi.getInstance().sendChatText(this, message, object : ValueListener {
                override fun onChange(type: Int, `object`: Any?) {
                    if (type == 0) {
                        try {
                            val result = `object` as JSONObject
                            if (result.has("content") &&
                                result.getJSONObject("content") != null
                            ) {
                                val msgInfo = result.getJSONObject("content")
                                val beforeLoginMsg = BeforeLoginMessage()
                                // A sent message is tagged with the app's apkUuid and marked read
                                // locally, because it is the user's own message.
                                beforeLoginMsg.appID = DoorbellApplication.apkUuid
                                var ctime = msgInfo.getString("ctime")
                                try {
                                    AccountManager.parser().timeZone = TimeZone.getTimeZone("UTC")
                                    val utcZoneDate = AccountManager.parser().parse(ctime)
                                    ctime = AccountManager.formatter().format(utcZoneDate)
                                } catch (ignored: Exception) {}
                                beforeLoginMsg.sendTime = ctime

                                beforeLoginMsg.role = msgInfo.getInt("role")
                                beforeLoginMsg.isRead = 1
                                if (msgInfo.has("content") && msgInfo.getJSONObject("content") != null) {
                                    beforeLoginMsg.msgContent = msgInfo.getJSONObject("content").getString("txt")
                                    // Here msg_id is read from the nested content object, unlike
                                    // history items, where it sits on the top-level item.
                                    beforeLoginMsg.msgID = msgInfo.getJSONObject("content").getLong("msg_id")
                                }
                                // The same filter as the history load, so a reply without an id or
                                // text leaves the list unchanged.
                                if (beforeLoginMsg.msgID > 0L && !TextUtils.isEmpty(beforeLoginMsg.msgContent)) {
                                    messages.add(beforeLoginMsg)
                                    runOnUiThread {
                                        messagesAdapter.notifyDataSetChanged()
                                        recycle_view.scrollToPosition(messages.size - 1)
                                    }
                                }
                            }
                        } catch (ignored: Exception) {}
                    }
                }
            })
        }
    }

    // =========================================================
    // Camera
    // =========================================================

    private fun launchCamera() {
        // The capture file is named after the current time in milliseconds, for example
        // 12345.jpeg, which gives upload suffix extraction a dot to work from.
        val fileName = System.currentTimeMillis().toString() + ".jpeg"
        val sdkInt = Build.VERSION.SDK_INT
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // On Android 10 and later, the photo is a MediaStore row under DCIM/Doorbell and its path
        // is resolved from the inserted Uri; on older versions, it is a plain file in captureDir
        // exposed through MediaFileUtils.getFileUri.
        if (sdkInt >= Build.VERSION_CODES.Q) {
            val values = ContentValues()
            values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "DOORBELL_PICTURE")
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg")
            values.put(MediaStore.Images.Media.TITLE, fileName)
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Doorbell")
            // If the insert returns null, the !! throws and the camera is not launched.
            imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
            mTempPhotoPath = MediaFileUtils.getPathFromUri(this, imageUri)
        } else {
            val dir = File(ApiUrls.captureDir)
            if (!dir.exists()) dir.mkdirs()
            val photoFile = File(dir, fileName)
            mTempPhotoPath = photoFile.absolutePath
            imageUri = MediaFileUtils.getFileUri(this, photoFile)
        }
        // EXTRA_OUTPUT makes the camera write the full-size image to imageUri; request code 1
        // routes the result to the camera branch of onActivityResult.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(intent, 1)
    }

    // =========================================================
    // Read receipt logic
    // =========================================================

    private fun scrollToLatest() {
        // Reports up to the last ten messages as read: with 25 messages the range is 15..24, and
        // with 4 messages it is 0..3.
        if (messages == null || messages!!.isEmpty()) return
        val lastIndex = messages!!.size - 1
        val start = if (messages!!.size > 10) messages!!.size - 10 else 0
        markMessagesRead(start, lastIndex)
    }

    /**
     * Scans the inclusive index range start..end, collects support replies that are still unread,
     * and sends their ids in one request as JSON such as {"msg_id":[5,9]}.
     */
    fun markMessagesRead(start: Int, end: Int) {
        if (messages == null || messages!!.size <= 0 ||
            messages!!.size < end || messages!!.isEmpty()
        ) return

        val unreadMessages = ArrayList<BeforeLoginMessage>()
        val jsonIDs = StringBuilder("{\"msg_id\":[")
        var isFirst = true

        run {
            var i = start
            while (i <= end) {
                // Only role 1 messages with isRead 0 are reported; the user's own messages and
                // messages already read are skipped.
                if (messages!![i].isRead == 0 && messages!![i].role == 1) {
                    unreadMessages.add(messages!![i])
                    if (isFirst) {
                        jsonIDs.append(messages!![i].msgID)
                        isFirst = false
                    } else {
                        jsonIDs.append(",").append(messages!![i].msgID)
                    }
                }
                i++
            }
        }

        jsonIDs.append("]}")
        // When nothing in the range is unread, no request is sent.
        if (unreadMessages.size > 0) {
            ServerApi.getInstance().markMessageRead(
                this, jsonIDs.toString(), object : ValueListener {
                    override fun onChange(type: Int, `object`: Any?) {
                        if (type == 0) {
                            // The local flags change only after the server confirms; the adapter
                            // is not refreshed here, so the list is not redrawn by this callback.
                            for (readMessage in unreadMessages) {
                                readMessage.isRead = 1
                            }
                        }
                    }
                }
            )
        }
    }

    // =========================================================
    // Font scale override
    // =========================================================

    override fun attachBaseContext(newBase: Context) {
        // Above API 24, the font scale is pinned to 1.0 by attaching a configuration context, so
        // system font size does not change the chat layout.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            val config = newBase.resources.configuration
            config.fontScale = 1.0f
            super.attachBaseContext(newBase.createConfigurationContext(config))
        } else {
            super.attachBaseContext(newBase)
        }
    }

    /**
     * On API 24 and below, the same pinning is done on each resources lookup by updating the
     * configuration in place.
     */
    override fun getResources(): Resources? {
        val res = super.getResources()
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            val config = res.configuration
            config.fontScale = 1.0f
            res.updateConfiguration(config, res.displayMetrics)
        }
        return res
    }

    // =========================================================
    // Inner class — EndlessRecyclerOnScrollListener
    // =========================================================

    inner class EndlessRecyclerOnScrollListener : RecyclerView.OnScrollListener() {
        private var enabled = true
        /**
         * Set by onScrolled to show whether the most recent scroll step moved toward earlier
         * messages.
         */
        private var scrolledUp = false
        /**
         * The last visible position at the moment a drag starts; it is the upper end of the range
         * reported when the scroll settles.
         */
        private var slideStartPosition = 0

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            DebugLog.logDebug("onScrollStateChanged", "onScrollStateChanged=$newState")
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // The result of this call is discarded; only the calls below use positions.
                layoutManager!!.findFirstCompletelyVisibleItemPosition()
                if (scrolledUp) { // scroll to up position
                    val fistVisiblePos = layoutManager.findFirstVisibleItemPosition()
                    val lastVisiblePos = layoutManager.findLastVisibleItemPosition()
                    DebugLog.logDebug(
                        "onScrollStateChanged",
                        "slidingStartLastVisiblePos=$slideStartPosition,fistVisiblePos=$fistVisiblePos" +
                            ",lastVisiblePos=$lastVisiblePos"
                    )
                    // When a drag that started with position 30 as the last one visible settles
                    // with position 22 as the first one visible, the range 22..30 is reported;
                    // scrolling down or not moving reports nothing.
                    if (slideStartPosition - fistVisiblePos > 0) {
                        DebugLog.logDebug(
                            "before login",
                            "上报未读消息fistVisiblePos=$fistVisiblePos" +
                                "__lastVisiblePos=$lastVisiblePos"
                        )
                        markMessagesRead(fistVisiblePos, slideStartPosition)
                    }
                }
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // Remembers where the drag began, so the range the user passed over can be worked
                // out when the scroll becomes idle.
                slideStartPosition = layoutManager!!.findLastVisibleItemPosition()
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Negative dy means the content moved toward earlier items; only the direction of the
            // last step before idle counts.
            scrolledUp = dy < 0
        }
    }

    // =========================================================
    // onActivityResult
    // =========================================================

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The camera result is checked by resultCode and by whether the file exists; a
        // cancelled capture still leaves an empty MediaStore entry on Android 10 and later.
        if (requestCode == 1) {
            // Without a pending capture path there is nothing to upload.
            if (!this::mTempPhotoPath.isInitialized) return
            DebugLog.logDebug(">><<<", mTempPhotoPath)
            val f = File(mTempPhotoPath)
            // A cancelled capture fails the RESULT_OK check; the file check also rejects a path
            // that was never written.
            if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(mTempPhotoPath) && f.exists()) {
                send_image_views.visibility = View.GONE

                // Upload and send run on a worker thread so the network upload does not block the
                // UI thread.
                thread {
                    val photo_str = File(mTempPhotoPath).name
                    // The suffix starts at the first dot of the file name, so 12345.jpeg gives
                    // ".jpeg", which is then lowercased.
                    val suffix_str = photo_str.substring(photo_str.indexOf("."))
                    val suffix = suffix_str.lowercase(Locale.US)

                    val rand = Random()
                    val user = AppUtils.md5(DoorbellApplication.loginUsername)

                    var dataStr = dateFormat.format(Date())
                    // The object key is day/md5(user)_(millis plus a random 0..9999).suffix; the
                    // random offset spreads keys created in the same millisecond.
                    dataStr += "/" + user + "_" + (System.currentTimeMillis() + rand.nextInt(10000)) + "" + suffix

                    val uploader = ImageUploader(this@CustomerServiceForSignInLogin, imageUri)
                    // upload runs on this worker thread and the URL is built afterwards, so the
                    // message is sent only after upload returns; a failed upload throws and sends
                    // nothing.
                    try {
                        // The upload runs on this worker thread, and any exception ends the thread
                        // without sending a message.
                        uploader.uploadFile(mTempPhotoPath, dataStr)
                    } catch (e: Exception) {
                        return@thread
                    }
                    // The public URL is built from the same key that the upload used.
                    val imageUrl = "https://chat-images.example/$dataStr"

                    // Images travel as text in the img[url] form, so the same send path and
                    // history parsing carry them.
                    dataStr = "img[$imageUrl]"
                    if (!imageUploading) {
                        Thread.sleep(20)
                        // sendTextMessage is called from the worker thread; its list and view
                        // updates go through runOnUiThread.
                        sendTextMessage(dataStr)
                    }
                }
            }
        } else if (requestCode == 2) {
            // Gallery result: a missing Intent or Uri means the user backed out, so nothing
            // happens.
            var uri: Uri? = null
            if (data != null) uri = data.data
            DebugLog.logDebug(">><<<", uri.toString())
            if (uri == null) return

            // Images whose file path cannot be resolved are silently ignored.
            val imagePath: String = MediaFileUtils.getPathFromUri(this, uri)
            if (!TextUtils.isEmpty(imagePath)) {
                DebugLog.logDebug(">><<<", imagePath)
                send_image_views.visibility = View.GONE
                thread {
                    val extension = File(imagePath).name
                    // A file name without a dot gives an empty extension, so the key ends straight
                    // after the number.
                    val subExtension = if (extension.contains(".")) extension.substring(extension.indexOf(".")) else ""
                    val ext = subExtension.lowercase(Locale.US)
                    val rand = Random()
                    val user = AppUtils.md5(DoorbellApplication.loginUsername)
                    // The key has the same layout as a camera upload: day folder, hashed user, and
                    // time plus random offset.
                    val uniqueString = dateFormat.format(Date()) + "/" + user + "_" +
                        (System.currentTimeMillis() + rand.nextInt(10000)) + ext

                    // The picked content Uri, not imageUri, is given to the uploader, because this
                    // image did not come from the camera.
                    val uploader = ImageUploader(this@CustomerServiceForSignInLogin, uri)
                    try {
                        uploader.uploadFile(imagePath, uniqueString)
                    } catch (e: Exception) {
                        return@thread
                    }

                    val imageUrl = "https://chat-images.example/$uniqueString"
                    val messageContent = "img[$imageUrl]"

                    if (!imageUploading) {
                        Thread.sleep(20)
                        sendTextMessage(messageContent)
                    }
                }
            }
        }
    }

    // =========================================================
    // onBackPressed + onCreate
    // =========================================================

    override fun onBackPressed() {
        // Back closes the chat screen directly.
        finish()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A light status bar needs dark icons to stay readable on the light title bar.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(com.dravivia.garmelix.R.layout.activity_customer_service_for_sl)

        btn_left.setOnClickListener { finish() }
        btn_right.visibility = View.INVISIBLE
        activity_title.text = getString(com.dravivia.garmelix.R.string.customer_service)

        // initViews must run after setContentView, because every view getter calls findViewById.
        initViews()
    }
}

/*
 * Runs the online feedback chat screen. It shows a scrolling list of messages, sends typed text
 * and uploaded pictures, and marks messages read as they come into view. A presenter loads and
 * sends messages and reports back through dialogueListener. Its callbacks move to the UI thread
 * and merge into the talks list, which the adapter also displays. Storage credentials are fetched
 * from the server or read back from preferences into ApiUrls. A picture from the camera or picker
 * is uploaded on a worker thread, which then waits for the help connection before sending an
 * img[...] message until onDestroy raises isMarkedDestroyed.
 */
package com.garmelix.onlinehelp.views

import android.Manifest
import android.content.ContentValues
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.Toast
import app.customerservice.adapter.TalkAdapter
import app.api.ServerApi
import app.api.ValueListener
import app.util.ApiUrls
import app.util.AppUtils
import app.util.BaseActivity
import app.util.DebugLog
import app.util.ImageUploader
import app.util.MediaFileUtils
import app.util.PreferenceUtils
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.R
import com.garmelix.doorbell.bean.HistoricalMsg
import com.garmelix.doorbell.widget.ListDivider
import com.garmelix.doorbell.widget.ProgressDialogs
import com.garmelix.doorbell.activity.CustomerServiceADDetailActivity
import com.garmelix.doorbell.widget.ToastUtils
import com.garmelix.onlinehelp.bean.Question
import com.garmelix.onlinehelp.bean.Talk
import com.garmelix.onlinehelp.presenter.DialogueNewPresenter
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.Random
import kotlin.concurrent.thread
import org.json.JSONException
import org.json.JSONObject
import keyboard.SoftKeyboardListener

class FeedbackOnline : BaseActivity() {
    /**
     * Built in setupViews around the talks field itself. Every structural change to talks in this
     * class happens on the UI thread and is followed by updateTalks or a notify call.
     */
    private lateinit var talkAdapter: TalkAdapter

    private lateinit var keyboardListener: SoftKeyboardListener

    /**
     * Assigned in onCreate before setupViews and clearDialogueState, which both use it; reading it
     * earlier throws because it is lateinit.
     */
    private lateinit var dialoguePresenter: DialogueNewPresenter
    /**
     * Valid only after onCreate has assigned the presenter.
     */
    fun getDialoguePresenter(): DialogueNewPresenter = dialoguePresenter

    private lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Cleared by onTalksLoaded on every outcome: new rows, an empty list or null.
     */
    var isLoading = false
    /**
     * True while the last scroll step moved toward the start of the list (dy below zero); it is
     * updated on every onScrolled.
     */
    var scrollingUp = false
    lateinit var endlessRecyclerOnScrollListener: EndlessRecyclerOnScrollListener
    /**
     * Path of the picture being captured. It is set by launchCamera and kept in the saved state,
     * so a camera result can be handled after the activity was recreated.
     */
    lateinit var tempPhotoPath: String
    /**
     * Content or file Uri the camera writes to, later handed to ImageUploader; it is saved with
     * tempPhotoPath.
     */
    private var imageUri: Uri? = null
    /**
     * Read by the wait loops of the upload threads and set once, in onDestroy, to end them.
     */
    private var isMarkedDestroyed = false
    fun isMarkedDestroyed(): Boolean = isMarkedDestroyed
    /**
     * Its id comes from the stored login_user_id, or 0 when none is stored, before the presenter
     * is built with it.
     */
    private val question = Question()
    /**
     * The one list behind the chat view; loaded, received, sent and repealed messages are all
     * applied to it and then pushed to the adapter.
     */
    var talks = arrayListOf<Talk>()

    /**
     * Each callback wraps its work in runOnUiThread, so talks and the views are only touched on
     * the UI thread whatever thread the presenter calls from.
     */
    private val dialogueListener = object : DialogueNewPresenter.DialoguePresenterCallback {
        // Appends each loaded message that is not already present by Talk equality, so a repeated
        // load does not double rows. Example: talks holds A,B and the page is B,C; only C is
        // added, giving A,B,C, and the list scrolls to index 2.
        override fun onTalksLoaded(newTalks: List<Talk>?) {
            runOnUiThread {
                newTalks?.let {
                    if (newTalks.isNotEmpty()) {
                        isLoading = false
                        val size = newTalks.size
                        for (i in 0 until size) {
                            if (!talks.contains(newTalks[i])) {
                                talks.add(newTalks[i])
                            }
                        }
                        // The merged list is handed to the adapter, so the shown rows and talks
                        // stay the same list.
                        talkAdapter.updateTalks(talks)
                        findViewById<RecyclerView>(R.id.recycle_view).scrollToPosition(talks.size - 1)
                    } else {
                        if (isLoading) isLoading = false
                    }
                } ?: run {
                    if (isLoading) isLoading = false
                }
            }
        }

        // Shows only messages of type 2, the type set on the presenter in onCreate. A received
        // message is at once flagged read and reported, since the list jumps to it. The local
        // one-element list shadows the field and exists only as the argument to markTalksRead.
        override fun onTalkReceived(aTalk: Talk) {
            runOnUiThread {
                if (aTalk.getMsgType() == 2) {
                    talks.add(aTalk)
                    talkAdapter.updateTalks(talks)
                    findViewById<RecyclerView>(R.id.recycle_view).scrollToPosition(talks.size - 1)
                    aTalk.setIsRead(true)
                    val talks = ArrayList<Talk>()
                    talks.add(aTalk)
                    dialoguePresenter.markTalksRead(talks)
                }
            }
        }

        // Appends the echo of a sent type-2 message; unlike a received one it is not reported
        // read.
        override fun onTalkSent(aTalk: Talk) {
            runOnUiThread {
                if (aTalk.getMsgType() == 2) {
                    talks.add(aTalk)
                    talkAdapter.updateTalks(talks)
                    findViewById<RecyclerView>(R.id.recycle_view).scrollToPosition(talks.size - 1)
                }
            }
        }

        // Removes a withdrawn message only if the list holds an equal one; a null or unknown talk
        // changes nothing.
        override fun onTalkRepealed(aTalk: Talk?) {
            runOnUiThread {
                if (talks.contains(aTalk)) {
                    talks.remove(aTalk)
                    talkAdapter.updateTalks(talks)
                    findViewById<RecyclerView>(R.id.recycle_view).scrollToPosition(talks.size - 1)
                }
            }
        }
    }

    private var initialLoad = true

    /**
     * NOTE: Called by Android system when the Activity is first created.
     *
     * @param savedInstanceState The saved instance state.
     *
     */
    override  fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the capture path and Uri first, so a request-1 result delivered after
        // recreation still finds the file.
        savedInstanceState?.getString("temp_photo_path")?.let { tempPhotoPath = it }
        savedInstanceState?.getParcelable<Uri>("image_uri")?.let { imageUri = it }
        setContentView(com.dravivia.garmelix.R.layout.activity_online_feedback)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        // Stays true until onDestroy resets it.
        DoorbellApplication.isFeedbackOnlineActivityOnTopNow = true
        // clearDialogueState closes this dialog at the end of onCreate.
        ProgressDialogs.show(this@FeedbackOnline, com.dravivia.garmelix.R.string.loading)

        question.setQuestionId(PreferenceUtils.getInt(this@FeedbackOnline, "login_user_id", 0))
        dialoguePresenter = DialogueNewPresenter(question, this@FeedbackOnline, dialogueListener)
        // Matches the type-2 filter in onTalkReceived and onTalkSent.
        dialoguePresenter.setMsgType(2)
        dialoguePresenter.reportAppInfo()

        // Must run before the first load in clearDialogueState, because onTalksLoaded uses
        // talkAdapter, which setupViews creates.
        setupViews()

        clearDialogueState()

        fetchOssCredentials()
    }

    /**
     * Fills ApiUrls.chatAccessKeyId, chatAccessKeySecret and chatSecurityToken. When
     * needsOssTokenRefresh returns true, it asks the server for a token and caches the reply;
     * otherwise it loads the last cached reply. Both paths key the cache by device serial,
     * endpoint and source id joined as text, e.g. "online", then the endpoint text, then "9".
     */
    private fun fetchOssCredentials() {
        val historicalMsg = HistoricalMsg()
        historicalMsg.setBucket(ApiUrls.ossBucket)
        historicalMsg.setOssFromId(9)
        historicalMsg.setEndpoint(ApiUrls.ossEndpoint)
        historicalMsg.setDeviceSn("online")
        val hasNetwork: Boolean = ToastUtils.needsOssTokenRefresh(historicalMsg, this)
        if (hasNetwork) {
            val valueCallback: ValueListener = object : ValueListener {
                // Handles only code 0. Any other code, a missing content object or a parse error
                // is swallowed and leaves ApiUrls unchanged. A field absent from the reply becomes
                // an empty string.
                override fun onChange(code: Int, value: Any?) {
                    if (code == 0) {
                        try {
                            val response = value as JSONObject
                            val content = response.getJSONObject("content")
                            content?.let { credentials ->
                                var aKId: String = ""
                                if (credentials.has("AccessKeyId")) {
                                    aKId = credentials.get("AccessKeyId").toString()
                                }
                                var aKSecret: String = ""
                                if (credentials.has("AccessKeySecret")) {
                                    aKSecret = credentials.get("AccessKeySecret").toString()
                                }
                                var ossExpires: String = ""
                                if (credentials.has("Expiration")) {
                                    ossExpires = credentials.get("Expiration").toString()
                                }
                                var ossSecurityToken: String = ""
                                if (credentials.has("SecurityToken")) {
                                    ossSecurityToken = credentials.get("SecurityToken").toString()
                                }
                                // Stores the expiration as epoch milliseconds parsed with the
                                // pattern shown, not as the original text; the cached branch below
                                // does not read it back.
                                val ossExpiresTime: Long =
                                    ToastUtils.parseTimeMillis(ossExpires, "yyyy-MM-dd'T'HH:mm:ss'Z'")
                                val values = JSONObject()
                                values.put("AccessKeyId", aKId)
                                values.put("AccessKeySecret", aKSecret)
                                values.put("Expiration", ossExpiresTime)
                                values.put("SecurityToken", ossSecurityToken)
                                val credentialKey: String =
                                    historicalMsg.getDeviceSn() + historicalMsg.getEndpoint() + historicalMsg.getOssFromId()
                                PreferenceUtils.putString(
                                    this@FeedbackOnline,
                                    credentialKey,
                                    values.toString()
                                )
                                // Set only after the cache write, so the stored copy and the live
                                // values match.
                                ApiUrls.chatAccessKeyId = aKId
                                ApiUrls.chatAccessKeySecret = aKSecret
                                ApiUrls.chatSecurityToken = ossSecurityToken
                            }
                        } catch (_: Exception) {
                        }
                    }
                }
            }
            val hsServerApi: ServerApi = ServerApi.getInstance()
            // Sends the source id as text, here "9".
            hsServerApi.getStsToken(
                this, historicalMsg.getEndpoint(), historicalMsg.getOssFromId().toString() + "",
                valueCallback
            )
        } else {
            // Same key as the write above, so this reads what the last successful fetch stored.
            val credentialKey: String =
                historicalMsg.getDeviceSn() + historicalMsg.getEndpoint() + historicalMsg.getOssFromId()
            val ossConfigStr: String =
                PreferenceUtils.getString(this@FeedbackOnline, credentialKey, "")
            try {
                // If the stored text is not valid JSON, the exception is swallowed and ApiUrls
                // keeps its previous values.
                val ossConfigObj = JSONObject(ossConfigStr)
                val configAkId: String = if (ossConfigObj.has("AccessKeyId")) {
                    ossConfigObj.getString("AccessKeyId")
                } else {
                    ""
                }
                val configAkSecret: String = if (ossConfigObj.has("AccessKeySecret")) {
                    ossConfigObj.getString("AccessKeySecret")
                } else {
                    ""
                }
                val configSessionToken: String = if (ossConfigObj.has("SecurityToken")) {
                    ossConfigObj.getString("SecurityToken")
                } else {
                    ""
                }
                ApiUrls.chatAccessKeyId = configAkId
                ApiUrls.chatAccessKeySecret = configAkSecret
                ApiUrls.chatSecurityToken = configSessionToken
            } catch (e: JSONException) {
            }
        }
    }

    /**
     * Starts the first load of older messages and closes the loading dialog from onCreate as soon
     * as loadOlderTalks returns.
     */
    private fun clearDialogueState() {
        dialoguePresenter.loadOlderTalks()
        ProgressDialogs.dismiss()
    }

    /**
     * Wires the title bar, keyboard listener, send button, message list and picture menu. onCreate
     * calls it before any load starts, because the presenter callbacks use talkAdapter.
     */
    private fun setupViews() {
        val kmDirectory = File(ApiUrls.mediaDir)
        if (!kmDirectory.isDirectory) {
            kmDirectory.mkdirs()
        }
        findViewById<TextView>(R.id.activity_title).text =
            resources.getString(com.dravivia.garmelix.R.string.feedback_title)
        findViewById<ImageButton>(R.id.btn_right).visibility = View.INVISIBLE

        keyboardListener = SoftKeyboardListener(this@FeedbackOnline)
        keyboardListener.setOnKeyboardListener(object : SoftKeyboardListener.KeyboardCallback {
            override fun onKeyboardHidden(height: Int) {
                DebugLog.logInfo(">>>kb", "hide=$height")
            }

            // Scrolls the list to its last row when the keyboard opens, so the newest message
            // stays above it. The size check avoids scrolling to -1 on an empty list.
            override fun onKeyboardShown(height: Int) {
                DebugLog.logInfo(">>>kb", "show=$height")
                if (talks.size > 0)
                    findViewById<RecyclerView>(R.id.recycle_view)
                        .scrollToPosition(talks.size - 1)
            }
        }
        )

        // Back closes the screen; onDestroy then ends any upload still waiting to send.
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener {
            finish()
        }

        // Ignores blank or whitespace-only text. The field is cleared right after sendMessage, and
        // the message itself appears later through onTalkSent.
        findViewById<ImageButton>(R.id.send).setOnClickListener {
            val messageText = findViewById<EditText>(R.id.edit_text).text.toString()
            if (TextUtils.isEmpty(messageText)
                || messageText.trim().isEmpty()
            )
                return@setOnClickListener
            dialoguePresenter.sendMessage(messageText)
            findViewById<EditText>(R.id.edit_text).setText("")
        }
        // The adapter receives the talks field itself, and later updateTalks calls pass the same
        // list back.
        talkAdapter = TalkAdapter(
            talks, TalkAdapterListener(), TalkAdapter.defaultConfig()
        )
        endlessRecyclerOnScrollListener = EndlessRecyclerOnScrollListener()
        findViewById<RecyclerView>(R.id.recycle_view)
            .addOnScrollListener(endlessRecyclerOnScrollListener!!)
        linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycle_view).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.recycle_view).addItemDecoration(
            ListDivider(
                this,
                com.dravivia.garmelix.R.color.trans_color,
                15
            )
        )
        findViewById<RecyclerView>(R.id.recycle_view).adapter = talkAdapter
        findViewById<RelativeLayout>(R.id.select_video_views).visibility = View.GONE

        // The picture button opens the send-image menu and cancel closes it; both picture options
        // also close it before acting.
        findViewById<ImageButton>(R.id.send_image).setOnClickListener {
            if (findViewById<RelativeLayout>(R.id.send_image_views).visibility == View.GONE) {
                findViewById<RelativeLayout>(R.id.send_image_views).visibility = View.VISIBLE
            }
        }
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            if (findViewById<RelativeLayout>(R.id.send_image_views).visibility == View.VISIBLE) {
                findViewById<RelativeLayout>(R.id.send_image_views).visibility = View.GONE
            }
        }
        // From Android 13 (TIRAMISU) the camera needs CAMERA and READ_MEDIA_IMAGES; below that it
        // needs CAMERA plus read and write external storage. Both branches use request code 1,
        // which onRequestPermissionsResult turns into launchCamera once every permission is
        // granted.
        findViewById<ImageView>(R.id.take_picture_img).setOnClickListener {
            findViewById<RelativeLayout>(R.id.send_image_views).visibility = View.GONE
            val sdkInt = Build.VERSION.SDK_INT
            if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(
                        this@FeedbackOnline,
                        Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        this@FeedbackOnline,
                        Manifest.permission.READ_MEDIA_IMAGES
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    launchCamera()
                } else {
                    ActivityCompat.requestPermissions(
                        this@FeedbackOnline,
                        arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_MEDIA_IMAGES
                        ), 1
                    )
                }
            } else {
                if (ContextCompat.checkSelfPermission(
                        this@FeedbackOnline,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        this@FeedbackOnline,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        this@FeedbackOnline,
                        Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    launchCamera()
                } else {
                    ActivityCompat.requestPermissions(
                        this@FeedbackOnline,
                        arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ), 1
                    )
                }
            }
        }
        // The picker needs READ_MEDIA_IMAGES from Android 13, requested with code 4, or both
        // storage permissions below it, requested with code 2.
        findViewById<ImageView>(R.id.select_picture_img).setOnClickListener {
            findViewById<RelativeLayout>(R.id.send_image_views).visibility = View.GONE
            val sdkInt = Build.VERSION.SDK_INT
            if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(
                        this@FeedbackOnline,
                        Manifest.permission.READ_MEDIA_IMAGES
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    openImagePicker()
                } else {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.READ_MEDIA_IMAGES), 4
                    )
                }
            } else {
                if (ContextCompat.checkSelfPermission(
                        this@FeedbackOnline,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        this@FeedbackOnline,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    openImagePicker()
                } else {
                    ActivityCompat.requestPermissions(
                        this@FeedbackOnline,
                        arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ), 2
                    )
                }
            }
        }
    }

    /**
     * Names the file with the current time in milliseconds plus ".jpeg". From Android 10 (Q) the
     * camera writes into a new MediaStore entry under DCIM/Feedback, and tempPhotoPath is resolved
     * from that Uri. Below it, the file goes in ApiUrls.captureDir and its Uri comes from
     * MediaFileUtils. Either way imageUri and tempPhotoPath name the same picture, which
     * onActivityResult uploads for request 1.
     */
    private fun launchCamera() {
        val fileName = System.currentTimeMillis().toString() + ".jpeg"
        val sdkInt = Build.VERSION.SDK_INT

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        if (sdkInt >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DESCRIPTION, "FEEDBACK_PICTURE")
                put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpg")
                put(MediaStore.Images.Media.TITLE, fileName)
                put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Feedback")
            }

            imageUri = contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values
            )!!

            tempPhotoPath = MediaFileUtils.getPathFromUri(this@FeedbackOnline, imageUri!!)

        } else {
            val kmDirectoryPhoto = File(ApiUrls.captureDir)
            if (!kmDirectoryPhoto.exists()) {
                kmDirectoryPhoto.mkdirs()
            }

            val photoFile = File(kmDirectoryPhoto, fileName)
            // The uploader later reads this absolute path.
            tempPhotoPath = photoFile.absolutePath
            imageUri = MediaFileUtils.getFileUri(this@FeedbackOnline, photoFile)
        }

        // With EXTRA_OUTPUT set, the camera writes the full picture to imageUri instead of
        // returning a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(intent, 1)
    }

    /**
     * Opens the gallery for any image type; the chosen Uri comes back in onActivityResult under
     * request 2.
     */
    private fun openImagePicker() {
        val intent = Intent(Intent.ACTION_PICK, null)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intent, 2)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // resultCode is not checked; a cancelled capture is caught only because the file then does
        // not exist or is empty-named. tempPhotoPath is restored from the saved state when the
        // activity was recreated while the camera was in front.
        if (requestCode == 1) {
            DebugLog.logDebug(">><<<", tempPhotoPath)
            val file = File(tempPhotoPath)
            if (!TextUtils.isEmpty(tempPhotoPath) && file.exists()) {
                // Uploads and waits off the UI thread, so the sleeps and network calls do not
                // block the screen.
                thread {
                    var extName: String = File(tempPhotoPath).name
                    // Takes the extension including the dot, e.g. "1700000000000.JPEG" gives
                    // ".jpeg"; a name without a dot gives none.
                    extName = if (extName.contains(".")) extName.substring(extName.lastIndexOf(".")).lowercase(Locale.US) else ""
                    val random = Random()
                    val bucket = DoorbellApplication.loginUsername
                    val hashedLoginName: String = AppUtils.md5(bucket)
                    // Builds the upload key from the date as yyyyMMdd, a slash, the MD5 of the
                    // login name, an underscore, the current millis plus a random 0 to 9999 as
                    // decimal text, and the extension. Example: millis 1700000000000 and random
                    // 1234 end the key in _1700000001234.jpeg. The random part makes it less
                    // likely that two uploads in one millisecond share a key.
                    var bosKey: String = dateFormat.format(Date())
                    bosKey += "/"
                    bosKey += hashedLoginName
                    bosKey += "_"
                    bosKey += System.currentTimeMillis() + random.nextInt(10000)
                    bosKey += extName
                    // The uploader gets the capture Uri as well as the file path.
                    val imageUploader = ImageUploader(this@FeedbackOnline, imageUri!!)
                    try {
                        imageUploader.uploadFile(tempPhotoPath, bosKey)
                    } catch (e: Exception) {
                        return@thread
                    }
                    // The message URL is built from the key alone; a failed upload throws above and
                    // sends nothing.
                    val url = "https://chat-uploads.example/$bosKey"
                    val imgUrl = "img[$url]"

                    // Wait until the message can be sent or the screen is closed
                    while (!isMarkedDestroyed) {
                        // Polls every 20 ms and sends only while
                        // DoorbellApplication.isOnlineHelpConnected is set. It sends exactly once
                        // and stops, or stops without sending if the activity is destroyed first.
                        Thread.sleep(20)
                        if (DoorbellApplication.isOnlineHelpConnected && imgUrl.trim().isNotEmpty()) {
                            dialoguePresenter.sendMessage(imgUrl)
                            break
                        }
                    }
                }
            }
        } else if (requestCode == 2) {
            // A pick that returns no intent or no data ends here without uploading.
            val selectedImageUri: Uri? = if (intent != null) intent.data else null
            DebugLog.logDebug(">><<<", selectedImageUri.toString())
            if (selectedImageUri == null) return
            // Uploads only when a non-empty path is resolved; the rest mirrors request 1, using
            // the picked file and its Uri.
            val selectedImagePath = MediaFileUtils.getPathFromUri(this@FeedbackOnline, selectedImageUri)
            if (!TextUtils.isEmpty(selectedImagePath)) {
                DebugLog.logDebug(">><<<", selectedImagePath)
                thread {
                    var extName: String = File(selectedImagePath).name
                    extName = if (extName.contains(".")) extName.substring(extName.lastIndexOf(".")).lowercase(Locale.US) else ""
                    val random = Random()
                    val bucket = DoorbellApplication.loginUsername
                    val hashedLoginName: String = AppUtils.md5(bucket)
                    var bosKey: String = dateFormat.format(Date())
                    bosKey += "/"
                    bosKey += hashedLoginName
                    bosKey += "_"
                    bosKey += System.currentTimeMillis() + random.nextInt(10000)
                    bosKey += extName
                    val imageUploader = ImageUploader(this@FeedbackOnline, selectedImageUri)
                    try {
                        imageUploader.uploadFile(selectedImagePath, bosKey)
                    } catch (e: Exception) {
                        return@thread
                    }
                    val url = "https://chat-uploads.example/$bosKey"
                    val imgUrl = "img[$url]"

                    // Wait until the message can be sent or the screen is closed
                    while (!isMarkedDestroyed) {
                        Thread.sleep(20)
                        if (DoorbellApplication.isOnlineHelpConnected && imgUrl.trim().isNotEmpty()) {
                            dialoguePresenter.sendMessage(imgUrl)
                            break
                        }
                    }
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // tempPhotoPath is lateinit and unset until a capture starts, so it is saved only once
        // initialized; a null imageUri is stored as is.
        if (::tempPhotoPath.isInitialized) outState.putString("temp_photo_path", tempPhotoPath)
        outState.putParcelable("image_uri", imageUri)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any upload thread still waiting to send. The line after drops pending handler
        // posts from onResume, so they do not run against the destroyed views.
        isMarkedDestroyed = true
        DoorbellApplication.isFeedbackOnlineActivityOnTopNow = false
        if (dialoguePresenter != null) dialoguePresenter.release()

        handler.removeCallbacksAndMessages(null)

    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Request codes match those issued in setupViews: 1 for the camera, and 2 or 4 for the
        // picker below and from Android 13.
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                launchCamera()
            }
        } else if (requestCode == 2 || requestCode == 4) {
            openImagePicker()
        }
    }

    override fun onResume() {
        super.onResume()
        // Posted so it runs after onResume returns. Every visible row not yet read is flagged and
        // sent in one markTalksRead call; both positions are -1 when nothing is visible, which
        // skips the loop. Example: rows 3 to 7 visible with rows 5 and 6 unread sends a list of
        // two.
        handler.post {
            val layoutManager =
                findViewById<RecyclerView>(R.id.recycle_view).layoutManager as LinearLayoutManager
            val latestVisiblePosition = layoutManager.findLastVisibleItemPosition()
            var minIndex: Int = layoutManager.findFirstVisibleItemPosition()
            if (latestVisiblePosition > -1 && minIndex > -1) {
                val chatIDs: ArrayList<Int> = ArrayList()
                val unreadTalks: ArrayList<Talk> = ArrayList()
                for (i in minIndex..latestVisiblePosition) {
                    DebugLog.logDebug(
                        "onResume",
                        "mTalks[i].chatID=" +  talks[i].getChatID() + "_pos=" + i
                    )
                    chatIDs.add(talks[i].getChatID())
                    if (!talks[i].getIsRead()) {
                        talks[i].setIsRead(true)
                        unreadTalks.add(talks[i])
                    }
                }
                if (unreadTalks.size > 0) {
                    dialoguePresenter.markTalksRead(unreadTalks)
                }
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs the activity, the main thread, so posted
     * work runs on the UI thread; onResume posts to it and onDestroy clears it.
     */
    private val handler = Handler()

    /**
     * Row actions of the feedback list: links open in the detail page, the menu copies, deletes
     * from the list or starts selection, and a card code opens the exchange page.
     */
    inner class TalkAdapterListener : TalkAdapter.ItemActionListener {
        override fun onRedeemClicked(i: Int) {
        }

        override fun onTalkClicked(position: Int, ordersn: String) {
            // Outside selection mode a tap does nothing here; inside it, the row's selected flag
            // flips and only that row is redrawn.
            if (talkAdapter.selectionMode) {
                talks[position].setSelected(!talks[position].isSelected())
                talkAdapter.notifyItemChanged(position)
            }
        }

        override fun onLinkClicked(url: String) {
            // Passes the url to the detail page as the jump_url extra.
            val intent = Intent(this@FeedbackOnline, CustomerServiceADDetailActivity::class.java)
            intent.putExtra("jump_url", url)
            startActivity(intent)
        }

        // Action 1 removes the first Talk in the list equal to the given one and makes no
        // presenter call; action 2 only switches the adapter into selection mode.
        override fun onMenuActionSelected(talk: Talk, action: Int) {
            when (action) {
                0 -> {
                    val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("talk", talk.getContent()))
                    ToastUtils.showToastById(this@FeedbackOnline, R.string.copy_device_sn_success, Toast.LENGTH_SHORT)
                }
                1 -> {
                    talks.remove(talk)
                    talkAdapter.updateTalks(talks)
                }
                2 -> talkAdapter.selectionMode = true
            }
        }
    }

    /**
     * Marks rows read each time the scroll state changes and records the direction of each scroll
     * step; it starts no loading.
     */
    inner class EndlessRecyclerOnScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (talks.size > 0) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager

                var minIndex: Int = layoutManager.findFirstVisibleItemPosition()
                var maxIndex: Int = layoutManager.findLastVisibleItemPosition()

                val eventIDs: ArrayList<Int> = ArrayList()
                val unreadTalks: ArrayList<Talk> = ArrayList()
                for (i in minIndex..maxIndex) {
                    // Skips NO_POSITION (-1), which the layout manager returns when no row is
                    // visible. Example: visible rows 10 to 14 with only row 12 unread sends a list
                    // holding row 12.
                    if (i >= 0) {
                        eventIDs.add(talks[i].getChatID())
                        if (!talks[i].getIsRead()) {
                            talks[i].setIsRead(true)
                            unreadTalks.add(talks[i])
                        }
                    }
                }
                if (unreadTalks.size > 0) dialoguePresenter.markTalksRead(unreadTalks)
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            scrollingUp = dy < 0
        }
    }

    /**
     * Formats the date folder of each upload key; Locale.US keeps the digits ASCII whatever the
     * device language.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
    fun getDateFormat(): SimpleDateFormat = dateFormat
}

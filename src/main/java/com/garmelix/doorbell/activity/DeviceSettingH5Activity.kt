/*
 * Hosts a web-based device settings page for one doorbell and connects it to native Android
 * features. onCreate loads the page with session and device parameters and exposes JsBridge to its
 * script as "android", so the page can open native screens, copy text, save a QR code or start a
 * purchase. Image inputs on the page reach the chrome client's onShowFileChooser, which keeps the
 * WebView callback in filePathCallback, asks for storage permissions, then opens the camera or
 * gallery. onActivityResult returns the picked URIs through that callback, and onResume answers
 * null to any callback still pending. Share results arrive as an app-internal broadcast and are
 * shown in a dialog that then calls back into the page.
 */
package com.garmelix.doorbell.activity

import android.Manifest
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.view.KeyEvent
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.device.SoftKeyboardFixer
import app.util.ActivityStack
import app.util.ApiUrls
import app.util.AppUtils
import app.util.BaseActivity
import app.util.DebugLog
import app.util.MediaFileUtils
import app.util.PreferenceUtils
import app.util.QRCodeEncoder
import com.dravivia.garmelix.R
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.bean.Device
import com.garmelix.doorbell.pay.PurchaseOnlineActivity
import com.garmelix.doorbell.widget.ProgressDialogs
import com.garmelix.doorbell.widget.ToastUtils
import com.garmelix.onlinehelp.bean.CloudStorage
import java.io.File

class DeviceSettingH5Activity : BaseActivity() {
    /**
     * Looked up again on each access, so it can only be used after setContentView in onCreate.
     */
    private val web_view: WebView get() = findViewById(R.id.web_view)
    /**
     * Set by openCamera. onActivityResult only hands the capture to the page when this path is
     * non-empty.
     */
    lateinit var tempPhotoPath: String
    val context: Context = this

    lateinit var imageUri: Uri

    private var singleFileCallback: ValueCallback<Uri>? = null
    /**
     * Set when a permission grant has just launched the picker, so the onResume that follows the
     * permission dialog does not cancel the callback the picker still needs.
     */
    private var pickerLaunchedFromPermission = false
    /**
     * The WebView's pending file chooser callback. Each path must answer it exactly once, with
     * URIs or null, and then clear it, because the page cannot open another chooser while a
     * callback is still unanswered.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Created while the activity is constructed on the main thread, so SaveQrCodeThread can post
     * toasts to the UI thread through it.
     */
    val handler = Handler()

    lateinit var device: Device
    private val chromeClient = object : WebChromeClient() {
        override fun onPermissionRequest(request: PermissionRequest) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Camera or microphone requests are granted only to the settings page's own
                // origin. Any other origin is denied.
                if (isFacilityPageOrigin(request.origin)) {
                    request.grant(request.resources)
                } else {
                    request.deny()
                }
            }
        }

        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            this@DeviceSettingH5Activity.filePathCallback = filePathCallback
            val typesAry = fileChooserParams.acceptTypes
            if (typesAry != null && typesAry.isNotEmpty()) {
                val types = typesAry[0]
                if (!TextUtils.isEmpty(types)) {
                    if ("image/*" == types) {
                        openGalleryWithPermission()
                    } else if ("camera/*" == types) {
                        openCameraWithPermission()
                    }
                }
            }
            // Returning true tells the WebView that this activity now owns the callback.
            return true
        }
    }

    private val shareResultReceiver = ResultOfShareReceiver()

    private fun isFacilityPageOrigin(origin: Uri?): Boolean {
        // Compares scheme and host case-insensitively and ignores port and path. If the configured
        // URL has no host, every origin is rejected.
        val base = Uri.parse(ApiUrls.h5FacilityUrl.toString())
        return origin != null && base.host != null &&
            origin.scheme.equals(base.scheme, ignoreCase = true) &&
            origin.host.equals(base.host, ignoreCase = true)
    }

    /**
     * The receiver is not exported, so share results only arrive from this app. It is
     * unregistered in onDestroy.
     */
    fun registerActionReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("share_result_action")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(shareResultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ContextCompat.registerReceiver(this, shareResultReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    fun openGalleryPicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        // Request code 2 routes the picked image to the gallery branch of onActivityResult.
        startActivityForResult(intent, 2)
    }

    fun copyToClipboard(vls: String) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("text/plain", vls)
        clipboard.setPrimaryClip(clip)
        ToastUtils.showToast(this, R.string.copy_device_sn_success, Toast.LENGTH_LONG)
    }

    fun saveQrCodeImage(strSn: String) {
        // QR generation and file writing run off the UI thread. The thread reports back through
        // handler.
        SaveQrCodeThread(strSn, this).start()
    }

    fun openCameraWithPermission() {
        // Permission request code 1 makes onRequestPermissionsResult call openCamera once the
        // permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_MEDIA_IMAGES), 1)
            } else {
                openCamera()
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES), 1
                )
            } else {
                openCamera()
            }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // Above API 24 the system font scale is overridden by attaching a context whose
        // configuration is fixed at 1.0. Older versions do the same in getResources instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            val configuration = newBase.resources.configuration
            configuration.fontScale = 1.0f
            val context = newBase.createConfigurationContext(configuration)
            super.attachBaseContext(context)
        } else {
            super.attachBaseContext(newBase)
        }
    }

    override fun getResources(): Resources? {
        val res = super.getResources()
        //Android7.0一下的  改变字体大小则设置字体为否正常尺寸
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            val config = res.configuration
            config.fontScale = 1.0f //设置正常字体大小的倍数
            res.updateConfiguration(config, res.displayMetrics)
        }
        return res
    }

    fun openCamera() {
        // A millisecond timestamp keeps capture names unique, for example "1700000000000.jpeg".
        val imageName = System.currentTimeMillis().toString() + ".jpeg"
        val sdkVersion = Build.VERSION.SDK_INT
        if (sdkVersion >= Build.VERSION_CODES.Q) {
            val contentValues = ContentValues()
            contentValues.put(MediaStore.Images.Media.DESCRIPTION, "DOORCAM_PICTURE")
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, imageName)
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg")
            contentValues.put(MediaStore.Images.Media.TITLE, imageName)
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM)

            // On API 29 and later a MediaStore row is created in DCIM first, and its URI is where
            // the camera app writes. The insert result is asserted non-null.
            imageUri = contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentValues
            )!!
            tempPhotoPath = MediaFileUtils.getPathFromUri(this, imageUri)
        } else {
            val captureDir = File(ApiUrls.captureDir)
            if (!captureDir.exists()) {
                captureDir.mkdirs()
            }
            val imageFile = File(captureDir, imageName)
            tempPhotoPath = imageFile.absolutePath
            // On older versions the target is a file in captureDir, turned into a shareable URI by
            // MediaFileUtils.
            imageUri = MediaFileUtils.getFileUri(this, imageFile)
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // EXTRA_OUTPUT makes the camera write the full image to imageUri, so the result intent may
        // carry no data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(intent, 1)
    }

    fun openGalleryWithPermission() {
        // Request codes 4 (API 33 and later) and 2 (older versions) both lead to openGalleryPicker
        // in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.READ_MEDIA_IMAGES),
                    4
                )
            } else {
                openGalleryPicker()
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    2
                )
            } else {
                openGalleryPicker()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            // A cancelled capture skips delivery here. The callback is then answered with null in
            // onResume.
            if (resultCode == RESULT_OK && !TextUtils.isEmpty(tempPhotoPath) && null != this.filePathCallback) {
                var results: Array<Uri>? = null
                // When the result intent has no data, the URI that openCamera gave the camera app
                // is returned.
                if (data != null) {
                    val dataString = data.dataString
                    val clipData = data.clipData
                    if (clipData != null) {
                        results = Array(clipData.itemCount) { position ->
                            clipData.getItemAt(position).uri
                        }
                    }
                    // A single data URI overrides any clip items. For example, one photo with
                    // dataString set gives a one-element array.
                    if (dataString != null) {
                        results = arrayOf(Uri.parse(dataString))
                    }
                } else if (requestCode == 1) {
                    results = arrayOf(imageUri)
                }
                if (null == results) {
                    filePathCallback?.onReceiveValue(null)
                } else {
                    filePathCallback?.onReceiveValue(results)
                }
                this.filePathCallback = null
            }
        } else if (requestCode == 2) {
            // The result is logged before the null check.
            val uri = data?.data
            DebugLog.logDebug(">><<<", uri.toString())
            if (uri == null) {
                return
            }
            val path = MediaFileUtils.getPathFromUri(this, uri)
            // If there is no URI or it cannot be resolved to a path, nothing is delivered here.
            // onResume later answers the callback with null.
            if (TextUtils.isEmpty(path)) {
                return
            }
            if (null != this.filePathCallback) {
                var results: Array<Uri>? = null
                if (data != null) {
                    val dataString = data.dataString
                    val clipData = data.clipData
                    if (clipData != null) {
                        results = Array(clipData.itemCount) { position ->
                            clipData.getItemAt(position).uri
                        }
                    }
                    if (dataString != null) {
                        results = arrayOf(Uri.parse(dataString))
                    }
                } else if (requestCode == 2) {
                    results = arrayOf(imageUri)
                }
                if (null == results) {
                    filePathCallback?.onReceiveValue(null)
                } else {
                    filePathCallback?.onReceiveValue(results)
                }
                this.filePathCallback = null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oneline_hh5)
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        ActivityStack.getInstance().add(this)
        SoftKeyboardFixer.apply(this)
        val webSettings = web_view.settings
        webSettings.setDatabaseEnabled(true)
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true
        webSettings.defaultTextEncodingName = "utf-8"
        webSettings.domStorageEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        web_view.setWebChromeClient(chromeClient)
        // The bridge is added before loadUrl, so the first page load can already call
        // window.android methods.
        web_view.addJavascriptInterface(JsBridge(), "android")
        webSettings.javaScriptEnabled = true

        val token = PreferenceUtils.getString(this, "session_id", "")

        // The caller must pass a Device under DEVICE_EXTRA. Without it the activity throws here.
        device = intent.getParcelableExtra("DEVICE_EXTRA")!!
        val username = PreferenceUtils.getString(this, "login_username", "")
        // The username is URL-encoded and the other query parameters are concatenated as they are,
        // so h5FacilityUrl must already end where a parameter can begin. The key spelling
        // "uesrname" is what the page receives.
        val url =
            ApiUrls.h5FacilityUrl + "token=" + token + "&device_sn=" + device.sn + "&uesrname=" + Uri.encode(username) + "&product_id=" + device.productID + "&lang=" + AppUtils.getCountryCode() + "&version=" + DoorbellApplication.appVersionName + "&app_id=" + DoorbellApplication.getUuid() + "&app_name=" + DoorbellApplication.brandName
        web_view.loadUrl(url)
        // Registered after the page load is started. onDestroy unregisters it, and the two calls
        // must stay paired.
        registerActionReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering a receiver that was never registered throws, so this relies on onCreate
        // having reached registerActionReceiver.
        unregisterReceiver(shareResultReceiver)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first permission in the request is checked. Results that arrive when no chooser
        // is pending are ignored.
        if (filePathCallback == null || grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return
        }
        if (requestCode == 1) {
            openCamera()
            // Set after launching, so the onResume that follows the permission dialog keeps the
            // callback alive for the picker's result.
            pickerLaunchedFromPermission = true
        } else if (requestCode == 2 || requestCode == 4) {
            openGalleryPicker()
            pickerLaunchedFromPermission = true
        }
    }

    /**
     * 点击设备功能
     *
     */
    inner class JsBridge {
        @JavascriptInterface
        fun click_detect() {
            val intent = Intent(context, LiveViewForTwoDetection::class.java)
            intent.putExtra("DEVICE_EXTRA", this@DeviceSettingH5Activity.device)
            context.startActivity(intent)
        }

        @JavascriptInterface
        fun finishActivity() {
            // Finishes this activity through the shared ActivityStack, where onCreate registered
            // it.
            ActivityStack.getInstance().finishActivity(DeviceSettingH5Activity::class.java)
        }

        @JavascriptInterface
        fun playVideo(path: String) {
            val uri = Uri.parse(path)
            val intent = Intent(Intent.ACTION_VIEW)
            // The page supplies the path, and it is opened by any app that handles mp4 video.
            intent.setDataAndType(uri, "video/mp4")
            context.startActivity(intent)
        }

        //更换设备网络
        @JavascriptInterface
        fun click_wifi() {
            val intent = Intent(context, ChangeDeviceNetwork::class.java)
            intent.putExtra("DEVICE_EXTRA", this@DeviceSettingH5Activity.device)
            context.startActivity(intent)
        }

        @JavascriptInterface
        fun click_copy(vls: String) {
            copyToClipboard(vls)
        }

        @JavascriptInterface
        fun click_save_image(strSn: String) {
            saveQrCodeImage(strSn)
        }

        /**
         * The page's plan fields are copied into a CloudStorage and passed, together with the
         * price and device, to the purchase screen.
         */
        @JavascriptInterface
        fun toPurchase(
            cycle_days: Int,
            service_day: Int,
            trial_days: Int,
            trial: Int,
            os_pay_id: String,
            price: String
        ) {
            val cloudStorage = CloudStorage()
            cloudStorage.cycleDays = cycle_days
            cloudStorage.serviceDay = service_day
            cloudStorage.trialDays = trial_days
            cloudStorage.trial = trial
            cloudStorage.productID = os_pay_id
            cloudStorage.price = price
            val intent = Intent(context, PurchaseOnlineActivity::class.java)
            intent.putExtra("cloudStorage", cloudStorage)
            intent.putExtra("price", cloudStorage.price)
            intent.putExtra("DEVICE_EXTRA", this@DeviceSettingH5Activity.device)
            context.startActivity(intent)
        }
    }

    /**
     * Static nested class, so it holds the activity only through its constructor argument.
     */
    class SaveQrCodeThread(private val strSn: String, private val activity: DeviceSettingH5Activity) : Thread() {
        override fun run() {
            // Encodes the serial number as a 500-pixel QR bitmap. If encoding returns null, no
            // toast is shown at all.
            val bitmap = QRCodeEncoder.createQrCode(strSn, 500)
            if (bitmap != null) {
                try {
                    val imagePath = ApiUrls.mediaDir
                    val file = File(imagePath)
                    if (!file.exists()) {
                        // mkdir creates only the last directory level, so the parent of mediaDir
                        // must already exist.
                        file.mkdir()
                    }
                    val imageFullPath = imagePath + File.separator + System.currentTimeMillis() + ".jpg"
                    MediaFileUtils.saveBitmap(activity, bitmap, imageFullPath)
                    // The success toast is delayed by 900 ms after the save returns.
                    Thread.sleep(900)
                    activity.handler.post {
                        ToastUtils.showToast(activity, R.string.save_success, Toast.LENGTH_LONG)
                    }
                } catch (exception: Exception) {
                    activity.handler.post {
                        ToastUtils.showToast(activity, R.string.save_failed, Toast.LENGTH_LONG)
                        // The failure path also dismisses a shared progress dialog. The success
                        // path does not.
                        ProgressDialogs.dismiss()
                    }
                }
            }
        }
    }

    inner class ResultOfShareReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("share_result_action" == intent.action) {
                // A missing extra reads as -1 and, like any unlisted code, is shown as a network
                // error. For example, 10034 shows the invalid QR message.
                when (intent.getIntExtra("result", -1)) {
                    0 -> showShareResultDialog(R.string.share_success)
                    1 -> showShareResultDialog(R.string.param_share_owned)
                    10034 -> showShareResultDialog(R.string.scan_invalid_qr)
                    else -> showShareResultDialog(R.string.net_error)
                }
            }
        }
    }

    fun showShareResultDialog(messageId: Int) {
        val dialog = AlertDialog.Builder(this).create()
        dialog.setTitle(R.string.param_share_device)
        dialog.setMessage(getString(messageId))
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK)) { dialog, _ ->
            dialog.dismiss()
            // After the user confirms, the page's onClickBack() script function runs.
            web_view.loadUrl("javascript:onClickBack()")
        }
        dialog.show()
    }

    /**
     * Back notifies the page through clickBack() and the event is consumed. Other keys get the
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A page with history goes back one step, otherwise the activity closes.
            if (web_view.canGoBack()) {
                web_view.loadUrl("javascript:clickBack()")
                web_view.goBack()
            } else {
                web_view.loadUrl("javascript:clickBack()")
                finish()
            }
            return true
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    override fun onResume() {
        super.onResume()
        if (pickerLaunchedFromPermission) {
            pickerLaunchedFromPermission = false
            return
        }
        // Returning to the activity without a result (cancelled picker, unknown accept type, or
        // unresolved path) answers any pending callback with null, so the page can open the
        // chooser again.
        if (this.chromeClient != null) {
            if (singleFileCallback != null) {
                singleFileCallback!!.onReceiveValue(null)
                singleFileCallback = null
            }
            if (filePathCallback != null) {
                filePathCallback!!.onReceiveValue(null)
                filePathCallback = null
            }
        }
    }
}

package com.garmelix.doorbell.activity

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.device.SoftKeyboardFixer
import app.util.ActivityStack
import app.util.MediaFileUtils as AppInitializer
import app.util.DebugLog as AppLog
import app.util.BaseActivity
import app.util.AppUtils as DialogHelper
import app.util.ApiUrls as PathConstants
import app.util.PreferenceUtils as PrefsUtil
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.R
import com.garmelix.doorbell.bean.Device
import com.garmelix.doorbell.pay.PurchaseOnlineActivity
import com.garmelix.onlinehelp.bean.CloudStorage
import java.io.File

class UserOnelineH5Activity : BaseActivity() {
    /**
     * The activity itself; JsBridge methods use it to start other activities.
     */
    val activityContext : Context = this
    /**
     * Pending file-chooser callback from the page. It is set in onShowFileChooser, answered with a
     * Uri array or null in onActivityResult or onResume, and set back to null after each answer.
     */
    var filePathCallback : ValueCallback<Array<Uri>>? = null
    private var uploadCallback : ValueCallback<Uri>? = null
    /**
     * Path of the photo being captured, set by takePhoto. It is cleared on a cancelled capture,
     * and a camera result reaches the page only while it is non-empty.
     */
    private var photoPath: String = ""
    /**
     * Camera output target passed as EXTRA_OUTPUT, and also overwritten with the picked gallery
     * Uri; being lateinit, it is checked with isInitialized before the cancel path deletes it.
     */
    lateinit var imageUri : Uri
    /**
     * Filled from "DEVICE_EXTRA" in onCreate, used for the deviceName URL parameter and forwarded
     * to the purchase screen.
     */
    lateinit var mDevice : Device
    private val chromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onPermissionRequest(request: PermissionRequest) {
            // Camera or microphone requests from the page are granted only when its origin matches
            // apiHost; every other origin is denied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (isAppOrigin(request.origin)) {
                    request.grant(request.resources)
                } else {
                    request.deny()
                }
            }
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // 更新进度条
            if (newProgress >= 100) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            } else {
                findViewById<ProgressBar>(R.id.progressBar).progress = newProgress
            }
        }

        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
            this@UserOnelineH5Activity.filePathCallback = filePathCallback
            // 解析文件类型
            val acceptTypes = fileChooserParams.acceptTypes
            if (acceptTypes != null && acceptTypes.isNotEmpty()) {
                val inputType = acceptTypes[0]
                if (!TextUtils.isEmpty(inputType)) {
                    if (inputType == "image/*") {
                        openImagePicker()
                        return true
                    } else if (inputType == "camera/*") {
                        openCamera()
                        return true
                    }
                }
            }
            this@UserOnelineH5Activity.filePathCallback = null
            return false
        }
    }

    private fun isAppOrigin(origin: Uri?): Boolean {
        if (origin == null) return false
        val appUri = Uri.parse(PathConstants.apiHost)
        val appHost = appUri.host ?: return false
        return origin.scheme.equals(appUri.scheme, true) && appHost.equals(origin.host, true)
    }

    /**
     * Request code 2 routes the picked content to the gallery branch of onActivityResult.
     */
    fun openGallery() {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "image/*"
            startActivityForResult(intent, 2)
    }


    /**
     * Requests camera plus READ_MEDIA_IMAGES on Android 13 and above, or storage read/write plus
     * camera below that, all under code 1. If every permission is already granted it calls
     * takePhoto directly; otherwise onRequestPermissionsResult calls it once all are granted.
     */
    fun openCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //Android 13
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.READ_MEDIA_IMAGES),
                    1)
            }else{
                takePhoto()
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.CAMERA),
                    1)
            }else{
                takePhoto()
            }
        }

    }

    fun takePhoto() {
        // Millisecond timestamp name, e.g. 1700000000000.jpeg.
        val fileName =  "${System.currentTimeMillis()}.jpeg"
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // From Android Q the MediaStore row is inserted under DCIM first and its content Uri
        // becomes the camera output; a null insert result throws at the !!. Below Q, a file path
        // under captureDir is turned into a Uri by getFileUri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DESCRIPTION, "DOORBELL_PICTURE")
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg")
            values.put(MediaStore.Images.Media.TITLE, fileName)
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
            imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
            photoPath = AppInitializer.getPathFromUri(this, imageUri)
        } else {
            val directoryFile  = File(PathConstants.captureDir)
            if (!directoryFile.exists()) {
                directoryFile.mkdirs()
            }
            val fileImage = File(directoryFile, fileName)
            photoPath = fileImage.absolutePath
            imageUri  = AppInitializer.getFileUri(this, fileImage)
        }
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        // Code 1 is shared with the camera permission request; onActivityResult and
        // onRequestPermissionsResult are separate callbacks, so the two do not collide.
        startActivityForResult(captureIntent, 1)
    }

    /**
     * On N and below, every call forces fontScale 1 on the shared resource configuration; above N,
     * attachBaseContext does this once instead. Together they keep text at layout size whatever
     * the system font setting.
     */
    override fun getResources(): Resources? {
        val resources = super.getResources()
        //non affected by the font change
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            val configuration = resources.configuration
            configuration.fontScale = 1f
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return resources
    }

    /**
     * Above N, a configuration context with fontScale 1 is attached in place of the given base
     * context.
     */
    override fun attachBaseContext(newBase: Context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            val configuration = newBase.resources.configuration
            configuration.fontScale = 1f
            val temporaryContext = newBase.createConfigurationContext(configuration)
            super.attachBaseContext(temporaryContext)
        }else{
            super.attachBaseContext(newBase)
        }
    }


    /**
     * Permission request code 4 on Android 13 and above, code 2 below; both lead to openGallery in
     * onRequestPermissionsResult.
     */
    fun openImagePicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.READ_MEDIA_IMAGES), 4)
            }else{
                openGallery()
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    2)
            }else{
                openGallery()
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.dravivia.garmelix.R.layout.activity_oneline_hh5)
        // Blocks screenshots and hides the content in the recent-apps preview.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // Registering here lets finishActivitiesOfClass, used in onDestroy and
        // JsBridge.finishActivity, find this instance.
        ActivityStack.getInstance().addActivity(this)
        SoftKeyboardFixer.apply(this)
        // The same settings object is reused below; JavaScript is turned on after the bridge is
        // added but before loadUrl.
        val setting = findViewById<WebView>(R.id.web_view).run{
            settings
        }
        setting.apply {
            setDatabaseEnabled(true)
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptCanOpenWindowsAutomatically = true
            loadsImagesAutomatically = true
            defaultTextEncodingName = "utf-8"
            domStorageEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
        }

        findViewById<WebView>(R.id.web_view).apply {
            webChromeClient = chromeClient
            // The page calls the @JavascriptInterface methods as window.android; the WebView
            // invokes them on a background thread, not the UI thread.
            addJavascriptInterface(JsBridge(), "android")
         }
        setting.javaScriptEnabled = true
        val screenType = intent.getStringExtra(DoorbellApplication.deviceScAction)
        val sessionId = PrefsUtil.getString(this,"session_id","")
        val deviceSn = intent.getStringExtra(DoorbellApplication.deviceSnAction)
        // A missing extra, or one that is not a Device, throws here and the screen fails to open.
        mDevice = intent.getParcelableExtra<Parcelable>("DEVICE_EXTRA")!! as Device
        val userName = PrefsUtil.getString(this,"login_username","")
        val fromScene = intent.getStringExtra("src")
        // Only the user name and device name are URI-encoded; other values are joined raw, so a
        // missing intent extra appears as the text "null".
        val url = PathConstants.apiHost+"/h5/?screen="+screenType+"&token="+sessionId+"&device_sn="+deviceSn+"&uesrname="+Uri.encode(userName)+"&src="+fromScene+"&lang="+DialogHelper.getCountryCode()+
                "&deviceName="+Uri.encode(mDevice.name)+"&version="+DoorbellApplication.appVersionName+"&app_name="+DoorbellApplication.brandName
        // the session token is masked in the log
        AppLog.logError("nice","url:" + if (TextUtils.isEmpty(sessionId)) url else url.replace(sessionId, "***"))
        findViewById<WebView>(R.id.web_view).loadUrl(url)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also finishes any other instances of this class still held in the stack.
        ActivityStack.getInstance().finishActivitiesOfClass(UserOnelineH5Activity::class.java)
        // Sent on every destroy, carrying only an action and no extras.
        val unreadBroadcast = Intent().apply {
            this.action = "TO_GET_UNREAD_CUSTOMER_SERVICE_MSG"
        }
        sendBroadcast(unreadBroadcast)
    }

    /**
     * Back first calls the page's clickBack(). It then steps back in web history if there is any,
     * or finishes the screen; either way the key is consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (findViewById<WebView>(R.id.web_view).canGoBack()) {
                findViewById<WebView>(R.id.web_view).loadUrl("javascript:clickBack()")
                findViewById<WebView>(R.id.web_view).goBack()
                return true
            }
            findViewById<WebView>(R.id.web_view).loadUrl("javascript:clickBack()")
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * Does nothing unless every permission was granted and the code is 1, 2 or 4. Code 1 calls
     * takePhoto, and codes 2 and 4 call openGallery. After a denial the callback stays stored, and
     * onResume answers it with null.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }) return
        if (requestCode != 1 && requestCode != 2 && requestCode != 4) return
        // keep the pending callback across onResume and launch afterwards
        val pending = filePathCallback
        filePathCallback = null
        findViewById<WebView>(R.id.web_view).post {
            filePathCallback = pending
            if (requestCode == 1) takePhoto() else openGallery()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled capture deletes the MediaStore row created by takePhoto (Q and above),
        // clears photoPath and answers the page with null.
        if (requestCode == 1 && resultCode != RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ::imageUri.isInitialized) {
                contentResolver.delete(imageUri, null, null)
            }
            photoPath = ""
            filePathCallback?.onReceiveValue(null)
            filePathCallback = null
            return
        }
        // Successful capture: if the result intent carries both clipData and a data string, the
        // data-string Uri is passed on. Otherwise imageUri, the EXTRA_OUTPUT target, is passed as
        // a one-element array.
        if (requestCode == 1 && !TextUtils.isEmpty(photoPath) && filePathCallback != null) {
            val result: Array<Uri>?
            if (data != null) {
                val dataStr = data.dataString
                val clipData = data.clipData
                if (clipData != null && dataStr != null) {
                    val numFiles = clipData.itemCount
                    val clipUris = arrayOfNulls<Uri>(numFiles)
                    for (i in 0 until numFiles) {
                        val item = clipData.getItemAt(i)
                        clipUris[i] = item.uri
                    }
                    val uri = Uri.parse(dataStr)
                    result = arrayOf(uri)
                } else {
                    result = arrayOf(imageUri)
                }
            } else if (requestCode == 1) {
                result = arrayOf(imageUri)
            } else {
                result = null
            }
            if (result == null) {
                //取消选择
                filePathCallback!!.onReceiveValue(null)
            } else {
                filePathCallback!!.onReceiveValue(result)
            }
            filePathCallback = null
        } else if (requestCode == 2) {
            var uri = data?.data
            AppLog.logDebug(">><<<", uri.toString())
            if (uri == null) return
            val realPath = AppInitializer.getPathFromUri(this, uri!!)
            if (!TextUtils.isEmpty(realPath) && filePathCallback != null) {
                val result: Array<Uri>?
                val dataStr = data?.dataString
                val clipData = data?.clipData
                if (clipData != null && dataStr != null) {
                    val numFiles = clipData.itemCount
                    val clipUris = arrayOfNulls<Uri>(numFiles)
                    for (i in 0 until numFiles) {
                        val item = clipData.getItemAt(i)
                        clipUris[i] = item.uri
                    }
                    val uri = Uri.parse(dataStr)
                    result = arrayOf(uri)
                } else if (requestCode == 2) {
                    // The picked Uri is kept in imageUri and sent to the page as a single-element
                    // array.
                    imageUri = uri
                    result = arrayOf(imageUri)
                }else{
                    result = null
                }
                if (result == null) {
                    //取消选择
                    filePathCallback!!.onReceiveValue(null)
                } else {
                    filePathCallback!!.onReceiveValue(result)
                }
                filePathCallback = null
            }
        }

    }


    inner class JsBridge {
        @JavascriptInterface
        fun finishActivity(){
            // Finishes every instance of this class through ActivityStack, not only the one
            // hosting this bridge.
            ActivityStack.getInstance().finishActivitiesOfClass(UserOnelineH5Activity::class.java)
        }

        @JavascriptInterface
        fun playVideo(path : String){
            // The path from the page is opened as video/mp4 with ACTION_VIEW; if no app handles
            // it, startActivity throws ActivityNotFoundException.
            val uri = Uri.parse(path)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri , "video/mp4")
            }
            activityContext.startActivity(intent)
        }

        @JavascriptInterface
        fun toPurchase(cycleDays : Int,serviceDay : Int,trialDays: Int,trial:Int,osPayId:String,price : String){
            val cloudStorage = CloudStorage()
            cloudStorage.cycleDays = cycleDays
            cloudStorage.serviceDay = serviceDay
            cloudStorage.trialDays = trialDays
            cloudStorage.trial = trial
            cloudStorage.productID = osPayId
            cloudStorage.price = price
            val purchaseActivity = Intent(activityContext, PurchaseOnlineActivity::class.java).apply {
                putExtra("cloudStorage",cloudStorage)
                putExtra("price",cloudStorage.price)
                putExtra("DEVICE_EXTRA",mDevice)
            }
            activityContext.startActivity(purchaseActivity)

        }
    }

    /**
     * Any callback still held when the screen resumes, such as after a denied permission or an
     * empty gallery result, is answered with null so the page's file input is not left waiting.
     */
    override fun onResume() {
        super.onResume()
        if (chromeClient != null) {
            if (uploadCallback != null) {
                // 通知webView结束文件上传
                uploadCallback!!.onReceiveValue(null)
                uploadCallback = null
            }
            if (filePathCallback != null) {
                // 通知webView结束文件上传
                filePathCallback!!.onReceiveValue(null)
                filePathCallback = null
            }
        }
    }
}

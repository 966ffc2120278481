/*
 * Uploads one image file through ImageUploader under a generated object key, then posts a chat
 * message pointing at it if the login screen no longer reports an upload in progress.
 */
package com.garmelix.doorbell.activity

import android.net.Uri
import app.util.AppUtils
import app.util.ImageUploader
import com.garmelix.doorbell.DoorbellApplication
import java.io.File
import java.util.Date
import java.util.Locale
import java.util.Random

class ImageUploadTask(
    private val filePath: String,
    private val login: CustomerServiceForSignInLogin,
    private val uri: Uri
) : () -> Unit {
    override fun invoke() {
        val file = File(filePath)
        val fileName = file.name
        // The suffix starts at the first dot: "a.b.JPG" gives ".b.JPG", then ".b.jpg"; a name with
        // no dot gives an empty suffix.
        val fileSuffix = fileName.indexOf(".").let { if (it < 0) "" else fileName.substring(it) }
        val lcSuffix = fileSuffix.lowercase(Locale.US)
        val random = Random()
        val md5UserName = AppUtils.md5(DoorbellApplication.loginUsername)

        // The key is the formatted date, a slash, the hashed user name, an underscore, the current
        // milliseconds plus a random 0 to 9999, and the suffix.
        var objectKey = login.dateFormat.format(Date()) + "/" + md5UserName + "_" + (System.currentTimeMillis() + random.nextInt(10000)) + lcSuffix

        val ossUploader = ImageUploader(login, uri)
        ossUploader.uploadFile(filePath, objectKey)

        if (!login.isImageUploading) {
            objectKey = "https://chat-storage.example/$objectKey"
            objectKey = "img[$objectKey]"
            Thread.sleep(20)
            login.postSendMessage(objectKey)
        }
    }
}

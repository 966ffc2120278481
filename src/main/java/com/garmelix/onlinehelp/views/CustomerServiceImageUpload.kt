/*
 * Uploads one picked image and posts it to the customer service center's current tab as an
 * img[...] message that holds the matching access address. The storage path joins the formatted
 * date, the AppUtils.md5 value of the login name, a time-plus-random number and the lowercased
 * extension. The message is sent once, and only if the center is not destroyed.
 */
package com.garmelix.onlinehelp.views

import android.net.Uri
import android.text.TextUtils
import app.util.AppUtils
import app.util.ImageUploader
import com.garmelix.doorbell.DoorbellApplication
import java.io.File
import java.util.Date
import java.util.Locale
import java.util.Random

private class CustomerServiceImageUpload(
    private val path: String,
    private val center: CustomerServiceCenter,
    private val uri: Uri
) : () -> Unit {

    override fun invoke() {
        val file = File(path)
        val fileName =
            file.name.substring(file.name.indexOf(".").takeIf { it >= 0 } ?: file.name.length).lowercase(Locale.US)
        val rand = Random()
        val accountId = AppUtils.md5(DoorbellApplication.loginUsername)
        val cosImagePath =
            center.getDateFormat().format(Date()) + "/" + accountId + "_" + (System.currentTimeMillis() + rand.nextInt(
                10000
            )) + fileName
        val uploader = ImageUploader(center, uri)
        uploader.uploadFile(path, cosImagePath)
        val accessAddress =
            "https://chat-images.example/$cosImagePath"
        val dialog = "img[$accessAddress]"
        if (!center.wasDestroyed()) {
            Thread.sleep(20)
            if (!TextUtils.isEmpty(dialog) && dialog.trim().isNotEmpty()) {
               center.getServiceCenterPresenter().sendMessage(center.getCurrentTab(), dialog)
            }
        }
    }
}

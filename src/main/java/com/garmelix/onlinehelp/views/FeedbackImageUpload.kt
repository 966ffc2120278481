/*
 * Uploads one image for the feedback screen, then sends it as an img[...] message through the
 * dialogue presenter. The storage path is the date folder, the hashed login name, a
 * time-plus-random number and the lowercased extension. After the upload it polls every 20 ms and
 * sends once when online help is connected. If the screen is marked destroyed first, it stops
 * without sending.
 */
package com.garmelix.onlinehelp.views

import android.net.Uri
import app.util.AppUtils
import app.util.ImageUploader
import com.garmelix.doorbell.DoorbellApplication
import java.io.File
import java.util.Date
import java.util.Locale
import java.util.Random

private class FeedbackImageUpload(
    private val path: String,
    private val online: FeedbackOnline,
    private val uri: Uri
) : () -> Unit {

    override fun invoke() {
        val file = File(path)
        val dotIndex = file.name.indexOf(".")
        // photo.JPG gives .jpg, and a name without a dot gives no extension.
        val fileName =
            if (dotIndex < 0) "" else file.name.substring(dotIndex).lowercase(Locale.US)
        val rand = Random()
        val accountId = AppUtils.md5(DoorbellApplication.loginUsername)
        val cosImagePath =
            online.getDateFormat().format(Date()) + "/" + accountId + "_" + (System.currentTimeMillis() + rand.nextInt(
                10000
            )) + fileName
        val uploader = ImageUploader(online, uri)
        uploader.uploadFile(path, cosImagePath);
        val accessAddress =
            "https://chat-images.example/$cosImagePath"
        val dialog = "img[$accessAddress]"
        // Poll until the message can be sent or the screen is gone
        while (!online.isMarkedDestroyed()) {
            Thread.sleep(20)
            if (DoorbellApplication.isOnlineHelpConnected && dialog.trim().isNotEmpty()) {
                online.getDialoguePresenter().sendMessage(dialog);
                // Leaving the loop here makes sure the message is sent only once.
                break;
            }
        }
    }
}

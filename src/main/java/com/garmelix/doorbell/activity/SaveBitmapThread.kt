/*
 * Writes a bitmap as a timestamped JPEG into mediaDir on a background thread. On the main looper
 * it then shows a success or failure toast and dismisses the shared progress dialog. A null bitmap
 * does nothing, so no toast appears and the dialog stays up.
 */
package com.garmelix.doorbell.activity

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import app.util.ApiUrls
import app.util.MediaFileUtils
import com.dravivia.garmelix.R
import com.garmelix.doorbell.widget.ProgressDialogs
import com.garmelix.doorbell.widget.ToastUtils
import java.io.File

class SaveBitmapThread(private val bitmap: Bitmap?, private val activity: DeviceSettingInfoActivity) : Thread() {
    override fun run() {
        if (bitmap != null) {
            try {
                val imagePath = ApiUrls.mediaDir
                val file = File(imagePath)
                if (!file.exists()) {
                    // mkdir creates only the last directory level.
                    file.mkdir()
                }
                val imageFullPath = imagePath + File.separator + System.currentTimeMillis() + ".jpg"
                MediaFileUtils.saveBitmap(activity, bitmap, imageFullPath)
                // Toasts and dialogs must run on the UI thread, so the result is posted to the
                // main looper.
                Handler(Looper.getMainLooper()).post {
                    ToastUtils.showToast(activity, R.string.save_success, Toast.LENGTH_LONG)
                    ProgressDialogs.dismiss()
                }
            } catch (exception: Exception) {
                Handler(Looper.getMainLooper()).post {
                    ToastUtils.showToast(activity, R.string.save_failed, Toast.LENGTH_LONG)
                    ProgressDialogs.dismiss()
                }
            }
        }
    }
}

/*
 * Reports the cloud stage of an upload to CustomerServiceCenter. Each progress value is shifted up
 * by 100 before it is stored and shown: cloud progress 40 is stored as 140. At 100, the upload
 * dialog is closed one second later.
 */
package com.garmelix.onlinehelp.views

import android.app.Dialog
import app.util.ImageUploader

private class CustomerServiceCloudProgressListener(private val center: CustomerServiceCenter) :
    ImageUploader.UploadCallback {

    private fun updateCloudProgress(center: CustomerServiceCenter, progress: Int) {
        center.setUploadProgressOf(100 + progress)
        center.updateUploadProgressOnUi(center.getUploadProgress())
    }

    private fun dismissUploadDialog(center: CustomerServiceCenter) {
        val dialog: Dialog? = center.getUploadDialog()
        if (null != dialog && dialog.isShowing) {
            dialog.dismiss()
            // Progress resets to 0 only when a dialog that was showing has been dismissed.
            center.setUploadProgressOf(0)
        }
    }

    override fun setProgress(progressValue: Int) {
        center.runOnUiThread { updateCloudProgress(center, progressValue) }
        if (progressValue == 100) {
            center.getHandler().postDelayed({ dismissUploadDialog(center) }, 1000)
        }
    }
}

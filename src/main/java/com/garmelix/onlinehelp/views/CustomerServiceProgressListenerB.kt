/*
 * Shows ImageUploader progress on the center's progress bar and percent label, always updating on
 * the UI thread. When the value is exactly 100, it posts a dismissal of the center's dialog
 * through the center's handler after 1000 ms.
 */
package com.garmelix.onlinehelp.views

import android.widget.ProgressBar
import android.widget.TextView
import app.util.ImageUploader

class CustomerServiceProgressListenerB(private val center: CustomerServiceCenter) :
    ImageUploader.UploadCallback {

    private fun updateUploadProgress(center: CustomerServiceCenter, progress: Int) {
        val progressBar: ProgressBar = center.uploadProgressBar
        progressBar.setProgress(progress)
        val progressText: TextView = center.uploadProgressTV
        progressText.setText("$progress%")
    }

    private fun dismissProgressDialog(center: CustomerServiceCenter) {
        // Skips dismissal when the dialog is missing or already hidden.
        if (center.getDialog() != null && center.getDialog().isShowing()) {
            center.getDialog().dismiss()
        }
    }

    override fun setProgress(progressValue: Int) {
        center.runOnUiThread { updateUploadProgress(center, progressValue) }
        if (progressValue == 100) {
            center.getHandler().postDelayed({ dismissProgressDialog(center) }, 1000)
        }
    }
}

/*
 * Mirrors upload progress onto the center's progress bar and percentage label, switching to the UI
 * thread for each update. It dismisses the center's dialog one second after progress reaches
 * exactly 100.
 */
package com.garmelix.onlinehelp.views

import android.widget.ProgressBar
import android.widget.TextView
import app.util.ImageUploader

class CustomerServiceProgressListenerA(private val center: CustomerServiceCenter) :
    ImageUploader.UploadCallback {

    private fun updateUploadProgress(center: CustomerServiceCenter, progress: Int) {
        val progressBar: ProgressBar = center.uploadProgressBar
        progressBar.setProgress(progress)
        val progressText: TextView = center.uploadProgressTV
        // Example: a value of 45 sets the bar to 45 and the label to 45%.
        progressText.setText("$progress%")
    }

    private fun dismissProgressDialog(center: CustomerServiceCenter) {
        if (center.getDialog() != null && center.getDialog().isShowing()) {
            center.getDialog().dismiss()
        }
    }

    override fun setProgress(progressValue: Int) {
        center.runOnUiThread { updateUploadProgress(center, progressValue) }
        if (progressValue == 100) {
            center.getHandler().postDelayed({
                dismissProgressDialog(center)
            }, 1000)
        }
    }
}

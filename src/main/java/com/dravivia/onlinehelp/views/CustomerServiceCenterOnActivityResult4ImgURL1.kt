/*
 * Upload callback that mirrors each progress value into the center's bar and "N%" label on the UI
 * thread, then closes the center's dialog one second after progress reaches 100.
 */
package com.dravivia.onlinehelp.views

import com.dravivia.garmelix.sth.OSSClientUtil

class CustomerServiceCenterOnActivityResult4ImgURL1(private val center: CustomerServiceCenter) : OSSClientUtil.OSSCallBack {

    override fun uploadProgress(progress: Int) {
        if (center.uploadProgressBar != null && center.uploadProgressTV != null) {
            center.runOnUiThread {
                center.uploadProgressBar.progress = progress
                center.uploadProgressTV.text = "${progress}%"
            }
        }
        if (progress == 100) {
            // The dismissal runs on the center's handler, and only if the dialog is still showing
            // at that moment.
            center.getMHandler().postDelayed({
                if (center.getMDialog() != null && center.getMDialog().isShowing){
                    center.getMDialog().dismiss()
                }
            }, 1000)
        }
    }
}

/*
 * Upload callback that adds 100 to each progress value before passing it to the center's upload
 * dialog. It then closes that dialog one second after progress reaches 100.
 */
package com.dravivia.onlinehelp.views

import com.dravivia.garmelix.sth.OSSClientUtil

class CustomerServiceCenterUploadDataToCloud1ImgURL1(private val center: CustomerServiceCenter) : OSSClientUtil.OSSCallBack {
    override fun uploadProgress(progress: Int) {
        if (center. uploadPB != null && center. uploadPTV != null) {
            center. runOnUiThread {
                // The offset maps 0–100 onto 100–200, so a reported 40 is shown as 140.
                center. uploadPro = progress + 100
                center. updateUploadDialogProgress(center. uploadPro)
            }
        }

        if (progress == 100) {
            center. getMHandler().postDelayed({
                if (center. getUploadVideoDialog() != null && center. getUploadVideoDialog()!!.isShowing) {
                    center. getUploadVideoDialog()!!.dismiss()
                    // The counter goes back to 0 only when the dialog was still showing and is
                    // being dismissed.
                    center. uploadPro = 0
                }
            }, 1000)
        }
    }
}

/*
 * Adapts OSS upload progress to ImageUploader.UploadCallback as a whole percent capped at 100.
 */
package app.util

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest

class UploadProgressCallback(private val callback: ImageUploader.UploadCallback) :
    OSSProgressCallback<PutObjectRequest> {
    override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
        // For 512 of 2048 bytes this gives 51200 / 2048 = 25.
        val progress = (currentSize * 100 / totalSize).toInt()
        callback.setProgress(if (progress <= 100) progress else 100)
    }
}

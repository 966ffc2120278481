/*
 * Uploads content from a content Uri to an OSS bucket and returns a presigned URL for the stored
 * object. The constructor builds one OSSClient from the STS key, secret and token in ApiUrls. Each
 * upload method then opens the Uri to size it, picks a MIME type from the file name's extension,
 * puts the object and signs a URL for it. The path given to the uploads is used only for its file
 * name; the bytes come from the Uri passed at construction.
 */
package app.util

import android.content.Context
import android.net.Uri
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

class ImageUploader(context: Context, uri: Uri) {
    private val context: Context = context
    private val uri: Uri = uri
    private val bucket: String = ApiUrls.ossBucket
    private val client: OSSClient
    private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)

    init {
        val provider = OSSStsTokenCredentialProvider(
            ApiUrls.chatAccessKeyId,
            ApiUrls.chatAccessKeySecret,
            ApiUrls.chatSecurityToken
        )
        client = OSSClient(context, ApiUrls.ossEndpoint, provider)
    }

    /**
     * Matches on suffix, so ".pptx" and ".ppt" each reach their own branch. Anything not listed,
     * including an empty type, is sent as image/jpeg.
     */
    private fun getMimeType(type: String): String {
        return when {
            type.endsWith(".bmp", ignoreCase = true) -> "image/bmp"
            type.endsWith(".gif", ignoreCase = true) -> "image/gif"
            type.endsWith(".jpeg", ignoreCase = true) -> "image/jpeg"
            type.endsWith(".jpg", ignoreCase = true) -> "image/jpeg"
            type.endsWith(".png", ignoreCase = true) -> "image/png"
            type.endsWith(".html", ignoreCase = true) -> "text/html"
            type.endsWith(".txt", ignoreCase = true) -> "text/plain"
            type.endsWith(".log", ignoreCase = true) -> "text/plain"
            type.endsWith(".vsd", ignoreCase = true) -> "application/vnd.visio"
            type.endsWith(".pptx", ignoreCase = true) -> "application/vnd.ms-powerpoint"
            type.endsWith(".ppt", ignoreCase = true) -> "application/vnd.ms-powerpoint"
            type.endsWith(".docx", ignoreCase = true) -> "application/msword"
            type.endsWith(".doc", ignoreCase = true) -> "application/msword"
            type.endsWith(".xml", ignoreCase = true) -> "text/xml"
            else -> "image/jpeg"
        }
    }

    fun uploadFile(
        picPath: String,
        objectKey: String,
    ): String {
        val picFile = File(picPath)
        val name = picFile.name
        // Type is everything from the first dot, so "a.b.jpg" yields ".b.jpg" and endsWith still
        // matches. A name with no dot yields an empty type.
        val dot = name.indexOf(".", 0)
        var type = if (dot >= 0) name.substring(dot) else ""
        type = type.lowercase(Locale.US)
        val resolver = context.applicationContext.contentResolver

        val meta = ObjectMetadata()
        // The length comes from available() on a fresh stream from the Uri, which use closes
        // before the upload opens its own; a null stream throws here.
        meta.setContentLength(resolver.openInputStream(uri)!!.use { it.available() }.toLong())
        meta.cacheControl = "no-cache"
        meta.setHeader("Pragma", "no-cache")
        meta.contentType = getMimeType(type)
        // With an inline disposition, a browser shows the content under the object key as file
        // name instead of downloading it.
        meta.contentDisposition = "inline;filename=$objectKey"

        val put = PutObjectRequest(bucket, objectKey, uri, meta)
        client.putObject(put)

        // Expiry in seconds: 3650 days × 24 × 3600 = 315,360,000, about ten years.
        val signedUrl = client.presignConstrainedObjectURL(bucket, objectKey, 3650L * 24 * 3600)
        DebugLog.logDebug(">><<<", signedUrl)
        return signedUrl
    }

    @Throws(ClientException::class, ServiceException::class, IOException::class)
    fun uploadFileWithCallback(picPath: String,
        objectKey: String,
        ossCallBack: UploadCallback,
    ): String {
        val picFile = File(picPath);
        val name = picFile.name
        val dot = name.indexOf(".", 0)
        val type = (if (dot >= 0) name.substring(dot) else "").lowercase(Locale.US)

        val resolver = context.applicationContext.contentResolver
        val iS = resolver.openInputStream(uri)
        val meta = ObjectMetadata()
        meta.setContentLength(iS!!.use { it.available() }.toLong())
        meta.cacheControl = "no-cache"
        meta.setHeader("Pragma", "no-cache")
        meta.contentType = getMimeType(type)
        meta.contentDisposition = "inline;filename=$objectKey"

        val put = PutObjectRequest(bucket, objectKey, uri, meta)
        // Forwards OSS progress to the caller's UploadCallback as a percentage.
        put.progressCallback = UploadProgressCallback(ossCallBack)
        client.putObject(put)
        DebugLog.logDebug(
            ">><<<",
            client.presignConstrainedObjectURL(bucket, objectKey, 3650L * 24 * 3600)
        )
        // Signed only after putObject returns, with the same expiry as uploadFile.
        return client.presignConstrainedObjectURL(bucket, objectKey, 3650L * 24 * 3600);
    }
    /**
     * Receives upload progress as an integer percent from UploadProgressCallback.
     */
    interface UploadCallback {
        fun setProgress(progress: Int)
    }
}

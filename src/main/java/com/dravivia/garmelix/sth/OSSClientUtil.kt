/*
 * Uploads the content behind one Uri to a fixed bucket with the Alibaba OSS Android SDK and
 * returns a presigned download URL. The constructor builds an OSSClient whose credential provider
 * signs each request from the key fields. Each upload method uses its path argument only for the
 * file extension. It builds an object key and ObjectMetadata, then sends the bytes from mURI. Two
 * methods upload synchronously; the third queues the upload and deletes the local log file on
 * success. getContentType turns the extension into the Content-Type header.
 */
package com.dravivia.garmelix.sth

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider
import com.alibaba.sdk.android.oss.common.utils.OSSUtils
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.dravivia.garmelix.DoorbellApplication
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random

/**
 * One instance serves one source: every upload method reads mURI, whatever path it is given.
 */
class OSSClientUtil(val mContext: Context,val mURI: Uri) {

    val accessKeyIdForOSS = "YOUR_OSS_ACCESS_KEY_ID"
    val accessKeySecretForOSS = "YOUR_OSS_ACCESS_KEY_SECRET"
    val endpoint = "https://oss-cn-hongkong.aliyuncs.com"

    private val bucketName = "hk-doobell-chat"
    private val ossClient: OSSClient

    init {
        // The SDK hands each string to sign to this method and attaches the returned signature to
        // the request.
        val credentialProvider = object : OSSCustomSignerCredentialProvider() {
            override fun signContent(content: String): String {
                return OSSUtils.sign(accessKeyIdForOSS, accessKeySecretForOSS, content)
            }
        }

        ossClient = OSSClient(mContext, endpoint, credentialProvider)
    }

    /**
     * Formats the yyyyMMdd folder that begins each object key. One instance is shared by all
     * upload methods on this object.
     */
    var simpleDateFormat: SimpleDateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)

    @Throws(ClientException::class, ServiceException::class, IOException::class)
    fun uploadFileToOSS(picPath: String): String {
        val filename = File(picPath).name
        // Takes the text from the last dot, so "clip.final.MP4" gives ".MP4". A name without a dot
        // gives an empty extension.
        val fileAtx = if (filename.contains(".")) filename.substring(filename.lastIndexOf(".")) else ""
        //上传到OSS使用的filenameOSS
        val pexfix = fileAtx.toLowerCase(Locale.US)
        val random = Random()
        val name = CommentUtils.md5(DoorbellApplication.mUserName)
        // Key has the form <yyyyMMdd>/<md5 of user name>_<number><ext>. The number is the current
        // time in milliseconds plus a random 0 to 9999, so two uploads by one user in the same
        // millisecond can still get different keys.
        val filenameOSS = simpleDateFormat.format(Date()) + File.separator + name + "_" + (System.currentTimeMillis() + random.nextInt(10000)).toString() + pexfix
        val resolver = mContext.applicationContext.contentResolver
        val inputStream = resolver.openInputStream(mURI)
        val meta = ObjectMetadata()
        // 指定上传的内容长度。
        meta.contentLength = inputStream!!.use { it.available().toLong() }
        meta.cacheControl = "no-cache"
        meta.setHeader("Pragma", "no-cache")
        meta.contentType = getContentType(pexfix)
        meta.contentDisposition = "inline;filename=$filenameOSS"
        //上传文件
        val put = PutObjectRequest(
                bucketName,
                filenameOSS,
                mURI,
                meta
        )
        // Blocks until the upload ends and throws ClientException or ServiceException on failure,
        // so callers should run it off the main thread.
        ossClient.putObject(put)
        LogUtil.d(">><<<", ossClient.presignConstrainedObjectURL(bucketName, filenameOSS, 10 * 365 * 24 * 60 * 60L))
        // Expiry is 10 * 365 * 24 * 60 * 60 = 315,360,000 seconds, ten 365-day years.
        val presignConstrainedObjectURL = ossClient.presignConstrainedObjectURL(bucketName, filenameOSS, 10 * 365 * 24 * 60 * 60L)
        return presignConstrainedObjectURL
    }

    @Throws(ClientException::class, ServiceException::class, IOException::class)
    fun uploadVideoFileToOSS(picPath: String,ossCallBack: OSSCallBack): String {
        val filename = File(picPath).name
        val fileAtx = if (filename.contains(".")) filename.substring(filename.lastIndexOf(".")) else ""
        //上传到OSS使用的filenameOSS
        val pexfix = fileAtx.toLowerCase(Locale.US)
        val random = Random()
        val name = CommentUtils.md5(DoorbellApplication.mUserName)
        val filenameOSS = simpleDateFormat.format(Date()) + File.separator + name + "_" + (System.currentTimeMillis() + random.nextInt(10000)).toString() + pexfix
        val resolver = mContext.applicationContext.contentResolver
        val inputStream = resolver.openInputStream(mURI)
        val meta = ObjectMetadata()
        // 指定上传的内容长度。
        meta.contentLength = inputStream!!.use { it.available().toLong() }
        meta.cacheControl = "no-cache"
        meta.setHeader("Pragma", "no-cache")
        meta.contentType = getContentType(pexfix)
        meta.contentDisposition = "inline;filename=$filenameOSS"
        //上传文件
        val put = PutObjectRequest(
                bucketName,
                filenameOSS,
                mURI,
                meta
        )

        put.progressCallback = object : OSSProgressCallback<PutObjectRequest?> {
            override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
                // Percent of bytes sent: 512 of 2048 gives 25. Values above 100 are capped.
                var progress = ((currentSize * 100) / totalSize).toInt()
                progress = if (progress <= 100) progress else 100
                ossCallBack.uploadProgress(progress)
            }
        }

        ossClient.putObject(put)
        LogUtil.d(">><<<", ossClient.presignConstrainedObjectURL(bucketName, filenameOSS, 10 * 365 * 24 * 60 * 60L))
        val presignConstrainedObjectURL = ossClient.presignConstrainedObjectURL(bucketName, filenameOSS, 10 * 365 * 24 * 60 * 60L)
        return presignConstrainedObjectURL
    }

    interface OSSCallBack{
        fun uploadProgress(progress:Int)
    }

    @Throws(ClientException::class, IOException::class)
    fun uploadEKENLogFileToOSS(logPath: String,fileName:String): String {
        val filename = File(logPath).name
        val fileAtx = if (filename.contains(".")) filename.substring(filename.lastIndexOf(".")) else ""
        //上传到OSS使用的filenameOSS
        val pexfix = fileAtx.toLowerCase(Locale.US)
        val filenameOSS = "client_error_logs" + File.separator + simpleDateFormat.format(Date()) + File.separator + fileName+pexfix

        val resolver = mContext.applicationContext.contentResolver
        val inputStream = resolver.openInputStream(mURI)
        val meta = ObjectMetadata()
        // 指定上传的内容长度。
        meta.contentLength = inputStream!!.use { it.available().toLong() }
        meta.cacheControl = "no-cache"
        meta.setHeader("Pragma", "no-cache")
        meta.contentType = getContentType(pexfix)
        meta.contentDisposition = "inline;filename=$filenameOSS"
        //上传文件
        val put = PutObjectRequest(
                bucketName,
                filenameOSS,
                mURI,
                meta
        )
        //异步上传，上传完即删除
        ossClient.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest?, PutObjectResult?> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                val file = File(logPath)
                file.delete()
            }
            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {

            }
        })

        LogUtil.d(">><<<", ossClient.presignConstrainedObjectURL(bucketName, filenameOSS, 10 * 365 * 24 * 60 * 60L))
        // Signed as soon as the upload is queued, so the object may not exist yet when the caller
        // receives this URL.
        val presignConstrainedObjectURL = ossClient.presignConstrainedObjectURL(bucketName, filenameOSS, 10 * 365 * 24 * 60 * 60L)
        return presignConstrainedObjectURL
    }

    /**
     * Checks the extension, dot included and case ignored, against a fixed table, then asks
     * MimeTypeMap with the dot removed. Anything still unknown, including an empty extension, is
     * sent as image/jpeg; ".mp4", for example, falls through the table to the system lookup.
     */
    private fun getContentType(pexfix: String): String {
        return when {
            pexfix.equals(".bmp", ignoreCase = true) -> {
                "image/bmp"
            }
            pexfix.equals(".gif", ignoreCase = true) -> {
                "image/gif"
            }
            pexfix.equals(".jpeg", ignoreCase = true) || pexfix.equals(".jpg", ignoreCase = true) -> {
                "image/jpeg"
            }
            pexfix.equals(".png", ignoreCase = true) -> {
                "image/png"
            }
            pexfix.equals(".html", ignoreCase = true) -> {
                "text/html"
            }
            pexfix.equals(".txt", ignoreCase = true) -> {
                "text/plain"
            }
            pexfix.equals(".log", ignoreCase = true) -> {
                "text/plain"
            }
            pexfix.equals(".vsd", ignoreCase = true) -> {
                "application/vnd.visio"
            }
            pexfix.equals(".pptx", ignoreCase = true) || pexfix.equals(".ppt", ignoreCase = true) -> {
                "application/vnd.ms-powerpoint"
            }
            pexfix.equals(".docx", ignoreCase = true) || pexfix.equals(".doc", ignoreCase = true) -> {
                "application/msword"
            }
            pexfix.equals(".xml", ignoreCase = true) -> {
                "text/xml"
            }
            else -> {
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(pexfix.removePrefix(".")) ?: "image/jpeg"
            }
        }
    }
}

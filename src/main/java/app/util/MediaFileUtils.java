/*
 * Copies media between app storage and the device gallery and builds the local paths used for a
 * history message's cached, captured and backup videos. It also resolves content and file Uris to
 * filesystem paths and fetches a message's cover image from object storage. Gallery copies go
 * through MediaStore on Android 10 and up, and below that through a byte copy followed by a
 * media-scan broadcast. The path builders share one naming rule: device serial, an underscore,
 * then the message time with spaces and colons turned into hyphens, or the current millis when the
 * time is empty. Copy, query and download failures are caught and ignored or printed, while
 * saveBitmap passes its exceptions on to the caller.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.garmelix.doorbell.bean.CoverDownloadState;
import com.garmelix.doorbell.bean.HistoricalMsg;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

public class MediaFileUtils {

    public static void copyToGallery(Context context, File source, File destination) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            copyToMediaStore(context,source);
        } else {
            copyFileAndScan(context, source, destination);
        }
        // The MediaStore branch never writes destination, so on Android 10 and up a direct copy is
        // also made there when it is missing. Below Android 10 the copy is repeated only when the
        // first attempt left no file.
        if(!destination.exists()){
            copyFileAndScan(context, source, destination);
        }
    }

    /**
     * Inserts a video row into MediaStore under a DCIM subfolder and streams source into the Uri
     * that insert returns. Any exception, including one from a null Uri, is swallowed. Both
     * streams are closed in finally.
     */
    private static void copyToMediaStore(Context context, File source) {
        FileInputStream fis = null;
        FileOutputStream out = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            long dateTaken = System.currentTimeMillis();
            dateTaken = dateTaken != 0 ? dateTaken : System.currentTimeMillis();
            ContentValues contentValues = new ContentValues();
            //设置文件名
            contentValues.put(MediaStore.MediaColumns.TITLE, source.getName());
            //设置文件名
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, source.getName());
            //设置文件拍摄时间
            contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, dateTaken);
            //设置文件最近修改时间
            contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis());
            //设置文件入库时间
            contentValues.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis());
            //设置文件路径
            contentValues.put(MediaStore.MediaColumns.DATA, source.getAbsolutePath());
            //多媒体文件大小
            contentValues.put(MediaStore.MediaColumns.SIZE, source.length());
            //设置视频类型
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4v-es");
            //该媒体文件将被放在 `相册/xxx` 目录下
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,  Environment.DIRECTORY_DCIM+"/Lumicam");
            //插入到手机相册
            Uri uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            //打开文件文件流
            out = (FileOutputStream) contentResolver.openOutputStream(uri);
            fis = new FileInputStream(source);
            byte[] buf = new byte[4096];
            // For a local file, available() reports the bytes not yet read, so the loop ends
            // either at end of file or once that many bytes have been written.
            long totalLength = fis.available();
            int t = 0;
            long writeSize = 0;
            while ((t = fis.read(buf)) != -1 && writeSize < totalLength) {
                writeSize += t;
                out.write(buf, 0, t);
                out.flush();
            }
        } catch (Exception e) {
        } finally {
            //关闭流
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Copies source to destination with a single channel transfer, then broadcasts a media-scan
     * request so the gallery picks up destination. An error is printed and skips the broadcast,
     * and both channels are still closed.
     */
    private static void copyFileAndScan(Context context, File source, File destination) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(source).getChannel();
            outChannel = new FileOutputStream(destination).getChannel();
            // Copies inChannel.size() bytes starting at position 0. The FileOutputStream above has
            // already truncated any existing destination.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(destination));
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inChannel != null) {
                try {
                    inChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outChannel != null) {
                try {
                    outChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * The result of delete is ignored.
     */
    public static void deleteFile(String filePath) {
        File deleteFile = new File(filePath);
        if (deleteFile.exists()) {
            deleteFile.delete();
        }
    }

    /**
     * Returns the path for a message's partial download, under the cache path's video directory.
     * For example, device "SN1" with time "10:15:30" gives "SN1_10-15-30.cache".
     */
    public static String cacheFilePath(Context context, HistoricalMsg msg) {
        String fileName  = System.currentTimeMillis()+"";
        if (msg!=null&& !TextUtils.isEmpty(msg.getTime())){
            fileName = msg.getTime();
        }
        // msg is dereferenced here for its serial, so callers pass a non-null message.
        fileName = msg.getDeviceSn()+"_"+fileName.replace(" ","-").replace(":","-");
        String filePath = AppUtils.getCachePath(context) + ApiUrls.videoCachePath + fileName + ".cache";
        return filePath;
    }

    /**
     * Reads the _data column, which holds a file path, from the first row matched by uri and
     * selection. Returns null when the cursor is null or empty or when the query throws.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String result = null;
        Cursor cursor = null;
        String dataField = "_data";
        String[] projection = new String[]{dataField};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                result = cursor.getString(columnIndex);
            }
        } catch (Exception exception) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /** @return 以设备序列号和消息时间命名的本地视频文件路径 */
    public static String videoFilePath(HistoricalMsg msg) {
        String fileName  = System.currentTimeMillis()+"";
        if (msg!=null&& !TextUtils.isEmpty(msg.getTime())){
            fileName = msg.getTime();
        }
        fileName = msg.getDeviceSn()+"_"+fileName.replace(" ","-").replace(":","-");
        // Unlike cacheFilePath, this path lies in captureDir rather than the cache tree and ends
        // in .mp4.
        String filePath = ApiUrls.captureDir + fileName + ".mp4";
        return filePath;
    }

    /** @return 以标签和时间命名的本地视频文件路径 */
    public static String videoFilePathWithTag(String tag, String fileName) {
        long currentTimeMillis = System.currentTimeMillis();
        // An empty fileName falls back to the current millis. For example, tag "door" and fileName
        // "12:00 PM" give "door_12-00-PM.mp4".
        fileName = tag+"_" + (TextUtils.isEmpty(fileName) ? (currentTimeMillis + "") : fileName).replace(" ", "-").replace(":", "-");
        String filePath = ApiUrls.captureDir + fileName + ".mp4";
        return filePath;
    }

    /** @return 以设备序列号和消息时间命名的备用本地视频文件路径 */
    public static String backupVideoFilePath(HistoricalMsg msg) {
        String fileName  = System.currentTimeMillis()+"";
        if (msg!=null&& !TextUtils.isEmpty(msg.getTime())){
            fileName = msg.getTime();
        }
        fileName = msg.getDeviceSn()+"_"+fileName.replace(" ","-").replace(":","-");
        // Differs from videoFilePath only by a "2" before the extension, so "SN1_10-15-30.mp4"
        // becomes "SN1_10-15-302.mp4".
        String filePath = ApiUrls.captureDir + fileName + "2.mp4";
        return filePath;
    }

    /** @return 根据当前版本，获取 {@link Uri} 对应的文件 */
    public static String getPathFromUri(Context context, Uri uri) {
        // Content Uris use the document-aware resolver from KitKat on, and file Uris return their
        // path directly. Any other scheme, or a null scheme, yields null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return getPathFromDocumentUri(context, uri);
            }
            return getPathFromContentUri(context, uri);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /** @return 缓存目录下以设备序列号和消息时间命名的视频文件路径 */
    public static String recordedVideoPath(Context context, HistoricalMsg msg) {
        String fileName  = System.currentTimeMillis()+"";
        if (msg!=null&& !TextUtils.isEmpty(msg.getTime())){
            fileName = msg.getTime();
        }
        fileName = msg.getDeviceSn()+"_"+fileName.replace(" ","-").replace(":","-");
        // Same name as videoFilePath, but placed in the cache video directory instead of
        // captureDir.
        String filePath = AppUtils.getCachePath(context) + ApiUrls.videoCachePath + fileName + ".mp4";
        return filePath;
    }

    /** @return 缓存目录下以设备序列号和消息时间命名的备用视频文件路径 */
    public static String backupRecordedVideoPath(Context context, HistoricalMsg msg) {
        String fileName  = System.currentTimeMillis()+"";
        if (msg!=null&& !TextUtils.isEmpty(msg.getTime())){
            fileName = msg.getTime();
        }
        fileName = msg.getDeviceSn()+"_"+fileName.replace(" ","-").replace(":","-");
        String filePath = AppUtils.getCachePath(context) + ApiUrls.videoCachePath + fileName + "2.mp4";
        return filePath;
    }

    /**
     * Resolves document Uris by provider: media documents by type and row id, downloads by numeric
     * id, and external storage by primary-volume path. Non-document content Uris go straight to
     * the _data query, and file Uris return their path. Anything else returns null. getPathFromUri
     * calls this only from KitKat on, which is what the NewApi suppression relies on.
     */
    @SuppressLint("NewApi")
    private static String getPathFromDocumentUri(Context context, Uri uri) {
        String filePath = null;
        String wholeID;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            wholeID = DocumentsContract.getDocumentId(uri);
            if (isMediaDocument(uri)) {
                // Media document ids have the form type:id, so "video:42" gives type "video" and
                // id "42".
                String typeStr = wholeID.split(":")[0];
                String idStr = wholeID.split(":")[1];
                // _ID is the same column name in the image, video and audio tables, so this one
                // selection serves all three.
                String selection = MediaStore.Images.Media._ID + "=?";
                String[] selectionArgs = {idStr};
                Uri contentUri = null;
                if ("image".equals(typeStr)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(typeStr)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(typeStr)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                filePath = queryDataColumn(context, contentUri, selection, selectionArgs);
            } else if (isDownloadsDocument(uri)) {
                // Long.valueOf throws NumberFormatException on a non-numeric download id. Such an
                // id leaves filePath null.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(wholeID));
                    filePath = queryDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                }
            } else if (isExternalStorageDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                String type = split[0];
                String rootPath;
                // Only the primary volume is mapped: "primary:DCIM/a.mp4" becomes <external
                // storage>/DCIM/a.mp4. Ids on other volumes leave filePath null.
                if ("primary".equalsIgnoreCase(type)) {
                    rootPath = Environment.getExternalStorageDirectory() + "/";
                    filePath = rootPath + split[1];
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            filePath = queryDataColumn(context, uri, null, null);
        } else if ("file".equals(uri.getScheme())) {
            filePath = uri.getPath();
        }
        return filePath;
    }

    private static String getPathFromContentUri(Context context, Uri uri) {
        return queryDataColumn(context, uri, null, null);
    }

    /**
     * From Android 7 on, returns a content Uri through the app's FileProvider authority, since
     * file Uris can't be handed to other apps there. Older versions get a plain file Uri. file
     * must lie under a path the provider is configured for, or getUriForFile throws.
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context.getApplicationContext(), "com.garmelix.doorbell.fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * 创建文件目录以及相关不能销毁的缓存目录
     */
    public static void createAppDirectories(Context context) {
        // Creates the liveViewCoverPath, videoCachePath and pcmCachePath directories under the
        // cache path, plus captureDir, on a new thread. The call returns before any of them is
        // guaranteed to exist.
        Thread t = new Thread() {
            @Override
            public void run() {
                File dir = new File(AppUtils.getCachePath(context) + ApiUrls.liveViewCoverPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                dir = new File(AppUtils.getCachePath(context) + ApiUrls.videoCachePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                dir = new File(AppUtils.getCachePath(context) + ApiUrls.pcmCachePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                dir = new File(ApiUrls.captureDir);
                if (!dir.exists()) {
                    // Uses mkdir, not mkdirs, so captureDir is created only if its parent already
                    // exists.
                    dir.mkdir();
                }
            }
        };
        t.start();
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * True only for an existing file that holds at least one byte.
     */
    public static boolean isFileNonEmpty(String filePath) {
        File f = new File(filePath);
        return f.exists() && f.length() > 0;
    }

    public static boolean isFileComplete(String path, HistoricalMsg historicalMsg) {
        File f = new File(path);
        // The file counts as complete once its size reaches the message's length, so larger files
        // pass too.
        return f.exists() && f.length() >= historicalMsg.getLength();
    }

    /**
     * Saves a JPEG at quality 100. On Android 10 and up it goes into MediaStore under a DCIM
     * subfolder, named by the current millis, and filePath is ignored. Below that it is written to
     * filePath, followed by a media-scan broadcast. A null bitmap does nothing, and I/O errors
     * propagate to the caller.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String filePath) throws Exception {
        if (bitmap == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver contentResolver = context.getContentResolver();
            long dateTaken = System.currentTimeMillis();
            dateTaken = dateTaken != 0 ? dateTaken : System.currentTimeMillis();
            ContentValues contentValues = new ContentValues();
            //设置文件名
            contentValues.put(MediaStore.MediaColumns.TITLE, dateTaken + ".jpg");
            //设置文件名
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, dateTaken + ".jpg");
            //设置文件拍摄时间
            contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, dateTaken);
            //设置文件最近修改时间
            contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis());
            //设置文件入库时间
            contentValues.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis());
            //多媒体文件大小
            contentValues.put(MediaStore.MediaColumns.SIZE, bitmap.getByteCount());
            //设置图片类型
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            //该媒体文件将被放在 `相册/xxx` 目录下
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Lumicam");
            //插入到手机相册
            Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            //打开文件文件流
            FileOutputStream out = (FileOutputStream) contentResolver.openOutputStream(uri);
            //压缩图片并保存
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            //关闭文件流
            if (out != null) {
                out.close();
            }
        } else {
            FileOutputStream fos = null;
            String mMavFilePath = filePath;
            File destFile = new File(mMavFilePath);
            fos = new FileOutputStream(destFile);
            // fos is always closed; the scan runs only when compress succeeds.
            boolean saved = false;
            try {
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                if (saved) {
                    fos.flush();
                }
            } finally {
                fos.close();
            }
            if (saved) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(destFile);
                mediaScanIntent.setData(uri);
                context.sendBroadcast(mediaScanIntent);
            }
        }
    }

    /**
     * Fetches one cover into msg's cover file, with the "LiveHome" header the readers skip. Runs on
     * the caller's thread; the request is signed with the credentials cached for the message's
     * device, endpoint and source, or with the session's values when none are cached. The state
     * goes to Downloaded through handler; a failure only logs, so the next pass asks again.
     */
    public static void downloadCover(Activity activity, String coverName, HistoricalMsg msg, Handler handler) {
        // The session-wide credentials are the defaults, and each is replaced only when its key is
        // present in the cached JSON.
        String keyId = ApiUrls.eventAccessKeyId, keySecret = ApiUrls.eventAccessKeySecret, securityToken = ApiUrls.eventSecurityToken;
        try {
            // The preference key is serial, endpoint and source id joined with no separator. A
            // missing or unparsable entry throws here and keeps all three defaults.
            JSONObject cached = new JSONObject(PreferenceUtils.getString(activity, msg.getDeviceSn() + msg.getEndpoint() + msg.getOssFromId(), ""));
            keyId = cached.optString("AccessKeyId", keyId);
            keySecret = cached.optString("AccessKeySecret", keySecret);
            securityToken = cached.optString("SecurityToken", securityToken);
        } catch (Exception e) {
        }
        try {
            OSSClient oss = new OSSClient(activity.getApplicationContext(), msg.getEndpoint(),
                    new OSSStsTokenCredentialProvider(keyId, keySecret, securityToken));
            // getObject is the synchronous call, so it blocks this thread until the response
            // stream is available.
            GetObjectResult result = oss.getObject(new GetObjectRequest(msg.getBucket(), coverName));
            InputStream in = result.getObjectContent();
            FileOutputStream out = null;
            try {
                // Opening with append false truncates any earlier cover file, so a retry starts
                // fresh before the header bytes are written.
                out = new FileOutputStream(new File(msg.getCoverPicPath()), false);
                out.write("LiveHome".getBytes());
                byte[] buffer = new byte[2048];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                // The nested finally closes the network stream even when closing the file throws.
                try {
                    if (out != null) {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
            // The state changes on the handler's thread only after both streams are closed. An
            // exception at any earlier point leaves it unchanged.
            handler.post(() -> msg.setCoverDownloadState(CoverDownloadState.Downloaded));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

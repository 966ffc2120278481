/*
 * Downloads a stored recording from OSS in byte chunks and hands them to a PresenterCallback. It
 * also has a second path that splits a queued byte stream into AES-encrypted frames. startDownload
 * first cancels any running request through stopMuxTS, then resets the stop flag and deletes the
 * cached output file in startMuxTS. It then builds a signing OSS client on a new thread and, 200
 * ms later on the Handler, issues a ranged GET whose raw chunks go to onDownloadingNew. The frame
 * path in startMuxer and findByte shares preBytes, desLen, isHave and isPlus, which carry a
 * partial frame from one chunk to the next.
 */
package com.dravivia.garmelix.presenter;

import android.content.Context;
import android.os.Handler;

import cn.coderfly.ezmediautils.EZMediaUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.Range;
import com.dravivia.garmelix.bean.HistoricalMsg;
import com.dravivia.garmelix.ezplayer.RTPData;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.DoorBellConfig;
import com.dravivia.garmelix.sth.DoorbellFileOperator;
import com.dravivia.garmelix.sth.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

public class HistoricalMsgsForJsMediaplayerPresenter {

    private final String TAG = "HMMPresenter";
    Context mContext;
    Handler mHandler;
    PresenterCallback mPresenterCallback;
    OSS oss;
    OSSAsyncTask taskForDownload;
    OSSCustomSignerCredentialProvider ossCustomSignerCredentialProvider;
    boolean downloadingForMuxer = false;
    String output_file;
    private boolean isFirst = true;
    /**
     * Chunks waiting for startMuxer; enQueue and deQueue hold the static lock, so that one guard
     * is shared by every instance of this class.
     */
    private LinkedList<byte[]> queueLists = new LinkedList<>() ;
    private static final Object lock = new Object();
    /**
     * True when the previous scan found a header whose payload is still incomplete, so the next
     * chunk is appended to preBytes instead of being scanned.
     */
    boolean isPlus = false;
    /**
     * Bytes carried between chunks: either the payload collected after a header, or the whole
     * array from a scan that found no header.
     */
    byte[] preBytes =new byte[0];
    /**
     * Payload length of the current frame, rounded up to a multiple of 16 by findByte; it is 0
     * after a scan that found no header.
     */
    int desLen = 0;
    int desLen2 = 0;
    /**
     * Keeps the startMuxer loop running; cleared before each request, set when the response body
     * arrives, and cleared when the queue runs dry.
     */
    boolean hasDate = true;
    boolean isHave = false;

    public HistoricalMsgsForJsMediaplayerPresenter(Context context, Handler handler, PresenterCallback presenterCallback) {
        mContext = context;
        mHandler = handler;
        mPresenterCallback = presenterCallback;

        String path = CommentUtils.getAPPCachePath(context) + DoorBellConfig.VIDEO_CACHE;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public void startDownload(HistoricalMsg mCurrentHistoricalMsg, boolean isDownload) {

        stopMuxTS();

        startMuxTS(mCurrentHistoricalMsg, isDownload);

        new Thread() {
            public void run() {
                // The key pair for the message's OSS source is looked up on every signing call, so
                // requests are signed for the account that stored the file.
                ossCustomSignerCredentialProvider = new OSSCustomSignerCredentialProvider() {
                    @Override
                    public String signContent(String content) {
                        String accessKeyId = DoorBellConfig.getAccessKeyIdForOSS(mCurrentHistoricalMsg.getOssFromId());
                        String accessKeySecret = DoorBellConfig.getAccessKeySecretForOSS(mCurrentHistoricalMsg.getOssFromId());

                        String signature = OSSUtils.sign(accessKeyId, accessKeySecret, content);
                        return signature;
                    }
                };
                oss = new OSSClient(mContext, mCurrentHistoricalMsg.getEndpoint(), ossCustomSignerCredentialProvider);
                // Posting to mHandler 200 ms later runs the GET on the Handler's thread after oss
                // has been assigned here.
                mHandler.postDelayed(() -> {
                    startDownloadTSFileForMuxer(mCurrentHistoricalMsg.getBucket(), mCurrentHistoricalMsg);
                }, 200);
            }
        }.start();
    }

    public void startDownloadTSFileForMuxer(String bucket,HistoricalMsg historicalMsg) {
        // 构造下载文件请求
        GetObjectRequest get = new GetObjectRequest(bucket, historicalMsg.getFileName() );
        Range range = new Range(0, historicalMsg.getLength());
        get.setRange(range);
        get.setProgressListener( (getObjectRequest, currentSize, totalSize) -> {

        });

        isFirst = true;

        hasDate = false;
        // onSuccess streams the whole body before it returns, so its callbacks fire on the SDK's
        // callback thread, not on mHandler.
        taskForDownload = oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // 请求成功
                InputStream inputStream = result.getObjectContent();
                byte[] buffer = new byte[1024];
                int len;
                downloadingForMuxer = true;

                isFirst = true;
                hasDate = true;
                clear();

                try {
                    // Reads stop at end of stream or once downloadingForMuxer is cleared; each
                    // read is copied to an array of its exact length because buffer is reused, so
                    // a 300-byte final read yields a 300-byte chunk.
                    while ((len = inputStream.read(buffer)) != -1 && downloadingForMuxer) {

                        byte[] btArr = new byte[len];
                        System.arraycopy(buffer, 0, btArr, 0, len);

                        {
                            mPresenterCallback.onDownloadingNew(btArr);
                        }
                    }
                    // This also fires when the loop ended because downloadingForMuxer was cleared,
                    // not only at end of stream.
                    mPresenterCallback.onDownloadEnd();

                    downloadingForMuxer = false;


                } catch (IOException e) {
                    e.printStackTrace();
                    // A read broken off by stopMuxTS is no error.
                    if (!isStop()) {
                        mPresenterCallback.onDownloadError();
                    }
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                mPresenterCallback.onDownloadError();

                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    LogUtil.e("ErrorCode", serviceException.getErrorCode());
                    LogUtil.e("RequestId", serviceException.getRequestId());
                    LogUtil.e("HostId", serviceException.getHostId());
                    LogUtil.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * 清空缓存队列
     */
    public void clear() {
        queueLists.clear();
    }

    /**
     * 判断队列是否为空
     */
    public boolean queueEmpty() {
        return queueLists.isEmpty();
    }

    /**
     * 入队
     */
    public void enQueue(byte[] bytes) {
        synchronized (lock) {
            queueLists.add(bytes);
        }
    }

    /**
     * 出队，从队列中取字节数组
     */
    public byte[] deQueue() {
        synchronized (lock) {
            if (!queueLists.isEmpty()) {
                // Removes from the head, so chunks come out in the order enQueue added them; an
                // empty queue gives null.
                return queueLists.remove(0);
            } else {
                return null;
            }
        }
    }

    public String toHexString(byte[] bytes) {
        // Each byte becomes two upper-case hex digits and a space, so {0x0A, 0xFF} gives "0A FF "
        // with a trailing space.
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(String.format("%02X ", bytes[i] & 0xff));
        }

        String s = sb.toString();
        return s;
    }

    /**
     * Consumes the queue on a new thread, rebuilding frames across chunk borders and decrypting
     * each complete frame with key before passing it to onDownloading.
     */
    private  void startMuxer(String key){
        new Thread(){
            @Override
            public void run() {

                while (hasDate){
                    // An empty queue ends the loop at once, even if more chunks would be queued
                    // later; the flags are then cleared and the end is reported.
                    if(!queueEmpty()){
                        try {
                            byte[] btArr = deQueue();
                            if(btArr == null){
                                return;
                            }

                            // While a frame is pending, the new chunk is appended to preBytes; as
                            // long as the sum is below desLen (for example 500 of 512 bytes),
                            // nothing is emitted and the next chunk is awaited.
                            if(isPlus && isHave ){
                                byte[] btArr2 = new byte[preBytes.length + btArr.length];
                                System.arraycopy(preBytes, 0, btArr2, 0, preBytes.length);
                                System.arraycopy(btArr, 0, btArr2, preBytes.length, btArr.length);
                                if((preBytes.length + btArr.length)<desLen){
                                    preBytes = btArr2;
                                    continue;
                                }
                                // Exactly desLen bytes are decrypted; the bytes after them become
                                // the new preBytes and are scanned for the next header, so 600
                                // collected bytes with desLen 512 leave 88.
                                byte[] mData = new byte[desLen];
                                System.arraycopy(btArr2, 0, mData, 0, desLen);
                                mData = EZMediaUtils.decryptAESData(mData,key,desLen);
                                mPresenterCallback.onDownloading(mData);
                                isHave = false;
                                int desLen2 = (preBytes.length + btArr.length - desLen);
                                preBytes = new byte[desLen2];
                                System.arraycopy(btArr2, desLen, preBytes, 0, preBytes.length);
                                findByte(preBytes);
                                isPlus = isHave;
                                continue;
                            }

                            // With no frame pending, leftover bytes from a scan that found no
                            // header are prepended, so a header split across two chunks is found
                            // once both halves are joined.
                            isHave = false;
                            if(preBytes.length > 0){
                                byte[] btArr2 = new byte[preBytes.length + btArr.length];
                                System.arraycopy(preBytes, 0, btArr2, 0, preBytes.length);
                                System.arraycopy(btArr, 0, btArr2, preBytes.length, btArr.length);
                                findByte(btArr2);
                            }else {
                                findByte(btArr);
                            }
                            isPlus = isHave;

                        }catch (Exception e){
                            // Any exception drops the carried bytes and the pending frame, so
                            // parsing restarts at the next header found.
                            LogUtil.e("startMuxer", "chunk parse failed");
                            isHave = false;
                            isPlus = false;
                            preBytes = new byte[0];
                        }
                    }else {
                        downloadingForMuxer = false;
                        hasDate = false;
                        break;
                    }

                }

                mHandler.postDelayed(() -> {
                    mPresenterCallback.onDownloadEnd();
                }, 200);

            }
        }.start();
    }

    // Looks for a frame header (D1 1D 03) and keeps the payload after its 28-byte header
    private void findByte(byte[] btArr) {
        // Scanning stops at the first valid header; the bound i + 28 <= length matches a header
        // only when all 28 of its bytes are present.
        desLen = 0;
        for (int i = 0;i + 28 <= btArr.length;i++){
            if( btArr[i] == -47 && btArr[i+1] == 29 && btArr[i+2] == 3){
                // The frame length comes from header bytes 8 to 11, passed to unsigned4BytesToInt
                // in the order 11, 10, 9, 8.
                int frameLen = RTPData.unsigned4BytesToInt(new byte[]{btArr[i + 11], btArr[i + 10], btArr[i + 9], btArr[i + 8]}, 0);
                // Rounds up to the next multiple of 16, so 100 becomes 112 and 112 stays 112; a
                // negative result skips this match, and the scan goes on at the next offset.
                frameLen = ((frameLen + 15) & (~(15)));
                if (frameLen < 0) {
                    continue;
                }
                desLen = frameLen;

                // preBytes takes every byte after the header, which may be fewer or more than
                // desLen.
                preBytes = new byte[btArr.length - i - 28];
                System.arraycopy(btArr, i + 28, preBytes, 0, preBytes.length);

                isHave = true;

                break;
            }

        }

        // With no header, the whole array is kept for the next scan.
        if(!isHave){
            preBytes = btArr;
        }
    }


    public interface PresenterCallback {


        void onTSMuxerStart();

        void onTSMuxerRunning(int percent);

        void onTSMuxerStop(String outputFile, boolean isDownload);

        void onDownloadError();

        void onDownloadEnd();


        void onDownloadingNew(byte[] data);

        void onDownloading(byte[] data);
    }


    protected void startMuxTS(HistoricalMsg mCurrentHistoricalMsg, boolean isDownload) {

        // Clearing the flag makes IOExceptions from the new request count as errors again in
        // onSuccess.
        setStop(false);

        // cache path.
        output_file = DoorbellFileOperator.getOutputFilePath(mContext, mCurrentHistoricalMsg);

        DoorbellFileOperator.deleteOutputFile(output_file);
    }

    public void stopMuxTS() {

        // If no task was ever started, this returns before the flag is set; otherwise the task is
        // cancelled and the flag marks the resulting IOException in onSuccess as expected.
        if (taskForDownload != null){
            taskForDownload.cancel();
        }else {
            return;
        }
        setStop(true);
    }

    /**
     * stopFlag is read and written through these methods, which synchronize on this instance,
     * because onSuccess runs on a different thread from callers of stopMuxTS.
     */
    protected synchronized boolean isStop() {
        return stopFlag;
    }

    protected synchronized void setStop(boolean status) {
        stopFlag = status;
    }

    boolean stopFlag = false;

}

/*
 * Downloads one historical message's video from cloud object storage into a local output file and
 * reports progress through PresenterCallback. startDownloadMP4FromOSS recreates the output file,
 * then builds a downloader with per-source credentials and a listener. Each received chunk is
 * written at offset writeLen, while tsize drives a percentage of the message's expected length.
 * tsize, writeLen, hasDownloadCompleteCallBack and the open RandomAccessFile are shared between
 * the start call, the listener and stopDownload, which closes the file and releases the
 * downloader.
 */
package com.dravivia.garmelix.presenter;

import android.content.Context;
import android.text.TextUtils;

import cn.coderfly.mediacodec.EZCloudStorageDownloader;

import com.dravivia.garmelix.bean.HistoricalMsg;
import com.dravivia.garmelix.sth.DoorBellConfig;
import com.dravivia.garmelix.sth.DoorbellFileOperator;
import com.dravivia.garmelix.sth.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HistoricalMsgsSupportSDCardPlaybackPresenter {

    private final String TAG = "HMSDCordPresenter";

    PresenterCallback mPresenterCallback;

    Context mContext;
    HistoricalMsg mHistoricalMsg;

    /**
     * Receives download events; onDownloadStart fires only when the response header carries an
     * x-oss-next-append-position value and no content-range entry.
     */
    public interface PresenterCallback {

        void onDownloadStart(String fileName, long downLength);

        void onDownloadRunning(int percent);

        void onDownloadError();

        void onDownloadComplete();

        void onDownloadStop();

    }

    public HistoricalMsgsSupportSDCardPlaybackPresenter(Context mContext, HistoricalMsg historicalMsg, PresenterCallback pc) {

        this.mHistoricalMsg = historicalMsg;
        this.mContext = mContext;
        this.mPresenterCallback = pc;

    }

    EZCloudStorageDownloader mEZCloudStorageDownloader;
    /**
     * Set once the 100 percent callback fires, so later chunks or errors neither repeat
     * onDownloadComplete nor delete the finished file.
     */
    boolean hasDownloadCompleteCallBack = false;


    /**
     * When mCurrentDownloadFileName is non-empty, name is prefixed to it to form the object key;
     * otherwise the message's own file name is used. If the output file cannot be opened,
     * onDownloadError fires and no download starts.
     */
    public void startDownloadMP4FromOSS(String name, String mCurrentDownloadFileName) {

        createCacheFile();
        if (randomAccessFileForSave == null) {
            mPresenterCallback.onDownloadError();
            return;
        }

        // Counters and the completion flag are reset so a repeated start on the same presenter
        // measures progress from zero.
        tsize = 0;
        writeLen = 0;
        hasDownloadCompleteCallBack = false;

        String accessKeyId = DoorBellConfig.getAccessKeyIdForOSS(mHistoricalMsg.getOssFromId());
        String accessKeySecret = DoorBellConfig.getAccessKeySecretForOSS(mHistoricalMsg.getOssFromId());
        mEZCloudStorageDownloader = new EZCloudStorageDownloader(accessKeyId, accessKeySecret);
        mEZCloudStorageDownloader.setListener(new EZCloudStorageDownloader.Listener() {
            @Override
            public void onStart(String responseHeader) {


                LogUtil.d(TAG, "responseHeader=" + responseHeader);

                if (!TextUtils.isEmpty(responseHeader)) {

                    String contentRangeKey = "content-range";

                    // The content-range check ignores case, but the length regex below is
                    // case-sensitive and needs exactly one space after the colon.
                    if (!responseHeader.toLowerCase(Locale.US).contains(contentRangeKey)) {

                        String lengthRegex = "x-oss-next-append-position: (\\d+)";//x-oss-next-append-position: 59839493
                        Pattern pattern = Pattern.compile(lengthRegex);
                        Matcher matcher = pattern.matcher(responseHeader);
                        boolean find = matcher.find();
                        if (find) {

                            String length = matcher.group(1);
                            long fileLength = Long.parseLong(length);

                            mPresenterCallback.onDownloadStart(mHistoricalMsg.getFileName(), fileLength);

                        }
                    }
                }


            }

            @Override
            public void onDownloading(byte[] bytes) {
                if (bytes != null && bytes.length > 0) {
                    tsize = tsize + bytes.length;
                    // Percent is measured against the expected length stored in the message,
                    // computed before the write; e.g. 3,000,000 bytes received of 12,000,000 gives
                    // 25. It can exceed 100 when more bytes arrive than expected, so it is capped
                    // below.
                    int percent = (int) (tsize * 100 / mHistoricalMsg.getLength());
                    long lenBeforeWrite = writeLen;
                    writeSth(bytes, bytes.length);
                    // An unchanged writeLen means writeSth caught an IOException; the partial file
                    // is deleted and an error is reported, unless completion was already
                    // signalled.
                    if (writeLen == lenBeforeWrite) {
                        if (!hasDownloadCompleteCallBack) {
                            stopDownload();
                            String outputFilePath = DoorbellFileOperator.getOutputFilePath(mContext, mHistoricalMsg);
                            DoorbellFileOperator.deleteOutputFile(outputFilePath);
                            mPresenterCallback.onDownloadError();
                        }
                        return;
                    }

                    percent = percent >= 100 ? 100 : percent;
                    mPresenterCallback.onDownloadRunning(percent);

                    // Only the first chunk that reaches 100 percent triggers onDownloadComplete;
                    // later chunks still report 100 through onDownloadRunning.
                    if (percent == 100) {

                        if (!hasDownloadCompleteCallBack) {
                            hasDownloadCompleteCallBack = true;
                            LogUtil.d(TAG, "下载完成。。。。。。");
                            mPresenterCallback.onDownloadComplete();
                        }

                    }
                }


            }

            @Override
            public void onStop() {
                LogUtil.d(TAG, "onStop");
                mPresenterCallback.onDownloadStop();
                stopDownload();

            }

            @Override
            public void onError(int error, String errStr) {
                LogUtil.d(TAG, "onError，error=" + error + " errStr=" + errStr);
                if (!hasDownloadCompleteCallBack) {
                    stopDownload();
                    String outputFilePath = DoorbellFileOperator.getOutputFilePath(mContext, mHistoricalMsg);
                    DoorbellFileOperator.deleteOutputFile(outputFilePath);

                    mPresenterCallback.onDownloadError();
                }
            }

        });
        mEZCloudStorageDownloader.setExceptLength(mHistoricalMsg.getLength());

        String endpoint = mHistoricalMsg.getEndpoint();
        if (endpoint.contains("http://")) {
            endpoint = endpoint.replace("http://", "");
        }
        if (endpoint.contains("https://")) {
            endpoint = endpoint.replace("https://", "");
        }

        LogUtil.d(TAG, "mCurrentDownloadFileName=" + mCurrentDownloadFileName);


        if (TextUtils.isEmpty(mCurrentDownloadFileName)) {
            mEZCloudStorageDownloader.startContinue(endpoint, mHistoricalMsg.getBucket(),
                    mHistoricalMsg.getFileName());
            LogUtil.d(TAG, "mCurrentDownloadFileName2=" + mHistoricalMsg.getFileName());
        } else {
            mEZCloudStorageDownloader.startContinue(endpoint, mHistoricalMsg.getBucket(), name + mCurrentDownloadFileName);
            LogUtil.d(TAG, "mCurrentDownloadFileName3=" + name + mCurrentDownloadFileName);
        }
    }


    public void stopDownloadFromOSS() {

        if (mEZCloudStorageDownloader != null) {
            mEZCloudStorageDownloader.stop();
        }
    }


    long tsize = 0;

    /**
     * Neither field is cleared after closing or releasing, so a later start replaces them with new
     * instances.
     */
    public void stopDownload() {

        if (randomAccessFileForSave != null) {
            try {
                randomAccessFileForSave.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mEZCloudStorageDownloader != null) {
            mEZCloudStorageDownloader.release();
        }

    }

    RandomAccessFile randomAccessFileForSave;

    /**
     * Deletes any earlier file at the output path so each download begins with an empty file. If
     * opening fails, randomAccessFileForSave is set to null, and startDownloadMP4FromOSS checks
     * for that.
     */
    private void createCacheFile() {


        String path = DoorbellFileOperator.getOutputFilePath(mContext, mHistoricalMsg);
        LogUtil.v(TAG, "path=" + path);

        File fileForSave = new File(path);

        if (fileForSave.exists()) {
            fileForSave.delete();
        }

        try {
            randomAccessFileForSave = new RandomAccessFile(fileForSave, "rw");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            randomAccessFileForSave = null;
        }
    }

    long writeLen = 0;

    /**
     * Writes at absolute offset writeLen and advances it only after a successful write, so a
     * failed write leaves writeLen unchanged, which onDownloading uses as its failure signal.
     */
    private void writeSth(byte[] data, int lenght) {

        try {
            if (data != null && data.length > 0) {

                randomAccessFileForSave.seek(writeLen);
                randomAccessFileForSave.write(data, 0, lenght);
                writeLen += lenght;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}

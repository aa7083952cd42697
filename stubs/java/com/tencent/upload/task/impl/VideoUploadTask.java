/*
 * Stand-in for the Tencent cloud video upload SDK (com.tencent.upload), which no registry
 * serves: POSTs a video file's raw bytes to the cloud endpoint, reporting progress while it
 * writes, and reports the answer. Every listener callback runs on the main looper.
 */
package com.tencent.upload.task.impl;

import android.os.Handler;
import android.os.Looper;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.VideoAttr;
import com.tencent.upload.task.data.FileInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class VideoUploadTask implements ITask {

    /**
     * In this stub every upload goes to this one fixed endpoint, whatever bucket is given, whereas
     * the Tencent SDK sends uploads to its own cloud service.
     */
    private static final String ENDPOINT = "http://cos.example:8080/cos/upload";
    private static final int LOCAL_ERROR = -1;
    private static final int CHUNK_SIZE = 8192;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final String mBucket;
    private final String mFilePath;
    private final String mDestPath;
    private final IUploadTaskListener mListener;
    private String mSign = "";

    private volatile boolean mCanceled;
    private volatile HttpURLConnection mConnection;
    // Read and written on the main looper only: set once a final callback has been delivered.
    private boolean mFinished;

    /**
     * The endpoint takes only the bucket, the destination path and the signature, so bizAttr,
     * the video attributes and insertOnly have nowhere to go and are not sent.
     */
    public VideoUploadTask(String bucket, String filePath, String destPath, String bizAttr,
                           VideoAttr attr, boolean insertOnly, IUploadTaskListener listener) {
        mBucket = bucket;
        mFilePath = filePath;
        mDestPath = destPath;
        mListener = listener;
    }

    /** The upload signature, sent with the request. */
    public void setAuth(String sign) {
        mSign = sign == null ? "" : sign;
    }

    /**
     * Stops a running upload. The listener then hears only onUploadStateChange(CANCELED); once
     * the upload has finished this does nothing.
     */
    public void cancel() {
        if (mCanceled) {
            return;
        }
        mCanceled = true;
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
        mMainHandler.post(() -> {
            if (!mFinished) {
                mFinished = true;
                mListener.onUploadStateChange(TaskState.CANCELED);
            }
        });
    }

    @Override
    public void run() {
        if (mCanceled) {
            return;
        }
        deliver(false, () -> mListener.onUploadStateChange(TaskState.SENDING));
        File file = new File(mFilePath == null ? "" : mFilePath);
        if (!file.isFile()) {
            fail(LOCAL_ERROR, "File not found: " + mFilePath);
            return;
        }
        try {
            upload(file);
        } catch (IOException e) {
            fail(LOCAL_ERROR, "Upload failed: " + e.getMessage());
        } finally {
            mConnection = null;
        }
    }

    private void upload(File file) throws IOException {
        String url = ENDPOINT + "?bucket=" + encode(mBucket) + "&path=" + encode(mDestPath)
                + "&sign=" + encode(mSign);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        mConnection = connection;
        if (mCanceled) {
            connection.disconnect();
            return;
        }
        final long total = file.length();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(total);
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);

        try (InputStream in = new FileInputStream(file);
             OutputStream out = connection.getOutputStream()) {
            byte[] buffer = new byte[CHUNK_SIZE];
            long sent = 0;
            long reportedPercent = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (mCanceled) {
                    return;
                }
                out.write(buffer, 0, read);
                sent += read;
                long percent = sent * 100 / total;
                if (percent != reportedPercent) {
                    reportedPercent = percent;
                    final long sentSoFar = sent;
                    deliver(false, () -> mListener.onUploadProgress(total, sentSoFar));
                }
            }
        }

        int status = connection.getResponseCode();
        InputStream answerStream = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        String answer = answerStream == null ? "" : readAll(answerStream);
        try {
            JSONObject json = new JSONObject(answer);
            int code = json.optInt("code", LOCAL_ERROR);
            if (status / 100 == 2 && code == 0) {
                final FileInfo info = new FileInfo();
                info.url = json.getString("url");
                deliver(true, () -> {
                    mListener.onUploadStateChange(TaskState.SUCCEED);
                    mListener.onUploadSucceed(info);
                });
            } else {
                fail(code, json.optString("message", "HTTP " + status));
            }
        } catch (JSONException e) {
            fail(LOCAL_ERROR, "Unexpected answer (HTTP " + status + "): " + answer);
        }
    }

    private void fail(final int code, final String message) {
        deliver(true, () -> {
            mListener.onUploadStateChange(TaskState.FAILED);
            mListener.onUploadFailed(code, message);
        });
    }

    /** Runs the callback on the main looper unless the task was canceled or already finished. */
    private void deliver(final boolean last, final Runnable callback) {
        mMainHandler.post(() -> {
            if (mCanceled || mFinished) {
                return;
            }
            mFinished = last;
            callback.run();
        });
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[CHUNK_SIZE];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            return bytes.toString("UTF-8");
        }
    }
}

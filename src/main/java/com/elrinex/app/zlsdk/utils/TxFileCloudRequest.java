/*
 * Uploads a video file in two stages: an AsyncTask fetches an upload signature for the bucket over
 * HTTP, and its main-thread result starts a signed VideoUploadTask through the upload SDK's
 * UploadManager. The bucket, path and callback of the latest request are kept in fields so a
 * failed upload can be restarted from a resume dialog. A progress dialog fragment shows the
 * percentage and cancels the task when the user dismisses it. Callers learn the outcome through
 * OnUploadCallback.
 */
package com.elrinex.app.zlsdk.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elrinex.app.zlsdk.R;
import com.elrinex.app.zlsdk.widget.UploadProgressDialog;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.VideoAttr;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.VideoUploadTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class TxFileCloudRequest {
    /**
     * GetSignTask replaces the '#' with the bucket name before opening the connection.
     */
    private static final String SIGN_URL = "http://sign.example:8080/app/getMVSSign.htm?bucket=#";
    private static final String DEFAULT_BUCKET = "demo-bucket";
    private static final String APPID = "YOUR_APP_ID";
    private static final String PERSISTENCE_ID = "videPersistenceId";

    private static final String TAG = "TxFileCloudRequest";

    private UploadManager mFileUploadManager = null;
    private Context mContext = null;
    private UploadProgressDialog mProgressDialog = null;
    private VideoUploadTask videoUploadTask = null;
    private Handler mMainHandler = null;

    /**
     * These four fields describe the most recent uploadVideo call, and each new call overwrites
     * them. The resume dialog and the dismiss listener read them later.
     */
    private GetSignTask mCurrentSignTask;
    private OnUploadCallback mCurrentUploadCallback;
    private String mCurrentFilePath;
    private String mCurrentBucket;

    public TxFileCloudRequest(Context context) {
        // Listener callbacks post dialog work through this handler, so progress and failure UI
        // runs on the main thread whatever thread invokes the listener.
        mMainHandler = new Handler(Looper.getMainLooper());
        mContext = context;
        mFileUploadManager = new UploadManager(context, APPID, Const.FileType.Video, PERSISTENCE_ID);
    }

    public void uploadVideo(String filePath, OnUploadCallback c) {
        uploadVideo(DEFAULT_BUCKET, filePath, c);
    }

    /**
     * With no connected network it shows a toast and returns, leaving the saved state of the
     * previous request untouched. Otherwise it records the request and starts a fresh signature
     * fetch.
     */
    public void uploadVideo(String bucket, String filePath, OnUploadCallback c) {
        if (!isOnline()) {
            printToast(mContext.getString(R.string.error_network_not_available));
            return;
        }

        mCurrentBucket = bucket;
        mCurrentFilePath = filePath;
        mCurrentUploadCallback = c;

        // Only one signature fetch should be pending. Cancelling the old task means onCancelled
        // runs instead of its onPostExecute, so it cannot start a second upload.
        if (mCurrentSignTask != null && !mCurrentSignTask.isCancelled()) {
            mCurrentSignTask.cancel(true);
        }

        // An AsyncTask instance can execute only once, so each call creates a new one.
        mCurrentSignTask = new GetSignTask(filePath, bucket, c);
        mCurrentSignTask.execute();
    }

    /**
     * An empty sign or a null path returns without calling the callback. The empty-sign case shows
     * a toast first.
     */
    private void uploadVideoAuth(String bucket, String filePath, String sign, final OnUploadCallback c) {
        if (TextUtils.isEmpty(sign)) {
            Toast.makeText(mContext, "获取签名异常，请重新上传", Toast.LENGTH_LONG).show();
            return;
        }

        if (filePath == null) {
            return;
        }
        //视频自定义属性（可选）
        VideoAttr videoAttr = new VideoAttr();
        videoAttr.isCheck = false;
        videoAttr.title = "red-1";
        videoAttr.desc = "cos-video-desc" + filePath;

        //以时间戳加原文件名作为保存名
        String[] pathParts = filePath.split("[/]");
        // Example: '/sdcard/DCIM/a.mp4' splits into ['', 'sdcard', 'DCIM', 'a.mp4'], so the saved
        // name becomes '<millis>_a.mp4'. Repeated uploads of one file therefore differ by
        // timestamp.
        String videoSaveName = System.currentTimeMillis() + "_" + pathParts[pathParts.length - 1];

        // The dialog appears before videoUploadTask is assigned. Its dismiss listener reads the
        // field only when it fires.
        showDialog();
        videoUploadTask = new VideoUploadTask(bucket, filePath,
                "/" + videoSaveName, "",
                videoAttr,
                true, new IUploadTaskListener() {
            @Override
            public void onUploadSucceed(FileInfo result) {
                // hideDialog detaches the dismiss listener first, so closing the dialog here does
                // not also report a cancellation.
                hideDialog();
                if (c != null) {
                    c.onSuccess(result);
                }
            }

            @Override
            public void onUploadFailed(final int errorCode, final String errorMessage) {
                // On failure the order is toast, callback and hide. The resume prompt is then
                // posted to the main thread, and confirming it reruns the whole flow, including a
                // new signature.
                printToast(errorMessage);
                if (c != null) {
                    c.onError(errorMessage);
                }
                hideDialog();
                //可以展示断点续传提示
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showResumeUploadDialog();
                    }
                });
            }

            @Override
            public void onUploadProgress(final long totalSize, final long sendSize) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The division is done in float. Example: sendSize 512 of totalSize 2048
                        // gives 51200 / 2048.0 = 25. A totalSize of 0 produces Infinity or NaN,
                        // which the cast turns into Long.MAX_VALUE or 0 rather than an exception.
                        long progress = (long) (sendSize * 100 / (1.0f * totalSize));
                        mProgressDialog.setMessage("已上传: " + progress + "%");
                    }
                });

            }

            @Override
            public void onUploadStateChange(ITask.TaskState state) {

            }
        });
        // The fetched signature is attached before the task is queued with the manager.
        videoUploadTask.setAuth(sign);
        mFileUploadManager.upload(videoUploadTask);

    }

    private void printToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    protected boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    //重新上传提示
    private void showResumeUploadDialog() {
        // Confirming calls the public uploadVideo with the saved fields, so the online check and
        // the signature fetch run again.
        new AlertDialog.Builder(mContext)
                .setTitle("上传中断").setMessage("是否续传文件?")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uploadVideo(mCurrentBucket, mCurrentFilePath, mCurrentUploadCallback);
                    }
                }).create().show();
    }

    /**
     * Reuses a dialog fragment already registered under the tag, or creates one that back presses
     * and outside touches cannot cancel. Any dismissal that still has the listener attached counts
     * as a user cancel: the task is cancelled and the callback gets an error. Contexts that are
     * not a FragmentActivity show nothing.
     */
    private void showDialog() {
        if (mContext instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
            mProgressDialog = (UploadProgressDialog) fm
                    .findFragmentByTag("ProgressDialog");
            if (mProgressDialog == null) {
                mProgressDialog = UploadProgressDialog.newInstance();
                mProgressDialog.setCancelable(false);
                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (videoUploadTask != null) {
                            videoUploadTask.cancel();
                        }
                        if (mCurrentUploadCallback != null) {
                            mCurrentUploadCallback.onError("取消上传");
                        }
                    }
                });
            }
            mProgressDialog.show(fm, "ProgressDialog");
        }
    }

    /**
     * Detaching the listener separates programmatic closes from user cancels.
     * dismissAllowingStateLoss avoids an exception when the activity has already saved its state.
     */
    private void hideDialog() {
        if (mProgressDialog != null && !mProgressDialog.isHidden()) {
            // only the dialog's own cancel button means the user cancelled the upload
            mProgressDialog.setOnDismissListener(null);
            mProgressDialog.dismissAllowingStateLoss();
        }
    }

    public interface OnUploadCallback {
        void onSuccess(FileInfo fileInfo);

        void onError(String message);
    }

    /**
     * Stops both stages. A cancelled signature task never reaches onPostExecute. Clearing the
     * field means the next uploadVideo has nothing old to cancel.
     */
    public void cancel() {
        if (videoUploadTask != null) {
            videoUploadTask.cancel();
        }
        if (mCurrentSignTask != null) {
            mCurrentSignTask.cancel(true);
        }
        mCurrentSignTask = null;
    }

    /**
     * Holds its own copies of bucket, path and callback, so a later uploadVideo that overwrites
     * the outer fields does not change what this task uploads.
     */
    private class GetSignTask extends AsyncTask<Void, String, String> {
        String filePath;
        String bucket;
        OnUploadCallback c;

        GetSignTask(String filePath, String bucket, OnUploadCallback c) {
            this.filePath = filePath;
            this.bucket = bucket;
            this.c = c;
        }

        /**
         * Reads the whole body line by line, parses it as JSON and returns its 'sign' string. Any
         * exception, whether from the network, the parse or a missing key, is logged and yields
         * null.
         */
        protected String doInBackground(Void... param) {
            try {
                String sign_url = SIGN_URL.replace("#", bucket);
                URL signUrl = new URL(sign_url);
                HttpURLConnection urlConnection = (HttpURLConnection) signUrl.openConnection();
                InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader buffer = new BufferedReader(in);
                String inputLine = null;
                String result = "";
                while ((inputLine = buffer.readLine()) != null) {
                    result += inputLine + "\n";
                }
                JSONObject signJson = new JSONObject(result);
                return signJson.getString("sign");
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String strResult) {
            super.onPostExecute(strResult);
            // Covers both the null from an exception and an empty sign value. Either way the
            // callback gets onError and no upload starts.
            if (TextUtils.isEmpty(strResult)) {
                final String message = "获取上传签名为空，请重新上传";
                printToast(message);
                if (c != null) {
                    c.onError(message);
                }
            } else {
                uploadVideoAuth(bucket, filePath, strResult, c);
            }
        }
    }
}

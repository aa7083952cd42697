/*
 * A form field that holds one video: it shows a placeholder until a video or thumbnail is set,
 * opens AchieveVideoActivity to choose one, uploads a chosen file through TxFileCloudRequest and
 * keeps the resulting URL for the form to read. updateView switches between the placeholder and
 * the content, delete and play views from mVideoUri and mImageUri, and runs after the image is set
 * or the field is cleared. upload takes a content uri, such as the one AchieveVideoActivity
 * returns. The volatile isUploading flag is written by the upload callbacks and read by later
 * upload calls. check lets a form reject submission when no video is set.
 */
package com.elrinex.app.zlsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.FileNotFoundException;

import com.elrinex.app.zlsdk.BaseApplication;
import com.elrinex.app.zlsdk.R;
import com.elrinex.app.zlsdk.utils.TxFileCloudRequest;
import com.tencent.upload.task.data.FileInfo;

public class AchieveVideoView extends FrameLayout implements Checkable {

    private OnDeleteImageCallBack mDeleteBack;
    private ImageView mContentVideoView;
    private View mPlaceHolderView;
    private ImageView mDeleteView;
    private View mPlayView;
    private Uri mVideoUri, mImageUri;
    private Drawable mBackground;
    private static final int DELETE_ICON_WIDTH = 32;
    private OnAddImageCallBack mAddCallBack;
    private TxFileCloudRequest mFileCloudRequest;
    /**
     * Blocks a second upload; it is set just before uploadVideo and cleared by either callback,
     * and it is volatile so that a clear made in a callback is seen by the next upload call.
     */
    private volatile boolean isUploading;
    /**
     * Request code for AchieveVideoActivity; the result arrives in the hosting Activity's
     * onActivityResult, not in this view.
     */
    public static final int CODE_ACHIEVE_VIDEO = 1002;
    private static final String TAG = AchieveVideoView.class.getSimpleName();
    private OnUploadCallback mUploadCallback;
    private String uploadUrl;
    private String thumb;

    public AchieveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor reads itemBackground, and it must do so before attachView, which
        // applies mBackground to the placeholder.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.AchieveVideoView);
        mBackground = arr.getDrawable(R.styleable.AchieveVideoView_itemBackground);
        attachView();
        mFileCloudRequest = new TxFileCloudRequest(context);
    }

    public AchieveVideoView(Context context) {
        super(context);
        attachView();
        mFileCloudRequest = new TxFileCloudRequest(context);
    }

    /**
     * Stores the uri without calling updateView, so the visible views do not change until a later
     * setImageUri or delete.
     */
    public void setVideoUri(Uri videoUri) {
        this.mVideoUri = videoUri;
    }

    public void setImageUri(Uri uri) {
        if (mContentVideoView != null) {
            mContentVideoView.setImageURI(uri);
        }
        this.mImageUri = uri;
        updateView();
    }

    public void setImageBitmap(Bitmap bitmap) {

    }

    private void updateView() {
        // The field counts as empty only when both uris are null; a thumbnail alone or a video
        // alone shows the content, delete and play views.
        if (mVideoUri == null && mImageUri == null) {
            mDeleteView.setVisibility(View.GONE);
            mPlaceHolderView.setVisibility(View.VISIBLE);
            mContentVideoView.setVisibility(View.GONE);
            mPlayView.setVisibility(View.GONE);
        } else {
            mDeleteView.setVisibility(View.VISIBLE);
            mPlaceHolderView.setVisibility(View.GONE);
            mContentVideoView.setVisibility(View.VISIBLE);
            mPlayView.setVisibility(View.VISIBLE);
        }
    }

    private void attachView() {
        View content = LayoutInflater.from(getContext()).inflate(R.layout.item_achieve_video, null);
        addView(content);
        mContentVideoView = (ImageView) content.findViewById(R.id.achieve_video_sdv);
        mPlaceHolderView = content.findViewById(R.id.achieve_video_placeholder_sdv);
        if (mBackground != null) {
            mPlaceHolderView.setBackground(mBackground);
        }
        mDeleteView = (ImageView) content.findViewById(R.id.achieve_video_delete_iv);
        mPlayView = content.findViewById(R.id.achieve_video_play_sdv);
        updateView();
        content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoDialog();
            }
        });

        mDeleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the uris are cleared, so it receives the removed
                // video's uri along with this view's id.
                if (mDeleteBack != null) {
                    mDeleteBack.onDelete(getId(), mVideoUri);
                }
                mVideoUri = null;
                mImageUri = null;
                updateView();
            }
        });
    }

    private void showVideoDialog() {
        Intent intent = new Intent(getContext(), AchieveVideoActivity.class);
        // Requires the view to live in an Activity context, because the cast throws otherwise;
        // viewId lets the result be matched to this view when several fields share one screen.
        Activity ac = ((Activity)getContext());
        intent.putExtra("viewId", getId());
        ac.startActivityForResult(intent,CODE_ACHIEVE_VIDEO);
    }

    private void showImageScaleDialog() {

    }

    @Override
    public boolean check(String key, Options option) {
        // Emptiness is judged by mVideoUri alone, so a field that shows only a thumbnail still
        // fails and shows the dialog.
        if (option.notEmpty) {
            if (mVideoUri == null) {
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle(getContext().getString(R.string.tip))
                        .setMessage("请选择图片")
                        .setPositiveButton(getContext().getString(R.string.ok), null)
                        .create();
                dialog.show();
                return false;
            }
        }
        return true;
    }

    public void setOnAddCallBack(OnAddImageCallBack requestImageCallBack) {
        this.mAddCallBack = requestImageCallBack;
    }

    public void setOnDeleteBack(OnDeleteImageCallBack back) {
        mDeleteBack = back;
    }

    public int getDeleteIconWidth() {
        return DELETE_ICON_WIDTH;

    }

    public ImageView getContentView() {
        return mContentVideoView;
    }

    public interface OnDeleteImageCallBack {
        void onDelete(int id, Uri uri);
    }

    public interface OnAddImageCallBack {
        void onAddImage(int id, Uri uri);
    }

    public void upload(Uri uri) {
        // Offline calls return before mVideoUri changes, so the field keeps its current video and
        // only shows a network error dialog.
        if (!isOnline()) {
            processOffline();
            return;
        }
        // The previous uri is kept so that a failed file lookup below can restore it.
        Uri previous = mVideoUri;
        this.mVideoUri = uri;
        // While an upload is running, the new uri is still stored but nothing is uploaded; only a
        // log line is written.
        if (!isUploading) {
            boolean started = false;
            try {
                String[] filePathColumns = {MediaStore.Images.Media.DATA};
                // Reads the MediaStore DATA column to turn the content uri into a file path for
                // the uploader; a null cursor leaves started false.
                Cursor c = this.getContext().getContentResolver().query(uri, filePathColumns, null, null, null);
                if (c != null) {
                    // On an empty cursor the getString below throws, and the catch turns that into
                    // the failure dialog.
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePathColumns[0]);
                    String videoPath = c.getString(columnIndex);
                    if (videoPath == null) {
                        throw new FileNotFoundException(uri.toString());
                    }
                    // Set before the upload starts, so a callback that comes at once releases it.
                    isUploading = true;
                    started = true;
                    // The earlier video's URL no longer belongs to this field, also if this fails.
                    uploadUrl = null;
                    mFileCloudRequest.uploadVideo(videoPath, new TxFileCloudRequest.OnUploadCallback() {
                        @Override
                        public void onSuccess(FileInfo fileInfo) {
                            AchieveVideoView.this.isUploading = false;
                            // post moves the view change onto the UI thread. Clearing the image
                            // uri hides the thumbnail, but because mVideoUri is still set,
                            // updateView keeps the content, delete and play views.
                            AchieveVideoView.this.post(new Runnable() {
                                @Override
                                public void run() {
                                    setImageUri(null);
                                }
                            });

                            // Set directly on the callback's thread, so getUploadUrl returns the
                            // URL as soon as onSuccess has run, even before the posted Runnable.
                            AchieveVideoView.this.setUploadUrl(fileInfo.url);

                        }

                        @Override
                        public void onError(String error) {
                            // Errors only release the guard; uploadUrl stays empty, and
                            // TxFileCloudRequest shows the error.
                            AchieveVideoView.this.isUploading = false;
                        }
                    });
                    c.close();
                }
            } catch (Exception e) {
                // Any failure before started is set, including the FileNotFoundException above,
                // falls through to the restore below.
                Log.e("Demo", "choose file error!", e);
            }
            if (!started) {
                // The video's file was not found, so nothing is uploaded: the field keeps the
                // previous video and says so.
                mVideoUri = previous;
                printErrorInfo(getContext().getString(R.string.fail_to_upload_file));
            }
        } else {
            Log.i(TAG, "Loading for image upload.");
        }
    }

    /**
     * Returns the connected state of the active network; no active network counts as offline.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    private void processOffline() {
        printErrorInfo(getContext().getString(R.string.error_network_not_available));
    }
    protected void printErrorInfo(String error) {
        AlertDialog dialog = new AlertDialog.Builder(AchieveVideoView.this.getContext())
                .setTitle(AchieveVideoView.this.getContext().getString(R.string.tip))
                .setMessage(error)
                .setPositiveButton(AchieveVideoView.this.getContext().getString(R.string.ok), null)
                .create();
        dialog.show();
    }

    public void setOnUploadCallback(OnUploadCallback callback) {
        this.mUploadCallback = callback;
    }

    public String getLoginName() {
        // These getters read shared preferences and fall back to an empty string, or to -1 for
        // userType, when nothing is stored.
        return BaseApplication.get().getSharedPreferences().getString("loginName", "");
    }

    public String getPassword() {
        return BaseApplication.get().getSharedPreferences().getString("password", "");
    }

    public int getUserType() {
        return BaseApplication.get().getSharedPreferences().getInt("userType", -1);
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
        // The thumbnail string is parsed as a uri and shown, which sets mImageUri and so makes the
        // field look filled.
        setImageUri(Uri.parse(thumb));
    }

    public void setUploadUrl(String url) {
        this.uploadUrl = url;
    }
}

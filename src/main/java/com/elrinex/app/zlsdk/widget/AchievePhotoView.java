/*
 * Provides an image slot that opens AchievePhotoActivity when tapped and shows its image through
 * Fresco at a reduced decode size. upload() posts a local file as a multipart Volley request with
 * form fields built from saved preferences and the file extension. On a successful JSON reply it
 * stores the returned url and displays that remote image. An optional delete icon clears the image
 * and notifies OnDeleteImageCallBack, and check() rejects the slot with an alert while no image is
 * set. isUploading prevents a second upload from starting until the first one's response or error
 * arrives.
 */
package com.elrinex.app.zlsdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.elrinex.app.zlsdk.BaseApplication;
import com.elrinex.app.zlsdk.R;
import com.elrinex.app.zlsdk.constants.MediaType;
import com.elrinex.app.zlsdk.entity.MultipartRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AchievePhotoView extends FrameLayout implements Checkable {
    private static final String TAG = AchievePhotoView.class.getSimpleName();

    /**
     * Request code used when showPhotoDialog starts AchievePhotoActivity. The receiving activity's
     * onActivityResult sees this value.
     */
    public static final int CODE_ACHIEVE_PHOTO = 4097;
    /**
     * Passed to ResizeOptions, so Fresco decodes displayed images down toward 200x200 instead of
     * full size.
     */
    public static final int DISPLAY_IMAGE_WIDTH = 200;
    public static final int DISPLAY_IMAGE_HEIGHT = 200;
    private static final int MAX_IMAGE_SIZE = 1024;
    private static final int DELETE_ICON_WIDTH = 32;

    private SimpleDraweeView mContentImageView;
    private Uri mImageUri;
    /**
     * Decides in attachView which layout is inflated. When false, mDeleteView is never assigned
     * and stays null.
     */
    private boolean mShowDeleteButton = true;
    private ImageView mDeleteView;
    private OnDeleteImageCallBack mDeleteBack;
    private Drawable mBackground;
    /**
     * Aspect ratio handed to the drawee view. An attribute value of 0 falls back to 4/3.
     */
    private float viewRatio;
    private static final float DEFAULT_VIEW_RATIO = 4f / 3;
    private OnUploadCallback mUploadCallback;
    /**
     * Set after the request is queued and cleared in both Volley listeners. While it is true,
     * upload only logs.
     */
    private boolean isUploading;
    /**
     * Remote address returned by the server after a successful upload. The delete icon clears it;
     * setUploadUrl can set it directly.
     */
    private String uploadUrl;

    private OnAddImageCallBack mAddCallBack;

    /**
     * When set, its id is sent to AchievePhotoActivity in place of this view's own id.
     */
    private MultiImageView mParentView;

    public AchievePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Defaults are: delete button shown, no background, ratio 4/3. The typed array is recycled
        // only after every read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AchievePhotoView);
        mShowDeleteButton = ta.getBoolean(R.styleable.AchievePhotoView_showDeleteButton, true);
        mBackground = ta.getDrawable(R.styleable.AchievePhotoView_itemBackground);
        viewRatio = ta.getFloat(R.styleable.AchievePhotoView_viewRatio, DEFAULT_VIEW_RATIO);
        if (viewRatio == 0.0f) {
            viewRatio = DEFAULT_VIEW_RATIO;
        }
        ta.recycle();

        attachView();
    }

    public AchievePhotoView(Context context, MultiImageView parentView) {
        // Delegates with null attributes so the styled defaults apply. mParentView is assigned
        // only after attachView has already run.
        this(context, (AttributeSet) null);
        mParentView = parentView;
    }

    /**
     * Skips styled attributes entirely, so mShowDeleteButton keeps its field initializer of true.
     */
    public AchievePhotoView(Context context, Drawable background, MultiImageView parentView) {
        super(context);
        mBackground = background;
        mParentView = parentView;
        viewRatio = DEFAULT_VIEW_RATIO;
        attachView();
    }

    /**
     * A null uri clears the drawee. Otherwise a new controller, built over the old one, loads the
     * image at the display size. The uri is stored even when no drawee exists, and the delete
     * icon's visibility follows it.
     */
    public void setImageURI(Uri uri) {
        if (mContentImageView != null) {
            if (uri == null) {
                mContentImageView.setImageURI((Uri) null);
            } else {
                ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(DISPLAY_IMAGE_WIDTH, DISPLAY_IMAGE_HEIGHT))
                        .build();

                PipelineDraweeControllerBuilder dcb = Fresco
                        .newDraweeControllerBuilder()
                        .setOldController(mContentImageView.getController());

                DraweeController dc = dcb.setImageRequest(imageRequest).build();
                mContentImageView.setController(dc);
            }
        }

        mImageUri = uri;
        updateView();
    }

    public Uri getImageUri() {
        return mImageUri;
    }
    public void setAddImageDrawable(Drawable d) {
        mBackground = d;
    }
    /**
     * Touches visibility only when the delete layout was inflated, because mDeleteView is null
     * otherwise.
     */
    private void updateView() {
        if (mShowDeleteButton) {
            if (mImageUri == null) {
                mDeleteView.setVisibility(GONE);
            } else {
                mDeleteView.setVisibility(VISIBLE);
            }
        }
    }

    private void attachView() {
        View v;
        if (mShowDeleteButton) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_achieve_photo, null);
            mDeleteView = (ImageView) v.findViewById(R.id.achieve_photo_delete_iv);
            // The callback receives the uri before anything is cleared. Then the uri, the drawee
            // and uploadUrl are reset and the icon is hidden.
            mDeleteView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDeleteBack != null) {
                        mDeleteBack.onDelete(getId(), mImageUri);
                    }
                    mImageUri = null;
                    mContentImageView.setImageURI(mImageUri);
                    uploadUrl = null;
                    updateView();
                }
            });
        } else {
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_achieve_photo_no_delete, null);
        }
        addView(v);

        mContentImageView = (SimpleDraweeView) v.findViewById(R.id.achieve_photo_sdv);
        // The ratio is applied once at inflation; setting viewRatio later has no effect on the
        // drawee.
        mContentImageView.setAspectRatio(viewRatio);

        if (mBackground != null) {
            mContentImageView.setBackground(this.mBackground);
        }
        updateView();

        mContentImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoDialog();
            }
        });
    }

    private void showPhotoDialog() {
        Intent intent = new Intent(getContext(), AchievePhotoActivity.class);
        // Precondition: the view's context must be an Activity, or this cast throws
        // ClassCastException.
        Activity activity = (Activity)getContext();
        if (mParentView != null) {
            intent.putExtra("viewId", mParentView.getId());
        } else {
            intent.putExtra("viewId", getId());
        }
        activity.startActivityForResult(intent, CODE_ACHIEVE_PHOTO);
    }
    private void showDeleteDialog() {
        AlertDialog d = new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.delete))
                .setMessage(R.string.info_confirm_delete_image)
                .setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mImageUri = null;
                        // Clear image view.
                        setImageURI(null);
                        mDeleteView.setVisibility(GONE);
                    }
                })
                .setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        d.show();
    }

    private void showImageScaleDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.image_scale);
        dialog.show();
        SimpleDraweeView scaleImageView = (SimpleDraweeView) dialog.findViewById(R.id.simple_drawee_view);
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(mImageUri.toString(), scaleImageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                ImageView imageView = (ImageView) view;
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        scaleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Passes as soon as any image uri is set, uploaded or not. Otherwise it shows a tip alert and
     * returns false. tag and options are not consulted.
     */
    @Override
    public boolean check(String tag, Checkable.Options options) {
        if (mImageUri == null) {
            AlertDialog d = new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.tip))
                    .setMessage("请选择图片")
                    .setPositiveButton(getContext().getString(R.string.ok), null)
                    .create();
            d.show();
            return false;
        }
        return true;
    }

    public void setOnAddCallBack(OnAddImageCallBack addCallBack) {
        mAddCallBack = addCallBack;
    }
    public void setOnDeleteBack(OnDeleteImageCallBack deleteBack) {
        mDeleteBack = deleteBack;
    }

    public int getDeleteIconWidth() {
        return DELETE_ICON_WIDTH;
    }

    public interface OnDeleteImageCallBack {
        void onDelete(int viewId, Uri uri);
    }

    public interface OnAddImageCallBack {
        void onAddImage(int viewId, Uri uri);
    }

    /**
     * The uri is recorded before the in-flight check, so a call made during an upload still
     * replaces mImageUri without sending anything. Example: '/a/b/photo.png' gives fileext 'png',
     * while a path with no dot keeps 'jpg'.
     */
    public void upload(Uri uri, String filePath) {
        mImageUri = uri;
        if (!isUploading) {
            if (mUploadCallback != null) {
                mUploadCallback.onPreUpload();
            }
            Map<String, String> params = new HashMap<String, String>();
            // These values come from shared preferences, so missing entries send an empty string
            // or a userType of "-1".
            params.put("username", getLoginName());
            params.put("password", getPassword());
            params.put("userType", "" + getUserType());
            String extension = "jpg";
            if (filePath.contains(".")) {
                String[] filenameArray = filePath.split("\\.");
                extension = filenameArray[filenameArray.length - 1];
            }
            params.put("fileext", extension);
            params.put("filetype", "" + MediaType.Image.getType());

            Map<String, File> fileMap = new HashMap<String, File>();
            // The file goes in under the part name 'file'. Its existence is not checked here.
            fileMap.put("file", new File(filePath));

            request(getActionUrl(R.string.action_upload_file), params, fileMap);
            // Raised only after the request is queued; both listeners lower it again.
            isUploading = true;
        } else {
            Log.i(TAG, "Loading for image upload.");
        }
    }

    public void setOnUploadCallback(OnUploadCallback c) {
        mUploadCallback = c;
    }

    protected void request(final String actionUrl, Map<String, String> params, Map<String, File> fileMap) {
        if (!isOnline()) {
            processOffline();
        }

        loadDataFromNetwork(actionUrl, params, fileMap);
    }

    /**
     * Builds the multipart request with a success listener and an error listener, sets its retry
     * policy and tag, and adds it to the application-wide request queue. Volley delivers both
     * listeners on the main thread.
     */
    private void loadDataFromNetwork(String requestUrl, Map<String, String> params, Map<String, File> fileMap) {
        MultipartRequest<JSONObject> request = new MultipartRequest<>(requestUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Both listeners clear the flag and call onPostUpload before looking at
                        // the result, so each onPreUpload is matched by exactly one onPostUpload.
                        isUploading = false;
                        if (mUploadCallback != null) {
                            mUploadCallback.onPostUpload();
                        }
                        try {
                            Log.i(TAG, response == null ? null : response.toString());
                            if (response != null) {
                                // The success and message keys come from string resources, while
                                // 'url' is a fixed key. A missing key throws JSONException, which
                                // is only printed and leaves the image unchanged.
                                boolean success = response.getBoolean(getContext().getString(R.string.response_success));
                                String message = response.getString(getContext().getString(R.string.response_message));
                                if (success) {
                                    uploadUrl = response.getString("url");
                                    // Shows the remote copy through setImageURI, which also makes
                                    // the delete icon visible.
                                    setImageURI(Uri.parse(uploadUrl));
                                } else {
                                    printErrorInfo(message);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        isUploading = false;
                        if (mUploadCallback != null) {
                            mUploadCallback.onPostUpload();
                        }
                        if (volleyError != null) {
                            // A null VolleyError shows nothing beyond the onPostUpload call above.
                            printErrorInfo(volleyError.getMessage());
                        }
                    }
                },
                params,
                fileMap);

        // Timeout of 10,000 ms, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagging by class name lets every queued upload from these views be cancelled together
        // through the request queue.
        request.setTag(TAG);

        BaseApplication.get().getRequestQueue().add(request);
    }
    /**
     * True only when an active network exists and reports itself connected.
     */
    protected boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    private void processOffline() {
        printErrorInfo(getContext().getString(R.string.error_network_not_available));
    }

    /**
     * Every error path in this view reports through a modal alert with a single OK button.
     */
    protected void printErrorInfo(String message) {
        AlertDialog d = new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.tip))
                .setMessage(message)
                .setPositiveButton(getContext().getString(R.string.ok), null)
                .create();
        d.show();
    }

    public String getLoginName() {
        return BaseApplication.get().getSharedPreferences().getString("loginName", "");
    }

    public String getPassword() {
        return BaseApplication.get().getSharedPreferences().getString("password", "");
    }

    public int getUserType() {
        return BaseApplication.get().getSharedPreferences().getInt("userType", -1);
    }

    /**
     * Concatenates the host string resource and the action resource. A resource id of 0 yields an
     * empty url.
     */
    protected String getActionUrl(int actionResourceId) {
        String actionUrl = "";

        if (actionResourceId != 0) {
            actionUrl = AchievePhotoView.this.getContext().getString(R.string.host) + AchievePhotoView.this.getContext().getString(actionResourceId);
        }

        return actionUrl;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    /**
     * Lets callers restore a previously uploaded address without running upload again.
     */
    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    private Postprocessor mCompressProcessor = new BasePostprocessor() {
        @Override
        public String getName() {
            return "mCompressProcessor";
        }

        @Override
        public void process(Bitmap bitmap) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
        }
    };

    public Bitmap cQuality(Bitmap bitmap){
        return Bitmap.createScaledBitmap(bitmap, 10, 10, true);
    }
}

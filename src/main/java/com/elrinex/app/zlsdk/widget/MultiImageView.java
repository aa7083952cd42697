/*
 * Shows a horizontal row of square image tiles, one per URL in uploadUrlList, followed by an add
 * tile while the list holds fewer than imageNum entries. Every change to the list rebuilds all
 * tiles through drawChildImageView. addImageWithUpload sends the file as a multipart Volley
 * request along with the login name, password and user type from shared preferences, and a
 * successful JSON reply appends the returned url. The isUploading flag allows one upload at a
 * time, and OnUploadCallback hears before the request is queued and after its reply or error.
 */
package com.elrinex.app.zlsdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elrinex.app.zlsdk.BaseApplication;
import com.elrinex.app.zlsdk.R;
import com.elrinex.app.zlsdk.constants.MediaType;
import com.elrinex.app.zlsdk.entity.MultipartRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多图展示和添加
 */

public class MultiImageView extends LinearLayout implements AchievePhotoView.OnAddImageCallBack,
        AchievePhotoView.OnDeleteImageCallBack {

    private static final String TAG = MultiImageView.class.getSimpleName();
    /**
     * Passed straight to getDimensionPixelSize as the default, so it means 56 pixels, not 56 dp.
     */
    private static final int DEFAULT_ITEM_SIZE = 56;

    public MultiImageView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MultiImageView);
        defaultImageBackgroundId = ta.getResourceId(R.styleable.MultiImageView_itemBackground, 0);
        // Without the attribute this sets imageNum to 0, replacing the field's initial 4, so no
        // add tile is shown.
        imageNum = ta.getInt(R.styleable.MultiImageView_imageNum, 0);
        itemSize = ta.getDimensionPixelSize(R.styleable.MultiImageView_itemSize, DEFAULT_ITEM_SIZE);
        ta.recycle();
        setOrientation(HORIZONTAL);
        // The list is still empty here, so the first draw holds only the add tile, if imageNum is
        // above 0.
        drawChildImageView();
    }

    public void addImageUrl(String url) {
        // Duplicates are kept; each call rebuilds every tile.
        uploadUrlList.add(url);
        drawChildImageView();
    }

    public void setUrlList(List<String> urlList) {
        if (urlList != null) {
            // Appends to the current list rather than replacing it, and redraws once per URL.
            for (String url : urlList) {
                addImageUrl(url);
            }
        }
    }

    public void addImageWithUpload(Uri uri, String filePath) {
        // Null uris are ignored; filePath must be non-null because upload reads it.
        if (uri != null) {
            upload(uri, filePath);
        }
    }

    public void removeImageUrl(String url) {
        // Removes only the first equal entry.
        uploadUrlList.remove(url);
        drawChildImageView();
    }

    public void drawChildImageView() {
        // All tiles are discarded and recreated, so no child keeps state across changes.
        removeAllViews();

        if (uploadUrlList != null) {
            int len = uploadUrlList.size();
            for (int i = 0; i < len; i++) {
                AchievePhotoView child = new AchievePhotoView(getContext(), MultiImageView.this);
                LayoutParams params = new LayoutParams(itemSize, itemSize);
                child.setImageURI(Uri.parse(uploadUrlList.get(i)));
                child.setOnDeleteBack(MultiImageView.this);
                addView(child, params);
            }
        }

        // With imageNum 4, three URLs give three tiles plus the add tile; four URLs give four
        // tiles and no add tile.
        if (uploadUrlList.size() < imageNum) {
            Drawable d = ContextCompat.getDrawable(getContext(), defaultImageBackgroundId);
            AchievePhotoView child = new AchievePhotoView(getContext(), d, MultiImageView.this);
            LayoutParams params = new LayoutParams(itemSize, itemSize);
            params.gravity = Gravity.CENTER;
            child.setOnAddCallBack(MultiImageView.this);
            addView(child, params);
        }
    }

    public boolean isEmpty() {
        return (uploadUrlList == null || uploadUrlList.isEmpty());
    }

    @SuppressLint("NewApi")
    protected int dp2px(float dp) {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // densityDpi over 160 is the scale; at 480 dpi, 56 dp becomes 3.0 * 56 = 168 px.
        return Math.round(dm.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT * dp);
    }

    @Override
    public void onAddImage(int viewId, Uri uri) {
        // Adds the chosen image's uri to the list locally, without uploading it.
        if (uri != null) {
            addImageUrl(uri.toString());
        }
    }

    @Override
    public void onDelete(int viewId, Uri uri) {
        if (uri != null) {
            removeImageUrl(uri.toString());
        }
    }

    private void upload(Uri uri, String filePath) {
        // A call made while one upload is pending is logged and dropped, not queued.
        if (isUploading) {
            Log.i(TAG, "Loading for image upload.");
        } else {
            if (mUploadCallback != null) {
                mUploadCallback.onPreUpload();
            }

            Map<String, String> params = new HashMap<>();
            params.put("username", getLoginName());
            params.put("password", getPassword());
            params.put("userType", getUserType() + "");

            String fileExtension = "jpg";
            // The extension is the text after the last dot, e.g. photo.png gives png; a path
            // without any dot falls back to jpg.
            if (filePath.contains(".")) {
                String[] filenameArray = filePath.split("\\.");
                fileExtension = filenameArray[filenameArray.length-1];
            }
            params.put("fileext", fileExtension);
            params.put("filetype", MediaType.Image.getType()+"");

            Map<String, File> fileMap = new HashMap<String, File>();
            File file = new File(filePath);
            fileMap.put("file", file);

            request(getActionUrl(R.string.action_upload_file), params, fileMap);

            curUploadUri = uri;
            // Set after the request is queued; both response listeners clear it.
            isUploading = true;
        }
    }

    public void setOnUploadCallback(OnUploadCallback callback) {
        mUploadCallback = callback;
    }

    protected void request(String url, Map<String, String> params, Map<String, File> fileMap) {
        // Being offline only shows a dialog; the request is still sent below.
        if (!isOnline()) {
            processOffline();
        }

        loadDataFromNetwork(url, params, fileMap);
    }

    private void loadDataFromNetwork(String url, final Map<String, String> params, Map<String, File> fileMap) {

        MultipartRequest<JSONObject> multipartRequest = new MultipartRequest<JSONObject>(url,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The flag is cleared and onPostUpload called before the body is parsed,
                        // so both happen even when parsing fails.
                        isUploading = false;
                        if (mUploadCallback != null) {
                            mUploadCallback.onPostUpload();
                        }
                        try {
                            Log.i(TAG, (jsonObject == null ? null : jsonObject.toString()));
                            if (jsonObject != null) {
                                boolean success = jsonObject.getBoolean(getContext().getString(R.string.response_success));
                                // The message is read before success is checked, so a reply
                                // without it throws JSONException and the url is not added.
                                String message = jsonObject.getString(getContext().getString(R.string.response_message));
                                if (success) {
                                    // The url returned by the server, not the local uri, is what
                                    // gets stored.
                                    String url = jsonObject.getString("url");
                                    addImageUrl(url);
                                } else {
                                    printErrorInfo(message);
                                }
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isUploading = false;
                        if (mUploadCallback != null) {
                            mUploadCallback.onPostUpload();
                        }

                        if (error != null) {
                            printErrorInfo(error.getMessage());
                        }
                    }
                },

                params,
                fileMap

        );

        // 10-second timeout with Volley's default retry count and backoff multiplier.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets pending uploads be cancelled together through the request queue.
        multipartRequest.setTag(TAG);
        BaseApplication.get().getRequestQueue().add(multipartRequest);
    }

    protected boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // No active network counts as offline.
        return (networkInfo != null && networkInfo.isConnected());
    }

    private void processOffline() {
        printErrorInfo(getContext().getString(R.string.error_network_not_available));
    }

    protected void printErrorInfo(String errorInfo) {
        // Needs a context that can host a dialog, such as an activity.
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.tip))
                .setMessage(errorInfo)
                .setPositiveButton(getContext().getString(R.string.ok), null)
                .create();
        dialog.show();
    }

    public List<String> getUploadUrlList() {
        // Returns the live list, so outside changes alter it without redrawing.
        return uploadUrlList;
    }

    public String getLoginName() {
        return BaseApplication.get().getSharedPreferences().getString("loginName", "");
    }

    public String getPassword() {
        return BaseApplication.get().getSharedPreferences().getString("password", "");
    }

    public int getUserType() {
        // -1 when no user type is stored.
        return BaseApplication.get().getSharedPreferences().getInt("userType", -1);
    }

    protected String getActionUrl(int resId) {
        String result = "";
        if (resId != 0) {
            // Joins the host string and the action path; resId 0 gives an empty URL.
            result = getContext().getString(R.string.host) + getContext().getString(resId);
        }
        return result;
    }

    private int imageNum = 4;
    private int defaultImageBackgroundId = 0;
    private int itemSize = 0;
    private OnUploadCallback mUploadCallback;
    private boolean isUploading;
    private Uri curUploadUri;
    private List<String> uploadUrlList = new ArrayList<>();
}

/*
 * A form block for attaching up to four honor images, each with a name typed into an input field.
 * Tapping the upload text starts a photo-picking activity for a result, passing this view's id.
 * addUriWithUpload takes a picked image's uri and file path and posts the file as a multipart
 * request with the stored login values. On success the server's url is added through addUrl,
 * together with the typed name. mHonorMap, keyed by that url, is the only list state: updateView
 * rebuilds every row from it. isUploading allows one upload at a time until a response or error
 * clears it.
 */
package com.elrinex.app.taiji.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.entity.Honor;
import com.elrinex.app.zlsdk.BaseApplication;
import com.elrinex.app.zlsdk.activity.LogRecorder;
import com.elrinex.app.zlsdk.constants.MediaType;
import com.elrinex.app.zlsdk.entity.MultipartRequest;
import com.elrinex.app.zlsdk.widget.AchievePhotoActivity;
import com.elrinex.app.zlsdk.widget.AchievePhotoView;
import com.elrinex.app.zlsdk.widget.OnUploadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadHonorView extends LinearLayout implements AchievePhotoView.OnDeleteImageCallBack {
    private static final String TAG = UploadHonorView.class.getSimpleName();

    /**
     * Once the map holds this many entries, updateView hides the input row.
     */
    private final static int MAX_ITEM_COUNT = 4;

    /**
     * Keyed by upload url; as a HashMap, its row order in updateView and getHonorList follows map
     * iteration, not insertion order.
     */
    private Map<String, Honor> mHonorMap = new HashMap<>(MAX_ITEM_COUNT);
    private LinearLayout mContentView;
    /**
     * Set once a request is queued and cleared in both the response and error listeners.
     */
    private boolean isUploading;
    private OnUploadCallback mUploadCallback;
    private LogRecorder mLogRecorder;
    private EditText mInputView;

    public UploadHonorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.upload_honor_view, this);

        createView();

        // Upload logging happens only when the hosting context implements LogRecorder.
        if (context instanceof LogRecorder)
            mLogRecorder = (LogRecorder) context;
    }

    private void createView() {
        mContentView = (LinearLayout) findViewById(R.id.image_ly);
        findViewById(R.id.honor_upload_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name field is looked up on click; addUrl reads it later, so addUrl needs
                // this click to have happened first.
                mInputView = (EditText) findViewById(R.id.honor_input_name_et);
                showPhotoDialog();
            }
        });
    }

    private void showPhotoDialog() {
        Intent intent = new Intent(getContext(), AchievePhotoActivity.class);
        // The context must be an Activity, since the picker is started for a result.
        Activity ac = (Activity) getContext();
        intent.putExtra("viewId", getId());
        ac.startActivityForResult(intent, AchievePhotoView.CODE_ACHIEVE_PHOTO);
    }

    public void addUrl(String uriStr) {
        if (TextUtils.isEmpty(uriStr))
            return;

        // A repeated url shows a dialog and leaves both the map and the name field unchanged.
        if (mHonorMap.containsKey(uriStr)) {
            printErrorInfo(getContext().getString(R.string.could_not_choose_same_picture));
        } else {
            // The name is taken from the field at this moment, then the field is cleared for the
            // next entry.
            mHonorMap.put(uriStr, new Honor(uriStr, mInputView.getText().toString()));

            mInputView.setText("");

            updateView();
        }
    }

    public void addHonor(Honor h) {
        // No duplicate check here: an honor whose url is already a key replaces the old entry, and
        // the input field is not touched.
        mHonorMap.put(h.getUploadUrl(), h);
        updateView();
    }

    public void setHonorList(List<Honor> honorList) {
        if (honorList == null || honorList.isEmpty())
            return;

        // Each addHonor rebuilds all rows, so n honors cause n rebuilds.
        for (Honor h : honorList)
            addHonor(h);
    }

    public void removeUrl(String imagePath) {
        mHonorMap.remove(imagePath);

        updateView();
    }

    public void updateView() {
        // Full rebuild: every row is removed and inflated again from the map.
        mContentView.removeAllViews();

        for (Map.Entry<String, Honor> e : mHonorMap.entrySet()) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_upload_honor, mContentView, false);
            mContentView.addView(itemView);

            AchievePhotoView iv = (AchievePhotoView) itemView.findViewById(R.id.honor_image_apv);
            iv.setImageURI(Uri.parse(e.getValue().getUploadUrl()));
            // Tapping an image does nothing; removal goes through the delete callback, onDelete.
            iv.setOnClickListener(null);
            iv.setOnDeleteBack(this);

            TextView tv = (TextView) itemView.findViewById(R.id.honor_name_tv);
            tv.setText(e.getValue().getName());
        }

        // For example, with three entries the input row stays visible, the fourth hides it, and
        // removing one shows it again.
        if (mHonorMap.size() >= MAX_ITEM_COUNT)
            findViewById(R.id.input_ly).setVisibility(GONE);
        else
            findViewById(R.id.input_ly).setVisibility(VISIBLE);
    }

    protected void printErrorInfo(String message) {
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.tip))
                .setMessage(message)
                .setPositiveButton(getContext().getString(R.string.ok), null)
                .create();
        dialog.show();
    }

    @Override
    public void onDelete(int viewId, Uri uri) {
        // Only removes an entry when the uri string equals a map key, that is, the upload url; a
        // null uri is ignored.
        if (uri != null)
            removeUrl(uri.toString());
    }

    public void addUriWithUpload(Uri uri, String path) {
        if (uri != null) {
            upload(uri, path);
        }
    }

    private void upload(Uri uri, String path) {
        File file = new File(path);
        // Logged before the upload guard, so it is recorded even when the upload is skipped.
        if (mLogRecorder != null)
            mLogRecorder.uploadLog(file.exists() + "  path:" + path + "  size:" + file.length());

        // A call while an upload is pending is logged and dropped.
        if (!isUploading) {
            if (mUploadCallback != null)
                mUploadCallback.onPreUpload();

            Map<String, String> params = new HashMap<>();
            params.put("username", getLoginName());
            params.put("password", getPassword());
            params.put("userType", getUserType() + "");
            String ext = "jpg";
            // The extension is the text after the last dot, for example "img.photo.png" gives
            // "png"; a path with no dot keeps "jpg".
            if (path.contains(".")) {
                String array[] = path.split("\\.");
                ext = array[array.length - 1];
            }
            params.put("fileext", ext);
            params.put("filetype", MediaType.Image.getType() + "");

            Map<String, File> fileMap = new HashMap<>();
            fileMap.put("file", file);

            request(getActionUrl(R.string.action_upload_file), params, fileMap);
            // Set after queuing; Volley delivers the listeners later on the main thread, so they
            // always see the flag set before clearing it.
            isUploading = true;
        } else
            Log.i(TAG, "Loading for image upload.");
    }

    public void setOnUploadCallback(OnUploadCallback callback) {
        mUploadCallback = callback;
    }

    protected void request(String actionUrl, Map<String, String> params, Map<String, File> fileMap) {
        // When offline the dialog is shown but the request is still sent; its error listener then
        // clears the flag.
        if (!isOnline()) {
            processOffline();
        }

        loadDataFromNetwork(actionUrl, params, fileMap);
    }

    /**
     * 发送数据请求到网络
     */
    private void loadDataFromNetwork(String actionUrl, Map<String, String> params, Map<String, File> fileMap) {
        MultipartRequest request = new MultipartRequest<JSONObject>(
                actionUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The flag and callback come before parsing, so a JSON failure still frees
                        // the next upload.
                        isUploading = false;

                        if (mUploadCallback != null)
                            mUploadCallback.onPostUpload();

                        try {
                            Log.i(TAG, response == null ? null : response.toString());
                            if (response != null) {
                                // The success and message keys come from string resources; a
                                // missing key throws JSONException, which is only printed, with no
                                // dialog.
                                boolean success = response.getBoolean(getContext().getString(R.string.response_success));
                                String message = response.getString(getContext().getString(R.string.response_message));

                                if (success) {
                                    String url = response.getString("url");
                                    // addUrl pairs the returned url with the currently typed name.
                                    addUrl(url);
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
                    public void onErrorResponse(VolleyError error) {
                        isUploading = false;

                        if (mUploadCallback != null)
                            mUploadCallback.onPostUpload();

                        if (error != null)
                            printErrorInfo(error.getMessage());
                    }
                },
                params,
                fileMap
        );

        // A 10-second timeout, one retry and a backoff multiplier of 1.
        request.setRetryPolicy(new DefaultRetryPolicy(1000 * 10, 1, 1));
        // The tag lets the queue cancel this view's requests together by TAG.
        request.setTag(TAG);
        BaseApplication.get().getRequestQueue().add(request);
    }

    /**
     * 判断网络状态
     */
    protected boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // True only when an active network exists and is connected.
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * 离线时提示网络不可用
     */
    private void processOffline() {
        printErrorInfo(getContext().getString(R.string.error_network_not_available));
    }

    public List<Honor> getHonorList() {
        // The returned list is a new list, so changing it does not change the map.
        List<Honor> l = new ArrayList<>(mHonorMap.size());
        l.addAll(mHonorMap.values());
        return l;
    }

    public String getLoginName() {
        // Read from the application's shared preferences; missing values give an empty string, or
        // -1 for userType.
        return BaseApplication.get().getSharedPreferences().getString("loginName", "");
    }

    public String getPassword() {
        return BaseApplication.get().getSharedPreferences().getString("password", "");
    }

    public int getUserType() {
        return BaseApplication.get().getSharedPreferences().getInt("userType", -1);
    }

    protected String getActionUrl(int actionRes) {
        // Resource id 0 yields an empty url; otherwise the host string is followed by the action
        // path.
        return actionRes == 0 ? "" : getContext().getString(R.string.host)
                + getContext().getString(actionRes);
    }
}

/*
 * Base activity that turns string-resource action ids into endpoint URLs, sends JSON, form-map or
 * multipart requests through the application's shared Volley queue, and passes each reply to
 * overridable hooks keyed by that action id. Every parsed reply goes first to onPostRequest, which
 * hides the loading dialog; its success flag then chooses between showing the server message and
 * calling onPostRequestSuccess, and an invalid-token status calls doneWithoutLogin. The
 * three-argument request overloads choose between the Volley cache and the network, based on
 * connectivity and a cache flag. onStart registers a connectivity receiver that slides a network
 * bar in or out, and onStop cancels the requests tagged with TAG and unregisters that receiver.
 * Media uploads go to a cloud uploader for video and to a multipart post for other types, and
 * helpers merge stored credentials into request parameters.
 */
package com.elrinex.app.zlsdk.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elrinex.app.zlsdk.BaseApplication;
import com.elrinex.app.zlsdk.R;
import com.elrinex.app.zlsdk.activity.LogRecorder;
import com.elrinex.app.zlsdk.constants.MediaType;
import com.elrinex.app.zlsdk.entity.HttpMultipartPost;
import com.elrinex.app.zlsdk.entity.HttpPostParamWrapper;
import com.elrinex.app.zlsdk.entity.JsonUTF8Request;
import com.elrinex.app.zlsdk.entity.MapRequest;
import com.elrinex.app.zlsdk.entity.MultipartRequest;
import com.elrinex.app.zlsdk.utils.StringUtil;
import com.elrinex.app.zlsdk.utils.TxFileCloudRequest;
import com.elrinex.app.zlsdk.widget.LoadingDialog;
import com.tencent.upload.task.data.FileInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity with the functions of network request and updating UI.
 * <p/>
 * Use {@link #request(int, Map)} to add an async
 * network request, override
 * {@link #onPostRequest(int, JSONObject)} {@link #onPostRequestSuccess(int, JSONObject)} and
 * {@link #onPostRequestError(int, VolleyError)} to process http request result
 * switch on actionResourceId to determine the action of this http request
 */
public class AsyncActivity extends BaseActivity implements OnRequestListener, LogRecorder {

    /**
     * Loading dialog, created on the first showProgressBar call and then reused; it stays null
     * when showLoading returns false.
     */
    private AppCompatDialog mPDialog;

    /**
     * Queue shared through BaseApplication and set in onCreate; every request sent here is tagged
     * with TAG so that cancelRequest can drop them together.
     */
    private RequestQueue mRequestQueue = null;

    private TxFileCloudRequest mFileCloudRequest;

    /**
     * Filled by putRequestActionField during init; each non-null view in it gets a click listener
     * that sends its view id to requestButtonClick.
     */
    private List<View> mRequestActionViewList = null;

    private List<Integer> mExcludeMessageList = null;

    /**
     * Inflated network bar while it is attached to the content area; null when no bar is shown,
     * which lets addNetworkStatusBar add a fresh one.
     */
    private View mNetworkStatusBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestQueue = BaseApplication.get().getRequestQueue();
        // Created per activity, because video uploads run through this uploader instead of the
        // Volley queue.
        mFileCloudRequest = new TxFileCloudRequest(AsyncActivity.this);

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * active field initialization, request to each view
     */
    @Override
    protected void init() {
        super.init();

        //actions has to be put into these two arrays at initialization
        putRequestActionField(mRequestActionViewList = new ArrayList<>());

        //message to exclude
        excludeMessage(mExcludeMessageList = new ArrayList<>());

        // A view's id is used as its action id, so a subclass that puts views in the list must
        // override requestButtonClick, whose default throws.
        for (View requestView : mRequestActionViewList)
            if (null != requestView)
                requestView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestButtonClick(v.getId());
                    }
                });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered here and unregistered in onStop, so the network bar only reacts while the
        // activity is started; the two calls have to stay paired.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();

        //stop all unfinished http requests
        this.cancelRequest();
        unregisterReceiver(mNetworkReceiver);
    }

    /**
     * Shows the dialog before any branch runs; the request is never served from the cache on this
     * path unless the device is offline.
     */
    protected void request(int actionResourceId, JSONObject innerJson) {
        showProgressBar();

        request(actionResourceId, innerJson, false);
    }

    protected void request(int actionResourceId, Map<String, String> innerParams) {
        showProgressBar();
        request(actionResourceId, innerParams, false);
    }

    /**
     * Offline, it only tries the cache and hides the dialog. Online with cache true, a cache hit
     * avoids the network and a miss falls through to it. Online with cache false, it always goes
     * to the network.
     */
    protected void request(int actionResourceId, JSONObject params, boolean cache) {
        getUrl(actionResourceId);

        if (!isOnline()) {
            loadDataFromCache(actionResourceId);
            hideProgressBar();
        } else {
            if (cache) {
                if (!loadDataFromCache(actionResourceId)) {
                    loadDataFromNetwork(actionResourceId, params);
                }
            } else {
                loadDataFromNetwork(actionResourceId, params);
            }
        }
    }

    protected void request(int actionResourceId, Map<String, String> params, boolean cache) {
        getUrl(actionResourceId);

        if (!isOnline()) {
            loadDataFromCache(actionResourceId);
            hideProgressBar();
        } else {
            if (cache) {
                if (!loadDataFromCache(actionResourceId)) {
                    loadDataFromNetwork(actionResourceId, params);
                }
            } else {
                loadDataFromNetwork(actionResourceId, params);
            }
        }
    }

    /**
     * Multipart form post: stringParams become text parts and fileParams become file parts. Its
     * response goes through the same success, message and invalid-token checks as the JSON path.
     */
    protected <T> void request(final int actionResourceId, Map<String, T> stringParams, Map<String, File> fileParams) {
        showProgressBar();

        String url = getUrl(actionResourceId);

        Log.i(TAG, "url:" + url);

        MultipartRequest<JSONObject> request = new MultipartRequest<JSONObject>(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Runs before the field checks, so the dialog is hidden even when a key is
                    // missing and the JSONException below skips the rest.
                    onPostRequest(actionResourceId, response);

                    Log.i(TAG, null == response ? null : response.toString());

                    if (null != response) {
                        // Key names come from string resources; if any of the three keys is
                        // missing, getBoolean, getInt or getString throws and no success or error
                        // hook is called.
                        boolean success = response.getBoolean(getString(R.string.response_success));
                        int status = response.getInt(getString(R.string.response_status));
                        String message = response.getString(getString(R.string.response_message));

                        if (!success) {
                            printErrorInfo(message);
                        } else {
                            onPostRequestSuccess(actionResourceId, response);
                        }

                        // Checked apart from the success flag, so a reply can show its message and
                        // also end the login.
                        if (status == getResources().getInteger(R.integer.http_code_invalid_token)) {
                            doneWithoutLogin();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onPostRequestError(actionResourceId, error);

                if (null != error) {
                    printErrorInfo(error.getMessage());
                }
            }
        }, stringParams, fileParams);

        // Ten-second initial timeout, with Volley's default retry count and backoff multiplier;
        // the same policy is used by every network request in this class.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(TAG);
        mRequestQueue.add(request);
    }

    /**
     * request data from cache
     *
     * @param actionResourceId
     */
    private boolean loadDataFromCache(int actionResourceId) {
        // The cache entry is looked up under the same URL string that getUrl builds for the
        // network request.
        String url = getUrl(actionResourceId);
        Cache cache = mRequestQueue.getCache();
        Cache.Entry entry = cache.get(url);

        if (entry != null) {
            try {
                // The cached body is decoded as UTF-8 and passed straight to onPostRequestSuccess,
                // skipping onPostRequest and the success, status and invalid-token checks.
                String data = new String(entry.data, "UTF-8");
                JSONObject response = new JSONObject(data);

                onPostRequestSuccess(actionResourceId, response);

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * download data from network
     *
     * @param actionResourceId
     * @param params
     */
    private void loadDataFromNetwork(final int actionResourceId, JSONObject params) {
        String url = getUrl(actionResourceId);

        Log.i(TAG, "url:loadDataFromNetwork" + url);

        // Sends params as the JSON body; Volley hands the parsed reply object to the listener
        // below.
        JsonUTF8Request request = new JsonUTF8Request(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    onPostRequest(actionResourceId, response);

                    Log.i(TAG, null == response ? null : response.toString());

                    if (null != response) {
                        boolean success = response.getBoolean(getString(R.string.response_success));
                        int status = response.getInt(getString(R.string.response_status));
                        String message = response.getString(getString(R.string.response_message));

                        if (!success) {
                            printErrorInfo(message);
                        } else {
                            onPostRequestSuccess(actionResourceId, response);
                        }

                        if (status == getResources().getInteger(R.integer.http_code_invalid_token)) {
                            doneWithoutLogin();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onPostRequestError(actionResourceId, error);

                if (null != error) {
                    printErrorInfo(error.getMessage());
                }
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(TAG);
        mRequestQueue.add(request);
    }

    private void loadDataFromNetwork(final int actionResourceId, Map<String, String> params) {
        String url = getUrl(actionResourceId);

        Log.i(TAG, "url:loadDataFromNetwork" + url);

        // Form-encoded post of the map; the body comes back as a raw string and is parsed into
        // JSON here.
        StringRequest request = new MapRequest(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                JSONObject response = null;
                try {
                    Log.e(TAG, string);
                    // If parsing fails, response stays null, and that is how the catch block tells
                    // a bad body apart from missing keys or an exception thrown by a hook.
                    response = new JSONObject(string);

                    onPostRequest(actionResourceId, response);

                    Log.i(TAG, null == response ? null : response.toString());

                    if (null != response) {
                        boolean success = response.getBoolean(getString(R.string.response_success));
                        int status = response.getInt(getString(R.string.response_status));
                        String message = response.getString(getString(R.string.response_message));

                        if (!success) {
                            printErrorInfo(message);
                        } else {
                            onPostRequestSuccess(actionResourceId, response);
                        }

                        if (status == getResources().getInteger(R.integer.http_code_invalid_token)) {
                            doneWithoutLogin();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // an answer that is no JSON (an error page) fails the request
                    if (null == response) {
                        onPostRequestError(actionResourceId, new ParseError(e));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onPostRequestError(actionResourceId, error);

                if (null != error) {
                    // An error without a message shows the generic system-error string, so the
                    // user always sees some text.
                    if (TextUtils.isEmpty(error.getMessage())) {
                        printErrorInfo(getString(R.string.error_system_error));
                    } else {
                        printErrorInfo(error.getMessage());
                    }
                }

            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(TAG);
        mRequestQueue.add(request);
    }

    /**
     * called for every response before it is checked, hides the loading dialog
     */
    protected void onPostRequest(int actionResourceId, JSONObject data) throws JSONException {
        hideProgressBar();
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject data) throws JSONException {
    }

    @Override
    public void onPostRequestError(int actionResourceId, VolleyError error) {
        // Hides the dialog on transport or parse failures; subclasses overriding it should call
        // super for the same reason.
        hideProgressBar();
    }

    /**
     * Hint user with network barrier
     */
    private void processOffline() {
        printErrorInfo(getString(R.string.error_network_not_available));
    }

    protected String getUrl(int actionResourceId) {
        // Host and action are both string resources joined with no separator; for example, host
        // "H/" and action "api/list" give "H/api/list", and an id of 0 gives an empty string.
        return (actionResourceId != 0) ? getString(R.string.host) + getString(actionResourceId) : "";
    }

    /**
     * Judge phone's connection
     *
     * @return if the phone connected to online resources
     */
    protected boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; a network that is
        // still connecting counts as offline.
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * initialize field for action definition
     */
    @Override
    protected void putRequestActionField(List<View> requestActionViewList) {
    }

    @Override
    protected void requestButtonClick(int actionResourceId) {
        // Reached only through the click listeners set in init, so activities that register no
        // request views never hit it.
        throw new UnsupportedOperationException("Required method requestButtonClick was not overridden");
    }

    protected void cancelRequest() {
        if (null != mRequestQueue)
            mRequestQueue.cancelAll(TAG);
    }

    /**
     * Builds {"user": {"userId", "token"}} and then copies each top-level key of extraJson; an
     * extra key named "user" replaces the user object, because put overwrites.
     */
    protected JSONObject getAuthRequestParamWrapper(JSONObject extraJson) throws JSONException {
        JSONObject json = new JSONObject();

        JSONObject userJson = new JSONObject();
        userJson.put("userId", getStoredUserId());
        userJson.put("token", getToken());
        json.put("user", userJson);

        if (null != extraJson) {
            Iterator<String> iterator = extraJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                json.put(key, extraJson.opt(key));
            }
        }
        return new HttpPostParamWrapper(json);
    }

    protected void excludeMessage(List<Integer> excludeMessageList) {
    }

    /**
     * Adds the bar only when offline, then animates it in when offline or out when online; if no
     * bar is attached, showNetworkStatusBar does nothing.
     */
    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isOnline())
                addNetworkStatusBar();

            showNetworkStatusBar(!isOnline());
        }
    };

    public void addNetworkStatusBar() {
        // The bar is added to the window's content frame, so it overlays the activity's own layout
        // instead of going into it.
        ViewGroup contentArea = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);

        // The null check keeps repeated offline broadcasts from stacking several bars.
        if (null == mNetworkStatusBar) {
            View networkStatusView = LayoutInflater.from(this).inflate(R.layout.network_bar, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentArea.addView(networkStatusView, layoutParams);
            networkStatusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the bar opens the system wireless settings.
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    startActivity(intent);
                }
            });

            mNetworkStatusBar = networkStatusView;
        }
    }

    public void removeNetworkStatusBar() {
        ViewGroup contentArea = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);

        if (null != mNetworkStatusBar) {
            contentArea.removeView(mNetworkStatusBar);
            mNetworkStatusBar = null;
        }
    }

    public void showNetworkStatusBar(final boolean isVisible) {
        if (null != mNetworkStatusBar) {
            // Slides 500 pixels down from above into place when shown, or the reverse when hidden,
            // over 1000 ms; fillAfter keeps the end position after the animation.
            TranslateAnimation ani = new TranslateAnimation(0, 0, -500, 0);

            if (!isVisible) {
                ani = new TranslateAnimation(0, 0, 0, -500);
            }

            ani.setDuration(1000);
            ani.setFillAfter(true);

            mNetworkStatusBar.startAnimation(ani);
            ani.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After hiding, the bar is removed and the field cleared, so the next offline
                    // event inflates a new one.
                    if (!isVisible) {
                        removeNetworkStatusBar();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * shows the loading dialog if this activity enables it
     */
    protected void showProgressBar() {
        // Does nothing unless the subclass enables loading through showLoading, and it never shows
        // the same dialog twice.
        if (showLoading()) {
            if (null == mPDialog) {
                mPDialog = new LoadingDialog(this);
            }

            if (!mPDialog.isShowing()) {
                mPDialog.show();
            }
        }
    }

    protected void hideProgressBar() {
        // Guarded by the same flag, so a subclass that turns showLoading off while a dialog is
        // open leaves it to onPause.
        if (showLoading()) {
            if (null != mPDialog) {
                if (mPDialog.isShowing()) {
                    mPDialog.dismiss();
                }
            }
        }
    }

    protected Map<String, String> getHttpParamWrapper(Map<String, String> innerParams) {
        // Credentials go in first and putAll follows, so an inner key with the same name wins; for
        // example, inner "userType" set to "2" replaces the stored user type.
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", getLoginName());
        params.put("password", getPassword());
        params.put("userType", "" + getUserType());

        if (null != innerParams)
            params.putAll(innerParams);

        return params;
    }

    /**
     * Videos are resolved to a file path through the media store and sent to the cloud uploader;
     * other media go to the server as a multipart post with credentials, extension and type
     * fields.
     */
    protected void upload(Uri uri, MediaType mediaType) {

        if (mediaType == MediaType.Video) {
            try {
                String[] filePathColumn = {MediaStore.Video.Media.DATA};

                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);

                if (cursor != null) {
                    // Only the first row is read, because the uri names a single media item.
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String filePath = cursor.getString(columnIndex);

                    mFileCloudRequest.uploadVideo(filePath, new TxFileCloudRequest.OnUploadCallback() {
                        @Override
                        public void onSuccess(FileInfo fileInfo) {
                            JSONObject result = new JSONObject();
                            try {
                                result.put("thumb", fileInfo.url);
                                result.put("url", fileInfo.url);
                                // Cloud results are reported under action_upload_file, the same
                                // action id as the multipart route, so one case in
                                // onPostRequestSuccess handles both.
                                onPostRequestSuccess(R.string.action_upload_file, result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String errMsg) {
                            hideProgressBar();
                        }
                    });


                    cursor.close();
                }

            } catch (Exception e) {
                Log.e("Demo", "choose file error!", e);
            }
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("username", getLoginName());
            params.put("password", getPassword());
            params.put("userType", "" + getUserType());

            // The media type's default extension is used unless the path has a dot; otherwise it
            // is the text after the last dot, so "/x/clip.mp4" gives "mp4".
            String fileExt = mediaType.getValue();
            String path = uri.getPath();

            if (path.contains(".")) {
                String[] filenameArray = path.split("\\.");
                fileExt = filenameArray[filenameArray.length - 1];
            }

            params.put("fileext", fileExt);
            params.put("filetype", "" + mediaType.getType());

            // StringUtil turns the content uri into a file system path for the multipart file
            // part.
            File file = new File(StringUtil.getPath(AsyncActivity.this, uri));
            Map<String, File> fileMap = new HashMap<String, File>();
            fileMap.put("file", file);

            HttpMultipartPost post = new HttpMultipartPost(AsyncActivity.this, R.string.action_upload_file, params, fileMap);
            // Results come back through this activity's OnRequestListener hooks, tagged with
            // action_upload_file.
            post.setOnRequestListener(AsyncActivity.this);
            post.execute();
        }

    }

    /**
     * Same as the Uri overload, except that the path is used directly, with no media-store lookup
     * or conversion.
     */
    protected void upload(String path, MediaType mediaType) {
        if (mediaType == MediaType.Video) {
            mFileCloudRequest.uploadVideo(path, new TxFileCloudRequest.OnUploadCallback() {
                @Override
                public void onSuccess(FileInfo fileInfo) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("thumb", fileInfo.url);
                        result.put("url", fileInfo.url);
                        onPostRequestSuccess(R.string.action_upload_file, result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String errMsg) {
                    hideProgressBar();
                }
            });
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("username", getLoginName());
            params.put("password", getPassword());
            params.put("userType", "" + getUserType());

            String fileExt = mediaType.getValue();

            if (path.contains(".")) {
                String[] filenameArray = path.split("\\.");
                fileExt = filenameArray[filenameArray.length - 1];
            }

            params.put("fileext", fileExt);
            params.put("filetype", "" + mediaType.getType());

            File file = new File(path);
            Map<String, File> fileMap = new HashMap<String, File>();
            fileMap.put("file", file);

            HttpMultipartPost post = new HttpMultipartPost(AsyncActivity.this, R.string.action_upload_file, params, fileMap);
            post.setOnRequestListener(AsyncActivity.this);
            post.execute();
        }
    }

    /**
     * should be overriden by concrete activity
     *
     * @return if loading dialog will appear when request
     */
    protected boolean showLoading() {
        // Default off; subclasses return true to get the loading dialog during requests.
        return false;
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Dismissed without checking showLoading, so no dialog stays open while the activity is
        // paused.
        if (null != mPDialog)
            mPDialog.dismiss();

        // MobclickAgent page and session tracking; the calls in onResume are paired with these,
        // using the same TAG.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public void uploadLog(final String log) {
        if (null != log)
            Log.i(TAG, log);

        final int action = R.string.action_upload_log;
        Map<String, String> innerParams = new HashMap<String, String>();
        // The text sent is TAG, three spaces, then the log; a null log is joined as the string
        // "null".
        innerParams.put("message", TAG + "   " + log);

        // Goes through the two-argument map overload, so it shows the dialog when enabled and,
        // when offline, only tries the cache.
        request(action, innerParams);
    }
}

/*
 * Base fragment that sends requests through the app-wide Volley queue and routes each answer to
 * overridable callbacks, keyed by the string resource id that holds the action path. A request
 * chooses between cache and network. Offline, it only replays the cached entry for the URL.
 * Online, it goes to the network unless useCache is set and a cached entry parses. Each response
 * listener first checks that the fragment is still attached, then calls onPostRequest, which hides
 * the loading dialog. It then reads the success flag and status code and either calls
 * onPostRequestSuccess or shows an error dialog; an invalid-token status also calls
 * doneWithoutLogin. onStart registers a connectivity receiver and onStop unregisters it after
 * cancelling all requests tagged with TAG, so the two must stay paired.
 */
package com.elrinex.app.zlsdk.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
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
import com.elrinex.app.zlsdk.constants.ExceptionCode;
import com.elrinex.app.zlsdk.constants.MediaType;
import com.elrinex.app.zlsdk.entity.HttpMultipartPost;
import com.elrinex.app.zlsdk.entity.HttpPostParamWrapper;
import com.elrinex.app.zlsdk.entity.JsonUTF8Request;
import com.elrinex.app.zlsdk.entity.MapRequest;
import com.elrinex.app.zlsdk.entity.MultipartRequest;
import com.elrinex.app.zlsdk.utils.StringUtil;
import com.elrinex.app.zlsdk.utils.TxFileCloudRequest;
import com.elrinex.app.zlsdk.widget.LoadingDialog;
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
 * Implements asynchronous network requests.
 *
 */
public class AsyncFragment extends BaseFragment implements OnRequestListener {
	/**
	 * Shared queue taken from the application in onCreate; every request added here carries TAG so
	 * cancelRequest can drop them all at once.
	 */
	private RequestQueue mRequestQueue = null;
	/**
	 * Filled by putRequestActionField during init; each non-null view in it gets a click listener
	 * that forwards its id to requestButtonClick.
	 */
	private List<View> mRequestActionViewList = null;
	/**
	 * Status codes whose error message should not be shown; filled by excludeMessage in init and
	 * consulted only in the multipart response listener, so it stays null until init runs.
	 */
	private List<Integer> mExcludeMessageList = null;

	/**
	 * Holds the inflated bar while it is attached to the content area, otherwise null;
	 * addNetworkStatusBar and removeNetworkStatusBar keep it in step with the view tree.
	 */
	private View mNetworkStatusBar;
	private TxFileCloudRequest mFileCloudRequest;
	/**
	 * Loading dialog created lazily by showProgressBar and used only while showLoading returns
	 * true.
	 */
	private AppCompatDialog mPDialog;

	// Shows the network status bar when connectivity is lost and hides it when it comes back.
	private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Adding first is needed because showNetworkStatusBar does nothing while the bar is
			// null; when the connection returns and no bar exists, nothing happens at all.
			if (!isOnline()) {
				addNetworkStatusBar();
			}
			showNetworkStatusBar(!isOnline());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRequestQueue = BaseApplication.get().getRequestQueue();
		mFileCloudRequest = new TxFileCloudRequest(getContext());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void init() {
		super.init();

		// The list is assigned before the hook is called, so a subclass adds its views to the same
		// list that the loop below reads.
		putRequestActionField(mRequestActionViewList = new ArrayList<View>());
		excludeMessage(mExcludeMessageList = new ArrayList<Integer>());
		for (View requestView : mRequestActionViewList) {
			if (requestView != null) {
				requestView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						requestButtonClick(v.getId());
					}
				});
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered on the activity, so the fragment must be attached here, and onStop
		// unregisters from the same activity.
		getActivity().registerReceiver(mNetworkReceiver, intentFilter);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling by TAG drops this fragment's queued requests when it stops; the listeners
		// also guard on isAdded for answers that still arrive.
		cancelRequest();
		getActivity().unregisterReceiver(mNetworkReceiver);
	}

	/**
	 * Request without using the cache.
	 *
	 * @param actionResourceId
	 * @param params
	 */
	protected void request(int actionResourceId, final JSONObject params) {
		// Passes useCache as false, so an online call always hits the network; unlike the Map
		// overload it does not show the loading dialog first.
		request(actionResourceId, params, false/* useCache */);
	}

	protected void request(int actionResourceId, final Map<String, String> params) {
		// Returns silently when detached, because showProgressBar and isOnline both need the
		// activity.
		if (getActivity() == null || !isAdded()) {
			return;
		}
		showProgressBar();
		request(actionResourceId, params, false/* useCache */);
	}

	protected void request(int actionResourceId, final JSONObject params, boolean useCache) {
		getUrl(actionResourceId);
		// Offline, the cache result is ignored: if no entry exists no callback runs and only the
		// dialog is hidden.
		if (!isOnline()) {
			loadDataFromCache(actionResourceId);
			hideProgressBar();
		} else {
			// With useCache, a cache hit calls onPostRequestSuccess directly and skips the
			// network; a missing or unparsable entry falls through to a network request.
			if (useCache) {
				if (!loadDataFromCache(actionResourceId)) {
					loadDataFromNetwork(actionResourceId, params);
				}
			} else {
				loadDataFromNetwork(actionResourceId, params);
			}
		}
	}

	protected void request(int actionResourceId, final Map<String, String> params,
						   boolean useCache) {
		getUrl(actionResourceId);
		// Same decision flow as the JSONObject overload, but the network leg sends form parameters
		// through MapRequest.
		if (!isOnline()) {
			loadDataFromCache(actionResourceId);
			hideProgressBar();
		} else {
			if (useCache) {
				if (!loadDataFromCache(actionResourceId)) {
					loadDataFromNetwork(actionResourceId, params);
				}
			} else {
				loadDataFromNetwork(actionResourceId, params);
			}
		}
	}

	/**
	 * 上传文件时使用此方法。
	 *
	 * @param actionResourceId
	 * @param params
	 * @param fileMap
	 */
	protected <T> void request(final int actionResourceId, final Map<String, T> params,
							   Map<String, File> fileMap) {
		// Multipart upload path: neither the cache nor the online check is used, and the request
		// goes straight to the queue.
		String url = getUrl(actionResourceId);
		Log.i(TAG, "url:" + url);
		MultipartRequest<T> multiRequest = new MultipartRequest<T>(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (getActivity() == null || !isAdded()) {
							return;
						}
						try {
							onPostRequest(actionResourceId, response);
							Log.i(TAG, response == null ? null : response.toString());
							if (response != null) {
								// Both keys are read from string resources; a missing key throws
								// JSONException, which the catch only logs, so neither the success
								// callback nor an error dialog follows for that answer.
								boolean success = response.getBoolean(getString(R.string.response_success));
								int code = response.getInt(getString(R.string.response_status));
								if (!success) {
									// Codes listed through excludeMessage suppress the dialog, and
									// a code for which ExceptionCode gives an empty message also
									// shows nothing.
									if (!mExcludeMessageList.contains(code)) {
										String msg = ExceptionCode.getMessage(code);
										if (!TextUtils.isEmpty(msg)) {
											printErrorInfo(ExceptionCode.getMessage(code));
										}
									}
								} else {
									onPostRequestSuccess(actionResourceId, response);
								}

								// The token check runs after success handling, so a response with
								// the invalid-token status triggers doneWithoutLogin whether
								// success was true or false.
								if (code == getResources().getInteger(R.integer.http_code_invalid_token)) {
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
				if (getActivity() == null || !isAdded()) {
					return;
				}
				onPostRequestError(actionResourceId, error);
				if (error != null) {
					printErrorInfo(error.getMessage());
				}
			}
		}, params, fileMap);

		// The first attempt times out after 10000 ms; Volley's default retry count and backoff
		// multiplier decide how many retries follow and how the timeout grows for each.
		multiRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		multiRequest.setTag(TAG);
		mRequestQueue.add(multiRequest);
	}

	/**
	 * Looks up the Volley cache by the URL string, decodes the entry as UTF-8 JSON and hands it to
	 * onPostRequestSuccess. Any exception, including one thrown by onPostRequestSuccess, is logged
	 * and yields false, which makes the online caller fall back to the network.
	 */
	private boolean loadDataFromCache(final int actionResourceId) {
		String url = getUrl(actionResourceId);
		Cache cache = mRequestQueue.getCache();

		Cache.Entry entry = cache.get(url);
		if (entry != null) {
			try {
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
	 * JSON-body variant: a failed answer always shows the server's message field and does not
	 * consult the exclude list.
	 */
	private void loadDataFromNetwork(final int actionResourceId, final JSONObject params) {
		String url = getUrl(actionResourceId);
		Log.i(TAG, "url:loadDataFromNetwork" + url);
		JsonUTF8Request request = new JsonUTF8Request(url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (getActivity() == null || !isAdded()) {
							return;
						}
						try {
							onPostRequest(actionResourceId, response);
							Log.i(TAG, response == null ? null : response.toString());
							if (response != null) {
								boolean isSuccess = response.getBoolean(getString(R.string.response_success));
								int status = response
										.getInt(getString(R.string.response_status));
								// The message key is read before success is checked, so a success
								// answer without that key throws and skips onPostRequestSuccess.
								String message = response
										.getString(getString(R.string.response_message));
								if (!isSuccess) {
									printErrorInfo(message);
								} else {
									onPostRequestSuccess(actionResourceId, response);
								}

								if (status == getResources().getInteger(
										R.integer.http_code_invalid_token)) {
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
				if (getActivity() == null || !isAdded()) {
					return;
				}
				onPostRequestError(actionResourceId, error);
				if (error != null) {
					printErrorInfo(error.getMessage());
				}
			}
		});

		request.setRetryPolicy(new DefaultRetryPolicy(10000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		request.setTag(TAG);
		mRequestQueue.add(request);
	}

	private void loadDataFromNetwork(final int actionResourceId, final Map<String, String> params) {
		String url = getUrl(actionResourceId);
		Log.i(TAG, "url:" + "loadDataFromNetwork" + url);
		// Form-parameter variant: the raw body is parsed into JSON here, so a body that is not
		// JSON ends in the catch block.
		StringRequest request = new MapRequest(url, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String responseStr) {
				if (getActivity() == null || !isAdded()) {
					return;
				}
				JSONObject response = null;
				try {
					response = new JSONObject(responseStr);
					onPostRequest(actionResourceId, response);
					Log.i(TAG, response == null ? null : response.toString());
					if (response != null) {
						boolean success = response.getBoolean(getString(R.string.response_success));
						int code = response.getInt(getString(R.string.response_status));
						String message = response
								.getString(getString(R.string.response_message));
						if (!success) {
							printErrorInfo(message);
						} else {

							onPostRequestSuccess(actionResourceId, response);
						}

						if (code == getResources().getInteger(
								R.integer.http_code_invalid_token)) {
							doneWithoutLogin();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// an answer that is no JSON (an error page) fails the request
					if (response == null) {
						// response is still null only when the JSONObject constructor failed; a
						// later failure, such as a missing key, leaves it set and reports no
						// error.
						onPostRequestError(actionResourceId, new ParseError(e));
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (getActivity() == null || !isAdded()) {
					return;
				}
				onPostRequestError(actionResourceId, error);
				if (error != null) {
					// A VolleyError can have an empty message, so the generic system-error string
					// is shown instead.
					if (TextUtils.isEmpty(error.getMessage())) {
						printErrorInfo(getString(R.string.error_system_error));
					} else {
						printErrorInfo(error.getMessage());
					}

				}
			}
		});

		request.setRetryPolicy(new DefaultRetryPolicy(10000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		request.setTag(TAG);
		mRequestQueue.add(request);
	}

	/**
	 * Runs on every parsed answer before the success flag is inspected; overrides should call
	 * super so the dialog is still hidden.
	 */
	protected void onPostRequest(int actionResourceId, JSONObject response) throws JSONException {
		hideProgressBar();
	}

	@Override
	public void onPostRequestSuccess(int actionResourceId, JSONObject response)
			throws JSONException {
		// Any subclass that issues requests must override this; loadDataFromCache also reaches it,
		// and there the thrown exception is caught and treated as a cache miss.
		throw new UnsupportedOperationException("Required method onPostRequestSuccess "
				+ "was not overridden");
	}

	@Override
	public void onPostRequestError(int actionResourceId, VolleyError error) {
		hideProgressBar();
	}

	private void processOffline() {
		printErrorInfo(getString(R.string.error_network_not_available));
	}

	protected String getUrl(int actionResourceId) {
		// The action id names a string resource holding the path, appended to the host resource; a
		// host "H/" and a path "api/list" give "H/api/list".
		return getString(R.string.host) + getString(actionResourceId);
	}

	protected boolean isOnline() {
		// Reads the active network through the activity, so this requires an attached fragment.
		ConnectivityManager connMgr = ((ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE));
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}

	protected void putRequestActionField(List<View> fieldList) {
	}

	protected void requestButtonClick(int id) {
		throw new UnsupportedOperationException("Required method requestButtonClick "
				+ "was not overridden");
	}

	protected void cancelRequest() {
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(TAG);
		}
	}

	/**
	 * Builds {"user":{"userId":…,"token":…}} and copies each top-level key of innerJson beside it;
	 * a key named user in innerJson replaces the credentials object. The result is wrapped in
	 * HttpPostParamWrapper, which is returned as a JSONObject.
	 */
	protected JSONObject getAuthRequestParamWrapper(JSONObject innerJson) throws JSONException {
		JSONObject paramJson = new JSONObject();
		JSONObject userJson = new JSONObject();
		userJson.put("userId", getUserId());
		userJson.put("token", getToken());
		paramJson.put("user", userJson);
		if (innerJson != null) {
			Iterator<String> keyIt = innerJson.keys();
			while (keyIt.hasNext()) {
				String key = keyIt.next();
				paramJson.put(key, innerJson.opt(key));
			}
		}
		return new HttpPostParamWrapper(paramJson);
	}

	/**
	 * 自定义哪些错误码需要忽略,不用弹框显示错误信息
	 *
	 * @param list
	 */
	protected void excludeMessage(List<Integer> list) {

	}

	/**
	 * Inflates the bar once and adds it full width at the end of the activity's content view;
	 * tapping it opens the system wireless settings. Calls made while a bar exists do nothing.
	 */
	public void addNetworkStatusBar() {
		View decorView = getActivity().getWindow().getDecorView();
		ViewGroup contentArea = (ViewGroup) decorView.findViewById(android.R.id.content);

		if (mNetworkStatusBar == null) {
			View bar = LayoutInflater.from(getActivity()).inflate(R.layout.network_bar, null);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			contentArea.addView(bar, params);
			bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			});
			mNetworkStatusBar = bar;
		}
	}

	public void removeNetworkStatusBar() {
		View decorView = getActivity().getWindow().getDecorView();
		ViewGroup contentArea = (ViewGroup) decorView.findViewById(android.R.id.content);

		if (mNetworkStatusBar != null) {
			contentArea.removeView(mNetworkStatusBar);
			mNetworkStatusBar = null;
		}
	}

	public void showNetworkStatusBar(final boolean visible) {
		if (mNetworkStatusBar != null) {
			// Showing slides the bar down from 500 px above its place, and hiding slides it up by
			// 500 px; each animation takes 1000 ms, and fillAfter keeps the end position.
			TranslateAnimation ani = new TranslateAnimation(0, 0, -500, 0);
			if (!visible) {
				ani = new TranslateAnimation(0, 0, 0, -500);
			}

			ani.setDuration(1000);
			ani.setFillAfter(true);
			mNetworkStatusBar.startAnimation(ani);
			// After a hide animation ends, the bar is removed and the field cleared, so the next
			// offline event inflates a fresh bar.
			ani.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (!visible) {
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
	 * Starts from the stored login name, password and user type; putAll then lets innerParams
	 * override any of these three keys. An unset user type is sent as "-1".
	 */
	protected Map<String, String> getHttpParamWrapper(Map<String, String> innerParams) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", getLoginName());
		params.put("password", getPassword());
		params.put("userType", "" + getUserType());
		if (innerParams != null) {
			params.putAll(innerParams);
		}
		return params;
	}

	/**
	 * 上传本地文件
	 *
	 * @param fileUri
	 * @param mediaType
	 */
	protected void upload(Uri fileUri, MediaType mediaType) {
		Map<String, String> params = new HashMap<>();
		params.put("username", getLoginName());
		params.put("password", getPassword());
		params.put("userType", "" + getUserType());

		// The extension is the text after the last dot in the path, e.g. /a/b.jpg gives jpg; a
		// path without a dot falls back to the media type's value.
		String path = fileUri.getPath();
		String fileExt = mediaType.getValue();
		if (path.contains(".")) {
			final String[] filenameArray = path.split("\\.");
			fileExt = filenameArray[filenameArray.length - 1];
		}
		params.put("fileext", fileExt);
		params.put("filetype", "" + mediaType.getType());

		// StringUtil.getPath turns the URI into a filesystem path, which is sent under the
		// multipart field name file.
		final File file = new File(StringUtil.getPath(getActivity(), fileUri));
		Map<String, File> fileMap = new HashMap<>();
		fileMap.put("file", file);

		final HttpMultipartPost post = new HttpMultipartPost(getContext(),
				R.string.action_upload_file, params, fileMap);
		// The fragment itself receives the upload's callbacks as its OnRequestListener.
		post.setOnRequestListener(this);
		post.execute();

	}

	/**
	 * 上传本地文件
	 *
	 * @param path
	 * @param mediaType
	 */
	protected void upload(String path, MediaType mediaType) {
		// Same as the Uri overload, except the string is used directly as the file location.
		Map<String, String> params = new HashMap<>();
		params.put("username", getLoginName());
		params.put("password", getPassword());
		params.put("userType", "" + getUserType());

		String fileExt = mediaType.getValue();
		if (path.contains(".")) {
			final String[] filenameArray = path.split("\\.");
			fileExt = filenameArray[filenameArray.length - 1];
		}
		params.put("fileext", fileExt);
		params.put("filetype", "" + mediaType.getType());

		final File file = new File(path);

		Map<String, File> fileMap = new HashMap<>();
		fileMap.put("file", file);

		final HttpMultipartPost post = new HttpMultipartPost(getContext(),
				R.string.action_upload_file, params, fileMap);
		post.setOnRequestListener(this);
		post.execute();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissed on pause so the dialog does not outlive the visible page; the analytics page
		// end pairs with the page start in onResume.
		if (mPDialog != null) {
			mPDialog.dismiss();
		}
		//友盟
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(getContext());
	}

	/**
	 * 是否显示加载框，默认不显示,如果需要显示重写showLoading()方法，返回true即可
	 *
	 * @return
	 */
	protected boolean showLoading() {
		return false;
	}

	/**
	 * 显示加载框
	 */
	protected void showProgressBar() {
		// Every show and hide is gated on showLoading, so with the default false neither call has
		// any effect.
		if (showLoading()) {
			if (mPDialog == null) {
				mPDialog = new LoadingDialog(getActivity());
			}
			if (!mPDialog.isShowing()) {
				mPDialog.show();
			}
		}
	}

	/**
	 * 不显示加载框时调用可以取消加载框
	 */
	protected void hideProgressBar() {
		if (showLoading() && mPDialog != null && mPDialog.isShowing()) {
			mPDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		//友盟
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(getContext());
	}
}

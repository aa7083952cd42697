/*
 * AsyncTask upload. doInBackground posts the fields and files as multipart form data, built by
 * MultipartRequest.writeBody with the boundary the header names. It returns the answer text, or
 * null after storing the exception in mError. onPostExecute runs on the main thread, parses the
 * answer as JSON and reports it. Transport failures, unparsable answers, a missing success key and
 * exceptions thrown by onPostRequestSuccess all end in onPostRequestError with a VolleyError.
 */
package com.elrinex.app.zlsdk.entity;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.VolleyError;
import com.elrinex.app.zlsdk.R;
import com.elrinex.app.zlsdk.activity.base.OnRequestListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Uploads files with their fields to an action in the background, then reports the answer to
 * the listener: success when the server says so, else an error carrying its message.
 */
public class HttpMultipartPost extends AsyncTask<Void, Void, String> {
    private final String mUrl;
    private final String mSuccessKey;
    private final String mMessageKey;
    private final int mActionResId;
    private final Map<String, String> mParams;
    private final Map<String, File> mFiles;
    /**
     * Must be set before the task finishes, or the answer is dropped.
     */
    private OnRequestListener mListener;
    private Exception mError;

    public HttpMultipartPost(Context context, int actionResId, Map<String, String> params,
                             Map<String, File> files) {
        // Host and action strings are joined with nothing between them.
        mUrl = context.getString(R.string.host) + context.getString(actionResId);
        // Both answer keys are resource strings read once here.
        mSuccessKey = context.getString(R.string.response_success);
        mMessageKey = context.getString(R.string.response_message);
        mActionResId = actionResId;
        mParams = params;
        mFiles = files;
    }

    public void setOnRequestListener(OnRequestListener listener) {
        mListener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + MultipartRequest.BOUNDARY);
            OutputStream out = connection.getOutputStream();
            MultipartRequest.writeBody(out, mParams, mFiles);
            out.close();

            // For an error HTTP status getInputStream throws, so that case also goes through
            // mError.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the server names.
            return answer.toString("UTF-8");
        } catch (Exception e) {
            mError = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String answer) {
        if (mListener == null) {
            return;
        }
        try {
            if (answer == null) {
                // Rethrowing the stored exception sends the transport failure to the catch below.
                throw mError;
            }
            JSONObject response = new JSONObject(answer);
            // getBoolean throws when the key is missing or not a boolean, so such an answer takes
            // the catch path.
            if (response.getBoolean(mSuccessKey)) {
                mListener.onPostRequestSuccess(mActionResId, response);
            } else {
                mListener.onPostRequestError(mActionResId, new VolleyError(response.optString(mMessageKey)));
            }
        } catch (Exception e) {
            // Also catches a JSONException thrown by onPostRequestSuccess, which the same listener
            // then receives as an error.
            mListener.onPostRequestError(mActionResId, new VolleyError(e));
        }
    }
}

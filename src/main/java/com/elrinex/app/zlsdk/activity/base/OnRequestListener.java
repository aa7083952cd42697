package com.elrinex.app.zlsdk.activity.base;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the outcome of a request: the answer of a successful request, or its transport error.
 */
public interface OnRequestListener {
    void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException;

    void onPostRequestError(int actionResourceId, VolleyError error);
}

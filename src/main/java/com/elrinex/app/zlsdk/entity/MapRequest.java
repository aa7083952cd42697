package com.elrinex.app.zlsdk.entity;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Collections;
import java.util.Map;

/**
 * A form POST whose fields are the given parameters (a parameter whose value is null is not sent);
 * the answer is handed on as text.
 */
public class MapRequest extends StringRequest {
    private final Map<String, String> mParams;

    public MapRequest(String url, Map<String, String> params, Response.Listener<String> listener,
                      Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        mParams = params;
        if (params != null) {
            params.values().removeAll(Collections.singleton((String) null));
        }
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }
}

/*
 * Volley POST of a JSON body whose answer goes through parseUtf8, which MultipartRequest also
 * uses. parseUtf8 decodes the raw bytes as UTF-8, builds a JSONObject and attaches cache headers.
 * Any failure, such as text that is not a JSON object, becomes a ParseError that Volley hands to
 * the error listener.
 */
package com.elrinex.app.zlsdk.entity;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONObject;

/**
 * POSTs a JSON body and reads the answer as UTF-8 JSON, whatever charset its headers name.
 */
public class JsonUTF8Request extends JsonRequest<JSONObject> {

    public JsonUTF8Request(String url, JSONObject body, Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener) {
        // A null body sends no request body.
        super(Method.POST, url, body == null ? null : body.toString(), listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        return parseUtf8(response);
    }

    static Response<JSONObject> parseUtf8(NetworkResponse response) {
        try {
            JSONObject json = new JSONObject(new String(response.data, "UTF-8"));
            return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }
}

package com.elrinex.app.zlsdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The JSON body of a request: a copy of the parameters it is built from.
 */
public class HttpPostParamWrapper extends JSONObject {

    public HttpPostParamWrapper(JSONObject params) throws JSONException {
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(key, params.get(key));
        }
    }
}

/*
 * Converts org.json JSONObject values into typed objects through one lazily created Gson instance
 * that reads dates as "yyyy-MM-dd HH:mm:ss".
 */
package com.elrinex.app.zlsdk.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class JsonConvertor {
    private Gson gson;

    private static JsonConvertor instance = null;

    private JsonConvertor(Gson gson) {
        this.gson = gson;
    }

    public static JsonConvertor get() {
        if (instance == null) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
            instance = new JsonConvertor(gson);
        }
        return instance;
    }

    /**
     * Returns null when either argument is null; otherwise it serializes the object back to text
     * and lets Gson bind it to clazz.
     */
    public static <T> T fromJson(JSONObject json, Class<T> clazz) {
        T result = null;
        if (json != null && clazz != null) {
            JsonConvertor convertor = get();
            result = convertor.gson.fromJson(json.toString(), clazz);
        }

        return result;
    }
}

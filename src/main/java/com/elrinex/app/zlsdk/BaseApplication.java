/*
 * Holds application-wide state. It records itself in two static fields, loads a shared typeface,
 * and starts Fresco and Universal Image Loader in onCreate. It builds an encrypted
 * SharedPreferences store and a Volley request queue lazily, on first use. Activities registered
 * through addActivity can be finished together by calling exit.
 */
package com.elrinex.app.zlsdk;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.securepreferences.SecurePreferences;

import java.util.LinkedList;
import java.util.List;

public class BaseApplication extends Application {
    // 全局唯一实例
    private static BaseApplication sInstance;

    private List<Activity> mActivityList;
    // 安全存取
    private SharedPreferences mSecurePrefs;

    // 请求队列
    private RequestQueue mRequestQueue;

    // 全局字体，直接在代码中使用
    public static Typeface sTypeface = null;

    // 实例
    protected static BaseApplication instance;

    /**
     * The constructor sets instance, but get() returns sInstance, which is set only in onCreate,
     * so get() yields null until onCreate has run.
     */
    public BaseApplication() {
        instance = this;
        mActivityList = new LinkedList<Activity>();
    }

    public synchronized static BaseApplication get() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        // 加载全局字体
        sTypeface = Typeface.createFromAsset(getAssets(), "PingFang-SC-Regular.ttf");

        //初始化Fresco库
        Fresco.initialize(this);
        //初始化ImageLoader
        ImageLoaderConfiguration configuration =
                new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(configuration);
    }

    /**
     * 获取存取preference实例
     */
    public SharedPreferences getSharedPreferences() {
        // Built on the first call and cached after that; the store's file name comes from the
        // secure_file_store_user resource.
        if (mSecurePrefs == null) {
            mSecurePrefs = new SecurePreferences(this, "",
                    getString(R.string.secure_file_store_user));
        }
        return mSecurePrefs;
    }

    public void addActivity(Activity activity) {
        // This class only appends to the list and never removes from it.
        mActivityList.add(activity);
    }

    public void exit() {
        // Calls finish on each registered activity in the order they were added and leaves the
        // list unchanged.
        for (Activity ac : mActivityList) {
            ac.finish();
        }
    }

    public RequestQueue getRequestQueue() {
        // Built once from the application context and returned to every later caller.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }
}

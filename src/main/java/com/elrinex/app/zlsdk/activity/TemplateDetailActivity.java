/*
 * Generic detail screen. It reads an id from the launching intent and, when init runs, posts that
 * id as request 0. When request 0 succeeds, the response's data object is converted by
 * JsonConvertor into the type returned by domainClass and kept in mQueryObj. The request body is
 * built from mParamId, so populateIntentValue in onCreate must have filled it before init.
 */
package com.elrinex.app.zlsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.elrinex.app.zlsdk.R;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;
import com.elrinex.app.zlsdk.entity.HttpPostParamWrapper;
import com.elrinex.app.zlsdk.exception.ParseException;
import com.elrinex.app.zlsdk.utils.JsonConvertor;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateDetailActivity<T> extends AsyncActivity {

    /**
     * 传入参数id
     */
    public final static String INTENT_PARAM_LABEL_ID = "id";

    // id
    private String mParamId;

    // Query所得实例
    private T mQueryObj;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_detail_general);
        setupActionBar();
        populateIntentValue();
    }

    private void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            TextView titleView = (TextView) actionBar.getCustomView();
            titleView.setText(this.getString(R.string.action_title));
        }
    }

    private void populateIntentValue() {
        Intent intent = getIntent();
        if (intent != null) {
            // Stays null when the extra is absent; JSONObject.put with a null value removes the
            // key, so the request then goes out without an id.
            mParamId = intent.getStringExtra(INTENT_PARAM_LABEL_ID);
        }
    }

    @Override
    protected void init() {
        super.init();
        // 在super.init方法执行后再加载数据
        requestDetail();
    }

    /**
     * 加载数据
     */
    private void requestDetail() {
        if (!checkBeforeRequest()) {
            throw new IllegalArgumentException("");
        }
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put(INTENT_PARAM_LABEL_ID, mParamId);
            // Action id 0 ties this request to the case 0 branch in onPostRequestSuccess.
            request(0, new HttpPostParamWrapper(paramJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean checkBeforeRequest() {
        return true;
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        switch (actionResourceId) {
            // Only action id 0 is handled; responses for other ids are ignored.
            case 0:
                postGetDetail(response);
                break;
            default:
                break;
        }
    }

    private void postGetDetail(JSONObject response) throws JSONException {
        // getJSONObject throws JSONException if the data key is missing or is not an object, and
        // that exception leaves onPostRequestSuccess.
        JSONObject dataJson = response.getJSONObject(getString(R.string.response_data));
        // The conversion target is whatever domainClass returns, and in this class that is null.
        processDataWithObj(JsonConvertor.fromJson(dataJson, domainClass()));
        // 具体处理由子类自行完成。
    }

    private void processDataWithObj(T obj) {
        // A null result raises ParseException with the error_parse_data message instead of being
        // stored.
        if (null == obj) {
            throw new ParseException(getString(R.string.error_parse_data));
        }
        mQueryObj = obj;
    }

    /**
     * 返回当前类的Class对象
     */
    public Class<T> domainClass() {
        return null;
    }

    private void createTestData() {
    }
}

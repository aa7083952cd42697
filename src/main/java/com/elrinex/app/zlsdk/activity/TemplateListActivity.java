/*
 * Generic paged-list screen. init wires a RefreshListView to a RefreshAdapter over mDataList,
 * registers this activity as its OnRequestListener and triggers a refresh load. requestListData
 * posts the page and size as request 0. On success, postLoadData converts each item of the
 * response's data array, via JsonConvertor, into the type returned by domainClass and appends it
 * to mDataList. It then switches between the list and the no-data panel based on the total count.
 * Both the success path and the error path finish by calling loadCompleteOnce on the list view.
 */
package com.elrinex.app.zlsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.elrinex.app.zlsdk.R;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;
import com.elrinex.app.zlsdk.entity.HttpPostParamWrapper;
import com.elrinex.app.zlsdk.utils.JsonConvertor;
import com.elrinex.app.zlsdk.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表页数据template
 * Project: ZLSDK
 *
 * @param <T> 数据实体类型
 * @Package com.elrinex.app.zlsdk.activity
 */
public class TemplateListActivity<T>
        extends AsyncActivity
    implements RefreshListView.OnRequestListener {

    protected RefreshListView mRefreshListView;
    // 用来填充数据的adapter
    protected RefreshAdapter<T> mAdapter;

    // 保存所有列表中的数据
    protected List<T> mDataList = new ArrayList<>();

    // 数据加载视图
    protected View mNoDataView;

    // 数据加载图片
    protected View mNoDataImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_list);
        setupActionBar();
        populateIntentValue();
    }

    private void setupActionBar() {
        // Set show title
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
            // Only logs the intent; no extras are read.
            Log.i(TAG, intent.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For the Up button, finish is called and the event still passes on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 初始化事件
     */
    protected void init() {
        super.init();
        // These lookups search the layout set in onCreate, and the setup below needs
        // refresh_view_srl to exist.
        mRefreshListView = (RefreshListView) this.findViewById(R.id.refresh_view_srl);
        mNoDataView = this.findViewById(R.id.no_data_ly);
        mNoDataImageView = this.findViewById(R.id.no_data_iv);
        // The adapter receives the same list instance that postLoadData appends to.
        mAdapter = new RefreshAdapter<>(this, mDataList);
        mRefreshListView.setAdapter(mAdapter);
        mRefreshListView.setOnRequestListener(this);
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            }
        });

        // 网络加载错误/无数据时的点击事件
        if (null != mNoDataImageView) {
            // The handler reads mNoDataView at click time, so it needs a no_data_ly view whenever
            // no_data_iv exists.
            mNoDataImageView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    mNoDataView.setVisibility(View.GONE);
                    // Hides the no-data panel and then triggers a refresh load again.
                    mRefreshListView.loadWithRefresh();
                }
            });
        }
        // Triggers the first load only after the adapter and listener are in place.
        mRefreshListView.loadWithRefresh();
    }

    /**
     * RefreshListView加载更多的函数
     */
    @Override public void requestListData(int page, int size) {
        // For example, page 2 with size 10 gives a body with the request_page key set to 2 and the
        // request_size key set to 10, sent as action 0.
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put(getString(R.string.request_page), page);
            paramJson.put(getString(R.string.request_size), size);
            // If building the body throws, the error is printed and no request is sent.
            request(0, new HttpPostParamWrapper(paramJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostRequest(int actionResourceId, JSONObject response) throws JSONException {
        super.onPostRequest(actionResourceId, response);
    }

    @Override
    public void onPostRequestError(int actionResourceId, VolleyError error) {
        super.onPostRequestError(actionResourceId, error);
        // Completion is signalled on error as well as on success.
        mRefreshListView.loadCompleteOnce();
    }

    @Override public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        switch (actionResourceId) {
            case 0:
                postLoadData(response);
                break;
            default:
                break;
        }
    }

    private void postLoadData(JSONObject response) throws JSONException {
        // optJSONArray returns null when the key is absent, while getInt throws JSONException when
        // the total count is missing.
        JSONArray dataJsonArray = response.optJSONArray(getString(R.string.response_datas));
        int totalCount = response.getInt(getString(R.string.response_total_count));
        // 进入此区域时，表明所有数据已返回, 根据数据情况选择是否隐藏数据加载页面
        if (totalCount > 0) {
            mNoDataView.setVisibility(View.GONE);
            mRefreshListView.setVisibility(View.VISIBLE);
            // With a positive total count, the data array must be present, because length() is
            // called on it directly.
            int len = dataJsonArray.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {

                    JSONObject dataJson = dataJsonArray.getJSONObject(i);
                    // Items are appended in response order with no null check on the converted
                    // value.
                    T domain = JsonConvertor.fromJson(dataJson, domainClass());
                    mDataList.add(domain);
                }
            } else {
                // A positive total with an empty page calls loadComplete. For example, total 25
                // with an array of 10 appends 10 items and skips this call, while total 25 with an
                // empty array reaches it.
                mRefreshListView.loadComplete();
            }
        } else {
            // A total of zero or less hides the list and shows the no-data panel without reading
            // the array.
            mRefreshListView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        }
        // Runs after whichever branch above was taken, on every successful parse.
        mRefreshListView.loadCompleteOnce();
    }

    /**
     * 返回当前类的Class对象
     */
    public Class<T> domainClass() {
        // Returns null in this class; the value is passed to JsonConvertor.fromJson as the target
        // type.
        return null;
    }

    private void createTestData() {
    }
}

/*
 * Paged-list fragment with the same flow as the list activity, running inside the fragment's root
 * view. init finds the progress layout, list view and no-data views, wires a RefreshAdapter over
 * mDataList, registers this fragment as the OnRequestListener and triggers a refresh load.
 * requestListData posts the page and size as request 0. On success, postLoadData converts each
 * item of the data array into the type returned by domainClass, appends it and shows the list or
 * the no-data panel based on the total count. Both the success path and the error path end with
 * loadCompleteOnce.
 */
package com.elrinex.app.zlsdk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.elrinex.app.zlsdk.R;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;
import com.elrinex.app.zlsdk.entity.HttpPostParamWrapper;
import com.elrinex.app.zlsdk.utils.JsonConvertor;
import com.elrinex.app.zlsdk.widget.ProgressLayout;
import com.elrinex.app.zlsdk.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表页数据template, 添加了下拉刷新
 * project: ZLSDK
 *
 * @param <T> 列表实体类型
 * @Package com.elrinex.app.zlsdk.activity
 */
public class TemplateListFragment<T> extends AsyncFragment
    implements RefreshListView.OnRequestListener {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "";

    /**
     * 上拉刷新/下拉加载器
     */
    protected RefreshListView mRefreshListView;
    /**
     * 用来填充数据的adapter
     */
    protected RefreshAdapter<T> mAdapter;

    /**
     * 保存所有列表中的数据
     */
    protected List<T> mDataList = new ArrayList<>();

    /**
     * 数据加载视图(用于显示网络加载错误/无数据提示)
     */
    protected View mNoDataView;

    /**
     * 数据加载图片
     */
    protected View mNoDataImageView;

    /**
     * 加载显示
     */
    protected ProgressLayout mProgressLayout;

    /**
     * 使用此方法初始化实例
     */
    public static TemplateListFragment newInstance() {
        // Returns a raw TemplateListFragment with no arguments bundle, so onCreate sees null
        // arguments.
        return new TemplateListFragment();
    }

    public TemplateListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(0, container, false);
    }

    /**
     * 初始化事件
     */
    protected void init() {
        super.init();
        // getView is null before onCreateView, so init must run after it. The progress layout is
        // looked up here but not used again in this class.
        mProgressLayout = (ProgressLayout) getView().findViewById(R.id.progress_layout);
        mRefreshListView = (RefreshListView) getView().findViewById(R.id.refresh_view_srl);
        mNoDataView = getView().findViewById(R.id.no_data_ly);
        mNoDataImageView = getView().findViewById(R.id.no_data_iv);
        // Uses the host activity as the adapter context, so the fragment must be attached when
        // init runs; the adapter receives the same list that postLoadData appends to.
        mAdapter = new RefreshAdapter<>(getActivity(), mDataList);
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
            mNoDataImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler reads mNoDataView at click time, so it needs a no_data_ly view
                    // whenever no_data_iv exists.
                    mNoDataView.setVisibility(View.GONE);
                    mRefreshListView.loadWithRefresh();
                }
            });
        }
        // Triggers the first load only after the adapter and listener are set.
        mRefreshListView.loadWithRefresh();
    }

    /**
     * RefreshListView加载更多的函数
     */
    @Override
    public void requestListData(int page, int size) {
        JSONObject paramJson = new JSONObject();
        try {
            // For example, page 1 with size 20 gives a body with the request_page key set to 1 and
            // the request_size key set to 20, sent as action 0.
            paramJson.put(getString(R.string.request_page), page);
            paramJson.put(getString(R.string.request_size), size);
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
        // The list view is told the load finished even when the request fails.
        mRefreshListView.loadCompleteOnce();
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        switch (actionResourceId) {
            case 0:
                postLoadData(response);
                break;
            default:
                break;
        }
    }

    private void postLoadData(JSONObject response) throws JSONException {
        // A missing array yields null here, while a missing total count throws JSONException on
        // the next line.
        JSONArray dataJsonArray = response.optJSONArray(getString(R.string.response_datas));
        int totalCount = response.getInt(getString(R.string.response_total_count));
        // 进入此区域时，表明所有数据已返回, 根据数据情况选择是否隐藏数据加载页面
        if (totalCount > 0) {
            mNoDataView.setVisibility(View.GONE);
            mRefreshListView.setVisibility(View.VISIBLE);
            // When the total is positive, the array must exist, since length() is called on it
            // without a null check.
            int len = dataJsonArray.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject dataJson = dataJsonArray.getJSONObject(i);
                    T domain = JsonConvertor.fromJson(dataJson, domainClass());
                    // Converted items are appended unchecked, in the order the array lists them.
                    mDataList.add(domain);
                }
            } else {
                // Reached when the total is positive but this page is empty. For example, total 30
                // with an array of 0 calls loadComplete, while an array of 10 appends 10 items
                // instead.
                mRefreshListView.loadComplete();
            }
        } else {
            // A total of zero or less hides the list and shows the no-data panel; the array is not
            // read.
            mRefreshListView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        }
        // Called after every successful parse, whichever branch ran.
        mRefreshListView.loadCompleteOnce();
    }

    /**
     * 返回当前类的Class对象
     */
    public Class<T> domainClass() {
        // Returns null in this class, and that value is the type handed to JsonConvertor.fromJson.
        return null;
    }

    private void createTestData() {
    }
}

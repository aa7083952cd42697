/*
 * Fragment skeleton built on AsyncFragment. After the superclass init, it looks up a progress
 * layout and the no-data views inside its root view. A click on the no-data image hides the
 * no-data panel. Results for action id 0 go to postLoadData, which is empty, and the other request
 * hooks only defer to AsyncFragment.
 */
package com.elrinex.app.zlsdk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.elrinex.app.zlsdk.R;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.exception.ParseException;
import com.elrinex.app.zlsdk.widget.ProgressLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateFragment extends AsyncFragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "";


    /**
     * Found by id in init; it is null if the inflated layout has no progress_layout view.
     */
    protected ProgressLayout mProgressLayout;

    // 数据加载视图
    protected View mNoDataView;
    // 数据加载图片
    protected View mNoDataImageView;

    // 使用此方法初始化实例
    public static TemplateFragment newInstance() {
        // No arguments bundle is attached, so the getArguments check in onCreate sees null.
        return new TemplateFragment();
    }

    public TemplateFragment() {
        // Required empty public constructor
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(0, container, false);
    }

    @Override
    protected void init() {
        super.init();
        // getView returns the view made in onCreateView and is null before that, so init must run
        // after onCreateView or these lookups throw NullPointerException.
        mProgressLayout = (ProgressLayout) getView().findViewById(R.id.progress_layout);
        mNoDataView = getView().findViewById(R.id.no_data_ly);
        mNoDataImageView = getView().findViewById(R.id.no_data_iv);
        // 网络加载错误/无数据时的点击事件
        if (null != mNoDataImageView) {
            // The handler reads mNoDataView at click time, so it needs a no_data_ly view whenever
            // no_data_iv exists.
            mNoDataImageView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    mNoDataView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void onPostRequest(int actionResourceId, JSONObject response) throws JSONException {
        super.onPostRequest(actionResourceId, response);
    }

    @Override
    public void onPostRequestError(int actionResourceId, VolleyError error) {
        super.onPostRequestError(actionResourceId, error);
    }

    @Override public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        // Only action id 0 is routed on; responses for other ids are ignored.
        switch (actionResourceId) {
            case 0:
                postLoadData(response);
                break;
            default:
                break;
        }
    }

    private void postLoadData(JSONObject response) throws JSONException {
    }

    private void processDataWithObj(Object obj) {
        // Throws ParseException with the error_parse_data message for a null object; a non-null
        // object passes and is not kept.
        if (null == obj) {
            throw new ParseException(getString(R.string.error_parse_data));
        }
    }

    private void createTestData() {
    }
}

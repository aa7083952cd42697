/*
 * Shows the balance screen as a paged recharge history list. onCreate sets the layout and a custom
 * action bar title. init finds the list and empty-state views, attaches a RechargeAdapter over
 * mDataList and registers this activity as the list's page requester. requestListData sends a page
 * and a size, and the response is routed by action id to postLoadData, which appends parsed
 * RechargeHistory rows or shows the empty view. After wiring the list, init also fills mDataList
 * with twelve locally built entries.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.adapter.RechargeAdapter;
import com.elrinex.app.taiji.entity.RechargeHistory;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;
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

public class BalanceActivity extends AsyncActivity implements RefreshListView.OnRequestListener {
    /**
     * The adapter wraps this same list, so rows appended here appear after notifyDataSetChanged.
     */
    protected List<RechargeHistory> mDataList = new ArrayList<>();
    protected RefreshAdapter<RechargeHistory> mAdapter;
    protected ProgressLayout mProgressLayout;
    protected RefreshListView mRefreshListView;
    protected View mNoDataView;
    protected View mNoDataImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        setupActionBar();
        populateIntentValue();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Removes the action bar shadow, and the call is made only on API 21 and up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }

            // Shows the custom view and the up arrow but not the default title, and the root of
            // actionbar_title_only must be a TextView for the cast below.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            TextView titleView = (TextView) actionBar.getCustomView();
            titleView.setText(getString(R.string.my_balance));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes the activity, and the event still goes on to super afterwards.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void populateIntentValue() {
        Intent intent = getIntent();
        if (intent != null) {
            // The intent is only logged, and no extras are read from it.
            Log.i(TAG, intent.toString());
        }
    }

    @Override
    protected void init() {
        super.init();

        mProgressLayout = (ProgressLayout) findViewById(R.id.progress_layout);
        mRefreshListView = (RefreshListView) findViewById(R.id.refresh_view_srl);
        mNoDataView = findViewById(R.id.no_data_ly);
        mNoDataImageView = findViewById(R.id.no_data_iv);

        mAdapter = new RechargeAdapter(this, mDataList);
        mRefreshListView.setAdapter(mAdapter);
        mRefreshListView.setOnRequestListener(this);
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // Tapping the empty-state image hides the empty view and calls loadWithRefresh on the
        // list.
        if (mNoDataImageView != null) {
            mNoDataImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNoDataView.setVisibility(View.GONE);
                    mRefreshListView.loadWithRefresh();
                }
            });
        }

        // Fills the list with local entries right after the adapter is attached, before any server
        // page arrives.
        createTestData();
    }

    @Override
    public void requestListData(int page, int size) {
        JSONObject paramJson = new JSONObject();

        try {
            // The page and size keys come from string resources, as the response keys in
            // postLoadData do.
            paramJson.put(getString(R.string.request_page), page);
            paramJson.put(getString(R.string.request_size), size);

            // The request is sent only when both puts succeed.
            request(R.string.action_placeholder, new HttpPostParamWrapper(paramJson));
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
        // postLoadData also ends with loadCompleteOnce, so success and failure both end the
        // current load in the same way.
        mRefreshListView.loadCompleteOnce();
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        switch (actionResourceId) {
            case R.string.action_placeholder:
                postLoadData(response);
                break;
        }
    }

    private void postLoadData(JSONObject response) throws JSONException {
        JSONArray dataJsonArray = response.optJSONArray(getString(R.string.response_datas));
        // The count is read with getInt, so a missing count throws JSONException to the caller,
        // while the rows are read from the datas key.
        int totalCount = response.getInt(getString(R.string.response_count));
        // A positive total shows the list, and a total of zero or less shows the empty view
        // instead.
        if (totalCount > 0) {
            mNoDataView.setVisibility(View.GONE);
            mRefreshListView.setVisibility(View.VISIBLE);

            int len = dataJsonArray.length();
            // An empty page while the total is positive calls loadComplete instead of adding rows.
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject dataJson = dataJsonArray.getJSONObject(i);
                    RechargeHistory domain = JsonConvertor.fromJson(dataJson, domainClass());
                    // Each row is parsed with the class from domainClass and appended after the
                    // rows already held.
                    mDataList.add(domain);
                }
            } else {
                mRefreshListView.loadComplete();
            }

        } else {
            mRefreshListView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        }

        mRefreshListView.loadCompleteOnce();
    }

    /**
     * Returns the row type that postLoadData passes to the JSON converter.
     */
    public Class<RechargeHistory> domainClass() {
        return RechargeHistory.class;
    }

    private void createTestData() {
        // Builds 12 entries with amounts of (i - 6) * 10, which gives -60 for i = 0, 0 for i = 6
        // and 50 for i = 11.
        for (int i = 0; i < 12; i++) {
            RechargeHistory h = new RechargeHistory();
            h.setTitle("充值");
            h.setDate("2016-04-12");
            h.setAmount((i - 6) * 10);

            mDataList.add(h);
        }

        // Needed because the entries were added directly to the list the adapter wraps.
        mAdapter.notifyDataSetChanged();
    }
}

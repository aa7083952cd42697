/*
 * Paged list of the user's evaluations. init() wires a CoachEvaluationAdapter over mDataList and
 * starts the first load. The RefreshListView asks for pages through requestListData, which sends
 * action_get_remark_list. postLoadData appends each remarkList item and ends the list's load. A
 * zero count swaps the list for the no-data view, and tapping its image hides that view and
 * reloads. Tapping an item opens QuestionActivity with the item's teaching id.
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
import com.elrinex.app.taiji.adapter.CoachEvaluationAdapter;
import com.elrinex.app.taiji.entity.Evaluation1;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;
import com.elrinex.app.zlsdk.widget.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的评价列表
 */
public class StudentEvaluationActivity extends AsyncActivity implements RefreshListView.OnRequestListener{

    /**
     * Handed to the adapter. postLoadData appends to this list and the item click listener indexes
     * into it.
     */
    protected List<Evaluation1> mDataList = new ArrayList<>();
    protected RefreshListView mRefreshListView;
    protected RefreshAdapter<Evaluation1> mAdapter;
    protected View mNoDataView;
    protected View mNoDataImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_evaluation_coach_list);
        setupActionBar();
        populateIntentValue();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                actionBar.setElevation(0.0F);
            }
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            TextView titleView = (TextView)actionBar.getCustomView();
            titleView.setText(getString(R.string.my_evaluation));
        }
    }

    private void populateIntentValue() {
        Intent intent = getIntent();
        if (intent != null) {
            // The intent carries no values used here; it is only logged.
            Log.i(TAG, intent.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void init() {
        super.init();
        mRefreshListView = (RefreshListView) findViewById(R.id.refresh_view_srl);
        mNoDataView = findViewById(R.id.no_data_ly);
        mNoDataImageView = findViewById(R.id.no_data_iv);
        mAdapter = new CoachEvaluationAdapter(this, mDataList);
        mRefreshListView.setAdapter(mAdapter);
        mRefreshListView.setOnRequestListener(this);
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(StudentEvaluationActivity.this, QuestionActivity.class);
                // List positions run one ahead of mDataList, so position 1 opens mDataList.get(0).
                i.putExtra("id", mDataList.get(position - 1).getTeachingId());
                startActivity(i);
            }
        });
        // The null check covers a layout without no_data_iv; without it there is no tap-to-retry.
        if (mNoDataImageView != null) {
            mNoDataImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNoDataView.setVisibility(View.GONE);
                    mRefreshListView.loadWithRefresh();
                }
            });
        }
        // Starts the first load; the list is expected to call requestListData for the data.
        mRefreshListView.loadWithRefresh();
    }

    @Override
    public void requestListData(int page, int size) {
        Map<String, String> params = new HashMap<>();
        // Page and size are sent as decimal strings under keys taken from string resources.
        params.put(getString(R.string.request_page), "" + page);
        params.put(getString(R.string.request_size), "" + size);
        request(R.string.action_get_remark_list, getHttpParamWrapper(params));
    }

    @Override
    protected void onPostRequest(int actionResourceId, JSONObject response) throws JSONException {
        super.onPostRequest(actionResourceId, response);
    }

    @Override
    public void onPostRequestError(int actionResourceId, VolleyError error) {
        super.onPostRequestError(actionResourceId, error);
        // Ends the list's loading state on failure, just as postLoadData does after every
        // successful response.
        mRefreshListView.loadCompleteOnce();
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        switch (actionResourceId) {
            case R.string.action_get_remark_list:
                postLoadData(response);
                break;
        }
    }

    private void postLoadData(JSONObject response) throws JSONException {
        JSONArray dataJsonArray = response.optJSONArray("remarkList");
        // "count" is required, and getInt throws if it is missing. It decides between showing the
        // list and showing the no-data view.
        int totalCount = response.getInt("count");
        if (totalCount > 0) {
            mNoDataView.setVisibility(View.GONE);
            mRefreshListView.setVisibility(View.VISIBLE);
            int len = dataJsonArray.length();
            // When count is positive but this page has no items, loadComplete() is called in
            // addition to the loadCompleteOnce() that follows every response.
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject dataJson = dataJsonArray.getJSONObject(i);
                    Evaluation1 domain = Evaluation1.fromJson(dataJson);
                    mDataList.add(domain);
                }
            } else {
                mRefreshListView.loadComplete();
            }
        } else {
            // A count of 0 or less hides the list and shows the no-data view, whose image tap
            // reloads.
            mRefreshListView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        }
        mRefreshListView.loadCompleteOnce();
    }

    /**
     * Returns Evaluation1.class, the type of the list's items.
     */
    public Class<Evaluation1> domainClass() {
        return Evaluation1.class;
    }

}

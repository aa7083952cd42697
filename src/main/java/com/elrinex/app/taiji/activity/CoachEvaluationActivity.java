/*
 * Lists remarks loaded page by page from the server. RefreshListView calls requestListData with a
 * page and size, and that sends the action_get_remark_list request. A successful reply reaches
 * postLoadData, which parses remarkList into mDataList, the list shared with the adapter, and
 * switches between the list and the no-data view. Tapping a row opens QuestionActivity for that
 * remark's teaching id.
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
import com.elrinex.app.taiji.adapter.StudentEvaluationAdapter;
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

public class CoachEvaluationActivity extends AsyncActivity implements RefreshListView.OnRequestListener {

    protected RefreshListView mRefreshListView;
    protected View mNoDataImageView;
    protected View mNoDataView;
    /**
     * Backing list handed to the adapter in init. postLoadData only appends to it, so entries
     * build up across pages.
     */
    protected List<Evaluation1> mDataList = new ArrayList<>();
    protected RefreshAdapter<Evaluation1> mAdapter;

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
            // Elevation is only cleared on API 21 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
            // The custom title view replaces the default title, and home is shown as up.
            // getCustomView is cast to TextView, so the actionbar_title_only root must be a
            // TextView.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            TextView titleView = (TextView) actionBar.getCustomView();
            titleView.setText(getString(R.string.my_evaluation_accepted));
        }
    }

    /**
     * The intent is only logged; no extras are read from it.
     */
    private void populateIntentValue() {
        Intent intent = getIntent();
        if (intent != null) {
            Log.i(TAG, intent.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home finishes the activity, and the item is still passed on to super.
            case android.R.id.home:
                finish();
                break;
            default:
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

        mAdapter = new StudentEvaluationAdapter(this, mDataList);
        mRefreshListView.setAdapter(mAdapter);
        mRefreshListView.setOnRequestListener(this);
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(CoachEvaluationActivity.this, QuestionActivity.class);
                // The list position is shifted down by one before indexing, so position 1 maps to
                // mDataList index 0.
                i.putExtra("id", mDataList.get(position - 1).getTeachingId());
                startActivity(i);
            }
        });
        // The no-data image works as a retry: it hides the empty view and starts a fresh load.
        if (mNoDataImageView != null) {
            mNoDataImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNoDataView.setVisibility(View.GONE);
                    mRefreshListView.loadWithRefresh();
                }
            });
        }
        // The first load starts as soon as the views are set up.
        mRefreshListView.loadWithRefresh();
    }

    @Override
    public void requestListData(int page, int size) {
        Map<String, String> params = new HashMap<>();
        // Page and size are sent as strings under keys taken from string resources.
        params.put(getString(R.string.request_page), page + "");
        params.put(getString(R.string.request_size), size + "");
        request(R.string.action_get_remark_list, getHttpParamWrapper(params));
    }

    @Override
    protected void onPostRequest(int actionResourceId, JSONObject response) throws JSONException {
        super.onPostRequest(actionResourceId, response);
    }

    @Override
    public void onPostRequestError(int actionResourceId, VolleyError error) {
        super.onPostRequestError(actionResourceId, error);
        // Ends the loading state on failure, so the list can request again.
        mRefreshListView.loadCompleteOnce();
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        // Only the remark-list action is handled; replies for other action ids are ignored.
        switch (actionResourceId) {
            case R.string.action_get_remark_list:
                postLoadData(response);
                break;
            default:
                break;
        }
    }

    private void postLoadData(JSONObject response) throws JSONException {
        // optJSONArray gives null when "remarkList" is missing, while getInt throws JSONException
        // when "count" is missing.
        JSONArray dataJsonArray = response.optJSONArray("remarkList");
        int totalCount = response.getInt("count");
        // A positive total shows the list and a zero total shows the no-data view. Example: with
        // count 25 and a later page that returns 0 items, loadComplete is called to mark the end
        // of the data.
        if (totalCount > 0) {
            mNoDataView.setVisibility(View.GONE);
            mRefreshListView.setVisibility(View.VISIBLE);
            int len = dataJsonArray.length();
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
            mRefreshListView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        }
        // Runs for every successful reply, whichever branch was taken.
        mRefreshListView.loadCompleteOnce();
    }
}

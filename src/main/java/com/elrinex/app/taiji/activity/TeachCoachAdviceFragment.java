/*
 * Shows a paged, pull-to-refresh list of questions fetched with the action_get_my_question
 * request, and opens QuestionActivity for a tapped row. The RefreshListView asks for pages through
 * requestListData, and replies come back to onPostRequestSuccess. From there postLoadData parses
 * the "teachingList" array into mDataList, which CoachAdviceAdapter shares. Loading starts in
 * onResume rather than in init, and success and error both finish with loadCompleteOnce.
 */
package com.elrinex.app.taiji.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.adapter.CoachAdviceAdapter;
import com.elrinex.app.taiji.entity.Question;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;
import com.elrinex.app.zlsdk.widget.ProgressLayout;
import com.elrinex.app.zlsdk.widget.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeachCoachAdviceFragment extends AsyncFragment implements RefreshListView.OnRequestListener {
    private static final String ARG_PARAM1 = "";

    protected RefreshListView mRefreshListView;
    protected RefreshAdapter<Question> mAdapter;
    /**
     * Shared by reference with the CoachAdviceAdapter built in init; within this class it is only
     * ever added to.
     */
    protected List<Question> mDataList = new ArrayList<>();

    protected ProgressLayout mProgressLayout;
    protected View mNoDataView;
    protected View mNoDataImageView;


    public TeachCoachAdviceFragment() {
        // Required empty public constructor
    }

    public static TeachCoachAdviceFragment newInstance() {
        return new TeachCoachAdviceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "=========TeachCoachAdviceFragment start=========");
        if (getArguments() != null) {

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_teach_coach_advice, container, false);
    }

    @Override
    protected void init() {
        super.init();
        mProgressLayout = (ProgressLayout) getView().findViewById(R.id.progress_layout);
        mRefreshListView = (RefreshListView) getView().findViewById(R.id.refresh_view_srl);

        mNoDataView = getView().findViewById(R.id.no_data_ly);
        mNoDataImageView = getView().findViewById(R.id.no_data_iv);

        mAdapter = new CoachAdviceAdapter(getActivity(), mDataList);
        mRefreshListView.setAdapter(mAdapter);
        mRefreshListView.setOnRequestListener(this);

        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions run one ahead of mDataList indices, so tapping row 1 opens the
                // question at index 0.
                Question obj = mDataList.get(position - 1);
                Intent intent = new Intent(getActivity(), QuestionActivity.class);
                intent.putExtra("id", obj.getId());
                startActivity(intent);
            }
        });

        mNoDataImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-state view stays visible here; postLoadData hides it once a reply
                // reports a count above zero.
                mRefreshListView.loadWithRefresh();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // init starts no load of its own, so each resume triggers a fresh load from the list.
        mRefreshListView.loadWithRefresh();
    }

    /**
     * Sends page and size as decimal strings under keys from string resources, so page 3 with size
     * 20 becomes "3" and "20". The reply arrives under the same action id.
     */
    @Override
    public void requestListData(int page, int size) {
        Map<String, String> params = new HashMap<>();
        params.put(getString(R.string.request_page), "" + page);
        params.put(getString(R.string.request_size), "" + size);

        request(R.string.action_get_my_question, getHttpParamWrapper(params));
    }

    @Override
    protected void onPostRequest(int actionResourceId, JSONObject response) throws JSONException {
        super.onPostRequest(actionResourceId, response);

    }

    @Override
    public void onPostRequestError(int actionResourceId, VolleyError error) {
        super.onPostRequestError(actionResourceId, error);
        // Ends the list's loading state after a failed request, as postLoadData does on success.
        mRefreshListView.loadCompleteOnce();
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        // Only the action_get_my_question reply is handled; other action ids are ignored.
        switch (actionResourceId) {
            case R.string.action_get_my_question:
                postLoadData(response);
                break;
        }
    }

    /**
     * A positive "count" shows the list and appends each parsed item of the page in order, or
     * calls loadComplete when the page is empty. A count of zero or less shows the empty-state
     * view instead. A missing "count" makes getInt throw JSONException before loadCompleteOnce
     * runs.
     */
    private void postLoadData(JSONObject response) throws JSONException {
        JSONArray dataJsonArray = response.optJSONArray("teachingList");
        int totalCount = response.getInt("count");
        if (totalCount > 0) {
            mNoDataView.setVisibility(View.GONE);
            mRefreshListView.setVisibility(View.VISIBLE);
            int len = dataJsonArray.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject dataJson = dataJsonArray.getJSONObject(i);
                    Question domain = Question.fromJson(dataJson);
                    mDataList.add(domain);
                }
            } else {
                mRefreshListView.loadComplete();
            }
        } else {
            mRefreshListView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        }
        // Runs on every path that does not throw, closing the list's current load.
        mRefreshListView.loadCompleteOnce();
    }

    public Class<Question> domainClass() {
        return Question.class;
    }
}

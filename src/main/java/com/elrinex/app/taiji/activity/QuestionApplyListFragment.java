/*
 * Lists, page by page, the coaches who have applied to one question, whose id comes in through the
 * fragment arguments. RefreshListView drives the paging by calling requestListData. Each reply
 * reaches postLoadData, which appends the coaches to the list shared with the adapter.
 * postLoadData also switches between the list and an empty view according to the server's total
 * count. Every load, whether it succeeds or fails, ends with loadCompleteOnce so the list leaves
 * its loading state. Tapping a coach opens that coach's detail screen and passes along both the
 * coach id and the question id.
 */
package com.elrinex.app.taiji.activity;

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
import com.elrinex.app.taiji.adapter.QuestionApplyAdapter;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.entity.Coach;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.widget.ProgressLayout;
import com.elrinex.app.zlsdk.widget.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link AsyncFragment} subclass.
 */
public class QuestionApplyListFragment extends AsyncFragment implements RefreshListView.OnRequestListener {

    private static final String ARG_PARAM1 = "id";



    @Autowired(id = R.id.coach_apply_title_tv)
    private View mApplyTitleView;
    protected RefreshAdapter<Coach> mAdapter;
    /**
     * Backing list shared with the adapter. postLoadData appends each page to it, and item clicks
     * index into it.
     */
    protected List<Coach> mDataList = new ArrayList<>();
    protected RefreshListView mRefreshListView;
    protected View mNoDataView;
    protected View mNoDataImageView;
    protected ProgressLayout mProgressLayout;

    /**
     * Question id read from the arguments. It is sent as teachId on each page request and passed
     * on to the coach detail screen.
     */
    private String mParamId;

    public QuestionApplyListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment QuestionApplyListFragment.
     */
    public static QuestionApplyListFragment newInstance(String questionId) {
        // The question id is stored in the arguments under the id key, and onCreate reads it back
        // into mParamId.
        QuestionApplyListFragment fragment = new QuestionApplyListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, questionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParamId = getArguments().getString(ARG_PARAM1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_question_apply_list, container, false);
    }

    @Override
    protected void init() {
        super.init();

        mProgressLayout = (ProgressLayout) getView().findViewById(R.id.progress_layout);
        mRefreshListView = (RefreshListView) getView().findViewById(R.id.refresh_view_srl);
        mNoDataView = getView().findViewById(R.id.no_data_ly);
        mNoDataImageView = getView().findViewById(R.id.no_data_iv);
        mAdapter = new QuestionApplyAdapter(getActivity(), mDataList);
        mRefreshListView.setAdapter(mAdapter);
        mRefreshListView.setOnRequestListener(this);
        // The click position is one ahead of the list index: position 1 opens mDataList.get(0).
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), CoachDetailActivity.class);
                Log.i(TAG, mDataList.get(position - 1).getId()+"  " + mParamId);
                i.putExtra("id", mDataList.get(position - 1).getId());
                // The detail screen gets the coach id as id and the question id as question_id.
                i.putExtra("question_id", mParamId);
                getActivity().startActivity(i);
            }
        });

        // Tapping the empty view hides it and reloads the list through loadWithRefresh.
        if(mNoDataView != null) {
            mNoDataView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNoDataView.setVisibility(View.GONE);
                    mRefreshListView.loadWithRefresh();
                }
            });
        }

        // Starts the first load once the adapter and listeners are in place.
        mRefreshListView.loadWithRefresh();

    }

    @Override
    public void requestListData(int page, int size) {
        Map<String ,String> params = new HashMap<String, String>();
        params.put("teachId", mParamId);
        params.put(getString(R.string.request_page), page + "");
        params.put(getString(R.string.request_size), size + "");

        Map<String, String> requestParams = getHttpParamWrapper(params);
        // userType is added after wrapping, so it is part of the sent map whatever the wrapper
        // builds. It always carries the student identity value, whoever is viewing.
        requestParams.put("userType", ""+ Identity.Student.getValue());

        request(R.string.action_get_teaching_apply, requestParams);
    }

    @Override
    protected void onPostRequest(int actionResourceId, JSONObject response) throws JSONException {
        super.onPostRequest(actionResourceId, response);
    }

    @Override
    public void onPostRequestError(int actionResourceId, VolleyError error) {
        super.onPostRequestError(actionResourceId, error);

        // Ends the list's pending load when the request fails as well.
        mRefreshListView.loadCompleteOnce();
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        switch (actionResourceId) {
            case R.string.action_get_teaching_apply:
                postLoadData(response);
                break;
        }
    }

    private void postLoadData(JSONObject response) throws JSONException {
        // optJSONArray gives null when coaches is missing. The array is read only when the count
        // is above zero.
        JSONArray dataJsonArray = response.optJSONArray("coaches");

        // getInt throws JSONException if the response has no count field under that resource name.
        int totalCount = response.getInt(getString(R.string.response_count));
        // A positive total shows the list and its title and hides the empty view; zero or less
        // does the reverse.
        if(totalCount > 0) {
            mNoDataView.setVisibility(View.GONE);
            mRefreshListView.setVisibility(View.VISIBLE);
            mApplyTitleView.setVisibility(View.VISIBLE);
            int len = dataJsonArray.length();
            if(len > 0) {
                for (int i =0;i < len; i++) {
                    JSONObject dataJson = dataJsonArray.getJSONObject(i);
                    Coach domain = Coach.fromJson(dataJson);
                    // Rows are appended, so successive pages build up in mDataList.
                    mDataList.add(domain);
                }
            } else {
                // An empty page while the total is still positive means no rows remain, so the
                // list is told that loading is complete.
                mRefreshListView.loadComplete();
            }
        } else {
            mRefreshListView.setVisibility(View.GONE);
            mApplyTitleView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        }

        // Runs after every parsed reply, whether rows were added, none remained, or the total was
        // zero.
        mRefreshListView.loadCompleteOnce();
    }
}

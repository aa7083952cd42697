/*
 * Shows a paged list of evaluations for one club, together with its average score. The club is
 * identified by a numeric id passed through newInstance. init wires the adapter and the refresh
 * list view to this fragment and starts the first load. The list view then calls requestListData
 * with a page and size, and the result comes back to onPostRequestSuccess. postLoadData appends
 * the parsed Evaluation objects to mDataList, which the adapter shares, and switches between the
 * score header and the empty view.
 */
package com.elrinex.app.taiji.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.adapter.EvaluationAdapter;
import com.elrinex.app.taiji.entity.Evaluation;
import com.elrinex.app.taiji.interfaces.OnSetupActionbarCallBack;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.utils.JsonConvertor;
import com.elrinex.app.zlsdk.widget.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 道馆评论页面.
 */
public class ClubEvaluationListFragment extends AsyncFragment implements RefreshListView.OnRequestListener {

    /**
     * Bundle key under which newInstance stores the club id and from which onCreate reads it back.
     */
    public static final String ARG_PARAM1 = "param1";
    @Autowired(id = R.id.avg_score_tv)
    TextView mAverageStarView;
    @Autowired(id = R.id.avg_score_ly)
    View mAverageView;
    @Autowired(id = R.id.toolbar)
    protected Toolbar mToolbar;
    @Autowired(id = R.id.no_data_ly)
    protected View mNoDataView;
    @Autowired(id = R.id.refresh_view_srl)
    protected RefreshListView mRefreshListView;
    /**
     * Built in init over mDataList, so the entries appended to that list are what the adapter
     * shows.
     */
    protected RefreshAdapter mAdapter;
    protected List<Evaluation> mDataList = new ArrayList<>();
    @Autowired(id = R.id.no_data_iv)
    protected View mNoDataImageView;
    private long mParamId;//道馆id

    /**
     * Use this factory rather than the constructor, because onCreate rejects an instance whose
     * arguments lack a non-zero id.
     */
    public static ClubEvaluationListFragment newInstance(long id) {
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, id);
        ClubEvaluationListFragment fragment = new ClubEvaluationListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mParamId = bundle.getLong(ARG_PARAM1, 0);
        }
        // Missing arguments also leave mParamId at 0, so both cases end here with
        // IllegalArgumentException when the fragment is created.
        if (mParamId == 0) {
            throw new IllegalArgumentException("Invalid param id " + mParamId);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_evaluation_club,
                container, false);
    }

    @Override
    protected void init() {
        super.init();
        // The toolbar is only handed to the host when the host implements
        // OnSetupActionbarCallBack; otherwise it stays as inflated.
        if (getContext() instanceof OnSetupActionbarCallBack) {
            ((OnSetupActionbarCallBack) getContext()).setup(mToolbar);
        }

        mAdapter = new EvaluationAdapter(getContext(), mDataList);
        mRefreshListView.setAdapter(mAdapter);
        mRefreshListView.setOnRequestListener(this);
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // Tapping the empty-state image hides it and reloads from the start; the null check lets a
        // layout without that image skip the retry.
        if (mNoDataImageView != null) {
            mNoDataImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNoDataView.setVisibility(View.GONE);
                    mRefreshListView.loadWithRefresh();
                }
            });
        }
        mRefreshListView.loadWithRefresh();
    }

    @Override
    public void requestListData(int page, int size) {
        // Page and size come from the list view and are sent as decimal strings, with hgId
        // carrying the club id; for example, page 2, size 10 and id 35 send "2", "10" and "35".
        Map<String, String> innerParams = new HashMap<String, String>();
        innerParams.put(getString(R.string.request_page), "" + page);
        innerParams.put(getString(R.string.request_size), "" + size);
        innerParams.put("hgId", "" + mParamId);
        request(R.string.action_get_club_remark_list, getHttpParamWrapper(innerParams));
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response)
            throws JSONException {
        switch (actionResourceId) {
            case R.string.action_get_club_remark_list:
                postLoadData(response);
                break;
        }
    }

    private void postLoadData(JSONObject response) throws JSONException {
        // getInt throws JSONException when the count is absent, and that exception leaves
        // onPostRequestSuccess before any view changes.
        int totalCount = response.getInt(getString(R.string.response_total_count));
        if (totalCount > 0) {
            JSONArray dataJsonArray = response.optJSONArray("remarkList");
            String averageStar = response.getString("averageRemark");
            mAverageStarView.setText(averageStar);
            mNoDataView.setVisibility(View.GONE);
            mAverageView.setVisibility(View.VISIBLE);
            int len = dataJsonArray.length();
            // Each element is mapped to an Evaluation through domainClass and appended, so pages
            // accumulate: two pages of 10 items grow mDataList to 10, then 20. An empty array
            // while the total is positive calls loadComplete instead.
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject dataJson = dataJsonArray.getJSONObject(i);
                    Evaluation domain = JsonConvertor.fromJson(dataJson, domainClass());
                    mDataList.add(domain);
                }
            } else {
                mRefreshListView.loadComplete();
            }
        } else {
            mAverageView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        }
        // Runs on every successful response, whatever the count, so the list view leaves its
        // loading state even when nothing was added.
        mRefreshListView.loadCompleteOnce();
    }

    /**
     * Target class handed to JsonConvertor for each element of remarkList.
     */
    public Class<Evaluation> domainClass() {
        return Evaluation.class;
    }

}

/*
 * Shows one coach's evaluations in a paged pull-to-refresh list, along with the average score, for
 * a coach id and optional activity filter passed through the fragment arguments. In init, the
 * adapter is bound to the shared mDataList and this fragment is registered as the list's request
 * listener before the first load starts. requestListData sends the page, size and coach id to the
 * remark-list action. The response comes back through onPostRequestSuccess into postLoadData,
 * which appends the parsed entries to mDataList and toggles between the average panel and the
 * empty-state view.
 */
package com.elrinex.app.taiji.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.adapter.EvaluationAdapter;
import com.elrinex.app.taiji.entity.Evaluation;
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
 * Must be created through newInstance, because onCreate rejects missing arguments or a zero id.
 */
public class CoachEvaluationListFragment extends AsyncFragment implements
        RefreshListView.OnRequestListener {
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    /**
     * The same list instance is handed to the adapter in init, so entries appended here are the
     * rows the adapter shows.
     */
    protected List<Evaluation> mDataList = new ArrayList<>();
    protected RefreshAdapter mAdapter;

    @Autowired(id = R.id.refresh_view_srl)
    protected RefreshListView mRefreshListView;

    @Autowired(id = R.id.no_data_iv)
    protected View mNoDataImageView;

    @Autowired(id = R.id.no_data_ly)
    protected View mNoDataView;

    @Autowired(id = R.id.avg_score_ly)
    View mAverageView;

    @Autowired(id = R.id.avg_score_tv)
    TextView mAverageStarView;

    private long mParamId;

    private int mQueryType;

    /**
     * The id goes under ARG_PARAM1 and the query type under ARG_PARAM2, which are the keys
     * onCreate reads back.
     */
    public static CoachEvaluationListFragment newInstance(long id, int queryType) {
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, id);
        args.putInt(ARG_PARAM2, queryType);
        CoachEvaluationListFragment fragment = new CoachEvaluationListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mParamId = args.getLong(ARG_PARAM1, 0);
            mQueryType = args.getInt(ARG_PARAM2, 0);
        }

        // Absent arguments leave the id at 0, so they fail here exactly like an explicit 0.
        if (mParamId == 0) {
            throw new IllegalArgumentException("Invalid param id " + mParamId);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_evaluation_coach_list, container, false);
    }

    @Override
    protected void init() {
        super.init();
        mAdapter = new EvaluationAdapter(getContext(), mDataList);
        mRefreshListView.setAdapter(mAdapter);
        mRefreshListView.setOnRequestListener(this);
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // The image may be absent from the layout. When it is present, tapping it hides the empty
        // state and reloads from the first page.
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
        Map<String, String> innerParams = new HashMap<>();
        innerParams.put(getString(R.string.request_page), "" + page);
        innerParams.put(getString(R.string.request_size), "" + size);
        innerParams.put("jlId", "" + mParamId);
        // Only types 1 and 2 add the actType filter, so the default 0 or any other value asks for
        // all activity types.
        if(mQueryType == 1 || mQueryType == 2) {
            innerParams.put("actType", "" + mQueryType);
        }
        request(R.string.action_get_coach_remark_list, getHttpParamWrapper(innerParams));
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        switch (actionResourceId) {
            case R.string.action_get_coach_remark_list:
                postLoadData(response);
                break;
        }
    }

    /**
     * A positive total shows the average and appends this page's entries, while a zero or negative
     * total shows the empty view. loadCompleteOnce runs in both cases.
     */
    private void postLoadData(JSONObject response) throws JSONException {
        int totalCount = response.getInt(getString(R.string.response_total_count));
        // The show-or-empty decision uses the server total rather than the length of this page's
        // array.
        if (totalCount > 0) {
            JSONArray dataJsonArray = response.optJSONArray("remarkList");
            mNoDataView.setVisibility(View.GONE);
            mAverageView.setVisibility(View.VISIBLE);
            int len = dataJsonArray.length();
            String averageStar = response.getString("averageRemark");
            mAverageStarView.setText(averageStar);
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject dataJson = dataJsonArray.getJSONObject(i);
                    // Each element must hold a "remark" object, or getJSONObject throws. The
                    // "user" object is optional and only fills the name and picture.
                    JSONObject remarkJson = dataJson.getJSONObject("remark");
                    Evaluation domain = JsonConvertor.fromJson(remarkJson, domainClass());
                    if(dataJson.has("user")) {
                        JSONObject userJson = dataJson.getJSONObject("user");
                        domain.setToUserName(userJson.optString("name"));
                        domain.setToUserPic(userJson.optString("pic"));
                    }

                    mDataList.add(domain);
                }
            } else {
                // An empty page while the total is still positive is treated as the end of the
                // data.
                mRefreshListView.loadComplete();
            }
        } else {
            mAverageView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        }
        mRefreshListView.loadCompleteOnce();
    }

    public Class<Evaluation> domainClass() {
        return Evaluation.class;
    }
}

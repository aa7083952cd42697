/*
 * Shows a coach's lessons as a paged, refreshable list of Evaluation items. newInstance stores the
 * coach id in the arguments, and onCreate reads it back. init attaches an EvaluationAdapter over
 * mDataList and starts a load. The RefreshListView calls requestListData with a page and size,
 * which sends action_get_coach_lesson for that coach. postLoadData appends the parsed items to
 * mDataList, and a failure only ends the pending load. Tapping an item opens CourseDetailActivity.
 */
package com.elrinex.app.taiji.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.adapter.EvaluationAdapter;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.entity.Evaluation;
import com.elrinex.app.taiji.interfaces.OnSetActionBarCallBack;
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

public class EOEvaluationListFragment extends AsyncFragment implements RefreshListView.OnRequestListener {

    @Autowired(id = R.id.refresh_view_srl)
    protected RefreshListView mRefreshListView;
    @Autowired(id = R.id.no_data_ly)
    protected View mNoDataView;
    @Autowired(id = R.id.no_data_iv)
    protected View mNoDataImageView;

    public static final String ARG_PARAM1 = "param1";


    private String mParamId;

    /**
     * mDataList is shared by the adapter and the click handler. postLoadData only appends to it,
     * and nothing in this class clears it.
     */
    protected List<Evaluation> mDataList = new ArrayList<>();
    protected RefreshAdapter mAdapter;

    public static EOEvaluationListFragment newInstance(String id) {
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, id);
        EOEvaluationListFragment fragment = new EOEvaluationListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mParamId = args.getString(ARG_PARAM1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_simple_list, container, false);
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
                Intent intent = new Intent(getContext(),  CourseDetailActivity.class);
                // The position is offset by one, so list position 1 maps to mDataList index 0.
                intent.putExtra("param1", mDataList.get(position - 1).getId());
                intent.putExtra("param2", Identity.Club.getValue());
                startActivity(intent);
            }
        });
        // The null check lets layouts without no_data_iv skip the retry handler.
        if (mNoDataImageView != null) {
            mNoDataImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the empty-state image hides it and reloads the list through
                    // loadWithRefresh.
                    mNoDataView.setVisibility(View.GONE);
                    mRefreshListView.loadWithRefresh();
                }
            });
        }
        mRefreshListView.loadWithRefresh();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host activity that implements OnSetActionBarCallBack gets its title set.
        if (context instanceof OnSetActionBarCallBack) {
            ((OnSetActionBarCallBack) context).setActionBarTitle(getString(R.string.coach_course));
        }
    }

    private void createTestData() {
    }

    @Override
    public void requestListData(int page, int size) {
        Map<String, String> innerParams = new HashMap<>();
        // The page and size are sent as strings under keys taken from string resources, with the
        // coach id from the arguments as jlId.
        innerParams.put(getString(R.string.request_page), "" + page);
        innerParams.put(getString(R.string.request_size), "" + size);
        innerParams.put("jlId", mParamId);

        request(R.string.action_get_coach_lesson, getHttpParamWrapper(innerParams));
    }

    @Override
    public void onPostRequestError(int resourceId, VolleyError error) {
        super.onPostRequestError(resourceId, error);
        // Calling loadCompleteOnce here as well as in postLoadData ends the list's pending load on
        // failure too.
        mRefreshListView.loadCompleteOnce();
    }

    @Override
    public void onPostRequestSuccess(int resourceId, JSONObject response) throws JSONException {
        switch (resourceId) {
            case R.string.action_get_coach_lesson:
                postLoadData(response);
                break;
        }
    }

    private void postLoadData(JSONObject response) throws JSONException {
        // getInt throws JSONException if the total-count key is missing.
        int totalCount = response.getInt(getString(R.string.response_total_count));
        // A total above zero shows the list. Zero or a negative total hides the list and shows the
        // empty view.
        if (totalCount > 0) {
            JSONArray dataJsonArray = response.optJSONArray("jlLessonList");
            mNoDataView.setVisibility(View.GONE);
            mRefreshListView.setVisibility(View.VISIBLE);

            int len = dataJsonArray.length();
            // An empty page with a positive total calls loadComplete, and loadCompleteOnce below
            // still runs.
            if (len > 0) {
                Evaluation domain;
                for (int i = 0; i < len; i++) {
                    JSONObject dataJson = dataJsonArray.getJSONObject(i);
                    domain = JsonConvertor.fromJson(dataJson, domainClass());
                    mDataList.add(domain);
                }
            } else {
                mRefreshListView.loadComplete();
            }
        } else {
            mRefreshListView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        }
        // This runs on every path through the method after parsing succeeds.
        mRefreshListView.loadCompleteOnce();
    }

    /**
     * domainClass names the type that JsonConvertor builds each JSON item into.
     */
    public Class<Evaluation> domainClass() {
        return Evaluation.class;
    }
}

/*
 * Shows a paged list of evaluations for one user, whose id is fixed at creation through
 * newInstance and checked in onCreate. init connects an EvaluationAdapter over mDataList to the
 * RefreshListView and starts the first load. The list view then asks for pages through
 * requestListData, which sends the action together with that id and the Coach identity value. The
 * reply comes back through onPostRequestSuccess. There postLoadData turns each remark entry into
 * an Evaluation, attaches the target user's id, name and picture, and appends it to mDataList.
 * When the total count is not positive, it shows the no-data view in place of the list.
 */
package com.elrinex.app.taiji.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.adapter.EvaluationAdapter;
import com.elrinex.app.taiji.constants.Identity;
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

public class StudentEvaluationListFragment extends AsyncFragment implements RefreshListView.OnRequestListener {

    /**
     * Bundle key under which newInstance stores the id that requestListData later sends as
     * toUserId.
     */
    public static final String ARG_PARAM1 = "param1";

    /**
     * Holds 0 until onCreate reads the argument, and onCreate rejects 0, so any running instance
     * has a nonzero id here.
     */
    private long mParamId;

    protected RefreshAdapter mAdapter;
    /**
     * The adapter is given this same list instance, so rows appended in postLoadData appear
     * through the adapter.
     */
    protected List<Evaluation> mDataList = new ArrayList<>();

    /**
     * These views are bound by the layout id named in each Autowired annotation, and init
     * dereferences them, so they must be bound by the time init runs.
     */
    @Autowired(id = R.id.toolbar)
    protected Toolbar mToolbar;
    @Autowired(id = R.id.avg_score_ly)
    protected View mAvgScoreView;
    @Autowired(id = R.id.refresh_view_srl)
    protected RefreshListView mRefreshListView;
    @Autowired(id = R.id.no_data_ly)
    protected View mNoDataView;
    @Autowired(id = R.id.no_data_iv)
    protected View mNoDataImageView;

    /**
     * Pass a nonzero id: an id of 0 makes onCreate throw. For example, newInstance(42) stores 42
     * under ARG_PARAM1.
     */
    public static StudentEvaluationListFragment newInstance(long id) {
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, id);
        StudentEvaluationListFragment fragment = new StudentEvaluationListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing key falls back to 0, which the next check treats the same as missing
            // arguments.
            mParamId = args.getLong(ARG_PARAM1, 0);
        }
        // Fails fast when the fragment was built without newInstance or with id 0, instead of
        // requesting a list for user 0.
        if (mParamId == 0) {
            throw new IllegalArgumentException("Invalid param id " + mParamId);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_evaluation_student, container, false);
    }

    @Override
    protected void init() {
        super.init();

        // The toolbar is handed to the host only when the host implements the callback; other
        // hosts leave it unconfigured.
        if (getContext() instanceof OnSetupActionbarCallBack) {
            ((OnSetupActionbarCallBack) getContext()).setup(mToolbar);
        }

        mAdapter = new EvaluationAdapter(getContext(), mDataList);
        mRefreshListView.setAdapter(mAdapter);
        // Registering as the request listener is how the list view obtains pages, by calling
        // requestListData with a page number and size.
        mRefreshListView.setOnRequestListener(this);
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // The no-data image is null-checked here, unlike the other bound views, so a layout
        // without it still works. Tapping it hides the empty state and retries the load.
        if (mNoDataImageView != null) {
            mNoDataImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNoDataView.setVisibility(View.GONE);
                    mRefreshListView.loadWithRefresh();
                }
            });
        }

        // Starts the first load as soon as the views are wired.
        mRefreshListView.loadWithRefresh();
    }

    @Override
    public void requestListData(int page, int size) {
        Map<String, String> innerParams = new HashMap<>();
        // The page and size keys come from string resources. With page 2, size 10 and id 42, the
        // map sends "2", "10", the Coach identity value and "42".
        innerParams.put(getString(R.string.request_page), "" + page);
        innerParams.put(getString(R.string.request_size), "" + size);
        innerParams.put("toUserType", "" + Identity.Coach.getValue());
        innerParams.put("toUserId", "" + mParamId);
        // The action resource id given here is the same id onPostRequestSuccess switches on to
        // route the reply.
        request(R.string.action_get_student_remark_list, getHttpParamWrapper(innerParams));
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        // Replies for other action ids are ignored.
        switch (actionResourceId) {
            case R.string.action_get_student_remark_list: {
                postLoadData(response);
                break;
            }
            default:
                break;
        }
    }

    private void postLoadData(JSONObject response) throws JSONException {
        // getInt throws JSONException if the count field is missing, and the exception propagates
        // out of onPostRequestSuccess.
        int totalCount = response.getInt(getString(R.string.response_total_count));
        if (totalCount > 0) {
            JSONArray dataJsonArray = response.optJSONArray("remarkList");
            mNoDataView.setVisibility(View.GONE);
            mRefreshListView.setVisibility(View.VISIBLE);
            int len = dataJsonArray.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject dataJson = dataJsonArray.getJSONObject(i);
                    // Each entry wraps the evaluation itself under "remark", which JsonConvertor
                    // maps onto the class from domainClass.
                    JSONObject remarkJson = dataJson.getJSONObject("remark");
                    Evaluation domain = JsonConvertor.fromJson(remarkJson, domainClass());
                    // The target user is read from "userHg" if present, otherwise from "userJl".
                    // If neither key exists, the target fields are left as the converter produced
                    // them. optLong gives 0 and optString gives an empty string for absent fields.
                    if (dataJson.has("userHg")) {
                        JSONObject targetJson = dataJson.getJSONObject("userHg");
                        domain.setToUserId(targetJson.optLong("id"));
                        domain.setToUserName(targetJson.optString("name"));
                        domain.setToUserPic(targetJson.optString("pic"));
                    } else if (dataJson.has("userJl")) {
                        JSONObject targetJson = dataJson.getJSONObject("userJl");
                        domain.setToUserId(targetJson.optLong("id"));
                        domain.setToUserName(targetJson.optString("name"));
                        domain.setToUserPic(targetJson.optString("pic"));
                    }
                    mDataList.add(domain);
                }
                // A page with rows ends with loadCompleteOnce, while an empty page (count positive
                // but zero entries) ends with loadComplete.
                mRefreshListView.loadCompleteOnce();
            } else {
                mRefreshListView.loadComplete();
            }
        } else {
            // A non-positive total count hides the list and shows the no-data view, whose image
            // retries the load when tapped.
            mRefreshListView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Supplies the target type for JsonConvertor.fromJson in postLoadData.
     */
    public Class<Evaluation> domainClass() {
        return Evaluation.class;
    }

}

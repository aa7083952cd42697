/*
 * Lists the users enrolled in one lesson in a paging RefreshListView, filtered by an action type
 * that comes from the tab position. newInstance packs the lesson id, user type, action type and
 * host id into the arguments; onCreate unpacks them and rejects a zero id. init binds
 * EnrollAdapter to mDataList and starts a refresh. The list view then calls requestListData for
 * each page, and each answer comes back through onPostRequestSuccess to postLoadData, which
 * appends EnrollInfo items or shows the empty view.
 */
package com.elrinex.app.taiji.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.adapter.EnrollAdapter;
import com.elrinex.app.taiji.entity.EnrollInfo;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.widget.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnrollListFragment extends AsyncFragment implements RefreshListView.OnRequestListener {

    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    public static final String ARG_PARAM3 = "param3";
    public static final String ARG_PARAM4 = "param4";
    private long mParamId;
    private int mActType;
    private int mToUserType;
    private long mHostId;

    @Autowired(id = R.id.refresh_view_srl)
    protected RefreshListView mRefreshListView;

    @Autowired(id = R.id.no_data_iv)
    protected View mNoDataImageView;

    @Autowired(id = R.id.no_data_ly)
    protected View mNoDataView;

    protected RefreshAdapter mAdapter;

    /**
     * This is the backing list handed to EnrollAdapter; postLoadData appends parsed rows to it.
     */
    protected List<EnrollInfo> mDataList = new ArrayList<>();

    public static EnrollListFragment newInstance(long id, int toUserType, int actType, long hostId) {
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, id);
        args.putInt(ARG_PARAM2, toUserType);
        args.putInt(ARG_PARAM3, actType);
        args.putLong(ARG_PARAM4, hostId);
        EnrollListFragment fragment = new EnrollListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Each missing argument defaults to 0.
            mParamId = args.getLong(ARG_PARAM1, 0);
            mToUserType = args.getInt(ARG_PARAM2, 0);
            mActType = args.getInt(ARG_PARAM3, 0);
            mHostId = args.getLong(ARG_PARAM4, 0);
        }
        // A zero lesson id, or null arguments that leave it at 0, aborts creation with
        // IllegalArgumentException.
        if (mParamId == 0) {
            throw new IllegalArgumentException("Invalid param id " + mParamId);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_enroll_list, container, false);
    }

    @Override
    protected void init() {
        super.init();

        mAdapter = new EnrollAdapter(getContext(), mDataList);
        mRefreshListView.setAdapter(mAdapter);
        mRefreshListView.setOnRequestListener(this);
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // The no-data image is null-checked before use. Tapping it hides the empty view and
        // triggers a fresh load.
        if (mNoDataImageView != null) {
            mNoDataImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNoDataView.setVisibility(View.GONE);
                    mRefreshListView.loadWithRefresh();
                }
            });
        }

        // The first load is started as soon as the adapter and listener are attached.
        mRefreshListView.loadWithRefresh();
    }

    @Override
    public void requestListData(int page, int size) {

        Map<String, String> innerParams = new HashMap<>();
        innerParams.put(getString(R.string.request_page), page + "");
        innerParams.put(getString(R.string.request_size), size + "");
        innerParams.put("toUserType", "" + mToUserType);
        innerParams.put("toUserId", "" + mHostId);
        innerParams.put("lessonId", "" + mParamId);
        // Page 0 asks for both "2,3", page 1 for "3" and page 2 for "2". Any other actType sends
        // no actType key at all.
        if (mActType == 0) {
            innerParams.put("actType", "2,3");
        } else if (mActType == 1) {
            innerParams.put("actType", "3");
        } else if (mActType == 2) {
            innerParams.put("actType", "2");
        }
        request(R.string.action_get_enroll_user_list, getHttpParamWrapper(innerParams));
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        switch (actionResourceId) {
            case R.string.action_get_enroll_user_list:
                postLoadData(response);
                break;
            default:
                break;
        }
    }

    private void postLoadData(JSONObject response) throws JSONException {
        // getInt throws JSONException if the total count is missing, and that exception leaves
        // onPostRequestSuccess.
        int totalCount = response.getInt(getString(R.string.response_total_count));
        if (totalCount > 0) {
            JSONArray dataJsonArray = response.optJSONArray("userList");
            mNoDataView.setVisibility(View.GONE);
            mRefreshListView.setVisibility(View.VISIBLE);
            // A missing userList is treated as an empty page.
            int len = dataJsonArray == null ? 0 : dataJsonArray.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject dataJson = dataJsonArray.getJSONObject(i);
                    EnrollInfo domain = new EnrollInfo();
                    JSONObject userJson = dataJson.optJSONObject("user");
                    JSONObject eoInfoJson = dataJson.optJSONObject("eoInfo");
                    // An entry lacking either "user" or "eoInfo" is skipped without notice, so
                    // fewer than len items may be added.
                    if (userJson == null || eoInfoJson == null) {
                        continue;
                    }
                    domain.setUserId(userJson.optLong("id"));
                    domain.setUserName(userJson.optString("name"));
                    domain.setAvatar(userJson.optString("photo"));
                    domain.setActionType(eoInfoJson.optString("actType"));
                    domain.setClassCount(eoInfoJson.optInt("classCount"));
                    domain.setEoPrice(eoInfoJson.optString("expPrice"));
                    domain.setExpTime(eoInfoJson.optString("expTime"));
                    domain.setMobile(userJson.optString("tel"));
                    domain.setPrice(eoInfoJson.optString("orderPrice"));
                    mDataList.add(domain);
                }
            } else {
                // An empty page under a positive total is reported with loadComplete, in addition
                // to the loadCompleteOnce that follows.
                mRefreshListView.loadComplete();
            }

        } else {
            // A total of zero hides the list and shows the no-data view instead.
            mRefreshListView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        }
        // Reached for every parsed response: items added, an empty page, or a zero total.
        mRefreshListView.loadCompleteOnce();
    }

    /**
     * Returns EnrollInfo as the item type this list parses.
     */
    public Class<EnrollInfo> domainClass() {
        return EnrollInfo.class;
    }
}

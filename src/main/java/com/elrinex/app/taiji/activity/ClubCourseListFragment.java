/*
 * Shows a paged, pull-to-refresh list of the courses offered by one club, whose id comes in
 * through newInstance. RefreshListView calls requestListData with a page and size, which posts
 * action_get_club_lesson with that club id. The response returns through onPostRequestSuccess to
 * postLoadData, which appends parsed ClubCourse items to mDataList, the same list CourseAdapter
 * displays. Tapping a row either hands the course to a host implementing OnChooseCourseCallback or
 * opens CourseDetailActivity, depending on the needResult flag. The list reloads on every resume
 * and whenever the no-data image is tapped.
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
import com.elrinex.app.taiji.adapter.CourseAdapter;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.entity.ClubCourse;
import com.elrinex.app.taiji.interfaces.OnChooseCourseCallback;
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

/**
 * 约课——筛选——该机构约课
 */
public class ClubCourseListFragment extends AsyncFragment implements RefreshListView.OnRequestListener {
    /**
     * Bundle keys: ARG_PARAM1 carries the club id that is later sent as hgId, and ARG_PARAM2
     * carries the flag that decides whether a row tap returns the course or opens its detail page.
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    @Autowired(id = R.id.refresh_view_srl)
    protected RefreshListView mRefreshListView;
    @Autowired(id = R.id.no_data_ly)
    protected View mNoDataView;
    @Autowired(id = R.id.no_data_iv)
    protected View mNoDataImageView;

    protected RefreshAdapter mAdapter;
    /**
     * Backing list shared with CourseAdapter. postLoadData appends to this same instance and row
     * clicks index into it, so it must not be replaced by a new list.
     */
    protected List<ClubCourse> mDataList = new ArrayList<>();

    private String mParamId;
    private boolean mNeedResult;

    public static ClubCourseListFragment newInstance(String id, boolean needResult) {
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, id);
        args.putBoolean(ARG_PARAM2, needResult);
        ClubCourseListFragment fragment = new ClubCourseListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ClubCourseListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, mParamId stays null and mNeedResult stays false, so row taps open the
        // detail page.
        if (args != null) {
            mParamId = args.getString(ARG_PARAM1);
            mNeedResult = args.getBoolean(ARG_PARAM2);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //Load layout
        return inflater.inflate(R.layout.fragment_simple_list, container, false);
    }

    @Override
    protected void init() {
        super.init();
        mAdapter = new CourseAdapter(getContext(), mDataList);
        mRefreshListView.setAdapter(mAdapter);
        mRefreshListView.setOnRequestListener(this);
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is shifted down by one before indexing mDataList, so position
                // 1 selects entry 0. When mNeedResult is set and the host does not implement
                // OnChooseCourseCallback, the tap does nothing.
                if (mNeedResult) {
                    if (getContext() instanceof OnChooseCourseCallback) {
                        ((OnChooseCourseCallback) getContext()).onChoose(mDataList.get(position - 1));
                    }
                } else {
                    Intent i = new Intent(getContext(), CourseDetailActivity.class);
                    i.putExtra("param1", mDataList.get(position - 1).getId());
                    // The detail screen receives the course id under param1 and the Club identity
                    // value under param2.
                    i.putExtra("param2", Identity.Club.getValue());
                    startActivity(i);
                }
            }
        });
        //reload when the no-data image is tapped
        if (mNoDataImageView != null) {
            mNoDataImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The no-data panel is hidden before reloading; postLoadData shows it again if
                    // the new response still reports no items.
                    mNoDataView.setVisibility(View.GONE);
                    mRefreshListView.loadWithRefresh();
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The club-course title is set only when the host implements OnSetActionBarCallBack.
        if (context instanceof OnSetActionBarCallBack) {
            ((OnSetActionBarCallBack) context).setActionBarTitle(getString(R.string.club_course));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a refreshing load each time the fragment resumes, including when the user returns
        // from CourseDetailActivity.
        mRefreshListView.loadWithRefresh();
    }

    /**
     * RefreshListView calls this through the listener registered in init. Page and size are sent
     * as decimal strings under keys taken from string resources, with the club id as hgId; for
     * example, page 2 and size 10 become "2" and "10".
     */
    @Override
    public void requestListData(int page, int size) {
        Map<String, String> innerParams = new HashMap<>();
        innerParams.put(getString(R.string.request_page), page + "");
        innerParams.put(getString(R.string.request_size), size + "");
        innerParams.put("hgId", mParamId);

        request(R.string.action_get_club_lesson, getHttpParamWrapper(innerParams));
    }

    @Override
    public void onPostRequestError(int actionResourceId, VolleyError error) {
        super.onPostRequestError(actionResourceId, error);
        // Ends the list's loading state after a failed request, just as postLoadData does after a
        // successful one.
        mRefreshListView.loadCompleteOnce();
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        switch (actionResourceId) {
            case R.string.action_get_club_lesson:
                postLoadData(response);
                break;
        }
    }

    private void postLoadData(JSONObject response) throws JSONException {
        // getInt throws JSONException when the total-count key is missing, and that exception
        // propagates out of onPostRequestSuccess.
        int totalCount = response.getInt(getString(R.string.response_total_count));
        if (totalCount > 0) {
            JSONArray dataJsonArray = response.optJSONArray("hgLessonList");
            mNoDataView.setVisibility(View.GONE);
            mRefreshListView.setVisibility(View.VISIBLE);


            int len = dataJsonArray.length();
            // A positive total with an empty array, for example totalCount 25 with no entries in
            // hgLessonList, calls loadComplete and adds no rows.
            if (len > 0) {
                JSONObject dataJson;
                ClubCourse domain;
                for (int i = 0; i < len; i++) {
                    dataJson = dataJsonArray.getJSONObject(i);
                    domain = JsonConvertor.fromJson(dataJson, domainClass());
                    mDataList.add(domain);
                }
            } else {
                mRefreshListView.loadComplete();
            }
        } else {
            // A total of zero or less hides the list and shows the no-data panel, whose image
            // triggers a reload when tapped.
            mRefreshListView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        }

        // This runs on every path, after items are added or after the empty state is shown.
        mRefreshListView.loadCompleteOnce();
    }

    public Class<ClubCourse> domainClass() {
        return ClubCourse.class;
    }

    private void createTestData() {
    }
}

/*
 * Shows the paged course list of one coach, whose id arrives as a string through newInstance
 * together with a flag deciding what a tap does. The list view calls requestListData, and results
 * come back through onPostRequestSuccess. postLoadData then appends CoachCourse entries to
 * mDataList, which the adapter shares. With the flag set, a tap hands the course to the host
 * through OnChooseCourseCallback; otherwise it opens the course detail screen. Loading starts in
 * onResume rather than init, so it repeats each time the fragment resumes.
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
import com.elrinex.app.taiji.adapter.CoachCourseAdapter;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.entity.CoachCourse;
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

public class CoachCourseListFragment extends AsyncFragment implements RefreshListView.OnRequestListener {

  /**
   * Bundle keys for the coach id and the needResult flag that newInstance writes and onCreate
   * reads.
   */
  public static final String ARG_PARAM1 = "param1";
  public static final String ARG_PARAM2 = "param2";

  private String mParamId;
  /**
   * When true, tapping a course reports it to the host instead of opening its details.
   */
  private boolean mNeedResult;

  @Autowired(id = R.id.refresh_view_srl)
  protected RefreshListView mRefreshListView;
  @Autowired(id = R.id.no_data_ly)
  protected View mNoDataView;
  @Autowired(id = R.id.no_data_iv)
  protected View mNoDataImageView;
  protected RefreshAdapter mAdapter;
  protected List<CoachCourse> mDataList = new ArrayList<>();

  public static CoachCourseListFragment newInstance(String paramId, boolean needResult) {
    Bundle args = new Bundle();
    args.putString(ARG_PARAM1, paramId);
    args.putBoolean(ARG_PARAM2, needResult);
    CoachCourseListFragment fragment = new CoachCourseListFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      // Without arguments, mParamId stays null and mNeedResult stays false; nothing here rejects
      // that.
      mParamId = bundle.getString(ARG_PARAM1);
      mNeedResult = bundle.getBoolean(ARG_PARAM2);
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_simple_list,container, false);
  }

  @Override
  protected void init() {
    super.init();
    mAdapter = new CoachCourseAdapter(getContext(), mDataList);
    mRefreshListView.setAdapter(mAdapter);
    mRefreshListView.setOnRequestListener(this);
    mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are reduced by one before indexing mDataList, so position 1 maps to the first
        // course.
        if (mNeedResult) {
          // In result mode, a tap does nothing if the host does not implement
          // OnChooseCourseCallback.
          if (getContext() instanceof OnChooseCourseCallback) {
            ((OnChooseCourseCallback) getContext()).onChoose(mDataList.get(position - 1));
          }
        } else {
          Intent i = new Intent(getContext(), CourseDetailActivity.class);
          i.putExtra("param1", mDataList.get(position - 1).getId());
          // The detail screen receives the course id as param1 and the coach identity value as
          // param2.
          i.putExtra("param2", Identity.Coach.getValue());
          startActivity(i);
        }
      }
    });

    // A retry from the empty state hides it and reloads; it is skipped when the layout has no
    // image.
    if (mNoDataImageView != null) {
      mNoDataImageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mNoDataView.setVisibility(View.GONE);
          mRefreshListView.loadWithRefresh();
        }
      });
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // init starts no load, so every load begins here, including after returning from the detail
    // screen; isAdded guards it.
    if (isAdded())
      mRefreshListView.loadWithRefresh();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The action bar title is set at attach time, and only when the host implements
    // OnSetActionBarCallBack.
    if (context instanceof OnSetActionBarCallBack) {
      ((OnSetActionBarCallBack) context).setActionBarTitle(getString(R.string.coach_course));
    }
  }

  @Override
  public void requestListData(int page, int size) {
    Map<String, String> innerParams = new HashMap<String, String>();
    innerParams.put(getString(R.string.request_page), "" + page);
    innerParams.put(getString(R.string.request_size), "" + size);
    // The coach id is sent as jlId exactly as received, next to the page and size.
    innerParams.put("jlId", mParamId);
    request(R.string.action_get_coach_lesson, getHttpParamWrapper(innerParams));
  }

  @Override
  public void onPostRequestError(int actionResourceId, VolleyError error) {
    super.onPostRequestError(actionResourceId, error);
    // On failure the loading state ends, but the empty view is not shown.
    mRefreshListView.loadCompleteOnce();
  }

  @Override
  public void onPostRequestSuccess(int actionResourceId, JSONObject response)
      throws JSONException {
    switch (actionResourceId) {
      case R.string.action_get_coach_lesson:
        postLoadData(response);
        break;
    }
  }


  private void postLoadData(JSONObject response) throws JSONException {
    // getInt throws JSONException when the total is missing; a zero or negative total hides the
    // list and shows the empty state.
    int totalCount = response.getInt(getString(R.string.response_total_count));
    if (totalCount > 0) {
      JSONArray dataJsonArray = response.optJSONArray("jlLessonList");
      mNoDataView.setVisibility(View.GONE);
      mRefreshListView.setVisibility(View.VISIBLE);
      int len = dataJsonArray.length();
      // A positive total with an empty page calls loadComplete, while loadCompleteOnce below runs
      // in every case.
      if (len > 0) {
        for (int i = 0; i < len; i++) {
          JSONObject dataJson = dataJsonArray.getJSONObject(i);
          CoachCourse domain = JsonConvertor.fromJson(dataJson, domainClass());
          mDataList.add(domain);
        }
      } else {
        mRefreshListView.loadComplete();
      }
    } else {
      mRefreshListView.setVisibility(View.GONE);
      mNoDataView.setVisibility(View.VISIBLE);
    }
    mRefreshListView.loadCompleteOnce();
  }

  /**
   * Target class for JsonConvertor when mapping each element of jlLessonList.
   */
  public Class<CoachCourse> domainClass() {
    return CoachCourse.class;
  }

  private void createTestData() {
  }
}

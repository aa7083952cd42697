/*
 * Shows a paged, pull-to-refresh list of questions fetched from the server, and opens
 * QuestionActivity for a tapped row. The RefreshListView asks for each page through
 * requestListData. The reply returns through onPostRequestSuccess, and postLoadData parses it into
 * mDataList, which the QuestionAdapter shares. The first load starts at the end of init, and
 * tapping the no-data image starts another. Both the success path and the error path end with
 * loadCompleteOnce, so the list's loading state is released either way.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.adapter.QuestionAdapter;
import com.elrinex.app.taiji.constants.QuestionStatus;
import com.elrinex.app.taiji.entity.Coach;
import com.elrinex.app.taiji.entity.Question;
import com.elrinex.app.taiji.entity.Student;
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

public class TeachClubFragment extends AsyncFragment implements RefreshListView.OnRequestListener {
    private static final String ARG_PARAM1 = "";

    protected RefreshListView mRefreshListView;
    protected RefreshAdapter<Question> mAdapter;
    /**
     * Shared by reference with the adapter built in init; postLoadData and createTestData only
     * ever add to it, and the row click handler indexes into it.
     */
    protected List<Question> mDataList = new ArrayList<>();

    protected ProgressLayout mProgressLayout;
    protected View mNoDataView;
    protected View mNoDataImageView;


    public TeachClubFragment() {
        // Required empty public constructor
    }

    public static TeachClubFragment newInstance() {
        return new TeachClubFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
        setHasOptionsMenu(true);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_teach_club, container, false);
    }

    @Override
    protected void init() {
        super.init();
        mProgressLayout = (ProgressLayout) getView().findViewById(R.id.progress_layout);
        mRefreshListView = (RefreshListView) getView().findViewById(R.id.refresh_view_srl);

        mNoDataView = getView().findViewById(R.id.no_data_ly);
        mNoDataImageView = getView().findViewById(R.id.no_data_iv);

        mAdapter = new QuestionAdapter(getActivity(), mDataList);
        mRefreshListView.setAdapter(mAdapter);
        mRefreshListView.setOnRequestListener(this);

        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions are treated as one ahead of mDataList indices, so tapping row 1
                // opens the question at mDataList.get(0).
                Question obj = mDataList.get(position - 1);
                Intent intent = new Intent(getActivity(), QuestionActivity.class);
                intent.putExtra("id", obj.getId());
                startActivity(intent);
            }
        });

        mNoDataImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the empty-state view before reloading; postLoadData shows it again if the
                // reply still reports a count of zero or less.
                mNoDataView.setVisibility(View.GONE);
                mRefreshListView.loadWithRefresh();
            }
        });

        // Runs last, so the adapter and the request listener are already in place when the list
        // asks for its first page.
        mRefreshListView.loadWithRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called by the RefreshListView for one page; page and size go out as decimal strings under
     * keys read from string resources, so page 2 with size 10 becomes "2" and "10". The reply
     * arrives later under the same action id.
     */
    @Override
    public void requestListData(int page, int size) {
        Map<String, String> params = new HashMap<>();
        params.put(getString(R.string.request_page), "" + page);
        params.put(getString(R.string.request_size), "" + size);

        request(R.string.action_get_question_list, getHttpParamWrapper(params));
    }

    @Override
    protected void onPostRequest(int actionResourceId, JSONObject response) throws JSONException {
        super.onPostRequest(actionResourceId, response);

    }

    @Override
    public void onPostRequestError(int actionResourceId, VolleyError error) {
        super.onPostRequestError(actionResourceId, error);
        // Releases the list's loading state after a failed request, as postLoadData does after a
        // successful one.
        mRefreshListView.loadCompleteOnce();
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        // Only the question-list action is handled; replies for any other action id are ignored
        // here.
        switch (actionResourceId) {
            case R.string.action_get_question_list:
                postLoadData(response);
                break;
        }
    }

    /**
     * "count" is read as the server's total and "teachingList" as the current page. A total above
     * zero shows the list and appends each parsed item in order, or calls loadComplete if that
     * page is empty. A total of zero or less swaps the list for the empty-state view. If "count"
     * is absent, getInt throws JSONException, which leaves before loadCompleteOnce.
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
        // Reached on every path that does not throw, ending the list's current load.
        mRefreshListView.loadCompleteOnce();
    }

    public Class<Question> domainClass() {
        return Question.class;
    }

    /**
     * Adds ten sample questions without a request, where item i has price i*10 and i coaches, so
     * item 0 has none and item 9 has nine. It then hides the progress bar and redraws through the
     * adapter.
     */
    private void createTestData() {
        for (int i = 0; i < 10; i++) {
            Question domain = new Question();
            domain.setStatusCode(QuestionStatus.Teaching.getValue());
            domain.setPrice(i * 10);
            domain.setQuestionDescription("你师傅说的方法没错,按照传统练法,老师刚开始什么也不跟你说,只是让你练因为刚开始知道的越少脑子不乱然后随着练的时间增长理解能力增强再传给你心法,是一部动作爱情电影，由周星驰执导，周星驰、安妮·海瑟薇、杰克·布莱克等主演。故事发生在上世纪六七十");
            Student s = new Student();
            s.setName("测试学员");
            s.setAvatar("http://img4.imgtn.bdimg.com/it/u=2652845037,3435624257&fm=21&gp=0.jpg");
            domain.setStudent(s);
            List<Coach> coachList = new ArrayList<>();
            domain.setApplyCoachList(coachList);
            for (int j = 0; j < i; j++) {
                Coach c = new Coach();
                c.setAvatar("https://ss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=542684198,3089265521&fm=116&gp=0.jpg");
                c.setName("示例教练");
                coachList.add(c);
            }
            mDataList.add(domain);
        }
        mProgressLayout.setProgressBarVisible(false);
        mAdapter.notifyDataSetChanged();

    }
}

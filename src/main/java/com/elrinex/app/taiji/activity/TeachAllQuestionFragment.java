/*
 * Shows a paged list of questions, reloading it every time the fragment resumes. init looks up the
 * views by id, attaches a QuestionAdapter over mDataList, and registers the fragment as the list
 * view's request listener. requestListData sends the page and size through getHttpParamWrapper.
 * The reply comes back through onPostRequestSuccess to postLoadData, which parses "teachingList"
 * entries with Question.fromJson and appends them to mDataList. Tapping a row opens
 * QuestionActivity with that question's id. A non-positive count shows a no-data view whose image
 * triggers a fresh load.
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

public class TeachAllQuestionFragment extends AsyncFragment implements RefreshListView.OnRequestListener {
    private static final String ARG_PARAM1 = "";

    protected ProgressLayout mProgressLayout;
    protected RefreshListView mRefreshListView;
    protected RefreshAdapter<Question> mAdapter;
    /**
     * The adapter is constructed over this exact list, so appends in postLoadData are what the
     * adapter shows.
     */
    protected List<Question> mDataList = new ArrayList<>();

    protected View mNoDataView;
    protected View mNoDataImageView;

    public static TeachAllQuestionFragment newInstance() {
        return new TeachAllQuestionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
        // Declares that this fragment contributes to the options menu.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_teach_all_question, container, false);
    }

    @Override
    protected void init() {
        super.init();

        // Views are looked up manually here, so getView() must already return the inflated layout
        // when init runs.
        mProgressLayout = (ProgressLayout) getView().findViewById(R.id.progress_layout);
        mRefreshListView = (RefreshListView) getView().findViewById(R.id.refresh_view_srl);
        mNoDataView = getView().findViewById(R.id.no_data_ly);
        mNoDataImageView = getView().findViewById(R.id.no_data_iv);

        mAdapter = new QuestionAdapter(getActivity(), mDataList);
        mRefreshListView.setAdapter(mAdapter);
        mRefreshListView.setOnRequestListener(this);
        // The position includes one leading row before the data, hence the minus one. Tapping
        // position 1 opens mDataList index 0, and its id goes to QuestionActivity as the "id"
        // extra.
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Question obj = mDataList.get(position - 1);
                Intent intent = new Intent(getActivity(), QuestionActivity.class);
                intent.putExtra("id", obj.getId());
                startActivity(intent);
            }
        });

        // Tapping the no-data image hides the empty state and starts a new load.
        mNoDataImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNoDataView.setVisibility(View.GONE);
                mRefreshListView.loadWithRefresh();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in init means the list is requested again each time the
        // fragment returns to the foreground, for example after coming back from QuestionActivity.
        mRefreshListView.loadWithRefresh();
    }

    @Override
    public void requestListData(int page, int size) {
        Map<String, String> params = new HashMap<>();
        params.put(getString(R.string.request_page), "" + page);
        params.put(getString(R.string.request_size), "" + size);
        // Page and size keys come from string resources. The map passes through
        // getHttpParamWrapper before being sent with the question-list action.
        request(R.string.action_get_question_list, getHttpParamWrapper(params));
    }

    @Override
    protected void onPostRequest(int actionResourceId, JSONObject response) throws JSONException {
        super.onPostRequest(actionResourceId, response);
    }

    @Override
    public void onPostRequestError(int actionResourceId, VolleyError error) {
        super.onPostRequestError(actionResourceId, error);
        // Ends the list view's loading state on a failed request too, so it is not left waiting.
        mRefreshListView.loadCompleteOnce();
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        // Only the question-list action is handled, and other ids fall through.
        switch (actionResourceId) {
            case R.string.action_get_question_list: {
                postLoadData(response);
                break;
            }
            default:
                break;
        }
    }

    private void postLoadData(JSONObject response) throws JSONException {
        // optJSONArray returns null when "teachingList" is absent. The array is read only when the
        // count is positive.
        JSONArray dataJsonArray = response.optJSONArray("teachingList");
        // getInt throws JSONException if "count" is missing, and the exception propagates out of
        // onPostRequestSuccess.
        int totalCount = response.getInt("count");
        if (totalCount > 0) {
            mNoDataView.setVisibility(View.GONE);
            mRefreshListView.setVisibility(View.VISIBLE);
            int len = dataJsonArray.length();
            if (len > 0) {
                // For example, count 25 with a 10-entry page appends 10 questions after those
                // already in mDataList, in array order.
                for (int i = 0; i < len; i++) {
                    JSONObject dataJson = dataJsonArray.getJSONObject(i);
                    Question domain = Question.fromJson(dataJson);
                    mDataList.add(domain);
                }
            } else {
                // A positive count with an empty page calls loadComplete. The loadCompleteOnce
                // below then runs as well.
                mRefreshListView.loadComplete();
            }
        } else {
            mRefreshListView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        }
        // Runs after every branch, including the empty-result branch, so each successful reply
        // ends the list view's load.
        mRefreshListView.loadCompleteOnce();
    }

    /**
     * Returns the entity type this list holds.
     */
    public Class<Question> domainClass() {
        return Question.class;
    }

    private void createTestData() {
        for (int i = 0; i < 10; i++) {
            Question domain = new Question();
            domain.setStatusCode(QuestionStatus.Teaching.getValue());
            domain.setPrice(i * 10);
            domain.setQuestionDescription("你师傅说的方法没错,按照传统练法,老师刚开始什么也不跟你说,只是让你练因为刚开始知道的越少脑子不乱然后随着练的时间增长理解能力增强再传给你心法,是一部动作爱情电影，由周星驰执导，周星驰、安妮·海瑟薇、杰克·布莱克等主演。故事发生在上世纪六七十");

            Student s = new Student();
            s.setName("赵小虎");
            s.setAvatar("http://img4.imgtn.bdimg.com/it/u=2652845037,3435624257&fm=21&gp=0.jpg");
            domain.setStudent(s);

            List<Coach> coachList = new ArrayList<>();
            domain.setApplyCoachList(coachList);
            for (int j = 0; j < i; j++) {
                Coach c = new Coach();
                c.setAvatar("https://ss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=542684198,3089265521&fm=116&gp=0.jpg");
                c.setName("孙大成");
                coachList.add(c);
            }
            mDataList.add(domain);
        }

        mProgressLayout.setProgressBarVisible(false);
        mAdapter.notifyDataSetChanged();
    }


}

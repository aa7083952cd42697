/*
 * Shows a paged, pull-to-refresh list of the user's questions and opens a question's detail screen
 * when a row is tapped. init wires the list to an adapter over mDataList and makes this fragment
 * the list's request listener. The list then calls requestListData with a page and size, which
 * sends the action_get_my_question request. The success callback hands the response to
 * postLoadData, which appends the parsed questions and ends the loading state. A reload starts on
 * every onResume and whenever the empty-state view is tapped.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.adapter.StudentQuestionAdapter;
import com.elrinex.app.taiji.entity.Question;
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

public class TeachStudentQuestionFragment extends AsyncFragment implements RefreshListView.OnRequestListener {


    private static final String ARG_PARAM1 = "";

    protected RefreshAdapter<Question> mAdapter;

    @Autowired(id = R.id.refresh_view_srl)
    protected RefreshListView mRefreshListView;

    protected View mNoDataView;
    protected View mNoDataImageView;

    protected ProgressLayout mProgressLayout;

    /**
     * Backing list shared by the adapter built in init, by postLoadData, which appends to it, and
     * by the item click handler, which indexes into it.
     */
    protected List<Question> mDataList = new ArrayList<>();

    @Autowired(id = R.id.toolbar)
    private Toolbar mToolbar;

    public TeachStudentQuestionFragment() {
        // Required empty public constructor
    }

    public static TeachStudentQuestionFragment newInstance() {
        return new TeachStudentQuestionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_teach_student_question, container, false);
    }

    @Override
    protected void init() {
        super.init();

        setupActionBar();

        // Looks views up through getView(), so this needs the layout already inflated by
        // onCreateView; getView() is null before that.
        mRefreshListView = (RefreshListView) getView().findViewById(R.id.refresh_view_srl);
        mNoDataView = getView().findViewById(R.id.no_data_ly);
        mNoDataImageView = getView().findViewById(R.id.no_data_iv);


        mAdapter = new StudentQuestionAdapter(getActivity(), mDataList);
        mRefreshListView.setAdapter(mAdapter);
        mRefreshListView.setOnRequestListener(this);

        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), QuestionActivity.class);
                // Subtracts one from the list position, so a tap at position 1 opens
                // mDataList.get(0); the question id reaches QuestionActivity under the "id" extra.
                intent.putExtra("id", mDataList.get(position - 1).getId());
                startActivity(intent);
            }
        });

        mNoDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty state swaps back to the list and asks it to start a refresh
                // load.
                mNoDataView.setVisibility(View.GONE);
                mRefreshListView.setVisibility(View.VISIBLE);
                mRefreshListView.loadWithRefresh();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the first display, so returning from a question
        // screen fetches the list again.
        mRefreshListView.loadWithRefresh();
    }


    private void setupActionBar() {
    }

    @Override
    public void requestListData(int page, int size) {

        // getString needs the fragment to be attached to an activity, so a request made while
        // detached is skipped.
        if (isAdded()) {
            Map<String, String> params = new HashMap<String, String>();
            // Page and size go out as decimal strings under keys read from string resources; page
            // 2 and size 10 become "2" and "10".
            params.put(getString(R.string.request_page), "" + page);
            params.put(getString(R.string.request_size), "" + size);
            request(R.string.action_get_my_question, getHttpParamWrapper(params));
        }
    }

    @Override
    protected void onPostRequest(int actionResourceId, JSONObject response) throws JSONException {
        super.onPostRequest(actionResourceId, response);
    }

    @Override
    public void onPostRequestError(int actionResourceId, VolleyError error) {
        super.onPostRequestError(actionResourceId, error);

        // Ends the list's loading state on failure too, so the list is not left waiting for a
        // response.
        mRefreshListView.loadCompleteOnce();
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        switch (actionResourceId) {
            case R.string.action_get_my_question:
                postLoadData(response);
                break;
            default:
                break;
        }
    }

    private void postLoadData(JSONObject response) throws JSONException {
        JSONArray dataJsonArray = response.optJSONArray("teachingList");
        // A missing "count" makes getInt throw JSONException, which propagates out of
        // onPostRequestSuccess.
        int totalCount = response.getInt("count");
        // A positive total shows the list and appends this page's rows: count 25 with a 10-item
        // teachingList adds 10 questions to mDataList. A total of zero or less shows the empty
        // view instead.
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
                // An empty page under a positive total calls loadComplete instead of adding rows.
                mRefreshListView.loadComplete();
            }
        } else {
            mRefreshListView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        }
        // Reached on every path, so each response ends the current load.
        mRefreshListView.loadCompleteOnce();
    }

    /**
     * Reports Question as the type of item this list holds.
     */
    public Class<Question> domainClass() {
        return Question.class;
    }
}

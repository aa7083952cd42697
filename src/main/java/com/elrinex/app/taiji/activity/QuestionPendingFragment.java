/*
 * Shows a question that is still pending by composing two child fragments from the Question the
 * host activity supplies. Once the view exists, init looks up the progress and no-data views, lets
 * a tap on the no-data image hide that panel, and then calls attachData. attachData reads the
 * Question through OnReturnObjCallBack and places a QuestionBasicFragment in basic_ly and a
 * QuestionApplyListFragment, keyed by the question's id, in apply_ly. Network callbacks defer to
 * AsyncFragment, except that action id 0 is routed to postLoadData.
 */
package com.elrinex.app.taiji.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.entity.Question;
import com.elrinex.app.taiji.interfaces.OnReturnObjCallBack;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.exception.ParseException;
import com.elrinex.app.zlsdk.widget.ProgressLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionPendingFragment extends AsyncFragment {

    private static final String ARG_PARAM1 = "id";

    @Autowired(id = R.id.press_to_say_tv)
    private View mPressToSayView;
    protected ProgressLayout mProgressLayout;
    protected View mNoDataView;
    protected View mNoDataImageView;

    private Question mQueryObj;

    public QuestionPendingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment QuestionPendingFragment.
     */
    public static QuestionPendingFragment newInstance() {
        return new QuestionPendingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_question_pending, container, false);
    }

    /**
     * Uses getView(), so it must run after onCreateView has returned the inflated layout.
     */
    @Override
    protected void init() {
        super.init();
        mProgressLayout = (ProgressLayout)getView().findViewById(R.id.progress_layout);
        mNoDataView = getView().findViewById(R.id.no_data_ly);
        mNoDataImageView = getView().findViewById(R.id.no_data_iv);
        // The listener is attached only when the no-data image is found in the layout; a tap only
        // hides the panel and loads nothing.
        if (mNoDataImageView != null) {
            mNoDataImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNoDataView.setVisibility(View.GONE);
                }
            });
        }

        attachData();
    }

    /**
     * Reads the host's Question twice, once for the basic card and once for its id, so returnObj()
     * must return the same non-null object both times. Using replace() in each container means
     * that repeated calls swap the child fragments instead of stacking them.
     */
    private void attachData() {
        // The instanceof test is also false when getActivity() is null, so a detached fragment
        // only logs the error.
        if (getActivity() instanceof OnReturnObjCallBack) {
            OnReturnObjCallBack<Question> cb = ((OnReturnObjCallBack<Question>)getActivity());
            if (cb != null) {
                Fragment frm1 = QuestionBasicFragment.newInstance(cb.returnObj());
                FragmentTransaction tc = getChildFragmentManager().beginTransaction();
                Fragment frm2 = QuestionApplyListFragment.newInstance(cb.returnObj().getId());
                tc.replace(R.id.basic_ly, frm1)
                        .replace(R.id.apply_ly, frm2)
                        .commit();
            }
        } else {
            Log.e(TAG, "the parent activity must implement OnReturnObjCallBack");
        }
    }

    @Override
    protected void onPostRequest(int actionResourceId, JSONObject response) throws JSONException {
        super.onPostRequest(actionResourceId, response);

    }

    @Override
    public void onPostRequestError(int actionResourceId, VolleyError error) {
        super.onPostRequestError(actionResourceId, error);
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        // Only action id 0 reaches postLoadData; every other id returns without any handling.
        switch (actionResourceId) {
            case 0:
                postLoadData(response);
                break;
        }
    }

    private void postLoadData(JSONObject response) throws JSONException {

    }

    /**
     * Rejects a null question with a ParseException built from the parse-error string; otherwise
     * it keeps the question in mQueryObj.
     */
    private void processDataWithObj(Question obj) {
        if (obj == null) {
            throw new ParseException(getString(R.string.error_parse_data));
        }

        mQueryObj = obj;
    }
}

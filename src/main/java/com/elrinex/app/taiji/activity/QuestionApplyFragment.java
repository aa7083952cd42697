/*
 * Shows the apply controls for a question that the host activity supplies. It also puts the
 * question's basic details into a child fragment. attachData takes the question from the activity
 * and passes it through processDataWithObj, which updates the applicant count and keeps the
 * question in mQueryObj. For coach users, init also shows an apply/revoke button and asks the
 * server whether this coach has already applied. Each request is keyed by an action string
 * resource, and its result returns through onPostRequestSuccess. After an apply or revoke
 * succeeds, the button label flips and the question detail is fetched again, which refreshes the
 * count.
 */
package com.elrinex.app.taiji.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.entity.Question;
import com.elrinex.app.taiji.interfaces.OnReturnObjCallBack;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.exception.ParseException;
import com.elrinex.app.zlsdk.widget.ProgressLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class QuestionApplyFragment extends AsyncFragment {

    private static final String ARG_PARAM1 = "id";


    protected View mNoDataView;
    protected View mNoDataImageView;
    protected ProgressLayout mProgressLayout;
    @Autowired(id = R.id.apply_tv)
    private TextView mActionView;

    @Autowired(id = R.id.apply_count_tv)
    private TextView mApplyCountView;



    /**
     * Question whose id every request here sends. Only processDataWithObj sets it, so it holds the
     * last question that passed that method's null check.
     */
    private Question mQueryObj;

    public QuestionApplyFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment QuestionApplyFragment.
     */
    public static QuestionApplyFragment newInstance() {
        return new QuestionApplyFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_question_apply, container, false);
    }

    @Override
    protected void init() {
        super.init();

        mProgressLayout = (ProgressLayout) getView().findViewById(R.id.progress_layout);
        mNoDataView = getView().findViewById(R.id.no_data_ly);
        mNoDataImageView = getView().findViewById(R.id.no_data_iv);
        if(mNoDataImageView != null) {
            mNoDataImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNoDataView.setVisibility(View.GONE);
                }
            });
        }

        // attachData must run before requestHasApply below, because it fills mQueryObj, whose id
        // that request sends.
        attachData();

        // Only a coach user gets the button and the status check. For other users, the button's
        // visibility is left as the layout has it and no request is sent.
        if(Identity.Coach.getValue() == getUserType()) {
            mActionView.setVisibility(View.VISIBLE);
            mActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action depends on the button's current label: the apply text sends an
                    // apply, the revoke text sends a revoke, and any other text does nothing.
                    if(getString(R.string.apply_st).equals(mActionView.getText().toString())) {
                        requestApply();
                    } else if(getString(R.string.revoke_apply).equals(mActionView.getText().toString())) {
                        requestRevokeApply();
                    }
                }
            });

            // The answer arrives in postHasApply, which sets the button label to match.
            requestHasApply();
        }

    }

    /**
     * this method must get the data from the parent activity and attach it
     * or the child fragment maybe have no data to show correctly
     */
    private void attachData() {
        // The host activity supplies the question. It is shown in two places: a child basic
        // fragment placed in basic_ly, and this fragment's own applicant count.
        if(getActivity() instanceof OnReturnObjCallBack) {
            OnReturnObjCallBack<Question> cb = (OnReturnObjCallBack<Question>) getActivity();
            if(cb != null) {
                Fragment frm1 = QuestionBasicFragment.newInstance(cb.returnObj());
                getChildFragmentManager().beginTransaction().replace(R.id.basic_ly, frm1).commit();

                processDataWithObj(cb.returnObj());
            }
        } else {
            Log.e(TAG, "the parent activity must implement OnReturnObjCallBack");
        }
    }

    /**
     * Each of the four request methods sends the current question id as teachId. The reply comes
     * back through onPostRequestSuccess under the same action resource id.
     */
    private void requestApply() {
        Map<String ,String> params = new HashMap<String, String>();
        params.put("teachId", mQueryObj.getId());
        request(R.string.action_apply_teaching, getHttpParamWrapper(params));
    }

    /**
     * Fetches the question again after an apply or revoke so the applicant count matches the
     * change.
     */
    private void requestDetail() {
        Map<String ,String> params = new HashMap<String, String>();
        params.put("teachId", mQueryObj.getId());
        request(R.string.action_get_question_info, getHttpParamWrapper(params));
    }

    private void requestRevokeApply() {
        Map<String ,String> params = new HashMap<String, String>();
        params.put("teachId", mQueryObj.getId());
        request(R.string.action_cancel_apply_teaching, getHttpParamWrapper(params));
    }

    private void requestHasApply() {
        Map<String ,String> params = new HashMap<String, String>();
        params.put("teachId", mQueryObj.getId());
        request(R.string.action_coach_has_apply, getHttpParamWrapper(params));
    }

    @Override
    protected void onPostRequest(int actionResourceId, JSONObject response) throws JSONException {
        super.onPostRequest(actionResourceId, response);
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        // Chooses the handler by the action id given to request(); ids not listed are ignored.
        switch (actionResourceId) {
            case R.string.action_apply_teaching:
                postApply(response);
                break;
            case R.string.action_cancel_apply_teaching:
                postCancelApply(response);
                break;
            case R.string.action_coach_has_apply:
                postHasApply(response);
                break;
            case R.string.action_get_question_info:
                postGetDetail(response);
                break;
        }
    }

    /**
     * On success the label flips to the revoke text, so the next tap undoes the apply. The detail
     * reload then updates the count.
     */
    private void postApply(JSONObject response) {
        mActionView.setText(getString(R.string.revoke_apply));

        requestDetail();
    }

    private void postCancelApply(JSONObject response) {
        mActionView.setText(getString(R.string.apply_st));

        requestDetail();
    }

    private void postGetDetail(JSONObject response) throws JSONException {
        // getJSONObject throws JSONException if the response has no teaching object, and then the
        // count is not updated.
        JSONObject dataJson = response.getJSONObject("teaching");
        Question domain = Question.fromJson(dataJson);

        processDataWithObj(domain);
    }

    /**
     * A null question throws ParseException before any view changes or mQueryObj is overwritten.
     */
    private void processDataWithObj(Question obj) {
        if (obj == null)
            throw new ParseException(getString(R.string.error_parse_data));

        // A count of zero or less hides the count line.
        if(obj.getApplyCoachCount() > 0) {
            mApplyCountView.setVisibility(View.VISIBLE);

            // Every ? in the template is replaced by the count, so a count of 3 turns each ? into
            // 3.
            mApplyCountView.setText(getString(R.string.what_current_question_applied).replace("?", "" + obj.getApplyCoachCount()));
        } else {
            mApplyCountView.setVisibility(View.GONE);
        }
        this.mQueryObj = obj;
    }

    private void postHasApply(JSONObject response) {
        // optBoolean gives false when applied is missing or not a boolean, so the label then falls
        // back to the apply text.
        boolean applied = response.optBoolean("applied");
        mActionView.setText(applied ? getString(R.string.revoke_apply):getString(R.string.apply_st));
    }
}

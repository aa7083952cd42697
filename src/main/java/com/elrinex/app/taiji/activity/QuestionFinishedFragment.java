/*
 * Shows a finished question as two child fragments: the basic details in basic_ly and the message
 * fragment in message_ly. Both are built from the question that the host activity returns through
 * OnReturnObjCallBack. init finds the shared empty-state views and then calls attachData. If the
 * activity does not implement the callback, an error is logged and neither child fragment is
 * added. This fragment sends no requests of its own.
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
import com.elrinex.app.taiji.constants.QuestionStatus;
import com.elrinex.app.taiji.entity.Question;
import com.elrinex.app.taiji.interfaces.OnReturnObjCallBack;
import com.elrinex.app.taiji.widget.InputMessageView;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.widget.ProgressLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionFinishedFragment extends AsyncFragment {
    private static final String ARG_PARAM1 = "id";



    private InputMessageView.MessageInfo mInputMessageInfo;
    /**
     * Holds the question from the host activity; attachData assigns it.
     */
    private Question mQueryObj;
    protected View mNoDataView;
    protected View mNoDataImageView;
    protected ProgressLayout mProgressLayout;

    public QuestionFinishedFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment QuestionFinishedFragment.
     */
    public static QuestionFinishedFragment newInstance() {
        return new QuestionFinishedFragment();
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
        return inflater.inflate(R.layout.fragment_question_finished, container, false);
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

        // Adds the child fragments after the empty-state views are set up.
        attachData();
    }

    /**
     * this method must get the data from the parent activity and attach it
     * or the child fragment maybe have no data to show correctly
     */
    private void attachData() {
        // The basic fragment gets the whole question. The message fragment gets the question's id
        // along with the Finished status code.
        if(getActivity() instanceof OnReturnObjCallBack) {
            OnReturnObjCallBack<Question>  cb = (OnReturnObjCallBack<Question>) getActivity();
            if(cb != null) {
                // mQueryObj is assigned inline with the same returnObj result that is passed to
                // the basic fragment.
                Fragment frm1 = QuestionBasicFragment.newInstance(mQueryObj = cb.returnObj());
                FragmentTransaction tc = getChildFragmentManager().beginTransaction();
                Fragment frm2 = QuestionTeachMessageFragment.newInstance(cb.returnObj().getId(), QuestionStatus.Finished.getValue());
                // Both replacements go into one transaction, so they are committed together.
                tc.replace(R.id.basic_ly, frm1)
                        .replace(R.id.message_ly, frm2).commit();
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

    /**
     * Left empty because this fragment issues no requests whose results need handling.
     */
    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {

    }


}

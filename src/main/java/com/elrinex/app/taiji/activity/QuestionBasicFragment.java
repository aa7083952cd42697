/*
 * Shows one question: the video thumbnail, the student's avatar and name, the fee, the description
 * and the date. The question comes in as a Parcelable argument. onCreate reads it, and init wires
 * the click handlers first and then fills the views through processDataWithObj. The asking student
 * may edit or delete while the question is unfinished, and edit stays available only while the
 * question is pending. Deleting requires confirmation in a dialog. Once the server reports
 * success, the host activity is closed.
 */
package com.elrinex.app.taiji.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.QuestionStatus;
import com.elrinex.app.taiji.entity.Question;
import com.elrinex.app.taiji.entity.Student;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.exception.ParseException;
import com.elrinex.app.zlsdk.widget.ProgressLayout;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link AsyncFragment} subclass.
 * Use the {@link QuestionBasicFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class QuestionBasicFragment extends AsyncFragment {
    /**
     * Key under which newInstance stores the question as a Parcelable.
     */
    private static final String ARG_PARAM1 = "object";



    @Autowired(id = R.id.name_tv)
    private TextView mNameView;

    @Autowired(id = R.id.date_tv)
    private TextView mDateView;

    @Autowired(id = R.id.fee_tv)
    private TextView mFeeView;

    @Autowired(id = R.id.expand_text_view)
    private ExpandableTextView mQuestionView;

    @Autowired(id = R.id.simple_drawee_view)
    private ImageView mImageView;

    @Autowired(id = R.id.avatar_iv)
    private ImageView mAvatarView;

    @Autowired(id = R.id.operation_ly)
    private View mOperationView;

    @Autowired(id = R.id.edit_question_tv)
    private TextView mEditView;

    @Autowired(id = R.id.delete_question_tv)
    private TextView mDeleteView;

    /**
     * Question read from the arguments in onCreate. The click handlers and processDataWithObj all
     * read from it.
     */
    private Question mParamQuestion;

    protected View mNoDataView;
    protected View mNoDataImageView;
    protected ProgressLayout mProgressLayout;

    public QuestionBasicFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment QuestionBasicFragment.
     */
    public static QuestionBasicFragment newInstance(Question obj) {
        QuestionBasicFragment fragment = new QuestionBasicFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, obj);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are required, so a fragment created without them fails here instead of showing
        // empty views.
        if (getArguments() == null) {
            throw new IllegalArgumentException(TAG + "onCreate(): could not pass a null object.");
        }

        // getParcelable can still give null if the key is absent; processDataWithObj then throws
        // ParseException.
        mParamQuestion = getArguments().getParcelable(ARG_PARAM1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_question_basic, container, false);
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



        // Tapping the thumbnail opens the video screen, passing the question's video URL as url.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoDetailActivity.class);
                intent.putExtra("url", mParamQuestion.getVideoUrl());
                startActivity(intent);
            }
        });

        // Edit opens the modify screen with the question id as id.
        mEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ModifyQuestionActivity.class);
                i.putExtra("id", mParamQuestion.getId());
                startActivity(i);
            }
        });

        // Delete first asks for confirmation. Only the OK button sends the delete request, and
        // cancel just dismisses the dialog.
        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.delete_question))
                .setMessage(getString(R.string.are_you_sure_to_delete))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestDeleteQuestion();
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });

        // The views are filled last, after every listener is attached.
        processDataWithObj(mParamQuestion);
    }

    /**
     * Sends the question id as teachId; the result returns under the same action id.
     */
    private void requestDeleteQuestion() {
        Map<String ,String> params = new HashMap<String, String>();
        params.put("teachId", mParamQuestion.getId());
        request(R.string.action_delete_question, getHttpParamWrapper(params));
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
        // Only the delete action is handled; any other id is ignored.
        switch (actionResourceId) {
            case R.string.action_delete_question:
                postDeleteQuestion(response);
                break;

        }
    }

    /**
     * The host activity is closed as soon as the server reports success. The response body is not
     * read.
     */
    private void postDeleteQuestion(JSONObject response) throws JSONException {
        getActivity().finish();
    }

    private void processDataWithObj(Question obj) {
        // A null question throws ParseException before any view is touched.
        if (obj == null)
            throw new ParseException(getString(R.string.error_parse_data));

        // The thumbnail and avatar strings are parsed into URIs, and the image views load from
        // those URIs.
        mImageView.setImageURI(Uri.parse(obj.getVideoThumb()));
        Student s = obj.getStudent();
        // Without a student, the avatar and name keep their layout content and the operation row
        // stays hidden.
        if(s != null) {
            mAvatarView.setImageURI(Uri.parse(s.getAvatar()));
            mNameView.setText(s.getName());
        }
        // Every ? in the fee template is replaced by the price, so a price of 50 becomes 50.
        mFeeView.setText(getString(R.string.already_payment_for_question).replace("?", obj.getPrice() + ""));
        mQuestionView.setText(obj.getQuestionDescription());
        mDateView.setText(obj.getDate());

        // only the asking student may edit or delete an unfinished question
        boolean showOperation = false;
        // Compares the student's login name with the current user's, and the status code with the
        // Finished value.
        if(s != null && s.getLoginName().equals(getLoginName())
                && obj.getStatusCode() != QuestionStatus.Finished.getValue()) {
            showOperation = true;
        }

        // Shows or hides the whole edit/delete row in one call.
        mOperationView.setVisibility(showOperation ? View.VISIBLE :View.GONE);

        // Within a visible row, edit stays only for pending questions, so an unfinished question
        // in any other status offers delete alone. This code only ever hides edit; it never makes
        // it visible again.
        if(obj.getStatusCode() != QuestionStatus.Pending.getValue()) {
            mEditView.setVisibility(View.GONE);
        }

    }


}

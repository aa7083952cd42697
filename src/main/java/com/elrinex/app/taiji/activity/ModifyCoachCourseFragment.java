/*
 * Edits one existing coach course: it fetches the course by id, fills the form, and sends the
 * edited values back. newInstance stores the course id in the arguments, onCreate copies it into
 * mParamId, and onCreateView inflates the layout and binds the view fields through ButterKnife.
 * init then sends the detail request and wires the OK button and date pickers. Both server replies
 * arrive in onPostRequestSuccess, which routes the detail to attachData and a successful save to
 * the course detail screen; mParamId is the key that both requests and that launch use.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.entity.CoachCourse;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.utils.JsonConvertor;
import com.elrinex.app.zlsdk.widget.AchievePhotoView;
import com.elrinex.app.zlsdk.widget.ChooseDateView;
import com.elrinex.app.zlsdk.widget.DatePickerDialog;
import com.elrinex.app.zlsdk.widget.LabelView;
import com.elrinex.app.zlsdk.widget.base.BaseEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyCoachCourseFragment extends AsyncFragment {
    @Bind(R.id.upload_apv)
    AchievePhotoView mUploadView;
    @Bind(R.id.course_name_lbv)
    LabelView mCourseNameView;
    @Bind(R.id.course_price_lbv)
    LabelView mCoursePriceView;
    @Bind(R.id.course_ex_price_lbv)
    LabelView mCourseExPriceView;
    @Bind(R.id.course_count_lbv)
    LabelView mCourseCountView;
    @Bind(R.id.start_date_tv)
    LabelView mStartDateTv;
    @Bind(R.id.end_date_tv)
    LabelView mEndDateTv;
    @Bind(R.id.specific_time_tv)
    LabelView mSpecificTimeTv;
    @Bind(R.id.course_class_address_lbv)
    LabelView mCourseClassAddressLbv;
    @Bind(R.id.introduce_et)
    BaseEditText mIntroduceView;
    @Bind(R.id.ok_tv)
    View mOkView;
    @Bind(R.id.to_tv)
    View mToView;
    /**
     * Argument key under which newInstance stores the course id and onCreate reads it back.
     */
    public static final String ARGS_PARAM1 = "param1";

    private long mParamId;//课程id

    public ModifyCoachCourseFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ModifyCoachCourseFragment.
     */
    public static ModifyCoachCourseFragment newInstance(long courseId) {
        ModifyCoachCourseFragment fragment = new ModifyCoachCourseFragment();
        Bundle args = new Bundle();
        args.putLong(ARGS_PARAM1, courseId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies a fetched course into the form, turning numeric values into text by string
     * concatenation. The picture URL is both shown and stored as the upload URL, so requestModify
     * resends the current picture when the user does not pick a new one.
     */
    private void attachData(CoachCourse domain) {
        //图片
        mUploadView.setImageURI(Uri.parse(domain.getPic()));
        mUploadView.setUploadUrl(domain.getPic());
        //课程名称
        mCourseNameView.setText(domain.getName());
        //价格
        mCoursePriceView.setText(domain.getPrice() + "");
        //原价
        mCourseExPriceView.setText(domain.getExpPrice() + "");
        //课时
        mCourseCountView.setText("" + domain.getClassCount());
        //结束日期
        if (!TextUtils.isEmpty(domain.getEndDate()) && domain.getEndDate().length() >= 10) {
            // The length guard keeps substring from failing on short values; anything past the
            // first 10 characters, such as a time part, is cut off.
            mEndDateTv.setText(domain.getEndDate().substring(0, 10));
        }
        //开始日期
        if (!TextUtils.isEmpty(domain.getStartDate()) && domain.getStartDate().length() >= 10) {
            // The end date row is shown only when the start date has at least 10 characters; a
            // shorter or empty start date is shown as received and the end date row is hidden with
            // GONE.
            mStartDateTv.setText(domain.getStartDate().substring(0, 10));
            mEndDateTv.setVisibility(View.VISIBLE);
        } else {
            mStartDateTv.setText(domain.getStartDate());
            mEndDateTv.setVisibility(View.GONE);
        }
        //具体时间
        mSpecificTimeTv.setText(domain.getDetailTime());
        //上课地点
        mCourseClassAddressLbv.setText(domain.getLocation());
        //介绍
        mIntroduceView.setText(domain.getDescription());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments mParamId stays 0, and 0 is what both requests then send as
            // lessonId.
            mParamId = args.getLong(ARGS_PARAM1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Reuses the course creation layout for this edit screen; the annotated fields stay null
        // until the bind call below runs.
        View view = inflater.inflate(R.layout.activity_create_coach_course,
                container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void init() {
        super.init();
        // The detail request goes out before the listeners are set; its reply fills the form
        // through onPostRequestSuccess and attachData.
        requestDetail();
        mOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBeforeModify()) {
                    requestModify();
                }
            }
        });
        // Both the start and end date pickers get DatePickerDialog.TYPE_FUTURE; only the start
        // picker also turns on the period-year display.
        ChooseDateView startDateContentView = (ChooseDateView) mStartDateTv.getContentView();
        startDateContentView.setType(DatePickerDialog.TYPE_FUTURE);
        startDateContentView.setShowPeriodYear(true);
        startDateContentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                // A start text of 8 or more characters shows the "to" label and the end date
                // field; a shorter one, e.g. 7 characters or an empty text, makes both INVISIBLE,
                // which keeps their space in the layout, unlike the GONE used in attachData.
                if (text.length() >= 8) {
                    mToView.setVisibility(View.VISIBLE);
                    mEndDateTv.setVisibility(View.VISIBLE);
                } else {
                    mToView.setVisibility(View.INVISIBLE);
                    mEndDateTv.setVisibility(View.INVISIBLE);
                }
            }
        });
        ChooseDateView endDateContentView = (ChooseDateView) mEndDateTv.getContentView();
        endDateContentView.setType(DatePickerDialog.TYPE_FUTURE);
    }

    private void requestDetail() {
        Map<String, String> params = new HashMap<>();
        //课程id
        params.put("lessonId", mParamId + "");
        request(R.string.action_get_coach_course_detail, getHttpParamWrapper(params));
    }

    private void requestModify() {
        Map<String, String> params = new HashMap<>();
        // Every form field is sent as its current text, empty ones included; the dates go back as
        // displayed, so a date trimmed to 10 characters in attachData is sent trimmed.
        params.put("lessonId", mParamId + "");
        //课程名称
        params.put("name", mCourseNameView.getText().toString());
        //图片
        params.put("pic", mUploadView.getUploadUrl());
        //课时数
        params.put("classCount", mCourseCountView.getText().toString());
        //价格
        params.put("price", mCoursePriceView.getText().toString());
        //原价
        params.put("expPrice", mCourseExPriceView.getText().toString());
        //课程描述
        params.put("description", mIntroduceView.getText().toString());
        //上课地点
        params.put("location", mCourseClassAddressLbv.getText().toString());
        //时间
        params.put("startDate", mStartDateTv.getText().toString());
        params.put("endDate", mEndDateTv.getText().toString());
        params.put("detailTime", mSpecificTimeTv.getText().toString());
        request(R.string.action_modify_coach_course, getHttpParamWrapper(params));
    }

    private boolean checkBeforeModify() {
        return true;
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        // Routes each successful reply by the action string id that was passed to request; replies
        // for any other id are ignored.
        switch (actionResourceId) {
            case R.string.action_get_coach_course_detail:
                postGetDetail(response);
                break;
            case R.string.action_modify_coach_course:
                postModify(response);
                break;
        }
    }

    private void postGetDetail(JSONObject response) throws JSONException {
        // The course object sits under the jlLesson key; optJSONObject yields null instead of
        // throwing when that key is absent.
        JSONObject dataJson = response.optJSONObject("jlLesson");
        CoachCourse domain = JsonConvertor.fromJson(dataJson, CoachCourse.class);
        attachData(domain);
    }

    private void postModify(JSONObject response) {
        Intent intent = new Intent(getContext(), CourseDetailActivity.class);
        // param1 carries the course id and param2 the coach identity value for the detail screen.
        intent.putExtra("param1", mParamId);
        intent.putExtra("param2", Identity.Coach.getValue());
        // FLAG_ACTIVITY_CLEAR_TOP reuses a CourseDetailActivity already in the task and closes the
        // activities above it, instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case AchievePhotoView.CODE_ACHIEVE_PHOTO:
                if (data != null) {
                    Uri uri = data.getParcelableExtra("uri");
                    String path = data.getStringExtra("path");
                    if (uri != null) {
                        // The photo result names the widget it was picked for. Only the course
                        // picture widget is handled, and a missing viewId defaults to 0, which
                        // falls to the no-op branch.
                        int viewId = data.getIntExtra("viewId", 0);
                        switch (viewId) {
                            case R.id.upload_apv:
                                mUploadView.upload(uri, path);
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            default:
                break;
        }
        // super runs after the local handling, so the base class still receives every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields through the generated ViewBinder, so any view access after this
        // point sees null.
        ButterKnife.unbind(this);
    }

    @Override
    protected boolean showLoading() {
        return true;
    }

}

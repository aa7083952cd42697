/*
 * Lets a club edit one of its existing courses: it fetches the course by id, fills the form,
 * checks the coach entries and sends the edited fields back. newInstance puts the course id into
 * the arguments, onCreate copies it into mParamId, and init sends the detail request and installs
 * the click and date listeners. Both requests go through the inherited request method keyed by a
 * string resource id, and onPostRequestSuccess routes each reply by that id to postGetDetail or
 * postModify. Chosen photos come back through onActivityResult and go to the matching upload view,
 * whose upload URL requestModify reads when saving.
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
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.entity.ClubCourse;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.utils.JsonConvertor;
import com.elrinex.app.zlsdk.utils.StringUtil;
import com.elrinex.app.zlsdk.widget.AchievePhotoView;
import com.elrinex.app.zlsdk.widget.ChooseDateView;
import com.elrinex.app.zlsdk.widget.DatePickerDialog;
import com.elrinex.app.zlsdk.widget.LabelView;
import com.elrinex.app.zlsdk.widget.base.BaseEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyClubCourseFragment extends AsyncFragment {
    /**
     * Arguments key under which newInstance stores the course id and onCreate reads it back.
     */
    public static final String ARGS_PARAM1 = "param1";

    /**
     * These fields are set by the ViewBinder in onCreateView and nulled in onDestroyView, so code
     * using them must run between the two.
     */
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
    @Bind(R.id.coach_image_apv1)
    AchievePhotoView mCoachImageView1;
    @Bind(R.id.coach_name_et1)
    EditText mCoachNameView1;
    @Bind(R.id.coach_user_name_et1)
    EditText mCoachUserNameView1;
    @Bind(R.id.coach_resume_et1)
    EditText mCoachResumeView1;
    @Bind(R.id.coach_image_apv2)
    AchievePhotoView mCoachImageView2;
    @Bind(R.id.coach_name_et2)
    EditText mCoachNameView2;
    @Bind(R.id.coach_user_name_et2)
    EditText mCoachUserNameView2;
    @Bind(R.id.coach_resume_et2)
    EditText mCoachResumeView2;
    @Bind(R.id.ok_tv)
    View mOkView;
    @Bind(R.id.to_tv)
    View mToView;

    /**
     * Id of the course being edited; sent as lessonId in both requests and handed to
     * CourseDetailActivity after a save. It stays 0 when the fragment has no arguments.
     */
    private long mParamId;

    public static ModifyClubCourseFragment newInstance(long courseId) {
        Bundle args = new Bundle();
        args.putLong(ARGS_PARAM1, courseId);
        ModifyClubCourseFragment fragment = new ModifyClubCourseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies a fetched course into the form. Numeric fields become text by appending an empty
     * string, and the main picture is shown and kept as the upload URL only when
     * StringUtil.isRealUrl accepts it.
     */
    private void attachData(ClubCourse data) {
        if (StringUtil.isRealUrl(data.getPic())) {
            mUploadView.setImageURI(Uri.parse(data.getPic()));
            mUploadView.setUploadUrl(data.getPic());
        }

        mCourseNameView.setText(data.getName());
        mCoursePriceView.setText(data.getPrice() + "");
        mCourseExPriceView.setText(data.getExpPrice() + "");
        mCourseCountView.setText(data.getClassCount() + "");

        // A date string of ten or more characters is cut to its first ten, so a 19-character value
        // keeps characters 0 to 9; a shorter or empty end date leaves the view's text as it was.
        if (!TextUtils.isEmpty(data.getEndDate()) && data.getEndDate().length() >= 10) {
            mEndDateTv.setText(data.getEndDate().substring(0, 10));
        }

        // The end date view's visibility follows the start date: a start date of ten or more
        // characters shows it, anything shorter, empty included, is written unchanged and hides it
        // with GONE.
        if (!TextUtils.isEmpty(data.getStartDate()) && data.getStartDate().length() >= 10) {
            mStartDateTv.setText(data.getStartDate().substring(0, 10));
            mEndDateTv.setVisibility(View.VISIBLE);
        } else {
            mStartDateTv.setText(data.getStartDate());
            mEndDateTv.setVisibility(View.GONE);
        }

        mSpecificTimeTv.setText(data.getDetailTime());
        mCourseClassAddressLbv.setText(data.getLocation());
        mIntroduceView.setText(data.getDescription());

        // A coach block is filled only when that coach has a name; its picture is then loaded and
        // kept as the upload URL without the isRealUrl test used for the main picture.
        if (!TextUtils.isEmpty(data.getJl1Name())) {
            mCoachImageView1.setImageURI(Uri.parse(data.getJl1Pic()));
            mCoachImageView1.setUploadUrl(data.getJl1Pic());
            mCoachNameView1.setText(data.getJl1Name());
            mCoachResumeView1.setText(data.getJl1Desc());
        }

        if (!TextUtils.isEmpty(data.getJl2Name())) {
            mCoachImageView2.setImageURI(Uri.parse(data.getJl2Pic()));
            mCoachImageView2.setUploadUrl(data.getJl2Pic());
            mCoachNameView2.setText(data.getJl2Name());
            mCoachResumeView2.setText(data.getJl2Desc());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getLong returns 0 when the key is absent, so mParamId is 0 either without arguments
            // or without the id.
            mParamId = getArguments().getLong(ARGS_PARAM1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_create_club_course, container, false);
        // Binding here fills every @Bind field from the inflated view; onDestroyView undoes it.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void init() {
        super.init();
        // The detail reply arrives in onPostRequestSuccess, which fills the form through
        // attachData.
        requestDetail();

        mOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving goes ahead only when the coach checks pass; on failure checkBeforeModify
                // has already shown its message.
                if (checkBeforeModify()) requestModify();
            }
        });
        // The start label's content view is cast to ChooseDateView, so the layout must give this
        // label a date chooser or the cast throws.
        ChooseDateView startTime = (ChooseDateView) mStartDateTv.getContentView();
        startTime.setType(DatePickerDialog.TYPE_FUTURE);
        startTime.setShowPeriodYear(true);
        startTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Text of eight or more characters counts as a chosen start date and reveals the
                // separator and end date; shorter text hides both with INVISIBLE, which keeps
                // their space, unlike the GONE used in attachData.
                if (str.length() >= 8) {
                    mToView.setVisibility(View.VISIBLE);
                    mEndDateTv.setVisibility(View.VISIBLE);
                } else {
                    mToView.setVisibility(View.INVISIBLE);
                    mEndDateTv.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The end chooser gets the same TYPE_FUTURE setting as the start chooser but not
        // setShowPeriodYear.
        ChooseDateView endTime = (ChooseDateView) mEndDateTv.getContentView();
        endTime.setType(DatePickerDialog.TYPE_FUTURE);
    }

    private void requestDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("lessonId", mParamId + "");
        // The lessonId is sent as decimal text, for example 42 becomes "42".
        request(R.string.action_get_club_course_detail, getHttpParamWrapper(params));
    }

    private void requestModify() {
        // Every form value is sent as text in one map, with hgId taken from the inherited
        // getUserId; dates are sent as shown in their views.
        Map<String, String> map = new HashMap<>();

        map.put("lessonId", mParamId + "");
        map.put("hgId", getUserId() + "");
        map.put("name", mCourseNameView.getText().toString());
        map.put("pic", mUploadView.getUploadUrl());
        map.put("classCount", mCourseCountView.getText().toString());
        map.put("price", mCoursePriceView.getText().toString());
        map.put("expPrice", mCourseExPriceView.getText().toString());
        map.put("description", mIntroduceView.getText().toString());
        map.put("location", mCourseClassAddressLbv.getText().toString());
        map.put("startDate", mStartDateTv.getText().toString());
        map.put("endDate", mEndDateTv.getText().toString());
        map.put("detailTime", mSpecificTimeTv.getText().toString());

        String jl1Pic = mCoachImageView1.getUploadUrl();
        // A coach picture that isRealUrl rejects is sent as an empty string, so the jl1Pic and
        // jl2Pic keys are present in every modify request.
        if (StringUtil.isRealUrl(jl1Pic))
            map.put("jl1Pic", jl1Pic);
        else
            map.put("jl1Pic", "");
        map.put("jl1Name", mCoachNameView1.getText().toString());
        map.put("jl1username", mCoachUserNameView1.getText().toString());
        map.put("jl1Desc", mCoachResumeView1.getText().toString());

        String jl2Pic = mCoachImageView2.getUploadUrl();
        if (StringUtil.isRealUrl(jl2Pic))
            map.put("jl2Pic", jl2Pic);
        else
            map.put("jl2Pic", "");
        map.put("jl2Name", mCoachNameView2.getText().toString());
        map.put("jl2username", mCoachUserNameView2.getText().toString());
        map.put("jl2Desc", mCoachResumeView2.getText().toString());

        request(R.string.action_modify_club_course, getHttpParamWrapper(map));
    }

    /**
     * Each coach needs both an uploaded picture and a name, or neither: a name without a picture
     * reports the avatar message, a picture without a name reports the name message. Coach 1 is
     * checked first and the first failure ends the check.
     */
    private boolean checkBeforeModify() {
        String imageUrl1 = mCoachImageView1.getUploadUrl();
        if (TextUtils.isEmpty(imageUrl1)) {
            if (!TextUtils.isEmpty(mCoachNameView1.getText())) {
                printErrorInfo(getString(R.string.please_input_coach_avatar));
                return false;
            }
        } else {
            if (TextUtils.isEmpty(mCoachNameView1.getText())) {
                printErrorInfo(getString(R.string.please_input_coach_name));
                return false;
            }
        }

        String imageUrl2 = mCoachImageView2.getUploadUrl();
        if (TextUtils.isEmpty(imageUrl2)) {
            if (!TextUtils.isEmpty(mCoachNameView2.getText())) {
                printErrorInfo(getString(R.string.please_input_coach_avatar));
                return false;
            }
        } else {
            if (TextUtils.isEmpty(mCoachNameView2.getText())) {
                printErrorInfo(getString(R.string.please_input_coach_name));
                return false;
            }
        }

        return true;
    }

    @Override
    public void onPostRequestSuccess(int resId, JSONObject responseData) throws JSONException {
        // Replies for any other action id fall through the switch and are ignored.
        switch (resId) {
            case R.string.action_get_club_course_detail:
                postGetDetail(responseData);
                break;
            case R.string.action_modify_club_course:
                postModify(responseData);
                break;
        }
    }

    private void postGetDetail(JSONObject responseData) throws JSONException {
        // The course sits under "hgLesson"; optJSONObject gives null when that key is missing or
        // is not an object, and that value goes on to JsonConvertor.
        JSONObject data = responseData.optJSONObject("hgLesson");
        ClubCourse course = JsonConvertor.fromJson(data, ClubCourse.class);
        attachData(course);
    }

    private void postModify(JSONObject responseData) {
        // The reply body is not read; after a save the course's detail screen is opened with the
        // club identity, and FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of it to the top
        // of the task and closes the activities above it instead of stacking another one.
        Intent intent = new Intent(getContext(), CourseDetailActivity.class);
        intent.putExtra("param1", mParamId);
        intent.putExtra("param2", Identity.Club.getValue());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // result of choosing a photo for one of the upload views
            case AchievePhotoView.CODE_ACHIEVE_PHOTO:
                // resultCode is not checked: a reply counts whenever it carries a uri, and viewId
                // names which of the three upload views started the pick, with 0 or any other id
                // ignored.
                if (null != data) {
                    Uri uri = data.getParcelableExtra("uri");
                    String path = data.getStringExtra("path");
                    if (null != uri) {
                        int viewId = data.getIntExtra("viewId", 0);
                        switch (viewId) {
                            case R.id.upload_apv:
                                mUploadView.upload(uri, path);
                                break;
                            case R.id.coach_image_apv1:
                                mCoachImageView1.upload(uri, path);
                                break;
                            case R.id.coach_image_apv2:
                                mCoachImageView2.upload(uri, path);
                                break;
                        }

                    }
                }
                break;
        }
        // The base class sees every result after this fragment's own handling, whatever the
        // request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding after super.onDestroyView nulls the bound fields, so any later reply that
        // reaches attachData would find them null.
        ButterKnife.unbind(this);
    }

    @Override
    protected boolean showLoading() {
        return true;
    }
}

/*
 * A form screen for creating a club course, including up to two coaches, sent to the server as one
 * request. onCreate inflates the layout and binds the view fields. init wires the OK button, the
 * cover upload callback and the two date pickers. Picked photos come back through
 * onActivityResult, which routes each one by its viewId extra to one of three photo views to
 * upload. requestSave later reads their upload URLs. When the create request succeeds,
 * CourseListActivity is opened.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elrinex.app.taiji.R;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;
import com.elrinex.app.zlsdk.widget.AchievePhotoView;
import com.elrinex.app.zlsdk.widget.ChooseDateView;
import com.elrinex.app.zlsdk.widget.LabelView;
import com.elrinex.app.zlsdk.widget.OnUploadCallback;
import com.elrinex.app.zlsdk.widget.base.BaseEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnUploadCallback so the cover photo view can show and hide the progress bar around
 * its upload.
 */
public class CreateClubCourseActivity extends AsyncActivity implements OnUploadCallback {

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

    /**
     * mOkView starts the save when tapped. mToView is the separator before the end date and is
     * shown or hidden together with mEndDateTv.
     */
    @Bind(R.id.ok_tv)
    View mOkView;
    @Bind(R.id.to_tv)
    View mToView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_club_course);
        // Must come after setContentView, because the views are looked up in the layout that call
        // inflates.
        ButterKnife.bind(this);
    }

    @Override
    protected void init() {
        super.init();
        setupActionBar();
        // A tap sends a request only when checkBeforeSave passes. That method returns true
        // unconditionally, so each tap sends one create request.
        mOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkBeforeSave()) {
                    requestSave();
                }
            }
        });
        // Only the cover view gets this activity as its upload callback. Uploads from the two
        // coach photo views do not show or hide the progress bar from here.
        mUploadView.setOnUploadCallback(this);
        ChooseDateView startDateContentView = (ChooseDateView) mStartDateTv.getContentView();
        startDateContentView.setType(1);
        // Only the start date picker enables the period-year display; the end date picker gets
        // just the type setting.
        startDateContentView.setShowPeriodYear(true);
        startDateContentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                // Shows the end date row only once the start text is at least 8 characters long.
                // For example, 7 characters keeps both views hidden, and deleting back below 8
                // hides them again. INVISIBLE keeps their layout space, so the row does not shift.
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
        endDateContentView.setType(1);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Without a support action bar, the method returns and none of the styling or the title
        // below is applied.
        if (actionBar == null) {
            return;
        }
        // Elevation is set only on Lollipop and later, which removes the bar's shadow there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0f);
        }
        // Disable the default and enable the custom
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.actionBackground));
        actionBar.setCustomView(R.layout.actionbar_title_only);
        // The cast assumes the root of actionbar_title_only is a TextView; any other root makes it
        // fail.
        TextView titleView = (TextView) actionBar.getCustomView();
        titleView.setText(getString(R.string.publish_course));
    }

    private boolean checkBeforeSave() {
        return true;
    }

    private void requestSave() {
        Map<String, String> params = new HashMap<>();
        // Appending an empty string turns the stored user id into its string form for the
        // parameter map.
        params.put("hgId", getStoredUserId() + "");
        params.put("name", mCourseNameView.getText().toString());
        params.put("pic", mUploadView.getUploadUrl());
        params.put("classCount", mCourseCountView.getText().toString());
        params.put("price", mCoursePriceView.getText().toString());
        params.put("expPrice", mCourseExPriceView.getText().toString());
        params.put("description", mIntroduceView.getText().toString());
        params.put("location", mCourseClassAddressLbv.getText().toString());
        params.put("startDate", mStartDateTv.getText().toString());
        params.put("endDate", mEndDateTv.getText().toString());
        params.put("detailTime", mSpecificTimeTv.getText().toString());

        // A coach's four fields are sent only when that coach's username is non-empty. For
        // example, a coach with a name and a photo but a blank username adds no jl1 keys at all.
        if (!TextUtils.isEmpty(mCoachUserNameView1.getText())) {
            params.put("jl1Pic", mCoachImageView1.getUploadUrl());
            params.put("jl1Name", mCoachNameView1.getText().toString());
            params.put("jl1username", mCoachUserNameView1.getText().toString());
            params.put("jl1Desc", mCoachResumeView1.getText().toString());
        }
        if (!TextUtils.isEmpty(mCoachUserNameView2.getText())) {
            params.put("jl2Pic", mCoachImageView2.getUploadUrl());
            params.put("jl2Name", mCoachNameView2.getText().toString());
            params.put("jl2username", mCoachUserNameView2.getText().toString());
            params.put("jl2Desc", mCoachResumeView2.getText().toString());
        }
        // The string resource id doubles as the action key. onPostRequestSuccess switches on the
        // same id to recognise this response.
        request(R.string.action_create_club_course, getHttpParamWrapper(params));
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject result) throws JSONException {
        // Only the create-course action is handled; results for any other action id fall through
        // with no effect.
        switch (actionResourceId) {
            case R.string.action_create_club_course:
                postSaveInfo(result);
                return;
        }
    }

    private void postSaveInfo(JSONObject json) {
        // Opens the course list with the user id as a string in param1, true in param2 and the
        // user type in param3. FLAG_ACTIVITY_CLEAR_TOP reuses a CourseListActivity already in the
        // task and closes the activities above it instead of stacking a new copy.
        Intent i = new Intent(this, CourseListActivity.class);
        i.putExtra("param1", getStoredUserId() + "");
        i.putExtra("param2", true);
        i.putExtra("param3", getUserType());
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any returned intent with a non-null uri starts an upload.
        // A missing viewId reads as 0, which matches no case, so nothing is uploaded. super runs
        // for every request code, including this one.
        switch (requestCode) {
            case AchievePhotoView.CODE_ACHIEVE_PHOTO:
                if (data != null) {
                    Uri uri = data.getParcelableExtra("uri");
                    String path = data.getStringExtra("path");
                    if (uri != null) {
                        int vId = data.getIntExtra("viewId", 0);
                        switch (vId) {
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
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unbinding clears the view fields before super.onDestroy runs, so nothing after this
        // point may use them.
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    public void onPreUpload() {
        showProgressBar();
    }

    @Override
    public void onPostUpload() {
        hideProgressBar();
    }

    @Override
    protected boolean showLoading() {
        return true;
    }
}

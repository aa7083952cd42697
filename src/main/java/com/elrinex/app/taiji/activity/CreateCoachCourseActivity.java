/*
 * Lets a coach fill in a course form, upload a picture and submit it, then opens the course list
 * on success. onCreate inflates the layout and binds the fields through the generated ViewBinder,
 * and init relies on those fields to attach listeners. Tapping the ok view leads to
 * checkBeforeSave, then requestSave, which sends action_create_coach_course. The reply comes back
 * through onPostRequestSuccess to postSaveInfo. A picked photo returns in onActivityResult and is
 * handed to mUploadView. mUploadView reports its upload start and end through onPreUpload and
 * onPostUpload, which show and hide the progress bar.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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

public class CreateCoachCourseActivity extends AsyncActivity implements OnUploadCallback {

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
    /**
     * mStartDateTv and mEndDateTv are LabelViews whose content view is a ChooseDateView; init
     * casts and configures them.
     */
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
    /**
     * mOkView starts the save, and mToView is the separator between the two dates, which is only
     * visible once a start date is entered.
     */
    @Bind(R.id.ok_tv)
    View mOkView;
    @Bind(R.id.to_tv)
    View mToView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_coach_course);
        // Binding must follow setContentView, because the view lookups need the inflated layout.
        ButterKnife.bind(this);
    }

    @Override
    protected void init() {
        super.init();
        setupActionBar();

        mOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkBeforeSave returns true in every case, so each tap sends requestSave.
                if (checkBeforeSave()) {
                    requestSave();
                }
            }
        });
        mUploadView.setOnUploadCallback(this);
        ChooseDateView startDateView = (ChooseDateView) mStartDateTv.getContentView();
        startDateView.setType(1);
        startDateView.setShowPeriodYear(true);
        startDateView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Once the start date text has eight or more characters, the separator and the
                // end-date field appear. Shorter text, including empty, makes them INVISIBLE
                // rather than GONE, so the row keeps its layout space.
                if (text.length() >= 8) {
                    mToView.setVisibility(View.VISIBLE);
                    mEndDateTv.setVisibility(View.VISIBLE);
                } else {
                    mToView.setVisibility(View.INVISIBLE);
                    mEndDateTv.setVisibility(View.INVISIBLE);
                }
            }
        });
        // The end-date picker gets the same type as the start picker but not the period-year
        // display.
        ChooseDateView endDateView = (ChooseDateView) mEndDateTv.getContentView();
        endDateView.setType(1);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
            // Combines the up arrow with a custom view, and the custom view takes the place of the
            // standard title.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.actionBackground));
            actionBar.setCustomView(R.layout.actionbar_title_only);
            // The cast requires the root of actionbar_title_only to be a TextView.
            TextView titleView = (TextView) actionBar.getCustomView();
            titleView.setText(getString(R.string.publish_course));
        }
    }

    private boolean checkBeforeSave() {
        return true;
    }

    private void requestSave() {
        // Every value is sent as a string, taken as it currently reads in its view, so blank
        // fields go as empty strings. For example, a stored user id of 42 becomes "42" under jlId.
        Map<String, String> param = new HashMap<>();
        param.put("jlId", "" + getStoredUserId());
        param.put("name", mCourseNameView.getText().toString());
        param.put("pic", mUploadView.getUploadUrl());
        param.put("classCount", mCourseCountView.getText().toString());
        param.put("price", mCoursePriceView.getText().toString());
        param.put("expPrice", mCourseExPriceView.getText().toString());
        param.put("description", mIntroduceView.getText().toString());
        param.put("location", mCourseClassAddressLbv.getText().toString());
        param.put("startDate", mStartDateTv.getText().toString());
        param.put("endDate", mEndDateTv.getText().toString());
        param.put("detailTime", mSpecificTimeTv.getText().toString());
        // The request is keyed by the action string resource, and that same id is what
        // onPostRequestSuccess switches on.
        request(R.string.action_create_coach_course, getHttpParamWrapper(param));
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        // Only the create-course action is handled; responses for any other id are ignored here.
        switch (actionResourceId) {
            case R.string.action_create_coach_course:
                postSaveInfo(response);
                break;
        }
    }

    /**
     * The response body is not read. The course list is opened for the current user with param2
     * true and the user's type. FLAG_ACTIVITY_CLEAR_TOP reuses an existing CourseListActivity in
     * the task and closes the activities above it, including this one.
     */
    private void postSaveInfo(JSONObject response) {
        Intent intent = new Intent(this, CourseListActivity.class);
        intent.putExtra("param1", "" + getStoredUserId());
        intent.putExtra("param2", true);
        intent.putExtra("param3", getUserType());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Only CODE_ACHIEVE_PHOTO is handled, and the result must carry a "uri" extra. Its
            // "viewId" picks the target view; a missing viewId defaults to 0 and matches no case.
            case AchievePhotoView.CODE_ACHIEVE_PHOTO:
                if (data != null) {
                    Uri fileUrl = data.getParcelableExtra("uri");
                    // path may be null; it is passed along with the uri unchanged.
                    String path = data.getStringExtra("path");

                    if (fileUrl != null) {
                        int viewId = data.getIntExtra("viewId", 0);

                        switch (viewId) {
                            case R.id.upload_apv:
                                mUploadView.upload(fileUrl, path);
                                break;
                        }
                    }
                }
                break;
        }

        // super runs for every request code, so results this switch ignores still reach the base
        // class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unbinding before super.onDestroy nulls the bound view fields while the activity is still
        // valid.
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

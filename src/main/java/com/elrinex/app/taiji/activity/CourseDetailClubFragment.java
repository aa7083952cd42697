/*
 * Shows the details of one club course, identified by a lesson id passed in the fragment
 * arguments. init sends the course-detail request, and onPostRequestSuccess routes each response
 * by its action id. The course response fills the course views, sets mClubId, and only then
 * triggers the club-info request and the child fragments, so anything that reads mClubId depends
 * on that response arriving first. When the current user's id matches the course's club id, the
 * owner controls appear: modify, delete after confirmation, and the enrolled-student count. Other
 * users see the enrolled amount, and the apply and enroll buttons lead to ordering or to login.
 */
package com.elrinex.app.taiji.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.entity.Club;
import com.elrinex.app.taiji.entity.ClubCourse;
import com.elrinex.app.taiji.interfaces.OnSetActionBarCallBack;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.utils.JsonConvertor;
import com.elrinex.app.zlsdk.utils.StringUtil;
import com.elrinex.app.zlsdk.widget.LabelView;
import com.elrinex.app.zlsdk.widget.base.BaseTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zhou.widget.RichText;

public class CourseDetailClubFragment extends AsyncFragment {

    /**
     * Argument key holding the lesson id read back in onCreate.
     */
    public static final String ARG_PARAM1 = "param1";

    @Bind(R.id.picture_iv)
    SimpleDraweeView mHeadPicView;

    @Bind(R.id.course_name_tv)
    BaseTextView mCourseNameView;

    @Bind(R.id.price_tv)
    BaseTextView mPriceView;

    @Bind(R.id.course_amount_tv)
    BaseTextView mCourseAmountView;

    @Bind(R.id.club_image_iv)
    SimpleDraweeView mClubImageView;

    @Bind(R.id.title_tv)
    BaseTextView mClubTitleView;

    @Bind(R.id.content_tv)
    RichText mClubIntroduceView;

    @Bind(R.id.coach_ly)
    LinearLayout mCoachLayout;

    @Bind(R.id.course_count_lbv)
    LabelView mCourseCountView;

    @Bind(R.id.start_time_lbv)
    LabelView mStartTimeView;

    @Bind(R.id.specific_time_lbv)
    LabelView mSpecificTimeView;

    @Bind(R.id.course_class_address_lbv)
    LabelView mCourseClassAddressView;

    @Bind(R.id.introduce_tv)
    RichText mIntroduceView;

    @Bind(R.id.operation_ly)
    LinearLayout mOperationView;

    @Bind(R.id.modify_course_tv)
    TextView mToModifyView;

    @Bind(R.id.delete_course_tv)
    TextView mToDeleteView;

    @Bind(R.id.see_enroll_student_count_tv)
    TextView mToEnrollView;

    @Bind(R.id.apply_tv)
    TextView mApplyView;

    @Bind(R.id.button_ly)
    View mButtonLayout;

    @Bind(R.id.course_area_ly)
    View mCourseAreaLayout;

    /**
     * Club id, taken from the course's hgId in attachData; it stays 0 until the course detail has
     * been handled.
     */
    private long mClubId;
    /**
     * Lesson id from the arguments; sent as lessonId for detail and delete, and passed to the
     * enroll-list and order screens.
     */
    private long mParamId;

    public static CourseDetailClubFragment newInstance(long paramId) {
        // Keeping the id in the arguments bundle lets Android restore it when it re-creates the
        // fragment.
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, paramId);
        CourseDetailClubFragment fragment = new CourseDetailClubFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mParamId keeps its default 0 and the detail request is sent for lesson
        // 0.
        if (getArguments() != null) {
            mParamId = getArguments().getLong(ARG_PARAM1);
        }
        Log.i(TAG, mParamId + "  a");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_detail_club, container, false);
        // Fields are bound only after inflation and are released again in onDestroyView.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void init() {
        super.init();
        // The listener below reads mClubId when clicked, not now, so it sends whatever value the
        // course response has set by then.
        requestDetail();
        mToEnrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), EnrollListActivity.class);
                i.putExtra("param1", mParamId);
                i.putExtra("param2", Identity.Club.getValue());
                i.putExtra("param3", mClubId);
                startActivity(i);
            }
        });
        mButtonLayout.setVisibility(View.VISIBLE);
    }


    private void requestDetail() {
        Map<String, String> params = new HashMap<String, String>();
        // Ids are sent as decimal strings via concatenation, e.g. 42 becomes "42".
        params.put("lessonId", mParamId + "");
        // The reply arrives in the action_get_club_course_detail case of onPostRequestSuccess.
        request(R.string.action_get_club_course_detail, getHttpParamWrapper(params));
    }

    /**
     * Called only from attachData, after mClubId has been set from the course.
     */
    private void requestClubDetail() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("clubId", mClubId + "");
        request(R.string.action_get_club_info, getHttpParamWrapper(params));
    }

    /**
     * 确保删除
     */
    private void attemptDeleteCourse() {
        // The course is deleted only from the positive button; cancel just dismisses the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.delete_course))
                .setMessage(getString(R.string.are_you_sure_to_delete))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {//添加确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                        requestDeleteCourse();
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    private void requestDeleteCourse() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lessonId", mParamId + "");
        request(R.string.action_delete_club_course, getHttpParamWrapper(params));
    }


    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        // Action ids not listed here are ignored.
        switch (actionResourceId) {
            case R.string.action_get_club_course_detail:
                postGetDetail(response);
                break;
            case R.string.action_get_club_info:
                postGetClubDetail(response);
                break;
            case R.string.action_delete_club_course:
                postDeleteCourse(response);
                break;
        }
    }

    private void postGetDetail(JSONObject response) throws JSONException {
        // The course object sits under the "hgLesson" key of the response.
        JSONObject dataJson = response.optJSONObject("hgLesson");
        ClubCourse domain = JsonConvertor.fromJson(dataJson, ClubCourse.class);
        attachData(domain);
    }

    private void postGetClubDetail(JSONObject response) throws JSONException {
        // getJSONObject throws JSONException when "userhg" is missing, and that propagates out of
        // onPostRequestSuccess.
        JSONObject dataJson = response.getJSONObject("userhg");
        Club domain = Club.fromJson(dataJson);
        if (domain != null) {
            mClubImageView.setImageURI(Uri.parse(domain.getImage()));
            mClubTitleView.setText(domain.getName());
            mClubIntroduceView.setRichText(domain.getIntroduce());
        }

    }

    private void postDeleteCourse(JSONObject response) {
        // The delete response body is not read; the list screen gets the user id as a string,
        // false, and the club identity value.
        Intent i = new Intent(getContext(), CourseListActivity.class);
        i.putExtra("param1", getUserId() + "");
        i.putExtra("param2", false);
        i.putExtra("param3", Identity.Club.getValue());
        startActivity(i);
    }


    private void attachData(final ClubCourse domain) {
        // Must come before requestClubDetail, which reads mClubId to build its request.
        mClubId = domain.getHgId();
        requestClubDetail();

        // The title is set only when the host activity implements the callback; other hosts keep
        // their own title.
        if (getActivity() instanceof OnSetActionBarCallBack) {
            OnSetActionBarCallBack ac = (OnSetActionBarCallBack) getActivity();
            ac.setActionBarTitle(domain.getName());
        }

        // The viewer counts as owner when their user id equals the course's club id.
        if (getUserId() == domain.getHgId()) {
            mOperationView.setVisibility(View.VISIBLE);
            mToEnrollView.setVisibility(View.VISIBLE);
            // Every "?" in the template is replaced with the count, e.g. a count of 12 turns "?
            // students" into "12 students".
            mToEnrollView.setText(getString(R.string.what_see_enroll_student_count).replace("?", domain.getStudentCount() + ""));

            mToModifyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), ModifyCourseActivity.class);
                    i.putExtra("param1", domain.getId());
                    i.putExtra("param2", Identity.Club.getValue());
                    // CLEAR_TOP removes activities above an existing ModifyCourseActivity instead
                    // of stacking a new one on them.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            });
            mToDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attemptDeleteCourse();
                }
            });

        } else {
            // The amount line is made visible only in this non-owner branch, though its text is
            // set for everyone below.
            mCourseAmountView.setVisibility(View.VISIBLE);

        }

        // The header image is loaded only when the pic value passes isRealUrl; otherwise the
        // layout's default image stays.
        if (StringUtil.isRealUrl(domain.getPic())) {
            mHeadPicView.setImageURI(Uri.parse(domain.getPic()));
        }
        mCourseNameView.setText(domain.getName());
        // The formatted price gets a yen sign prefix.
        mPriceView.setText("￥" + StringUtil.formatAmount(domain.getPrice()));
        mCourseAmountView.setText(getString(R.string.enroll_course_amount).replace("?", domain.getStudentCount() + ""));


        String coachName1 = domain.getJl1Name();
        String coachName2 = domain.getJl2Name();

        // The whole coach section is hidden only when both coach names are empty.
        if (TextUtils.isEmpty(coachName1) && TextUtils.isEmpty(coachName2)) {
            mCourseAreaLayout.setVisibility(View.GONE);
        } else {
            mCourseAreaLayout.setVisibility(View.VISIBLE);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            if (!TextUtils.isEmpty(coachName1)) {
                // Each named coach gets its own card, inflated without a parent and appended to
                // mCoachLayout, coach 1 before coach 2.
                LinearLayout coachLayout1 = (LinearLayout) inflater.inflate(R.layout.item_course_detail_coach, null);
                ImageView coachImageView = (ImageView) coachLayout1.findViewById(R.id.coach_image_iv);
                TextView coachNameView = (TextView) coachLayout1.findViewById(R.id.coach_name_tv);
                TextView coachContentView = (TextView) coachLayout1.findViewById(R.id.coach_content_tv);
                coachImageView.setImageURI(Uri.parse(domain.getJl1Pic()));
                coachNameView.setText(domain.getJl1Name());
                coachContentView.setText(domain.getJl1Desc());
                mCoachLayout.addView(coachLayout1);
            }
            if (!TextUtils.isEmpty(coachName2)) {
                LinearLayout coachLayout = (LinearLayout) inflater.inflate(R.layout.item_course_detail_coach, null);
                ImageView coachImageView = (ImageView) coachLayout.findViewById(R.id.coach_image_iv);
                TextView coachNameView = (TextView) coachLayout.findViewById(R.id.coach_name_tv);
                TextView coachContentView = (TextView) coachLayout.findViewById(R.id.coach_content_tv);
                coachImageView.setImageURI(Uri.parse(domain.getJl2Pic()));
                coachNameView.setText(domain.getJl2Name());
                coachContentView.setText(domain.getJl2Desc());
                mCoachLayout.addView(coachLayout);
            }
        }


        mCourseCountView.setText(domain.getClassCount() + "");
        String timeStr = "";
        // Both empty gives the "not determined" text. When both have at least 10 characters, only
        // the first 10 of each are kept, e.g. a 19-character date-time keeps its 10-character date
        // part. Otherwise the start value is shown as is, or the end value when only that is set.
        if (TextUtils.isEmpty(domain.getStartDate()) && TextUtils.isEmpty(domain.getEndDate())) {
            timeStr += getString(R.string.time_no_determine);
        } else if (domain.getStartDate() != null && domain.getEndDate() != null
                && domain.getStartDate().length() >= 10 && domain.getEndDate().length() >= 10) {
            // Every non-empty case starts with two spaces before the dates.
            timeStr += "  " + domain.getStartDate().substring(0, 10) + " - " + domain.getEndDate().substring(0, 10);
        } else {
            timeStr += "  " + (domain.getStartDate() != null ? domain.getStartDate() : domain.getEndDate());
        }
        mStartTimeView.setText(timeStr);

        mSpecificTimeView.setText(domain.getDetailTime());

        mCourseClassAddressView.setText(domain.getLocation());

        mIntroduceView.setText(domain.getDescription());

        // Posting to the handler runs the child-fragment transaction on a later pass of the
        // message loop rather than inside this callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // replace swaps whatever fragment already sits in course_ly and share_ly, so a
                // repeated call does not stack duplicates.
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.course_ly, CourseInClubFragment.newInstance(mClubId + "", mParamId))
                        .replace(R.id.share_ly, ShareBlockFragment.newInstance(ShareBlockFragment.TYPE_CLUB_COURSE_DETAIL, mParamId + ""))
                        .commit();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound view fields so the fragment holds no views after its view is
        // destroyed.
        ButterKnife.unbind(this);
    }


    @OnClick({R.id.apply_tv,
            R.id.enroll_tv})
    public void onClick(View view) {
        // Both buttons open MakeOrderActivity for this lesson, differing only in product category;
        // without login they open LoginActivity instead.
        switch (view.getId()) {
            case R.id.apply_tv:
                if (hasLogin()) {
                    Intent i = new Intent(getContext(), MakeOrderActivity.class);
                    i.putExtra("param1", mParamId);
                    i.putExtra("param2", MakeOrderActivity.ProductCategory.CourseClubEO);
                    startActivity(i);
                } else {
                    Intent i = new Intent(getContext(), LoginActivity.class);
                    startActivity(i);
                }
                break;
            case R.id.enroll_tv:
                if (hasLogin()) {
                    Intent i = new Intent(getContext(), MakeOrderActivity.class);
                    i.putExtra("param1", mParamId);
                    i.putExtra("param2", MakeOrderActivity.ProductCategory.BuyClubCourse);
                    startActivity(i);
                } else {
                    Intent i = new Intent(getContext(), LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK starts login in a fresh task, clearing the
                    // activities already in that task.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
                break;
        }
    }


}

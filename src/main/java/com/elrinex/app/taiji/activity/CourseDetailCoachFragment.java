/*
 * Shows the details of one coach course whose id comes in through the newInstance arguments.
 * init() asks the server for the details, and onPostRequestSuccess routes each reply by its action
 * string id, either to postGetDetail, which fills the views and keeps the parsed CoachCourse in
 * mQueryObj, or to postDeleteCourse. When the logged-in user's id equals the course's coach id,
 * the modify, delete and enrolled-students controls are enabled, and delete first asks for
 * confirmation. Otherwise the enrolled amount is shown. The apply and enroll buttons open the
 * order screen when logged in and the login screen when not.
 */
package com.elrinex.app.taiji.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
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
import com.elrinex.app.taiji.entity.CoachCourse;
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CourseDetailCoachFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CourseDetailCoachFragment extends AsyncFragment {
    /**
     * Key of the course id in the fragment arguments, read into mParamId in onCreate.
     */
    public static final String ARG_PARAM1 = "param1";//教练课程ID

    /**
     * Fields are package-visible, not private, because the generated binder assigns them directly.
     */
    @Bind(R.id.picture_iv)
    SimpleDraweeView mHeadPicView;

    @Bind(R.id.course_name_tv)
    BaseTextView mCourseNameView;

    @Bind(R.id.price_tv)
    BaseTextView mPriceView;

    @Bind(R.id.course_amount_tv)
    BaseTextView mCourseAmountView;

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


    /**
     * Last course parsed from the detail reply; stays null until that reply arrives, and the
     * enroll-list click reads its coach id.
     */
    private CoachCourse mQueryObj;
    /**
     * Course id sent with every request and intent here; stays 0 when the fragment has no
     * arguments.
     */
    private long mParamId;


    public CourseDetailCoachFragment() {
        // Required empty public constructor
    }

    /**
     * The id goes into the arguments Bundle rather than a field, so it is still there when the
     * system re-creates the fragment and onCreate reads it back.
     */
    public static CourseDetailCoachFragment newInstance(long id) {
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, id);
        CourseDetailCoachFragment fragment = new CourseDetailCoachFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mParamId = args.getLong(ARG_PARAM1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_detail_coach, container, false);
        // Runs the generated binder, so the @Bind fields stay null until this call returns.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void init() {
        super.init();
        // The request is asynchronous; its reply comes back through onPostRequestSuccess with the
        // same action id.
        requestDetail();
        mToEnrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), EnrollListActivity.class);
                i.putExtra("param1", mParamId);
                i.putExtra("param2", Identity.Coach.getValue());
                // The coach id comes from mQueryObj, which postGetDetail sets in the same call
                // that fills the views.
                i.putExtra("param3", mQueryObj.getJlId());
                startActivity(i);
            }
        });
        mButtonLayout.setVisibility(View.VISIBLE);
    }

    private void requestDetail() {
        Map<String, String> params = new HashMap<>();
        // The long id is sent as its decimal text; for example 42 becomes "42".
        params.put("lessonId", "" + mParamId);
        request(R.string.action_get_coach_course_detail, getHttpParamWrapper(params));
    }

    private void attemptDeleteCourse() {
        // Only the positive button sends the delete request; the negative one just closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.delete_course))
                .setMessage(getString(R.string.are_you_sure_to_delete))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestDeleteCourse();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private void requestDeleteCourse() {
        Map<String, String> params = new HashMap<>();
        params.put("lessonId", "" + mParamId);
        request(R.string.action_delete_coach_course, getHttpParamWrapper(params));
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        // Any other action id is ignored.
        switch (actionResourceId) {
            case R.string.action_get_coach_course_detail:
                postGetDetail(response);
                break;
            case R.string.action_delete_coach_course:
                postDeleteCourse(response);
                break;
        }
    }

    private void postGetDetail(JSONObject response) throws JSONException {
        // optJSONObject yields null when "jlLesson" is missing or is not an object, instead of
        // throwing.
        JSONObject dataJson = response.optJSONObject("jlLesson");
        CoachCourse domain = JsonConvertor.fromJson(dataJson, CoachCourse.class);
        attachData(domain);
        mQueryObj = domain;
    }

    /**
     * The reply body is not read; a successful delete simply opens the current user's course list
     * with the coach identity.
     */
    private void postDeleteCourse(JSONObject response) {
        Intent i = new Intent(getContext(), CourseListActivity.class);
        i.putExtra("param1", "" + getUserId());
        i.putExtra("param2", false);
        i.putExtra("param3", Identity.Coach.getValue());
        startActivity(i);
    }

    private void attachData(final CoachCourse domain) {
        // The title is only set when the host activity implements the action bar callback; other
        // hosts keep their own title.
        if (getActivity() instanceof OnSetActionBarCallBack) {
            OnSetActionBarCallBack ac = (OnSetActionBarCallBack) getActivity();
            ac.setActionBarTitle(domain.getName());
        }
        // getJlId is a boxed Long, unboxed for the compare; for example user 15 and coach id 15
        // get the owner controls, while any other user gets the enrolled amount.
        if (getUserId() == domain.getJlId().longValue()) {
            mOperationView.setVisibility(View.VISIBLE);
            mToEnrollView.setVisibility(View.VISIBLE);
            // String.replace swaps every "?" in the template for the count; for example a count of
            // 8 replaces each "?" with "8".
            mToEnrollView.setText(getString(R.string.what_see_enroll_student_count).replace("?", "" + domain.getStudentCount()));
            mToModifyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), ModifyCourseActivity.class);
                    i.putExtra("param1", domain.getId());
                    i.putExtra("param2", Identity.Coach.getValue());
                    // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
                    // ModifyCourseActivity in the task instead of stacking a second one.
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
            mCourseAmountView.setVisibility(View.VISIBLE);
        }
        // The picture is only loaded when the link passes isRealUrl; otherwise the view keeps
        // whatever the layout gives it.
        if (StringUtil.isRealUrl(domain.getPic())) {
            mHeadPicView.setImageURI(Uri.parse(domain.getPic()));
        }
        mCourseNameView.setText(domain.getName());
        mPriceView.setText("￥" + StringUtil.formatAmount(domain.getPrice()));
        // The amount text is filled for owners too, even though only non-owners had the view made
        // visible above.
        mCourseAmountView.setText(getString(R.string.enroll_course_amount).replace("?", "" + domain.getStudentCount()));
        //教练列表,目前只做一个显示
        final String coachName = domain.getCoachName();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A coach row is added only when the name is non-empty, and only its name view is filled.
        if (!TextUtils.isEmpty(coachName)) {
            LinearLayout coachItem = (LinearLayout) inflater.inflate(R.layout.item_course_detail_coach, null);
            ImageView coachImageView = (ImageView) coachItem.findViewById(R.id.coach_image_iv);
            TextView coachNameView = (TextView) coachItem.findViewById(R.id.coach_name_tv);
            TextView coachContentView = (TextView) coachItem.findViewById(R.id.coach_content_tv);
            coachNameView.setText(coachName);
            mCoachLayout.addView(coachItem);
        }

        mCourseCountView.setText("" + domain.getClassCount());

        String timeStr = "";
        if (TextUtils.isEmpty(domain.getStartDate()) && TextUtils.isEmpty(domain.getEndDate())) {
            // When both dates are empty, only the "not determined" text is shown, without the two
            // leading spaces.
            timeStr += getString(R.string.time_no_determine);
        } else {
            // A range is shown only when both dates have at least 10 characters. Each date is cut
            // to its first 10 characters and the two are joined with " - ". Otherwise only the
            // start date is shown, or the end date when only that is set. Both values start with
            // two spaces.
            if (domain.getStartDate() != null && domain.getEndDate() != null
                    && domain.getStartDate().length() >= 10 && domain.getEndDate().length() >= 10) {
                timeStr += ("  " + domain.getStartDate().substring(0, 10) + " - " + domain.getEndDate().substring(0, 10));
            } else {
                // If the start date is non-null it wins even when shorter than 10 characters, and
                // it is shown uncut.
                timeStr += ("  " + (domain.getStartDate() != null ? domain.getStartDate() : domain.getEndDate()));
            }
        }
        mStartTimeView.setText(timeStr);
        mSpecificTimeView.setText(domain.getDetailTime());
        mCourseClassAddressView.setText(domain.getLocation());
        mIntroduceView.setText(domain.getDescription());

        // Posted to mHandler so the child transaction runs in a later turn of the message loop,
        // not inside this reply callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // replace() swaps out any fragment already in course_ly and share_ly, so they hold
                // the coach's other courses and the share block for this course.
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.course_ly, CourseInCoachFragment.newInstance("" + domain.getJlId(), mParamId))
                        .replace(R.id.share_ly, ShareBlockFragment.newInstance(ShareBlockFragment.TYPE_COACH_COURSE_DETAIL, "" + mParamId))
                        .commit();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the @Bind fields are null, so no code may touch them once the view is
        // destroyed.
        ButterKnife.unbind(this);
    }

    /**
     * These ids match the two listeners the generated binder attaches.
     */
    @OnClick({R.id.apply_tv, R.id.enroll_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            // Apply opens the order screen with the CourseCoachEO category, or the login screen
            // when not logged in.
            case R.id.apply_tv://立即申请,
                if (hasLogin()) {
                    Intent i = new Intent(getContext(), MakeOrderActivity.class);
                    i.putExtra("param1", mParamId);
                    i.putExtra("param2", MakeOrderActivity.ProductCategory.CourseCoachEO);
                    startActivity(i);
                } else {
                    Intent i = new Intent(getContext(), LoginActivity.class);
                    startActivity(i);
                }
                break;
            case R.id.enroll_tv://报名
                if (hasLogin()) {
                    Intent i = new Intent(getContext(), MakeOrderActivity.class);
                    i.putExtra("param1", mParamId);
                    i.putExtra("param2", MakeOrderActivity.ProductCategory.BuyCoachCourse);
                    startActivity(i);
                } else {
                    Intent i = new Intent(getContext(), LoginActivity.class);
                    // Unlike the apply path, NEW_TASK together with CLEAR_TASK makes login the
                    // only activity in a fresh task, so back does not return here.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
                break;
        }
    }
}

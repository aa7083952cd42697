/*
 * Shows the details of one course, either a club group lesson or a coach private lesson, and lets
 * the user buy it. newInstance stores the course id and type as arguments, onCreate reads them,
 * and init disables paying and picks the detail request by type. The matching post method fills
 * the views, records the host id and course, and enables paying. Tapping pay validates the mobile
 * label and sends the purchase, and the returned order number opens PayOrderActivity. Replies
 * arrive through onPostRequestSuccess, keyed by the string resource of the requested action.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.entity.ClubCourse;
import com.elrinex.app.taiji.entity.CoachCourse;
import com.elrinex.app.taiji.entity.Course;
import com.elrinex.app.taiji.util.StringUtils;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.utils.JsonConvertor;
import com.elrinex.app.zlsdk.utils.StringUtil;
import com.elrinex.app.zlsdk.widget.LabelView;
import com.elrinex.app.zlsdk.widget.base.BaseTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买课程.
 */
public class BuyCourseFragment extends AsyncFragment {
    /**
     * Argument keys: the first holds the course id as a long, the second the course type as an
     * int.
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    /**
     * Request code used when postPurchase launches PayOrderActivity.
     */
    private static final int REQUEST_PAY_ORDER = 0x1001;
    @Bind(R.id.avatar_iv)
    SimpleDraweeView mImageView;
    @Bind(R.id.name_tv)
    BaseTextView mNameView;
    @Bind(R.id.type_tv)
    BaseTextView mTypeView;
    @Bind(R.id.host_tv)
    BaseTextView mHostView;
    @Bind(R.id.mobile_lbv)
    LabelView mMobileView;
    @Bind(R.id.pay_price_tv)
    TextView mPriceView;
    @Bind(R.id.pay_tv)
    TextView mPayView;
    /**
     * Id of the club or coach offering the course, read from the detail response and sent as
     * toUserId; it stays 0 if the response has no host object.
     */
    private long mQueryHostId;
    /**
     * Course from the last detail response, read for its price and name when buying; it is set
     * just before the pay view is enabled, so a purchase does not read it while null.
     */
    private Course mQueryCourse;

    //传入的课程的ID
    private long mParamId;
    //课程类型,私教或者团课.
    private int mType;

    public BuyCourseFragment() {
    }

    /**
     * Packs the course id and type into arguments so they survive fragment re-creation; paramId
     * must be non-zero or onCreate throws.
     */
    public static BuyCourseFragment newInstance(long paramId, int type) {
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, paramId);
        args.putInt(ARG_PARAM2, type);
        BuyCourseFragment fragment = new BuyCourseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments both fields stay 0, so the id check below rejects the fragment.
        if (getArguments() != null) {
            mParamId = args.getLong(ARG_PARAM1);
            mType = args.getInt(ARG_PARAM2);
        }
        // Zero is the only rejected id; a negative id passes.
        if (mParamId == 0) {
            throw new IllegalArgumentException("Invalid paramId " + mParamId);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_course, container, false);
        // The annotated view fields are usable only after this bind; onDestroyView releases them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void init() {
        super.init();
        // Paying stays off until a detail response has filled mQueryCourse and mQueryHostId.
        mPayView.setEnabled(false);
        // A type that matches neither Club nor Coach sends no request, which leaves the pay view
        // disabled.
        if (mType == Identity.Club.getValue()) {
            requestClubCourseDetail();
        } else if (mType == Identity.Coach.getValue()) {
            requestCoachCourseDetail();
        }
    }

    /**
     * 查询团课的详细信息
     */
    private void requestClubCourseDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("lessonId", "" + mParamId);
        request(R.string.action_get_club_course_detail, getHttpParamWrapper(params));
    }

    /**
     * 查询私教课程的详细信息
     */
    private void requestCoachCourseDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("lessonId", "" + mParamId);
        request(R.string.action_get_coach_course_detail, getHttpParamWrapper(params));
    }

    /**
     * 购买课程,提交后续支付的动作
     */
    private void requestPurchase() {
        Map<String, String> innerParams = new HashMap<>();
        innerParams.put("toUserType", "" + mType);
        innerParams.put("toUserId", "" + mQueryHostId);
        // Price and host come from the loaded detail, not from the shown text; the mobile number
        // is the label's text as validated in onClick.
        innerParams.put("price", "" + mQueryCourse.getPrice());
        innerParams.put("lessonId", "" + mParamId);
        innerParams.put("mobile", mMobileView.getText().toString());

        request(R.string.action_buy_course, getHttpParamWrapper(innerParams));
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        switch (actionResourceId) {
            case R.string.action_buy_course:
                postPurchase(response);
                break;
            case R.string.action_get_club_course_detail:
                postGetClubCourseDetail(response);
                break;
            case R.string.action_get_coach_course_detail:
                postGetCoachCourseDetail(response);
                break;
        }
    }

    private void postGetClubCourseDetail(JSONObject response) throws JSONException {
        JSONObject dataJson = response.optJSONObject("hgLesson");
        ClubCourse domain = JsonConvertor.fromJson(dataJson, ClubCourse.class);
        if (StringUtil.isRealUrl(domain.getPic())) {
            mImageView.setImageURI(Uri.parse(domain.getPic()));
        }
        mNameView.setText(domain.getName());

        String timeStr = "";
        // Builds the date text. If both dates are empty, it uses the undetermined string. If both
        // are at least 10 characters long, it keeps the first 10 of each, joined by " - ".
        // Otherwise it shows the start date when non-null, else the end date.
        if (TextUtils.isEmpty(domain.getStartDate()) && TextUtils.isEmpty(domain.getEndDate())) {
            timeStr += getString(R.string.time_no_determine);
        } else if (domain.getStartDate() != null && domain.getEndDate() != null
                && domain.getStartDate().length() >= 10 && domain.getEndDate().length() >= 10) {
            timeStr += domain.getStartDate().substring(0, 10) + " - " + domain.getEndDate().substring(0, 10);
        } else {
            timeStr += domain.getStartDate() != null ? domain.getStartDate() : domain.getEndDate();
        }

        // A whole-number class count is followed by the class-count suffix; any other text is
        // shown as it is, before the dates.
        if (StringUtils.isInteger(domain.getClassCount())) {
            mTypeView.setText(domain.getClassCount() + getString(R.string.how_many_class) + "  " + timeStr);
        } else {
            mTypeView.setText(domain.getClassCount() + "  " + timeStr);
        }

        JSONObject clubJson = response.optJSONObject("club");
        if (clubJson != null) {
            // The host name is prefixed with the club label; a missing name leaves just the label,
            // because optString defaults to an empty string.
            mHostView.setText(getString(R.string.club_with_colon) + clubJson.optString("name"));
            // optLong gives 0 when id is absent, and that 0 is later sent as toUserId.
            mQueryHostId = clubJson.optLong("id");
        }
        mPriceView.setText(StringUtil.formatAmount(domain.getPrice()));
        mQueryCourse = domain;
        mPayView.setEnabled(true);
    }

    /**
     * Same flow as the club version, but it reads jlLesson and coach; here every date branch also
     * appends two trailing spaces to the date text.
     */
    private void postGetCoachCourseDetail(JSONObject response) throws JSONException {
        JSONObject dataJson = response.optJSONObject("jlLesson");
        CoachCourse domain = JsonConvertor.fromJson(dataJson, CoachCourse.class);
        if (StringUtil.isRealUrl(domain.getPic())) {
            mImageView.setImageURI(Uri.parse(domain.getPic()));
        }
        mNameView.setText(domain.getName());

        String timeStr = "";
        if (TextUtils.isEmpty(domain.getStartDate()) && TextUtils.isEmpty(domain.getEndDate())) {
            timeStr += getContext().getString(R.string.time_no_determine) + "  ";
        } else if (domain.getStartDate() != null && domain.getEndDate() != null
                && domain.getStartDate().length() >= 10 && domain.getEndDate().length() >= 10) {
            timeStr += domain.getStartDate().substring(0, 10) + " - " + domain.getEndDate().substring(0, 10) + "  ";
        } else {
            timeStr += (domain.getStartDate() != null ? domain.getStartDate() : domain.getEndDate()) + "  ";
        }
        if (StringUtils.isInteger(domain.getClassCount())) {
            mTypeView.setText(domain.getClassCount() + getString(R.string.how_many_class) + "  " + timeStr);
        } else {
            mTypeView.setText(domain.getClassCount() + "  " + timeStr);
        }

        JSONObject coachJson = response.optJSONObject("coach");
        if (coachJson != null) {
            mHostView.setText(getString(R.string.coach_with_colon) + coachJson.optString("name"));
            mQueryHostId = coachJson.optLong("id");
        }
        mPriceView.setText(StringUtil.formatAmount(domain.getPrice()));
        mQueryCourse = domain;
        mPayView.setEnabled(true);
    }

    private void postPurchase(JSONObject response) {
        String orderNo = response.optString("uniOrderId");
        Intent i = new Intent(getContext(), PayOrderActivity.class);
        i.putExtra("orderno", orderNo);
        i.putExtra("product_name", mQueryCourse.getName());
        // The course price is passed as the amount to pay, with the course name as the product
        // title.
        i.putExtra("price", mQueryCourse.getPrice());
        startActivityForResult(i, REQUEST_PAY_ORDER);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views so none outlive the fragment's view; the fields stay null until
        // the next onCreateView binds them again.
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.pay_tv)
    public void onClick() {
        // check() on the mobile label gates the purchase; when it fails, no request is made.
        if (mMobileView.check()) {
            requestPurchase();
        }
    }
}

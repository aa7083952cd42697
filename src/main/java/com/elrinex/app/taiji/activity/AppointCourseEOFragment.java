/*
 * Shows the detail of one club or coach lesson and books its experience session. newInstance
 * stores the lesson id and the Identity type in the arguments, and onCreate reads them back and
 * rejects a zero id. init requests the club or coach detail according to the type.
 * onPostRequestSuccess routes each response by its action id, and the matching handler fills the
 * views and keeps the course and the host id. Tapping pay validates the inputs and sends the
 * booking, and postAppoint opens PayOrderActivity with the returned order number.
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
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.utils.JsonConvertor;
import com.elrinex.app.zlsdk.utils.StringUtil;
import com.elrinex.app.zlsdk.widget.ChooseDateView;
import com.elrinex.app.zlsdk.widget.LabelView;
import com.elrinex.app.zlsdk.widget.base.BaseTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointCourseEOFragment extends AsyncFragment {
    /**
     * ARG_PARAM1 holds the lesson id as a long and ARG_PARAM2 holds the Identity value as an int.
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    /**
     * Request code passed with the PayOrderActivity launch in postAppoint.
     */
    private static final int REQUEST_PAY_ORDER = 0x1001;

    @Bind(R.id.avatar_iv)
    SimpleDraweeView mImageView;
    @Bind(R.id.name_tv)
    BaseTextView mNameView;
    @Bind(R.id.time_tv)
    BaseTextView mTimeView;
    @Bind(R.id.host_tv)
    BaseTextView mHostView;
    @Bind(R.id.mobile_lbv)
    LabelView mMobileView;
    @Bind(R.id.choose_lbv2)
    LabelView mChooseView2;
    @Bind(R.id.pay_price_tv)
    TextView mPriceView;


    /**
     * Lesson id sent as lessonId in every request, and onCreate guarantees it is non-zero.
     */
    private long mParamId;
    private Course mQueryCourse;
    /**
     * Host id taken from the club's hgId or the coach's jlId and sent as toUserId in the booking.
     */
    private long mToUserId;

    /**
     * Club 或者 Coach
     */
    private int mType;

    public AppointCourseEOFragment() {
        // Required empty public constructor
    }

    /**
     * @param paramId lesson id
     * @param type    Identity.Club or Identity.Coach
     * @return A new instance of fragment AppointCourseEOFragment.
     */
    public static AppointCourseEOFragment newInstance(long paramId, int type) {
        AppointCourseEOFragment fragment = new AppointCourseEOFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read in onCreate, and a paramId of 0 makes onCreate
        // throw.
        args.putLong(ARG_PARAM1, paramId);
        args.putInt(ARG_PARAM2, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Bundle getters return 0 for a missing key, so absent entries leave both fields at 0.
            mParamId = args.getLong(ARG_PARAM1);
            mType = args.getInt(ARG_PARAM2);
        }

        // With no arguments or an id of 0, the fragment fails at creation instead of requesting
        // lessonId 0.
        if (mParamId == 0L) {
            throw new IllegalArgumentException("Invalid paramId " + mParamId);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appoint_course_eo, container, false);
        // Fills the @Bind fields, which are null before this call and again after onDestroyView.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    protected void init() {
        super.init();

        ((ChooseDateView) mChooseView2.getContentView()).setType(1);

        // A type matching neither Club nor Coach sends no request, so mQueryCourse stays null and
        // pay does nothing.
        if (mType == Identity.Club.getValue()) {
            requestClubCourseDetail();
        } else if (mType == Identity.Coach.getValue()) {
            requestCoachCourseDetail();
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void requestClubCourseDetail() {
        Map<String, String> params = new HashMap<String, String>();
        // String concatenation gives the decimal form, so an id of 42 is sent as "42".
        params.put("lessonId", mParamId + "");
        request(R.string.action_get_club_course_detail, getHttpParamWrapper(params));
    }

    @SuppressWarnings("ConstantConditions")
    private void requestCoachCourseDetail() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lessonId", mParamId + "");
        request(R.string.action_get_coach_course_detail, getHttpParamWrapper(params));
    }

    /**
     * 预约课程
     */
    private void requestAppoint() {
        Map<String, String> innerParams = new HashMap<String, String>();
        innerParams.put("toUserType", mType + "");
        innerParams.put("toUserId", mToUserId + "");
        // The price sent is the experience price of the loaded course, not the text shown in
        // mPriceView.
        innerParams.put("price", mQueryCourse.getExpPrice() + "");
        innerParams.put("lessonId", mParamId + "");
        // Both values are the raw texts of the label views, which passed their check() in onClick
        // before this call.
        innerParams.put("expTime", mChooseView2.getText().toString());
        innerParams.put("mobile", mMobileView.getText().toString());

        request(R.string.action_appoint_club_or_coach_course, getHttpParamWrapper(innerParams));
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        // Responses for any other action id are ignored.
        switch (actionResourceId) {
            case R.string.action_appoint_club_or_coach_course:
                postAppoint(response);
                break;
            case R.string.action_get_club_course_detail:
                postGetClubCourseDetail(response);
                break;
            case R.string.action_get_coach_course_detail:
                postGetCoachCourseDetail(response);
        }
    }

    private void postGetClubCourseDetail(JSONObject response) throws JSONException {
        // The club detail sits under the hgLesson key, while the coach detail uses jlLesson.
        JSONObject dataJson = response.optJSONObject("hgLesson");
        ClubCourse domain = JsonConvertor.fromJson(dataJson, ClubCourse.class);

        if (!TextUtils.isEmpty(domain.getStartDate()) && !TextUtils.isEmpty(domain.getEndDate())) {
            // Joins the first ten characters of each date with a dash, so two yyyy-MM-dd prefixes
            // give yyyy-MM-dd-yyyy-MM-dd.
            mTimeView.setText(domain.getStartDate().substring(0, 10) + "-" + domain.getEndDate().substring(0, 10));
        }
        // The image is set only when isRealUrl accepts the picture string, and otherwise the
        // avatar view is left as it is.
        if (StringUtil.isRealUrl(domain.getPic())) {
            mImageView.setImageURI(Uri.parse(domain.getPic()));
        }
        mNameView.setText(domain.getName());
        // The price is shown by plain concatenation with no currency formatting.
        mPriceView.setText(domain.getExpPrice() + "");
        mToUserId = domain.getHgId();
        // The booking and postAppoint read the experience price (and the name) from this, so pay
        // sends nothing until the detail response has arrived.
        mQueryCourse = domain;
    }

    private void postGetCoachCourseDetail(JSONObject response) throws JSONException {
        JSONObject dataJson = response.optJSONObject("jlLesson");
        CoachCourse domain = JsonConvertor.fromJson(dataJson, CoachCourse.class);

        // This branch checks the length rather than emptiness. If either date is missing or shorter
        // than 10 characters, only the raw start date is shown.
        if (domain.getStartDate() != null && domain.getEndDate() != null
                && domain.getStartDate().length() >= 10 && domain.getEndDate().length() >= 10) {
            mTimeView.setText(domain.getStartDate().substring(0, 10) + "-" + domain.getEndDate().substring(0, 10));
        } else {
            mTimeView.setText(domain.getStartDate());
        }
        if (StringUtil.isRealUrl(domain.getPic())) {
            mImageView.setImageURI(Uri.parse(domain.getPic()));
        }
        mNameView.setText(domain.getName());
        mPriceView.setText(domain.getExpPrice() + "");
        // The coach detail supplies the host id as jlId, where the club detail uses hgId.
        mToUserId = domain.getJlId();
        mQueryCourse = domain;
    }

    private void postAppoint(JSONObject response) {
        // Passes PayOrderActivity the order number from the booking response together with the
        // name and price stored by the detail handler, under the keys orderno, product_name and
        // price.
        String orderNo = response.optString("uniOrderId");
        Intent intent = new Intent(getContext(), PayOrderActivity.class);
        intent.putExtra("orderno", orderNo);
        intent.putExtra("product_name", mQueryCourse.getName());
        intent.putExtra("price", mQueryCourse.getExpPrice());

        startActivityForResult(intent, REQUEST_PAY_ORDER);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with ButterKnife.bind in onCreateView and clears the bound view fields.
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.pay_tv)
    public void onClick() {
        // The date is checked first and the mobile second. The mobile check runs only if the date
        // passes, and a booking is sent only when both pass and the course detail has arrived.
        if (mQueryCourse != null && mChooseView2.check()) {
            if (mMobileView.check()) {
                requestAppoint();
            }
        }
    }
}

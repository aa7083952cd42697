/*
 * Books a trial session with a coach whose nonzero id comes in the fragment arguments. init wires
 * the course picker to CourseListActivity, sets the date picker type and asks for the coach
 * detail. The detail response fills avatar, name, schedule and price and stores mQueryCoach. A pay
 * tap checks the date and phone, then sends the booking with the chosen course, if any. The
 * booking response opens PayOrderActivity with the order number, coach name and price. A picked
 * course returns through onActivityResult.
 */
package com.elrinex.app.taiji.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.elrinex.app.taiji.entity.Coach;
import com.elrinex.app.taiji.entity.Course;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.utils.StringUtil;
import com.elrinex.app.zlsdk.widget.ChooseDateView;
import com.elrinex.app.zlsdk.widget.LabelView;
import com.elrinex.app.zlsdk.widget.base.BaseTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 针对于约个体验Fragment.(教练)
 */
public class AppointCoachEOFragment extends AsyncFragment {

    /**
     * Argument key under which newInstance stores the coach id for onCreate.
     */
    public static final String ARG_PARAM = "param1";
    private static final int REQUEST_PAY_ORDER = 0x1001;
    /**
     * Used for the course picker; onActivityResult accepts any OK result with a course extra,
     * whatever its request code.
     */
    public static final int REQUEST_CHOOSE_COURSE = 0x1002;

    /**
     * These view fields are filled by the ViewBinder in onCreateView and cleared in onDestroyView,
     * so they hold views only while the view exists.
     */
    @Bind(R.id.avatar_iv)
    SimpleDraweeView mImageView;
    @Bind(R.id.name_tv)
    BaseTextView mNameView;
    @Bind(R.id.type_tv)
    BaseTextView mTypeView;
    @Bind(R.id.choose_lbv1)
    LabelView mChooseView1;
    @Bind(R.id.choose_lbv2)
    LabelView mChooseView2;
    @Bind(R.id.choose_lbv3)
    LabelView mChooseView3;
    @Bind(R.id.pay_price_tv)
    TextView mPayPriceView;
    @Bind(R.id.schedule_iv)
    ImageView mSchedulView;
    @Bind(R.id.button_ly)
    LinearLayout buttonLy;

    /**
     * Coach id taken from the arguments; onCreate guarantees it is nonzero.
     */
    private long mParamId;
    /**
     * Stays null until a course is picked, and only then does the booking carry lessonId.
     */
    private Course mQueryCourse;
    /**
     * Set by postGetDetail; onClick blocks the booking while it is null.
     */
    private Coach mQueryCoach;

    public AppointCoachEOFragment() {
    }

    /**
     * Keeping the id in the arguments Bundle lets it survive the system recreating the fragment.
     */
    public static AppointCoachEOFragment newInstance(long paramId) {
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM, paramId);
        AppointCoachEOFragment fragment = new AppointCoachEOFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mParamId = args.getLong(ARG_PARAM);
        }
        // getLong yields 0 both for missing arguments and for a missing key, so either case throws
        // here.
        if (mParamId == 0L) {
            throw new IllegalArgumentException("Invalid paramId " + mParamId);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With attachToRoot false, container only provides layout params; the view is returned,
        // not added.
        View view = inflater.inflate(R.layout.fragment_appoint_coach_eo, container, false);
        // Fills the @Bind fields; init and the response handlers rely on them.
        ButterKnife.bind(this, view);

        return view;
    }

    /**
     * Touches bound views, so it depends on onCreateView having run first.
     */
    @Override
    protected void init() {
        super.init();
        mChooseView1.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // param1 carries the coach id as a string and param3 the Coach identity value; the
                // pick returns through onActivityResult.
                Intent i = new Intent(getContext(), CourseListActivity.class);
                i.putExtra("param1", "" + mParamId);
                i.putExtra("param2", false);
                i.putExtra("param3", Identity.Coach.getValue());
                i.putExtra("param4", true);
                startActivityForResult(i, REQUEST_CHOOSE_COURSE);
            }
        });

        ((ChooseDateView)mChooseView2.getContentView()).setType(1);

        // Fetches the coach detail; the header views stay unfilled until postGetDetail runs.
        requestDetail();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.pay_tv)
    public void onClick() {
        // The && stops at the first failed check, so the phone is checked only after the date
        // passes. postAppoint needs the coach, so nothing is sent before its detail has arrived.
        if (mQueryCoach != null && mChooseView2.check() && mChooseView3.check()) {
            requestAppoint();
        }
    }

    /**
     * Posts the id as the string coachId; the reply arrives in onPostRequestSuccess under
     * action_get_coach_info.
     */
    private void requestDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("coachId", "" + mParamId);
        request(R.string.action_get_coach_info, getHttpParamWrapper(params));
    }

    /**
     * The price field is the literal 18, while the shown price and the one given to payment come
     * from the detail. expTime and mobile are the texts of the date and phone views.
     */
    private void requestAppoint() {
        Map<String, String> innerParams = new HashMap<>();
        innerParams.put("toUserType", "" + Identity.Coach.getValue());
        innerParams.put("toUserId", "" + mParamId);
        innerParams.put("price", "18");
        innerParams.put("expTime", mChooseView2.getText().toString());
        innerParams.put("mobile", mChooseView3.getText().toString());
        // lessonId is sent only when a course was picked.
        if (mQueryCourse != null) {
            innerParams.put("lessonId", "" + mQueryCourse.getId());
        }
        request(R.string.action_appoint_club_or_coach, getHttpParamWrapper(innerParams));
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        // Chooses the handler by action id; responses to other actions are dropped.
        switch (actionResourceId) {
            case R.string.action_appoint_club_or_coach:
                postAppoint(response);
                break;
            case R.string.action_get_coach_info:
                postGetDetail(response);
                break;
        }
    }

    private void postGetDetail(JSONObject response) throws JSONException {
        // Coach data is read from userjl; a missing key throws JSONException out of this method.
        JSONObject dataJson = response.getJSONObject("userjl");
        Coach domain = Coach.fromJson(dataJson);
        // Uses getAvatar for the coach, where the club screen uses its image field.
        mImageView.setImageURI(Uri.parse(domain.getAvatar()));
        mNameView.setText(domain.getName());
        mTypeView.setText(R.string.single_experience);
        String url = domain.getTimeTable();
        // The schedule image loads only for a URL that isRealUrl accepts.
        if (StringUtil.isRealUrl(url)) {
            mSchedulView.setImageURI(Uri.parse(url));
        }
        mPayPriceView.setText("" + domain.getEoPrice());

        // Set only after every view update succeeds, so a parse failure keeps bookings blocked.
        mQueryCoach = domain;
    }

    private void postAppoint(JSONObject response) {
        // A missing uniOrderId gives an empty string here, not an exception.
        String orderNo = response.optString("uniOrderId");
        Intent i = new Intent(getContext(), PayOrderActivity.class);
        i.putExtra("orderno", orderNo);
        // mQueryCoach from postGetDetail; onClick sends no booking before the detail has arrived.
        i.putExtra("product_name", mQueryCoach.getName());
        i.putExtra("price", mQueryCoach.getEoPrice());
        startActivityForResult(i, REQUEST_PAY_ORDER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only RESULT_OK with data; a cancel keeps the earlier course and its label.
        if (Activity.RESULT_OK == resultCode && data != null) {
            // Null when no course extra is present, which leads to the log line.
            Course course = data.getParcelableExtra("course");
            if (course != null) {
                mChooseView1.setText(course.getName());
                mQueryCourse = course;
            } else {
                Log.i(TAG, "the chosen course is null.");
            }
        }
    }
}

/*
 * Shows at most two of a club's courses in a small block, leaving out one course id such as the
 * course whose detail is on screen. The club id and the excluded id come in through the
 * newInstance arguments. init() sets the title, wires the "more" link to the club's full course
 * list and requests the first page. The reply's courses are converted, filtered, cut to two and
 * stored in mDataList, and then attachData inflates one clickable row per course into mLayout.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.entity.ClubCourse;
import com.elrinex.app.taiji.util.StringUtils;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.utils.JsonConvertor;
import com.elrinex.app.zlsdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CourseInClubFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CourseInClubFragment extends AsyncFragment {
    // the fragment initialization parameters
    public static final String ARG_PARAM1 = "param1";
    /**
     * Key of the excluded course id; a value of 0 keeps the plain "club course" title.
     */
    public static final String ARG_PARAM2 = "param2";

    @Autowired(id = R.id.title_tv)
    private TextView mTitleView;

    @Autowired(id = R.id.course_ly)
    private LinearLayout mLayout;

    @Autowired(id = R.id.more_tv)
    private View mMoreView;

    /**
     * Club id as text; onCreate throws if the arguments carry an empty one.
     */
    private String mParamId;
    private long mExcludeCourseId;

    /**
     * Null until a reply with a positive total count, then holds at most two courses.
     */
    private List<ClubCourse> mDataList;

    public CourseInClubFragment() {
        // Required empty public constructor
    }


    /**
     * The Bundle is attached before it is filled, which still works because the fragment keeps a
     * reference to the same Bundle.
     */
    public static CourseInClubFragment newInstance(String id, long excludeCourseId) {
        Bundle args = new Bundle();
        CourseInClubFragment fragment = new CourseInClubFragment();
        fragment.setArguments(args);
        args.putString(ARG_PARAM1, id);
        args.putLong(ARG_PARAM2, excludeCourseId);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mParamId = args.getString(ARG_PARAM1);
            // TextUtils.isEmpty treats null and "" alike, so a missing key also throws; without
            // any arguments no check runs and mParamId stays null.
            if (TextUtils.isEmpty(mParamId)) {
                throw new IllegalArgumentException("Invalid paramId " + mParamId);
            }
            mExcludeCourseId = args.getLong(ARG_PARAM2);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_block, container, false);
    }

    @Override
    protected void init() {
        super.init();
        mTitleView.setText(getString(R.string.club_course));
        // A nonzero exclusion means another course is on screen, so the title switches to "other
        // courses".
        if (mExcludeCourseId != 0) {
            mTitleView.setText(getString(R.string.club_other_course));
        }
        mMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), CourseListActivity.class);
                i.putExtra("param1", mParamId);
                i.putExtra("param2", false);
                i.putExtra("param3", Identity.Club.getValue());
                startActivity(i);
            }
        });
        requestListData();
    }

    private void requestListData() {
        Map<String, String> innerParams = new HashMap<>();
        innerParams.put(getString(R.string.request_page), "1");
        // Three courses are requested and two shown: exclusion happens afterwards on the client,
        // so if the server returns ids 7, 9 and 11 and 7 is excluded, 9 and 11 appear.
        innerParams.put(getString(R.string.request_size), "3");//只显示2个
        // The club id is sent under "hgId", together with page and size keys read from string
        // resources.
        innerParams.put("hgId", mParamId);
        request(R.string.action_get_club_lesson, getHttpParamWrapper(innerParams));
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        switch (actionResourceId) {
            case R.string.action_get_club_lesson:
                postLoadData(response);
                break;
        }
    }

    private void postLoadData(JSONObject response) throws JSONException {
        // getInt throws JSONException when the total count is missing; a total of 0 leaves the
        // block with only its title and the "more" link.
        int totalCount = response.getInt(getString(R.string.response_total_count));
        if (totalCount > 0) {
            mDataList = new ArrayList<>();
            JSONArray datasJson = response.getJSONArray("hgLessonList");
            List<ClubCourse> list = new ArrayList<>();
            for (int i = 0; i < datasJson.length(); i++) {
                ClubCourse course = JsonConvertor.fromJson(datasJson.getJSONObject(i), ClubCourse.class);
                // Ids are compared as longs; for example with mExcludeCourseId 7, the course with
                // id 7 is skipped.
                if (course.getId() == mExcludeCourseId) {
                    continue;
                }
                list.add(course);
            }
            // Only the first two remaining courses are kept; for example three replies with none
            // excluded lose the third.
            if (list.size() >= 1) {
                mDataList.add(list.get(0));
            }
            if (list.size() >= 2) {
                mDataList.add(list.get(1));
            }
            attachData();
        }
    }

    /**
     * 加载动态数据
     */
    private void attachData() {
        for (int i = 0; i < mDataList.size(); i++) {
            LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_club_course, null);
            // Only the first of two rows gets the bottom border, which works as a divider; a
            // single row has none.
            if (i == 0 && mDataList.size() == 2) {
                itemLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_bottom));
            }
            ImageView imageView = (ImageView) itemLayout.findViewById(R.id.club_image_iv);
            TextView nameView = (TextView) itemLayout.findViewById(R.id.name_tv);
            TextView countTimeView = (TextView) itemLayout.findViewById(R.id.count_time_tv);
            TextView coachView = (TextView) itemLayout.findViewById(R.id.host_tv);
            TextView priceView = (TextView) itemLayout.findViewById(R.id.price_tv);
            TextView amountView = (TextView) itemLayout.findViewById(R.id.course_amount_tv);
            final ClubCourse item = mDataList.get(i);
            if (StringUtil.isRealUrl(item.getPic())) {
                imageView.setImageURI(Uri.parse(item.getPic()));
            }
            nameView.setText(item.getName());
            // An integer class count such as "12" gets the "how many class" suffix appended, while
            // any other text is shown as it is.
            if (StringUtils.isInteger(item.getClassCount())) {
                countTimeView.setText(item.getClassCount() + getString(R.string.how_many_class));
            } else {
                countTimeView.setText(item.getClassCount());
            }
            // The coach label is prefixed to the name of the course's first coach.
            coachView.setText(getString(R.string.coach_with_colon) + item.getJl1Name());
            priceView.setText("￥" + StringUtil.formatAmount(item.getPrice()));
            amountView.setText(getString(R.string.enroll_course_amount).replace("?", "" + item.getStudentCount()));
            mLayout.addView(itemLayout);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row opens the course detail with the course id and the club
                    // identity.
                    Intent i = new Intent(getContext(), CourseDetailActivity.class);
                    i.putExtra("param1", item.getId());
                    i.putExtra("param2", Identity.Club.getValue());
                    startActivity(i);
                }
            });
        }
    }
}

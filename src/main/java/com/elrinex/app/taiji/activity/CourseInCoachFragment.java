/*
 * Shows up to two of a coach's courses as a block of rows, leaving out one chosen course, with a
 * link to the coach's full course list. The factory method packs the coach id and the excluded
 * course id into the arguments, and onCreate reads them back. init sets the title and the link,
 * then requests one short page of courses. The success callback parses the response into
 * mDataList, and attachData inflates one clickable row per kept course.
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
import com.elrinex.app.taiji.entity.CoachCourse;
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
 * Shows up to two courses of a coach, optionally excluding one course.
 * Use the {@link CourseInCoachFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CourseInCoachFragment extends AsyncFragment {
    // the fragment initialization parameters
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    /**
     * Coach id, sent as the request's jlId and passed on to the list and detail screens.
     */
    private String mParamId;
    /**
     * Course id to drop from the fetched page; 0, the default when the argument is absent, also
     * selects the plain title in init.
     */
    private long mExcludeCourseId;

    @Autowired(id = R.id.course_ly)
    private LinearLayout mLayout;
    @Autowired(id = R.id.title_tv)
    private TextView mTitleView;
    @Autowired(id = R.id.more_tv)
    private View mMoreView;

    /**
     * Stays null until a response with a positive total count arrives; holds at most two courses.
     */
    private List<CoachCourse> mDataList;

    public CourseInCoachFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param id              coach id
     * @param excludeCourseId course left out of the block, or 0 for none
     * @return A new instance of fragment CourseInCoachFragment.
     */
    public static CourseInCoachFragment newInstance(String id, long excludeCourseId) {
        Bundle args = new Bundle();
        CourseInCoachFragment fragment = new CourseInCoachFragment();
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
            // An empty id is rejected at once, but when there are no arguments at all the id stays
            // null and no check runs.
            mParamId = args.getString(ARG_PARAM1);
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
        mTitleView.setText(getString(R.string.coach_course));
        // A nonzero exclude id means this block sits beside one of the coach's courses, so the
        // title changes to the "other courses" wording.
        if (mExcludeCourseId != 0) {
            mTitleView.setText(getString(R.string.coach_other_course));
        }
        mMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full list opens in coach mode with creation turned off, for the same coach
                // id.
                Intent i = new Intent(getContext(), CourseListActivity.class);
                i.putExtra(CourseListActivity.ARG_PARAM1, mParamId);
                i.putExtra(CourseListActivity.ARG_PARAM2, false);
                i.putExtra(CourseListActivity.ARG_PARAM3, Identity.Coach.getValue());
                startActivity(i);
            }
        });
        requestListData();
    }

    private void requestListData() {
        Map<String, String> innerParams = new HashMap<>();
        // The first page of three items is fetched, so two are left to show when the excluded
        // course is one of them.
        innerParams.put(getString(R.string.request_page), "1");
        innerParams.put(getString(R.string.request_size), "3");
        // The coach id goes under the server's own key name rather than a string resource.
        innerParams.put("jlId", mParamId);
        request(R.string.action_get_coach_course_list, getHttpParamWrapper(innerParams));

    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        // Only the coach course list action is handled; results for any other action are ignored.
        switch (actionResourceId) {
            case R.string.action_get_coach_course_list:
                postLoadData(response);
                break;
        }
    }

    private void postLoadData(JSONObject response) throws JSONException {
        int totalCount = response.getInt(getString(R.string.response_total_count));
        // With a zero or negative total nothing is drawn and mDataList stays null.
        if (totalCount > 0) {
            mDataList = new ArrayList<>();
            JSONArray datasJson = response.getJSONArray("jlLessonList");
            String coachName = "";
            // The coach object is optional; without it every row shows an empty coach name.
            JSONObject coachJson = response.optJSONObject("coach");
            if (coachJson != null) {
                coachName = coachJson.optString("name");
            }
            List<CoachCourse> list = new ArrayList<>();
            for (int i = 0; i < datasJson.length(); i++) {
                CoachCourse obj = JsonConvertor.fromJson(datasJson.getJSONObject(i), CoachCourse.class);

                // For example, fetched ids 5, 7, 9 with 7 excluded keep 5 and 9, while with no
                // exclusion they keep 5 and 7 after the cut below. If the only course is the
                // excluded one, the list is empty and no rows are added.
                if (obj.getId() != mExcludeCourseId)
                    list.add(obj); //过滤要排除掉的课程

                // The name is set after the add, but the list holds the same object, so kept
                // courses still get it.
                obj.setCoachName(coachName);
            }
            // Only the first two kept courses are shown; a third one is fetched purely as a spare.
            if (list.size() >= 1)
                mDataList.add(list.get(0));
            if (list.size() >= 2)
                mDataList.add(list.get(1));

            attachData();
        }
    }

    private void attachData() {
        for (int i = 0; i < mDataList.size(); i++) {
            LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_club_course, null);
            // With two rows, only the upper one gets a bottom border, which serves as the divider
            // between them.
            if (i == 0 && mDataList.size() == 2) {
                itemLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_bottom));
            }

            ImageView imageView = (ImageView) itemLayout.findViewById(R.id.club_image_iv);
            TextView nameView = (TextView) itemLayout.findViewById(R.id.name_tv);
            TextView countTimeView = (TextView) itemLayout.findViewById(R.id.count_time_tv);
            TextView coachView = (TextView) itemLayout.findViewById(R.id.host_tv);
            TextView priceView = (TextView) itemLayout.findViewById(R.id.price_tv);
            TextView amountView = (TextView) itemLayout.findViewById(R.id.course_amount_tv);

            final CoachCourse item = mDataList.get(i);
            // The image is set only for a real URL, so rows with no picture keep the layout's
            // default image.
            if (StringUtil.isRealUrl(item.getPic())) {
                imageView.setImageURI(Uri.parse(item.getPic()));
            }
            nameView.setText(item.getName());
            // A plain number such as "12" gets the class-count unit appended; any other text is
            // shown as it came.
            if (StringUtils.isInteger(item.getClassCount())) {
                countTimeView.setText(item.getClassCount() + getString(R.string.how_many_class));
            } else {
                countTimeView.setText(item.getClassCount());
            }
            coachView.setText(getString(R.string.coach_with_colon) + item.getCoachName());
            priceView.setText("￥" + StringUtil.formatAmount(item.getPrice()));
            // The "?" in the enrolment string is replaced with the student count.
            amountView.setText(getString(R.string.enroll_course_amount).replace("?", "" + item.getStudentCount()));
            mLayout.addView(itemLayout);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), CourseDetailActivity.class);
                    // The detail screen gets the course id and the coach identity under literal
                    // keys.
                    i.putExtra("param1", item.getId());
                    i.putExtra("param2", Identity.Coach.getValue());
                    startActivity(i);
                }
            });
        }
    }
}

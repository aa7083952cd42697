/*
 * Builds a fixed weekly course timetable from an in-memory grid, without sending any request. init
 * fills mDataCollection through createTestData, then inflates one row layout per grid row and
 * writes each cell, in order, into that row's child TextViews. Row 0 is styled as a header and the
 * remaining rows as body text.
 */
package com.elrinex.app.taiji.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.anotation.Autowired;

public class ClubCourseScheduleFragment extends AsyncFragment {
    public static final String ARG_PARAM1 = "param1";

    @Autowired(id = R.id.schedule_ly)
    private LinearLayout mLayout;
    /**
     * Five rows by eight columns. Row 0 holds an empty corner cell and seven day labels, column 0
     * of rows 1 to 4 holds time ranges, and the other cells hold course names or stay null.
     */
    private String[][] mDataCollection;

    public static ClubCourseScheduleFragment newInstance(String id) {
        ClubCourseScheduleFragment fragment = new ClubCourseScheduleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, id);
        fragment.setArguments(args);
        return fragment;
    }

    public ClubCourseScheduleFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String id = args.getString(ARG_PARAM1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //Load layout
        return inflater.inflate(R.layout.fragment_club_course_schedule, container, false);
    }

    @Override
    protected void init() {
        super.init();
        // This must run before the loop below, because the loop reads mDataCollection.length.
        createTestData();
        //init schedule
        for (int i = 0; i < mDataCollection.length; i++) {
            LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_club_course_schedule, null);
            // Every child of item_club_course_schedule must be a TextView, and there can be at
            // most eight of them, because child j reads column j of the row; a ninth child would
            // overrun the array.
            for (int j = 0; j < itemLayout.getChildCount(); j++) {
                TextView v = (TextView) itemLayout.getChildAt(j);
                v.setText(mDataCollection[i][j]);

                // Row 0 gets 16sp black text as the header; rows 1 to 4 get 12sp gray text.
                if (i == 0) {
                    v.setTextSize(16);
                    v.setTextColor(Color.BLACK);
                } else {
                    v.setTextSize(12);
                    v.setTextColor(Color.GRAY);
                }
            }
            // Rows are appended in grid order, so the header row ends up on top.
            mLayout.addView(itemLayout);
        }
    }

    private void createTestData() {
        // Any cell not assigned below stays null.
        mDataCollection = new String[5][8];
        mDataCollection[0][0] = "";
        mDataCollection[0][1] = "一";
        mDataCollection[0][2] = "二";
        mDataCollection[0][3] = "三";
        mDataCollection[0][4] = "四";
        mDataCollection[0][5] = "五";
        mDataCollection[0][6] = "六";
        mDataCollection[0][7] = "日";

        mDataCollection[1][0] = "9:00-11:30";
        mDataCollection[2][0] = "13:00-15:30";
        mDataCollection[3][0] = "16:00-17:00";
        mDataCollection[4][0] = "9:00-20:30";

        mDataCollection[1][2] = "十八式";
        mDataCollection[2][3] = "十八式";
        mDataCollection[3][6] = "十八式";
    }
}

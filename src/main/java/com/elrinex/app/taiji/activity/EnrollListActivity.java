/*
 * Shows a lesson's enrollments in three swipeable tabs, each an EnrollListFragment, with a row of
 * radio buttons kept in step with the pager. onCreate reads the lesson id, user type and host id
 * from the Intent into static fields, which the static MyAdapter then reads when it builds each
 * fragment. init makes the pager and the radio group drive each other through mRpButtonList, then
 * asks the server for the per-tab counts. onPostRequestSuccess routes that answer to postGetCount,
 * which writes the counts into the tab labels.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elrinex.app.taiji.R;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;
import com.elrinex.app.zlsdk.anotation.Autowired;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrollListActivity extends AsyncActivity {

    FragmentPagerAdapter mAdapter;

    @Autowired(id = R.id.nav_rg)
    private RadioGroup mNavGroup;

    @Autowired(id = R.id.view_pager)
    ViewPager mViewPager;

    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    public static final String ARG_PARAM3 = "param3";
    /**
     * Static so the static nested MyAdapter can read them; every instance shares them, and each
     * populateIntentValue call overwrites them.
     */
    private static long mParamId;
    private static int mToUserType;
    private static long mHostId;

    /**
     * Tab order: index i is both pager page i and the button at i, so page 1 maps to tab_rb2 and
     * tab_rb2 maps back to page 1 through indexOf.
     */
    List<Integer> mRpButtonList = new ArrayList<Integer>() {
        {
            add(R.id.tab_rb1);
            add(R.id.tab_rb2);
            add(R.id.tab_rb3);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_list);
        // Runs before init, so the static ids are set before any request or fragment uses them.
        populateIntentValue();
        setupActionBar();
    }

    private void setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // setElevation removes the toolbar shadow and is only called on API 21 and up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setHomeAsUpIndicator(R.mipmap.ic_navigation_back);
        }
    }

    private void populateIntentValue() {
        Intent intent = getIntent();
        if (intent != null) {
            // Each missing extra falls back to 0.
            mParamId = intent.getLongExtra(ARG_PARAM1, 0);
            mToUserType = intent.getIntExtra(ARG_PARAM2, 0);
            mHostId = intent.getLongExtra(ARG_PARAM3, 0);
        }
        // A zero lesson id, whether missing or sent as 0, aborts creation with
        // IllegalArgumentException; with a null Intent the check tests the values left by an
        // earlier instance.
        if (mParamId == 0) {
            throw new IllegalArgumentException("Invalid parameter id " + mParamId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes the screen, and the item is still passed on to super.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void init() {
        super.init();
        // The adapter is kept in mAdapter and is created only once the pager has been injected.
        mViewPager.setAdapter(mAdapter = new MyAdapter(getSupportFragmentManager()));
        mViewPager.setCurrentItem(0);
        // Starts on page 0 with tab_rb1 checked, so the two controls agree before the user touches
        // either.
        mNavGroup.check(R.id.tab_rb1);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the page index to its button id, e.g. page 2 checks tab_rb3.
                mNavGroup.check(mRpButtonList.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mNavGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // indexOf turns the checked id back into a page; an id that is not in
                // mRpButtonList gives -1.
                mViewPager.setCurrentItem(mRpButtonList.indexOf(checkedId));
            }
        });

        requestCount();
    }

    /**
     * Sends the same three identifiers the fragments use, with no paging or actType, so that one
     * response carries all three tab counts.
     */
    private void requestCount() {
        Map<String, String> innerParams = new HashMap<>();
        innerParams.put("toUserType", "" + mToUserType);
        innerParams.put("toUserId", "" + mHostId);
        innerParams.put("lessonId", "" + mParamId);
        request(R.string.action_get_enroll_count, getHttpParamWrapper(innerParams));
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        // Only the count action is handled here; responses to any other action are ignored.
        switch (actionResourceId) {
            case R.string.action_get_enroll_count:
                postGetCount(response);
                break;
            default:
                break;
        }
    }

    private void postGetCount(JSONObject response) {
        // optInt yields 0 for a missing key, so an absent count shows as 0 rather than failing.
        int totalCount = response.optInt("totalCount");
        int lessonCount = response.optInt("lessonCount");
        int eoCount = response.optInt("eoCount");
        RadioButton rb1 = (RadioButton) findViewById(R.id.tab_rb1);
        RadioButton rb2 = (RadioButton) findViewById(R.id.tab_rb2);
        RadioButton rb3 = (RadioButton) findViewById(R.id.tab_rb3);
        // Tab labels carry a "?" placeholder for the count
        rb1.setText(rb1.getText().toString().replace("?", "" + totalCount));
        // String.replace swaps every "?", so "All (?)" with totalCount 12 becomes "All (12)". Once
        // replaced, the label holds no "?" any more, and later responses leave it unchanged.
        rb2.setText(rb2.getText().toString().replace("?", "" + lessonCount));
        rb3.setText(rb3.getText().toString().replace("?", "" + eoCount));
    }

    /**
     * Fixed three-page adapter. getItem builds each page's fragment once, keeps it in cache by
     * position, and returns the cached one on later calls.
     */
    public static class MyAdapter extends FragmentPagerAdapter {
        private final static int NUM_ITEMS = 3;

        SparseArray<Fragment> cache = new SparseArray<>(NUM_ITEMS);

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment frm = cache.get(position);
            if (frm == null) {
                // The page position is passed as the fragment's actType, which EnrollListFragment
                // turns into a different actType filter for each of pages 0, 1 and 2.
                frm = EnrollListFragment.newInstance(mParamId, mToUserType, position, mHostId);
                cache.put(position, frm);
            }
            return frm;
        }
    }

}

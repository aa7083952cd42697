/*
 * Hosts three pages of coach evaluation lists for one id. onCreate reads the id from the arguments
 * into the static mParamId, and the static MyAdapter later passes it and the page position to
 * CoachEvaluationListFragment. init hands the toolbar to the host when the host supports it, then
 * links the pager and the radio group so that changing either one updates the other.
 */
package com.elrinex.app.taiji.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.interfaces.OnSetupActionbarCallBack;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.anotation.Autowired;

import java.util.ArrayList;
import java.util.List;

public class CoachEvaluationFragment extends AsyncFragment {
    public static final String ARG_PARAM1 = "param1";
    /**
     * Static so the static nested adapter can read it. The value is shared by every instance, and
     * each onCreate that finds arguments overwrites it.
     */
    private static long mParamId;

    @Autowired(id = R.id.toolbar)
    protected Toolbar mToolbar;

    @Autowired(id = R.id.view_pager)
    ViewPager mViewPager;

    @Autowired(id = R.id.nav_rg)
    private RadioGroup mNavGroup;
    FragmentPagerAdapter mAdapter;
    Fragment mFragment1;
    Fragment mFragment2;
    Fragment mFragment3;
    /**
     * The list order maps page index to tab button: index 0 is tab_rb1, 1 is tab_rb2 and 2 is
     * tab_rb3.
     */
    List<Integer> mRpButtonList = new ArrayList<Integer>() {{
        add(R.id.tab_rb1);
        add(R.id.tab_rb2);
        add(R.id.tab_rb3);
    }};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_evaluation_coach, container, false);
    }

    public static CoachEvaluationFragment newInstance(long id) {
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, id);
        CoachEvaluationFragment fragment = new CoachEvaluationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // An id of 0 is rejected below. A missing argument falls back to 0, so it is rejected
            // too unless an earlier instance already set a nonzero static value.
            mParamId = args.getLong(ARG_PARAM1, 0);
        }
        if (mParamId == 0) {
            throw new IllegalArgumentException("Invalid param id " + mParamId);
        }
    }

    @Override
    protected void init() {
        super.init();

        // The toolbar is only passed on when the hosting context implements
        // OnSetupActionbarCallBack.
        if (getContext() instanceof OnSetupActionbarCallBack) {
            ((OnSetupActionbarCallBack) getContext()).setup(mToolbar);
        }

        mViewPager.setAdapter(mAdapter = new MyAdapter(getChildFragmentManager()));

        mViewPager.setCurrentItem(0);
        mNavGroup.check(R.id.tab_rb1);
        // Keep the pager and the tab buttons in sync
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page to button, for example page 2 checks tab_rb3.
                mNavGroup.check(mRpButtonList.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mNavGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Button to page, for example tab_rb2 gives index 1.
                mViewPager.setCurrentItem(mRpButtonList.indexOf(checkedId));
            }
        });
    }

    public static class MyAdapter extends FragmentPagerAdapter {
        private static final int NUM_ITEMS = 3;
        /**
         * Fragments are cached per adapter instance, so each position is created at most once per
         * adapter.
         */
        SparseArray<Fragment> cache = new SparseArray<>(NUM_ITEMS);

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            Fragment frm = cache.get(position);
            if (frm == null) {
                // The position doubles as the list type, for example page 2 creates
                // newInstance(mParamId, 2).
                frm = CoachEvaluationListFragment.newInstance(mParamId, position);
                cache.put(position, frm);
            }

            return frm;
        }
    }
}

/*
 * Hosts two swipeable pages under a two-button radio group and keeps the two in step. Button ids
 * in mRpButtonList are listed in page order, so index i of that list stands for page i. Swiping to
 * a page checks its button, and checking a button moves the pager to that button's index.
 * MyAdapter creates page 0 as TeachCoachAdviceFragment and page 1 as TeachAllQuestionFragment,
 * each only once.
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
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.anotation.Autowired;

import java.util.ArrayList;
import java.util.List;

public class TeachCoachFragment extends AsyncFragment {
    private static final int NAV_TYPE_QUESTION = 0;
    private static final int NAV_TYPE_ADVICE = 1;
    public static boolean mRefreshIfNeed;
    /**
     * Order matters: tab_rb1 stands for page 0 and tab_rb2 for page 1, and both listeners in init
     * translate through this list.
     */
    List<Integer> mRpButtonList = new ArrayList<Integer>() {{
        add(R.id.tab_rb1);
        add(R.id.tab_rb2);
    }};
    FragmentPagerAdapter mAdapter;
    @Autowired(id = R.id.toolbar)
    private Toolbar mToolbar;
    @Autowired(id = R.id.nav_rg)
    private RadioGroup mNavGroup;
    @Autowired(id = R.id.view_pager)
    ViewPager mViewPager;

    public TeachCoachFragment() {
        // Required empty public constructor
    }


    public static TeachCoachFragment newInstance() {
        return new TeachCoachFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_teach_coach, container, false);
    }

    @Override
    protected void init() {
        super.init();
        // The view fields used here are read only after super.init() has returned.
        mViewPager.setAdapter(mAdapter = new MyAdapter(getChildFragmentManager()));
        mViewPager.setCurrentItem(NAV_TYPE_QUESTION);
        // Starts the radio group on the button for page 0, matching the current item set just
        // above.
        mNavGroup.check(R.id.tab_rb1);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checking the button fires onCheckedChanged, which sets the pager to the page it
                // is already on.
                mNavGroup.check(mRpButtonList.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mNavGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button id back to its page index, so tab_rb2 gives 1.
                mViewPager.setCurrentItem(mRpButtonList.indexOf(checkedId));
            }
        });
    }

    /**
     * Builds each page fragment on the first getItem call for its position and keeps it in cache,
     * so later calls return the same instance. Position 0 is TeachCoachAdviceFragment, and every
     * other position is TeachAllQuestionFragment, which in practice means position 1 since
     * getCount returns 2.
     */
    static class MyAdapter extends FragmentPagerAdapter {
        private static final int NUM_ITEMS = 2;
        SparseArray<Fragment> cache = new SparseArray<Fragment>(NUM_ITEMS);

        MyAdapter(FragmentManager fm) {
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
                switch (position) {
                    case 0:
                        frm = TeachCoachAdviceFragment.newInstance();
                        break;
                    default:
                        frm = TeachAllQuestionFragment.newInstance();
                        break;
                }
                cache.put(position, frm);
            }
            return frm;
        }

    }
}

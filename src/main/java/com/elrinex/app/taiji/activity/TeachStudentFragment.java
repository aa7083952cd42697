/*
 * Hosts two swipeable pages under a two-button radio group, kept in step through mRpButtonList,
 * and adds a toolbar action that launches AchieveVideoActivity. When a successful result carries a
 * non-empty "path" extra, onActivityResult forwards that path to CreateQuestionActivity. MyAdapter
 * builds TeachStudentQuestionFragment for page 0 and TeachAllQuestionFragment for page 1, each
 * only once.
 */
package com.elrinex.app.taiji.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.elrinex.app.taiji.R;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.widget.AchieveVideoActivity;
import com.elrinex.app.zlsdk.widget.AchieveVideoView;

import java.util.ArrayList;
import java.util.List;

public class TeachStudentFragment extends AsyncFragment {
    public static boolean mRefreshIfNeed;
    /**
     * Button ids in page order: index 0 is page 0 and index 1 is page 1, used by both listeners in
     * init.
     */
    List<Integer> mRpButtonList = new ArrayList<Integer>() {{
        add(R.id.tab_rb1);
        add(R.id.tab_rb2);
    }};
    FragmentPagerAdapter mAdapter;
    @Autowired(id = R.id.nav_rg)
    private RadioGroup mNavGroup;
    @Autowired(id = R.id.toolbar)
    private Toolbar mToolbar;
    @Autowired(id = R.id.view_pager)
    ViewPager mViewPager;

    public static TeachStudentFragment newInstance() {
        return new TeachStudentFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_teach_student, container, false);
    }


    @Override
    protected void init() {
        super.init();
        // The toolbar menu is set up before the pager and radio group are wired.
        setupActionBar();
        mViewPager.setAdapter(mAdapter = new MyAdapter(getChildFragmentManager()));
        mViewPager.setCurrentItem(0);
        mNavGroup.check(R.id.tab_rb1);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checks the button whose list index equals the selected page, so swiping to page
                // 1 checks tab_rb2.
                mNavGroup.check(mRpButtonList.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mNavGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button id to its page index in mRpButtonList, so tab_rb1 gives
                // page 0.
                mViewPager.setCurrentItem(mRpButtonList.indexOf(checkedId));
            }
        });
    }

    private void setupActionBar() {
        // Inflates the menu, then retitles its action_name item with the create string; the click
        // listener below is attached to that same item.
        mToolbar.inflateMenu(R.menu.menu_subtitle);
        mToolbar.getMenu().findItem(R.id.action_name).setTitle(getString(R.string.create));
        mToolbar.getMenu().findItem(R.id.action_name).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                Intent intent = new Intent(getContext(), AchieveVideoActivity.class);
                // The request is started on the host activity rather than the fragment, so the
                // result goes to the activity's onActivityResult. This fragment's onActivityResult
                // receives it only if the activity passes it on. CODE_ACHIEVE_VIDEO is the code
                // matched there.
                getActivity().startActivityForResult(intent, AchieveVideoView.CODE_ACHIEVE_VIDEO);
                // Returning false leaves the menu click unconsumed.
                return false;
            }
        });
    }

    /**
     * Acts only on RESULT_OK with the CODE_ACHIEVE_VIDEO request code. Any other code, a cancelled
     * result or a null data intent does nothing beyond the log line. An empty or missing "path"
     * extra shows a failure toast, while a non-empty one is passed to CreateQuestionActivity under
     * the same key.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, requestCode + "  " + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case AchieveVideoView.CODE_ACHIEVE_VIDEO:
                    if (data != null) {
                        String filePath = data.getStringExtra("path");
                        if (!TextUtils.isEmpty(filePath)) {
                            Intent intent = new Intent(getActivity(), CreateQuestionActivity.class);
                            intent.putExtra("path", filePath);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getContext(), "获取文件失败", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Creates each page fragment on the first getItem call for its position and caches it, so
     * repeated calls return the same instance. Position 0 gives TeachStudentQuestionFragment, and
     * any other position gives TeachAllQuestionFragment.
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
                        frm = TeachStudentQuestionFragment.newInstance();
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

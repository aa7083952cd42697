/*
 * Hosts the course-editing screen and picks its editing form from values passed in the launching
 * intent. onCreate reads a required nonzero id and a type code, then titles the action bar from
 * the signed-in user's type. In init, switchFragment uses the intent type, not the user type, to
 * put a club or coach course fragment built with that id into content_ly. Results from started
 * activities go to the base class first and then to every live fragment, so the hosted form also
 * receives picker results.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;

import java.util.List;

/**
 *
 * 修改课
 */

public class ModifyCourseActivity extends AsyncActivity {

    /**
     * Intent key for the long id handed to the chosen fragment's newInstance; a missing value or 0
     * is rejected in populateIntentValue.
     */
    public static final String ARGS_PARAM1  = "param1";
    /**
     * Intent key for the int type code, compared against the Club and Coach Identity values to
     * choose the fragment.
     */
    public static final String ARGS_PARAM2  = "param2";

    private long mParamId;
    private int mType;

    public ModifyCourseActivity() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_simple);
        // Must run before init, because switchFragment reads mParamId and mType; it throws
        // IllegalArgumentException here when the id is absent or 0.
        populateIntentValue();
        setupActionBar();
    }

    @Override
    protected void init() {
        super.init();
        hideKeyboardClickOutside();
        switchFragment();
    }

    @Override
    protected boolean showLoading() {
        return true;
    }

    private void populateIntentValue() {
        Intent intent = getIntent();
        if (intent != null) {
            // getLongExtra defaults to 0, so a missing extra and an explicit 0 both fail the check
            // below; if there is no intent at all, mParamId stays 0 without an exception.
            mParamId = intent.getLongExtra(ARGS_PARAM1, 0);
            if (mParamId == 0) {
                throw new IllegalArgumentException("Invalid id " + mParamId);
            }
            // A missing type becomes 0; if 0 equals neither the Club nor the Coach value,
            // switchFragment adds no fragment and the content area stays empty.
            mType = intent.getIntExtra(ARGS_PARAM2, 0);
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            // The cast requires the root view of actionbar_title_only to be a TextView, or it
            // throws ClassCastException.
            TextView titleView = (TextView) actionBar.getCustomView();
            // The title follows getUserType, the signed-in user's identity, while the fragment
            // choice follows the intent's mType, so the two can differ.
            if(getUserType() == Identity.Club.getValue()){
                titleView.setText(getString(R.string.modify_course2));
            }else {
                titleView.setText(getString(R.string.modify_course));
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Pressing Up finishes the activity, and the item is still passed to super for its return
        // value.
        return super.onOptionsItemSelected(item);
    }

    private void switchFragment() {
        Fragment frm = null;
        if (Identity.Club.getValue() == mType) {
            frm = ModifyClubCourseFragment.newInstance(mParamId);
        } else if (Identity.Coach.getValue() == mType) {
            frm = ModifyCoachCourseFragment.newInstance(mParamId);
        }
        if (frm != null) {
            FragmentManager fm = getSupportFragmentManager();
            // replace removes whatever fragment was in content_ly; commit is asynchronous, so the
            // fragment is not attached yet when this method returns.
            fm.beginTransaction()
                    .replace(R.id.content_ly, frm)
                    .commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            List<Fragment> fragments = fm.getFragments();
            if (fragments != null && fragments.size() != 0) {
                // getFragments may hold null slots, which are skipped; detached fragments and
                // fragments being removed are left out so that only the visible form gets the
                // result.
                for (Fragment fragment : fragments) {
                    if (fragment == null) {
                        continue;
                    }
                    if (!fragment.isDetached() && !fragment.isRemoving()) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }
}

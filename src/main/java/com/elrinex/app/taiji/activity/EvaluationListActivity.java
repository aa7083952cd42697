/*
 * Hosts the full list of remarks in content_ly, choosing the fragment from the identity type in
 * the Intent: club, coach or student. onCreate reads the long id and the type. init commits the
 * matching fragment and passes the id along. setup, the OnSetupActionbarCallBack entry point,
 * installs the given toolbar as the action bar and titles it for the type.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.interfaces.OnSetupActionbarCallBack;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;

public class EvaluationListActivity extends AsyncActivity implements OnSetupActionbarCallBack {

    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    private long mParamId;
    private int mType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_list);
        populateIntentValue();
    }

    private void populateIntentValue() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras default to 0. A zero id throws IllegalArgumentException, but only
            // when an Intent is present.
            mParamId = intent.getLongExtra(ARG_PARAM1, 0);
            mType = intent.getIntExtra(ARG_PARAM2, 0);
            if (mParamId == 0) {
                throw new IllegalArgumentException("Invalid parameter id " + mParamId);
            }
        }
    }

    /**
     * Shows a custom title-only view with the up arrow. Club and Student get a title here; Coach
     * keeps whatever the layout shows.
     */
    private void setupActionBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            // title_tv is searched for inside the toolbar, where the custom view set just above is
            // placed.
            TextView titleView = (TextView) toolbar.findViewById(R.id.title_tv);
            if (Identity.Club.getValue() == mType) {
                titleView.setText(R.string.club_evaluation);
            } else if (Identity.Student.getValue() == mType) {
                titleView.setText(R.string.my_evaluation);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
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
        FragmentTransaction tc = getSupportFragmentManager().beginTransaction();
        // The type picks which fragment fills content_ly; each fragment receives the same long id.
        if (Identity.Club.getValue() == mType) {
            tc.replace(R.id.content_ly, ClubEvaluationListFragment.newInstance(mParamId)).commit();
        } else if (Identity.Coach.getValue() == mType) {
            tc.replace(R.id.content_ly, CoachEvaluationFragment.newInstance(mParamId)).commit();
        } else if (Identity.Student.getValue() == mType) {
            tc.replace(R.id.content_ly, StudentEvaluationListFragment.newInstance(mParamId)).commit();
        } else {
            // Any unlisted type throws from init, so no fragment is shown.
            throw new IllegalArgumentException("Type can only be " + Identity.Club.getValue() + " or " + Identity.Coach.getValue());
        }

    }

    @Override
    public void setup(Toolbar toolbar) {
        // A null toolbar is ignored, leaving the action bar untouched.
        if (toolbar != null) {
            setupActionBar(toolbar);
        }
    }
}

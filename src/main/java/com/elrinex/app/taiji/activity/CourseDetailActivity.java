/*
 * Hosts the course detail screen for a club or a coach, choosing the content fragment from the
 * type passed in the intent. init reads the id and type extras, installs a custom action-bar title
 * view, and then replaces content_ly with the club or coach fragment. Through the
 * OnSetActionBarCallBack interface, setActionBarTitle lets a hosted fragment write that title.
 * onNewIntent re-reads the extras and swaps the fragment again.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.interfaces.OnSetActionBarCallBack;
import com.elrinex.app.zlsdk.activity.base.BaseActivity;

public class CourseDetailActivity extends BaseActivity implements OnSetActionBarCallBack {

    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    private long mObjectId;
    private int mType;
    private TextView mActionBarTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);
    }

    @Override
    protected void init() {
        // The extras must be read before switchFragment, which depends on both mObjectId and
        // mType.
        super.init();
        populateIntentValue();
        setupActionBar();
        switchFragment();
    }

    private void populateIntentValue() {
        Intent intent = getIntent();
        if (intent != null) {
            mObjectId = intent.getLongExtra(ARG_PARAM1, 0);
            mType = intent.getIntExtra(ARG_PARAM2, 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in setupActionBar closes the screen, and the event still goes
            // on to super.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
            // Only the custom view and the up arrow are shown, so the default title text is
            // hidden.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                    | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setCustomView(R.layout.actionbar_title_only);

            // The root of the custom layout is cast to TextView, so that layout must be a TextView
            // itself. Without an action bar, this field stays null.
            mActionBarTitleView = (TextView) actionBar.getCustomView();
        }
    }

    private void switchFragment() {
        // A type matching neither Club nor Coach, such as the default 0, replaces nothing and
        // leaves any current fragment in place.
        if (mType == Identity.Club.getValue()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_ly, CourseDetailClubFragment.newInstance(mObjectId)).commit();
        } else if (mType == Identity.Coach.getValue()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_ly, CourseDetailCoachFragment.newInstance(mObjectId)).commit();
        }
    }

    @Override
    public void setActionBarTitle(String title) {
        mActionBarTitleView.setText(title);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Missing extras fall back to 0 rather than keeping the previous values.
            mObjectId = intent.getLongExtra(ARG_PARAM1, 0);
            mType = intent.getIntExtra(ARG_PARAM2, 0);
        }
        switchFragment();
    }
}

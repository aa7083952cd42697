/*
 * Hosts a course list for a club or a coach, chosen by the type passed in the launching intent.
 * onCreate sets up a custom action bar title and then reads the intent extras. init swaps in the
 * matching list fragment. The fragment names the screen through setActionBarTitle, and it hands
 * back a chosen course through onChoose, which returns it as this activity's result. A create menu
 * item, shown only when the intent allows it, opens the creation screen that fits the logged-in
 * user's type.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.entity.Course;
import com.elrinex.app.taiji.interfaces.OnChooseCourseCallback;
import com.elrinex.app.taiji.interfaces.OnSetActionBarCallBack;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;

public class CourseListActivity extends AsyncActivity implements OnSetActionBarCallBack, OnChooseCourseCallback {
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    public static final String ARG_PARAM3 = "param3";
    public static final String ARG_PARAM4 = "param4";
    private TextView mActionBarTitleView;
    /**
     * Owner id (club or coach) whose courses are listed; it must not be empty.
     */
    private String mParamId;
    /**
     * Identity value that selects the club or the coach fragment.
     */
    private int mType;
    /**
     * Whether the create menu item is visible.
     */
    private boolean mCanCreate;
    /**
     * Passed to the fragment to say whether choosing a course should return it to the caller.
     */
    private boolean mNeedResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_detail_general);

        setupActionBar();
        populateIntentValue();
    }


    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            // The title view is only set when an action bar exists; setActionBarTitle relies on
            // it.
            mActionBarTitleView = (TextView) actionBar.getCustomView();
        }
    }

    private void populateIntentValue() {
        Intent intent = getIntent();
        if (intent != null) {
            mParamId = intent.getStringExtra(ARG_PARAM1);
            mCanCreate = intent.getBooleanExtra(ARG_PARAM2, false);
            // A missing type reads as 0, which init rejects unless it equals one of the two
            // identity values.
            mType = intent.getIntExtra(ARG_PARAM3, 0);
            mNeedResult = intent.getBooleanExtra(ARG_PARAM4, false);
            if (TextUtils.isEmpty(mParamId)) {
                throw new IllegalArgumentException("Invalid parameter id " + mParamId);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A submenu is used here to create the single create item, which is then shown always, but
        // only when creation is allowed.
        menu.addSubMenu(Menu.NONE, R.id.action_create, 0, R.string.create);
        menu.findItem(R.id.action_create).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.action_create).setVisible(mCanCreate);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_create:
                toCreate();
                break;
        }
        // Every selection is still passed to the superclass after being handled here.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void init() {
        super.init();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Reads mType and mParamId, so it depends on populateIntentValue having run already; any
        // other type throws.
        if (Identity.Club.getValue() == mType)
            transaction.replace(R.id.content_ly, ClubCourseListFragment.newInstance(mParamId, mNeedResult)).commit();
        else if (Identity.Coach.getValue() == mType)
            transaction.replace(R.id.content_ly, CoachCourseListFragment.newInstance(mParamId, mNeedResult)).commit();
        else
            throw new IllegalArgumentException("Type can only be " + Identity.Club.getValue() + " or " + Identity.Coach.getValue());
    }

    private void toCreate() {
        // The creation screen follows the logged-in user's type rather than mType; for any other
        // user type nothing happens.
        if (getUserType() == Identity.Club.getValue()) {
            Intent i = new Intent(this, CreateClubCourseActivity.class);
            startActivity(i);
        } else if (getUserType() == Identity.Coach.getValue()) {
            Intent i = new Intent(this, CreateCoachCourseActivity.class);
            startActivity(i);
        }
    }

    @Override
    public void setActionBarTitle(String title) {
        mActionBarTitleView.setText(title);
    }



    @Override
    public void onChoose(Course course) {
        Intent intent = new Intent();
        // The chosen course goes back under the "course" key with RESULT_OK, and the activity then
        // closes.
        intent.putExtra("course", course);
        setResult(RESULT_OK, intent);
        finish();
    }
}

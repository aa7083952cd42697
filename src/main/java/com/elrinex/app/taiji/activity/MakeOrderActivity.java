/*
 * Hosts one ordering or appointment screen, chosen by the ProductCategory passed in the intent,
 * together with a long id that most of the fragments receive. init reads the extras, builds the
 * action bar, then picks the fragment and its title in switchFragment and places it in content_ly.
 * That order matters, because switchFragment writes the title into the view that setupActionBar
 * captures.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.activity.base.AuthActivity;
import com.elrinex.app.taiji.constants.Identity;

public class MakeOrderActivity extends AuthActivity {

    /**
     * Intent keys: param1 carries the long id read with getLongExtra, and param2 carries the
     * ProductCategory as a Serializable extra.
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    private long mParamId;
    private ProductCategory mCategory;

    private TextView mActionBarTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_detail_general);
    }

    @Override
    protected void init() {
        super.init();

        populateIntentValue();
        setupActionBar();
        switchFragment();
    }

    private void populateIntentValue(){
        Intent intent = getIntent();
        if (intent != null){
            // A missing id reads as 0 and is not rejected; only a missing category stops the
            // activity with IllegalArgumentException.
            mParamId = intent.getLongExtra(ARG_PARAM1, 0);
            mCategory = (ProductCategory)intent.getSerializableExtra(ARG_PARAM2);
        }

        if (mCategory == null){
            throw new IllegalArgumentException("Invalid parameter (mParamId = "+mParamId+", mCategory = "+ mCategory);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            // switchFragment sets its title on this view, so it relies on the support action bar
            // being present.
            mActionBarTitleView = (TextView) actionBar.getCustomView();
        }
    }

    private void switchFragment(){
        FragmentTransaction tc = getSupportFragmentManager().beginTransaction();
        Fragment frm = null;

        // Course appointment and course purchase each share one fragment for clubs and coaches,
        // told apart by the Identity value passed; BuyVIP takes no id at all.
        if (ProductCategory.ClubEO == mCategory){
            frm = AppointClubEOFragment.newInstance(mParamId);
            mActionBarTitleView.setText(R.string.appoint_eo2);
        } else if (ProductCategory.CoachEO == mCategory){
            frm = AppointCoachEOFragment.newInstance(mParamId);
            mActionBarTitleView.setText(R.string.appoint_eo2);
        } else if (ProductCategory.CourseClubEO == mCategory){
            frm = AppointCourseEOFragment.newInstance(mParamId, Identity.Club.getValue());
            mActionBarTitleView.setText(R.string.appoint_eo2);
        } else if (ProductCategory.CourseCoachEO == mCategory){
            frm = AppointCourseEOFragment.newInstance(mParamId, Identity.Coach.getValue());
            mActionBarTitleView.setText(R.string.appoint_eo2);
        } else if (ProductCategory.BuyClubCourse == mCategory){
            frm = BuyCourseFragment.newInstance(mParamId, Identity.Club.getValue());
            mActionBarTitleView.setText(R.string.buy_course);
        } else if (ProductCategory.BuyCoachCourse == mCategory){
            frm = BuyCourseFragment.newInstance(mParamId, Identity.Coach.getValue());
            mActionBarTitleView.setText(R.string.buy_course);
        } else if (ProductCategory.BuyVIP == mCategory){
            frm = BuyVipFragment.newInstance();
            mActionBarTitleView.setText(R.string.buy_vip);
        }

        // Reached only by a category with no branch above; the exception is thrown before any
        // transaction is committed.
        if (frm == null){
            throw new IllegalArgumentException("Invalid type");
        }

        // replace removes whatever fragment already sits in content_ly instead of stacking a new
        // one; commit schedules the change rather than running it at once.
        tc.replace(R.id.content_ly, frm).commit();
    }

    /**
     * Passed through the intent as a Serializable extra, so callers put one of these values under
     * ARG_PARAM2.
     */
    public enum ProductCategory{
        CoachEO,
        ClubEO,
        CourseClubEO,
        CourseCoachEO,
        BuyClubCourse,
        BuyCoachCourse,
        BuyVIP
    }

    @Override
    protected boolean showLoading() {
        return true;
    }
}

/*
 * Hosts the profile form that follows registration and is also used to edit the profile. The
 * intent's operator extra selects register or modify mode, and fragments read it back through
 * returnMode. In init, switchFragment places a student, coach or club form in content_ly based on
 * the signed-in user's type. Activity results go to the base class first and are then forwarded to
 * every live fragment.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.interfaces.OnReturnModeCallBack;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;

import java.util.List;

public class ModifyUserActivity extends AsyncActivity implements OnReturnModeCallBack {

    /**
     * Operator modes: register is the default when the intent has no value, and modify makes the
     * student form prefill from the server.
     */
    public static final int OPERATOR_REGISTER = 1;
    public static final int OPERATOR_MODIFY = 2;

    public static final String INTENT_OPERATOR = "operator";

    private int mOperator;

    public ModifyUserActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_simple);
        populateIntentValue();
        setupActionBar();
    }

    @Override
    protected void init() {
        super.init();
        hideKeyboardClickOutside();
        switchFragment();
    }

    private void populateIntentValue() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra means register mode; with no intent at all, mOperator stays 0, which
            // matches neither mode.
            mOperator = intent.getIntExtra(INTENT_OPERATOR, OPERATOR_REGISTER);
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
            actionBar.setCustomView(R.layout.actionbar_title_only);
            TextView titleView = (TextView) actionBar.getCustomView();
            // The title is register_more_info in both register and modify mode.
            titleView.setText(getString(R.string.register_more_info));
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

    private void switchFragment() {
        Fragment frm = null;
        // The form follows the signed-in user's type; any other value leaves content_ly empty.
        if (getUserType() == Identity.Student.getValue()) {
            frm = new ModifyStudentFragment();
        } else if (getUserType() == Identity.Coach.getValue()) {
            frm = new ModifyCoachFragment();
        } else if (getUserType() == Identity.Club.getValue()) {
            frm = new ModifyClubFragment();
        }

        if (frm != null) {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction()
                    .replace(R.id.content_ly, frm)
                    .commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs the request and result codes for every result received.
        Log.i(TAG, requestCode + "  " + resultCode + "  4097");
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            List<Fragment> fragments = fm.getFragments();
            if (fragments != null && fragments.size() != 0) {
                for (Fragment fragment : fragments) {
                    if (fragment == null) {
                        continue;
                    }
                    // Null slots, detached fragments and fragments being removed are skipped, so
                    // only the live form gets the result after the base dispatch.
                    if (!fragment.isDetached() && !fragment.isRemoving()) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }

    @Override
    public int returnMode() {
            // Returns the mode read in onCreate; ModifyStudentFragment calls this in its init to
            // decide whether to prefill.
            return mOperator;
    }
}

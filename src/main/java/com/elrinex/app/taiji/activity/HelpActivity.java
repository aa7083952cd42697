/*
 * Shows a static help page whose layout depends on the signed-in user's type, under a custom title
 * bar whose home button closes the screen. It makes no requests, and init adds nothing beyond the
 * base class.
 */
package com.elrinex.app.taiji.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.zlsdk.activity.base.BaseActivity;
import com.elrinex.app.zlsdk.anotation.Autowired;

public class HelpActivity extends BaseActivity {

    @Autowired(id = R.id.content_tv)
    private TextView mContentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the student type gets activity_help. Every other value, whether coach, club or
        // anything unexpected, gets the shared coach-and-club layout.
        if (getUserType() == Identity.Student.getValue()) {
            setContentView(R.layout.activity_help);
        } else {
            setContentView(R.layout.activity_help_coach_and_club);
        }
        setupActionBar();
    }

    /**
     * The cast assumes the root view of actionbar_title_only is a TextView.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            TextView titleView = (TextView) actionBar.getCustomView();
            titleView.setText(getString(R.string.help));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home closes the screen, and the superclass handler still runs afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void init() {
        super.init();
    }
}

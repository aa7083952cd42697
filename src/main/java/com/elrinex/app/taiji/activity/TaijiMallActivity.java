/*
 * Shows the mall placeholder layout under an action bar with the mall title and an up arrow, and
 * closes when that arrow is tapped.
 */
package com.elrinex.app.taiji.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.zlsdk.activity.base.BaseActivity;

/**
 * The mall entry of the home page; the mall itself is not open yet.
 */
public class TaijiMallActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taiji_mall);
        setupActionBar();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
            // DISPLAY_HOME_AS_UP shows the up arrow; its taps reach onOptionsItemSelected as
            // android.R.id.home.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            // The cast needs the root of actionbar_title_only to be a TextView.
            TextView titleView = (TextView) actionBar.getCustomView();
            titleView.setText(getString(R.string.shell_mall));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here. The result of super is returned for every item, home
        // included after finish().
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}

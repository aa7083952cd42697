/*
 * Shows the guide layout under an action bar that holds only the app name. A tap on the start view
 * opens HomeActivity and closes this screen, so the guide is left off the back stack.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.zlsdk.activity.base.BaseActivity;
import com.elrinex.app.zlsdk.anotation.Autowired;

/**
 * First-run introduction, opened once by HomeActivity; its button returns to HomeActivity.
 */
public class GuideActivity extends BaseActivity {

    @Autowired(id = R.id.start_tv)
    private View mStartView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        setupActionBar();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Elevation is cleared only on API 21 and later; below that the call is skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            // The root of actionbar_title_only is cast straight to TextView, so that layout's root
            // must stay a TextView or this throws ClassCastException.
            TextView titleView = (TextView) actionBar.getCustomView();
            titleView.setText(getString(R.string.app_name));
        }
    }

    @Override
    protected void init() {
        super.init();
        mStartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideActivity.this, HomeActivity.class));
                // finish() runs after HomeActivity is started, so Back from home does not return
                // to the guide.
                finish();
            }
        });
    }
}

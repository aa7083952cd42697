/*
 * Skeleton screen built on AsyncActivity. onCreate sets a custom action-bar title view and then
 * the general detail layout. init only defers to the superclass.
 */
package com.elrinex.app.zlsdk.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.elrinex.app.zlsdk.R;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;

public class TemplateActivity extends AsyncActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();
        setContentView(R.layout.activity_simple_detail_general);
    }

    private void setupActionBar() {
        // Set show title
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // DISPLAY_SHOW_CUSTOM shows the custom view set on the next line, and
            // DISPLAY_HOME_AS_UP adds the up arrow.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            // The cast requires the root of actionbar_title_only to be a TextView.
            TextView titleView = (TextView) actionBar.getCustomView();
            titleView.setText(this.getString(R.string.action_title));
        }
    }

    /**
     * 初始化事件
     */
    protected void init() {
        super.init();
    }

    private boolean checkBeforeRequest() {
        return true;
    }

    private void createTestData() {
    }
}

/*
 * Shows the StarView from test_start_view with its star count set to three right after the layout
 * is inflated.
 */
package com.elrinex.app.taiji.test;

import android.app.Activity;
import android.os.Bundle;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.widget.StarView;

public class StartViewDemo extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_start_view);
        ((StarView)findViewById(R.id.star_view)).setStarNum(3);
    }
}

/*
 * Opens the activity_filter_view_demo layout in a plain Activity so its AppFilterView can be
 * viewed alone; no code here wires it up.
 */
package com.elrinex.app.taiji.test;

import android.app.Activity;
import android.os.Bundle;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.widget.AppFilterView;

public class FilterViewDemo extends Activity {
    private AppFilterView mFilterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_view_demo);
    }
}

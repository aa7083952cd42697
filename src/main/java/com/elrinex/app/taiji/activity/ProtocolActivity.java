/*
 * Shows the registration protocol, using one of two layouts chosen by the identity passed in the
 * launching intent. The action bar gets a custom title view and an up arrow that closes the
 * screen. The student identity gets the student layout, and any other value gets the
 * coach-and-club layout.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.zlsdk.activity.base.BaseActivity;

public class ProtocolActivity extends BaseActivity

{
    public static final String PARAM1 = "identity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null){
            // 0 is used when the "identity" extra is absent, so the chosen layout then depends on
            // whether 0 equals the Student value.
            int identity = intent.getIntExtra(PARAM1, 0);
            if (identity == Identity.Student.getValue()){
                setContentView(R.layout.activity_protocol);
            } else {
                setContentView(R.layout.activity_protocol_coach_and_club);
            }
        }

        setupActionBar();

    }

    private void setupActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // Removes the bar's shadow; applied only on Lollipop and later.
                actionBar.setElevation(0F);
            }
            // setDisplayOptions replaces every flag, so only the custom view and the up arrow are
            // shown, and the default title is hidden.
            int options = ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP;
            actionBar.setDisplayOptions(options);
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R
                    .color.actionBackground));
            actionBar.setCustomView(R.layout.actionbar_title_only);

            // The cast works only because the root of actionbar_title_only is expected to be a
            // TextView; any other root throws ClassCastException.
            TextView titleView = (TextView) actionBar.getCustomView();
            titleView.setText(getString(R.string.register_protocol));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The up arrow just finishes this activity instead of navigating to a declared
                // parent.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}

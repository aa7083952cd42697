/*
 * Hosts one of two VIP fragments in content_ly under a custom action-bar title. init sets up the
 * action bar first and then calls switchFragment(false), which puts VipRenewFragment in place;
 * VipGoFragment is chosen only when the flag is true. That order matters, because switchFragment
 * writes to mActionBarTitleView, which only setupActionBar assigns. The home button closes the
 * activity, and no request action ids are handled.
 */
package com.elrinex.app.taiji.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class VipActivity extends AsyncActivity {

    /**
     * Assigned only when getSupportActionBar returns an action bar.
     */
    private TextView mActionBarTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
    }

    @Override
    protected void init() {
        super.init();
        setupActionBar();
        getIntent();

        switchFragment(false);
    }


    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            mActionBarTitleView = (TextView) actionBar.getCustomView();
            mActionBarTitleView.setText(getString(R.string.vip));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Closes the activity, then still returns the superclass result.
            case android.R.id.home://返回
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void requestUserInfo() {


    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        switch (actionResourceId) {

        }
    }

    private void postGetUserInfo(JSONObject response) throws JSONException {

    }


    /**
     * replace removes whatever fragment content_ly held before adding the new one, and commit
     * schedules the change rather than running it at once. Both branches set the same title.
     */
    private void switchFragment(boolean isVip) {
        FragmentTransaction tranc = getSupportFragmentManager().beginTransaction();
        Fragment contentFragment = null;
        if (isVip) {
            contentFragment = VipGoFragment.newInstance();
            mActionBarTitleView.setText(getString(R.string.vip));
        } else {
            contentFragment = VipRenewFragment.newInstance();
            mActionBarTitleView.setText(getString(R.string.vip));
        }
        tranc.replace(R.id.content_ly, contentFragment);
        tranc.commit();
    }

}

/*
 * Settings screen whose rows open ModifyPasswordActivity, HelpActivity and VersionActivity. The
 * logout button clears the stored user id, type and password, calls MyApplication.get().exit(),
 * and then starts HomeActivity as the root of a fresh task. The up arrow in the action bar
 * finishes the screen.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elrinex.app.taiji.MyApplication;
import com.elrinex.app.taiji.R;
import com.elrinex.app.zlsdk.activity.base.BaseActivity;
import com.elrinex.app.zlsdk.anotation.Autowired;

public class SettingActivity extends BaseActivity {

    @Autowired(id = R.id.version_ly)
    private View mVersionView;
    @Autowired(id = R.id.help_ly)
    private View mHelpView;
    @Autowired(id = R.id.logout_tv)
    private View mLogoutView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(R.layout.activity_setting);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                actionBar.setElevation(0.0F);
            }
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            TextView titleView = (TextView)actionBar.getCustomView();
            titleView.setText(getString(R.string.setting));
        }
    }

    @Override
    protected void init() {
        super.init();
        mLogoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout resets the user id to 0 and userType to -1. A null putString removes the
                // password key, while loginName is left in place. apply() writes asynchronously,
                // so the new activity may start before the file is written.
                mUserPrefs.edit().putInt(getString(R.string.file_key_user_id), 0)
                        .putInt("userType", -1)
                        .putString("password", null)
                        .apply();
                MyApplication.get().exit();
                Intent intent = new Intent(SettingActivity.this, HomeActivity.class);
                // NEW_TASK together with CLEAR_TASK discards the existing back stack, so Back from
                // HomeActivity does not return to settings.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        (findViewById(R.id.modify_pwd_ly)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, ModifyPasswordActivity.class));
            }
        });
        mHelpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingActivity.this, HelpActivity.class);
                startActivity(i);
            }
        });
        mVersionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingActivity.this, VersionActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes this screen, and the item is still passed to super afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void createTestData() {

    }

    /**
     * Always returns true.
     */
    private boolean checkBeforeRequest() {
        return true;
    }

}

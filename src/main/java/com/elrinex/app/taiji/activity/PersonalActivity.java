/*
 * Shows the user profile by placing the student, coach or club fragment that matches getUserType
 * into content_ly. Fragments set the action-bar title through setActionBarTitle, which writes to
 * the title view that setupActionBar stored. An edit item in the action bar opens
 * ModifyUserActivity in modify mode.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.interfaces.OnSetActionBarCallBack;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;

/**
 * 功能：用户信息<br/>
 */
public class PersonalActivity extends AsyncActivity implements OnSetActionBarCallBack {
    /**************************************************Kernel************************************************************/
    private TextView mTitleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        // The title view must be stored here before any fragment calls setActionBarTitle.
        setupActionBar();
    }

    /******************************************************布局***************************************************/
    @Override
    protected void init() {
        super.init();
        // The fragment is chosen here from the user type once the base init has run.
        switchFragment();
    }


    // 动作条设置
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            // The action-bar background comes from a colour resource loaded as a drawable.
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.actionBackground));
            actionBar.setCustomView(R.layout.actionbar_title_only);
            // Stored for setActionBarTitle; it stays null when there is no action bar.
            mTitleView = (TextView) actionBar.getCustomView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the edit item by id and keeps it visible in the bar rather than in the overflow
        // menu.
        menu.add(0, R.id.action_edit, 0, R.string.edit);
        menu.findItem(R.id.action_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // 返回
            case android.R.id.home:
                finish();
                break;

            case R.id.action_edit:
                Intent i = new Intent(this, ModifyUserActivity.class);
                i.putExtra(ModifyUserActivity.INTENT_OPERATOR, ModifyUserActivity.OPERATOR_MODIFY);
                // Opens the edit screen in modify mode with request code 0.
                startActivityForResult(i, 0);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /***************************************************业务逻辑*********************************************************/
    private void switchFragment() {
        // A user type that matches none of the three identities leaves frm null, and no fragment
        // is shown.
        Fragment frm = null;
        if(getUserType() == Identity.Student.getValue()){
            frm = new PersonalStudentFragment();
        }else if(getUserType() == Identity.Coach.getValue()){
            frm = new PersonalCoachFragment();
        }else if(getUserType() == Identity.Club.getValue()){
            frm = new PersonalClubFragment();
        }

        if(frm!=null){
            // replace drops any fragment already in content_ly before adding the new one.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_ly, frm)
                    .commit();
        }
    }

    @Override
    public void setActionBarTitle(String title) {
        // Ignored when no action bar was available to supply a title view.
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }
}

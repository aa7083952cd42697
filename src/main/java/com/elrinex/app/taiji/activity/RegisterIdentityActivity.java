/*
 * Lets the user pick Student, Coach or Club and opens RegisterCommonActivity with that Identity
 * value in PARAM1. The mapping is purely positional: the first three children of mContentView get
 * listeners in that order. The action bar shows a title-only custom view reading "register".
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.zlsdk.activity.base.BaseActivity;
import com.elrinex.app.zlsdk.anotation.Autowired;

public class RegisterIdentityActivity extends BaseActivity {

    @Autowired(id = R.id.content_ly)
    private ViewGroup mContentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(R.layout.activity_register_identity);
    }

    /**
     * Clears the action bar elevation on API 21 and later, and shows the register title in a
     * custom TextView with the up arrow.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                actionBar.setElevation(0.0F);
            }
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            TextView titleView = (TextView)actionBar.getCustomView();
            titleView.setText(getString(R.string.register));
        }
    }

    @Override
    protected void init() {
        super.init();
        // 初始化内容栏参数，点击注册不同的身份
        if (mContentView.getChildCount() >= 3) {
            // 学员注册
            mContentView.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RegisterIdentityActivity.this, RegisterCommonActivity.class);
                    intent.putExtra(RegisterCommonActivity.PARAM1, Identity.Student.getValue());
                    startActivity(intent);
                }
            });
            // 教练注册
            mContentView.getChildAt(1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RegisterIdentityActivity.this, RegisterCommonActivity.class);
                    intent.putExtra(RegisterCommonActivity.PARAM1, Identity.Coach.getValue());
                    startActivity(intent);
                }
            });
            // 会所注册
            mContentView.getChildAt(2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RegisterIdentityActivity.this, RegisterCommonActivity.class);
                    intent.putExtra(RegisterCommonActivity.PARAM1, Identity.Club.getValue());
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Always returns true.
     */
    private boolean checkBeforeRequest() {
        return true;
    }

}

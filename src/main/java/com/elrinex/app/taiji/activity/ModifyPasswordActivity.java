/*
 * Changes the signed-in user's password from three labelled fields: current, new and confirmation.
 * A tap on modify_tv runs the format checks and the match check, then sends both the current and
 * the new password, each passed through DESUtil.encryptPassword, under the action_modify_password
 * request. When that request succeeds, the new password is stored in mUserPrefs in the same
 * encrypted form and a success message is shown.
 */
package com.elrinex.app.taiji.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.utils.DESUtil;
import com.elrinex.app.zlsdk.widget.LabelView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 修改密码
 */

public class ModifyPasswordActivity extends AsyncActivity {

    /**
     * Bound to the layout view with this id through the Autowired annotation; each LabelView
     * supplies its own check() used before sending.
     */
    @Autowired(id = R.id.password_lbv)
    private LabelView mPasswordView;

    @Autowired(id = R.id.new_pwd_lbv)
    private LabelView mNewPasswordView;

    @Autowired(id = R.id.confirm_pwd_lbv)
    private LabelView mConfirmPwdView;

    public ModifyPasswordActivity() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is set up before setContentView here; it only configures the bar and does
        // not touch the layout's views.
        setupActionBar();
        setContentView(R.layout.activity_modify_password);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            TextView titleView = (TextView) actionBar.getCustomView();
            titleView.setText(getString(R.string.modify_password));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void init() {
        super.init();
        findViewById(R.id.modify_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when every check passes; otherwise the check that
                // failed has already reported its error.
                if (checkBeforeRequest()) {
                    doModify();
                }
            }
        });
    }

    private boolean checkBeforeRequest() {
        boolean result = false;
        // && stops at the first field whose check() fails, so later fields are not checked and
        // only one problem is reported per tap.
        boolean formatCheck = mPasswordView.check() && mNewPasswordView.check() && mConfirmPwdView.check();
        if (formatCheck) {
            // Exact, case-sensitive string comparison: "abc1" and "abc1 " count as different and
            // show error_password_diff_twice.
            if (!mNewPasswordView.getText().toString().equals(mConfirmPwdView.getText().toString())) {
                printErrorInfo(getString(R.string.error_password_diff_twice));
            } else {
                result = true;
            }
        }
        return result;
    }

    private void doModify() {
        Map<String, String> param = new HashMap<>();
        // The current password is sent in the same encrypted form as the new one, under the key
        // password.
        param.put("password", DESUtil.encryptPassword(mPasswordView.getText().toString()));
        param.put("newPassword", DESUtil.encryptPassword(mNewPasswordView.getText().toString()));
        // The action resource id tags the request, and onPostRequestSuccess receives the same id
        // to route the response.
        request(R.string.action_modify_password, getHttpParamWrapper(param));
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        // Only action_modify_password is handled; responses for any other id are ignored.
        switch (actionResourceId) {
            case R.string.action_modify_password:
                postModify(response);
                break;
        }
    }

    private void postModify(JSONObject response) {
        // 没有返回值, 本地缓存修改密码
        mUserPrefs.edit().putString("password",
                DESUtil.encryptPassword(mNewPasswordView.getText().toString())).apply();
        // The locally cached password is updated before the message is shown; apply writes the
        // preference asynchronously.
        printInfo(getString(R.string.success_to_modify_password));
    }
}

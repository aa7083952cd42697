/*
 * Lets a user request a password reset by entering a username and picking one of three account
 * types, then sends both through the base class's request call. Tapping the action view validates
 * the username, builds the parameter map and fires a request keyed by a string resource id. The
 * success callback matches that same id and sends the user back to the login screen in a fresh
 * task. The Autowired widget fields are only read once init has run.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.widget.base.BaseEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends AsyncActivity {

    @Autowired(id = R.id.user_name_et)
    private BaseEditText mUserNameView;
    @Autowired(id = R.id.action_tv)
    private View mActionView;
    @Autowired(id = R.id.userType_rg)
    private RadioGroup mUserTypeView;
    @Autowired(id = R.id.fans_rb)
    private RadioButton mUserTypeFansView;
    @Autowired(id = R.id.club_rb)
    private RadioButton mUserTypeClubView;
    @Autowired(id = R.id.coach_rb)
    private RadioButton mUserTypeCoachView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(R.layout.activity_find_password);
    }

    /**
     * Replaces the default title with a custom view, and the cast assumes the root of
     * actionbar_title_only is a TextView. Elevation is set to zero only on API 21 and above.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            TextView titleView = (TextView) actionBar.getCustomView();
            titleView.setText(getString(R.string.find_password));
        }
    }

    @Override
    protected void init() {
        super.init();
        hideKeyboardClickOutside();
        mActionView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                requestFindPwd();
            }
        });
    }

    /**
     * The username is sent as typed, without trimming. If validation fails nothing is sent, and
     * the field shows its error instead.
     */
    private void requestFindPwd() {
        String username = mUserNameView.getText().toString();
        if (checkBeforeRequest()) {
            Map<String, String> params = new HashMap<>();
            params.put("username", username);
            // The type is sent as a decimal string. With the club button checked it is the text of
            // Identity.Club.getValue(), and with no button checked it is "-1".
            params.put("userType", "" + calUserType());
            request(R.string.action_find_password, params);
        }
    }

    @Override
    protected boolean showLoading() {
        return true;
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject object) throws JSONException {
        switch (actionResourceId) {
            case R.string.action_find_password:
                postFindPwd(object);
                break;
        }
    }

    private void postFindPwd(JSONObject object) {
        Toast.makeText(this, getString(R.string.find_password_tip2), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK drops every activity in the current task, so pressing
        // back from the login screen does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Checks fans, then club, then coach, and the first checked button wins. Fans maps to
     * Identity.Student, and -1 means none is checked.
     */
    private int calUserType() {
        return mUserTypeFansView.isChecked() ? Identity.Student.getValue() :
                mUserTypeClubView.isChecked() ? Identity.Club.getValue() :
                        mUserTypeCoachView.isChecked() ? Identity.Coach.getValue() : -1;
    }

    private boolean checkBeforeRequest() {
        boolean pass = true;
        if (TextUtils.isEmpty(mUserNameView.getText())) {
            mUserNameView.setError(getString(R.string.error_user_name_empty));
            pass = false;
        }
        return pass;
    }
}

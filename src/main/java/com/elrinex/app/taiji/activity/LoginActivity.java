/*
 * Signs a user in. The form is prefilled with the last saved login name and a user type choice.
 * Tapping login validates the fields, then sends the username, the DES-encrypted password and a
 * numeric user type through the base class's request, and the reply arrives in
 * onPostRequestSuccess. A successful login saves the name, the returned password, the user type
 * and the user id to mUserPrefs. It then either opens HomeActivity as a fresh task or, when
 * launched with the is_transit extra, returns RESULT_OK to the caller. The up button finishes with
 * LOGIN_CANCELLED, so a caller can tell a cancelled login from a successful one.
 */
package com.elrinex.app.taiji.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.utils.DESUtil;
import com.elrinex.app.zlsdk.widget.base.BaseEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AsyncActivity {
    public static final String FLAT_IS_HOME = "is_home";
    public static final String FLAT_TRANSIT = "is_transit";
    public static final int LOGIN_CANCELLED = 3276;

    /**
     * 跳转传值
     */
    private boolean isTransit;
    private boolean isHome;

    @Autowired(id = R.id.user_name_et)
    private BaseEditText mUserNameView;

    @Autowired(id = R.id.password_et)
    private BaseEditText mPasswordView;

    @Autowired(id = R.id.login_tv)
    private View mLoginView;

    @Autowired(id = R.id.forgot_pwd_et)
    private View mForgotPwdView;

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
        setContentView(R.layout.activity_login);

        populateIntentValue();
        setupActionBar();
    }

    /**
     * Both flags stay false when there is no intent or the extra is absent, so a plain launch ends
     * in HomeActivity after login.
     */
    private void populateIntentValue() {
        Intent intent = getIntent();
        if (intent != null) {
            isTransit = intent.getBooleanExtra(FLAT_TRANSIT, false);
            isHome = intent.getBooleanExtra(FLAT_IS_HOME, false);
        }
    }

    private void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
            // Only the custom view and the up arrow are shown; the custom view is cast to TextView
            // below, so actionbar_title_only must have a TextView as its root.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            TextView titleView = (TextView) actionBar.getCustomView();
            titleView.setText(getString(R.string.login));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The register entry is added under the action_register id and then looked up by that id,
        // so it can be forced to always show in the action bar.
        menu.addSubMenu(0, R.id.action_register, 0, R.string.register);
        menu.findItem(R.id.action_register).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Set before finish so the caller receives LOGIN_CANCELLED rather than the default
                // result; the event still passes on to super afterwards.
                setResult(LOGIN_CANCELLED);
                finish();
                break;

            case R.id.action_register:
                toRegister();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void init() {
        super.init();

        hideKeyboardClickOutside();

        // Prefills the name that postLogin saved on the last successful login, or leaves the field
        // blank when none was saved.
        mUserNameView.setText(mUserPrefs.getString("loginName", ""));
        setUserTypeSelected();
        mLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLogin();
            }
        });

        mForgotPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Checks the fields in order and marks only the first empty one: with both blank, only the
     * user name gets an error and the password field is left untouched.
     */
    private boolean checkBeforeRequest() {
        boolean rtvSuccess = false;

        if (TextUtils.isEmpty(mUserNameView.getText())) {
            mUserNameView.setError(getString(R.string.error_user_name_empty));
        } else if (TextUtils.isEmpty(mPasswordView.getText())) {
            mPasswordView.setError(getString(R.string.error_password_empty));
        } else {
            rtvSuccess = true;
        }

        return rtvSuccess;
    }

    private void requestLogin() {
        String userName = mUserNameView.getText().toString();
        String password = mPasswordView.getText().toString();

        if (checkBeforeRequest()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("username", userName);
            params.put("password", DESUtil.encryptPassword(password));
            // Example: with the coach button checked this sends Identity.Coach's value as a
            // string; with no button checked it sends "-1".
            params.put("userType", "" + calUserType());

            // The reply comes back through onPostRequestSuccess, matched by this same action_login
            // resource id.
            request(R.string.action_login, params);
        }
    }

    /**
     * Tests fans (mapped to Student), then club, then coach, and returns -1 when none is checked.
     */
    private int calUserType() {
		return mUserTypeFansView.isChecked() ? Identity.Student.getValue() :
				(mUserTypeClubView.isChecked() ? Identity.Club.getValue() :
				(mUserTypeCoachView.isChecked() ? Identity.Coach.getValue() :-1));
    }

    private void setUserTypeSelected(){
		RadioButton radioButton[]={mUserTypeFansView,mUserTypeClubView,mUserTypeCoachView};

		// Any value other than -1 is used directly as an array index, so getUserType has to return
		// 0, 1 or 2 here; -1 falls back to the fans button.
		if(getUserType()==-1){
			radioButton[0].setChecked(true);
		}else{
			radioButton[getUserType()].setChecked(true);
		}
	}

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        switch (actionResourceId) {
            case R.string.action_login:
                postLogin(response);
                break;
        }
    }

    private void postLogin(JSONObject response) throws JSONException {
        // getJSONObject throws JSONException when the reply has no "user" object, so a malformed
        // reply leaves this method as an exception.
        JSONObject userJson = response.getJSONObject("user");

        if (userJson == null) {
            throw new RuntimeException("Failed to require user information.");
        } else {
            SharedPreferences.Editor editor = mUserPrefs.edit();
            editor.putString("loginName", userJson.getString("user_Name"));
            editor.putString("password", userJson.getString("user_Password"));
            // The saved user type is the one currently checked in the form, not a value taken from
            // the reply.
            editor.putInt("userType", calUserType());
            editor.putLong(getString(R.string.file_key_user_id), userJson.getLong("id"));
            editor.apply();

            if (!isTransit) {
                Intent intent = new Intent(this, HomeActivity.class);
                // CLEAR_TASK together with NEW_TASK removes every activity in the current task,
                // this one included, so going back from home does not return to the login screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    private void toRegister() {
        Intent intent = new Intent(this, RegisterIdentityActivity.class);
        startActivity(intent);
    }

    @Override
    protected boolean showLoading() {
        return true;
    }
}

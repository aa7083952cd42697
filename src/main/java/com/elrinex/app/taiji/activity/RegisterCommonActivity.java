/*
 * Registration form that collects a user name, password, password confirmation and email, then
 * sends a register request whose user type comes from the int extra PARAM1. The protocol checkbox
 * controls whether the register button is enabled. The protocol sentence is turned into a link to
 * ProtocolActivity, which receives the same identity. A click on register runs checkBeforeRequest
 * and then doRegister. When the register response arrives, postRegister stores the login in
 * mUserPrefs and opens ModifyUserActivity in register mode.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.utils.DESUtil;
import com.elrinex.app.zlsdk.widget.LabelView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCommonActivity extends AsyncActivity {

    @Autowired(id = R.id.name_lbv)
    private LabelView mNameView;
    @Autowired(id = R.id.password_lbv)
    private LabelView mPasswordView;
    @Autowired(id = R.id.confirm_pwd_lbv)
    private LabelView mConfirmPwdView;
    @Autowired(id = R.id.mail_lbv)
    private LabelView mMailView;
    @Autowired(id = R.id.confirm_protocol_tv)
    private TextView mConfirmProtocolView;
    @Autowired(id = R.id.confirm_protocol_ck)
    private CheckBox mProcotolCheckBox;
    @Autowired(id = R.id.register_tv)
    private View mRegisterView;
    @Autowired(id = R.id.scrollView)
    private ScrollView mScrollView;

    /**
     * intent参数1，注册身份
     */
    public static final String PARAM1 = "identity";

    /**
     * Identity value read from the launching intent, defaulting to 0. It selects the protocol
     * text, is sent as userType, is saved to prefs and is passed to ProtocolActivity.
     */
    private int mUserType;

    private View.OnFocusChangeListener mFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // 获焦时 以注册按钮的高度来滚动
                mScrollView.scrollBy(0, mRegisterView.getHeight());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        populateIntentValue();
        setContentView(R.layout.activity_register_common);
    }

    private void populateIntentValue() {
        Intent intent = getIntent();
        // Without an intent, mUserType keeps its default of 0, which is then sent as the user
        // type.
        if (intent != null) {
            mUserType = intent.getIntExtra(PARAM1, 0);
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                actionBar.setElevation(0.0F);
            }
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            // The cast needs actionbar_title_only to have a TextView as its root view; any other
            // root throws ClassCastException here.
            TextView titleView = (TextView)actionBar.getCustomView();
            titleView.setText(getString(R.string.register));
        }
    }

    @Override
    protected void init() {
        super.init();
        hideKeyboardClickOutside();
        mRegisterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when every field check and the password match pass.
                if (checkBeforeRequest()) {
                    doRegister();
                }
            }
        });
        mProcotolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The button's enabled state follows the checkbox, so registration cannot start
                // while the protocol is unticked.
                mRegisterView.setEnabled(isChecked);
            }
        });
        // 按身份选择协议文字
        if (mUserType == Identity.Student.getValue()){
            mConfirmProtocolView.setText(R.string.confirm_protocol);
        }else{
            mConfirmProtocolView.setText(R.string.confirm_protocol2);
        }
        // Must run after the protocol text is chosen above, because it wraps whatever text the
        // view currently holds.
        setupTextSize();
        // The checked-change listener fires only on later changes, so the initial enabled state is
        // synced here.
        activateButton();
    }

    /**
     * Replaces the protocol text with a copy whose tail is clickable, coloured brown and not
     * underlined.
     */
    private void setupTextSize() {
        // 1. Build SpannableString
        SpannableString ss = new SpannableString(mConfirmProtocolView.getText());
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // click callBack,e.g. start Activity
                RegisterCommonActivity.this.startActivity(new Intent(RegisterCommonActivity.this, ProtocolActivity.class)
                        .putExtra("identity", mUserType));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);     //去掉下划线
            }
        };

        // The span covers index 7 to the end; for a 20-character text that is characters 7 to 19.
        // A text shorter than 7 characters makes setSpan throw IndexOutOfBoundsException.
        ss.setSpan(clickableSpan, 7, ss.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.brown));
        ss.setSpan(colorSpan,7,ss.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        mConfirmProtocolView.setMovementMethod(LinkMovementMethod.getInstance());

        // 2. TextView set text
        mConfirmProtocolView.setText(ss);
    }

    private void activateButton() {
        mRegisterView.setEnabled(mProcotolCheckBox.isChecked());
    }

    private boolean checkBeforeRequest() {
        // 1. 所有输入框是否通过检查
        boolean pass = true;
        // The && chain short-circuits, so after the first failing view the later views' check() is
        // not called. For example, a failing name skips the password, confirmation and email
        // checks.
        if (!(mNameView.check() && mPasswordView.check() && mConfirmPwdView.check() &&
                mMailView.check() && mProcotolCheckBox.isChecked())) {
            pass = false;
        }
        // 2. 两次密码是否一样
        if (pass) {
            String pwd = mPasswordView.getText().toString();
            String confirmPwd = mConfirmPwdView.getText().toString();
            // The comparison is exact and case-sensitive. Only this failure reports an error
            // message from this method.
            if (!pwd.equals(confirmPwd)) {
                pass = false;
                printErrorInfo(getString(R.string.error_password_diff_twice));
            }
        }
        return pass;
    }

    // 检查通过，可以请求注册
    private void doRegister() {
        Map<String, String> params = new HashMap<>();
        params.put("username", mNameView.getText().toString());
        // The password is sent in the form returned by DESUtil.encryptPassword, never as raw text.
        params.put("password", DESUtil.encryptPassword(mPasswordView.getText().toString()));
        params.put("email", mMailView.getText().toString());
        params.put("userType", mUserType + "");
        request(R.string.action_register, params);
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        // Only the register action is handled; other action ids are ignored.
        switch (actionResourceId) {
            case R.string.action_register:
                postRegister(response);
        }
    }

    private void postRegister(JSONObject response) {
        Intent intent = new Intent(this, ModifyUserActivity.class);
        // goto user setup page directly
        intent.putExtra(ModifyUserActivity.INTENT_OPERATOR, ModifyUserActivity.OPERATOR_REGISTER);
        // Saves the login name, the same encrypted password, the user type, and the user id from
        // the response (0 when userId is absent, via optLong). commit() writes synchronously, so
        // the values are stored before ModifyUserActivity starts.
        SharedPreferences.Editor editor = mUserPrefs.edit();
        editor.putString("loginName", mNameView.getText().toString());
        editor.putString("password", DESUtil.encryptPassword(mPasswordView.getText().toString()));
        editor.putInt("userType", mUserType);
        editor.putLong(getString(R.string.file_key_user_id), response.optLong("userId"))
                .commit();
        startActivity(intent);
    }
}

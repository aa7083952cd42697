/*
 * Base for fragments that reads the stored login state from the application's shared preferences,
 * binds @Autowired view fields and shows error dialogs. onCreate fetches the preferences, which
 * every login getter needs. onActivityCreated runs init after the fragment's view exists, so the
 * resolver finds the views through getView. Messages sent to mHandler reach handleMessage, which
 * subclasses override.
 */
package com.elrinex.app.zlsdk.activity.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elrinex.app.zlsdk.BaseApplication;
import com.elrinex.app.zlsdk.R;
import com.elrinex.app.zlsdk.anotation.AutowiredResolver;

/**
 * The fragment twin of {@link BaseActivity}: the stored user, error dialogs and the views bound
 * by {@link com.elrinex.app.zlsdk.anotation.Autowired} once the view exists.
 */
public class BaseFragment extends Fragment implements Handler.Callback {
    protected String TAG = getClass().getSimpleName();

    /**
     * Null until onCreate; calling any preference getter before then throws NullPointerException.
     */
    protected SharedPreferences mUserPrefs = null;

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the fragment and routes
     * each message to handleMessage.
     */
    protected Handler mHandler = new Handler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserPrefs = BaseApplication.get().getSharedPreferences();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    /**
     * An exception from the resolver is printed and swallowed, and annotated fields it had not
     * reached yet stay null.
     */
    protected void init() {
        AutowiredResolver<Fragment> injector = new AutowiredResolver<Fragment>();
        try {
            injector.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the fragment attached, because getActivity supplies the dialog's context and getString
     * reads the fragment's resources. The OK button only dismisses, since its listener is null.
     */
    protected void printErrorInfo(String message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.tip))
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), null)
                .create()
                .show();
    }

    protected void hideKeyBoard() {
        // Does nothing when the fragment is detached or no view in its activity has focus.
        View view = getActivity() == null ? null : getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 获取存储在SharedPreferences中UserId
     */
    protected long getUserId() {
        // 0 when no id is stored, which hasLogin reads as logged out.
        return mUserPrefs.getLong(getString(R.string.file_key_user_id), 0);
    }

    protected String getToken() {
        // Null when no token is stored.
        return mUserPrefs.getString(getString(R.string.file_key_token), null);
    }

    /**
     * Any stored id above zero counts as logged in; the token is not checked.
     */
    public boolean hasLogin() {
        return getUserId() > 0;
    }

    /**
     * Subclasses override this; the base returns false.
     */
    protected boolean needLogin() {
        return false;
    }

    /**
     * 登录状态失效时调用
     */
    protected void doneWithoutLogin() {
    }

    public String getLoginName() {
        return mUserPrefs.getString("loginName", "");
    }

    public String getPassword() {
        return mUserPrefs.getString("password", "");
    }

    public int getUserType() {
        // -1 when no type is stored.
        return mUserPrefs.getInt("userType", -1);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}

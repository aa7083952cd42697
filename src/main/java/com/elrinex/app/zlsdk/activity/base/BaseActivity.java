/*
 * Base activity that locks portrait orientation, loads the app's shared preferences, registers
 * itself with the application and then runs field injection from onPostCreate. Subclasses list
 * TextViews through putRestoreField, and their texts are saved and restored keyed by view id.
 * Stored login data (user id, token, login name, password, user type) is read from those
 * preferences; hasLogin treats a positive stored user id as logged in. Other helpers show error
 * dialogs and toasts, navigate Up to the parent activity, and attach touch listeners that hide the
 * soft keyboard.
 */
package com.elrinex.app.zlsdk.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.app.zlsdk.BaseApplication;
import com.elrinex.app.zlsdk.R;
import com.elrinex.app.zlsdk.anotation.AutowiredResolver;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class BaseActivity extends AppCompatActivity implements Handler.Callback {
    /**
     * Simple name of the runtime class, so each subclass logs under its own tag.
     */
    protected String TAG = getClass().getSimpleName();

    /**
     * Rebuilt on every save and restore, so the hook always fills a fresh, empty list.
     */
    private List<TextView> mRestoreFieldList = null;

    protected SharedPreferences mUserPrefs = null;

    // Initialize Handler instance.
    protected Handler mHandler = new Handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //获取SharedPreferences
        mUserPrefs = BaseApplication.get().getSharedPreferences();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // init runs in onPostCreate, after the whole onCreate chain, including the subclass's own,
        // has finished.
        BaseApplication.get().addActivity(this);
        init();
    }

    protected void init() {
        AutowiredResolver<Activity> injector = new AutowiredResolver<Activity>();
        try {
            // Any exception from injection is logged and the activity carries on.
            injector.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mRestoreFieldList = new ArrayList<TextView>();
        putRestoreField(mRestoreFieldList);
        for (TextView view : mRestoreFieldList) {
            if (view != null) {
                // The key is the view id as a decimal string; two listed views with the same id
                // overwrite each other's saved text.
                outState.putString("" + view.getId(), view.getText().toString());
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mRestoreFieldList = new ArrayList<TextView>();
        putRestoreField(mRestoreFieldList);
        for (TextView view : mRestoreFieldList) {
            if (view != null) {
                // A key missing from the bundle yields null, which TextView shows as empty text.
                view.setText(savedInstanceState.getString("" + view.getId()));
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Display an alert dialog to show error info.
     *
     * @param message
     */
    protected void printErrorInfo(String message) {
        // The dialog is built on this activity, so it must be called on the UI thread while the
        // activity's window is valid.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.tip))
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), null)
                .create();
        dialog.show();
    }

    /**
     * @param str
     */
    protected void printInfo(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Up goes to the manifest-declared parent with CLEAR_TOP; without a parent, the event
            // is still reported as handled and nothing happens.
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                final Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (upIntent != null) {
                    upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    NavUtils.navigateUpTo(this, upIntent);
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Returns the first non-loopback address over all interfaces in enumeration order, IPv4 or
     * IPv6; it returns null when none exists or on any exception.
     */
    protected String getIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("IP Address", ex.toString());
        }
        return null;
    }

    protected void putRestoreField(List<TextView> fieldList) {
    }

    protected void putRequestActionField(List<View> fieldList) {
    }

    protected void requestButtonClick(int id) {
        throw new UnsupportedOperationException("Required method requestButtonClick "
                + "was not overridden");
    }

    /**
     * 获取存储在SharedPreferences中UserId
     */
    protected long getStoredUserId() {
        // Zero is the default when no id is stored, and hasLogin relies on that.
        return mUserPrefs.getLong(getString(R.string.file_key_user_id), 0);
    }

    protected void removeUser() {
        // commit writes to storage synchronously before returning.
        mUserPrefs.edit().remove("userId").commit();
    }

    /**
     * 获取存储在SharedPreferences中token
     */
    protected String getToken() {
        // Null when no token is stored.
        return mUserPrefs.getString(getString(R.string.file_key_token), null);
    }

    /**
     * 是否已经登录
     */
    public boolean hasLogin() {
        return getStoredUserId() > 0;
    }

    /**
     * 默认不用登录验证，需要验证的Activity重写此方法
     */
    protected boolean needLogin() {
        return false;
    }

    /**
     * 隐藏系统键盘
     */
    protected void hideKeyBoard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 登录状态失效时调用
     */
    protected void doneWithoutLogin() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * 获取登录账号
     */
    public String getLoginName() {
        return mUserPrefs.getString("loginName", "");
    }

    /**
     * 获取密码
     */
    public String getPassword() {
        return mUserPrefs.getString("password", "");
    }

    /**
     * 获取用户类型
     */
    public int getUserType() {
        // -1 means no user type was stored.
        return mUserPrefs.getInt("userType", -1);
    }

    /**
     * Walks the view tree depth first; every view that is not an EditText gets a touch listener
     * that hides the keyboard and returns false, so the touch still reaches the view's own
     * handling. Any touch listener already set on those views is replaced.
     */
    protected void touchDismissKeyboard(View view) {
        if (view != null) {
            if (!(view instanceof EditText)) {
                //收起键盘
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        hideKeyBoard();
                        return false;
                    }
                });
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                    View innerView = ((ViewGroup) view).getChildAt(i);

                    touchDismissKeyboard(innerView);

                }
            }
        }
    }

    protected void hideKeyboardClickOutside() {
        // Posting defers the walk to a later message on the handler's looper, after the caller has
        // returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                touchDismissKeyboard(findViewById(android.R.id.content));
                Window window = getWindow();
                View decorView = window.getDecorView();
                // The action bar container is looked up by name in this app's package;
                // getIdentifier returns 0 when the name is unknown, and the null guard in
                // touchDismissKeyboard covers a view that is not found.
                int resId = getResources().getIdentifier("action_bar_container", "id", getPackageName());
                touchDismissKeyboard(decorView.findViewById(resId));
            }
        });
    }
}

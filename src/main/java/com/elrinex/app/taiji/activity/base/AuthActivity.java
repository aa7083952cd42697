/*
 * Sends the user to the login screen: the base hook starts it plainly, while assertNotLogin checks
 * hasLogin() and, if it is false, starts it for a result.
 */
package com.elrinex.app.taiji.activity.base;

import android.content.Intent;

import com.elrinex.app.taiji.activity.LoginActivity;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;

public class AuthActivity extends AsyncActivity {
    public static final int REQUEST_LOGIN = 0xA001;

    @Override
    protected void doneWithoutLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * 判断是否已登录，如果没有，则跳转到登录页进行登录
     *
     * @param requestCode 请求码，登录成功后主要在onActivityResult中使用
     */
    protected void assertNotLogin(int requestCode) {
        if (!hasLogin()) {
            doneWithoutLogin(requestCode);
        }
    }

    /**
     * Sets is_transit to true and waits for a result, which comes back to this activity's
     * onActivityResult under requestCode.
     */
    protected void doneWithoutLogin(int requestCode) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("is_transit", true);
        startActivityForResult(intent, requestCode);
    }
}

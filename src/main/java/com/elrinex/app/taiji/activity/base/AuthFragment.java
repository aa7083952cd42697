/*
 * Fragment counterpart of the activity login redirect: it answers true to needLogin and, through
 * assertNotLogin, opens the login screen for a result when hasLogin() is false.
 */
package com.elrinex.app.taiji.activity.base;

import android.content.Intent;

import com.elrinex.app.taiji.activity.LoginActivity;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;

public class AuthFragment extends AsyncFragment {
    public static final int REQUEST_LOGIN = 0xA001;

    @Override
    protected boolean needLogin() {
        return true;
    }

    /**
     * 判断是否已登录，如果没有，则跳转到登录页进行登录
     *
     * @param requestCode 请求码，登录成功后主要在onActivityResult中使用
     */
    protected void assertNotLogin(final int requestCode) {
        if (!hasLogin()) {
            doneWithoutLogin(requestCode);
        }
    }

    @Override
    protected void doneWithoutLogin() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Does nothing when the fragment is not attached, since getContext() and getActivity() would
     * then return null. The host activity starts the login screen, so the result reaches the
     * activity's onActivityResult, not this fragment's.
     */
    protected void doneWithoutLogin(int requestCode) {
        if (isAdded()) {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            intent.putExtra("is_transit", true);
            getActivity().startActivityForResult(intent, requestCode);
        }
    }
}

/*
 * Receives callbacks from the WeChat OpenSDK. On creation and on each new intent it hands the
 * intent to an IWXAPI, which calls back onReq or onResp on this activity. onResp turns the
 * response error code into a toast and then closes the activity, so the screen lasts only as long
 * as one result.
 */
package com.elrinex.app.taiji.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.elrinex.app.taiji.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements
    IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";

    /**
     * Created in onCreate and reused by onNewIntent, so onNewIntent relies on onCreate having run
     * first.
     */
    private IWXAPI mWXShareApi;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWXShareApi = WXAPIFactory.createWXAPI(this, getString(R.string.appid_weixin), true);
        try {
            // Exceptions while handling the launching intent are printed and swallowed, and the
            // activity stays open.
            mWXShareApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery before that delivery is
        // handled.
        setIntent(intent);
        mWXShareApi.handleIntent(intent, this);
    }

    @Override public void onReq(BaseReq baseReq) {
        Log.i(TAG, "");
    }

    @Override public void onResp(BaseResp resp) {
        int result;

        // Maps errCode to a string resource. For example, ERR_USER_CANCEL shows errcode_cancel,
        // and any code not listed falls to errcode_unknown.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = R.string.errcode_unsupported;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }
        // The toast is shown before finish, and finish runs for every code.
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        finish();
    }
}

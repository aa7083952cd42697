/*
 * Runs the Alipay payment for an order string and signature handed over by PayOrderActivity. init
 * reads both extras and calls pay, which shows a closing dialog when the order string is empty and
 * otherwise builds the signed payInfo. A background thread runs PayTask and posts the result
 * string to mHandler, which shows a toast for the status. The same thread sets RESULT_OK and
 * finishes the activity.
 */
package com.elrinex.app.taiji.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.elrinex.app.taiji.entity.PayResult;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 功能：支付宝支付<br/>
 */
public class PaymentDispatcherActivity extends AsyncActivity {
    private static final String TAG = "PaymentActivity";

    /**
     * The what value that marks a message carrying a PayTask result.
     */
    public static final int SDK_PAY_FLAG = 1;

    /**
     * PayOrderActivity writes its extras under these keys.
     */
    public static final String PARAM_SIGN = "sign";
    public static final String PARAM_ORDER_INFO = "order_info";

    /**
     * Only AliPay has a branch in pay; selecting WXPay does nothing.
     */
    public enum PaymentPlatform {
        AliPay,WXPay
    }

    private String mSign;
    private String mOrderInfo;

    /**************************************************Kernel************************************************************/
    @Override
    protected void init() {
        super.init();
        Intent i = getIntent();
        if (i != null) {
            mOrderInfo = i.getStringExtra(PARAM_ORDER_INFO);
            mSign = i.getStringExtra(PARAM_SIGN);
        }
        // The extras are read first because pay uses mOrderInfo and mSign.
        pay(PaymentPlatform.AliPay);
    }

    /**
     * Created with no Looper argument, so it runs on the thread that builds the activity, the main
     * thread, which is where the toasts must run.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw result string that PayTask.pay returned in goAliPay.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(PaymentDispatcherActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PaymentDispatcherActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(PaymentDispatcherActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /*************************************************Business************************************************************/
    private void pay(PaymentPlatform platform){
        // A null or empty order string shows a dialog whose button finishes the activity.
        if (TextUtils.isEmpty(mOrderInfo)){
            new AlertDialog.Builder(this).setTitle("警告").setMessage("订单号不能为空")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialoginterface, int i) {
                            finish();
                        }
                    }).show();
        }else{
            switch (platform){
                case AliPay:
                    try {
                        goAliPay();
                    } catch (UnsupportedEncodingException e) {
                        // Every Java platform must support UTF-8, so this catch is not expected to
                        // run.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    private void goAliPay() throws UnsupportedEncodingException {
        // Appends the URL-encoded signature and the RSA sign type to the signed text, giving
        // ...&sign="<encoded>"&sign_type="RSA".
        final String payInfo = mOrderInfo + "&sign=\"" + URLEncoder.encode(mSign, "UTF-8") + "\"" + "&sign_type=\"RSA\"";

        Log.i(TAG,payInfo);

        // PayTask.pay returns only when the payment finishes, so it runs on its own thread instead
        // of the UI thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PaymentDispatcherActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the result to the main-thread handler, which turns the status into a
                // toast.
                mHandler.sendMessage(msg);

                // Set to RESULT_OK whatever status came back; because of FORWARD_RESULT, the
                // result reaches the activity that started PayOrderActivity.
                setResult(RESULT_OK);
                finish();

                Log.i(TAG, result);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}

/*
 * Shows an order's number, product name and amount, then asks the server to sign an Alipay order
 * string and hands both to PaymentDispatcherActivity. The caller supplies the values as intent
 * extras under the PARAM_ keys, and attachValue displays them. The Alipay checkbox enables the
 * confirm button. Confirm builds the order string, keeps it in mOrderInfo and requests a
 * signature; postGetSign forwards that same string with the signature and closes this screen.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrinex.app.taiji.R;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.utils.StringUtil;
import com.elrinex.app.zlsdk.widget.base.BaseTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：支付订单<br/>
 */
public class PayOrderActivity extends AsyncActivity {
    /***************************************************协议请求运单编号**************************************************/

    /******************************************************参数传入***************************************************/
    public static final String PARAM_ORDER_NO = "orderno";
    /**
     * OrderListActivity.goPay writes its extras under these same constants, so renaming the value
     * changes both sides together.
     */
    public static final String PARAM_PRODUCT_NAME = "product_name";
    public static final String PARAM_ORDER_PRICE = "price";

    /**
     * Partner and seller values are inserted, quoted, into the string that getAliOrderInfo builds.
     */
    public static final String ALIPAY_PARTNER = "YOUR_ALIPAY_PARTNER_ID";
    public static final String ALIPAY_SELLER = "seller@shop.example";

    /**
     * Fixed service, payment type and charset values for the Alipay mobile order string.
     */
    public static final String ALIPAY_SECURITYPAY = "mobile.securitypay.pay";
    public static final String ALIPAY_PAYMENT_TYPE = "1";
    public static final String ALIPAY_CHARSET = "utf-8";
    public static final String ALIPAY_TIMEOUT = "30m";

    /**
     * Resolved by the SDK's Autowired annotation rather than by ButterKnife's binder, which never
     * assigns it.
     */
    @Autowired(id = R.id.alipay_ck)
    private CheckBox mAlipayChooseView;

    private String mOrderNo;

    private String mProductName;

    /**
     * A boxed Double filled from getDoubleExtra, so it holds 0.0 when the caller sent no price.
     */
    private Double mPrice;

    @Autowired(id = R.id.ok_tv)
    private View mOkView;

    /**************************************************Kernel************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_order);
        // Fills the @Bind fields and wires ok_tv to onClick; init depends on these views being
        // bound before it runs.
        ButterKnife.bind(this);
    }

    /*************************************************Business************************************************************/
    @Override
    protected void init() {
        super.init();
        setupActionBar();
        populateIntentValue();

        // Must follow populateIntentValue, since it displays the fields read there.
        attachValue();

        mAlipayChooseView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Confirm is usable only while the Alipay box is checked; its starting state comes
                // from the layout.
                mOkView.setEnabled(isChecked);
            }
        });
    }

    /**
     * These fields are package-private so the view binder can assign them directly.
     */
    @Bind(R.id.order_no_tv)
    BaseTextView mOrderNoView;

    @Bind(R.id.course_no_tv)
    BaseTextView mProductNameView;

    @Bind(R.id.amount_no_tv)
    BaseTextView mAmountView;

    private void populateIntentValue() {
        Intent i = getIntent();
        if (i != null) {
            mOrderNo = i.getStringExtra(PARAM_ORDER_NO);
            mProductName = i.getStringExtra(PARAM_PRODUCT_NAME);
            mPrice = i.getDoubleExtra(PARAM_ORDER_PRICE,0);
        }
    }

    private void attachValue() {
        mOrderNoView.setText(mOrderNo);
        mProductNameView.setText(mProductName);
        // The amount is formatted by StringUtil.formatAmount, with a fixed leading character in
        // front and the unit string resource appended.
        mAmountView.setText("\uffe5"+ StringUtil.formatAmount(mPrice)+getString(R.string.unit_rmb));
    }

    // 动作条设置
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            TextView titleView = (TextView) actionBar.getCustomView();
            titleView.setText(R.string.pay_order);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // 返回
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Keeps the exact text that was sent for signing, so the text forwarded with the signature
     * matches it.
     */
    private String mOrderInfo;
    private String mSign;

    private void requestGetSign() {
        Map<String, String> params = new HashMap<>();
        // Built and stored before the request, so postGetSign forwards exactly the string the
        // server signed.
        mOrderInfo = getAliOrderInfo();
        params.put("content", mOrderInfo);
        request(R.string.action_get_alipay_sign, getHttpParamWrapper(params));
    }

    /**
     * Joins key="value" pairs with &, for example ...&out_trade_no="<order no>"&total_fee="88.0".
     * A missing order number or name becomes the text "null".
     */
    private String getAliOrderInfo() {
        //订单
        String orderInfo = "partner=" + "\"" + ALIPAY_PARTNER + "\"";

        //账户
        orderInfo += "&seller_id=" + "\"" + ALIPAY_SELLER + "\"";

        // 订单号，商户网站订单系统中唯一订单号，必填
        orderInfo += "&out_trade_no=" + "\"" + mOrderNo + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + mProductName + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + mProductName + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + mPrice + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + getUrl(R.string.action_payment_callback) + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=" + "\"" + ALIPAY_SECURITYPAY + "\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=" + "\"" + ALIPAY_PAYMENT_TYPE + "\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=" + "\"" + ALIPAY_CHARSET + "\"";

        // 设置未付款交易的超时时间
        // 默认30分钟，一旦超时，该笔交易就会自动被关闭。
        // 取值范围：1m～15d。
        // m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
        // 该参数数值不接受小数点，如1.5h，可转换为90m。
        orderInfo += "&it_b_pay=" + "\"" + ALIPAY_TIMEOUT + "\"";

        // total_fee uses Double's default text form, so a price of 88 becomes "88.0".
        return orderInfo;
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        // Only the signing action is handled here.
        switch (actionResourceId) {
            case R.string.action_get_alipay_sign:
                postGetSign(response);
                break;
        }
    }

    private void postGetSign(JSONObject response) {
        mSign = response.optString("sign");
        // On an empty signature the user sees a toast and stays on this screen, where confirm can
        // be tapped again.
        if (TextUtils.isEmpty(mSign)) {
            Toast.makeText(this, R.string.failure_signture, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(this, PaymentDispatcherActivity.class);
            intent.putExtra(PaymentDispatcherActivity.PARAM_SIGN, mSign);
            intent.putExtra(PaymentDispatcherActivity.PARAM_ORDER_INFO, mOrderInfo);
            // With FORWARD_RESULT, plus finish below, the result PaymentDispatcherActivity sets
            // goes to whoever started this screen for a result.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();

        }
    }


    @OnClick(R.id.ok_tv)
    public void onClick() {
        requestGetSign();
    }
}

package com.elrinex.app.taiji;

import com.alipay.sdk.app.PayTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Alipay's side of a payment, for tests. {@link #setPaid} makes the Alipay stand-in answer paid, as
 * after a real payment: Alipay's servers post the payment notice to the order's notify_url, then
 * PayTask answers success (9000). {@link #reset} (in @After) makes it answer unpaid again.
 */
final class Alipay {
    /** The notify_url the app puts in its order strings: the server's action_payment_callback. */
    static final String NOTIFY_URL = "http://localhost:8080/payment_callback";

    private Alipay() {
    }

    static void setPaid() {
        PayTask.handler = orderInfo -> {
            try {
                notify(field(orderInfo, "notify_url"), field(orderInfo, "out_trade_no"), field(orderInfo, "total_fee"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return "resultStatus={9000};result={};memo={}";
        };
    }

    static void reset() {
        PayTask.handler = null;
    }

    /** Posts the notice that order orderNo was paid fee, as Alipay's servers do; asserts it was taken. */
    static void notify(String notifyUrl, String orderNo, String fee) throws Exception {
        Accounts.post(notifyUrl, new String[]{"out_trade_no", orderNo, "trade_status", "TRADE_SUCCESS", "total_fee", fee});
    }

    /** A field of an order string: key="value". */
    private static String field(String orderInfo, String key) {
        Matcher matcher = Pattern.compile("(^|&)" + key + "=\"([^\"]*)\"").matcher(orderInfo);
        if (!matcher.find()) {
            throw new IllegalArgumentException(key + " not in " + orderInfo);
        }
        return matcher.group(2);
    }
}

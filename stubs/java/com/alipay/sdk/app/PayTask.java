/* Stand-in for the Alipay SDK (com.alipay.sdk), which no registry serves: it answers unpaid.
 *
 * pay() returns a result whose resultStatus is 6001 (the user cancelled), so no order is
 * ever marked paid here.
 *
 * The one hook, PayTask.handler, is for tests only; the app never sets it. When a test sets it,
 * the handler computes the result of pay() instead (a test's handler may then call the order's
 * notify_url, as Alipay's servers would). Without it the answer is always unpaid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** For tests only; the app never sets it. Null means every payment answers unpaid. */
    public static Handler handler;

    /** Computes pay()'s result from the signed order string, in place of the unpaid answer. */
    public interface Handler {
        String pay(String orderInfo);
    }

    public PayTask(Activity activity) {
    }

    /**
     * Called on a background thread with the signed order string (partner, out_trade_no,
     * total_fee, notify_url, ..., sign, sign_type).
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        Handler h = handler;
        if (h != null) {
            return h.pay(orderInfo);
        }
        return "resultStatus={6001};result={};memo={用户取消}";
    }
}

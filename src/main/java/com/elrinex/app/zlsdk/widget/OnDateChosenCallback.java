/*
 * Callback for a date picker: the confirmed date, or cancellation.
 */
package com.elrinex.app.zlsdk.widget;

public interface OnDateChosenCallback {
    void sure(String selectedDate);
    void cancel();
}

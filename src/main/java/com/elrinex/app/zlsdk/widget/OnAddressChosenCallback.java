/*
 * Callback for an address picker: the confirmed address, or cancellation.
 */
package com.elrinex.app.zlsdk.widget;

public interface OnAddressChosenCallback {
    void sure(String selectedAddress);
    void cancel();
}

/*
 * Callback that asks the implementer to set an action bar title string.
 */
package com.elrinex.app.taiji.interfaces;

public interface OnSetActionBarCallBack {
    void setActionBarTitle(String title);
}

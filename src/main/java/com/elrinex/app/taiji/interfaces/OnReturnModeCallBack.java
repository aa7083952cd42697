/*
 * Callback that supplies an int mode whenever the caller asks for it.
 */
package com.elrinex.app.taiji.interfaces;

public interface OnReturnModeCallBack {
    int returnMode();
}
